/*
 * Collects the app's version name and the device's Android release, API level, brand and model,
 * which a crash report reads through the getters.
 */
package com.telverel.alvobex.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What a crash report tells about the device and the app's version.
 */
public class SystemInformation {

	private String versionName;

	public SystemInformation(Context context) {
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package manager cannot find this app's own package, the version name is the
			// empty string rather than null.
			versionName = "";
		}
	}

	public String getVersionName() {
		return versionName;
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * This is the numeric API level, unlike getAndroidVersion, which is the release text.
	 */
	public int getVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String getBrand() {
		return Build.BRAND;
	}

	public String getModel() {
		return Build.MODEL;
	}
}
