/*
 * Lists past live sessions under a "this month" label and an "earlier" label, ending in one footer
 * prompt row. Each record's adapter position is its list index plus one for the first label, or
 * plus two once it is past the earlier label. A data-set observer recomputes that label's position
 * on every full change. The item count decides whether the earlier label exists from the last
 * record only, while the label's position comes from the first record outside the current month,
 * so the two agree when current-month records come first in the list. The footer's prompt mode is
 * held in an observer exposed to callers, and tapping an item opens the chosen session's video.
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
import com.dralatro.holder.BasePromptHolder;
import com.dralatro.holder.LiveHistoryItemHolder;
import com.dralatro.holder.LiveHistoryTimeLabelHolder;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.TimeUtil;

import java.util.ArrayList;

public class LiveHistoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Public view type ids; each must stay distinct for getItemViewType and onCreateViewHolder.
     */
    public static final int TYPE_LIVE_HISTORY_LABEL_CURRENT = 1;
    public static final int TYPE_LIVE_HISTORY_LABEL_EARLIER = 2;
    public static final int TYPE_LIVE_HISTORY_ITEM = 3;
    public static final int TYPE_LIVE_HISTORY_FOOTER = 4;

    private Context mContext;
    private RecyclerViewPromptObserverImp footerObserver;
    private ArrayList<LiveHistoryInfo> liveHistoryInfos;
    /**
     * Read only when the footer holder is created, and applied only if non-null, so it must be set
     * before the footer is first built.
     */
    private View.OnClickListener requestAgainClickListener;

    public LiveHistoryAdapter(Context context, @NonNull ArrayList<LiveHistoryInfo> liveHistoryInfos) {
        mContext = context;
        this.liveHistoryInfos = liveHistoryInfos;
        footerObserver = new RecyclerViewPromptObserverImp(this);
        // Targets the last row; for an empty list the count is 1, so the footer sits at position
        // 0.
        footerObserver.setObserverAdapterPosition(getItemCount() - 1);
        // earlierLabelPosition is computed here for the given list, then again on every onChanged.
        registerAdapterDataObserver(dataSetObserver);
        // Field initializers run before this constructor body, so dataSetObserver already exists
        // and earlierLabelPosition holds -1 until this call overwrites it.
        dataSetObserver.onChanged();
    }

    /**
     * -1 means there is no earlier label; otherwise it holds the adapter position of the "earlier"
     * label row.
     */
    private int earlierLabelPosition = -1;

    private RecyclerView.AdapterDataObserver dataSetObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            footerObserver.setObserverAdapterPosition(getItemCount() - 1);
            // Reset first, so a list that now holds only current-month records ends up with no
            // earlier label.
            earlierLabelPosition = -1;
            for (int i = 0, size = liveHistoryInfos.size(); i < size; i++){
                // Only the first record outside the current month sets the label; later ones are
                // skipped by the -1 check. For records [now, now, old, old], i = 2 gives position
                // 3, after the this-month label at 0 and the items at 1 and 2.
                if (earlierLabelPosition == -1 &&
                        !TimeUtil.isInCurrentMonth(liveHistoryInfos.get(i).videoTime * 1000L)){
                    earlierLabelPosition = i + 1;
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_LIVE_HISTORY_LABEL_CURRENT:{
                View thisMonth = LayoutInflater.from(mContext).inflate(R.layout.holder_time_label,
                        parent, false);
                holder = new LiveHistoryTimeLabelHolder(thisMonth);
                ((LiveHistoryTimeLabelHolder) holder).setTimeLabel(mContext.getString(R.string.this_month));
                break;
            }
            case TYPE_LIVE_HISTORY_LABEL_EARLIER:{
                View earlierView = LayoutInflater.from(mContext).inflate(R.layout.holder_time_label,
                        parent, false);
                holder = new LiveHistoryTimeLabelHolder(earlierView);
                ((LiveHistoryTimeLabelHolder) holder).setTimeLabel(mContext.getString(R.string.earlier));
                break;
            }
            case TYPE_LIVE_HISTORY_ITEM:{
                View liveHistory = LayoutInflater.from(mContext)
                        .inflate(R.layout.holder_item_live_history, parent, false);
                holder = new LiveHistoryItemHolder(liveHistory);
                liveHistory.setOnClickListener(this);
                liveHistory.setTag(liveHistory.getId(), holder);
                break;
            }
            case TYPE_LIVE_HISTORY_FOOTER: {
                View footerView = LayoutInflater.from(mContext).inflate(R.layout.holder_prompt, parent, false);
                BasePromptHolder footerPromptHolder = new BasePromptHolder(mContext, footerView, false);
                footerPromptHolder.setNoContentPrompt(mContext.getString(R.string.no_earlier_live));
                if (requestAgainClickListener != null) {
                    footerPromptHolder.setFailTryAgainClickListener(requestAgainClickListener);
                    footerPromptHolder.setNoNetWorkTryAgainClickListener(requestAgainClickListener);
                }
                holder = footerPromptHolder;
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LiveHistoryItemHolder){
            LiveHistoryItemHolder historyItemHolder = ((LiveHistoryItemHolder) holder);
            // Maps the row to its record, skipping the one or two label rows above it.
            LiveHistoryInfo liveHistoryInfo = getDataByAdapterPosition(position);
            historyItemHolder.setTitle(liveHistoryInfo.liveTitle);
            historyItemHolder.setTeacherName(
                    mContext.getString(R.string.live_item_teacher, liveHistoryInfo.teacherName));
            historyItemHolder.setViewNum(
                    mContext.getString(R.string.live_item_view_num, liveHistoryInfo.videoViews));
            historyItemHolder.setCover(mContext, liveHistoryInfo.liveCover);
            historyItemHolder.setJoinState(liveHistoryInfo.joinStatus == 1);
            historyItemHolder.setPriceView(mContext.getString(R.string.price, liveHistoryInfo.price));
            // Unlike the month checks, the date text gets videoTime unscaled.
            historyItemHolder.setDate(TimeUtil.getDateTime(liveHistoryInfo.videoTime));
        }else if (holder instanceof BasePromptHolder){
            ((BasePromptHolder) holder).setPromptMode(footerObserver.getCurrentPromptMode());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test runs first and then position 0, so the this-month label is always row 0,
        // even when every record is earlier; then earlierLabelPosition is 1 and both labels sit at
        // the top.
        return position == getItemCount() - 1 ? TYPE_LIVE_HISTORY_FOOTER: position == 0 ? TYPE_LIVE_HISTORY_LABEL_CURRENT :
                position == earlierLabelPosition ? TYPE_LIVE_HISTORY_LABEL_EARLIER :
                        TYPE_LIVE_HISTORY_ITEM;
    }

    @Override
    public int getItemCount() {
        int result;
        // An empty list shows only the footer, with no labels.
        if (liveHistoryInfos.isEmpty()){
            result = getFooterCount();
        }else {
            LiveHistoryInfo lastLiveHistoryInfo = liveHistoryInfos.get(liveHistoryInfos.size() - 1);
            // One label plus the footer when the last record is in the current month, two labels
            // plus the footer otherwise. For four records with the last two earlier, 4 + 2 + 1 =
            // 7: labels at 0 and 3, items at 1, 2, 4 and 5, and the footer at 6.
            result = TimeUtil.isInCurrentMonth(lastLiveHistoryInfo.videoTime * 1000L) ?
                    liveHistoryInfos.size() + 1 + getFooterCount() :
                    liveHistoryInfos.size() + 2 + getFooterCount();
        }
        return result;
    }

    private int getFooterCount(){
        return 1;
    }

    private LiveHistoryInfo getDataByAdapterPosition(int adapterPosition){
        // Rows after the earlier label sit two past their list index, rows before it one. With the
        // label at 3, row 4 reads index 2 and row 2 reads index 1.
        return earlierLabelPosition >= 0 && earlierLabelPosition < adapterPosition ?
                liveHistoryInfos.get(adapterPosition - 2) : liveHistoryInfos.get(adapterPosition - 1);
    }

    public PromptChangeObserver getPromptObserver(){
        return footerObserver;
    }

    public void setRequestAgainClickListener(View.OnClickListener requestAgainClickListener) {
        this.requestAgainClickListener = requestAgainClickListener;
    }

    @Override
    public void onClick(View v) {
        // Reads the holder stored under the view's id in onCreateViewHolder; other views are
        // ignored.
        Object object = v.getTag(v.getId());
        if (object instanceof LiveHistoryItemHolder){
            LiveHistoryItemHolder livePastItemHolder = (LiveHistoryItemHolder) object;
            // A stale holder position of -1 makes the lookup throw; any exception here is caught
            // and printed, so the tap does nothing.
            try {
                LiveHistoryInfo liveHistoryInfo =  getDataByAdapterPosition(livePastItemHolder.getAdapterPosition());
                MyApplication.getInstance().targetHistoryLiveInfo = liveHistoryInfo;
                RedirectUtil.gotoLiveVideo(mContext, 2, liveHistoryInfo.videoUrl);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
