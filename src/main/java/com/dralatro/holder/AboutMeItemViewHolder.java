package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

/**
 * One row of the Me tab list: an icon and its text.
 */
public class AboutMeItemViewHolder extends RecyclerView.ViewHolder {
    public TextView contentView;
    public ImageView icon;

    public AboutMeItemViewHolder(View itemView) {
        super(itemView);
        contentView = (TextView) itemView.findViewById(R.id.about_me_item_content);
        icon = (ImageView) itemView.findViewById(R.id.about_me_item_icon);
    }
}
