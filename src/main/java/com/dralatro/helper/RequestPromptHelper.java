/*
 * Runs a paged list request and keeps a prompt view (loading, empty, no network, try again, not
 * logged in) in step with it through a PromptChangeObserver. startRequest records whether the load
 * is a pull or an append, then calls onCheckBeforeRequest, onBeforeStartRequest, the subclass's
 * onStartRequest and onAfterStartRequest in that order; one ResponseListener receives both the
 * response and the Volley error. Results go to the subclass's onRequestSuccess or to
 * onRequestFail, then to the matching UI hook, and subclasses extend these protected hooks by
 * calling super.
 */
package com.dralatro.helper;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.holder.BasePromptHolder;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.ToastUtil;

import timber.log.Timber;

public abstract class RequestPromptHelper {

    private static final String FAIL_NO_NETWORK = "failNoNetwork";
    private static final String FAIL_UNDEFINED = "failUndefined";

    private ResponseListener responseListener;
    private PromptChangeObserver promptChangeObserver;
    private Activity mActivity;

    /**
     * Set by each startRequest and read by the ResponseListener when a reply arrives, so a reply
     * is handled with the flags of the latest call, not of the call that sent it.
     */
    private boolean isPull = false;
    private boolean isAppend = false;
    private boolean isCheckLogin = true;

    public RequestPromptHelper(Activity activity, PromptChangeObserver promptChangeObserver) {
        this.promptChangeObserver = promptChangeObserver;
        responseListener = new ResponseListener();
        mActivity = activity;
    }

