/*
 * Covers the delete list: setUp installs the sample packages and stores two user fonts, then each
 * test checks rows through the multi-select header and Confirm and reads back the files, system
 * properties or installed packages left behind.
 */
package com.almero.app.fontagent;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The delete screen with its multi-select header. */
@RunWith(RobolectricTestRunner.class)
public class DeleteFontsTest {
    private FontAgentApplication app;
    private UserFontInfo sans;
    private UserFontInfo serif;

    @Before
    public void setUp() throws Exception {
        app = FontAgentHost.boot();
        FontAgentHost.installPackages(app, FontAgentHost.SAMPLE_PACKAGES);
        sans = FontAgentHost.addFont(app, "com.example.userfonts", "DejaVuSans.ttf", 1000, 0);
        serif = FontAgentHost.addFont(app, "com.example.userfonts", "DejaVuSerif.ttf", 3000, 0);
    }

    @Test
    public void confirmDeletesCheckedFonts() throws Exception {
        CustomFontManager screen = open();
        // A fresh screen has nothing checked: the header counts 0 and Confirm is disabled.
        assertEquals("0 selected", header(screen));
        assertFalse(screen.findViewById(R.id.confirmButton).isEnabled());

        // The dropdown's one entry toggles: first it checks both rows, then with all checked it
        // unchecks them.
        chooseFromDropdown(screen);
        assertEquals("2 selected", header(screen));
        assertEquals(asList("[x] DejaVuSans", "[x] DejaVuSerif"), FontAgentHost.rows(screen));
        chooseFromDropdown(screen);
        assertEquals("0 selected", header(screen));

        // ENTER on row 0 checks DejaVuSans alone, so only it is deleted and the toast says Deleted
        // rather than All deleted.
        FontAgentHost.press(screen, 0, KeyEvent.KEYCODE_ENTER);
        assertEquals("1 selected", header(screen));
        screen.findViewById(R.id.confirmButton).performClick();

        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(new File(app.getFilesDir(), "DejaVuSans.ttf").exists());
        // A new screen reads the table again and lists only the font left.
        assertEquals(asList("[ ] DejaVuSerif"), FontAgentHost.rows(open()));
    }

    @Test
    public void deletingAllSaysSo() throws Exception {
        CustomFontManager screen = open();
        chooseFromDropdown(screen);
        screen.findViewById(R.id.confirmButton).performClick();

        assertEquals("All deleted", ShadowToast.getTextOfLatestToast());
        // Every font file goes with its row, leaving the files folder empty, and the empty list
        // shows its no-content text.
        assertEquals(0, app.getFilesDir().list().length);
        assertEquals("No fonts added.", ((TextView) open().findViewById(R.id.no_content_text)).getText().toString());
    }

    @Test
    public void onlyTheFontInUseResetsTheSystemFont() throws Exception {
        // Marks DejaVuSerif as the system font; deleting DejaVuSans first, the row at position 0,
        // must leave the property alone.
        CustomFontManager.applySystemFont(app, (int) serif.id + 13, "DejaVuSerif.ttf");
        deleteFirstRow();
        assertEquals(Long.toString(serif.id + 13), SystemProperties.get("persist.sys.font"));

        // Now DejaVuSerif is row 0; deleting the font in use resets the type to 0 and empties the
        // file property.
        deleteFirstRow();
        assertEquals("0", SystemProperties.get("persist.sys.font"));
        assertEquals("", SystemProperties.get("persist.sys.dloadfont"));
    }

    @Test
    public void deletingAnAppsPlayFontUninstallsItsPackage() throws Exception {
        // Emptying the table makes the AppsPlay font the only row, so deleteFirstRow picks it.
        app.getContentResolver().delete(DloadFontsContract.CONTENT_URI, null, null);
        FontAgentHost.addFont(app, "com.almero.app.appsplay.font.mono", "DejaVuSansMono.ttf", 2000, 1);
        deleteFirstRow();
        // Uninstall requests wait in the shadow package manager until their callbacks are run
        // here.
        shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
        try {
            app.getPackageManager().getPackageInfo("com.almero.app.appsplay.font.mono", 0);
            fail("the AppsPlay package is still installed");
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }

    private CustomFontManager open() throws InterruptedException {
        return FontAgentHost.open(CustomFontManager.class, new Intent("com.almero.app.fontagent.action.DELETE_LIST")).get();
    }

    /**
     * Opens a fresh delete list, checks row 0 and confirms.
     */
    private void deleteFirstRow() throws InterruptedException {
        CustomFontManager screen = open();
        FontAgentHost.press(screen, 0, KeyEvent.KEYCODE_ENTER);
        screen.findViewById(R.id.confirmButton).performClick();
    }

    private static String header(CustomFontManager screen) {
        // The header's dropdown text holds the selected count, such as 2 selected.
        return ((TextView) screen.findViewById(R.id.actionbar_dropdown_menu)).getText().toString();
    }

    /** Opens the header's dropdown and picks its one entry: Select all, or Deselect all when all are. */
    private static void chooseFromDropdown(CustomFontManager screen) {
        screen.findViewById(R.id.actionbar_dropdown_menu).performClick();
        ((MultiSelectHeaderWidget) screen.findViewById(R.id.multi_select_header)).popupWindow.performItemClick(0);
    }
}
