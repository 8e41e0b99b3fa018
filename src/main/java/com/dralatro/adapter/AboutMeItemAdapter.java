/*
 * Shows a list of AboutMeItemData rows, each with a text and an icon, and opens the activity named
 * by a row's className when it is tapped. The adapter itself is the click listener for every item.
 * onCreateViewHolder tags each item view with its holder, and onClick reads that tag back to find
 * the row's current position and data.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.data.AboutMeItemData;
import com.dralatro.holder.AboutMeItemViewHolder;
import com.dralatro.publictutorsplanpush.R;

import java.util.ArrayList;

public class AboutMeItemAdapter extends RecyclerView.Adapter<AboutMeItemViewHolder>
implements View.OnClickListener{

    Context mContext;
    ArrayList<AboutMeItemData> mAboutMeItemDatas;

    public AboutMeItemAdapter(Context context, ArrayList<AboutMeItemData> aboutMeItemDatas) {
        mContext = context;
        mAboutMeItemDatas = aboutMeItemDatas;
    }

    @Override
    public AboutMeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_about_me, parent, false);
        AboutMeItemViewHolder viewHolder = new AboutMeItemViewHolder(item);
        viewHolder.itemView.setOnClickListener(this);
        // The tag is keyed by the view's own id, and onClick must read it with the same key to get
        // the holder back.
        viewHolder.itemView.setTag(viewHolder.itemView.getId(), viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AboutMeItemViewHolder holder, int position) {
        holder.contentView.setText(mAboutMeItemDatas.get(position).content);
        holder.icon.setImageResource(mAboutMeItemDatas.get(position).iconResId);
    }

    @Override
    public int getItemCount() {
        return mAboutMeItemDatas.size();
    }

    @Override
    public void onClick(View v) {
        // Reading the holder's live adapter position, rather than a position captured at bind
        // time, keeps clicks correct after rows move.
        AboutMeItemViewHolder viewHolder = (AboutMeItemViewHolder) v.getTag(v.getId());
        int position = viewHolder.getAdapterPosition();
        // NO_POSITION means the row is being removed or the layout is pending, so the click is
        // ignored.
        if (position != RecyclerView.NO_POSITION) {
            AboutMeItemData data = mAboutMeItemDatas.get(position);
            // Rows with a null className are display-only; tapping them does nothing.
            if (data.className != null) {
                Intent intent = new Intent();
                // The class name is resolved inside this app's package, taken from the context.
                intent.setClassName(mContext, data.className);
                mContext.startActivity(intent);
            }
        }
    }
}
