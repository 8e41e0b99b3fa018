/*
 * Builds the home page list of ad banner, live entries and the user's courses, and loads each part
 * through Volley requests keyed by the tags getHomePageAds, getHomePageLiveList and
 * getHomePageMyCourse. Tags are queued at construction, after login, when the network returns with
 * a part still empty, and after failures; onLoadDataByRequestTag turns a queued tag into a
 * request. Responses fill lists shared through MyApplication, and the adapter draws them. Two
 * inner helpers run the live and course requests and report prompt states to observers taken from
 * the adapter. Pull-down refreshes all three parts and pull-up asks for more courses, while
 * logout, network loss and destroy cancel requests by tag.
 */
package com.dralatro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.adapter.HomePageRecyclerAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.ItemController;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.callback.RecyclerItemObserver;
import com.dralatro.data.AdsInfo;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.LiveInfo;
import com.dralatro.data.RecordInfo;
import com.dralatro.database.RecordDBHelper;
import com.dralatro.dialog.LoginDialog;
import com.dralatro.helper.PullRequestPromptHelper;
import com.dralatro.helper.RequestPromptHelper;
import com.dralatro.holder.BasePromptHolder;
import com.dralatro.meta.MainActivityMeta;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;

import timber.log.Timber;

public class HomePageFragment extends InterflowFragment{

    /**
     * Set in onCreateView, so the null checks on it cover visibility and data callbacks that
     * arrive before the view exists.
     */
    HomePageRecyclerAdapter mHomePageAdapter;

    /**
     * onNetworkChange also checks this for null to tell whether onCreateView has run yet.
     */
    PullToRefreshRecyclerView mHomePageRecyclerView;

    /**
     * 课程
     */
    ArrayList<CourseInfo> mMyCourseDatas;
    /**
     * Built in onCreateView; its onRequestSuccess adds the live tag back after each load.
     */
    RequestLiveHelper requestLiveHelper;
    /**
     * 直播
     */
    ArrayList<LiveInfo> mLiveInfoDatas;
    PullRequestPromptHelper requestMyCourseHelper;
    //通知会修改mLiveInfoDatas的数据
    RecyclerItemObserver liveChangeObserver;

    /**
     * Kept across view recreation, unlike the course and live lists, which onCreateView clears.
     */
    ArrayList<AdsInfo> mAdsInfoDatas = new ArrayList<>();

    /**
     * -1 means no successful live load since construction, login or logout; otherwise it holds the
     * System.nanoTime() of the last live success.
     */
    long lastLiveInfoTimestamp = -1;
    /**
     * One hour in nanoseconds: 60 * 60 seconds times 1,000,000,000 gives 3,600,000,000,000 ns, the
     * shortest gap between lazy live reloads.
     */
    final long LIVE_INFO_UPDATE_MIN_NANO_TIME = 60 * 60 * 1000000000L;
    /**
     * BOTH allows pull-down to refresh and pull-up to load more; cancelRequestCourses and
     * cancelRequestLive put this mode back.
     */
    final PullToRefreshBase.Mode PULL_MODE = PullToRefreshBase.Mode.BOTH;

