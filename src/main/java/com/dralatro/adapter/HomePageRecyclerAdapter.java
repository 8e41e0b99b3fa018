/*
 * Drives the home screen list. Positions 0 to 3 are fixed rows (ad banner, navigation, live entry,
 * course label), followed by the courses and the footer supplied by the parent class. The banner
 * row is given a CycleViewPagerAdapter over the ad list, and notifyAdsSetChange refreshes it. The
 * live row takes its prompt mode from livePromptObserver at position 2 and its content from the
 * application-wide LiveInfo. Attaching and detaching rows starts and stops the banner and the live
 * countdown, and isLiveAttatch records whether the live row is on screen. Holders of the banner
 * and live rows are also collected into controller lists for callers.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.app.MyApplication;
import com.dralatro.callback.AdsObserver;
import com.dralatro.callback.ItemController;
import com.dralatro.callback.OnNeedLoginClickListener;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.callback.RecyclerItemObserver;
import com.dralatro.callback.RecyclerItemObserverImp;
import com.dralatro.data.AdsInfo;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.LiveInfo;
import com.dralatro.holder.CourseItemHolder;
import com.dralatro.holder.DivideLabelHolder;
import com.dralatro.holder.HomePageAdsViewHolder;
import com.dralatro.holder.HomePageNavigationHolder;
import com.dralatro.holder.LiveEntryHolder;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.RedirectUtil;

import java.util.ArrayList;

/**
 * 首页RecyclerView的适配器
 */
public class HomePageRecyclerAdapter extends FooterCourseItemRecyclerViewAdapter implements View.OnClickListener, AdsObserver {
    /**
     * These type ids are kept apart from the parent's 1 and 2.
     */
    private final int TYPE_ADS = 3;
    private final int TYPE_NAVIGATION = 4;
    private final int TYPE_LIVE = 5;
    private final int TYPE_LABEL_MY_CROUSE = 6;
    /**
     * Used both for the view type switch and for the live observer's watched position, so the two
     * stay in step.
     */
    private final int LIVE_ITEM_POSITION = 2;
    /**
     * A holder is appended each time a banner or live row is created; nothing here removes
     * entries.
     */
    private ArrayList<ItemController> countDownItemControllers = new ArrayList<>();
    private ArrayList<ItemController> adsItemControllers = new ArrayList<>();
    private boolean isLiveAttatch = false;

    final ArrayList<AdsInfo> mAdsInfos;
    CycleViewPagerAdapter mAdsAdapter;
    private View.OnClickListener onLiveEntryClickListener;
    RecyclerItemObserverImp livePromptObserver;

