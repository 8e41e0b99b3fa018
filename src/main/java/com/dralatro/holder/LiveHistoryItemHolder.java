/*
 * Adds a date line to the past-live item row and reuses that row's setters for cover, title,
 * teacher, view count, join mark and price.
 */
package com.dralatro.holder;

import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class LiveHistoryItemHolder extends LivePastItemHolder {

    private TextView dateView;

    public LiveHistoryItemHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.date);
    }

    public void setDate(String dateString) {
        if (dateView != null) {
            dateView.setText(dateString);
        }
    }
}
