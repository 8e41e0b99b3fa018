/*
 * Lays out a fixed list screen for one live session: a label row, the session description, a
 * "more" row, up to three past sessions and one footer prompt row. Each row's kind is chosen from
 * its position alone, and past rows map back to the history list by subtracting the three header
 * rows. The footer's prompt mode lives in an observer this adapter creates and hands out, so
 * whoever updates that observer decides what the footer shows. A data-set observer keeps that
 * observer aimed at the last row. Tapping a past row or the "more" row redirects to another
 * screen.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.app.MyApplication;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.callback.RecyclerViewPromptObserverImp;
import com.dralatro.data.LiveHistoryInfo;
import com.dralatro.data.LiveInfo;
import com.dralatro.holder.BasePromptHolder;
import com.dralatro.holder.DivideLabelHolder;
import com.dralatro.holder.LiveDescriptionHolder;
import com.dralatro.holder.LiveMoreHolder;
import com.dralatro.holder.LivePastItemHolder;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.RedirectUtil;

import java.util.ArrayList;

public class LiveContentAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; each value
     * must stay distinct.
     */
    private final int TYPE_LABEL = 1;
    private final int TYPE_DESCRIPTION = 2;
    private final int TYPE_MORE = 3;
    private final int TYPE_LIVE_PAST_ITEM = 4;
    private final int TYPE_LIVE_FOOTER = 5;

    /**
     * Caps the past rows: getItemCount uses min(size, 3), so a history of five still shows three
     * rows.
     */
    private static final int MAX_HISTORY_LIVE_NUM = 3;

    /**
     * Read only when a footer holder is created, so it must be set before the footer is first
     * built; later changes do not reach an existing footer.
     */
    private View.OnClickListener requestAgainClickListener;

    private final Context mContext;

    LiveInfo curLiveInfo;
    ArrayList<LiveHistoryInfo> livePastInfos;
    /**
     * Holds the footer's current prompt mode and the adapter position it targets; onBindViewHolder
     * reads the mode from it.
     */
    RecyclerViewPromptObserverImp footerPromptChangeObserver;


    public LiveContentAdapter(Context context, @NonNull LiveInfo curLiveInfo ,
                              @NonNull ArrayList<LiveHistoryInfo> livePastInfos) {
        mContext = context;
        this.livePastInfos = livePastInfos;
        this.curLiveInfo = curLiveInfo;
        footerPromptChangeObserver = new RecyclerViewPromptObserverImp(this);
        // The footer is the last row; with an empty history the count is 0 + 3 + 1 = 4, so the
        // footer is at position 3.
        footerPromptChangeObserver.setObserverAdapterPosition(getItemCount() - 1);
        // adapterDataObserver is a field initializer, so it already exists here even though it is
        // declared below the constructor.
        registerAdapterDataObserver(adapterDataObserver);
        // The footer starts in the no-content mode until a caller reports another mode through
        // getPromptChangeObserver.
        footerPromptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_CONTENT);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_LABEL:{
                View labelView = LayoutInflater.from(mContext).inflate(R.layout.holder_label, parent, false);
                holder = new DivideLabelHolder(labelView);
                ((DivideLabelHolder)holder).setLabelText(mContext.getString(R.string.live_description_label));
                break;
            }
            case TYPE_DESCRIPTION:{
                View description = LayoutInflater.from(mContext).inflate(R.layout.holder_live_description, parent, false);
                holder = new LiveDescriptionHolder(description);
                break;
            }
            case TYPE_MORE:{
                View more = LayoutInflater.from(mContext).inflate(R.layout.holder_more_live, parent, false);
                holder = new LiveMoreHolder(more);
                ((LiveMoreHolder)holder).setLabelText(mContext.getString(R.string.live_review));
                ((LiveMoreHolder)holder).setOnMoreClickListener(onMoreClickListener);
                break;
            }
            case TYPE_LIVE_PAST_ITEM:{
                View pastLiveItem = LayoutInflater.from(mContext).inflate(R.layout.holder_item_live_past_info, parent, false);
                holder = new LivePastItemHolder(pastLiveItem);
                pastLiveItem.setOnClickListener(this);
                // The holder is stored under the view's own id, the same key onClick reads back,
                // so a tap can find its row.
                pastLiveItem.setTag(pastLiveItem.getId(), holder);
                break;
            }
            case TYPE_LIVE_FOOTER: {
                View footer = LayoutInflater.from(mContext).inflate(R.layout.holder_prompt, parent, false);
                // Both retry actions get the listener value as it is at this moment.
                holder = new BasePromptHolder(mContext, footer, false);
                ((BasePromptHolder)holder).setNoContentPrompt(mContext.getString(R.string.no_live_history));
                ((BasePromptHolder)holder).setNoNetWorkTryAgainClickListener(requestAgainClickListener);
                ((BasePromptHolder)holder).setFailTryAgainClickListener(requestAgainClickListener);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BasePromptHolder){
            ((BasePromptHolder) holder).setPromptMode(footerPromptChangeObserver.getCurrentPromptMode());
        }else if (holder instanceof LiveDescriptionHolder){
            if (curLiveInfo != null){
                ((LiveDescriptionHolder) holder).setDescription(curLiveInfo.liveDescription);
            }
        }else if (holder instanceof LivePastItemHolder){
            // Past rows start after the three header rows, so position 3 reads livePastInfos index
            // 0 and position 5 reads index 2.
            LiveHistoryInfo liveHistoryInfo = livePastInfos.get(position - getHeadCount());
            ((LivePastItemHolder) holder).setTitle(liveHistoryInfo.liveTitle);
            ((LivePastItemHolder)holder).setCover(mContext, liveHistoryInfo.liveCover);
            ((LivePastItemHolder) holder).setTeacherName(
                    mContext.getString(R.string.live_item_teacher, liveHistoryInfo.teacherName));
            ((LivePastItemHolder) holder).setViewNum(
                    mContext.getString(R.string.live_item_view_num, liveHistoryInfo.videoViews));
            ((LivePastItemHolder)holder).setJoinState(liveHistoryInfo.joinStatus == 1);
            ((LivePastItemHolder)holder).setPriceView(
                    mContext.getString(R.string.price, liveHistoryInfo.price));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are the fixed headers and the last position is the footer; anything
        // between is a past item. With five past sessions the count is 3 + 3 + 1 = 7, so positions
        // 3 to 5 are items and 6 is the footer.
        return position == 0 ? TYPE_LABEL : position == 1 ? TYPE_DESCRIPTION :
                position == 2 ? TYPE_MORE : position == getItemCount() - 1 ?
                        TYPE_LIVE_FOOTER : TYPE_LIVE_PAST_ITEM;
    }

    @Override
    public int getItemCount() {
        return Math.min(livePastInfos.size(), MAX_HISTORY_LIVE_NUM) + getHeadCount() + getFooterCount();
    }

    private int getHeadCount(){
        return 3;
    }
    public int getFooterCount(){
        return 1;
    }

    public PromptChangeObserver getPromptChangeObserver(){
        return footerPromptChangeObserver;
    }


    /**
     * Only onChanged is overridden, so the footer's target position is refreshed on
     * notifyDataSetChanged and not on range notifications such as notifyItemInserted.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            footerPromptChangeObserver.setObserverAdapterPosition(getItemCount() - 1);
        }
    };

    private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RedirectUtil.gotoHistoryLive(mContext);
        }
    };

    @Override
    public void onClick(View v) {
        // Reads the holder stored by onCreateViewHolder; views without that tag are ignored.
        Object object = v.getTag(v.getId());
        if (object instanceof LivePastItemHolder){
            LivePastItemHolder livePastItemHolder = (LivePastItemHolder) object;
            // A holder that is no longer bound reports position -1, giving a negative index; that
            // exception, like any other here, is caught and printed, so the tap does nothing.
            try {
                LiveHistoryInfo liveHistoryInfo = livePastInfos.get(livePastItemHolder.getAdapterPosition() - getHeadCount());
                // The chosen record is placed on the application instance before the redirect that
                // opens its video.
                MyApplication.getInstance().targetHistoryLiveInfo = liveHistoryInfo;
                RedirectUtil.gotoLiveVideo(mContext, 2, liveHistoryInfo.videoUrl);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setRequestAgainClickListener(View.OnClickListener requestAgainClickListener) {
        this.requestAgainClickListener = requestAgainClickListener;
    }
}
