/*
 * Turns each broadcast whose action equals Constants.BD_EXIT_APP into one OnUserForceOffline call
 * on the listener; any other action is ignored.
 */
package com.dralatro.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatro.im.utils.Constants;

public class LiveChartStatusChangeReceiver extends BroadcastReceiver {

    OnLiveChartStatusChangeListener onLiveChartStatusChangeListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Constants.BD_EXIT_APP)) {
            // With no listener set, the broadcast is consumed and nothing happens.
            if (onLiveChartStatusChangeListener != null)
                onLiveChartStatusChangeListener.OnUserForceOffline();
        }
    }


    public void setOnLiveChartStatusChangeListener(OnLiveChartStatusChangeListener onLiveChartStatusChangeListener) {
        this.onLiveChartStatusChangeListener = onLiveChartStatusChangeListener;
    }

    /**
     * One callback per matching broadcast, run on whatever thread the receiver was registered to
     * deliver on.
     */
    public interface OnLiveChartStatusChangeListener {
        void OnUserForceOffline();
    }
}
