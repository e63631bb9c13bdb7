/*
 * Activity that starts FindFontTask when it is created and shows dialog 0, built by
 * FindFontDialog, while the task runs. The task ends the activity through finishWithSuccess or
 * finishWithCancel. The task and progress views are held in static fields, so they outlive any
 * single activity instance. keepTask decides whether onDestroy cancels the task and clears those
 * fields.
 */
package com.almero.app.fontagent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RegistPackageFont extends Activity {

    /**
     * Static, so the running task is shared across activity instances, for example across
     * recreation.
     */
    protected static FindFontTask fontTask = null;
    protected static ProgressBar progressBar = null;
    protected static TextView titleView = null;
    protected static TextView messageView = null;
    /**
     * While false, onDestroy cancels the task and drops the static views. Code that sets it to
     * true keeps them alive.
     */
    protected static boolean keepTask = false;

    Context    context = null;

    private void startFindFontTask() {
        Log.d ("RegistPackageFont", "FindFontTask() startFindFontTask()");
        // Any earlier task is cancelled first, so only one task runs at a time.
        if (fontTask != null) {
            fontTask.cancel(true);
            fontTask = null;
        }
        keepTask = false;
        fontTask = new FindFontTask(this);
        fontTask.execute();

    }

    final void finishWithSuccess() {
        Log.d ("RegistPackageFont", "activityFinish() mTask=" + fontTask );
        // Removes the managed dialog before finishing, so it is not left attached to the finishing
        // activity.
        removeDialog(0);
        setResult(Activity.RESULT_OK);
        finish();
    }

    final void finishWithCancel() {
        Log.d ("RegistPackageFont", "activityFinish() mTask=" + fontTask );
        // Resetting keepTask ensures onDestroy cancels the task on the cancel path.
        keepTask = false;
        removeDialog(0);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d ("RegistPackageFont", "onCreate()");
        this.context = this;
        startFindFontTask();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d ("RegistPackageFont", "onCreateDialog()");
        Dialog dialog;
        switch (id) {
        case 0:
            // Id 0 is the only dialog this activity builds itself.
            dialog = new FindFontDialog(this).createDialog(id);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        Log.d ("RegistPackageFont", "onDestroy() mTask=" + fontTask );
        super.onDestroy();
        if (keepTask == false) {
            if (fontTask != null) {
                Log.d("RegistPackageFont", "onDestroy() : Task finish!! mTask.isCancelled() =" + fontTask.isCancelled());
                fontTask.cancel(true);
                fontTask = null;
            }
            if (progressBar != null) {
                progressBar = null;
            }
            if (titleView != null) {
                titleView = null;
            }
            if (messageView != null) {
                messageView = null;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d ("RegistPackageFont", "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d ("RegistPackageFont", "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

}
