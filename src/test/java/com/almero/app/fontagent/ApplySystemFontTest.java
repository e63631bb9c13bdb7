/*
 * Calls applySystemFont directly, without opening a screen, and reads back each setting, property
 * and broadcast it is expected to touch.
 */
package com.almero.app.fontagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManagerNative;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Applying a system font reaches every place the phone reads it from. */
@RunWith(RobolectricTestRunner.class)
public class ApplySystemFontTest {
    @Test
    public void applySystemFontWritesEverySettingAndBroadcasts() throws Exception {
        FontAgentApplication app = FontAgentHost.boot();

        CustomFontManager.applySystemFont(app, 20, "DejaVuSans.ttf");

        // The font type 20 lands in the system setting, the configuration's typeface and
        // persist.sys.font, while the file name goes to persist.sys.dloadfont.
        assertEquals(20, Settings.System.getInt(app.getContentResolver(), "font_type"));
        assertEquals(20, ActivityManagerNative.getDefault().getConfiguration().typeface);
        assertEquals("20", SystemProperties.get("persist.sys.font"));
        assertEquals("DejaVuSans.ttf", SystemProperties.get("persist.sys.dloadfont"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly two broadcasts go out, the change broadcast first and then the contacts one
        // carrying the type as fonttype; -1 only shows a missing extra.
        assertEquals(2, sent.size());
        assertEquals("com.android.action.CHANGE_FONT", sent.get(0).getAction());
        assertEquals("com.android.contacts.FONT_TYPE", sent.get(1).getAction());
        assertEquals(20, sent.get(1).getIntExtra("fonttype", -1));
    }
}
