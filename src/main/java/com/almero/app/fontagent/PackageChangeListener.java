package com.almero.app.fontagent;

/**
 * Told the package name and the result code when a package install or removal finishes.
 */
public interface PackageChangeListener {
    public abstract void onPackageAdded(String packageName, int returnCode);

    public abstract void onPackageRemoved(String packageName, int returnCode);
}
