/*
 * Checks that PackageInstaller.uninstallPackage removes an installed sample package and that the
 * delete result reaches the callback. The callback here is a FontOperationLogger, which logs that
 * result under the CustomFontManager tag.
 */
package com.almero.app.fontagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Uninstalling a package through PackageManager's hidden deletePackage. */
@RunWith(RobolectricTestRunner.class)
public class PackageInstallerTest {
    @Test
    public void uninstallReachesDeletePackageAndItsResultTheCallback() throws Exception {
        FontAgentApplication app = FontAgentHost.boot();
        FontAgentHost.installPackages(app, FontAgentHost.SAMPLE_PACKAGES);
        PackageInstaller installer = new PackageInstaller(app);
        installer.setCallback(new FontOperationLogger(null));

        installer.uninstallPackage("com.almero.app.appsplay.font.mono");
        // Robolectric holds uninstall callbacks until asked, so this runs them before the log is
        // read.
        shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();

        // The first log line under that tag must carry the result code DELETE_SUCCEEDED.
        assertEquals("Uninstall returned: " + PackageManager.DELETE_SUCCEEDED,
                ShadowLog.getLogsForTag("CustomFontManager").get(0).msg);
        try {
            // getPackageInfo throws NameNotFoundException once the package is gone, so reaching
            // fail means it is still installed.
            app.getPackageManager().getPackageInfo("com.almero.app.appsplay.font.mono", 0);
            fail("the package is still installed");
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }
}
