/*
 * An overlay frame that shows a loading animation or a message with an optional action button, or
 * hides itself. Callers drive it through setStatus with one of the four constants. For a failure,
 * it checks the network at call time to choose between a no-network message with a settings action
 * and a load-failed message with a refresh action. onClick checks the network again at tap time,
 * so the action follows the current connection rather than the text shown.
 */
package com.dralatro.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.NetUtil;

/**
 * 加载的状态界面
 */

public class LoadStatusView extends FrameLayout implements View.OnClickListener {

    /**
     * These are the values setStatus accepts; any other value is ignored.
     */
    public static final int LOADING = 0;
    public static final int TIP_FAIL = 1;
    public static final int TIP_EMPTY = 2;
    public static final int GONE = 3;

    private View vLoadingContainer;
    //无内容或无网络的视图
    private View vTipContainer;
    private TextView tvTipText;
    private TextView tvRefresh;
    private ImageView ivAnimView;

    public LoadStatusView(Context context) {
        this(context, null);
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LoadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with this view as the root attaches the layout's children to this frame and
     * returns the frame itself, so the lookups search those children.
     */
    private void init() {
        View view = View.inflate(getContext(), R.layout.view_load_status, this);
        vLoadingContainer = view.findViewById(R.id.loadingContainer);
        vTipContainer = view.findViewById(R.id.load_tip_container);
        tvTipText = (TextView) view.findViewById(R.id.tv_load_tip);
        tvRefresh = (TextView) view.findViewById(R.id.tv_tip_btn);
        ivAnimView = (ImageView) view.findViewById(R.id.iv_loading_anim);
    }

    public void setStatus(int status) {
        switch (status) {
            case LOADING:
                setVisibility(VISIBLE);
                vLoadingContainer.setVisibility(View.VISIBLE);
                vTipContainer.setVisibility(View.GONE);
                // The image's background must be an AnimationDrawable. It is restarted each time
                // LOADING is set.
                AnimationDrawable animationDrawable = (AnimationDrawable) ivAnimView.getBackground();
                animationDrawable.start();
                break;
            case TIP_FAIL:
                setVisibility(VISIBLE);
                vLoadingContainer.setVisibility(View.GONE);
                vTipContainer.setVisibility(View.VISIBLE);
                // The button is shown again here because TIP_EMPTY hides it.
                tvRefresh.setVisibility(VISIBLE);
                //无网
                if(NetUtil.getNetworkState(getContext()) == NetworkReceiver.NETWORK_NONE) {
                    tvTipText.setText(getResources().getString(R.string.tip_no_net));
                    tvRefresh.setText(getContext().getString(R.string.click_set_net));
                //加载失败
                }else{
                    tvTipText.setText(getResources().getString(R.string.tip_load_fail));
                    tvRefresh.setText(getContext().getString(R.string.click_refresh));
                }
                tvRefresh.setOnClickListener(this);
                break;
            case TIP_EMPTY:
                setVisibility(VISIBLE);
                vLoadingContainer.setVisibility(View.GONE);
                vTipContainer.setVisibility(View.VISIBLE);
                // The empty message is a fixed literal, not a string resource.
                tvTipText.setText("暂无内容");
                tvRefresh.setVisibility(View.GONE);
                break;
            case GONE:
                // Only this frame is hidden. The inner containers keep their last visibility until
                // the next LOADING or tip state sets them again.
                setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Optional; refresh taps are dropped while it is null.
     */
    OnRefreshListener onRefreshListener=null;
    public interface OnRefreshListener{
        void onRefreshListener();
    }
    public void setRefreshListener(OnRefreshListener listener){
        onRefreshListener=listener;
    }

    @Override
    public void onClick(View v) {
        // Only the action button is registered with this listener, through setStatus(TIP_FAIL).
        // Until that call, taps never reach here.
        if (v == tvRefresh) {
            //无网络就打开设置
            if(NetUtil.getNetworkState(getContext()) == NetworkReceiver.NETWORK_NONE) {
                openSettings();
            //已经有网络就点击刷新按钮刷新
            }else {
                if(onRefreshListener != null) {
                    onRefreshListener.onRefreshListener();
                }
            }
        }
    }

    private void openSettings(){
        Intent intent = new Intent();
        // ACTION_SETTINGS opens the system settings screen, not a network-specific page.
        intent.setAction(Settings.ACTION_SETTINGS);
        getContext().startActivity(intent);
    }

}
