/*
 * One test follows the add screen's search into RegistPackageFont and back, checking dialog,
 * package font list and date; the other cancels while the scan is held back.
 */
package com.almero.app.fontagent;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The add screen's search, RegistPackageFont with its progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class FontSearchTest {
    private FontAgentApplication app;

    @Before
    public void setUp() throws Exception {
        app = FontAgentHost.boot();
        FontAgentHost.installPackages(app, FontAgentHost.SAMPLE_PACKAGES);
    }

    @Test
    public void searchReplacesPackageFontsAndShowsItsDate() throws Exception {
        CustomFontManager screen = FontAgentHost.open(CustomFontManager.class,
                new Intent("com.almero.app.fontagent.action.ADD_LIST")).get();
        TextView date = (TextView) screen.findViewById(R.id.search_date_text);
        // With no search done yet the date reads no date.
        assertEquals("Last search: no date", date.getText().toString());

        screen.findViewById(R.id.search_button).performClick();
        // The search is started for a result with request code 10; Robolectric only records it, so
        // the test opens RegistPackageFont itself.
        IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.almero.app.fontagent.action.REGIST_PACKAGE_FONT", search.intent.getAction());
        assertEquals(10, search.requestCode);
        RegistPackageFont regist = FontAgentHost.open(RegistPackageFont.class, new Intent(search.intent)).get();

        assertEquals("Searching fonts", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // After the scan the bar stands at 100 and the screen ends with RESULT_OK.
        assertEquals(100, RegistPackageFont.progressBar.getProgress());
        assertEquals("4/4", RegistPackageFont.messageView.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        assertTrue(regist.isFinishing());
        // The scan writes one row per font, ids from 1, each with its app's label.
        assertEquals(asList("1 com.example.userfonts/DejaVuSans.ttf [Sample Fonts]", "2 com.example.userfonts/DejaVuSerif.ttf [Sample Fonts]"),
                FontAgentHost.packageFonts(app));

        // Handing the result back makes the add screen reload its rows and date; finishWork lets
        // that load finish.
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, null);
        FontAgentHost.finishWork();
        assertEquals(asList("[ ] DejaVuSans | [Sample Fonts]", "[ ] DejaVuSerif | [Sample Fonts]"), FontAgentHost.rows(screen));
        // The date is today's, in yyyy.MM.dd form.
        assertEquals("Last search: " + DateFormat.format("yyyy.MM.dd", System.currentTimeMillis()), date.getText().toString());
    }

    @Test
    public void cancelledSearchLeavesTheList() throws Exception {
        // A row stored before the search, without an app label, which the cancelled scan must
        // leave in place.
        ContentValues kept = new ContentValues();
        kept.put("_id", 1);
        kept.put("packagename", "com.example.kept");
        kept.put("fontfilename", "Kept.ttf");
        app.getContentResolver().insert(PackageFontContract.CONTENT_URI, kept);
        List<Runnable> scans = new ArrayList<Runnable>();
        // Replaces boot's executor: tasks are now only collected, so the scan cannot run until the
        // screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);

        ActivityController<RegistPackageFont> regist = Robolectric.buildActivity(RegistPackageFont.class,
                new Intent("com.almero.app.fontagent.action.REGIST_PACKAGE_FONT")).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button cancels the search, as the asserts below show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        regist.pause().stop().destroy();
        // The held scan runs only now, after destroy, and its posted work is then run on the main
        // looper.
        scans.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(regist.get()).getResultCode());
        // The kept row is untouched; its missing label prints as null.
        assertEquals(asList("1 com.example.kept/Kept.ttf null"), FontAgentHost.packageFonts(app));
    }
}
