/*
 * Shows order entries: order number, pay time, course name, source, plan, price, remaining
 * validity, payment status and course icon. Most texts are built by filling string resources with
 * the entry's fields. addData appends entries and clearData empties the list; both then redraw
 * every row. The row and its status label both send clicks to the adapter's onClick. onClick reads
 * the position tag written during binding and reports ITEM or STATUS to the listener.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.data.IndentInfo;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.TypeGenreUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyOrderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context mContext;
    /**
     * The list starts empty and is only changed in place, so getData returns the live list.
     */
    private List<IndentInfo> dataList = new ArrayList<>();
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public MyOrderAdapter(Context context) {
        mContext = context;
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void addData(List<IndentInfo> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public List<IndentInfo> getData() {
        return  dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // Only the row and the status label receive the adapter's listener, so only these two need
        // the position tag. It is rewritten on every bind because holders are reused.
        itemHolder.itemView.setTag(position);
        itemHolder.tvStatus.setTag(position);
        itemHolder.tvSn.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.my_order_sn), dataList.get(position).orderSn));
        itemHolder.tvTime.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.my_order_time),
                TimeUtil.getDateTime(dataList.get(position).payTime)));
        itemHolder.tvCourseName.setText(dataList.get(position).course_name);
        // For types other than live and video, source stays empty. In that case the plan text and
        // the label image keep whatever the recycled holder showed last.
        String source = "";
        // type is dereferenced directly, so every entry is expected to have a non-null type.
        if (dataList.get(position).type.equals("live")) {
            source = "直播";
            // Live courses always fill the plan format with the fixed values 1 and 1.
            itemHolder.tvCoursePlan.setText(String.format(
                    Locale.getDefault(), mContext.getString(R.string.my_order_plan), 1, 1));
            itemHolder.ivLabel.setBackgroundResource(R.mipmap.label_live);
        } else if (dataList.get(position).type.equals("video")) {
            source = TypeGenreUtil.getSourceName(dataList.get(position).source_id);
            int chapter = dataList.get(position).chapter;
            // The week count rounds chapters up in groups of seven: 7 chapters gives 1 week, 8
            // gives ceil(1.14) = 2, and 0 gives 0. The 7f forces float division, because integer
            // division would round down before ceil runs.
            int week = (int) Math.ceil(chapter / 7f);
            itemHolder.tvCoursePlan.setText(String.format(
                    Locale.getDefault(), mContext.getString(R.string.my_order_plan), chapter, week));
            itemHolder.ivLabel.setBackgroundResource(R.mipmap.label_video);
        }
        itemHolder.tvCourseSource.setText(String.format(Locale.getDefault(),
                        mContext.getString(R.string.my_order_course_source), source));
        itemHolder.tvPrice.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.my_order_price), dataList.get(position).price));
        // A non-negative remain is shown as it is. A negative one uses the overdue format with its
        // absolute value, so -3 is shown as 3.
        if (dataList.get(position).remain >= 0) {
            itemHolder.tvValidity.setText(String.format(Locale.getDefault(),
                    mContext.getString(R.string.my_order_validity), dataList.get(position).remain));
        } else {
            itemHolder.tvValidity.setText(String.format(Locale.getDefault(),
                    mContext.getString(R.string.my_order_validity_over),
                    Math.abs(dataList.get(position).remain)));
        }
        // Only status 1 counts as paid; every other value shows the unpaid text.
        if (dataList.get(position).orderStatus == 1) {
            itemHolder.tvStatus.setText(mContext.getString(R.string.my_order_status_paid));
        } else {
            itemHolder.tvStatus.setText(mContext.getString(R.string.my_order_status_unpaid));
        }
        // RGB_565 stores each pixel in 2 bytes instead of 4 and drops the alpha channel, which
        // halves the bitmap's memory.
        Picasso.with(mContext)
                .load(dataList.get(position).icon)
                .config(Bitmap.Config.RGB_565)
                .error(R.mipmap.plan_icon_small_loading)
                .into(itemHolder.ivCourseIcon);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they are not stable across changes to the list.
        return i;
    }

    @Override
    public int getItemCount() {
        // dataList is never reassigned here, so the null branch is only a guard.
        return dataList != null ? dataList.size() : 0;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tvSn;
        private TextView tvTime;
        private TextView tvCourseName;
        private TextView tvCourseSource;
        private TextView tvCoursePlan;
        private ImageView ivCourseIcon;
        private TextView tvPrice;
        private TextView tvValidity;
        private TextView tvStatus;
        private ImageView ivLabel;

        ItemHolder(View itemView) {
            super(itemView);
            tvSn = (TextView) itemView.findViewById(R.id.tv_myorder_item_order_sn);
            tvTime = (TextView) itemView.findViewById(R.id.tv_myorder_item_order_time);
            tvCourseName = (TextView) itemView.findViewById(R.id.tv_myorder_item_order_course_name);
            tvCourseSource = (TextView) itemView.findViewById(R.id.tv_myorder_item_order_course_source);
            tvCoursePlan = (TextView) itemView.findViewById(R.id.tv_myorder_item_order_course_plan);
            ivCourseIcon = (ImageView) itemView.findViewById(R.id.iv_myorder_item_order_course_icon);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_myorder_item_order_price);
            tvValidity = (TextView) itemView.findViewById(R.id.tv_myorder_item_order_validity);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_myorder_item_order_status);
            ivLabel = (ImageView) itemView.findViewById(R.id.iv_myorder_item_order_course_label);
            // Both the whole row and the status label send their clicks to the adapter's single
            // onClick.
            itemView.setOnClickListener(MyOrderAdapter.this);
            tvStatus.setOnClickListener(MyOrderAdapter.this);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both registered views get this tag in onBindViewHolder, so the unboxing finds an
        // Integer.
        int position = (Integer) v.getTag();
        // The status label's id maps to STATUS. The row, and any other view, falls through to
        // ITEM.
        switch (v.getId()) {
            case R.id.tv_myorder_item_order_status:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, ViewName.STATUS, position);
                }
                break;
            default:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, ViewName.ITEM, position);
                }
                break;
        }
    }

    /**
     * Tells the listener whether the status label or the row itself was tapped.
     */
    public enum ViewName { ITEM, STATUS }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, ViewName name, final int position);
    }

}
