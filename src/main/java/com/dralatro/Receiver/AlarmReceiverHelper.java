/*
 * Wraps one AlarmReceiver so a caller can attach a listener and register it for both of the
 * receiver's music-service command actions. Call register before unregister, because unregister
 * passes the receiver to the context.
 */
package com.dralatro.Receiver;

import android.content.Context;
import android.content.IntentFilter;

public class AlarmReceiverHelper {

    private Context mContext;
    private AlarmReceiver mReceiver;

    public AlarmReceiverHelper(Context context){
        mContext=context;
        mReceiver=new AlarmReceiver();
    }

    public void setOnListener(AlarmReceiver.OnAlarmListener listener){
        if(mReceiver!=null){
            mReceiver.setOnListener(listener);
        }
    }

    public void register(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(AlarmReceiver.ACTION_ALARM_START);
        filter.addAction(AlarmReceiver.ACTION_ALARM_STOP);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void unregister(){
        if(mContext!=null&&mReceiver!=null){
            mContext.unregisterReceiver(mReceiver);
            // Dropping the reference makes a second unregister a no-op, and setOnListener is
            // ignored from then on.
            mReceiver=null;
        }
    }
}
