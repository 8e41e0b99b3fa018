/*
 * Holds the views of one row in the user's message list: day, title, illustration and content. The
 * fields are public and the adapter fills them directly. Any field may be null if the layout lacks
 * its id.
 */
package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class MyMessageItemViewHolder extends RecyclerView.ViewHolder {
    public TextView day;
    public TextView title;
    public ImageView illustration;
    public TextView content;

    public MyMessageItemViewHolder(View itemView) {
        super(itemView);
        day = (TextView) itemView.findViewById(R.id.message_day);
        title = (TextView) itemView.findViewById(R.id.message_title);
        illustration = (ImageView) itemView.findViewById(R.id.message_illustration);
        content = (TextView) itemView.findViewById(R.id.message_content);
    }
}
