/*
 * Extends the divider label row with a "more" view whose click handler the caller supplies.
 */
package com.dralatro.holder;

import android.view.View;

import com.dralatro.publictutorsplanpush.R;

public class LiveMoreHolder extends DivideLabelHolder {

    View moreLiveView;

    public LiveMoreHolder(View itemView) {
        super(itemView);
        moreLiveView = itemView.findViewById(R.id.more);
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        if (moreLiveView != null) {
            // Each call replaces the previous click listener.
            moreLiveView.setOnClickListener(listener);
        }
    }
}
