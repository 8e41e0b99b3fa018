/*
 * Keeps a first-start flag as the boolean "first_start" in the private "config" preferences; it
 * reads true until setFirstStartFlag writes another value.
 */
package com.dralatro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstStartUtil {
    public static boolean getFirstStartFlag(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        return mySharedPreferences.getBoolean("first_start", true);

    }

    public static void setFirstStartFlag(Context context, boolean flag) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("first_start", flag);
        // commit writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }
}
