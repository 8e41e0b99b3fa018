/*
 * Pages the user's orders from the server five at a time into a list that loads more when pulled
 * up from its end. A status view covers the first page's loading, empty and failure states.
 * onCreate builds the toolbar and list, then asks for offset 0 if a user is logged in. Pulling up,
 * or tapping retry on the status view, requests the next page with the adapter's current item
 * count as offset. Each response appends to the adapter and ends the pull animation. Tapping a
 * video order opens its course, and tapping a live order shows a hint.
 */
package com.dralatro.publictutorsplanpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;
import com.dralatro.adapter.MyOrderAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.IndentInfo;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.FixedItemDecoration;
import com.dralatro.widget.LoadStatusView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 我的订单
 */

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    /**标题栏*/
    TextView tvBack;
    TextView tvTitle;
    TextView tvAction;

    LoadStatusView lsvLoadStatus;
    PullToRefreshRecyclerView ptrrcvMyOrder;

    /**适配器*/
    MyOrderAdapter myOrderAdapter;

    /**跳转到我的订单页面*/
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MyOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initToolBar();
        initViews();
        if (MyApplication.getInstance().isLogin()) {
            // First page: limit 5, offset 0.
            requestMyAllOrder(5, 0);
        } else {
            // With no login no request is made, so the status view shows the empty tip straight
            // away.
            lsvLoadStatus.setStatus(LoadStatusView.TIP_EMPTY);
            ptrrcvMyOrder.onRefreshComplete();
        }
    }

    /**初始化标题栏*/
    private void initToolBar() {
        tvBack = (TextView) findViewById(R.id.titlebar_back);
        tvTitle = (TextView) findViewById(R.id.titlebar_title);
        tvAction = (TextView) findViewById(R.id.titlebar_action);
        tvBack.setText("返回");
        tvTitle.setText("我的订单");
        tvAction.setVisibility(View.GONE);
        tvBack.setOnClickListener(this);
    }

    /**初始化页面*/
    private void initViews() {
        ptrrcvMyOrder = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_card);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                                                LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        int height = getResources().getDimensionPixelSize(R.dimen.item_divider_height);
        FixedItemDecoration mDividerLine = new FixedItemDecoration(this, 0, 0 , height, height);
        myOrderAdapter = new MyOrderAdapter(this);
        ptrrcvMyOrder.getRefreshableView().setLayoutManager(layoutManager);
        ptrrcvMyOrder.getRefreshableView().setHasFixedSize(true);
        ptrrcvMyOrder.getRefreshableView().setNestedScrollingEnabled(false);
        ptrrcvMyOrder.getRefreshableView().addItemDecoration(mDividerLine);
        ptrrcvMyOrder.getRefreshableView().setAdapter(myOrderAdapter);
        // Only a pull up at the bottom triggers onRefreshListener, so a pull means "load more",
        // not reload.
        ptrrcvMyOrder.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrrcvMyOrder.setScrollingWhileRefreshingEnabled(false);
        // The flags pick the end (footer) loading layout only, which is the one PULL_FROM_END
        // shows.
        ILoadingLayout loadingLayout = ptrrcvMyOrder.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(getString(R.string.pull_refresh_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_refresh_release));

        ptrrcvMyOrder.setOnRefreshListener(onRefreshListener);
        myOrderAdapter.setOnItemClickListener(onRecyclerViewItemClickListener);

        lsvLoadStatus = (LoadStatusView) findViewById(R.id.lsv_order_loadstatus);
        lsvLoadStatus.setRefreshListener(new LoadStatusView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                // After a failed first page the adapter is empty, so the offset is 0 and the first
                // page is requested again.
                int offset = myOrderAdapter.getItemCount();
                requestMyAllOrder(5,offset);
            }
        });
    }

    /**加载我的订单*/
    private void requestMyAllOrder(int limit, final int offset) {
        // Any request still pending under the same tag is cancelled first, so at most one page
        // request is in flight.
        VolleyAPI.getInstance().cancelRequest("getUserAllOrders");
        boolean ret = VolleyAPI.getInstance().getUserAllOrders(
                MyApplication.getInstance().getMyUid(), limit, offset,
                "getUserAllOrders",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.v("-----onResponse-----" + response) ;
                try {
                    JSONObject json = new JSONObject(response);
                    // On success the page is appended for every offset, including an empty page.
                    if (json.has("status") && 1 == json.getInt("status")) {
                        List<IndentInfo> indentInfoList = JsonUtil.parseIndentInfoFromData(
                                json.getJSONArray("data"));
                        myOrderAdapter.addData(indentInfoList);
                        ptrrcvMyOrder.onRefreshComplete();
                        // Offset 0 marks the first page: the status view hides or shows the empty
                        // tip. For later pages an empty result only shows a "no more" toast.
                        if (offset == 0) {
                            if (indentInfoList.size() > 0) {
                                lsvLoadStatus.setStatus(LoadStatusView.GONE);
                            } else {
                                lsvLoadStatus.setStatus(LoadStatusView.TIP_EMPTY);
                            }
                        } else {
                            if (indentInfoList.size() == 0) {
                                ToastUtil.showToast("没有更多了哦");
                            }
                        }
                        // Returning here skips the shared failure handling at the end of
                        // onResponse.
                        return;
                    } else if (json.has("errno")) {
                        int errno = json.optInt("errno");
                        if (errno == ConstantCode.NOT_LOGIN) {
                            ToastUtil.showToast(getString(R.string.account_offline));
                            lsvLoadStatus.setStatus(LoadStatusView.TIP_EMPTY);
                            ptrrcvMyOrder.onRefreshComplete();
                            return;
                        } else if (errno == ConstantCode.SYSTEM_TIME_ERROR) {
                            ToastUtil.showToast(R.string.system_time_error);
                            ptrrcvMyOrder.onRefreshComplete();
                            if (offset == 0) {
                                lsvLoadStatus.setStatus(LoadStatusView.TIP_FAIL);
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Generic failure: a toast, the pull animation is stopped, and the failure tip is
                // shown only for the first page.
                ToastUtil.showToast("加载失败");
                ptrrcvMyOrder.onRefreshComplete();
                if (offset == 0) {
                    lsvLoadStatus.setStatus(LoadStatusView.TIP_FAIL);
                }
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("-----onErrorResponse-----" + error);
                        ToastUtil.showToast("加载失败");
                        ptrrcvMyOrder.onRefreshComplete();
                        if (offset == 0) {
                            lsvLoadStatus.setStatus(LoadStatusView.TIP_FAIL);
                        }
                    }
        });
        // The LOADING state is shown only for the first page; later pages rely on the footer
        // animation. A false return is handled at once as a network error.
        if (ret) {
            if (offset == 0) {
                lsvLoadStatus.setStatus(LoadStatusView.LOADING);
            }
        } else {
            ToastUtil.showToast("网络异常");
            ptrrcvMyOrder.onRefreshComplete();
            if (offset == 0) {
                lsvLoadStatus.setStatus(LoadStatusView.TIP_FAIL);
            }
        }
    }

    private PullToRefreshBase.OnRefreshListener<RecyclerView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            Timber.v("---onRefresh---");
            int offset = myOrderAdapter.getItemCount();
            // A page count that is not a multiple of 5 means the last page came back short, so no
            // request is made. For example, 12 items gives 12 % 5 = 2, which shows a toast, while
            // 10 items requests limit 5 at offset 10. When the count is an exact multiple, one
            // more request is made, and an empty reply then shows the toast from onResponse.
            if (offset % 5 > 0 ) {
                ToastUtil.showToast("没有更多了哦");
                ptrrcvMyOrder.onRefreshComplete();
            } else {
                requestMyAllOrder(5, offset);
            }
        }
    };

    private MyOrderAdapter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener = new MyOrderAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, MyOrderAdapter.ViewName viewName, int position) {
            Timber.v("---onItemClick---" + viewName + ", " + position);
            if (viewName == MyOrderAdapter.ViewName.ITEM) {
                // position indexes the adapter's data list. Orders with no item or an empty type
                // are ignored.
                IndentInfo indentInfo = myOrderAdapter.getData().get(position);
                if (indentInfo == null || TextUtils.isEmpty(indentInfo.type)) {
                    return;
                }
                if (indentInfo.type.equals("video")) {
                    // Only the "video" and "live" types react; any other type does nothing.
                    RedirectUtil.goIntoCourse(MyOrderActivity.this, myOrderAdapter.getData().get(position).courseId);
                } else if (indentInfo.type.equals("live")) {
                    ToastUtil.showToast("直播订单无法直接进入观看哦，请从：首页-本周直播，进入观看");
                }
            } else if (viewName == MyOrderAdapter.ViewName.STATUS) {

            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, in initToolBar.
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
