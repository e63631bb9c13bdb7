/*
 * Gives the content URI of the provider's dloadfonts table and, through BaseColumns, the standard
 * _ID column name.
 */
package com.almero.app.fontagent;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DloadFontsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.almero.app.fontagent.FontAgentProvider" + "/dloadfonts");
}