    /**
     * Latest play record per course for the current uid, read in onCreate and read again in
     * onLogin because the uid can change.
     */
    SparseArray<RecordInfo> recordInfoSparseArray;
    /**
     * Wall-clock milliseconds of the last ads response whose status counted as success.
     */
    long lastBannerTimestamp;
    {
        // Queuing all three tags here means the first load by tag requests every part once.
        addLoadRequestTag("getHomePageAds");
        addLoadRequestTag("getHomePageMyCourse");
        addLoadRequestTag("getHomePageLiveList");
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 获取所有课程的历史播放记录 */
        recordInfoSparseArray = RecordDBHelper.getInstance(MyApplication.getInstance().getMyUid()).
                queryAllCourseLatestRecordInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_page , container , false);
        // A placeholder with adsId -1 keeps the banner non-empty until ads arrive. onNetworkChange
        // treats a list holding only this placeholder as having no ads.
        // A recreated view keeps the ads already loaded, or the placeholder already added.
        if (mAdsInfoDatas.isEmpty()) {
            AdsInfo placeHolder = new AdsInfo();
            placeHolder.adsId = -1;
            mAdsInfoDatas.add(placeHolder);
        }
        // The course list is shared application-wide; clearing it drops entries left from an
        // earlier view before new ones load.
        mMyCourseDatas = MyApplication.getInstance().mMyCourseArray;
        mMyCourseDatas.clear();
        // The live list is also shared but is not given to the adapter; changes to it are
        // signalled through liveChangeObserver instead.
        mLiveInfoDatas = MyApplication.getInstance().mHomePageLiveInfoArray;
        mLiveInfoDatas.clear();
        mHomePageAdapter = new HomePageRecyclerAdapter(getContext() , mMyCourseDatas , mAdsInfoDatas);

        mHomePageAdapter.setRequestCourseAgainClickListener(requestCourseAgainClickListener);
        mHomePageAdapter.setNoContentClickListener(goToCourseCentreClickListener);
        mHomePageAdapter.setRequestLiveAgainClickLsr(requestLiveAgainClickListener);
        mHomePageAdapter.setOnLiveEntryClickListener(onLiveEntryClickListener);

