/*
 * Sends package broadcasts before and after onTerminate and counts the package receiver's log
 * lines, which must stop growing once it is unregistered.
 */
package com.almero.app.fontagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The package change log lives as long as the application. */
@RunWith(RobolectricTestRunner.class)
public class FontAgentApplicationTest {
    @Test
    public void packageReceiverLogsUntilTerminate() {
        FontAgentApplication app = FontAgentHost.boot();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fonts")));
        // Broadcasts are delivered on the main looper, so it must idle before the log is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logsOfPackageReceiver());

        app.onTerminate();
        // onTerminate must take the very receiver object the app holds out of the registered list.
        assertFalse(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == app.packageReceiver));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.fonts")));
        shadowOf(Looper.getMainLooper()).idle();
        // Still one line: the removal broadcast reached no receiver that logs under this tag.
        assertEquals(1, logsOfPackageReceiver());
        app.onCreate(); // Robolectric terminates the app once more after the test
    }

    private static long logsOfPackageReceiver() {
        return ShadowLog.getLogsForTag("DloadPackageReceiver").size();
    }
}
