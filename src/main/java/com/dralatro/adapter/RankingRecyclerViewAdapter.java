/*
 * Shows a ranking list in a RecyclerView as three consecutive bands: the user's own entries from
 * myRankingInfos, then the general entries from rankingInfos, then one footer that shows a prompt
 * state. Position arithmetic ties these together: getItemViewType, onBindViewHolder and
 * getRankingInfo all treat positions below getMyRankingItemCount() as own entries and subtract
 * that count for the rest. The footer's prompt mode is held by a RecyclerViewPromptObserver whose
 * stored position is kept at the last index. Clicks on rows and like buttons are routed through
 * this adapter's onClick to an OnRankingItemClickListener.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.app.MyApplication;
import com.dralatro.callback.OnRankingItemClickListener;
import com.dralatro.callback.RecyclerViewPromptObserver;
import com.dralatro.callback.RecyclerViewPromptObserverImp;
import com.dralatro.data.RankingInfo;
import com.dralatro.helper.ShieldHelper;
import com.dralatro.holder.BasePromptHolder;
import com.dralatro.holder.RankListItemHolder;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.ToastUtil;

import java.util.ArrayList;

public class RankingRecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; own and general entries share one holder class but use different layouts.
     */
    private static final int TYPE_MY_RANKING = 0;
    private static final int TYPE_RANKING_LIST = 1;
    private static final int TYPE_FOOTER = 2;

    Context mContext;

    public RankingRecyclerViewAdapter(Context context, ArrayList<RankingInfo> rankingInfos, ArrayList<RankingInfo> myRankingInfos) {
        this.rankingInfos = rankingInfos;
        this.myRankingInfos = myRankingInfos;
        this.mContext = context;
        footerPromptChangeObserver = new RecyclerViewPromptObserverImp(this);
        // getItemCount() works here because field initializers, including dataObserver below, run
        // before the constructor body. Both lists must be non-null since their sizes are read;
        // with 1 own entry and 5 ranking entries the footer sits at index 6.
        footerPromptChangeObserver.setObserverAdapterPosition(getItemCount() - 1);

        registerAdapterDataObserver(dataObserver);
    }

    public RecyclerViewPromptObserver getFooterPromptChangeObserver(){
        return footerPromptChangeObserver;
    }

    ArrayList<RankingInfo> rankingInfos;
    ArrayList<RankingInfo> myRankingInfos;

    RecyclerViewPromptObserver footerPromptChangeObserver;

    /**
     * Only the whole-set onChanged callback moves the footer observer's position to the new last
     * index; item-range notifications leave the stored position unchanged.
     */
    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if(footerPromptChangeObserver != null)
                footerPromptChangeObserver.setObserverAdapterPosition(getItemCount() - 1);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // An unknown view type leaves viewHolder null.
        switch(viewType){
            case TYPE_MY_RANKING:
            case TYPE_RANKING_LIST:
                int layoutResource;
                if(viewType == TYPE_MY_RANKING){
                    layoutResource = R.layout.item_my_ranking;
                }else{
                    layoutResource = R.layout.item_ranking;
                }
                View rankingItem = LayoutInflater.from(mContext).inflate(layoutResource, parent, false);
                viewHolder = new RankListItemHolder(rankingItem);
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(mContext).inflate(R.layout.holder_prompt, parent, false);
                viewHolder = new BasePromptHolder(mContext, footerView, false);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch(holder.getItemViewType()){
            case TYPE_MY_RANKING:
            case TYPE_RANKING_LIST:
                RankingInfo rankingInfo;
                RankListItemHolder rankItemHolder;
                // If the holder is not a RankListItemHolder, the exception is printed and binding
                // is skipped, so the row keeps whatever it showed before.
                try {
                    rankItemHolder = (RankListItemHolder) holder;
                }catch(Exception e){
                    e.printStackTrace();
                    break;
                }
                // Own entries hide the ranking number, while general entries show it and are
                // indexed by subtracting the own count, so with 2 own entries position 2 reads
                // rankingInfos.get(0).
                if(position < getMyRankingItemCount()) {
                    rankingInfo = myRankingInfos.get(position);
                    rankItemHolder.setRankingNumberVisible(false);
                }else{
                    rankingInfo = rankingInfos.get(position - getMyRankingItemCount());
                    rankItemHolder.setRankingNumberVisible(true);
                }

                // liked_status 1 marks an entry as already praised; onClick uses the same test to
                // refuse a second praise.
                rankItemHolder.setIsGivenPraise(rankingInfo.liked_status == 1);
                rankItemHolder.setRankingNumber(mContext, rankingInfo.ranking);
                rankItemHolder.setUserIconUrl(mContext, rankingInfo.avatar);
                rankItemHolder.setUserName(ShieldHelper.shieldAccountName(rankingInfo.userName));
                rankItemHolder.setStudyTime(mContext, rankingInfo.studyDuration);
                rankItemHolder.setGivePraiseNum(mContext, rankingInfo.likes);

                // Both the praise button and the whole row report to this adapter, which tells
                // them apart by view id in onClick.
                rankItemHolder.setOnGivePraiseClickListener(this);
                rankItemHolder.itemView.setOnClickListener(this);

                break;
            case TYPE_FOOTER:
                BasePromptHolder footerViewHolder;
                try{
                    footerViewHolder = (BasePromptHolder)holder;
                }catch(Exception e){
                    e.printStackTrace();
                    break;
                }

                // The footer renders whatever mode the observer currently holds. Both retry
                // buttons share the listener set through setRequestRankingAgainClickLsr, which is
                // null until that setter is called.
                footerViewHolder.setPromptMode(footerPromptChangeObserver.getCurrentPromptMode());
                footerViewHolder.setFailTryAgainClickListener(onRequestRankingAgainClickLsr);
                footerViewHolder.setNoNetWorkTryAgainClickListener(onRequestRankingAgainClickLsr);

                break;
        }
    }

    @Override
    public int getItemCount() {
        // The footer is always counted, so with two empty lists there is still one item, and
        // getItemViewType reports position 0 as the footer.
        return rankingInfos.size() + myRankingInfos.size() + getFooterItemCount();
    }

    public int getMyRankingItemCount(){
        return myRankingInfos.size();
    }

    public int getFooterItemCount(){
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Own entries are checked first, so the footer test only decides among later positions;
        // with 2 own and 3 general entries, positions 0-1 are own, 2-4 general and 5 the footer.
        return position < getMyRankingItemCount() ? TYPE_MY_RANKING :
                (position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_RANKING_LIST);
    }

    OnRankingItemClickListener onRankingItemClickListener;
    public void setOnRankingItemClickListener(OnRankingItemClickListener listener){
        onRankingItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {

        // The clicked view is expected to carry its RankListItemHolder as a tag keyed by its own
        // id; a missing or wrong tag throws, and the exception is only printed.
        switch(v.getId()){
            case R.id.my_ranking:
            case R.id.ranking_item_layout:
                try {
                    RankListItemHolder rankItemHolder = (RankListItemHolder)v.getTag(v.getId());
                    if(onRankingItemClickListener != null)
                        onRankingItemClickListener.OnRankingItemClick(getRankingInfo(rankItemHolder.getAdapterPosition()));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.give_praise:
                try {
                    RankListItemHolder rankItemHolder = (RankListItemHolder) v.getTag(v.getId());
                    RankingInfo rankingInfo = getRankingInfo(rankItemHolder.getAdapterPosition());
                    // Praising is refused first for the user's own uid and then for entries
                    // already liked; only in the remaining case does the listener receive the
                    // entry and its adapter position.
                    if (rankingInfo.uid == MyApplication.getInstance().getMyUid()) {
                        ToastUtil.showToast(mContext.getString(R.string.can_not_give_praise_yourself));
                    } else if (rankingInfo.liked_status == 1) {
                        ToastUtil.showToast(mContext.getString(R.string.have_gave_praise));
                    } else {
                        if(onRankingItemClickListener != null){
                            onRankingItemClickListener.OnRankingGivePraiseClick(rankingInfo, rankItemHolder.getAdapterPosition());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 根据adapter中Item的位置，获得此位置上对应的排名信息，<br>
     *     位置在{@link #myRankingInfos}范围内时取自{@link #myRankingInfos}，否则取自{@link #rankingInfos}
     *
     * @param adapterPosition 当前{@link RankingRecyclerViewAdapter}中的位置值
     * @return 此位置下对应的排名信息
     */
    public RankingInfo getRankingInfo(int adapterPosition){
        // A negative offset means the position falls in the own-entry band, so the raw position
        // indexes myRankingInfos. With 2 own entries, position 1 gives offset -1 and
        // myRankingInfos.get(1), while position 4 gives rankingInfos.get(2).
        int rankingPos = getRankingPosition(adapterPosition);
        RankingInfo rankingInfo;
        if(rankingPos < 0){
            rankingInfo = myRankingInfos.get(adapterPosition);
        }else{
            rankingInfo = rankingInfos.get(rankingPos);
        }
        return rankingInfo;
    }

    /**
     * 根据adapter中Item的位置，获得此位置上对应的{@link #rankingInfos}中元素的位置，<br>
     *     与传入的position值相差{@link #getMyRankingItemCount()}
     *
     * @param adapterPosition 当前{@link RankingRecyclerViewAdapter}中的位置值
     * @return 此位置下对应的{@link #rankingInfos}中元素的位置值
     */
    public int getRankingPosition(int adapterPosition){
        return adapterPosition - getMyRankingItemCount();
    }

    View.OnClickListener onRequestRankingAgainClickLsr;

    public void setRequestRankingAgainClickLsr(View.OnClickListener listener){
        onRequestRankingAgainClickLsr = listener;
    }

    private boolean checkIsMyRanking(RankingInfo rankingInfo) {
        for(RankingInfo myRanking:myRankingInfos){
            if(myRanking.uid == rankingInfo.uid){
                return true;
            }
        }
        return false;
    }

}
