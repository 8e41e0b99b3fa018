/*
 * Registers a login receiver helper and a network receiver helper in onAttach, each with this
 * fragment as listener, and unregisters both in onDetach. The helpers deliver onNetworkChange,
 * onLogin, onGetInfo, onModify and onExit calls. Every callback is an empty default here, so
 * subclasses override only the ones they need; HomePageFragment overrides onNetworkChange, onLogin
 * and onExit.
 */
package com.dralatro.fragment;

import android.content.Context;

import com.dralatro.Receiver.LoginReceiver;
import com.dralatro.Receiver.LoginReceiverHelper;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.Receiver.NetworkReceiverHelper;

public class MonitorFragment extends BaseFragment implements NetworkReceiver.OnNetworkListener ,LoginReceiver.OnLoginListener {
    private NetworkReceiverHelper networkReceiverHelper;
    private LoginReceiverHelper loginReceiverHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loginReceiverHelper = new LoginReceiverHelper(context);
        loginReceiverHelper.setOnLoginListener(this);
        loginReceiverHelper.register();

        networkReceiverHelper = new NetworkReceiverHelper(context);
        networkReceiverHelper.setOnNetworkListener(this);
        networkReceiverHelper.register();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both helpers are null when onAttach has not run, so each is unregistered only if it
        // exists.
        if(networkReceiverHelper != null) {
            networkReceiverHelper.unregister();
        }
        if (loginReceiverHelper != null){
            loginReceiverHelper.unregister();
        }
    }

    @Override
    public void onNetworkChange(int networkState) {

    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onGetInfo() {
        //无操作
    }

    @Override
    public void onModify() {
        //无操作
    }

    @Override
    public void onExit() {
    }
}
