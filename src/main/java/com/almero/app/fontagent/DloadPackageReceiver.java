/*
 * Receives broadcasts and only logs an info message for each one; it reads nothing from the intent
 * and changes no state.
 */
package com.almero.app.fontagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DloadPackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("DloadPackageReceiver", "FontAgent DloadPackageReceiver onReceive");
	}
}
