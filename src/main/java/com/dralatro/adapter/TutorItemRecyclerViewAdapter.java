/*
 * Adapts a caller-supplied list of TutorInfo to RecyclerView rows, each built and filled by
 * TutorItemHolder in the display mode fixed at construction. Row positions map to list indices
 * through getTutorDataPosition, which is the identity here; overriding it changes the lookup used
 * by both onBindViewHolder and onClick. Row clicks and the holder's play button both report to the
 * same OnNeedLoginItemClickListener.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.callback.OnNeedLoginItemClickListener;
import com.dralatro.data.TutorInfo;
import com.dralatro.holder.TutorItemHolder;
import com.dralatro.publictutorsplanpush.R;

import java.util.ArrayList;

public class TutorItemRecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Stored by reference, so later changes by the caller are seen here after a notify call.
     */
    protected ArrayList<TutorInfo> mTutorInfos;
    protected Context mContext;
    TutorItemHolder.TutorShowMode tutorShowMode;

    protected OnNeedLoginItemClickListener<TutorInfo> mOnTutorItemClickListener;

    public TutorItemRecyclerViewAdapter(Context context, TutorItemHolder.TutorShowMode tutorShowMode, ArrayList<TutorInfo> tutorInfos) {
        mContext = context;
        mTutorInfos = tutorInfos;
        this.tutorShowMode = tutorShowMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TutorItemHolder tutorItemHolder = null;
        int itemLayoutId = -1;
        // Only TUTOR_MIEN has a layout; for any other mode itemLayoutId stays -1 and no holder is
        // created.
        switch (tutorShowMode) {
            case TUTOR_MIEN:
                itemLayoutId = R.layout.item_tutor_mien;
                break;
        }
        if (itemLayoutId != -1) {
            View item = LayoutInflater.from(mContext).inflate(itemLayoutId, parent, false);
            tutorItemHolder = new TutorItemHolder(item, tutorShowMode);
            item.setOnClickListener(this);
            // The holder is kept as the view tag so onClick can ask it for its current adapter
            // position.
            item.setTag(tutorItemHolder);
        }
        return tutorItemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int visiblePosition) {
        TutorInfo tutorInfo = mTutorInfos.get(getTutorDataPosition(visiblePosition));
        if (tutorInfo != null) {
            TutorItemHolder tutorItemHolder;
            try {
                tutorItemHolder = (TutorItemHolder) holder;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            tutorItemHolder.bindTutorInfo(mContext, tutorInfo);
            // Set on every bind, so the holder always uses the listener that is current at bind
            // time.
            tutorItemHolder.setOnPlayTutorMienClickListener(mOnTutorItemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mTutorInfos.size();
    }

    protected int getTutorDataPosition(int visiblePosition) {
        return visiblePosition;
    }

    @Override
    public void onClick(View v) {
        TutorItemHolder tutorItemHolder = (TutorItemHolder) v.getTag();
        TutorInfo clickedTutorInfo;
        int dataPosition = getTutorDataPosition(tutorItemHolder.getAdapterPosition());
        // getAdapterPosition returns -1 (NO_POSITION) while a change is pending; this range check
        // drops that case along with any index past the list end.
        if (dataPosition >= 0 && dataPosition < mTutorInfos.size()) {
            clickedTutorInfo = mTutorInfos.get(dataPosition);
            if (mOnTutorItemClickListener != null) {
                mOnTutorItemClickListener.onNeedLoginItemClick(v, clickedTutorInfo);
            }
        }
    }

    public void setTutorItemClickListener(OnNeedLoginItemClickListener<TutorInfo> tutorItemClickListener) {
        mOnTutorItemClickListener = tutorItemClickListener;
    }
}
