/*
 * Switches or queries an activity's screen orientation by requesting portrait or sensor-driven
 * landscape, reading the current orientation from the resource Configuration.
 */
package com.dralatro.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class ScreenUtil {
	/**
	 * Toggles based on the current configuration; an orientation that is neither portrait nor
	 * landscape counts as not portrait, so the screen is set to landscape.
	 */
	public static void rotateScreen(Activity activity) {
		if (activity != null) {
			if (isPortraitScreen(activity)) {
				setLandscapeScreen(activity);
			} else {
				setPortraitScreen(activity);
			}
		}
	}

	public static void setPortraitScreen(Activity activity) {
		if (activity != null && !isPortraitScreen(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static void setLandscapeScreen(Activity activity) {
		if (activity != null && !isLandscapeScreen(activity)) {
			// Sensor landscape lets the device's rotation pick either landscape direction.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	/**
	 * Unlike setPortraitScreen, this requests the orientation even when it is already in effect,
	 * and does not check for null.
	 */
	public static void forceSetPortraitScreen(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void forceSetLandscapeScreen(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public static boolean isPortraitScreen(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isLandscapeScreen(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
