/*
 * Sends ACTION_PACKAGE_FULLY_REMOVED for a package and checks the font table, the copied font file
 * and the persist.sys.font and persist.sys.dloadfont properties. setUp adds two font rows, one for
 * the MONO package with DejaVuSansMono.ttf and one for com.example.userfonts with DejaVuSans.ttf.
 * It keeps MONO's row so tests can derive system font values from its id.
 */
package com.almero.app.fontagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** An AppsPlay font goes with its package. */
@RunWith(RobolectricTestRunner.class)
public class UninstallFontReceiverTest {
    private static final String MONO = "com.almero.app.appsplay.font.mono";
    private FontAgentApplication app;
    private UserFontInfo mono;

    @Before
    public void setUp() throws Exception {
        app = FontAgentHost.boot();
        mono = FontAgentHost.addFont(app, MONO, "DejaVuSansMono.ttf", 2000, 1);
        FontAgentHost.addFont(app, "com.example.userfonts", "DejaVuSans.ttf", 1000, 0);
    }

    @Test
    public void removedPackageTakesItsFontInUseAndResetsTheSystemFont() throws Exception {
        // Makes MONO's font the one in use, with the value id plus 13.
        CustomFontManager.applySystemFont(app, (int) mono.id + 13, "DejaVuSansMono.ttf");

        removed(MONO);

        assertFalse(new File(app.getFilesDir(), "DejaVuSansMono.ttf").exists());
        assertEquals(1, rows());
        // Removing the package of the font in use resets the system font to "0" and clears the
        // downloaded font property.
        assertEquals("0", SystemProperties.get("persist.sys.font"));
        assertEquals("", SystemProperties.get("persist.sys.dloadfont"));
    }

    @Test
    public void removedPackageTakesItsFontNotInUseAndLeavesTheSystemFont() throws Exception {
        // The font in use names DejaVuSans.ttf, not MONO's file, so removing MONO must leave this
        // value as it was.
        CustomFontManager.applySystemFont(app, (int) mono.id + 14, "DejaVuSans.ttf");

        removed(MONO);

        assertEquals(1, rows());
        assertEquals(Long.toString(mono.id + 14), SystemProperties.get("persist.sys.font"));
    }

    @Test
    public void packageWithoutAppsPlayFontOrWithoutFileChangesNothing() throws Exception {
        // Removing a package with no AppsPlay font row here leaves both rows.
        removed("com.example.userfonts");
        assertEquals(2, rows());

        // Once MONO's file is missing, removing MONO leaves its row too, so the count stays at 2.
        new File(app.getFilesDir(), "DejaVuSansMono.ttf").delete();
        removed(MONO);
        assertEquals(2, rows());
    }

    private void removed(String packageName) throws InterruptedException {
        // The package name travels as the data URI's scheme-specific part, as "package:" plus the
        // name.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.fromParts("package", packageName, null)));
        FontAgentHost.finishWork();
    }

    private int rows() {
        try (Cursor c = app.getContentResolver().query(DloadFontsContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}
