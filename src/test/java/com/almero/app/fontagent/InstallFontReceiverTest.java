/*
 * Tests the font registration receiver end to end. Each test sends ALMERO_FONT_REGIST_REQUEST and
 * waits on FontAgentHost.finishWork. It then reads the last ALMERO_FONT_REGIST_RESPONSE broadcast,
 * the app's files directory and the rows behind DloadFontsContract.CONTENT_URI. setUp boots a
 * fresh application with the sample packages installed, and the counts asserted here rely on it
 * starting with no font rows and no files.
 */
package com.almero.app.fontagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Registering a downloaded (AppsPlay) font by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class InstallFontReceiverTest {
    /**
     * The sample package whose assets/fonts folder holds DejaVuSansMono.ttf.
     */
    private static final String MONO = "com.almero.app.appsplay.font.mono";
    private FontAgentApplication app;

    @Before
    public void setUp() throws Exception {
        app = FontAgentHost.boot();
        FontAgentHost.installPackages(app, FontAgentHost.SAMPLE_PACKAGES);
    }

    @Test
    public void registerCopiesTheFontAndAddsItsRow() throws Exception {
        request(MONO);

        assertResponse(MONO, 1);
        File copied = new File(app.getFilesDir(), "DejaVuSansMono.ttf");
        // The copy is checked only by byte length, against the asset of the same name in the
        // package's folder under target/packages.
        assertEquals(new File("target/packages/" + MONO + "/assets/fonts/DejaVuSansMono.ttf").length(), copied.length());
        try (Cursor c = fonts()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(MONO, c.getString(c.getColumnIndexOrThrow("packagename")));
            assertEquals("Mono Font", c.getString(c.getColumnIndexOrThrow("fontname")));
            assertEquals("[AppsPlay]", c.getString(c.getColumnIndexOrThrow("fontappname")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("appsplayfont")));
            // The stored size must be the copied file's size, not a size taken from the package.
            assertEquals(copied.length(), c.getLong(c.getColumnIndexOrThrow("fontfilesize")));
        }
    }

    @Test
    public void registeringTheFontInUseAgainReplacesItsRowAndReappliesIt() throws Exception {
        request(MONO);
        long firstId = onlyId();
        // The system font value is the row id plus 13. If the first row is id 1, the value 14 is
        // applied here.
        CustomFontManager.applySystemFont(app, (int) firstId + 13, "DejaVuSansMono.ttf");

        request(MONO);

        assertResponse(MONO, 1);
        long secondId = onlyId();
        // Registering again deletes the old row and inserts a new one, so the id grows by one
        // instead of being updated in place. With first id 1, the new id is 2 and persist.sys.font
        // must now read "15", so the font in use follows the new row.
        assertEquals(firstId + 1, secondId);
        assertEquals(Long.toString(secondId + 13), SystemProperties.get("persist.sys.font"));
    }

    @Test
    public void unknownOrMissingPackageAnswersZero() throws Exception {
        request("com.example.unknown");
        assertResponse("com.example.unknown", 0);

        // With no package_name extra the response still comes, with a null package name and result
        // 0.
        app.sendBroadcast(new Intent("android.intent.action.ALMERO_FONT_REGIST_REQUEST"));
        FontAgentHost.finishWork();
        assertResponse(null, 0);

        try (Cursor c = fonts()) {
            assertEquals(0, c.getCount());
        }
        // A failed request must leave no file behind in the files directory.
        assertEquals(0, app.getFilesDir().list().length);
    }

    @Test
    public void packageWithoutFontsAnswersZeroAndAddsNoRow() throws Exception {
        request(MONO);
        request("com.example.nofonts");

        assertResponse("com.example.nofonts", 0);
        // The earlier MONO row must still be the only row, so a package without fonts neither adds
        // a row nor removes one.
        onlyId();
    }

    private void request(String packageName) throws InterruptedException {
        app.sendBroadcast(new Intent("android.intent.action.ALMERO_FONT_REGIST_REQUEST").putExtra("package_name", packageName));
        // Waits for the receiver's background work so the assertions see its result.
        FontAgentHost.finishWork();
    }

    private void assertResponse(String packageName, int result) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is read, so responses to earlier requests in the same test are
        // skipped. The request itself is also in this list and comes before its response.
        Intent response = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.ALMERO_FONT_REGIST_RESPONSE", response.getAction());
        assertEquals(packageName, response.getStringExtra("package_name"));
        // The default of -1 makes a missing result extra fail instead of passing as 0.
        assertEquals(result, response.getIntExtra("result", -1));
    }

    private Cursor fonts() {
        return app.getContentResolver().query(DloadFontsContract.CONTENT_URI, null, null, null, null);
    }

    /**
     * Asserts that exactly one font row exists and returns its _id.
     */
    private long onlyId() {
        try (Cursor c = fonts()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getLong(c.getColumnIndexOrThrow("_id"));
        }
    }
}
