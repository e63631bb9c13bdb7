/*
 * Builds the progress dialog shown during a font search and tears it down on cancel. createDialog
 * inflates the layout and publishes its progress bar and two text views through static fields of
 * RegistPackageFont, where the scan task updates them. It wires both the cancel button and the
 * cancel event to cleanup. cleanup relies on createDialog having run, since it removes the dialog
 * by the id saved there.
 */
package com.almero.app.fontagent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

class FindFontDialog {
	final RegistPackageFont activity;
	private int dialogId;
	
	FindFontDialog(RegistPackageFont a) {
		activity = a;
	}
	
	/**
	 * Removes the dialog by the id recorded in createDialog, then ends the activity through its
	 * cancel path.
	 */
	final void cleanup() {
        Log.d("RegistPackageFont", "FindFontDialog:cleanup()");
        	
		activity.removeDialog(dialogId);
		activity.finishWithCancel();
	}

	Dialog createDialog(int id) {
		// Saved so cleanup removes the same dialog.
		dialogId = id;
		Context context = 
			new ContextThemeWrapper(activity, 16974597);

		View v = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.regist_dialog, null);
		// These are static fields, so each new dialog replaces the views that the scan task writes
		// to.
		RegistPackageFont.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		RegistPackageFont.titleView = (TextView) v.findViewById(R.id.progress_label);
		RegistPackageFont.messageView = (TextView) v.findViewById(R.id.progress_count);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(0);
        builder.setTitle(activity.getString(R.string.regist_font_searching));
        // Back-key cancel reaches FindFontCancelListener; a touch outside is disabled below and
        // does nothing.
        builder.setCancelable(true);
        // The positive button carries the cancel label and stops the search instead of confirming
        // anything.
        builder.setPositiveButton(activity.getString(R.string.alert_dialog_cancel),
        	new FindFontCancelClickListener(this));
        builder.setOnCancelListener(new FindFontCancelListener(this));
        builder.setView(v);
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
	}
}
