package com.almero.app.fontagent;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's activity manager behind ActivityManagerNative.getDefault(), whose
 * Robolectric shadow answers null. getConfiguration hands out the current configuration and
 * updatePersistentConfiguration keeps the one it is given, typeface included. Named in
 * robolectric.properties.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowPhoneActivityManager {
    private static Configuration persistentConfiguration;

    @Implementation
    protected static IActivityManager getDefault() {
        return ReflectionHelpers.createDelegatingProxy(IActivityManager.class, new ShadowPhoneActivityManager());
    }

    public Configuration getConfiguration() {
        return persistentConfiguration != null ? persistentConfiguration : Resources.getSystem().getConfiguration();
    }

    /**
     * Only keeps the object given, without copying or applying it to running activities as the
     * system service does.
     */
    public void updatePersistentConfiguration(Configuration configuration) {
        persistentConfiguration = configuration;
    }

    @Resetter
    public static void reset() {
        persistentConfiguration = null;
    }
}
