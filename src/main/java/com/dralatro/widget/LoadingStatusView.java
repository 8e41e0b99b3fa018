/*
 * A loading and tip overlay that, unlike LoadStatusView, has no hidden state and does not handle
 * taps itself. The loading animation starts once during inflation. setLoadStatus(int) picks the
 * message from the network state at call time and passes it to the private overload. That overload
 * switches the containers and picks the button label by comparing the message with string
 * resources. Callers attach their own click listener to the button, and can use isNetSetTip or
 * isDateSetTip to read which action the current label stands for.
 */
package com.dralatro.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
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

public class LoadingStatusView extends FrameLayout{

    public static final int LOADING = 0;
    public static final int TIP = 1;
    public static final int TIP_EMPTY = 2;

    private View loadingContainer;
    private View tipContainer;
    private TextView tipText;
    private TextView refresh;
    private ImageView animView;

    public LoadingStatusView(Context context) {
        this(context, null);
    }

    public LoadingStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.view_load_status, this);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        tipContainer = view.findViewById(R.id.load_tip_container);
        tipText = (TextView) view.findViewById(R.id.tv_load_tip);
        refresh = (TextView) view.findViewById(R.id.tv_tip_btn);
        animView = (ImageView) view.findViewById(R.id.iv_loading_anim);
        // The background must be an AnimationDrawable. It is started once here, not per status,
        // and keeps running while the loading container is hidden.
        AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
        animationDrawable.start();
    }

    public void setLoadStatus(int status) {
        String tip;
        // The message is chosen for every status, LOADING included, so the hidden tip text is
        // already filled when the view later switches to TIP.
        if(NetUtil.getNetworkState(getContext()) == NetworkReceiver.NETWORK_NONE) {
            tip = getResources().getString(R.string.tip_no_net);
        }else{
            tip = getResources().getString(R.string.tip_load_fail);
        }
        setLoadStatus(status, tip);
    }

    private void setLoadStatus(int status, String tip) {
        switch (status) {
            case LOADING:
                loadingContainer.setVisibility(View.VISIBLE);
                tipContainer.setVisibility(View.GONE);
                if(tip!=null) {
                    tipText.setText(tip);
                }
                break;
            case TIP:
                loadingContainer.setVisibility(View.GONE);
                tipContainer.setVisibility(View.VISIBLE);
                refresh.setVisibility(VISIBLE);
                if(tip != null) {
                    tipText.setText(tip);
                    // The label follows from string equality with the two resource messages. The
                    // public overload always passes one of them, so TIP always sets a label.
                    if(getContext() != null && tip.equals(getContext().getString(R.string.tip_load_fail))) {
                        refresh.setText(getContext().getString(R.string.click_refresh));
                    }else if(getContext() != null && tip.equals(getContext().getString(R.string.tip_no_net))){
                        refresh.setText(getContext().getString(R.string.click_set_net));
                    }
                }
                break;

            case TIP_EMPTY:
                loadingContainer.setVisibility(View.GONE);
                tipContainer.setVisibility(View.VISIBLE);
                // TIP_EMPTY shows whichever network message the public overload picked, with the
                // button hidden.
                tipText.setText(tip);
                refresh.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The listener goes straight onto the button and replaces any earlier one.
     */
    public void setRefreshLisnener(OnClickListener lisnener) {
        refresh.setOnClickListener(lisnener);
    }

    /**
     * 该提示信息是否是网络设置的提示
     */
    public boolean isNetSetTip(){
        // This reads the button's current label and is true only when it equals the set-network
        // string. Before any TIP status, it depends on the layout's initial text.
        return refresh != null && !TextUtils.isEmpty(refresh.getText()) && getContext() != null && refresh.getText().equals(getContext().getString(R.string.click_set_net));
    }

    /**
     * 该提示信息是否是时间设置的提示
     */
    public boolean isDateSetTip(){
        // This works like isNetSetTip but compares against the set-date string. This class only
        // ever sets the label to the refresh or set-network strings.
        return refresh != null && !TextUtils.isEmpty(refresh.getText()) && getContext() != null && refresh.getText().equals(getContext().getString(R.string.click_set_date));
    }

}
