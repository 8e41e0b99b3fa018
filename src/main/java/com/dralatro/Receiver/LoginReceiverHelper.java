/*
 * Registers one LoginReceiver for its four actions, restricting who may deliver them, and offers a
 * static sendBroadcast that targets this app's own package. A sender calls sendBroadcast with one
 * of the LoginReceiver action constants, and the registered receiver turns it into the matching
 * listener call.
 */
package com.dralatro.Receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class LoginReceiverHelper {

    private Context mContext;
    private LoginReceiver mLoginReceiver;

    public LoginReceiverHelper(Context context){
        mContext=context;
        mLoginReceiver=new LoginReceiver();
    }

    public void setOnLoginListener(LoginReceiver.OnLoginListener listener){
        if(mLoginReceiver!=null){
            mLoginReceiver.setListener(listener);
        }
    }

    public void register(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(LoginReceiver.ACTION_LOGIN);
        filter.addAction(LoginReceiver.ACTION_GETINFO);
        filter.addAction(LoginReceiver.ACTION_MODIFY);
        filter.addAction(LoginReceiver.ACTION_EXIT);
        // From API 33 the not-exported flag means only broadcasts from this app reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 only senders holding the app's signature permission reach it.
            mContext.registerReceiver(mLoginReceiver, filter, mContext.getPackageName() + ".permission.LOGIN", null);
        }
    }

    public void unregister(){
        if(mContext!=null&&mLoginReceiver!=null){
            mContext.unregisterReceiver(mLoginReceiver);
            // Clearing the field turns later unregister and setOnLoginListener calls into no-ops.
            mLoginReceiver=null;
        }
    }

    public static void sendBroadcast(Context context, String action){
        Intent intent=new Intent();
        intent.setAction(action);
        // Setting the package makes this an explicit-package broadcast, so it is delivered only to
        // receivers in this app, including the one registered above.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
