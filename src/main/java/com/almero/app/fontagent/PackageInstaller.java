package com.almero.app.fontagent;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches the package manager's installPackage and deletePackage methods by reflection and reports
 * their outcomes to a listener. The constructor looks up both methods and throws
 * NoSuchMethodException if either signature is missing. uninstallPackage passes the delete
 * observer, which relays the result to the callback set through setCallback. The install observer
 * does the same for installs, though this class only issues the uninstall call.
 */
public class PackageInstaller {
	private PackageManager packageManager;
	private Method installMethod;
	private Method deleteMethod;
	public final int version;
	private PackageInstallObserver installObserver = new PackageInstallObserver(this);
	private PackageDeleteObserver deleteObserver = new PackageDeleteObserver(this);
	/**
	 * Package-private so that both observers can read it; while it is null, results are ignored.
	 */
	PackageChangeListener callback;
	
	public PackageInstaller(Context context) throws NoSuchMethodException {
		version = 2;
		packageManager = context.getPackageManager();
		// getMethod matches parameter types exactly, so these arrays must match the target
		// signatures type for type.
		Class[] installParams = {Uri.class, IPackageInstallObserver.class, Integer.TYPE, String.class};
		Class[] deleteParams = {String.class, IPackageDeleteObserver.class, Integer.TYPE};
		installMethod = packageManager.getClass().getMethod("installPackage", installParams);
		deleteMethod = packageManager.getClass().getMethod("deletePackage", deleteParams);
	}

	public void setCallback(PackageChangeListener listener) {
		callback = listener;
	}
	
	public void uninstallPackage(String packageName) 
		throws IllegalAccessException, InvocationTargetException {
		// Flags are 0; an exception thrown inside deletePackage surfaces as
		// InvocationTargetException.
		deleteMethod.invoke(packageManager, packageName, deleteObserver, 0);
	}
}
