/*
 * Shows one system message row in a live chat list and skips a layout that has no message view.
 */
package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class LiveSystemMessageHolder extends RecyclerView.ViewHolder{

    private TextView systemMessageView;

    public LiveSystemMessageHolder(View itemView) {
        super(itemView);
        systemMessageView = (TextView) itemView.findViewById(R.id.system_message);
    }

    public void setSystemMessage(String message) {
        if (systemMessageView != null) {
            // The caller supplies the finished text, and nothing is added or formatted here.
            systemMessageView.setText(message);
        }
    }
}
