/*
 * Opens the fontagent.db SQLite database, schema version 2, which holds the dloadfonts table, and
 * hands out row ids from an in-memory counter. The constructor opens the database first, which
 * lets onCreate or onUpgrade run, and then seeds the counter from the largest stored _id.
 */
package com.almero.app.fontagent;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class FontAgentDbHelper extends SQLiteOpenHelper {
    final FontAgentProvider provider;
    /**
     * Last id handed out, or -1 until it is seeded; nextId throws while it is negative.
     */
    private long lastId = -1;

    public FontAgentDbHelper(FontAgentProvider provider, Context context) {
        super(context, "fontagent.db", null, 2);
        this.provider = provider;

        if (lastId == -1) {
            SQLiteDatabase db = this.getWritableDatabase();
            lastId = queryMaxId(db);
        }
    }

    /**
     * Throws when no row comes back, so construction fails rather than leaving the counter
     * unseeded.
     */
    private long queryMaxId(SQLiteDatabase db) {
        long result = -1;
        Cursor cursor = db.rawQuery("SELECT MAX(_id) FROM dloadfonts", null);

        if (cursor != null && cursor.moveToNext()) {
            result = cursor.getLong(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (result == -1) {
            throw new RuntimeException("Error: could not query max id");
        }

        return result;
    }

    /**
     * The counter is never written back to the database. For example, with a largest stored _id of
     * 5, successive calls return 6 and then 7.
     */
    public long nextId() {
        if (lastId < 0) {
            throw new RuntimeException("Error: max id was not initialized");
        }
        lastId++;
        return lastId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (FontAgentProvider.logEnabled)
            Log.d("FontAgentProvider", "DatabaseHelper@onCreate()");
        lastId = 1;
        db.execSQL("CREATE TABLE dloadfonts (" + "_id INTEGER PRIMARY KEY," + "packagename TEXT," + "fontname TEXT," + "fontappname TEXT," + "fontpath TEXT," + "fontfilename TEXT," + "appsplayfont INTEGER,"
                + "fontfilesize INTEGER" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and rebuilding the table on any version change loses every stored font row.
        Log.w("Constants", "Upgrading database, which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS dloadfonts");
        onCreate(db);

        if (lastId == -1) {
            SQLiteDatabase db1 = this.getWritableDatabase();
            lastId = queryMaxId(db1);
        }
    }
}
