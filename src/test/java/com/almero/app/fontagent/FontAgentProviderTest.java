/*
 * Drives both providers with plain resolver calls: each table takes an insert, an update, a query,
 * a delete and a getType for the whole table and one row, and both databases are also shown to be
 * rebuilt when their version is older and to refuse rows without _id.
 */
package com.almero.app.fontagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both providers, as other apps reach them through their URIs. */
@RunWith(RobolectricTestRunner.class)
public class FontAgentProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = FontAgentHost.boot().getContentResolver();
    }

    @Test
    public void dloadFontsRowGoesThroughItsWholeLife() {
        checkRowLife(DloadFontsContract.CONTENT_URI, "dloadfonts");
    }

    @Test
    public void packageFontRowGoesThroughItsWholeLife() {
        checkRowLife(PackageFontContract.CONTENT_URI, "packagefontlist");
    }

    private void checkRowLife(Uri table, String name) {
        ContentValues values = new ContentValues();
        // The caller supplies _id, and insert answers with the table URI plus that id, here /7.
        values.put("_id", 7);
        values.put("fontname", "Sample");
        Uri item = resolver.insert(table, values);
        assertEquals(ContentUris.withAppendedId(table, 7), item);
        values.put("_id", 8);
        values.put("fontname", "Other");
        resolver.insert(table, values);

        ContentValues renamed = new ContentValues();
        renamed.put("fontname", "Renamed");
        // The row URI narrows the update to _id 7, so row 8 keeps its name and the query finds one
        // row.
        assertEquals(1, resolver.update(item, renamed, null, null));
        try (Cursor c = resolver.query(table, null, "fontname=?", new String[] {"Renamed"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getLong(c.getColumnIndexOrThrow("_id")));
            assertFalse(c.moveToNext());
        }

        // The table URI maps to the dir type and the row URI to the item type, each ending in the
        // table name.
        assertEquals("vnd.android.cursor.dir/" + name, resolver.getType(table));
        assertEquals("vnd.android.cursor.item/" + name, resolver.getType(item));

        // Deleting by row URI removes row 7 only, leaving row 8.
        assertEquals(1, resolver.delete(item, null, null));
        try (Cursor c = resolver.query(table, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void versionOneDatabasesAreRebuiltWhenTheUpdatedAppOpensThem() {
        ContentValues values = new ContentValues();
        values.put("_id", 7);
        resolver.insert(DloadFontsContract.CONTENT_URI, values);
        resolver.insert(PackageFontContract.CONTENT_URI, values);
        for (String name : new String[] {"fontagent.db", "packagefont.db"}) {
            // Writing version 1 straight into each database makes it look as before the update.
            SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(name, 0, null);
            db.setVersion(1);
            db.close();
        }

        // the first start after the update creates both providers again
        ContentProvider fonts = new FontAgentProvider();
        // attachInfo runs the provider's onCreate, which opens the database and finds the old
        // version.
        fonts.attachInfo(RuntimeEnvironment.getApplication(), null);
        ContentProvider packageFonts = new PackageFontProvider();
        packageFonts.attachInfo(RuntimeEnvironment.getApplication(), null);

        // Queried on the new provider objects themselves; the rebuild leaves both tables empty.
        try (Cursor c = fonts.query(DloadFontsContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = packageFonts.query(PackageFontContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void insertWithoutIdIsRefused() {
        // Both tables are tried, each with a name but no _id.
        for (Uri table : new Uri[] {DloadFontsContract.CONTENT_URI, PackageFontContract.CONTENT_URI}) {
            ContentValues values = new ContentValues();
            values.put("fontname", "Sample");
            try {
                resolver.insert(table, values);
                fail("inserted without _id into " + table);
            } catch (RuntimeException expected) {
                // Any RuntimeException passes, as long as its message carries this text.
                assertTrue(expected.getMessage().contains("without specifying an id"));
            }
        }
    }
}
