/*
 * Shows one live session taken from MyApplication: its cover, name and date range, an entry button
 * whose state follows the clock, a pay bar for users who have not joined, and a list of past
 * sessions below. onResume picks one of three phases from the session's start and end seconds.
 * Before the start it counts down to five minutes before the start; during the session it enables
 * entry and schedules an end timer; after the end it posts the over message. onPause stops both
 * timers, so each resume rebuilds them. Past sessions are loaded through HistoryLiveRequestHelper
 * into livePastInfos, the same list the adapter displays, first from offset 0 and then by pulling
 * up.
 */
package com.dralatro.publictutorsplanpush;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dralatro.adapter.LiveContentAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.data.LiveHistoryInfo;
import com.dralatro.data.LiveInfo;
import com.dralatro.dialog.BaseDialog;
import com.dralatro.dialog.NormalAlertDialog;
import com.dralatro.helper.PullRequestPromptHelper;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.PullToRefreshRecyclerView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class LiveContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Caps how many past sessions each response may add to the list.
     */
    static final int MAX_HISTORY_LIVE_ITEM_SHOW_NUM = 3;

    View goback;
    ImageView liveCover;
    TextView liveName;
    TextView liveDate;
    TextView liveCountDown;
    TextView liveEnterRoom;
    LiveContentAdapter liveContentAdapter;
    PullToRefreshRecyclerView liveContentRecyclerView;
    NormalAlertDialog goToBuyDialog;
    /**
     * Shared with the adapter: the helper clears and fills this list in place and then notifies
     * the adapter, rather than replacing it.
     */
    ArrayList<LiveHistoryInfo> livePastInfos = new ArrayList<>();
    LiveInfo curLiveInfo;
    HistoryLiveRequestHelper historyLiveRequestHelper;
    PromptChangeObserver footerObserver;

    /**
     * pay bottom bar
     */
    View liveBottomBar;
    TextView livePrice;
    View livePay;
    /**
     * count timer
     */
    private CountDownTimer countDownTimer;
    /**
     * live over timer
     */
    private Timer liveOverTimer;
    /**
     * Message code used by both the end timer and onResume to switch the screen to the ended
     * state.
     */
    private final int LIVE_OVER_KEY = 1;
    /**
     * Created along with the activity on the main thread, so messages sent from the Timer's
     * background thread are handled on the UI thread, where views may be changed.
     */
    private final Handler liveOverHandler = new LiveOverHandler();

    /**
     * Only pull-up is wired to load more; pull-down just completes at once.
     */
    final PullToRefreshBase.Mode PULL_MODE = PullToRefreshBase.Mode.PULL_FROM_END;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_content);
        initView();
        goToBuyDialog = new NormalAlertDialog(this);
        goToBuyDialog.setTitle(getString(R.string.goto_buy_live))
                .setOnBaseDialogClickListener(gotoBuyDialogClickLsr);
        // May be null. Every use below checks it, except startScheduleLiveEnd, which is reached
        // only from branches that have already checked it.
        curLiveInfo = MyApplication.getInstance().getLiveInfo();

        bindView();
        goback.setOnClickListener(this);
        liveEnterRoom.setOnClickListener(this);
        livePay.setOnClickListener(this);
        liveContentAdapter = new LiveContentAdapter(this, curLiveInfo, livePastInfos);
        liveContentAdapter.setRequestAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying after a failed load restarts from offset 0 as a request that did not
                // come from a pull.
                historyLiveRequestHelper.startRequest(0, false);
            }
        });
        liveContentRecyclerView.getRefreshableView().setAdapter(liveContentAdapter);
        liveContentRecyclerView.getRefreshableView().setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        liveContentRecyclerView.setScrollingWhileRefreshingEnabled(false);
        liveContentRecyclerView.setMode(PULL_MODE);
        ILoadingLayout loadingLayout = liveContentRecyclerView.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(getString(R.string.pull_refresh_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_refresh_release));
        liveContentRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The next page starts at the number of items already held; for example, 3 loaded
                // items request offset 3.
                historyLiveRequestHelper.startRequest(livePastInfos.size(), true);
            }
        });
        footerObserver = liveContentAdapter.getPromptChangeObserver();
        historyLiveRequestHelper = new HistoryLiveRequestHelper(this, footerObserver,
                liveContentRecyclerView);
        // The first load must come after the helper exists. The retry and pull listeners above
        // read the field only when they fire.
        historyLiveRequestHelper.startRequest(0, false);
    }

    private void initView() {
        goback = findViewById(R.id.iv_plan_activity_back);
        liveCover = (ImageView) findViewById(R.id.live_cover);
        liveName = (TextView) findViewById(R.id.live_name);
        liveDate = (TextView) findViewById(R.id.live_date);
        liveCountDown = (TextView) findViewById(R.id.live_count_down);
        liveEnterRoom = (TextView) findViewById(R.id.enter_live_room);
        liveContentRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.live_content_recycler_view);
        liveBottomBar = findViewById(R.id.live_bottom_bar);
        livePrice = (TextView) findViewById(R.id.live_price);
        livePay = findViewById(R.id.live_pay);
    }

    private void bindView() {
        if (curLiveInfo != null) {
            Picasso.with(this).load(curLiveInfo.cover).config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.plan_icon_big_loading)
                    .error(R.mipmap.plan_icon_big_error).fit()
                    .into(liveCover);
            liveName.setText(curLiveInfo.title);
            // Start and end are stored in seconds and turned into milliseconds here.
            liveDate.setText(TimeUtil.getLiveDate(curLiveInfo.liveStart * 1000L, curLiveInfo.liveEnd * 1000L));
            changePayBottomBarWithJoinStatus();
            livePrice.setText(getString(R.string.price, curLiveInfo.price));
        }
    }

    private void changePayBottomBarWithJoinStatus() {
        if (curLiveInfo != null) {
            // joinStatus 1 hides the pay bar and any other value shows it. The same value decides
            // room entry in onClick.
            if (curLiveInfo.joinStatus == 1) {
                hidePayBottomBar();
            } else {
                showPayBottomBar();
            }
        }
    }

    private void showPayBottomBar() {
        liveBottomBar.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) liveContentRecyclerView.getLayoutParams();
        // The list's bottom margin is set to the bar's layout height so the bar does not cover the
        // last items. hidePayBottomBar sets it back to 0.
        marginLayoutParams.bottomMargin = liveBottomBar.getLayoutParams().height;
        liveContentRecyclerView.setLayoutParams(marginLayoutParams);
    }

    private void hidePayBottomBar() {
        liveBottomBar.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) liveContentRecyclerView.getLayoutParams();
        marginLayoutParams.bottomMargin = 0;
        liveContentRecyclerView.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onClick(View view) {
        if (view == goback) {
            onBackPressed();
        } else if (view == liveEnterRoom) {
            if (curLiveInfo != null) {
                if (curLiveInfo.joinStatus == 1) {
                    // Users who have joined go straight to the video; others get the buy prompt.
                    RedirectUtil.gotoLiveVideo(this, 1, null);
                } else {
                    goToBuyDialog.show();
                }
            }
        } else if(view == livePay){
            RedirectUtil.gotoIndentGenerate(this, 1);
        }
    }

    private BaseDialog.OnBaseDialogClickListener gotoBuyDialogClickLsr =
            new BaseDialog.OnBaseDialogClickListener() {
                @Override
                public void onLeftClick(TextView leftTextView) {
                    goToBuyDialog.dismiss();
                }

                @Override
                public void onRightClick(TextView rightTextView) {
                    RedirectUtil.gotoIndentGenerate(LiveContentActivity.this, 1);
                    goToBuyDialog.dismiss();
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies joinStatus and redraws the list on each resume, so changes made to
        // curLiveInfo elsewhere show up on return.
        changePayBottomBarWithJoinStatus();
        if (liveContentAdapter != null) {
            liveContentAdapter.notifyDataSetChanged();
        }
        if (curLiveInfo != null) {
            if (System.currentTimeMillis() < curLiveInfo.liveStart * 1000L) {
                // hide the enter button and count down to five minutes before the start
                liveEnterRoom.setVisibility(View.GONE);
                liveCountDown.setVisibility(View.VISIBLE);
                // Counts down to five minutes (300000 ms) before the start. For a start at 10:00
                // resumed at 9:00, that is 3,300,000 ms, or 55 minutes. With under five minutes
                // left, the duration is zero or negative, the timer finishes at once, and entry
                // opens early.
                startCountDown(curLiveInfo.liveStart * 1000L - System.currentTimeMillis() - 300000L);
            } else if (System.currentTimeMillis() >= curLiveInfo.liveEnd * 1000L) {
                // The session is already over. The handler path is reused so the ended state is
                // set in one place.
                liveOverHandler.sendEmptyMessage(LIVE_OVER_KEY);
            } else {
                liveCountDown.setVisibility(View.GONE);
                liveEnterRoom.setVisibility(View.VISIBLE);
                liveEnterRoom.setText(getString(R.string.enter_live));
                liveEnterRoom.setEnabled(true);
                // The session is in progress: entry is enabled now and the end is scheduled at
                // liveEnd.
                startScheduleLiveEnd();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both timers are stopped here and rebuilt in onResume, so they do not keep ticking while
        // the screen is paused.
        stopCountDown();
        if (liveOverTimer != null) {
            liveOverTimer.cancel();
            liveOverTimer = null;
        }
        Timber.d("----start schedule live end :");
    }

    public void startCountDown(long time) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every second; onTick formats the remaining time for liveCountDown.
        countDownTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String dateString;
                // A day or more shows whole days only; for example, 90,000,000 ms shows 1.
                if (millisUntilFinished >= 24 * 60 * 60 * 1000) {
                    dateString = (millisUntilFinished / (24 * 60 * 60 * 1000)) + "天";
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    // GMT turns the remaining milliseconds into an elapsed clock with no zone
                    // offset; for example, 3,725,000 ms formats as 01:02:05.
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-0:00"));
                    dateString = simpleDateFormat.format(new Date(millisUntilFinished));
                }
                liveCountDown.setText(getString(R.string.live_description_count_down, dateString));
            }

            @Override
            public void onFinish() {
                // Reaching zero opens the room and hands over to the end timer.
                liveEnterRoom.setVisibility(View.VISIBLE);
                liveCountDown.setVisibility(View.GONE);
                liveEnterRoom.setText(getString(R.string.enter_live));
                liveEnterRoom.setEnabled(true);
                startScheduleLiveEnd();
            }
        };
        countDownTimer.start();
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startScheduleLiveEnd() {
        // Cancels any earlier timer so only one end task is pending.
        if (liveOverTimer != null) {
            liveOverTimer.cancel();
            liveOverTimer = null;
        }
        liveOverTimer = new Timer();
        // Scheduled at an absolute time. A time already in the past makes the task run at once.
        liveOverTimer.schedule(new LiveOverTimerTask(), new Date(curLiveInfo.liveEnd * 1000L));
        Timber.d("----start schedule live end :");
    }

    private class LiveOverTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message and leaves the view changes to
            // the handler.
            liveOverHandler.sendEmptyMessage(LIVE_OVER_KEY);
        }
    }

    private class LiveOverHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LIVE_OVER_KEY) {
                // Ended state: entry is disabled under the end label and the pay bar is hidden,
                // whatever joinStatus says.
                liveCountDown.setVisibility(View.GONE);
                liveEnterRoom.setVisibility(View.VISIBLE);
                liveEnterRoom.setText(getString(R.string.live_end));
                liveEnterRoom.setEnabled(false);
                hidePayBottomBar();
                Timber.d("----live end :");
            }
        }
    }

    private class HistoryLiveRequestHelper extends PullRequestPromptHelper {

        public HistoryLiveRequestHelper(Activity activity, PromptChangeObserver footerPromptChangeObserver, @NonNull PullToRefreshRecyclerView pullToRefreshRecyclerView) {
            super(activity, footerPromptChangeObserver, pullToRefreshRecyclerView);
        }

        @Override
        protected boolean onStartRequest(int startOffset, boolean isPull, Response.Listener<String> responseLsr, Response.ErrorListener errorListener) {
            // Drops an earlier history request still in flight, so only the latest request's reply
            // is applied.
            VolleyAPI.getInstance().cancelRequest("getLivePastList");
            return VolleyAPI.getInstance().getLivePastList(
                    MyApplication.getInstance().getMyUid(), -1, startOffset, "getLivePastList", responseLsr, errorListener);
        }

        @Override
        protected boolean onRequestSuccess(boolean isAppend, String response) {
            // A fresh load replaces the list; an appended page adds to it.
            if (!isAppend) {
                livePastInfos.clear();
            }
            ArrayList<LiveHistoryInfo> requestHistoryInfos = JsonUtil.parseHistoryLiveInfos(response);
            // An appended page that parses to null or to an empty list is reported by toast as the
            // last page.
            if (isAppend && (requestHistoryInfos == null || requestHistoryInfos.isEmpty())) {
                // no more data
                ToastUtil.showToast(getString(R.string.have_no_next_page));
            }
            if (requestHistoryInfos != null) {
                int needHandleListSize = requestHistoryInfos.size();
                // Each response adds at most three items; for example, a page of 5 adds its first
                // 3, and the next offset grows by 3.
                if (needHandleListSize > MAX_HISTORY_LIVE_ITEM_SHOW_NUM) {
                    // just need show max items
                    needHandleListSize = MAX_HISTORY_LIVE_ITEM_SHOW_NUM;
                }
                livePastInfos.addAll(requestHistoryInfos.subList(0, needHandleListSize));
            }
            liveContentAdapter.notifyDataSetChanged();
            // Returns whether the list is empty after the merge, for the base class to act on.
            return livePastInfos.isEmpty();
        }

        @Override
        protected void onRequestFail(String failString, boolean isAppend, boolean isPull) {
            // Failure handling is left entirely to PullRequestPromptHelper.
            super.onRequestFail(failString, isAppend, isPull);

        }
    }
}
