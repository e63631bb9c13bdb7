/*
 * Binder observer that forwards the package manager's delete result to the installer's current
 * callback; when no callback is set, the result is dropped.
 */
package com.almero.app.fontagent;

import android.content.pm.IPackageDeleteObserver;

class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
    final PackageInstaller installer;

    PackageDeleteObserver(PackageInstaller i) {
        installer = i;
    }
    @Override
    public void packageDeleted(String packageName, int returnCode) {
        if (installer.callback != null)
        	installer.callback.onPackageRemoved(packageName, returnCode);
    }
}
