package com.almero.app.fontagent;

import android.content.pm.ApplicationInfo;

class UserAppFilter implements AppFilter {

	@Override
	public void reset() {
		// Nothing to reset for this filter.
	}

	@Override
	public boolean accept(ApplicationInfo info) {
		// Preinstalled apps are rejected even after an update, so only user-installed packages
		// pass.
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ||
				(info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			return false;
		}
		// Exclude font packages and this app itself
		if (info.packageName.contains("com.almero.app.appsplay.font.") ||
				info.packageName.equals("com.almero.app.fontagent")) {
			return false;
		}
		return true;
	}
}
