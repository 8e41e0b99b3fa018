/*
 * Builds a two-part dialog: a shared frame with a custom content area and a bottom row of left and
 * right buttons, hosted in an AlertDialog window. The constructor inflates the frame, inflates the
 * subclass layout into the content area and passes it to onBuildCustomView, then creates the
 * AlertDialog and passes it to onBuildCustomDialog. Chainable setters adjust the buttons
 * afterwards. leftVisible and rightVisible are shared by both visibility setters and the
 * background picker. Button clicks go to an optional OnBaseDialogClickListener.
 */
package com.dralatro.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

import timber.log.Timber;

public class BaseDialog implements View.OnClickListener {

    private View mBottomBtnLayout;

    private TextView mLeftBtn;
    private TextView mRightBtn;
    private View mDivide;

    private AlertDialog mDialog;

    protected Context mContext;

    private OnBaseDialogClickListener mOnBaseDialogClickLsr;

    /**
     * Last requested visibility of each button, kept so the backgrounds and the divider follow
     * both flags whichever setter ran last.
     */
    private boolean leftVisible = true;
    private boolean rightVisible = true;

    public BaseDialog(Context context, int customViewId) {

        mContext = context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View dialogView = layoutInflater.inflate(R.layout.dialog_base, null);
        mBottomBtnLayout = dialogView.findViewById(R.id.base_dialog_bottom_btn_layout);

        mLeftBtn = (TextView) dialogView.findViewById(R.id.left_btn);
        mRightBtn = (TextView) dialogView.findViewById(R.id.right_btn);
        mDivide = dialogView.findViewById(R.id.divide);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        ViewGroup customLayout = (ViewGroup) dialogView.findViewById(R.id.base_dialog_custom_layout);
        // Passing true attaches the custom layout to the content area, and the view returned is
        // that content area, not the custom layout's root. Lookups by id on it still reach the
        // custom views.
        View customView = layoutInflater.inflate(customViewId, customLayout, true);
        // This runs before mDialog exists, so overrides may look up views but must not call
        // setters that use mDialog, such as setIsTouchOutsideCancel.
        onBuildCustomView(context, customView);

        // AlertDialog installs its own layout when it is first shown, so the frame is set as
        // window content only after show(). dismiss() then keeps the dialog hidden until the
        // caller's show().
        mDialog = new AlertDialog.Builder(context, R.style.BaseDialogStyle).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(dialogView);
        mDialog.dismiss();

        onBuildCustomDialog(context, mDialog);
    }

    protected void onBuildCustomView(Context context, View customView) {

    }

    /**
     * Default hook: shows the dialog so its window attributes apply, sets the width from
     * base_dialog_width with content-wrapping height, then dismisses it. Overrides that call super
     * first get back a hidden dialog.
     */
    protected void onBuildCustomDialog(Context context, Dialog dialog) {
        dialog.show();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) context.getResources().getDimension(R.dimen.base_dialog_width);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.dismiss();
    }

    public BaseDialog setLeftBtnName(String leftBtnName) {
        mLeftBtn.setText(leftBtnName);
        return this;
    }

    public BaseDialog setRightBtnName(String rightBtnName) {
        mRightBtn.setText(rightBtnName);
        return this;
    }

    /**
     * The one divider between the buttons shows only while both buttons are visible.
     */
    public BaseDialog setLeftBtnVisible(boolean isVisible) {

        int visibleValue = isVisible ? View.VISIBLE : View.GONE;
        leftVisible = isVisible;

        if (mLeftBtn != null)
            mLeftBtn.setVisibility(visibleValue);

        setBtnBackgroundWithVisible();

        if (mDivide != null)
            mDivide.setVisibility(leftVisible && rightVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseDialog setRightBtnVisible(boolean isVisible) {
        int visibleValue = isVisible ? View.VISIBLE : View.GONE;
        rightVisible = isVisible;

        if (mRightBtn != null)
            mRightBtn.setVisibility(visibleValue);

        setBtnBackgroundWithVisible();

        if (mDivide != null)
            mDivide.setVisibility(leftVisible && rightVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Picks backgrounds from both flags. With both buttons visible, each gets its own side
     * selector. With one visible, that button gets the middle selector, and with neither visible
     * nothing changes. Example: setRightBtnVisible(false) leaves only the left button, which
     * switches to the middle selector.
     */
    private void setBtnBackgroundWithVisible() {

        if (rightVisible && leftVisible) {
            if (mLeftBtn != null)
                mLeftBtn.setBackgroundResource(R.drawable.selector_base_dialog_left_btn);
            if (mRightBtn != null)
                mRightBtn.setBackgroundResource(R.drawable.selector_base_dialog_right_btn);
        } else {
            if (rightVisible)
                if (mRightBtn != null)
                    mRightBtn.setBackgroundResource(R.drawable.selector_base_dialog_middle_btn);

            if (leftVisible)
                if (mLeftBtn != null)
                    mLeftBtn.setBackgroundResource(R.drawable.selector_base_dialog_middle_btn);
        }
    }

    public BaseDialog setBottomPartVisible(boolean isVisible) {

        if (mBottomBtnLayout != null)
            mBottomBtnLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. Each click is logged at error level and is forwarded
        // only if a listener is set. Nothing here dismisses the dialog, so listeners dismiss it
        // themselves.
        if (v == mLeftBtn) {
            Timber.e("---left click");
            if (mOnBaseDialogClickLsr != null) {
                mOnBaseDialogClickLsr.onLeftClick((TextView)v);
            }
        } else if (v == mRightBtn) {
            Timber.e("---right click");
            if (mOnBaseDialogClickLsr != null) {
                mOnBaseDialogClickLsr.onRightClick((TextView)v);
            }
        }
    }

    public BaseDialog setOnBaseDialogClickListener(OnBaseDialogClickListener onBaseDialogClickListener) {
        mOnBaseDialogClickLsr = onBaseDialogClickListener;
        return this;
    }

    /**
     * One flag drives both outside-touch cancelling and cancelling by the back key. It needs
     * mDialog, so it is called only after construction.
     */
    public BaseDialog setIsTouchOutsideCancel(boolean isTouchOutsizeCancel) {
        mDialog.setCanceledOnTouchOutside(isTouchOutsizeCancel);
        mDialog.setCancelable(isTouchOutsizeCancel);
        return this;
    }

    /**
     * 关闭Dialog
     * */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 显示Dialog
     * */
    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * 当Dialog 底部左右按钮点击时响应的事件监听接口
     * */
    public interface OnBaseDialogClickListener {
        /**
         * 左边按钮点击事件
         * */
        void onLeftClick(TextView v);

        /**
         * 右边按钮点击事件
         * */
        void onRightClick(TextView v);
    }

}
