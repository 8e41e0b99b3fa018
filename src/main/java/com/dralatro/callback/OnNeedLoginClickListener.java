/*
 * Guards a click on login state. When MyApplication reports no login, onNeedLoginViewClick shows
 * the no-login LoginDialog and returns true; otherwise it returns false so the caller goes ahead.
 */
package com.dralatro.callback;

import android.content.Context;
import android.view.View;

import com.dralatro.app.MyApplication;
import com.dralatro.dialog.LoginDialog;

/**
 * 当点击的时候 ，如果当前没有登录的，则显示需要登录的Dialog
 */
public class OnNeedLoginClickListener {
    Context mContext;

    public OnNeedLoginClickListener(Context context){
        this.mContext = context;
    }

    public boolean onNeedLoginViewClick(View view){
        if(!MyApplication.getInstance().isLogin()){
            LoginDialog.getInstance(mContext, LoginDialog.LoginMode.MODE_NO_LOGIN).show();
            return true;
        }
        return false;
    }

}
