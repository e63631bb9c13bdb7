/*
 * Reloads the font manager's adapter data off the main thread, chosen by the manager's mode, then
 * refreshes the list. onPreExecute calls updateViewVisibility(true) before loading, and
 * onPostExecute notifies the adapter and calls updateViewVisibility(false). The add mode loads
 * package and user fonts; the delete and storage modes load user fonts only.
 */
package com.almero.app.fontagent;

import android.os.AsyncTask;

class FontListRefreshTask extends AsyncTask<Void, Void, Void> {
	final CustomFontManager fontManager;
	FontListRefreshTask(CustomFontManager f) {
		fontManager = f;
	}
	@Override
	protected Void doInBackground(Void... params) {
			switch (fontManager.mode) {
			case CustomFontManager.modeAdd:
				// Only the add mode checks the adapter for null before loading.
				if (fontManager.adapter != null) {
					fontManager.adapter.loadPackageFonts();
					fontManager.adapter.loadUserFonts();
				}
				break;
			case CustomFontManager.modeDelete:
			case CustomFontManager.modeStorage:
			case CustomFontManager.modeStorageDelete:
				fontManager.adapter.loadUserFonts();
				break;
			}
		return null;
	}

	@Override
	protected void onPreExecute() {
		fontManager.updateViewVisibility(true);
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// Without an adapter, the visibility set in onPreExecute is left as it is.
		if (fontManager.adapter != null) {
			fontManager.adapter.notifyDataSetChanged();
			fontManager.updateViewVisibility(false);
		}
	}

}
