/*
 * Exposes the downloaded-font table through a ContentProvider and adds helpers that insert, remove
 * and replace user font rows by calling back into it through the app's ContentResolver. onCreate
 * builds the database helper and registers this instance with FontAgentApplication, which is how
 * InstallFontReceiver reaches addFont and updateFont. Every provider method hands its URI and
 * selection to FontUriInfo, which supplies the table and final selection. Inserts must carry an
 * _id taken from nextId. Changes notify observers unless the URI's notify parameter is set to
 * something other than "true".
 */
package com.almero.app.fontagent;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class FontAgentProvider extends ContentProvider {
    /**
     * Static, so it switches debug logging for every instance of this provider at once.
     */
    static boolean logEnabled = true;

    /**
     * Assigned only in onCreate, so the helper methods below cannot run before the provider has
     * been created.
     */
    private FontAgentDbHelper dbHelper;

    /**
     * Id allocation is left to the database helper, because insertRow refuses any row that has no
     * explicit _id.
     */
    public long nextId() {
        return dbHelper.nextId();
    }

    /**
     * 사용자 폰트를 추가한다.
     */
    public void addFont(Context context, UserFontInfo info) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The new id is written back into info, so the caller can read it after the insert, as
        // InstallFontReceiver does when it reapplies the system font.
        info.id = nextId();
        values.put("_id", info.id);

        info.fillContentValues(values);
        // The insert travels through the resolver into insert() below, which throws if _id is
        // missing.
        cr.insert(DloadFontsContract.CONTENT_URI, values);
    }

    /**
     * 사용자 폰트를 삭제한다.
     */
    public void removeFont(Context context, UserFontInfo info) {
        ContentResolver cr = context.getContentResolver();
        // Deletes the row addressed by the item URI built from info.id, for example
        // .../dloadfonts/7 for id 7.
        cr.delete(buildItemUri(info.id), null, null);
    }
    
    /**
     * 같은 패키지로 등록된 기존 폰트 항목을 삭제한다.
     */
    public void updateFont(Context context, UserFontInfo info) {
        // Despite its name, this method only deletes: it finds the existing row for
        // info.packageName, copies that row's _id into info.id and deletes it, leaving the caller
        // to insert the fresh row with addFont.
        ContentResolver cr = context.getContentResolver();
        UserFontInfo item = null;

        // 기존에 등록된 폰트 정보인지를 확인
        Cursor c = cr.query(DloadFontsContract.CONTENT_URI, null, null, null, null);
        try {
            // Both column lookups throw if a column is absent, and the finally block still closes
            // the cursor.
            int idxId = c.getColumnIndexOrThrow("_id");
            int idxPackage = c.getColumnIndexOrThrow("packagename");

            if (c.moveToFirst()) {
                do {
                    // The per-row try means a row whose package name is null, which throws at
                    // equals, is skipped while the scan goes on.
                    try {
                        item = new UserFontInfo();
                        item.id = c.getLong(idxId);
                        item.packageName = c.getString(idxPackage);
                        // There is no break, so with several matching rows the last one wins. If
                        // no row matches, info.id keeps its earlier value and that id is the one
                        // deleted.
                        if (item.packageName.equals(info.packageName)) {
                            info.id = item.id;
                        }
                    } catch (Exception e) {
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        // 기존 항목을 삭제한다.
        cr.delete(buildItemUri(info.id), null, null);
    }
    
	
    // --------------------------------------------------------------------------------
    // Utility methods

    private static long insertRow(
            FontAgentDbHelper dbHelper,
            SQLiteDatabase db, String table, String nullColumnHack, ContentValues cvs) {
        // Every insert must carry a caller-chosen _id. Without one, the RuntimeException
        // propagates out of insert() to the resolver caller.
        if (!cvs.containsKey("_id")) {
            throw new RuntimeException("Error: attempting to add item without specifying an id");
        }
        // SQLiteDatabase.insert returns -1 on failure, and insert() checks for that with id > 0.
        return db.insert(table, nullColumnHack, cvs);
    }

    private static Uri buildItemUri(long id) {
        final String spec = ContentResolver.SCHEME_CONTENT
        + "://com.almero.app.fontagent.FontAgentProvider/dloadfonts/" + id;
        return Uri.parse(spec);
    }
    
    private void sendNotify(Uri data) {
        if( logEnabled )
            Log.d ("FontAgentProvider", "FontAgentProvider@sendNotify()");
        // Now send the notification through the content provider helper object.
        final String notify = data.getQueryParameter("notify");
        // Notification is on by default. A missing parameter or "true" notifies, and any other
        // value, such as "false", suppresses it.
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(data, null);
        }
    }

    // --------------------------------------------------------------------------------
    // Overridden ContentProvider methods

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        if( logEnabled )
            Log.d ("FontAgentProvider", "FontAgentProvider@delete()");
        // FontUriInfo combines the URI with the caller's where clause into the table, selection
        // and arguments used below.
        FontUriInfo info = new FontUriInfo(uri, where, selectionArgs);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        try {
            count = db.delete(info.table, info.selection, info.selectionArgs);
            if( count > 0 ){
                sendNotify(uri);
            }
        } catch (Exception e) {
            // Any database exception is swallowed and reported as zero rows deleted, which also
            // skips the notification.
            count = 0;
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
            Log.d ("FontAgentProvider", "FontAgentProvider@insert()");
        // The single-argument constructor is enough here because insert needs only the table.
        FontUriInfo info = new FontUriInfo(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = insertRow(dbHelper, db, info.table, null, cvs);
        Uri result = null;
        // A failed insert (-1) returns null and sends no notification.
        if (id > 0) {
            result = ContentUris.withAppendedId(uri, id);
            sendNotify(result);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        if( logEnabled )
            Log.d ("FontAgentProvider", "FontAgentProvider@onCreate()");
        dbHelper = new FontAgentDbHelper(this, getContext());
        // The provider's context must be a FontAgentApplication, or this cast throws. Registering
        // here is what lets receivers find this instance.
        FontAgentApplication app = (FontAgentApplication) getContext();
        app.setFontAgentProvider(this);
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
        // Lets cursor observers be told of later changes that sendNotify reports on this URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public int update(
            Uri uri, ContentValues cvs, String where, String[] selectionArgs) {
        if( logEnabled )
            Log.d ("FontAgentProvider", "FontAgentProvider@update()");
        FontUriInfo info = new FontUriInfo(uri, where, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            count = db.update(info.table, cvs, info.selection, info.selectionArgs);
            if( count > 0 ){
                sendNotify(uri);
            }
        } catch (Exception e) {
            // Update errors are swallowed the same way as in delete, returning 0 with no
            // notification.
            count = 0;
        }
        return count;
    }
}
