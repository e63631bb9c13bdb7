/*
 * Opens the SQLite database that holds the package font table and hands out row ids. The
 * constructor opens the database at once, which runs onCreate or onUpgrade when needed, then reads
 * MAX(_id) so that nextId continues after the highest stored id. refreshMaxId re-reads the counter
 * from a given database.
 */
package com.almero.app.fontagent;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class PackageFontDbHelper extends SQLiteOpenHelper {
	final PackageFontProvider provider;
	/**
	 * The value -1 means the maximum has not been read yet; nextId throws while the value is
	 * negative.
	 */
	private long maxId = -1;

	public PackageFontDbHelper(PackageFontProvider provider, Context context) {
	    super(context, "packagefont.db", null, 2);
		this.provider = provider;
		if (maxId == -1) {
			// The first open runs onCreate or onUpgrade here; the query that follows overwrites
			// whatever value they set.
			SQLiteDatabase db = getWritableDatabase();
			maxId = queryMaxId(db);
		}
	}

    private long queryMaxId(SQLiteDatabase db) {
    	Cursor cursor = db.rawQuery("SELECT MAX(_id) FROM packagefontlist", null);
    	long result = -1;
    	if (cursor != null && cursor.moveToNext())
    		result = cursor.getLong(0);
		if (cursor != null)
			cursor.close();
		// A result of -1 means the aggregate query returned no row at all.
		if (result == -1)
			// this should not happen
			throw new RuntimeException("Error: could not query max id");
    	return result;
    }

    public long nextId() {
    	if (maxId < 0)
    		throw new RuntimeException("Error: max id was not initialized");
    	// With a stored maximum of 7, successive calls return 8, 9 and so on.
    	maxId += 1;
    	return maxId;
    }

    public void refreshMaxId(SQLiteDatabase db) { 
    	maxId = queryMaxId(db);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (PackageFontProvider.logEnabled)
			Log.d("PackageFontProvider", "DatabaseHelper@onCreate()");
		maxId = 1;
		db.execSQL("CREATE TABLE packagefontlist ("
                + "_id INTEGER PRIMARY KEY,"
                + "packagename TEXT,"
                + "fontname TEXT,"           
                + "fontappname TEXT,"
                + "fontpath TEXT,"
                + "fontfilename TEXT"
                + ");");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("Constants", "Upgrading database, which will destroy all old data");
		// The table is dropped on any version change, so all scanned fonts are lost until the next
		// scan.
		db.execSQL("DROP TABLE IF EXISTS packagefontlist");
		onCreate(db);
		// refresh the max id used for the next id value
		if (maxId == -1) {
			db = getWritableDatabase();
			maxId = queryMaxId(db);
		}
	}
}
