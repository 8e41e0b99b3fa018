/*
 * A progress dialog with the button row hidden and cancelling by outside touch or back turned off;
 * its text is set through setTip.
 */
package com.dralatro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class DoingFixDialog extends BaseDialog {

    private TextView tvTip;

    public DoingFixDialog(Context context) {
        super(context, R.layout.dialog_progress_layout);
        setBottomPartVisible(false);
        setIsTouchOutsideCancel(false);

    }


    @Override
    protected void onBuildCustomView(Context context, View customView) {
        super.onBuildCustomView(context, customView);
        tvTip = (TextView) customView.findViewById(R.id.tv_tip);
    }

    @Override
    protected void onBuildCustomDialog(Context context, Dialog dialog) {
        super.onBuildCustomDialog(context, dialog);
    }

    /**
     * tvTip is looked up in onBuildCustomView during the base constructor; if the layout lacks
     * tv_tip, this does nothing.
     */
    public void setTip(String tipString) {
        if (tvTip != null) {
            tvTip.setText(tipString);
        }
    }
}
