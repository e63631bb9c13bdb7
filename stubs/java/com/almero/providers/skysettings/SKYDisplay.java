package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for the phone maker's display settings class, which only its framework holds. Values
 * are kept in Settings.System under the same name.
 */
public final class SKYDisplay {
    public static boolean putInt(ContentResolver resolver, String name, int value) {
        return Settings.System.putInt(resolver, name, value);
    }
}
