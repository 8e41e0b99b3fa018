/*
 * Shows a status prompt inside a RecyclerView row: setPromptMode picks one of the loading, retry,
 * no-network, no-content or not-logged-in views and makes it the only visible child of the prompt
 * layout, or hides them all. Callers attach their own click handlers to the retry and no-content
 * views, while a tap on the not-logged-in view calls RedirectUtil.gotoLogin. When built with
 * isAdjustHeight, the holder listens for global layout passes and stretches each prompt view to
 * the row's measured height, so a prompt fills the whole row.
 */
package com.dralatro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.RedirectUtil;

public class BasePromptHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Mode codes accepted by setPromptMode; any other number falls to the default case and leaves
     * the views as they are.
     */
    public static final int MODE_LOADING        = 1;
    public static final int MODE_TRY_AGAIN      = 2;
    public static final int MODE_NO_NET         = 3;
    public static final int MODE_NO_CONTENT     = 4;
    public static final int MODE_NO_PROMPT      = 6;
    public static final int MODE_NO_LOGIN       = 7;

    TextView failTryAgain;
    TextView noContent;
    View noNetWorkTryAgain;
    View noLogin;
    View loading;
    View promptLayout;
    /**
     * Last height applied to the prompt views; it starts at 0, so the first nonzero row height
     * triggers a resize and a measured height of 0 changes nothing.
     */
    int promptHeight;
    Context mContext;

    public BasePromptHolder(Context context, View itemView,boolean isAdjustHeight) {
        super(itemView);

        // The listener is never removed here, so it runs after every layout pass of this row, not
        // only the first.
        if (isAdjustHeight) {
            itemView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        mContext = context;
        loading = itemView.findViewById(R.id.loading);
        failTryAgain = (TextView) itemView.findViewById(R.id.try_again);
        noContent = (TextView) itemView.findViewById(R.id.no_content);
        noNetWorkTryAgain = itemView.findViewById(R.id.no_net);
        noLogin = itemView.findViewById(R.id.no_login);
        // Only the not-logged-in view is wired in the constructor, so the layout must contain
        // R.id.no_login or this line throws; the other views get listeners through the setters
        // below.
        noLogin.setOnClickListener(this);
        promptLayout = itemView.findViewById(R.id.prompt_layout);
    }

    /**
     * show the prompt view that belongs to the given mode.
     * @param mode one of the MODE_ constants; other values are ignored.
     */
    public void setPromptMode(int mode) {
        // Each case sets all six views, so one call fully replaces whatever the previous mode
        // showed.
        switch (mode) {
            case MODE_LOADING:
                promptLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                failTryAgain.setVisibility(View.GONE);
                noNetWorkTryAgain.setVisibility(View.GONE);
                noContent.setVisibility(View.GONE);
                noLogin.setVisibility(View.GONE);
                break;

            case MODE_TRY_AGAIN:
                promptLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                failTryAgain.setVisibility(View.VISIBLE);
                noNetWorkTryAgain.setVisibility(View.GONE);
                noContent.setVisibility(View.GONE);
                noLogin.setVisibility(View.GONE);
                break;

            case MODE_NO_NET:
                promptLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                failTryAgain.setVisibility(View.GONE);
                noNetWorkTryAgain.setVisibility(View.VISIBLE);
                noContent.setVisibility(View.GONE);
                noLogin.setVisibility(View.GONE);
                break;

            case MODE_NO_CONTENT:
                promptLayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                failTryAgain.setVisibility(View.GONE);
                noNetWorkTryAgain.setVisibility(View.GONE);
                noContent.setVisibility(View.VISIBLE);
                noLogin.setVisibility(View.GONE);
                break;

            // Hides the outer prompt layout as well, so the row shows none of the prompts.
            case MODE_NO_PROMPT:
                promptLayout.setVisibility(View.GONE);
                failTryAgain.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                noNetWorkTryAgain.setVisibility(View.GONE);
                noContent.setVisibility(View.GONE);
                noLogin.setVisibility(View.GONE);
                break;

            case MODE_NO_LOGIN:
                promptLayout.setVisibility(View.VISIBLE);
                failTryAgain.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                noNetWorkTryAgain.setVisibility(View.GONE);
                noContent.setVisibility(View.GONE);
                noLogin.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * The null check covers layouts that lack this view; a new listener replaces any earlier one.
     */
    public void setFailTryAgainClickListener(View.OnClickListener onClickListener) {
        if (null != failTryAgain) {
            failTryAgain.setOnClickListener(onClickListener);
        }
    }

    public void setNoContentClickListener(View.OnClickListener onClickListener) {
        if (null != noContent) {
            noContent.setOnClickListener(onClickListener);
        }
    }

    public void setNoNetWorkTryAgainClickListener(View.OnClickListener onClickListener) {
        if (null != noNetWorkTryAgain) {
            noNetWorkTryAgain.setOnClickListener(onClickListener);
        }
    }

    /**
     * Unlike the listener setters this has no null check, so the layout needs R.id.no_content.
     */
    public void setNoContentPrompt(String prompt) {
        noContent.setText(prompt);
    }

    @Override
    public void onClick(View v) {
        RedirectUtil.gotoLogin(mContext);
    }

    private void setPromptHeight(int height) {
        // Skipping an unchanged height matters: setting layout params requests another layout
        // pass, which calls onGlobalLayout again, and this check is what ends that cycle once the
        // heights match.
        if (height != promptHeight) {
            promptHeight = height;
            if (promptLayout != null) {
                // The container wraps its content, so its height comes from whichever child is
                // visible, and each child now has the row's height.
                setViewHeight(promptLayout,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (loading != null) {
                setViewHeight(loading,height);
            }
            if (failTryAgain != null) {
                setViewHeight(failTryAgain,height);
            }
            if (noContent != null) {
                setViewHeight(noContent,height);
            }
            if (noNetWorkTryAgain != null) {
                setViewHeight(noNetWorkTryAgain,height);
            }
            if (noLogin != null) {
                setViewHeight(noLogin,height);
            }
        }
    }

    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onGlobalLayout() {
        // Example: a row measured at 480 px makes each prompt child 480 px tall; a later pass
        // reporting 480 again changes nothing.
        setPromptHeight(itemView.getHeight());
    }
}
