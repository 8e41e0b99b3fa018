/*
 * Shows a study report screen with a seven-day study time chart, the summed study time and a paged
 * list of study details, all inside one RecyclerView adapter. onCreate wires the views and builds
 * two request helpers that report their prompt state to observers taken from the adapter, then
 * starts both requests. The helpers and the adapter share the two ArrayLists below: the helpers
 * fill them in place and then notify the adapter. Login reloads both sections, while exit cancels
 * the tagged Volley requests and empties both lists. A network change retries only the sections
 * that are still empty, and pulling up from the end loads the next page of details.
 */
package com.dralatro.publictutorsplanpush;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.adapter.StudyReportRecyclerViewAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.OnStudyDetailClickListener;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.callback.RecyclerItemObserver;
import com.dralatro.callback.RecyclerViewPromptObserver;
import com.dralatro.data.SevenDayStudyTimeInfo;
import com.dralatro.data.StudyInfo;
import com.dralatro.helper.PullRequestPromptHelper;
import com.dralatro.helper.RequestPromptHelper;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;

import timber.log.Timber;

public class StudyReportActivity extends MonitorActivity implements View.OnClickListener,
        AppBarLayout.OnOffsetChangedListener{
    /**
     * The chart rows are only ever cleared and refilled in place, never reassigned, so the
     * instance handed to the adapter in onCreate stays the one being updated.
     */
    ArrayList<SevenDayStudyTimeInfo> sevenDayStudyTimeInfoArray = new ArrayList<>();
    /**
     * Study detail rows accumulate page by page, and their current size is the index sent for the
     * next page on pull up.
     */
    ArrayList<StudyInfo> studyInfoArray = new ArrayList<>();

    StudyReportRecyclerViewAdapter studySituationAdapter;
    PullToRefreshRecyclerView studySituationList;

    TextView goBackShrink,studyTime;
    /**
     * The toolbar's visibility is driven by onOffsetChanged.
     */
    View goBackStretch,toolbar;
    RecyclerItemObserver sevenDayStudyTimeObserver;
    RequestPromptHelper requestSevenDayStudyTimeHelper;
    PullRequestPromptHelper studyDetailRequestHelper;

    /**
     * Only pulling from the end is enabled, so the pull-down callback below never has work to do.
     */
    final PullToRefreshBase.Mode PULL_MODE = PullToRefreshBase.Mode.PULL_FROM_END;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_report);
        AppBarLayout abl = findViewById(R.id.app_bar_layout);
        abl.addOnOffsetChangedListener(this);
        toolbar = findViewById(R.id.toolbar);
        goBackShrink = findViewById(R.id.go_back_shrink);
        goBackShrink.setOnClickListener(this);
        goBackStretch = findViewById(R.id.go_back_stretch);
        goBackStretch.setOnClickListener(this);
        studyTime = findViewById(R.id.study_time);

        // The adapter must exist before the helpers, because the helpers are built with prompt
        // observers obtained from it.
        studySituationAdapter = new StudyReportRecyclerViewAdapter(this, studyInfoArray, sevenDayStudyTimeInfoArray);
        studySituationList = findViewById(R.id.study_situation_list);
        studySituationList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        studySituationList.getRefreshableView().setAdapter(studySituationAdapter);
        studySituationList.setScrollingWhileRefreshingEnabled(false);
        studySituationList.setMode(PULL_MODE);
        studySituationList.setOnRefreshListener(pullToRefreshLsr);
        // With start excluded and end included, these labels apply to the bottom loading layout,
        // which matches PULL_FROM_END.
        ILoadingLayout loadingLayout = studySituationList.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(getString(R.string.pull_refresh_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_refresh_release));

        // The chart data lives in the adapter's chart item, so changes to
        // sevenDayStudyTimeInfoArray are reported through this observer rather than a full data
        // set change.
        sevenDayStudyTimeObserver = studySituationAdapter.getChartChangeObserver();
        requestSevenDayStudyTimeHelper = new RequestSevenDayStudyTimeHelper(this, studySituationAdapter.
                getChartPromptChangeObserver());
        studyDetailRequestHelper = new RequestStudyDetailHelper(this, studySituationAdapter.getFooterPromptChangeObserver(), studySituationList);

        studySituationAdapter.setOnStudyDetailClickListener(onStudyDetailClickListener);
        // The retry buttons shown by the adapter restart their section from index 0 as a non-pull
        // request.
        studySituationAdapter.setRequestChartInfoAgainClickLsr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSevenDayStudyTimeHelper.startRequest(0, false);
            }
        });
        studySituationAdapter.setRequestStudyInfoAgainClickLsr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studyDetailRequestHelper.startRequest(0, false);
            }
        });
        // The first load of each section starts at index 0 with isPull false, so the detail list
        // is replaced rather than appended.
        requestSevenDayStudyTimeHelper.startRequest(0, false);
        studyDetailRequestHelper.startRequest(0, false);
    }

    @Override
    public void onClick(View v) {
        // Both back buttons, expanded and collapsed, behave like the system back key.
        if(v == goBackStretch || v == goBackShrink)
            onBackPressed();
    }

    // The collapsed toolbar is shown only once the app bar is fully collapsed
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Offset 0 means fully expanded and grows negative while collapsing; with a range of 300,
        // an offset of -300 shows the toolbar and -150 hides it. This branch also keeps the
        // toolbar hidden when the range is 0, where the check below would otherwise show it.
        if(offset == 0){
            toolbar.setVisibility(View.GONE);
        }else{
            if(Math.abs(offset) >= appBarLayout.getTotalScrollRange()){
                toolbar.setVisibility(View.VISIBLE);
            }else{
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLogin() {
        // After login, both sections are fetched again from the first page.
        super.onLogin();
        requestSevenDayStudyTimeHelper.startRequest(0, false);
        studyDetailRequestHelper.startRequest(0, false);
    }

    @Override
    public void onExit() {
        super.onExit();
        // The tags are the same ones the helpers pass in onStartRequest, so only this screen's
        // requests are cancelled.
        VolleyAPI.getInstance().cancelRequest("getStudyReportStudySituation");
        VolleyAPI.getInstance().cancelRequest("getStudyReportSevenDayStudyTime");
        // Each list is cleared and its view notified only when it holds data, and each helper is
        // then told the user left so it can update its prompt.
        if(!sevenDayStudyTimeInfoArray.isEmpty()){
            sevenDayStudyTimeInfoArray.clear();
            sevenDayStudyTimeObserver.notifyItemDataChange();
        }
        requestSevenDayStudyTimeHelper.notifyUserExit();
        if(!studyInfoArray.isEmpty()){
            studyInfoArray.clear();
            studySituationAdapter.notifyDataSetChanged();
        }
        studyDetailRequestHelper.notifyUserExit();
    }

    @Override
    public void onNetworkChange(int networkType) {
        super.onNetworkChange(networkType);
        // For a connected type, only the sections that are still empty are requested again, and
        // loaded data is kept.
        if(networkType != NetworkReceiver.NETWORK_NONE){
            if(sevenDayStudyTimeInfoArray.isEmpty()){
                requestSevenDayStudyTimeHelper.startRequest(0, false);
            }
            if(studyInfoArray.isEmpty()){
                studyDetailRequestHelper.startRequest(0, false);
            }
        }else{
            // The helpers receive the network state and whether their section has no data.
            requestSevenDayStudyTimeHelper.notifyNetworkChange(networkType, sevenDayStudyTimeInfoArray.isEmpty());
            studyDetailRequestHelper.notifyNetworkChange(networkType, studyInfoArray.isEmpty());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag on destroy keeps the helpers' callbacks from touching this activity's
        // views after it is gone.
        VolleyAPI.getInstance().cancelRequest("getStudyReportStudySituation");
        VolleyAPI.getInstance().cancelRequest("getStudyReportSevenDayStudyTime");
    }

    /**
     * Loads study details in pages into studyInfoArray, reporting its state to the adapter's
     * footer prompt and the pull-to-refresh list.
     */
    private class RequestStudyDetailHelper extends PullRequestPromptHelper{

        public RequestStudyDetailHelper(Activity activity, RecyclerViewPromptObserver changeObserver
                , PullToRefreshRecyclerView pullToRefreshRecyclerView) {
            super(activity, changeObserver, pullToRefreshRecyclerView);
        }

        @Override
        protected boolean onStartRequest(int dataIndex, boolean isPull, Response.Listener<String> successLsr, Response.ErrorListener errorLsr) {
            // A negative index is clamped to 0, so a request with -3 asks for the first page just
            // as 0 does.
            int index = dataIndex;
            if(index <= 0)
                index = 0;
            return VolleyAPI.getInstance().getStudyDetail(MyApplication.getInstance().getMyUid()
                    , -1, index, "getStudyReportStudySituation"
                    , successLsr, errorLsr);
        }

        @Override
        protected boolean onRequestSuccess(boolean isAppend, String response) {
            Timber.v("---getStudyDetail---" + response);
            // A non-append result replaces the list. On append, for example with 20 rows loaded
            // and index 20 requested, the new rows are added after the existing ones.
            if(!isAppend){
                studyInfoArray.clear();
            }
            ArrayList<StudyInfo> array = JsonUtil.parseStudyInfoArrayJson(response);
            // An empty or unparsable page while appending means there is nothing more, and the
            // user is told so.
            if(isAppend){
                if(array == null || array.isEmpty()){
                    ToastUtil.showToast(getString(R.string.have_no_next_page));
                }
            }
            if(array != null)
                studyInfoArray.addAll(array);

            studySituationAdapter.notifyDataSetChanged();
            // The returned flag reflects the whole list after merging, not the page just received,
            // so one empty appended page does not count as an empty section.
            return studyInfoArray.isEmpty();
        }

        @Override
        protected void onRequestFail(String failString, boolean isAppend, boolean isPull) {
            super.onRequestFail(failString, isAppend, isPull);
            Timber.v("---getStudyDetail---" + failString);
            // The base handling runs first; when the status says the login has expired, rows
            // already shown are removed.
            if(failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE)){
                if(!studyInfoArray.isEmpty()){
                    studyInfoArray.clear();
                    studySituationAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Fetches the seven-day study time in one request; dataIndex and isPull play no part in it.
     */
    private class RequestSevenDayStudyTimeHelper extends RequestPromptHelper{

        public RequestSevenDayStudyTimeHelper(Activity activity, PromptChangeObserver promptChangeObserver) {
            super(activity, promptChangeObserver);
        }

        @Override
        protected boolean onStartRequest(int dataIndex, boolean isPull, Response.Listener<String> successLsr, Response.ErrorListener errorLsr) {
            return VolleyAPI.getInstance().getStudySevenDays(MyApplication.getInstance().getMyUid()
                    , "getStudyReportSevenDayStudyTime"
                    , successLsr, errorLsr);
        }

        @Override
        protected boolean onRequestSuccess(boolean isAppend, String response) {
            Timber.v("---getSevenDayStudyTime---" + response);
            ArrayList<SevenDayStudyTimeInfo> sevenDayStudyTimeInfos = JsonUtil.parseSevenDayStudyTimeArrayJson(response);
            // A null parse keeps the previous chart rows, yet the title is still rewritten, with a
            // total of 0 seconds.
            if(sevenDayStudyTimeInfos != null){
                sevenDayStudyTimeInfoArray.clear();
                sevenDayStudyTimeInfoArray.addAll(sevenDayStudyTimeInfos);
                sevenDayStudyTimeObserver.notifyItemDataChange();
            }
            int length = sevenDayStudyTimeInfos == null ? 0 : sevenDayStudyTimeInfos.size();
            int studyTimeSeconds = 0;
            // studyDuration is summed as seconds, so entries of 1800 and 2400 give 4200.
            for(int index=0; index<length; index++){
                studyTimeSeconds += sevenDayStudyTimeInfos.get(index).studyDuration;
            }
            // The total is split into hour, minute and second values that fill the
            // title_study_time format string.
            long hour = TimeUtil.getTimeHourTotalWithSeconds(studyTimeSeconds);
            long minute = TimeUtil.getTimeMinuteWithSeconds(studyTimeSeconds);
            long second = TimeUtil.getTimeSecondWithSeconds(studyTimeSeconds);
            studyTime.setText(getString(R.string.title_study_time, hour, minute, second));
            // The section counts as empty when parsing fails or returns no rows.
            return sevenDayStudyTimeInfos == null || sevenDayStudyTimeInfos.isEmpty();
        }

        @Override
        protected void onRequestFail(String failString, boolean isAppend, boolean isPull) {
            super.onRequestFail(failString, isAppend, isPull);
            Timber.v("---getSevenDayStudyTime---" + failString);
            // An expired login removes the chart rows, mirroring the detail helper.
            if(failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE)){
                if(!sevenDayStudyTimeInfoArray.isEmpty()){
                    sevenDayStudyTimeInfoArray.clear();
                    sevenDayStudyTimeObserver.notifyItemDataChange();
                }
            }
        }
    }

    /**
     * Pull events from the detail list are handled here.
     */
    PullToRefreshBase.OnRefreshListener2<RecyclerView> pullToRefreshLsr = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // Pulling down loads nothing, so the refresh indicator is closed at once.
            studySituationList.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // The current row count becomes the next page index, and isPull true marks the request
            // as a pull-up load.
            studyDetailRequestHelper.startRequest(studyInfoArray.size(), true);
        }
    };

    OnStudyDetailClickListener onStudyDetailClickListener = new OnStudyDetailClickListener() {
        @Override
        public void onStudyDetailClick(StudyInfo studyInfo, int adapterPosition) {
            // Tapping a study detail opens the course identified by its courseId.
            RedirectUtil.goIntoCourse(StudyReportActivity.this, studyInfo.courseId);
        }
    };
}
