/*
 * Turns a provider URI and the caller's filter into the table and row filter to run against.
 */
package com.almero.app.fontagent;

import android.net.Uri;

/**
 * The table, selection and selection arguments that a provider URI names. .../table keeps the
 * caller's selection; .../table/<id> selects that row, its id passed as a parameter.
 */
class FontUriInfo {
    final String table;
    final String selection;
    final String[] selectionArgs;

    FontUriInfo(Uri uri, String where, String[] args) {
        table = uri.getPathSegments().get(0);
        if (uri.getPathSegments().size() == 1) {
            selection = where;
            selectionArgs = args;
        } else {
            // Path /dloadfonts/7 gives _id=? with args {"7"}; the caller's where and args are then
            // dropped.
            selection = "_id=?";
            selectionArgs = new String[] { uri.getPathSegments().get(1) };
        }
    }

    FontUriInfo(Uri uri) {
        this(uri, null, null);
    }
}
