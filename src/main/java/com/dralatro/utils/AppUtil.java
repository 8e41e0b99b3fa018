/*
 * Reads the app's own package name and manifest version through the context
 * MyApplication.getContext() returns. Each version getter looks up the package info afresh and
 * falls back to 0 or "" when the lookup fails.
 */
package com.dralatro.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatro.app.MyApplication;

/**
 * The app's package name and version, from its manifest.
 */
public class AppUtil {

    public static String getPackageName() {
        return MyApplication.getContext().getPackageName();
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Flags 0 asks for only the basic fields, and both version values are among them.
            return MyApplication.getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
