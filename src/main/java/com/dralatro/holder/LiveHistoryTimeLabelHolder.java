/*
 * Shows a time label row in the live history list.
 */
package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class LiveHistoryTimeLabelHolder extends RecyclerView.ViewHolder {

    private TextView timeLabelView;

    public LiveHistoryTimeLabelHolder(View itemView) {
        super(itemView);
        timeLabelView = (TextView) itemView.findViewById(R.id.live_history_time_label);
    }

    public void setTimeLabel(String labelString) {
        // There is no null check, so the layout must contain the label view or this call throws.
        timeLabelView.setText(labelString);
    }
}