        mHomePageRecyclerView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.my_courses_recycler_view);
        mHomePageRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mHomePageRecyclerView.getRefreshableView().setAdapter(mHomePageAdapter);
        mHomePageRecyclerView.setScrollingWhileRefreshingEnabled(false);
        mHomePageRecyclerView.setMode(PULL_MODE);
        mHomePageRecyclerView.setOnRefreshListener(pullToRefreshLsr);
        // getLoadingLayoutProxy(false, true) picks only the end (pull-up) layout, so these labels
        // apply to loading more courses, not to the pull-down header.
        ILoadingLayout loadingLayout = mHomePageRecyclerView.getLoadingLayoutProxy(false ,true);
        loadingLayout.setPullLabel(getString(R.string.pull_refresh_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_refresh_release));

        // The helpers come after the adapter because they take its prompt observers; the course
        // helper also receives the refresh view.
        requestMyCourseHelper = new RequestMyCourseHelper(getActivity(),mHomePageAdapter.getFooterPromptChangeObserver(),
                mHomePageRecyclerView);
        liveChangeObserver = mHomePageAdapter.getLiveDataObserver();
        requestLiveHelper  = new RequestLiveHelper(getActivity(),mHomePageAdapter.getLivePromptObserver());

        return rootView;
    }

    /** 下拉刷新全部数据，上拉加载更多课程 */
    PullToRefreshBase.OnRefreshListener2<RecyclerView> pullToRefreshLsr = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // Pull-down restarts all three parts from offset 0; the course request passes true for
            // isPull, the live request false.
            requestAds();
            requestLiveHelper.startRequest(0, false);
            requestMyCourseHelper.startRequest(0, true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // The offset is the number of courses already held: with 20 loaded, the request asks
            // for entries from offset 20 on.
            requestMyCourseHelper.startRequest(mMyCourseDatas.size(), true);
        }
    };

    @Override
    protected void onLoadDataByRequestTag(String requestTag) {
        super.onLoadDataByRequestTag(requestTag);

        switch (requestTag) {
            //广告
            case "getHomePageAds":
                // When getAds returns false the tag is added back, so a later load by tag tries
                // again.
                if(!requestAds()){
                    addLoadRequestTag("getHomePageAds");
                }
                break;
            case "getHomePageLiveList":

                // Live data reloads only when never loaded or when more than an hour has passed.
                // Example: a load 30 minutes ago gives about 1.8e12 ns, below 3.6e12, so no
                // request is sent and the tag is queued again to be checked on a later load.
                if (lastLiveInfoTimestamp == -1 || System.nanoTime() - lastLiveInfoTimestamp > LIVE_INFO_UPDATE_MIN_NANO_TIME) {
                    requestLiveHelper.startRequest(0 ,false);
                }else {
                    Timber.v("---lazy load request：" + "getHomePageLiveList"
                    +" Time is less than Min, lazy load is delay ," +
                            "Time :"+ (System.nanoTime() - lastLiveInfoTimestamp)
                    +"; Target :"+LIVE_INFO_UPDATE_MIN_NANO_TIME);
                    addLoadRequestTag("getHomePageLiveList");

                }

                break;
            case "getHomePageMyCourse":
                // Courses load from offset 0 with isPull false whenever this tag is taken.
                requestMyCourseHelper.startRequest(0,false);
                break;
        }
    }


    private void cancelRequestAds(){
        VolleyAPI.getInstance().cancelRequest("getHomePageAds");
    }

    private void cancelRequestCourses(){
        VolleyAPI.getInstance().cancelRequest("getHomePageMyCourse");
        // Cancelling a course or live request also restores pull mode BOTH; cancelling ads does
        // not touch the mode.
        mHomePageRecyclerView.setMode(PULL_MODE);
    }

    private void cancelRequestLive(){
        VolleyAPI.getInstance().cancelRequest("getHomePageLiveList");
        mHomePageRecyclerView.setMode(PULL_MODE);
    }

    private boolean requestAds() {
        //先取消可能存在的请求
        cancelRequestAds();
        // -1 is sent as the stage when no user is logged in.
        int stageId = -1;
        if(MyApplication.getInstance().isLogin()){
            stageId = MyApplication.getInstance().getStageId();
        }
        return VolleyAPI.getInstance().getAds(MyApplication.getInstance().getMyUid(),
                stageId,
                "getHomePageAds",
                responseAdsLsr,
                responseAdsErrorLsr);
    }

    /**广告请求监听的回调*/
    Response.Listener<String> responseAdsLsr = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Timber.v("---getAds---" + response);
            // A response that arrives while the activity is finishing is logged and dropped.
            if (getActivity().isFinishing()) {
                Timber.v("---response stop when finishing");
                return;
            }
            String statusString = JsonUtil.parseResponseStatusJson(response);
            // Only a status equal to this fixed string counts as success; any other status queues
            // the ads tag again.
            if (statusString.equals("\u6210\u529f\u8fd4\u56de\u8bf7\u6c42\u7ed3\u679c")) {
                changeAdsData(JsonUtil.parseAdsJsonArray(response));
                lastBannerTimestamp = System.currentTimeMillis();
            }else{
                addLoadRequestTag("getHomePageAds");
            }
        }
    };
    Response.ErrorListener responseAdsErrorLsr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any network error queues the ads tag again for a later load.
            addLoadRequestTag("getHomePageAds");
        }
    };

    private boolean changeAdsData(ArrayList<AdsInfo> datas) {

        // A null parse keeps the current ads, while a non-null list, even an empty one, replaces
        // them.
        if (datas != null) {
            mAdsInfoDatas.clear();
            mAdsInfoDatas.addAll(datas);
        }
        // An empty result falls back to the -1 placeholder, so the banner list stays non-empty.
        if(mAdsInfoDatas.isEmpty()){
            AdsInfo placeHolder = new AdsInfo();
            placeHolder.adsId = -1;
            mAdsInfoDatas.add(placeHolder);
        }
        if(mHomePageAdapter != null){
            mHomePageAdapter.notifyAdsSetChange();
        }
        return true;
    }

    /**网络状态改变了*/
    @Override
    public void onNetworkChange(int networkState) {
        // Before the view is made nothing was requested, and the tags queued at construction wait
        // for the first load by tag.
        if (mHomePageRecyclerView == null) {
            return;
        }
        switch (networkState){
            // With no network, all three requests are cancelled and each helper gets the state
            // plus whether its list is empty.
            case NetworkReceiver.NETWORK_NONE:
                cancelRequestAds();
                cancelRequestCourses();
                cancelRequestLive();
                requestMyCourseHelper.notifyNetworkChange(networkState,mMyCourseDatas.isEmpty());
                requestLiveHelper.notifyNetworkChange(networkState ,mLiveInfoDatas.isEmpty());
                break;
            case NetworkReceiver.NETWORK_WIFI:
            case NetworkReceiver.NETWORK_MOBILE:
                // On reconnect every pending request is cancelled, then only parts with no data
                // are queued; courses or live entries already held are not reloaded.
                cancelRequestAds();
                cancelRequestLive();
                cancelRequestCourses();
                // Example: a list holding only the placeholder has size 1 and adsId -1, so ads are
                // queued; any real ad skips this.
                if(mAdsInfoDatas.isEmpty() || (mAdsInfoDatas.size() == 1 && mAdsInfoDatas.get(0).adsId == -1)){
                    addLoadRequestTag("getHomePageAds");
                }
                if(mMyCourseDatas.isEmpty()){
                    addLoadRequestTag("getHomePageMyCourse");
                }
                if(mLiveInfoDatas.isEmpty()){
                    addLoadRequestTag("getHomePageLiveList");
                }
                // Loads at once only when the page is visible and has a view; otherwise the queued
                // tags wait for a later load.
                if(getUserVisibleHint() && getView() != null){
                    loadDataByAddedRequestTag();
                }
                break;
        }
    }

    /**
     * Runs live-list requests. Because success queues the live tag again, each later load by tag
     * re-checks the one-hour gap before fetching.
     */
    private class RequestLiveHelper extends RequestPromptHelper{

        public RequestLiveHelper(Activity activity ,PromptChangeObserver promptChangeObserver) {
            super(activity, promptChangeObserver);
        }

        @Override
        protected boolean onStartRequest(int startOffset, boolean isPull, Response.Listener<String> responseLsr, Response.ErrorListener errorListener) {
            cancelRequestLive();
            return VolleyAPI.getInstance().
                    getLiveList(MyApplication.getInstance().getMyUid(), -1, -1, startOffset,
                            "getHomePageLiveList", responseLsr, errorListener);
        }

        @Override
        protected boolean onRequestSuccess(boolean isAppend, String response) {
            // The time is stored before parsing, so even an empty or unparsable body counts as a
            // fresh load for the one-hour gap.
            lastLiveInfoTimestamp = System.nanoTime();
            addLoadRequestTag("getHomePageLiveList");
            // Without isAppend the old entries go first; a null parse then leaves the list empty.
            if (!isAppend) {
                mLiveInfoDatas.clear();
            }

            ArrayList<LiveInfo> responseLiveInfos = JsonUtil.parseLiveInfos(response);
            if (responseLiveInfos != null) {
                mLiveInfoDatas.addAll(responseLiveInfos);
            }
            liveChangeObserver.notifyItemDataChange();
            // Returns whether the live list is empty after the update.
            return mLiveInfoDatas.isEmpty();
        }

        @Override
        protected void onRequestFail(String failString, boolean isAppend, boolean isPull) {
            super.onRequestFail(failString, isAppend, isPull);
            Timber.v("---getSevenDayStudyTime---" + failString);
            // Only an expired login clears the shown live entries; other failures keep them. Every
            // failure queues the live tag again.
            if (failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE)){//没有登录
                if (!mLiveInfoDatas.isEmpty()) {
                    mLiveInfoDatas.clear();
                    liveChangeObserver.notifyItemDataChange();
                }


            }
            addLoadRequestTag("getHomePageLiveList");
        }
    }

    /**
     * Runs course requests for pull-down, pull-up and tag loads, writing into the shared course
     * list.
     */
    private class RequestMyCourseHelper extends PullRequestPromptHelper {

        public RequestMyCourseHelper(Activity activity, PromptChangeObserver footerPromptChangeObserver, PullToRefreshRecyclerView pullToRefreshRecyclerView) {
            super(activity, footerPromptChangeObserver, pullToRefreshRecyclerView);
        }

        @Override
        protected boolean onStartRequest(int startOffset, boolean isPull, Response.Listener<String> responseLsr, Response.ErrorListener errorListener) {
            cancelRequestCourses();
            /** 课程的offset不小于0 */
            startOffset = startOffset <= 0 ? 0:startOffset;
            return VolleyAPI.getInstance().
                    getUserCourses(MyApplication.getInstance().getMyUid(), -1, 2, -1, startOffset,
                            "getHomePageMyCourse",responseLsr ,errorListener);
        }

        @Override
        protected boolean onRequestSuccess(boolean isAppend, String response) {
            Timber.v("---homepageGetCourse---"+response);
            ArrayList<CourseInfo> myCourseList;
            myCourseList = JsonUtil.parseCourseInfoArrayJson(response);
            // A null parse leaves both the list and the adapter untouched.
            if(myCourseList != null){
                // Without isAppend the list is cleared first, so a first page of zero courses
                // leaves it empty.
                if(!isAppend){
                    mMyCourseDatas.clear();
                }
                // Only an empty page while appending means the end was reached: a toast shows and
                // nothing is added. Example: 20 held, pull-up returns an empty array, the toast
                // shows and 20 remain.
                boolean noMoreData = isAppend && myCourseList.isEmpty();
                if (noMoreData){
                    ToastUtil.showToast(getString(R.string.have_no_next_page));
                }else {
                    mMyCourseDatas.addAll(myCourseList);
                    // Every course in the list, not just the new page, is marked joined with
                    // joinStatus 1.
                    for(CourseInfo courseInfo:mMyCourseDatas){
                        //课程来自本地已加入课程列表
                        courseInfo.joinStatus = 1;
                    }
                }
                mHomePageAdapter.notifyDataSetChanged();
            }
            // Returns whether the course list is empty after the update.
            return mMyCourseDatas.isEmpty();
        }

        @Override
        protected void onRequestFail(String failString, boolean isAppend, boolean isPull) {
            super.onRequestFail(failString, isAppend, isPull);
            Timber.v("---getMyCourse---" + failString);
            // Only an expired login clears the courses; unlike the live helper, no tag is queued
            // again on failure.
            if (failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE)){//没有登录
                if (!mMyCourseDatas.isEmpty()) {
                    mMyCourseDatas.clear();
                    mHomePageAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws when the page becomes visible; before onCreateView there is no adapter.
        if(isVisibleToUser && mHomePageAdapter != null){
           mHomePageAdapter.notifyDataSetChanged();
        }
        // mMyCourseDatas and requestMyCourseHelper are both set in onCreateView, so a non-null
        // list means the helper exists too.
        if(mMyCourseDatas != null){
            requestMyCourseHelper.refreshPromptWithData(mMyCourseDatas.isEmpty());
        }
        // A hidden page stops countdown and ad items, as onPause does.
        if(!isVisibleToUser){
            stopCountDown();
            stopPlayAds();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws on resume only while the page is the visible one.
        if(getUserVisibleHint()) {
            if (mHomePageAdapter != null) {
                mHomePageAdapter.notifyDataSetChanged();
            }
        }
        if(mMyCourseDatas != null){
            requestMyCourseHelper.refreshPromptWithData(mMyCourseDatas.isEmpty());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Countdown and ad items are stopped whenever the fragment pauses, even if it is visible.
        stopCountDown();
        stopPlayAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three tags are cancelled so no response arrives after destroy.
        cancelRequestAds();
        cancelRequestLive();
        cancelRequestCourses();
    }

    private void stopCountDown(){
        if(mHomePageAdapter != null){
            // The adapter may return null lists; each controller found is stopped.
            ArrayList<ItemController> countDownItemControllers = mHomePageAdapter.getCountDownItemControllers();
            if(countDownItemControllers != null){
                for(ItemController countDownItemController:countDownItemControllers){
                    countDownItemController.stop();
                }
            }
        }
    }

    private void stopPlayAds(){
        if(mHomePageAdapter != null){
            ArrayList<ItemController> adsItemControllers = mHomePageAdapter.getAdsItemControllers();
            if(adsItemControllers != null){
                for(ItemController adsItemController:adsItemControllers){
                    adsItemController.stop();
                }
            }
        }
    }

    /**
     * 再点击刷新按钮的回调
     */
    View.OnClickListener requestCourseAgainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry needs a login; without one the login dialog shows instead of a request.
            if(MyApplication.getInstance().isLogin()) {
                cancelRequestCourses();
                requestMyCourseHelper.startRequest(0 ,false);
            }else {
                LoginDialog.getInstance(getContext(), LoginDialog.LoginMode.MODE_NO_LOGIN).show();
            }
        }
    };
    /**
     * 去课程中心
     */
    View.OnClickListener goToCourseCentreClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Asks the host to move from the home page to the course centre; nothing happens while
            // no listener is set.
            if(redirectPageListener != null) {
                redirectPageListener.onRedirect(MainActivityMeta.PAGE_HOME_PAGE,
                        MainActivityMeta.PAGE_COURSE_CENTRE,
                        null);
            }
        }
    };
    /**
     * 请求直播
     */
    View.OnClickListener requestLiveAgainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same rule as the course retry: logged in sends a fresh live request, otherwise the
            // login dialog shows.
            if(MyApplication.getInstance().isLogin()) {
                cancelRequestLive();
                requestLiveHelper.startRequest(0 ,false);
            }else {
                LoginDialog.getInstance(getContext(), LoginDialog.LoginMode.MODE_NO_LOGIN).show();
            }
        }
    };

    private View.OnClickListener onLiveEntryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing without current live info. It enters live content only when the live
            // prompt mode is MODE_NO_PROMPT.
            if(MyApplication.getInstance().getLiveInfo() == null ){
                return;
            }
            if(requestLiveHelper.getCurrentPromptMode() == BasePromptHolder.MODE_NO_PROMPT){
                // The pending live request is cancelled before entering live content.
                cancelRequestLive();
                RedirectUtil.goIntoLiveContent(getActivity());
            }
        }
    };


    @Override
    public void onLogin() {
        super.onLogin();
        // Records are read again for the uid that just logged in.
        recordInfoSparseArray = RecordDBHelper.getInstance(MyApplication.getInstance().getMyUid())
                .queryAllCourseLatestRecordInfo();
        // Resetting to -1 lets the live list load at once instead of waiting out the hour.
        lastLiveInfoTimestamp = -1;
        addLoadRequestTag("getHomePageAds");
        addLoadRequestTag("getHomePageMyCourse");
        addLoadRequestTag("getHomePageLiveList");
        // Loads at once only when visible with a view; otherwise the queued tags wait.
        if (getUserVisibleHint() && getView() != null) {
            loadDataByAddedRequestTag();
        }
        // Called with no null check, so onLogin expects onCreateView to have run.
        mHomePageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onExit() {
        super.onExit();
        cancelRequestAds();
        cancelRequestLive();
        cancelRequestCourses();
        //清空数据，删除没有登录的提示
        mMyCourseDatas.clear();
        mHomePageAdapter.notifyDataSetChanged();

        requestMyCourseHelper.notifyUserExit();
        requestLiveHelper.notifyUserExit();
        // Reset so the next login loads live data without the one-hour wait.
        lastLiveInfoTimestamp = -1;
    }



}
