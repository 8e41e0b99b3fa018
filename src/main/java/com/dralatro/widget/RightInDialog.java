/*
 * Shows a given view as a dialog with the RightInDialogStyle theme, docked to the window's end
 * edge, sized to the content's width and filling the window's height.
 */
package com.dralatro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dralatro.publictutorsplanpush.R;

public class RightInDialog extends Dialog {
    public RightInDialog(Context context, View inflate) {
        super(context, R.style.RightInDialogStyle);
        setContentView(inflate);
        Window dialogWindow = getWindow();
        // When getWindow returns null, the dialog keeps the placement and size set by its style.
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.END);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
    }
}
