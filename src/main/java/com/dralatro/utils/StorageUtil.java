/*
 * Reports storage volume paths and the free space on primary external storage in megabytes, which
 * hasEnoughSpace compares against a requested size.
 */
package com.dralatro.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;

import timber.log.Timber;

public class StorageUtil {
	
	public static String[] getExtStorageDir(Context context) {
		String[] paths = null;
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		
		try {
			// getVolumePaths is hidden, so it is called through reflection
			Method mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
			paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when the reflective call fails.
		return paths;
	}
	
	public static boolean isInnerStorageMounted(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static long getInnerStorageFreeSpace(){
		long freeMb = 0;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File datapath = Environment.getExternalStorageDirectory();
			StatFs dataFs = new StatFs(datapath.getAbsolutePath());
			long sizes;
			// The long getters exist from API 18; older devices cast to long before multiplying,
			// so block count times block size does not overflow an int.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				sizes = dataFs.getFreeBlocksLong()
						* dataFs.getBlockSizeLong();
			} else {
				sizes = (long) dataFs.getFreeBlocks()
						* dataFs.getBlockSize();
			}
			Timber.v("---freeSpace---" + sizes);
			// Integer division rounds down, for example 1,572,864 bytes gives 1 MB; when storage
			// is not mounted the result stays 0.
			freeMb = sizes / 1024 / 1024;
		}		
		
		return freeMb;
	}
	
	public static boolean hasEnoughSpace(long mb) {		
		// Because an unmounted state reports 0, in that state only an mb of 0 or less passes.
		return (getInnerStorageFreeSpace() >= mb);
	}
}
