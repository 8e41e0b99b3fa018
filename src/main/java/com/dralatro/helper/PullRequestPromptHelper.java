/*
 * Keeps a pull-to-refresh list in step with the request prompt flow it extends. The list's pull
 * mode is captured once in the constructor; a request not started by a pull turns pulling off
 * while it runs, and every way a request can end (not ready, failed start, success, failure, lost
 * network, logout) calls restoreRefreshing to stop the refresh animation and put that captured
 * mode back.
 */
package com.dralatro.helper;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.widget.PullToRefreshRecyclerView;

public abstract class PullRequestPromptHelper extends RequestPromptHelper {

    private PullToRefreshBase.Mode pullMode;
    private PullToRefreshRecyclerView pullToRefreshRecyclerView;

    public PullRequestPromptHelper(Activity activity, PromptChangeObserver footerPromptChangeObserver,
                                   @NonNull PullToRefreshRecyclerView pullToRefreshRecyclerView) {
        super(activity, footerPromptChangeObserver);
        this.pullToRefreshRecyclerView = pullToRefreshRecyclerView;
        // A mode set on the list after construction is overwritten the next time restoreRefreshing
        // runs.
        pullMode = pullToRefreshRecyclerView.getMode();
    }

    @Override
    protected boolean onCheckBeforeRequest() {
        boolean isReady = super.onCheckBeforeRequest();
        if (!isReady) {
            restoreRefreshing();
        }
        return isReady;
    }

    @Override
    protected void onBeforeStartRequest(boolean isAppend, boolean isPull) {
        super.onBeforeStartRequest(isAppend, isPull);
        // A pull already shows its header, so only a non-pull load stops any running refresh and
        // disables pulling, which keeps a pull from starting another load while it runs.
        if (!isPull) {
            if (pullToRefreshRecyclerView.isRefreshing()) {
                pullToRefreshRecyclerView.onRefreshComplete();
            }
            pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    protected void onAfterStartRequest(boolean isStartSuccess, boolean isAppend, boolean isPull) {
        super.onAfterStartRequest(isStartSuccess, isAppend, isPull);
        if (!isStartSuccess) {
            restoreRefreshing();
        }
    }


    @Override
    protected void onUpdateUIWhenRequestSuccess(boolean isDataEmpty, boolean isPull, boolean isAppend) {
        super.onUpdateUIWhenRequestSuccess(isDataEmpty, isPull, isAppend);
        restoreRefreshing();
    }

    @Override
    protected void onUpdateUIWhenRequestFail(String failString, boolean isAppend, boolean isPull) {
        super.onUpdateUIWhenRequestFail(failString, isAppend, isPull);
        restoreRefreshing();
    }

    @Override
    public void notifyNetworkChange(int netState, boolean isShowPrompt) {
        super.notifyNetworkChange(netState, isShowPrompt);
        // NETWORK_NONE is the state NetUtil.getNetworkState reports when there is no network.
        if (netState == NetworkReceiver.NETWORK_NONE) {
            restoreRefreshing();
        }
    }

    @Override
    public void notifyUserExit() {
        super.notifyUserExit();
        restoreRefreshing();
    }

    /**
     * Calling it twice does no harm: the refresh check skips a finished list and the mode is set
     * to the same value.
     */
    private void restoreRefreshing() {
        if (pullToRefreshRecyclerView.isRefreshing()) {
            pullToRefreshRecyclerView.onRefreshComplete();
        }
        pullToRefreshRecyclerView.setMode(pullMode);
    }

}
