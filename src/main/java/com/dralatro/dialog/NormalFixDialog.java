/*
 * A NormalDialog whose onBuildCustomDialog turns off outside-touch and back cancelling after the
 * base window sizing.
 */
package com.dralatro.dialog;

import android.app.Dialog;
import android.content.Context;

public class NormalFixDialog extends NormalDialog {

    public NormalFixDialog(Context context) {
        super(context);
    }

    @Override
    protected void onBuildCustomDialog(Context context, Dialog dialog) {
        super.onBuildCustomDialog(context, dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }
}