    protected boolean onCheckBeforeRequest() {
        // When not logged in, no request is sent and MODE_NO_LOGIN is shown. This step needs a
        // non-null observer.
        if (isCheckLogin && !MyApplication.getInstance().isLogin()) {
            promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_LOGIN);
            return false;
        }
        return true;
    }

    /**
     * @param isAppend true 如果是加载更多
     * @param isPull   true 如果是下拉刷新
     */
    protected void onBeforeStartRequest(boolean isAppend, boolean isPull) {
        if (promptChangeObserver != null) {
            // For load-more (offset > 0), the list stays visible with MODE_NO_PROMPT. A pull relies
            // on its header, so no prompt changes.
            if (isAppend) {
                promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_PROMPT);
            } else if (!isPull) {
                promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_LOADING);
            }
        }
    }

    /**
     * When onStartRequest sent nothing, a no-network toast shows and the prompt follows the same
     * append and pull rule as onBeforeStartRequest, with MODE_NO_NET in place of MODE_LOADING;
     * onRequestFail then gets FAIL_NO_NETWORK.
     */
    protected void onAfterStartRequest(boolean isStartSuccess, boolean isAppend, boolean isPull) {
        if (!isStartSuccess) {
            if (promptChangeObserver != null) {
                ToastUtil.showToast(mActivity.getString(R.string.no_network));
                if (isAppend) {
                    promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_PROMPT);
                } else if (!isPull) {
                    promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_NET);
                }
            }
            onRequestFail(FAIL_NO_NETWORK, this.isAppend, this.isPull);
        }
    }

    /**
     * Sends the request with the given listeners and returns whether it was sent; offset 0 makes
     * it a non-append load.
     */
    protected abstract boolean onStartRequest(int offset, boolean isPull, Response.Listener<String> responseListener, Response.ErrorListener errorListener);

    /**
     * Return true when the parsed data is empty; that selects MODE_NO_CONTENT over MODE_NO_PROMPT.
     */
    protected abstract boolean onRequestSuccess(boolean isAppend, String response);

    protected void onUpdateUIWhenRequestSuccess(boolean isDataEmpty, boolean isPull, boolean isAppend) {
        if (promptChangeObserver != null) {
            if (isDataEmpty) {
                promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_CONTENT);
            } else {
                promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_PROMPT);
            }
        }
    }

    /**
     * Only an expired login acts here, clearing the account and going to login while the app still
     * reports a logged-in user; subclasses may react to other fail strings.
     */
    protected void onRequestFail(String failString, boolean isAppend, boolean isPull) {
        if (failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE) && MyApplication.getInstance().isLogin()) {
            LoginUtil.clearAccountInfoAndReLogin(mActivity);
        }
    }

    /**
     * A system-time error string is also toasted as it is. An append failure keeps the list with
     * MODE_NO_PROMPT; other failures go to updateFailPrompt.
     */
    protected void onUpdateUIWhenRequestFail(String failString, boolean isAppend, boolean isPull) {
        if (promptChangeObserver != null) {

            if (failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_SYSTEM_TIME_ERROR)) {
                ToastUtil.showToast(failString);
            }

            if (isAppend) {
                promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_PROMPT);
            } else {
                if (isPull) {
                    // A failed pull over a list already in MODE_NO_PROMPT keeps the list instead
                    // of replacing it with a fail prompt.
                    if (promptChangeObserver.getCurrentPromptMode() != BasePromptHolder.MODE_NO_PROMPT) {
                        updateFailPrompt(failString);
                    }
                } else {
                    updateFailPrompt(failString);
                }
            }
        }
    }

    /**
     * FAIL_NO_NETWORK maps to MODE_NO_NET and an expired login to MODE_NO_LOGIN; any other
     * failure, including FAIL_UNDEFINED, maps to MODE_TRY_AGAIN.
     */
    private void updateFailPrompt(String failString) {
        if (failString.equals(FAIL_NO_NETWORK)) {
            promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_NET);
        } else if (failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE)) {
            promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_LOGIN);
        } else {
            promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_TRY_AGAIN);
        }
    }

    public void startRequest(int startOffset, boolean isPull) {
        this.isPull = isPull;
        // Any offset above 0 counts as loading more: startRequest(20, false) appends, while
        // startRequest(0, true) is a pull refresh.
        this.isAppend = startOffset > 0;

        boolean isReady = onCheckBeforeRequest();
        if (!isReady) {
            return;
        }

        onBeforeStartRequest(this.isAppend, this.isPull);

        boolean isSentRequest = onStartRequest(startOffset, this.isPull, responseListener, responseListener);

        onAfterStartRequest(isSentRequest, this.isAppend, this.isPull);
    }

    private class ResponseListener implements Response.ErrorListener, Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            Timber.v("---getCourse---" + response);
            //Activity is destroyed,not process response
            if (mActivity.isFinishing()) {
                Timber.v("---response stop when finishing");
                return;
            }

            // The parsed status string is compared with the success text in the case label; any
            // other value, including a login or time error, takes the fail path.
            String responseString = JsonUtil.parseResponseStatusJson(response);
            switch (responseString) {
                case "\u6210\u529f\u8fd4\u56de\u8bf7\u6c42\u7ed3\u679c":
                    //success
                    boolean isEmpty = onRequestSuccess(isAppend, response);
                    onUpdateUIWhenRequestSuccess(isEmpty, isPull, isAppend);
                    break;
                default:
                    //request fail
                    onRequestFail(responseString, isAppend, isPull);
                    onUpdateUIWhenRequestFail(responseString, isAppend, isPull);
                    break;
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed page load is toasted because the append path otherwise keeps MODE_NO_PROMPT
            // and shows nothing.
            if (isAppend){
                ToastUtil.showToast(mActivity.getString(R.string.request_next_page_fail));
            }
            // Checks the network at error time: none gives FAIL_NO_NETWORK and MODE_NO_NET,
            // anything else FAIL_UNDEFINED and MODE_TRY_AGAIN, subject to the append and pull
            // rules.
            if (NetUtil.getNetworkState(mActivity) == NetworkReceiver.NETWORK_NONE) {
                onRequestFail(FAIL_NO_NETWORK, isAppend, isPull);
                onUpdateUIWhenRequestFail(FAIL_NO_NETWORK, isAppend, isPull);
            } else {
                onRequestFail(FAIL_UNDEFINED, isAppend, isPull);
                onUpdateUIWhenRequestFail(FAIL_UNDEFINED, isAppend, isPull);
            }
        }
    }

    /**
     * 在网络状态发生变化的时候进行提示
     *
     * @param netState        网络状态 见NetUtil
     * @param isShowNoNetwork 当网络不可用时，是否显示无网络提示
     */
    public void notifyNetworkChange(int netState, boolean isShowNoNetwork) {
        // Only a lost network is acted on; regaining it leaves the prompt for the next request to
        // update. Needs a non-null observer, as do the methods below.
        if (netState == NetworkReceiver.NETWORK_NONE && isShowNoNetwork) {
            promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_NET);
        }
    }

    /**
     * 当退出登录的时候需要把提示弹框隐藏
     */
    public void notifyUserExit() {
        // Switches to MODE_NO_LOGIN, which refreshPromptWithData then leaves alone until a later
        // request changes it.
        promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_LOGIN);
    }

    /**
     * MODE_NO_LOGIN, MODE_LOADING, MODE_NO_NET and MODE_TRY_AGAIN are left alone, so a loading,
     * fail or login prompt is not overwritten by local data changes.
     */
    public void refreshPromptWithData(boolean isEmpty) {
        int currentMode = promptChangeObserver.getCurrentPromptMode();
        if (currentMode != BasePromptHolder.MODE_NO_LOGIN &&
                currentMode != BasePromptHolder.MODE_LOADING &&
                currentMode != BasePromptHolder.MODE_NO_NET &&
                currentMode != BasePromptHolder.MODE_TRY_AGAIN) {
            if (isEmpty) {
                promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_CONTENT);
            } else {
                promptChangeObserver.notifyPromptChange(BasePromptHolder.MODE_NO_PROMPT);
            }
        }
    }

    public int getCurrentPromptMode() {
        return promptChangeObserver.getCurrentPromptMode();
    }

}
