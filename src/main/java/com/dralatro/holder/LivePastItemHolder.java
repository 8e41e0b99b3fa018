/*
 * Binds one past-live item row: cover image, title, teacher, view count, join mark and price. Each
 * setter writes only to its own view and does nothing when that view is missing from the layout.
 * This lets layouts without some of these views use the same holder, and the history-item subclass
 * builds on it by adding a date. The cover is loaded through Picasso with a placeholder and an
 * error image.
 */
package com.dralatro.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;
import com.squareup.picasso.Picasso;

public class LivePastItemHolder extends RecyclerView.ViewHolder {

    /**
     * Each of these is null when the layout lacks its id.
     */
    private ImageView coverView;
    private TextView titleView;
    private TextView teacherNameView;
    private TextView viewNumView;
    private View joinStateView;
    private TextView priceView;

    public LivePastItemHolder(View itemView) {
        super(itemView);
        coverView = (ImageView) itemView.findViewById(R.id.cover);
        // The title id comes from the com.dralatro.proxy R class, not from this module's R.
        titleView = (TextView) itemView.findViewById(com.dralatro.proxy.R.id.title);
        teacherNameView = (TextView) itemView.findViewById(R.id.teacher);
        viewNumView = (TextView) itemView.findViewById(R.id.view_num);
        joinStateView = itemView.findViewById(R.id.join_state);
        priceView = (TextView) itemView.findViewById(R.id.live_price);
    }

    public void setCover(Context context, String coverUrl) {
        // A null or empty URL drops the view's pending load and shows the error image, so a
        // recycled row shows no earlier item's cover. RGB_565 uses 2 bytes per pixel instead of 4
        // for ARGB_8888.
        if (coverView != null && coverUrl != null && !coverUrl.isEmpty()) {
         Picasso.with(context)
                 .load(coverUrl)
                 .config(Bitmap.Config.RGB_565)
                 .placeholder(R.mipmap.plan_icon_small_loading)
                 .error(R.mipmap.plan_icon_small_error)
                 .fit()
                 .into(coverView);
        } else if (coverView != null) {
            Picasso.with(context).cancelRequest(coverView);
            coverView.setImageResource(R.mipmap.plan_icon_small_error);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTeacherName(String name) {
        if (teacherNameView != null) {
            teacherNameView.setText(name);
        }
    }

    public void setViewNum(String viewNumStr) {
        if (viewNumView != null) {
            viewNumView.setText(viewNumStr);
        }
    }

    public void setJoinState(boolean isJoin) {
        if (joinStateView != null) {
            // GONE is used rather than INVISIBLE, so the layout closes the gap when the item is
            // not joined.
            joinStateView.setVisibility(isJoin ? View.VISIBLE : View.GONE);
        }
    }

    public void setPriceView(String priceStr) {
        if (priceView != null) {
            // Strings reach the views unchanged, so any formatting is up to the caller.
            priceView.setText(priceStr);
        }
    }

}
