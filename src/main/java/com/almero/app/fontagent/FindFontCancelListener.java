/*
 * Handles the dialog being cancelled other than by its button, and routes it to
 * FindFontDialog.cleanup like the button does.
 */
package com.almero.app.fontagent;

import android.content.DialogInterface;

class FindFontCancelListener implements DialogInterface.OnCancelListener {
	final FindFontDialog findFontDialog;
	
	FindFontCancelListener(FindFontDialog dialog) {
		findFontDialog = dialog;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		findFontDialog.cleanup();
	}
}
