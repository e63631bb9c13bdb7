/*
 * A ContentProvider for a table of package-provided fonts, plus helpers that wipe the table and
 * bulk-insert PackageFontInfo rows in a single applyBatch call. onCreate registers this instance
 * with FontAgentApplication so other code can reach the helpers. Each provider method uses
 * FontUriInfo to turn the URI into a table and selection. Unlike FontAgentProvider, it always
 * notifies on change. deleteAll must be followed by refreshMaxId so that id allocation resyncs
 * with the emptied table.
 */
package com.almero.app.fontagent;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class PackageFontProvider extends ContentProvider {
    /**
     * Static, so it switches debug logging for every instance of this provider at once.
     */
    static boolean logEnabled = true;

    /**
     * Assigned only in onCreate, so the helper methods below cannot run before the provider has
     * been created.
     */
    private PackageFontDbHelper dbHelper;

    public long nextId() {
        // Id allocation is left to the database helper, because insertRow refuses any row that has
        // no explicit _id.
        return dbHelper.nextId();
    }

    public void deleteAll(Context context) {
        final ContentResolver cr = context.getContentResolver();
        // A null selection deletes every row in the table.
        cr.delete(PackageFontContract.CONTENT_URI, null, null);
        // Runs after the delete, so the helper recomputes its id counter from the now-empty table.
        refreshMaxId();
    }

    /**
     * Each element is cast to PackageFontInfo, so any other element type throws
     * ClassCastException. Ids come from info.id as already assigned, because insertRow requires an
     * _id on every row.
     */
    public void insertFontBatch(Context context, ArrayList items ) {
        final ContentResolver cr = context.getContentResolver();
        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < items.size(); i++) {
            PackageFontInfo info = (PackageFontInfo)items.get(i);

            final ContentProviderOperation.Builder builder = ContentProviderOperation
            .newInsert(PackageFontContract.CONTENT_URI);

            builder.withValue("_id", info.id);
            builder.withValue("packagename", info.packageName);
            builder.withValue("fontname", info.fontName);
            builder.withValue("fontappname", info.fontAppName);
            builder.withValue("fontpath", info.fontPath);
            builder.withValue("fontfilename", info.fontFileName);

            ops.add(builder.build());
        }

        // An empty list skips the batch call entirely.
        if (ops.size() > 0) {
            try {
                // The authority string must be this provider's, for the batch to reach insert()
                // below. Failures are only logged.
                cr.applyBatch("com.almero.app.fontagent.PackageFontProvider", ops);
            } catch (RemoteException e) {
                Log.e("PackageFontProvider", String.format("%s: %s",
                        e.toString(), e.getMessage()));
            } catch (OperationApplicationException e) {
                Log.e("PackageFontProvider", String.format("%s: %s",
                        e.toString(), e.getMessage()));
            }
        }
    }

    public void refreshMaxId() {
        dbHelper.refreshMaxId(dbHelper.getWritableDatabase());
    }

    // --------------------------------------------------------------------------------
    // Utility methods

    private static long insertRow(
            PackageFontDbHelper dbHelper,
            SQLiteDatabase db, String table, String nullColumnHack, ContentValues cvs) {
        // Every insert must carry a caller-chosen _id. Without one, the RuntimeException
        // propagates out of insert() to the caller.
        if (!cvs.containsKey("_id")) {
            throw new RuntimeException("Error: attempting to add item without specifying an id");
        }
        return db.insert(table, nullColumnHack, cvs);
    }


    // --------------------------------------------------------------------------------
    // Overridden ContentProvider methods

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        if( logEnabled )
            Log.d ("PackageFontProvider", "PackageFontProvider@delete()");
        FontUriInfo info = new FontUriInfo(uri, where, selectionArgs);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        try {
            // Exceptions are swallowed, leaving count at 0 and sending no notification.
            count = db.delete(info.table, info.selection, info.selectionArgs);
            if (count > 0)
                getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        FontUriInfo info = new FontUriInfo(uri, null, null);
        // An empty selection after parsing marks a whole-table URI (dir type). Anything that
        // yields a selection is an item type.
        if (TextUtils.isEmpty(info.selection)) {
            return "vnd.android.cursor.dir/"+info.table;
        }
        return "vnd.android.cursor.item/"+info.table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues cvs) {
        if( logEnabled )
            Log.d ("PackageFontProvider", "PackageFontProvider@insert()");
        FontUriInfo info = new FontUriInfo(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = insertRow(dbHelper, db, info.table, null, cvs);
        Uri result = null;
        // A failed insert (-1) returns null and sends no notification.
        if (id > 0) {
            result = ContentUris.withAppendedId(uri, id);
            // Always notifies, with no check of a notify query parameter.
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        if( logEnabled )
            Log.d ("PackageFontProvider", "PackageFontProvider@onCreate()");
        dbHelper = new PackageFontDbHelper(this, getContext());
        // The provider's context must be a FontAgentApplication, or this cast throws.
        FontAgentApplication app = (FontAgentApplication) getContext();
        app.setPackageFontProvider(this);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
    		String selection, String[] selectionArgs,
    		String sortOrder) {
        FontUriInfo info = new FontUriInfo(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(info.table);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor result = qb.query(db, projection, info.selection, info.selectionArgs,
                null, null, sortOrder);
        // Lets cursor observers be told of later notifyChange calls on this URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public int update(
            Uri uri, ContentValues cvs, String where, String[] selectionArgs) {
        if( logEnabled )
            Log.d ("PackageFontProvider", "PackageFontProvider@update()");
        FontUriInfo info = new FontUriInfo(uri, where, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            // Update errors are swallowed the same way as in delete, returning 0 with no
            // notification.
            count = db.update(info.table, cvs, info.selection, info.selectionArgs);
            if (count > 0)
                getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
        }
        return count;
    }
}
