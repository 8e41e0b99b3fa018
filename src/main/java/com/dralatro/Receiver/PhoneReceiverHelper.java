/*
 * Wraps one PhoneReceiver. The caller sets its listener, then calls register to subscribe it to
 * outgoing-call and phone-state broadcasts on the given context, and unregister to stop.
 */
package com.dralatro.Receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Owns a single PhoneReceiver. unregister() drops the receiver.
 */
public class PhoneReceiverHelper {

    private Context mContext;
    private PhoneReceiver mReceiver;

    public PhoneReceiverHelper(Context context) {
        mContext = context;
        mReceiver = new PhoneReceiver();
    }

    public void setOnListener(PhoneReceiver.OnPhoneListener listener) {
        if (mReceiver != null) {
            mReceiver.setOnListener(listener);
        }
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void unregister() {
        if (mContext != null && mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Dropping the reference makes a second unregister do nothing, and setOnListener
            // reaches no receiver after this.
            mReceiver = null;
        }
    }
}