    public HomePageRecyclerAdapter(Context context, ArrayList<CourseInfo> courseInfos, ArrayList<AdsInfo> adsInfos) {
        super(context, CourseItemHolder.CourseShowMode.HOME_PAGE_COURSE, courseInfos);
        mAdsInfos = adsInfos;
        // The banner adapter receives the same list object, so updating mAdsInfos and calling
        // notifyAdsSetChange refreshes the banner.
        mAdsAdapter = new CycleViewPagerAdapter(mContext, mAdsInfos);
        livePromptObserver = new RecyclerItemObserverImp(this, LIVE_ITEM_POSITION);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ADS:
                View adsView = LayoutInflater.from(mContext).inflate(R.layout.holder_cycle_play_ads, parent, false);
                HomePageAdsViewHolder pageAdsViewHolder = new HomePageAdsViewHolder(adsView);
                pageAdsViewHolder.setAdsPagerAdapter(mAdsAdapter);
                viewHolder = pageAdsViewHolder;
                // The banner holder is recorded so callers can start or stop it through the
                // controller list.
                adsItemControllers.add(pageAdsViewHolder);
                break;
            case TYPE_NAVIGATION:
                View navigationView = LayoutInflater.from(mContext).inflate(R.layout.holder_home_page_navigation, parent, false);
                HomePageNavigationHolder homePageNavigationHolder = new HomePageNavigationHolder(navigationView);
                homePageNavigationHolder.setNavigationItemClickListener(new OnNeedLoginClickListener(mContext) {
                    @Override
                    public boolean onNeedLoginViewClick(View v) {
                        // The parent's check returns true when login is needed; only when it
                        // returns false does the click navigate, using the clicked view's id.
                        boolean isNeedLogin = super.onNeedLoginViewClick(v);
                        if (!isNeedLogin) {
                            if (v.getId() == homePageNavigationHolder.getStudyReportViewId()) {
                                RedirectUtil.gotoStudyReport(mContext);
                            } else if (v.getId() == homePageNavigationHolder.getMyRankViewId()) {
                                RedirectUtil.gotoRanking(mContext);
                            }
                        }
                        return isNeedLogin;
                    }
                });
                viewHolder = homePageNavigationHolder;
                break;
            case TYPE_LIVE:
                View liveEntryView = LayoutInflater.from(mContext).inflate(R.layout.holder_live_entry, parent, false);
                // The entry listener is applied only if it was set before this row was created.
                if (onLiveEntryClickListener != null) {
                    liveEntryView.setOnClickListener(onLiveEntryClickListener);
                }
                LiveEntryHolder liveEntryHolder = new LiveEntryHolder(mContext, liveEntryView);
                liveEntryHolder.setNoContentPrompt(mContext.getString(R.string.no_live_list));
                // Retry after no network, retry after failure and the no-content tap all go to the
                // same listener, read at creation time.
                liveEntryHolder.setNoNetWorkTryAgainClickListener(requestLiveAgainClickLsr);
                liveEntryHolder.setFailTryAgainClickListener(requestLiveAgainClickLsr);
                liveEntryHolder.setNoContentClickListener(requestLiveAgainClickLsr);
                viewHolder = liveEntryHolder;
                countDownItemControllers.add(liveEntryHolder);
                break;
            case TYPE_LABEL_MY_CROUSE:
                View labelView = LayoutInflater.from(mContext).inflate(R.layout.holder_label, parent, false);
                viewHolder = new DivideLabelHolder(labelView);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    public void setOnLiveEntryClickListener(View.OnClickListener liveEntryClickListener) {
        onLiveEntryClickListener = liveEntryClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ADS:
                // The parent binds only course and footer rows, so this call does nothing for the
                // banner; its pages come from mAdsAdapter.
                super.onBindViewHolder(holder, position);
                break;
            case TYPE_LIVE:
                LiveEntryHolder liveEntryHolder = null;
                try {
                    liveEntryHolder = (LiveEntryHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                int promptMode = livePromptObserver.getCurrentPromptMode();
                liveEntryHolder.setPromptMode(promptMode);

                LiveInfo liveInfo = MyApplication.getInstance().getLiveInfo(); //数据更改时直接使用直播间信息

                if (liveInfo != null) {
                    liveEntryHolder.setLiveName(liveInfo.title);
                    liveEntryHolder.setLiveTeacher(liveInfo.teacherName);
                    // Multiplying by the long literal 1000L turns seconds into milliseconds in
                    // long arithmetic, for example 1500000000 into 1500000000000.
                    liveEntryHolder.setLiveDate(liveInfo.liveStart * 1000L, liveInfo.liveEnd * 1000L);
                    liveEntryHolder.setLiveEntryBg(liveInfo.homePageLiveBg);
                    // A rebind restarts the countdown only while the live row is attached;
                    // otherwise onViewAttachedToWindow starts it later.
                    if (isLiveAttatch) {
                        startLiveCountDown(liveEntryHolder, liveInfo); //数据发生变化时直接启动直播间倒计时
                    }
                }
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof HomePageAdsViewHolder) {
            HomePageAdsViewHolder adsViewHolder = (HomePageAdsViewHolder) holder;
            adsViewHolder.start();
        }
        if (holder instanceof LiveEntryHolder) {
            isLiveAttatch = true;
            LiveEntryHolder liveEntryHolder = (LiveEntryHolder) holder;
            LiveInfo curLiveInfo = MyApplication.getInstance().getLiveInfo();
            // The countdown starts even when no live info exists yet.
            startLiveCountDown(liveEntryHolder, curLiveInfo);
        }
    }

    private void startLiveCountDown(LiveEntryHolder liveEntryHolder, LiveInfo curLiveInfo) {
        // With null info the holder keeps its previous dates and is still started.
        if (curLiveInfo != null) {
            liveEntryHolder.setLiveDate(curLiveInfo.liveStart * 1000L, curLiveInfo.liveEnd * 1000L);
        }
        liveEntryHolder.start();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof HomePageAdsViewHolder) {
            HomePageAdsViewHolder adsViewHolder = (HomePageAdsViewHolder) holder;
            adsViewHolder.stop();
        }
        if (holder instanceof LiveEntryHolder) {
            // Clearing the flag stops later rebinds from restarting the countdown of an off-screen
            // row.
            isLiveAttatch = false;
            LiveEntryHolder liveEntryHolder = (LiveEntryHolder) holder;
            liveEntryHolder.stop();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 3 are fixed rows; the rest go to the parent, which returns the footer for
        // the last position and a course row otherwise.
        switch (position) {
            case 0:
                return TYPE_ADS;
            case 1:
                return TYPE_NAVIGATION;
            case LIVE_ITEM_POSITION:
                return TYPE_LIVE;
            case 3:
                return TYPE_LABEL_MY_CROUSE;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    protected int getHeadItemCount() {
        // Must equal the number of fixed cases in getItemViewType, so that course index = position
        // - 4.
        return 4;
    }

    @Override
    public void notifyAdsSetChange() {
        if (mAdsAdapter != null) {
            mAdsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This and getLiveDataObserver return the same object, seen through two interfaces.
     */
    public PromptChangeObserver getLivePromptObserver() {
        return livePromptObserver;
    }

    public RecyclerItemObserver getLiveDataObserver() {
        return livePromptObserver;
    }

    private View.OnClickListener requestLiveAgainClickLsr;

    public void setRequestLiveAgainClickLsr(View.OnClickListener requestLiveAgainClickLsr) {
        this.requestLiveAgainClickLsr = requestLiveAgainClickLsr;
    }


    public ArrayList<ItemController> getCountDownItemControllers() {
        return countDownItemControllers;
    }

    public ArrayList<ItemController> getAdsItemControllers() {
        return adsItemControllers;
    }

}
