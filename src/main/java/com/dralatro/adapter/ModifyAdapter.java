/*
 * Shows a flat list that mixes header entries and selectable item entries, choosing each row's
 * layout from the runtime class of its entry. getItemViewType checks whether the entry is a
 * ModifyHeaderBean. onCreateViewHolder then inflates the header or item layout, and
 * onBindViewHolder casts the entry to the matching bean. Only item rows get the adapter as their
 * click listener. onClick reads back the position tag written during binding and passes it to the
 * registered listener. The list is kept by reference, so a caller that edits it must call
 * resetDataList or a notify method.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.bean.BaseBean;
import com.dralatro.bean.ModifyHeaderBean;
import com.dralatro.bean.ModifyItemBean;
import com.dralatro.publictutorsplanpush.R;

import java.util.List;

public class ModifyAdapter extends RecyclerView.Adapter  implements View.OnClickListener{
    /**
     * View-type codes returned by getItemViewType; every entry that is not a header gets the item
     * code 1.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    /**
     * Entries that are not ModifyHeaderBean are cast to ModifyItemBean during binding, so the list
     * must hold only these two kinds.
     */
    private List<BaseBean> dataList;
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public ModifyAdapter(Context context, List<BaseBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * getDataList returns this same reference, so edits made through it appear only after a notify
     * call.
     */
    public void resetDataList(List<BaseBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<BaseBean> getDataList() {
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Header rows are given no click listener, so they never reach onClick.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_modify_header,
                    parent, false);
            holder = new HeaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_modify_item, parent, false);
            // One listener instance serves every item row; the tapped row is identified by the tag
            // set in onBindViewHolder.
            view.setOnClickListener(this);
            holder = new ItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_HEADER) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            ModifyHeaderBean headerBean = (ModifyHeaderBean) dataList.get(position);
            headerHolder.tvName.setText(headerBean.name);
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;
            ModifyItemBean itemBean = (ModifyItemBean) dataList.get(position);
            itemHolder.tvName.setText(itemBean.name);
            // Visibility is set in both branches because a recycled holder keeps whatever the
            // previous item left.
            if (itemBean.select) {
                itemHolder.ivChecked.setVisibility(View.VISIBLE);
            } else {
                itemHolder.ivChecked.setVisibility(View.GONE);
            }
            // The position is boxed as an Integer, which matches the cast in onClick.
            itemHolder.itemView.setTag(position);
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so the same id can point to a different entry after an insert
        // or removal.
        return i;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    /**
     * For a list of header, item, item, this gives the types 0, 1, 1.
     */
    private boolean isHeader(int position) {
        return dataList.get(position) instanceof ModifyHeaderBean;
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        HeaderHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_modify_item_name);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivChecked;

        ItemHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_modify_item_name);
            ivChecked = (ImageView) itemView.findViewById(R.id.iv_modify_item_checked);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only item rows carry this tag, and they are the only views registered with this
        // listener.
        int position = (Integer) v.getTag();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, position);
        }
    }

    /**
     * Receives the tapped row view and the position it was bound at.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, final int position);
    }

}
