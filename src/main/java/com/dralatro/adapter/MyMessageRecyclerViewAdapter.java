/*
 * Binds message entries to a shared holder class. Each row shows the formatted creation time, the
 * title, the content and an optional picture loaded with Picasso. The list is kept by reference,
 * and this class has no update method, so whoever changes the list must notify the adapter
 * afterwards.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.data.MsgInfo;
import com.dralatro.holder.MyMessageItemViewHolder;
import com.dralatro.publictutorsplanpush.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyMessageRecyclerViewAdapter extends RecyclerView.Adapter<MyMessageItemViewHolder>{

    private Context mContext;
    private ArrayList<MsgInfo> mdata;

    public MyMessageRecyclerViewAdapter(Context context, ArrayList<MsgInfo> data) {
        mContext = context;
        mdata = data;
    }

    @Override
    public MyMessageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the stored context rather than from the parent's context.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_message, parent, false);
        return new MyMessageItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyMessageItemViewHolder holder, int position) {
        MsgInfo data = mdata.get(position);
        // E gives the weekday name in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 E HH:mm", Locale.getDefault());
        // createTime is in seconds; the long multiplier 1000L turns it into milliseconds without
        // int overflow, for example 1500 seconds becomes 1500000 ms.
        String timeStr = sdf.format(data.createTime * 1000L);
        holder.day.setText(timeStr);
        holder.title.setText(data.title);

        if (data.photoUrl != null && !data.photoUrl.isEmpty()) {
            // recycled holders may have the image hidden from an earlier item
            holder.illustration.setVisibility(View.VISIBLE);
            // Tagging each request with mContext groups this screen's loads, so they can be paused
            // or cancelled together. fit() scales the image to the view's measured size.
            Picasso.with(mContext)
                    .load(data.photoUrl)
                    .placeholder(R.mipmap.plan_icon_big_loading)
                    .error(R.mipmap.plan_icon_big_error)
                    .tag(mContext)
                    .fit()
                    .into(holder.illustration);
        } else {
            holder.illustration.setVisibility(View.GONE);
        }

        holder.content.setText(data.content);
    }

    @Override
    public int getItemCount() {
        return mdata.size();
    }

}
