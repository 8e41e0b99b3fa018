/*
 * Shows card entries with their balance, total and expiry date, plus a use button whose label and
 * enabled state depend on expiry and balance. addData appends entries and clearData empties the
 * list; both then redraw every row. Clicks on the use button and the rule label both go to the
 * adapter's onClick. onClick reads the position tag written during binding and reports it with a
 * ViewName that says which part of the row was tapped.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.data.CardInfo;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyCardAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context mContext;
    /**
     * The list starts empty and is only changed in place, so getData hands out the live list.
     */
    private List<CardInfo> dataList = new ArrayList<>();
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public MyCardAdapter(Context context) {
        mContext = context;
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void addData(List<CardInfo> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public List<CardInfo> getData() {
        return  dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_card, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // The row, the button and the rule label each carry the position for onClick. All three
        // are rewritten on every bind because holders are reused for other positions.
        itemHolder.itemView.setTag(position);
        itemHolder.tvUse.setTag(position);
        itemHolder.tvUseRule.setTag(position);
        // %.1f rounds to one decimal place, so a balance of 12.36 shows as 12.4 followed by the
        // currency sign.
        itemHolder.tvCurrent.setText(String.format(Locale.getDefault(),
                "%.1f元", dataList.get(position).balance));
        itemHolder.tvTotal.setText(String.format(Locale.getDefault(),
                "总额：%.1f", dataList.get(position).money));
        itemHolder.tvValidity.setText(String.format(Locale.getDefault(),
                "有效期至：%s", dataList.get(position).expire));
        // If TimeUtil returns null, the expiry check is skipped and the balance alone decides the
        // button state.
        String today = TimeUtil.getDateTimeByMs(System.currentTimeMillis());
        // A positive compareTo means today's string sorts after expire. This is a plain string
        // comparison, so it follows time order only when both strings use the same layout.
        if (today != null && today.compareTo(dataList.get(position).expire) > 0) {
            itemHolder.tvUse.setText("已过期");
            itemHolder.tvUse.setEnabled(false);
        } else if (dataList.get(position).balance - 0.00001f > 0) {
            itemHolder.tvUse.setText("立即使用");
            itemHolder.tvUse.setEnabled(true);
        } else {
            itemHolder.tvUse.setText("余额不足");
            itemHolder.tvUse.setEnabled(false);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        // dataList is set at construction and never reassigned here, so the null branch is only a
        // guard.
        return dataList != null ? dataList.size() : 0;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tvCurrent;
        private TextView tvTotal;
        private TextView tvUse;
        private TextView tvValidity;
        private TextView tvUseRule;

        ItemHolder(View itemView) {
            super(itemView);
            tvCurrent = (TextView) itemView.findViewById(R.id.tv_mycard_item_current);
            tvTotal = (TextView) itemView.findViewById(R.id.tv_mycard_item_total);
            tvUse = (TextView) itemView.findViewById(R.id.tv_mycard_item_use);
            tvValidity = (TextView) itemView.findViewById(R.id.tv_mycard_item_validity);
            tvUseRule = (TextView) itemView.findViewById(R.id.tv_mycard_item_use_rule);
            // In this class only these two views get the listener; the row view is tagged but not
            // registered.
            tvUse.setOnClickListener(MyCardAdapter.this);
            tvUseRule.setOnClickListener(MyCardAdapter.this);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // Each known id maps to a ViewName. Any other registered view falls through to ITEM.
        switch (v.getId()) {
            case R.id.tv_mycard_item_use:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, ViewName.USE, position);
                }
                break;
            case R.id.tv_mycard_item_use_rule:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, ViewName.USE_RULE, position);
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
     * Tells the listener which part of a row was tapped.
     */
    public enum ViewName { ITEM, USE, USE_RULE }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, ViewName name, final int position);
    }

}
