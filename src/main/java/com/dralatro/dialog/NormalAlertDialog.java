/*
 * A single-title alert built on dialog_login_check, cancellable by outside touch or back.
 */
package com.dralatro.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class NormalAlertDialog extends BaseDialog {

    private TextView titleView;

    public NormalAlertDialog(Context context) {
        super(context, R.layout.dialog_login_check);
        setIsTouchOutsideCancel(true);
    }

    public NormalAlertDialog setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    @Override
    protected void onBuildCustomView(Context context, View customView) {
        super.onBuildCustomView(context, customView);

        // The id comes from the com.dralatro.proxy R class; if no such view is in the layout,
        // titleView stays null and setTitle does nothing.
        titleView = (TextView) customView.findViewById(com.dralatro.proxy.R.id.title);

    }

}
