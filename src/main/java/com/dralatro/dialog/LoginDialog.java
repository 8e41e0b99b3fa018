/*
 * A login prompt dialog kept as one instance per Context in a static map. getInstance creates or
 * reuses that instance and sets its title by mode. The right button opens login and dismisses,
 * while the left only dismisses. releaseInstance drops the entry, so the next getInstance builds a
 * new dialog.
 */
package com.dralatro.dialog;

import android.content.Context;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.RedirectUtil;

import java.util.HashMap;

public class LoginDialog extends NormalAlertDialog implements
        BaseDialog.OnBaseDialogClickListener {

    private static HashMap<Context, LoginDialog> instanceMap = new HashMap<>();

    private LoginDialog(Context context) {

        super(context);
        setOnBaseDialogClickListener(this);

        setTitle(context.getString(R.string.please_login));
    }

    /**
     * The title is reset on every call, so a reused instance shows the title for the mode asked
     * for now, not the one from its first use.
     */
    public static final LoginDialog getInstance(Context context, LoginMode loginMode) {

        if (instanceMap.get(context) == null) {
            synchronized (LoginDialog.class) {
                if (instanceMap.get(context) == null) {
                    instanceMap.put(context, new LoginDialog(context));
                }
            }
        }

        LoginDialog loginDialog = instanceMap.get(context);
        switch (loginMode) {
            case MODE_NO_LOGIN:
                loginDialog.setTitle(context.getString(R.string.please_login));
                break;

            case MODE_OUT_LINE:
                loginDialog.setTitle(context.getString(R.string.login_out_line));
                break;
            default:
                break;
        }
        return loginDialog;
    }

    public static final void releaseInstance(Context context) {
        instanceMap.remove(context);
    }

    @Override
    public void onLeftClick(TextView leftTextView) {
        dismiss();
    }

    @Override
    public void onRightClick(TextView rightTextView) {
        // Uses the Context the dialog was built with, the same one used as its map key.
        RedirectUtil.gotoLogin(mContext);
        dismiss();
    }

    public enum LoginMode {MODE_NO_LOGIN, MODE_OUT_LINE}
}
