/*
 * Sends ALMERO_REGIST_PACKAGE_FONT to the application and checks what the scan leaves behind: the
 * toasts shown and the rows that FontAgentHost.packageFonts lists. Each row reads as "id
 * package/file [app name]". Only com.example.userfonts among the sample packages yields rows here.
 */
package com.almero.app.fontagent;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The background scan of the user apps' fonts. */
@RunWith(RobolectricTestRunner.class)
public class RegistPackageFontReceiverTest {
    private FontAgentApplication app;

    @Before
    public void setUp() throws Exception {
        app = FontAgentHost.boot();
        FontAgentHost.installPackages(app, FontAgentHost.SAMPLE_PACKAGES);
    }

    @Test
    public void scanReplacesPackageFontsBetweenItsToasts() throws Exception {
        app.sendBroadcast(new Intent("android.intent.action.ALMERO_REGIST_PACKAGE_FONT"));
        FontAgentHost.finishWork();

        // Two toasts are shown, and the last one must be the completion text.
        assertEquals(2, shadowOf(app).getShownToasts().size());
        assertEquals("Find Font Complete !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("1 com.example.userfonts/DejaVuSans.ttf [Sample Fonts]",
                "2 com.example.userfonts/DejaVuSerif.ttf [Sample Fonts]"), FontAgentHost.packageFonts(app));

        // A second scan must give the very same list, ids 1 and 2 included, so rescanning adds no
        // duplicate rows and does not renumber them.
        app.sendBroadcast(new Intent("android.intent.action.ALMERO_REGIST_PACKAGE_FONT"));
        FontAgentHost.finishWork();
        assertEquals(asList("1 com.example.userfonts/DejaVuSans.ttf [Sample Fonts]",
                "2 com.example.userfonts/DejaVuSerif.ttf [Sample Fonts]"), FontAgentHost.packageFonts(app));
    }

    @Test
    public void anotherActionIsIgnored() throws Exception {
        // onReceive is called directly with another action, bypassing any intent filter, so only
        // the receiver's own action check keeps it from scanning.
        new RegistPackageFontReceiver().onReceive(app, new Intent("android.intent.action.ALMERO_FONT_REGIST_REQUEST"));
        FontAgentHost.finishWork();

        assertEquals(0, shadowOf(app).getShownToasts().size());
        assertEquals(0, FontAgentHost.packageFonts(app).size());
    }
}
