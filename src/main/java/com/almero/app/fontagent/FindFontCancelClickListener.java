/*
 * Hands each click on the search dialog's cancel button to FindFontDialog.cleanup, which removes
 * the dialog and ends the activity.
 */
package com.almero.app.fontagent;

import android.content.DialogInterface;

class FindFontCancelClickListener implements DialogInterface.OnClickListener {
	final FindFontDialog findFontDialog;
	
	FindFontCancelClickListener(FindFontDialog dialog) {
		findFontDialog = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		findFontDialog.cleanup();
	}
}
