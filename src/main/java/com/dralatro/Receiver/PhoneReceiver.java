/*
 * Turns the two phone broadcasts into calls on the one OnPhoneListener given to setOnListener.
 * Nothing is reported until a listener is set.
 */
package com.dralatro.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Relays outgoing calls and phone state changes to one listener. The state is one of the
 * TelephonyManager.CALL_STATE_* values.
 */
public class PhoneReceiver extends BroadcastReceiver {

    private OnPhoneListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, a missing action or no listener drops the broadcast.
        if (intent != null && intent.getAction() != null && mListener != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                mListener.onPhoneOutCall();
            } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // Any state other than ringing or off-hook is reported as idle, and so is a
                // missing state extra.
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    mListener.onPhoneStateChange(TelephonyManager.CALL_STATE_RINGING);
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    mListener.onPhoneStateChange(TelephonyManager.CALL_STATE_OFFHOOK);
                } else {
                    mListener.onPhoneStateChange(TelephonyManager.CALL_STATE_IDLE);
                }
            }
        }
    }

    /**
     * The new listener is used from the next broadcast on; null silences the receiver.
     */
    public void setOnListener(OnPhoneListener listener) {
        mListener = listener;
    }

    public interface OnPhoneListener {
        void onPhoneOutCall();
        void onPhoneStateChange(int state);
    }
}
