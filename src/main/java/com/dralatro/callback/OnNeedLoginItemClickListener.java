/*
 * Generic form of the login guard for list items. onNeedLoginItemClick shows the no-login
 * LoginDialog and returns true when the user is not logged in, and returns false otherwise.
 */
package com.dralatro.callback;

import android.content.Context;
import android.view.View;

import com.dralatro.app.MyApplication;
import com.dralatro.dialog.LoginDialog;

/**
 * A listener need to login to getting its callback
 */
public class OnNeedLoginItemClickListener<T> {

    Context mContext;

    public OnNeedLoginItemClickListener(Context context){
        this.mContext = context;
    }

    public boolean onNeedLoginItemClick(View view, T t){
        if(!MyApplication.getInstance().isLogin()){
            LoginDialog.getInstance(mContext, LoginDialog.LoginMode.MODE_NO_LOGIN).show();
            return true;
        }
        return false;
    }
}
