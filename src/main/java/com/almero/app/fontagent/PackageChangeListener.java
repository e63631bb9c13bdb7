package com.almero.app.fontagent;

/**
 * Told the package name and uid when a package is added or removed.
 */
public interface PackageChangeListener {
    public abstract void onPackageAdded(String packageName, int uid);

    public abstract void onPackageRemoved(String packageName, int uid);
}
