/*
 * Listens for package changes and only logs them. An install return code of 1 is logged as
 * success; any other code is logged as a failure along with the code. Uninstall codes are logged
 * unchanged.
 */
package com.almero.app.fontagent;

import android.util.Log;

class FontOperationLogger implements PackageChangeListener {
	final CustomFontManager fontManager;
	FontOperationLogger(CustomFontManager f) {
		fontManager = f;
	}
	@Override
	public void onPackageAdded(String packageName, int returnCode) {
		if (returnCode == 1)
			Log.d("CustomFontManager", "Install succeeded");
		else
			Log.d("CustomFontManager", "Install failed: " + returnCode);
	}
	@Override
	public void onPackageRemoved(String packageName, int returnCode) {
		Log.d("CustomFontManager", "Uninstall returned: " + returnCode);
	}
}
