/*
 * Gives the tests a booted app and the means to drive it: boot swaps the AsyncTask executor for
 * one that counts running tasks and creates both providers, installPackages adds apks with their
 * resources, and finishWork waits until the counter and the main looper are both idle. rows and
 * press read and drive a list through each row's FontItemViewHolder tag. The counter is static and
 * shared by every boot in the run.
 */
package com.almero.app.fontagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays the phone's part for the start and the tests: the Application comes from the manifest,
 * then both providers are created through the ContentResolver, as the phone does at process start;
 * font packages (apks) are installed with their assets, and the app's background work is let run.
 */
final class FontAgentHost {
    static final File SAMPLE_PACKAGES = new File("target/packages");
    /**
     * Tasks handed to the executor that have not yet returned; only finishWork reads it.
     */
    private static final AtomicInteger runningTasks = new AtomicInteger();

    static FontAgentApplication boot() {
        // AsyncTasks still run on the pool's threads; the count tells finishWork when they are done
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            runningTasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Decremented in finally so a task that throws still counts down and
                    // finishWork does not wait forever.
                    runningTasks.decrementAndGet();
                }
            });
        });
        FontAgentApplication app = (FontAgentApplication) RuntimeEnvironment.getApplication();
        // getType makes the resolver create each provider; its answer is unused.
        app.getContentResolver().getType(DloadFontsContract.CONTENT_URI);
        app.getContentResolver().getType(PackageFontContract.CONTENT_URI);
        // Robolectric registers the manifest's receivers with their actions only; the phone also
        // matches the package: scheme that UninstallFontReceiver's filter names.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof UninstallFontReceiver)
                receiver.intentFilter.addDataScheme("package");
        }
        return app;
    }

    /** Installs every apk in the folder; their fonts then show through getResourcesForApplication. */
    static void installPackages(FontAgentApplication app, File folder) throws Exception {
        PackageManager pm = app.getPackageManager();
        // Only .apk files are taken; a missing folder gives null here and the loop throws.
        File[] apks = folder.listFiles((dir, name) -> name.endsWith(".apk"));
        for (File apk : apks) {
            PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
            // The source paths point at the apk so that createPackageContext below loads the
            // package's resources from it.
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
            shadowOf(pm).installPackage(info);
            ShadowPackageManager.resources.put(info.packageName,
                    app.createPackageContext(info.packageName, 0).getResources());
        }
    }

    /** Starts a screen with its intent, as the phone's settings do, and lets its work finish. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) throws InterruptedException {
        // setup takes the screen through create, start and resume; finishWork then lets the work
        // it started finish.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        finishWork();
        return controller;
    }

    /** A screen's rows as they show: check state, texts, and whether the added colour marks them. */
    static List<String> rows(CustomFontManager screen) {
        // The added mark is read from the name's colour, so a row counts as added only when it
        // uses exactly this colour.
        int addedColor = screen.getResources().getColor(R.color.added_text_color);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < screen.listView.getChildCount(); i++) {
            FontItemViewHolder row = (FontItemViewHolder) screen.listView.getChildAt(i).getTag();
            // For example "[x] DejaVuSans | [Sample Fonts] (added)"; rows without a detail view,
            // as on the delete list, drop the " | " part.
            rows.add("[" + (row.checkBox.isChecked() ? "x" : " ") + "] " + row.nameView.getText()
                    + (row.detailView != null ? " | " + row.detailView.getText() : "")
                    + (row.nameView.getCurrentTextColor() == addedColor ? " (added)" : ""));
        }
        return rows;
    }

    /** The package font list as "id package/file [app label]" lines, by id. */
    static List<String> packageFonts(FontAgentApplication app) {
        List<String> fonts = new ArrayList<String>();
        // Sorted by _id so the list comes out in a fixed order.
        try (Cursor c = app.getContentResolver().query(PackageFontContract.CONTENT_URI, null, null, null, "_id")) {
            while (c.moveToNext())
                fonts.add(c.getLong(c.getColumnIndexOrThrow("_id")) + " " + c.getString(c.getColumnIndexOrThrow("packagename")) + "/"
                        + c.getString(c.getColumnIndexOrThrow("fontfilename")) + " " + c.getString(c.getColumnIndexOrThrow("fontappname")));
        }
        return fonts;
    }

    /** Presses and releases a key on a row's checkbox, as when the row has the focus. */
    static void press(CustomFontManager screen, int row, int keyCode) {
        FontItemViewHolder holder = (FontItemViewHolder) screen.listView.getChildAt(row).getTag();
        // Both halves are sent because a view clicks on the key's release, not on its press.
        holder.checkBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        holder.checkBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A font file of the given size in the app's files folder, and its dloadfonts row. */
    static UserFontInfo addFont(FontAgentApplication app, String packageName, String fileName, int size,
            int appsPlayFont) throws IOException {
        File file = new File(app.getFilesDir(), fileName);
        // The file holds size zero bytes, so its length equals the fontFileSize stored below.
        Files.write(file.toPath(), new byte[size]);
        UserFontInfo font = new UserFontInfo();
        font.packageName = packageName;
        font.fontName = fileName.replace(".ttf", "");
        font.fontFileName = fileName;
        font.fontPath = file.getPath();
        font.appsPlayFont = appsPlayFont;
        font.fontFileSize = size;
        // Goes through the provider object's addFont rather than a resolver insert.
        app.getFontAgentProvider().addFont(app, font);
        return font;
    }

    /** Waits for the AsyncTasks on their threads and runs what they post to the main thread. */
    static void finishWork() throws InterruptedException {
        // Idle first to run posted work that may start tasks, wait for the pool, then idle again
        // for what the tasks posted back; that may start more tasks, so the loop repeats until
        // none run.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (runningTasks.get() > 0)
                Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (runningTasks.get() > 0);
    }
}
