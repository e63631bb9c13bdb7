/*
 * Runs FontAgent by hand rather than as a check: it boots and installs packages through
 * FontAgentHost, then reads -Dintents word by word. Each word becomes an intent; if an activity
 * resolves it, show starts the screen and prints what it displays, then tears it down, and
 * otherwise broadcast sends it and prints the broadcasts and toasts that follow. The app field is
 * shared so broadcast sends through the same application.
 */
package com.almero.app.fontagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * The start (not part of the plain test run). Boots FontAgent as the phone does, installs the font
 * packages (apks) found in -Dpackages (default: the build's samples in target/packages), then
 * delivers the intents named in -Dintents, in order: an action, or action:package where the
 * intent takes a package name. An activity is shown once its list has loaded; a broadcast is
 * followed by what the app sent back. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class FontAgentStart {
    private FontAgentApplication app;

    @Test
    public void start() throws Exception {
        app = FontAgentHost.boot();
        FontAgentHost.installPackages(app, new File(System.getProperty("packages", FontAgentHost.SAMPLE_PACKAGES.getPath())));
        // An empty or blank -Dintents splits to a single empty word, which the check below skips.
        for (String word : System.getProperty("intents", "").trim().split("\\s+")) {
            if (word.isEmpty())
                continue;
            // The limit of 2 keeps any later colons in the package part.
            String[] parts = word.split(":", 2);
            Intent intent = new Intent(parts[0]);
            // A full removal names its package as a package: data URI; any other action gets it as
            // the package_name extra.
            if (parts.length > 1 && parts[0].equals(Intent.ACTION_PACKAGE_FULLY_REMOVED))
                intent.setData(Uri.fromParts("package", parts[1], null));
            else if (parts.length > 1)
                intent.putExtra("package_name", parts[1]);
            System.out.println("> " + word);
            // An action with a matching activity is shown as a screen; everything else goes out as
            // a broadcast.
            ResolveInfo activity = app.getPackageManager().resolveActivity(intent, 0);
            if (activity != null)
                show(Class.forName(activity.activityInfo.name).asSubclass(Activity.class), intent);
            else
                broadcast(intent);
        }
    }

    private void show(Class<? extends Activity> screen, Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = FontAgentHost.open(screen, intent);
        Activity activity = controller.get();
        // Any screen other than CustomFontManager is taken to be RegistPackageFont and printed
        // through its dialog and static views.
        if (activity instanceof CustomFontManager) {
            printScreen((CustomFontManager) activity);
        } else {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " | " + RegistPackageFont.titleView.getText()
                    + " | " + RegistPackageFont.progressBar.getProgress() + "% | " + RegistPackageFont.messageView.getText());
            System.out.println("  result: " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        }
        // The full teardown runs the screen's pause, stop and destroy work before the next word,
        // as when the user leaves it.
        controller.pause().stop().saveInstanceState(new Bundle()).destroy();
    }

    private void printScreen(CustomFontManager screen) {
        ActionBar actionBar = screen.getActionBar();
        // A screen with a custom action bar view prints its dropdown header, such as 0 selected;
        // others print their title.
        if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0)
            System.out.println("  header: " + text(actionBar.getCustomView(), R.id.actionbar_dropdown_menu));
        else
            System.out.println("  title: " + actionBar.getTitle());
        for (int id : new int[] {R.id.search_date_text, R.id.no_content_text, R.id.custom_font_total_size}) {
            View view = screen.findViewById(id);
            // Views the layout lacks or hides are skipped.
            if (view != null && view.isShown())
                System.out.println("  text: " + ((TextView) view).getText());
        }
        for (String row : FontAgentHost.rows(screen))
            System.out.println("  row: " + row);
        for (int id : new int[] {R.id.search_button, R.id.cancelButton, R.id.confirmButton}) {
            Button button = (Button) screen.findViewById(id);
            if (button != null && button.isShown())
                System.out.println("  button: " + button.getText() + (button.isEnabled() ? "" : " (disabled)"));
        }
        // The delete menu item is a private field, read by reflection, and printed only when
        // visible.
        MenuItem delete = ReflectionHelpers.getField(screen, "deleteMenuItem");
        if (delete.isVisible())
            System.out.println("  menu: " + delete.getTitle());
    }

    private void broadcast(Intent intent) throws Exception {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // The +1 skips the intent sent just below, which the shadow records too, so only the app's
        // answers print.
        int sentBefore = sent.size() + 1;
        int toastsBefore = toasts.size();
        app.sendBroadcast(intent);
        FontAgentHost.finishWork();
        for (Intent answer : sent.subList(sentBefore, sent.size()))
            System.out.println("  broadcast: " + answer.getAction() + " " + answer.getExtras());
        for (Toast toast : toasts.subList(toastsBefore, toasts.size()))
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
