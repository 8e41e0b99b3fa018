/*
 * Derives the file provider authority by appending ".provider" to the package name.
 */
package com.dralatro.utils;

import android.content.Context;

public class ProviderUtil {
    public static String getFileProviderName(Context context){
        return context.getPackageName() + ".provider";
    }
}
