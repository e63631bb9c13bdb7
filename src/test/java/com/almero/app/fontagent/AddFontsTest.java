/*
 * Checks the add flow end to end: the sample packages are installed and scanned, the add list is
 * opened, one row is checked and confirmed, then the copied file, its dloadfonts row and the
 * list's added mark are checked.
 */
package com.almero.app.fontagent;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The add screen lists the user apps' fonts and Confirm adds the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class AddFontsTest {
    private static final Intent ADD_LIST = new Intent("com.almero.app.fontagent.action.ADD_LIST");

    @Test
    public void confirmCopiesCheckedFontAndShowsItAdded() throws Exception {
        FontAgentApplication app = FontAgentHost.boot();
        FontAgentHost.installPackages(app, FontAgentHost.SAMPLE_PACKAGES);
        // RegistPackageFont scans the installed packages into the package font list that the add
        // list reads its rows from.
        FontAgentHost.open(RegistPackageFont.class, new Intent("com.almero.app.fontagent.action.REGIST_PACKAGE_FONT"));

        CustomFontManager screen = FontAgentHost.open(CustomFontManager.class, new Intent(ADD_LIST)).get();
        assertEquals(asList("[ ] DejaVuSans | [Sample Fonts]", "[ ] DejaVuSerif | [Sample Fonts]"), FontAgentHost.rows(screen));
        FontAgentHost.press(screen, 0, KeyEvent.KEYCODE_ENTER);
        // Once a row is checked the search button hides and Confirm shows in its place.
        assertFalse(screen.findViewById(R.id.search_button).isShown());
        assertTrue(screen.findViewById(R.id.confirmButton).isShown());
        screen.findViewById(R.id.confirmButton).performClick();
        assertTrue(screen.isFinishing());

        File copied = new File(app.getFilesDir(), "DejaVuSans.ttf");
        // The copy must be as long as the font asset kept in the sample package's build folder.
        assertEquals(new File("target/packages/com.example.userfonts/assets/fonts/DejaVuSans.ttf").length(), copied.length());
        try (Cursor c = app.getContentResolver().query(DloadFontsContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("com.example.userfonts", c.getString(c.getColumnIndexOrThrow("packagename")));
            assertEquals("DejaVuSans.ttf", c.getString(c.getColumnIndexOrThrow("fontfilename")));
            // A font from an ordinary app is stored with appsplayfont 0.
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("appsplayfont")));
            assertEquals(copied.length(), c.getLong(c.getColumnIndexOrThrow("fontfilesize")));
        }

        screen = FontAgentHost.open(CustomFontManager.class, new Intent(ADD_LIST)).get();
        // Reopened, the copied font shows in the added colour but unchecked; the other row is
        // unchanged.
        assertEquals(asList("[ ] DejaVuSans | [Sample Fonts] (added)", "[ ] DejaVuSerif | [Sample Fonts]"), FontAgentHost.rows(screen));
    }
}
