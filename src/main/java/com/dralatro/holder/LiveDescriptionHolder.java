/*
 * Holds the description row of a live page and hands the text to a collapsible text view.
 */
package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;
import com.dralatro.widget.CollapsibleTextView;

public class LiveDescriptionHolder extends RecyclerView.ViewHolder {

    private CollapsibleTextView descriptionView;

    public LiveDescriptionHolder(View itemView) {
        super(itemView);
        // The row itself is not a click target.
        itemView.setClickable(false);
        descriptionView = (CollapsibleTextView) itemView.findViewById(R.id.live_description);
    }

    public void setDescription(String descriptionStr) {
        // There is no null check here, so the layout must contain the description view.
        descriptionView.setDesc(descriptionStr, TextView.BufferType.NORMAL);
    }
}
