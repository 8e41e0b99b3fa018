/*
 * Shows one notice message in a live chat list. The setter does nothing on a layout that lacks the
 * message view.
 */
package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class LiveNoticeMessageHolder extends RecyclerView.ViewHolder{

    private TextView noticeMessageView;

    public LiveNoticeMessageHolder(View itemView) {
        super(itemView);
        noticeMessageView = (TextView) itemView.findViewById(R.id.notice_message);
    }

    public void setNoticeMessage(String message) {
        if (noticeMessageView != null) {
            // A null message shows empty text.
            noticeMessageView.setText(message);
        }
    }
}
