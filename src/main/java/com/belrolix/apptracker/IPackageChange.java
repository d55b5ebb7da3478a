/*
 * Callback that receives the package name of the app currently in the foreground.
 */
package com.belrolix.apptracker;

public interface IPackageChange {

	public void onPackageChanged(String packageName);

}
