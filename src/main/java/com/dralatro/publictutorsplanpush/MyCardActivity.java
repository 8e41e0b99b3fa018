/*
 * Lists the logged-in user's study cards, 10 per request, using the adapter's current item count
 * as the next offset. A pull from the list end or the status view's retry loads the next page. The
 * toolbar action opens card exchange for a result, and a matching result clears the list and
 * reloads from offset 0. On an item, the use-rule button opens a dialog with that card's number,
 * and the use button only shows a toast.
 */
package com.dralatro.publictutorsplanpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;
import com.dralatro.adapter.MyCardAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.CardInfo;
import com.dralatro.dialog.BaseDialog;
import com.dralatro.dialog.NormalDialog;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.FixedItemDecoration;
import com.dralatro.widget.LoadStatusView;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MyCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code sent to card exchange. The matching result code below must come back for the
     * list to reload.
     */
    public static final int CARD_EXCHANGE_REQUEST_CODE = 1;
    public static final int CARD_EXCHANGE_RESULT_CODE = 1;

    TextView tvBack, tvTitle, tvAction;
    LoadStatusView lsvLoadStatus;
    PullToRefreshRecyclerView ptrrcvMyCard;
    MyCardAdapter myCardAdapter;
    NormalDialog mUseRuleDialog;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MyCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);

        initToolBar();
        initViews();
        // When logged out, no request is made and the load status is set to TIP_EMPTY, the same as
        // an empty list.
        if (MyApplication.getInstance().isLogin()) {
            // First page: 10 cards from offset 0.
            requestMyCard(10, 0);
        } else {
            lsvLoadStatus.setStatus(LoadStatusView.TIP_EMPTY);
            // Also ends any refresh indicator the list may show.
            ptrrcvMyCard.onRefreshComplete();
        }
    }

    private void initToolBar() {
        tvBack = (TextView) findViewById(R.id.titlebar_back);
        tvTitle = (TextView) findViewById(R.id.titlebar_title);
        tvAction = (TextView) findViewById(R.id.titlebar_action);

        tvBack.setText("返回");
        tvTitle.setText("我的学习卡");
        tvAction.setText("兑换");

        tvAction.setVisibility(View.VISIBLE);

        tvBack.setOnClickListener(this);
        tvAction.setOnClickListener(this);
    }

    private void initViews() {
        ptrrcvMyCard = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_card);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        int height = getResources().getDimensionPixelSize(R.dimen.item_divider_height);
        FixedItemDecoration mDividerLine = new FixedItemDecoration(this, 0, 0, height, height);

        myCardAdapter = new MyCardAdapter(this);

        ptrrcvMyCard.getRefreshableView().setLayoutManager(layoutManager);
        ptrrcvMyCard.getRefreshableView().setHasFixedSize(true);
        ptrrcvMyCard.getRefreshableView().setNestedScrollingEnabled(false);
        ptrrcvMyCard.getRefreshableView().addItemDecoration(mDividerLine);
        ptrrcvMyCard.getRefreshableView().setAdapter(myCardAdapter);
        // Pulling only from the end makes the gesture load the next page rather than refresh the
        // top.
        ptrrcvMyCard.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrrcvMyCard.setScrollingWhileRefreshingEnabled(false);
        // The arguments (false, true) pick the end loading layout, the only one PULL_FROM_END
        // shows.
        ILoadingLayout layout = ptrrcvMyCard.getLoadingLayoutProxy(false, true);
        layout.setPullLabel(getString(R.string.pull_refresh_pull));
        layout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        layout.setReleaseLabel(getString(R.string.pull_refresh_release));
        ptrrcvMyCard.setOnRefreshListener(onRefreshListener);

        myCardAdapter.setOnItemClickListener(onRecyclerViewItemClickListener);

        lsvLoadStatus = (LoadStatusView) findViewById(R.id.lsv_card_loadstatus);
        lsvLoadStatus.setRefreshListener(new LoadStatusView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                // Retries from the number of rows already shown. With an empty list this asks for
                // offset 0 again.
                int offset = myCardAdapter.getItemCount();
                requestMyCard(10, offset);
            }
        });
    }

    /**
     * Cancels any request still in flight under the same tag, so only the latest call updates the
     * list. The load status view is changed only for offset 0: LOADING when sent, TIP_FAIL on
     * failure, TIP_EMPTY when empty, GONE when rows exist. Later pages report through toasts.
     */
    private void requestMyCard(int limit, final int offset) {
        // The same tag is passed to getUserCards below, so this cancel matches the previous call.
        VolleyAPI.getInstance().cancelRequest("getUserCards");
        // A false result means the request was not sent. That case is handled after the call,
        // without waiting for a callback.
        boolean ret = VolleyAPI.getInstance().getUserCards(MyApplication.getInstance().getMyUid(),
                limit, offset, "getUserCards", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.v("---requestMyCard---response=" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Success needs status exactly 1. A missing status falls through to the errno
                    // checks and then the generic failure.
                    if (json.has("status") && json.getInt("status") == 1) {
                        JSONArray dataArray = json.optJSONArray("data");
                        if (dataArray != null) {
                            List<CardInfo> infoList = JsonUtil.parseCardInfoFromData(dataArray);
                            // Rows are appended, never replaced. Only onActivityResult clears the
                            // adapter, which keeps getItemCount equal to the next offset.
                            myCardAdapter.addData(infoList);
                            ptrrcvMyCard.onRefreshComplete();
                            if (offset == 0) {
                                if (infoList.size() > 0) {
                                    lsvLoadStatus.setStatus(LoadStatusView.GONE);
                                } else {
                                    lsvLoadStatus.setStatus(LoadStatusView.TIP_EMPTY);
                                }
                            } else {
                                if (infoList.size() == 0) {
                                    ToastUtil.showToast("没有更多了哦");
                                }
                            }
                        } else {
                            ptrrcvMyCard.onRefreshComplete();
                            if (offset == 0) {
                                lsvLoadStatus.setStatus(LoadStatusView.TIP_EMPTY);
                            }
                        }
                        // Returning here skips the generic failure toast below.
                        return;
                    } else if (json.has("errno")) {
                        int errno = json.getInt("errno");
                        if (errno == ConstantCode.NOT_LOGIN) {
                            ToastUtil.showToast(getString(R.string.account_offline));
                            // Shows the account-offline message and the same TIP_EMPTY status as an
                            // empty list, whatever the offset.
                            lsvLoadStatus.setStatus(LoadStatusView.TIP_EMPTY);
                            ptrrcvMyCard.onRefreshComplete();
                            return;
                        } else if (errno == ConstantCode.SYSTEM_TIME_ERROR) {
                            ToastUtil.showToast(R.string.system_time_error);
                            ptrrcvMyCard.onRefreshComplete();
                            if (offset == 0) {
                                lsvLoadStatus.setStatus(LoadStatusView.TIP_FAIL);
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shared failure path: a toast, the refresh ended, and TIP_FAIL on the first page
                // only.
                ToastUtil.showToast("加载失败");
                ptrrcvMyCard.onRefreshComplete();
                if (offset == 0) {
                    lsvLoadStatus.setStatus(LoadStatusView.TIP_FAIL);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("---requestMyCard---error=" + error);
                ToastUtil.showToast("加载失败");
                ptrrcvMyCard.onRefreshComplete();
                if (offset == 0) {
                    lsvLoadStatus.setStatus(LoadStatusView.TIP_FAIL);
                }
            }
        });

        // LOADING is shown only after the request was accepted. A refused request shows the
        // network toast and TIP_FAIL instead.
        if (ret) {
            if (offset == 0) {
                lsvLoadStatus.setStatus(LoadStatusView.LOADING);
            }
        } else {
            ToastUtil.showToast("网络异常");
            ptrrcvMyCard.onRefreshComplete();
            if (offset == 0) {
                lsvLoadStatus.setStatus(LoadStatusView.TIP_FAIL);
            }
        }
    }

    private void showUseRuleDialog(String card) {
        // Any earlier dialog is dismissed first, so at most one is open and mUseRuleDialog always
        // refers to it.
        dismissUseRuleDialog();

        mUseRuleDialog = new NormalDialog(this);
        mUseRuleDialog.setMessageGravity(Gravity.START);
        mUseRuleDialog.setLeftBtnVisible(false);
        mUseRuleDialog.setOnBaseDialogClickListener(useRuleDialogClickLsr);
        mUseRuleDialog.setTitle(getString(R.string.mycard_dialog_title));
        // The card number fills the format placeholder in the dialog text.
        mUseRuleDialog.setMessage(String.format(Locale.getDefault(),
                getString(R.string.mycard_dialog_content), card));
        mUseRuleDialog.show();
    }

    private void dismissUseRuleDialog() {
        if (mUseRuleDialog != null) {
            mUseRuleDialog.dismiss();
            mUseRuleDialog = null;
        }
    }

    private PullToRefreshBase.OnRefreshListener<RecyclerView> onRefreshListener
            = new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            Timber.v("---onRefresh---");
            int offset = myCardAdapter.getItemCount();
            // Loads more only when the count is a multiple of 5. For example, 10 rows gives 10 % 5
            // = 0 and calls requestMyCard(10, 10). 13 rows gives 3, which shows the no-more toast
            // and ends the refresh without a request.
            if (offset % 5 > 0) {
                ToastUtil.showToast("没有更多了哦");
                ptrrcvMyCard.onRefreshComplete();
            } else {
                requestMyCard(10, offset);
            }
        }
    };

    private MyCardAdapter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener
            = new MyCardAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, MyCardAdapter.ViewName viewName, int position) {
            Timber.v("---onItemClick---" + viewName + ", " + position);
            if (viewName == MyCardAdapter.ViewName.USE) {
                ToastUtil.showToast("请到课程中心选购课程");
            } else if (viewName == MyCardAdapter.ViewName.USE_RULE) {
                // position indexes the adapter's data list, the same list the rows are drawn from.
                showUseRuleDialog(myCardAdapter.getData().get(position).cardSn);
            }
        }
    };

    BaseDialog.OnBaseDialogClickListener useRuleDialogClickLsr = new BaseDialog.OnBaseDialogClickListener() {
        @Override
        public void onLeftClick(TextView tvLeft) {

        }

        @Override
        public void onRightClick(TextView tvRight) {
            // The right button only closes the dialog and clears the field.
            dismissUseRuleDialog();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.titlebar_action:
                RedirectUtil.gotoCardExchange(this, CARD_EXCHANGE_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match. A cancelled or different result leaves the list unchanged.
        if (requestCode == CARD_EXCHANGE_REQUEST_CODE && resultCode == CARD_EXCHANGE_RESULT_CODE) {
            // Clearing first makes the reload start at offset 0 instead of appending after the old
            // rows.
            myCardAdapter.clearData();
            requestMyCard(10, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the exchange button follows login changes made in other
        // screens.
        if (MyApplication.getInstance().isLogin()) {
            tvAction.setVisibility(View.VISIBLE);
        } else {
            tvAction.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog before the activity goes away.
        dismissUseRuleDialog();
    }
}
