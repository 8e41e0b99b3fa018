/*
 * Shows a list of text labels with at most one of them highlighted. The highlight is tracked as a
 * target position plus the holder currently showing it. onBindViewHolder, onClick and
 * setSelectedPosition keep the two consistent as RecyclerView recycles holders. User clicks are
 * reported to the listener with isClick true. setSelectedPosition moves the highlight by rebinding
 * and reports with isClick false only when asked.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.holder.SelectableLabelHolder;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * 目录的Label的列表
 */
public class LabelRecyclerViewAdapter extends RecyclerView.Adapter<SelectableLabelHolder> implements View.OnClickListener {
    ArrayList<String> mLabels;
    Context mContext;
    OnLabelSelectedListener mOnLabelSelectedListener;
    /**
     * The caller-supplied layout is inflated for every row and must hold the view that
     * SelectableLabelHolder uses as label.
     */
    int mItemLayoutId;

    public LabelRecyclerViewAdapter(Context context, ArrayList<String> labels, int itemLayoutId) {
        mLabels = labels;
        mContext = context;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public SelectableLabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        // One listener, the adapter itself, serves every row; the row's holder is found through
        // the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return new SelectableLabelHolder(view);
    }

    SelectableLabelHolder highLightViewHolder = null;
    /**
     * Position 0 is highlighted until a click or setSelectedPosition changes it.
     */
    int highLightPosition = 0;

    @Override
    public void onBindViewHolder(SelectableLabelHolder holder, int position) {
        // The tag key is the view's own id, and onClick reads it back with the same key.
        holder.itemView.setTag(holder.itemView.getId(), holder);
        holder.label.setText(mLabels.get(position));
        // A recycled holder that last showed the highlight but is now bound to another position
        // loses the highlight.
        if (holder == highLightViewHolder && position != highLightPosition) { //已经这个holder是highlight的并且 位置不是指定的 highlight 位置
            setIsSelected(holder, false);
            highLightViewHolder = null;
        }
        if (highLightViewHolder != holder && position == highLightPosition) { //指定的高亮位置 显示为高亮
            //高亮多份 取消所有高亮
            if (highLightViewHolder != null) {
                setIsSelected(highLightViewHolder, false);
            }
            setIsSelected(holder, true);
            highLightViewHolder = holder;
        }
    }

    private void setIsSelected(SelectableLabelHolder holder, boolean isSelected) {
        holder.label.setSelected(isSelected);
    }

    @Override
    public int getItemCount() {
        return mLabels.size();
    }

    public void setOnLabelSelectedListener(OnLabelSelectedListener onLabelSelectedListener) {
        mOnLabelSelectedListener = onLabelSelectedListener;
    }

    @Override
    public void onClick(View v) {
        Timber.i("Label-", "onClick: " + v.getTag(v.getId()));
        if (v.getTag(v.getId()) != null) {
            SelectableLabelHolder holder = (SelectableLabelHolder) v.getTag(v.getId());
            // getLayoutPosition gives the row's current place in the laid-out list, which indexes
            // mLabels.
            int position = holder.getLayoutPosition();
            // Clicking the label that is already highlighted changes nothing visually but still
            // notifies the listener.
            if (highLightPosition != position) {
                if (highLightViewHolder != null) {
                    setIsSelected(highLightViewHolder, false);
                }
                setIsSelected(holder, true);
                highLightPosition = position;
                highLightViewHolder = holder;
            }
            if (mOnLabelSelectedListener != null) {
                mOnLabelSelectedListener.onLabelSelected(position, mLabels.get(position), true);
            }
        }
    }

    /**
     * @param position   数据发生改变的位置
     * @param isCallBack 是否执行回调
     */
    public void setSelectedPosition(int position, boolean isCallBack) {
        // The highlight is cleared and the holder forgotten, and then notifyItemChanged rebinds
        // the new position so onBindViewHolder highlights it. For example, with the highlight at
        // 2, setSelectedPosition(5, false) clears row 2, and the rebind of row 5 selects it.
        if (highLightViewHolder != null) {
            setIsSelected(highLightViewHolder, false);
        }
        highLightViewHolder = null;
        highLightPosition = position;
        notifyItemChanged(position);
        if (mOnLabelSelectedListener != null && isCallBack) {
            // mLabels.get(position) throws if position is out of range while a listener is set and
            // isCallBack is true.
            mOnLabelSelectedListener.onLabelSelected(position, mLabels.get(position), false);
        }
    }

    public interface OnLabelSelectedListener {
        /**
         * @param isClick true 表示用户点击 false 表示数据改变
         */
        void onLabelSelected(int postion, String label, boolean isClick);
    }
}
