/*
 * Activity base that registers login and network broadcast helpers in onCreate, with itself as
 * their listener, and unregisters them in onDestroy. Every listener callback here has an empty
 * body and can be overridden. The helpers are created before any subclass code that follows
 * super.onCreate, so they are registered for the activity's whole life.
 */
package com.dralatro.publictutorsplanpush;

import android.os.Bundle;

import com.dralatro.Receiver.LoginReceiver;
import com.dralatro.Receiver.LoginReceiverHelper;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.Receiver.NetworkReceiverHelper;

public class MonitorActivity extends BaseActivity implements NetworkReceiver.OnNetworkListener,
        LoginReceiver.OnLoginListener {

    private NetworkReceiverHelper networkReceiverHelper;
    private LoginReceiverHelper loginReceiverHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginReceiverHelper = new LoginReceiverHelper(this);
        loginReceiverHelper.setOnLoginListener(this);
        loginReceiverHelper.register();

        networkReceiverHelper = new NetworkReceiverHelper(this);
        networkReceiverHelper.setOnNetworkListener(this);
        networkReceiverHelper.register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper is checked and unregistered on its own, so a missing one does not skip the
        // other.
        if (networkReceiverHelper != null) {
            networkReceiverHelper.unregister();
        } if (loginReceiverHelper != null) {
            loginReceiverHelper.unregister();
        }
    }

    @Override
    public void onNetworkChange(int currentNetworkType) {

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onGetInfo() {

    }

    @Override
    public void onModify() {

    }

    @Override
    public void onExit() {

    }
}
