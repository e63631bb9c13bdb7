/*
 * Receiver that starts FindFontReceiverTask with itself on the package-font registration
 * broadcast. Any other action, or a null intent, is only logged.
 */
package com.almero.app.fontagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RegistPackageFontReceiver extends BroadcastReceiver {

    Context context;

    private void startRegistTask() {
        new FindFontReceiverTask(this).execute();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i ("RegistPackageFontReceiver", "FontAgent RegistPackageFontReceiver onReceive");
        if( intent != null && intent.getAction() != null ) {
            // Stored before the task starts, because the task is given only this receiver and
            // reads its context field.
            this.context = context;
            if (intent.getAction().equals("android.intent.action.ALMERO_REGIST_PACKAGE_FONT")) {
                this.startRegistTask();
            } else {
              Log.e ("RegistPackageFontReceiver",  "invalide intent received:"+intent );
            }
        } else {
            Log.e ("RegistPackageFontReceiver", "Intent is NULL!!" );
        }
    


    }

}
