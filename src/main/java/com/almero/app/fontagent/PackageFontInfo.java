/*
 * Holds one font row from the package font provider along with its loaded Typeface.
 * FontListAdapter fills the package-private fields directly, and an id of -1 means the id was
 * never set. toString lists the row fields but leaves out the Typeface.
 */
package com.almero.app.fontagent;

import android.graphics.Typeface;

public class PackageFontInfo {
	public static final AppFilter APP_FILTER = new UserAppFilter();
	long id = -1;
	String packageName = null;
	String fontName = null;
	String fontAppName = null;
	String fontPath = null;
	String fontFileName = null;

	Typeface typeface = null;

	PackageFontInfo() {

	}

	@Override
	public String toString() {
		return new StringBuilder("PackageFontInfo(id=").append(this.id)
				.append(" packagename=").append(this.packageName)
				.append(" fontname=").append(this.fontName)
				.append(" fontappname=").append(this.fontAppName)
				.append(" fontpath=").append(this.fontPath)
				.append(" fontfilename=").append(this.fontFileName).append(")")
				.toString();
	}
}
