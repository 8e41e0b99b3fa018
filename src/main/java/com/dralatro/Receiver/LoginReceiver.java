/*
 * Maps four custom broadcast actions onto the four methods of OnLoginListener, one call per
 * matching broadcast. The listener must be set before broadcasts arrive, and unknown actions are
 * ignored.
 */
package com.dralatro.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class LoginReceiver extends BroadcastReceiver {

    public static final String ACTION_LOGIN="publictutorsplanpush_login";
    public static final String ACTION_GETINFO="publictutorsplanpush_getinfo";
    public static final String ACTION_MODIFY="publictutorsplanpush_modify";
    public static final String ACTION_EXIT="publictutorsplanpush_exit";

    private OnLoginListener mListener=null;

    public void setListener(OnLoginListener listener){
        mListener=listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked first, so without a listener even a valid intent is dropped without reading its
        // action.
        if(mListener==null)return;

        if(intent!=null){
            String action=intent.getAction();
            // Null or empty actions return early, which keeps the equals calls below from
            // dereferencing null.
            if(TextUtils.isEmpty(action))return;

            // Exact string match: an action that differs in any character falls through every
            // branch and triggers no callback.
            if(action.equals(ACTION_LOGIN)){
                mListener.onLogin();
            }else if(action.equals(ACTION_GETINFO)){
                mListener.onGetInfo();
            }else if(action.equals(ACTION_MODIFY)){
                mListener.onModify();
            }else if(action.equals(ACTION_EXIT)){
                mListener.onExit();
            }
        }
    }

    public interface OnLoginListener{
        void onLogin();
        void onGetInfo();
        void onModify();
        void onExit();
    }
}
