/*
 * Keeps weak references to the two font providers so components such as CustomFontManager can
 * reach them through the application. For the app's whole lifetime it also listens for package
 * installs, removals and changes through DloadPackageReceiver.
 */
package com.almero.app.fontagent;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

public class FontAgentApplication extends Application {
    /**
     * Getters assume the matching setter ran first; until then the field is null, and get()
     * returns null once nothing else holds the provider strongly.
     */
    WeakReference fontAgentProviderRef;
    WeakReference packageFontProviderRef;

    public DloadPackageReceiver packageReceiver = new DloadPackageReceiver();

    FontAgentProvider getFontAgentProvider() {
        return (FontAgentProvider) fontAgentProviderRef.get();
    }

    void setFontAgentProvider(FontAgentProvider provider) {
        this.fontAgentProviderRef = new WeakReference(provider);
    }

    void setPackageFontProvider(PackageFontProvider provider) {
        packageFontProviderRef = new WeakReference(provider);
    }

    PackageFontProvider getPackageFontProvider() {
        return (PackageFontProvider) packageFontProviderRef.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry package: URIs, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");

        registerReceiver(packageReceiver, filter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        unregisterReceiver(packageReceiver);
    }
}
