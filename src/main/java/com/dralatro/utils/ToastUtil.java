/*
 * Shows short toasts through one shared Toast, so a new message replaces the current text instead
 * of queuing behind it, optionally only while the app's process is in the foreground.
 */
package com.dralatro.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralatro.app.MyApplication;

import java.util.List;

public class ToastUtil {

	private static Toast mToast; 

	public static void showToast(int resId, boolean onlyShowInForeground) {
		String text = MyApplication.getContext().getResources().getString(resId);
		// Empty resource strings are skipped.
		if(!TextUtils.isEmpty(text)){
			showToast(text, onlyShowInForeground);
		}
	}
	
	public static void showToast(String text, boolean onlyShowInForeground) {
		
		if(!onlyShowInForeground || isAppForeground(MyApplication.getContext())){
			// The Toast is created once from the application context, then reused with new text
			// and duration.
			if (mToast == null) {
				mToast = Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(text);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	public static void showToast(String text) {
		showToast(text, false);
	}

	public static void showToast(int resId) {
		showToast(resId, false);
	}


	public static void cancelToast() {
		// mToast stays set after cancelling, so a later call reuses it.
		if (mToast != null) {
			mToast.cancel();
		}
	}
	
	/**
	 * Finds the process named after the package and checks its importance; if no process matches,
	 * the result is false.
	 */
	private static boolean isAppForeground(Context context){
		boolean isForeground = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);     
		List<ActivityManager.RunningAppProcessInfo>  appProcessList = am.getRunningAppProcesses();
		for(RunningAppProcessInfo ai : appProcessList){
			if(ai.processName.equals(context.getPackageName())){
				isForeground = ai.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				break;
			}
		}
		return isForeground;
	}
}
