/*
 * Decides, per ApplicationInfo, whether an installed app passes the filter.
 */
package com.almero.app.fontagent;

import android.content.pm.ApplicationInfo;

public interface AppFilter {

	public void reset();
	/**
	 * Returns true when the given app should be kept.
	 */
	public boolean accept(ApplicationInfo info);
}
