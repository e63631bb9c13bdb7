/*
 * Checks the storage screen, opened as CustomFontManager with STORAGE_LIST over fonts added by
 * FontAgentHost.addFont with given sizes. It covers the title, the rows with their size text and
 * the Delete menu item's visibility, read from the private deleteMenuItem field. It also covers
 * delete mode: its "checked / total" size line, the three ways out of it, and confirming a delete.
 */
package com.almero.app.fontagent;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The storage screen, its Delete menu and its delete mode. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private FontAgentApplication app;

    @Before
    public void setUp() {
        app = FontAgentHost.boot();
    }

    @Test
    public void deleteModeCountsSizesAndGoesBackToStorage() throws Exception {
        FontAgentHost.addFont(app, "com.example.userfonts", "DejaVuSans.ttf", 1000, 0);
        FontAgentHost.addFont(app, "com.example.userfonts", "DejaVuSerif.ttf", 3000, 0);
        CustomFontManager screen = open();
        assertEquals("Font storage", screen.getActionBar().getTitle());
        // Sizes of 1000 and 3000 bytes read as 1.00 kB and 3.00 kB, so a kB here is 1000 bytes.
        assertEquals(asList("[ ] DejaVuSans.ttf | 1.00 kB", "[ ] DejaVuSerif.ttf | 3.00 kB"), FontAgentHost.rows(screen));
        assertTrue(deleteMenuItem(screen).isVisible());

        // Cancel, back and the header's left button each leave delete mode
        for (Runnable leave : new Runnable[] {
                () -> screen.findViewById(R.id.cancelButton).performClick(),
                screen::onBackPressed,
                () -> screen.findViewById(R.id.actionbar_left_button).performClick() }) {
            shadowOf(screen).clickMenuItem(R.id.storage_list_menu_item_delete);
            FontAgentHost.finishWork();
            assertEquals(CustomFontManager.modeStorageDelete, screen.mode);
            // Checked size over the size of all fonts: 0 of 1000 + 3000 bytes.
            assertEquals("0 B / 4.00 kB", totalSize(screen));
            assertFalse(deleteMenuItem(screen).isVisible());
            // Checking row 1, DejaVuSerif.ttf at 3000 bytes, raises the checked part to 3.00 kB.
            FontAgentHost.press(screen, 1, KeyEvent.KEYCODE_ENTER);
            assertEquals("3.00 kB / 4.00 kB", totalSize(screen));
            leave.run();
            assertEquals(CustomFontManager.modeStorage, screen.mode);
            // Outside delete mode the size line is hidden again.
            assertEquals(View.GONE, screen.findViewById(R.id.custom_font_total_size).getVisibility());
        }

        shadowOf(screen).clickMenuItem(R.id.storage_list_menu_item_delete);
        FontAgentHost.finishWork();
        FontAgentHost.press(screen, 0, KeyEvent.KEYCODE_ENTER);
        screen.findViewById(R.id.confirmButton).performClick();
        // Deleting only part of the fonts keeps the screen open, back in storage mode, with just
        // the remaining row.
        FontAgentHost.finishWork();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(CustomFontManager.modeStorage, screen.mode);
        assertFalse(screen.isFinishing());
        assertEquals(asList("[ ] DejaVuSerif.ttf | 3.00 kB"), FontAgentHost.rows(screen));

        shadowOf(screen).clickMenuItem(R.id.storage_list_menu_item_delete);
        FontAgentHost.finishWork();
        FontAgentHost.press(screen, 0, KeyEvent.KEYCODE_ENTER);
        screen.findViewById(R.id.confirmButton).performClick();
        // No finishWork precedes these checks, so when the last font goes, the toast and finish
        // must already be done when performClick returns.
        assertEquals("All deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyStorageShowsNoContentAndNoDelete() throws Exception {
        CustomFontManager screen = open();
        assertTrue(screen.findViewById(R.id.list_no_content).isShown());
        assertEquals("No fonts added.", ((TextView) screen.findViewById(R.id.no_content_text)).getText().toString());
        assertFalse(deleteMenuItem(screen).isVisible());
    }

    private CustomFontManager open() throws InterruptedException {
        return FontAgentHost.open(CustomFontManager.class, new Intent("com.almero.app.fontagent.action.STORAGE_LIST")).get();
    }

    private static MenuItem deleteMenuItem(CustomFontManager screen) {
        // Read by reflection from a private field, so renaming that field breaks this test.
        return ReflectionHelpers.getField(screen, "deleteMenuItem");
    }

    private static String totalSize(CustomFontManager screen) {
        return ((TextView) screen.findViewById(R.id.custom_font_total_size)).getText().toString();
    }
}
