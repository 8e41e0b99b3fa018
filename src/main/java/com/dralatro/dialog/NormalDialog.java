/*
 * A title-and-message dialog, cancellable by outside touch and back. Its views are found in
 * onBuildCustomView during the base constructor. Each setter does nothing when its view was not
 * found, and all of them except setMessageGravity return this for chaining.
 */
package com.dralatro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class NormalDialog extends BaseDialog {

    protected TextView mTitleView;
    protected TextView mMessageView;

    public NormalDialog(Context context) {

        super(context, R.layout.dialog_normal_content);

        setIsTouchOutsideCancel(true);
    }

    @Override
    protected void onBuildCustomDialog(Context context, Dialog dialog) {
        super.onBuildCustomDialog(context, dialog);
    }

    @Override
    protected void onBuildCustomView(Context context, View customView) {
        super.onBuildCustomView(context, customView);

        // The title id comes from the com.dralatro.proxy R class and the message id from this
        // app's R class.
        mTitleView = (TextView) customView.findViewById(com.dralatro.proxy.R.id.title);
        mMessageView = (TextView) customView.findViewById(R.id.message);

    }

    public NormalDialog setTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        return this;
    }

    public NormalDialog setMessage(String message) {
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
        return this;
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
     */
    public NormalDialog setTitleVisible(boolean visible) {
        if (mTitleView != null) {
            mTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public NormalDialog setMessageVisible(boolean visible) {
        if (mMessageView != null) {
            mMessageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Returns void, so it has to be the last call in a setter chain; gravity takes
     * android.view.Gravity constants.
     */
    public void setMessageGravity(int gravity) {
        if (mMessageView != null) {
            mMessageView.setGravity(gravity);
        }
    }

}
