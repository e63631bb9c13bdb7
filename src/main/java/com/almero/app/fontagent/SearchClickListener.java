/*
 * Starts a font search on click. It stores the current time under "search_date" in the manager's
 * preferences, then launches the font registration activity for a result with request code 10.
 * Clicks are ignored while resultPending is true. It is set here, so it has to become false again
 * before another search can start.
 */
package com.almero.app.fontagent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Calendar;

class SearchClickListener implements View.OnClickListener {
	final CustomFontManager fontManager;
	SearchClickListener(CustomFontManager f) {
		fontManager = f;
	}
	
	@Override
	public void onClick(View v) {
		if (fontManager.resultPending == false) {
			fontManager.resultPending = true;
			long now = Calendar.getInstance().getTimeInMillis();
			SharedPreferences.Editor editor = fontManager.prefs.edit();
			editor.putLong("search_date", now);
			// commit writes synchronously, so the date is stored before the activity launches.
			editor.commit();
			Intent it = new Intent("com.almero.app.fontagent.action.REGIST_PACKAGE_FONT");
			fontManager.startActivityForResult(it, 10);
		}
	}
	
}
