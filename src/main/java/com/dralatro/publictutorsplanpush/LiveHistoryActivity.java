/*
 * Shows the current user's past live sessions in a vertical pull-to-refresh list that loads in
 * both directions. Pulling down reloads from offset 0, and pulling up loads more from the current
 * list size. A nested helper sends the Volley request and merges the parsed results into
 * liveHistoryInfos, which is shared with the adapter, so the adapter shows changes after
 * notifyDataSetChanged. The refresh listener is registered before the helper exists, but it reads
 * the helper field only when a pull happens, and by then the end of onCreate has assigned it.
 */
package com.dralatro.publictutorsplanpush;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dralatro.adapter.LiveHistoryAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.data.LiveHistoryInfo;
import com.dralatro.helper.PullRequestPromptHelper;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;

public class LiveHistoryActivity extends BaseActivity implements View.OnClickListener {

    PullToRefreshRecyclerView liveHistoryRecycler;
    LiveHistoryAdapter liveHistoryAdapter;
    RequestLiveHistoryHelper requestLiveHistoryHelper;
    /**
     * The adapter is built on this same list instance, so it is only changed in place (clear,
     * addAll); reassigning it would leave the adapter showing a stale list.
     */
    ArrayList<LiveHistoryInfo> liveHistoryInfos = new ArrayList<>();
    final PullToRefreshBase.Mode PULL_MODE = PullToRefreshBase.Mode.BOTH;
    View goBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_history);
        liveHistoryRecycler = (PullToRefreshRecyclerView) findViewById(R.id.live_history_list);
        goBack = findViewById(R.id.go_back);
        goBack.setOnClickListener(this);
        liveHistoryAdapter = new LiveHistoryAdapter(this, liveHistoryInfos);
        liveHistoryAdapter.setRequestAgainClickListener(onRequestAgainClickListener);
        liveHistoryRecycler.getRefreshableView().setAdapter(liveHistoryAdapter);
        liveHistoryRecycler.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        liveHistoryRecycler.setScrollingWhileRefreshingEnabled(false);
        liveHistoryRecycler.setMode(PULL_MODE);
        // The arguments select only the end loading layout, so these labels apply to the pull-up
        // footer and the pull-down header keeps its defaults.
        ILoadingLayout loadingLayout = liveHistoryRecycler.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(getString(R.string.pull_refresh_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_refresh_release));
        liveHistoryRecycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                requestLiveHistoryHelper.startRequest(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Using the loaded count as the offset pages forward; for example, with 20 items
                // shown, the next request starts at offset 20.
                requestLiveHistoryHelper.startRequest(liveHistoryInfos.size(), true);
            }
        });
        requestLiveHistoryHelper = new RequestLiveHistoryHelper(this, liveHistoryAdapter.getPromptObserver(), liveHistoryRecycler);
        // The first load starts at offset 0 as a non-pull request, because no gesture started it.
        requestLiveHistoryHelper.startRequest(0, false);
    }

    @Override
    public void onClick(View v) {
        if (v == goBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (liveHistoryAdapter != null) {
            // The list is refreshed on every resume, so the rows are redrawn from the shared list.
            liveHistoryAdapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener onRequestAgainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry from the adapter's prompt reloads the first page instead of resuming a
            // partial page.
            requestLiveHistoryHelper.startRequest(0, false);
        }
    };

    private class RequestLiveHistoryHelper extends PullRequestPromptHelper {

        public RequestLiveHistoryHelper(Activity activity, PromptChangeObserver footerPromptChangeObserver,
                                               @NonNull PullToRefreshRecyclerView pullToRefreshRecyclerView) {
            super(activity, footerPromptChangeObserver, pullToRefreshRecyclerView);
        }

        @Override
        protected boolean onStartRequest(int startOffset, boolean isPull, Response.Listener<String> responseLsr,
                                         Response.ErrorListener errorListener) {
            // Cancelling by the shared tag first means an older request still in flight cannot
            // deliver its response after this newer one.
            VolleyAPI.getInstance().cancelRequest("getLiveHistoryList");
            // The helper's request result is the boolean that getLivePastList returns, passed
            // through unchanged; startOffset and the tag are forwarded as given.
            return VolleyAPI.getInstance().getLivePastList(MyApplication.getInstance().getMyUid(), -1,
                    startOffset, "getLiveHistoryList", responseLsr, errorListener);
        }

        @Override
        protected boolean onRequestSuccess(boolean isAppend, String response) {
            // A non-append result replaces the list; an append result keeps the existing rows and
            // adds to them.
            if (!isAppend) {
                liveHistoryInfos.clear();
            }
            ArrayList<LiveHistoryInfo> requestHistoryInfos = JsonUtil.parseHistoryLiveInfos(response);
            // An append that parses to null or to no items means there is no further page, so the
            // user is told.
            if (isAppend && (requestHistoryInfos == null || requestHistoryInfos.isEmpty())) {
                ToastUtil.showToast(getString(R.string.have_no_next_page));
            }
            // A null parse adds nothing, so a failed non-append parse leaves the list empty after
            // the clear above.
            if (requestHistoryInfos != null) {
                liveHistoryInfos.addAll(requestHistoryInfos);
            }
            liveHistoryAdapter.notifyDataSetChanged();
            // tells the helper whether the list is empty
            return liveHistoryInfos.isEmpty();
        }
    }
}
