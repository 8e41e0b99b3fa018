package com.dralatro.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays the two music service commands below to one listener. Any other action is ignored, and a
 * null intent or action is dropped without a callback.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Alarm alert start action
     * It use the system music service command "pause" for open
     */
    public static final String ACTION_ALARM_START = "com.android.music.musicservicecommand.pause";

    /**
     * Alarm stop action
     * Use the system music service command "togglepause" for stop
     */
    public static final String ACTION_ALARM_STOP = "com.android.music.musicservicecommand.togglepause";

    /**
     * Only one listener is held. Setting a new one replaces the old one, and null silences both
     * callbacks.
     */
    private OnAlarmListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null){
            String action=intent.getAction();
            if(action!=null){
                if(action.equals(ACTION_ALARM_START)){
                    if(mListener!=null){
                        mListener.onAlarmStart();
                    }
                }else if(action.equals(ACTION_ALARM_STOP)){
                    if(mListener!=null){
                        mListener.onAlarmStop();
                    }
                }
            }
        }
    }

    public void setOnListener(OnAlarmListener listener){
        mListener=listener;
    }

    public interface OnAlarmListener{
        void onAlarmStart();
        void onAlarmStop();
    }
}
