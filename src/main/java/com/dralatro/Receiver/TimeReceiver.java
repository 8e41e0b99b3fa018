/*
 * Forwards three system clock broadcasts to an OnTimeListener: time zone changes, date changes and
 * manual time sets. Each matching action gives one callback. Actions that are null, empty or
 * unknown are ignored, as are all broadcasts while no listener is set.
 */
package com.dralatro.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class TimeReceiver extends BroadcastReceiver {

    private OnTimeListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null){
            String action=intent.getAction();
            // Returning on an empty action keeps the equals calls below safe from null.
            if(TextUtils.isEmpty(action))return;

            // Only these three Intent constants are handled; which of them arrive depends on the
            // filter this receiver is registered with.
            if(action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
                if(mListener!=null){
                    mListener.onTimeZoneChange();
                }
            }else if(action.equals(Intent.ACTION_DATE_CHANGED)){
                if(mListener!=null){
                    mListener.onDateChange();
                }
            }else if(action.equals(Intent.ACTION_TIME_CHANGED)){
                if(mListener!=null){
                    mListener.onTimeSet();
                }
            }
        }
    }

    public void setListener(OnTimeListener listener){
        mListener=listener;
    }

    public interface OnTimeListener{
        void onTimeZoneChange();
        void onDateChange();
        void onTimeSet();
    }
}
