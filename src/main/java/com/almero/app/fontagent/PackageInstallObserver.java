package com.almero.app.fontagent;

import android.content.pm.IPackageInstallObserver;

/**
 * Binder observer that forwards the package manager's install result to the installer's current
 * callback; when no callback is set, the result is dropped.
 */
class PackageInstallObserver extends IPackageInstallObserver.Stub {
	final PackageInstaller installer;

	PackageInstallObserver(PackageInstaller i) {
		installer = i;
	}

	@Override
	public void packageInstalled(String packageName, int returnCode) {
		if (installer.callback != null)
			installer.callback.onPackageAdded(packageName, returnCode);
	}
}
