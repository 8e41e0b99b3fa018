/*
 * Shows a bottom-anchored action sheet with three text buttons (pick, take, cancel) and passes
 * each tap to an optional listener. The constructor inflates the layout, registers the dialog
 * itself as the click handler for all three buttons, then sizes and positions the window. onClick
 * dispatches by view id. A listener set with setOnDialogClickListener only sees taps made after it
 * is set. The dialog never dismisses itself, so the callbacks are where callers close it.
 */
package com.dralatro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

public class ImageSelectDialog extends Dialog implements View.OnClickListener {

    private OnDialogClickListener mOnDialogClickListener = null;

    public ImageSelectDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_image_select, null);
        TextView pickPhoto = (TextView) v.findViewById(R.id.pick_photo);
        TextView takePhoto = (TextView) v.findViewById(R.id.take_photo);
        TextView cancelPhoto = (TextView)v.findViewById(R.id.cancel_photo);

        pickPhoto.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        cancelPhoto.setOnClickListener(this);
        setContentView(v);

        // The window sizing is skipped if there is no window; the content still shows, but without
        // the bottom placement.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The padding is 15 raw pixels on each side, not dp. Together with MATCH_PARENT width,
            // it keeps the sheet slightly off the screen edges.
            dialogWindow.getDecorView().setPadding(15, 0, 15, 0);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With BOTTOM gravity, y is measured up from the bottom edge, so the sheet floats 20
            // pixels above it.
            lp.y = 20;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons fall through with no effect.
        switch (v.getId()) {
            case R.id.take_photo:
                if (mOnDialogClickListener != null) {
                    mOnDialogClickListener.onTakePhoto();
                }
                break;
            case R.id.pick_photo:
                if (mOnDialogClickListener != null) {
                    mOnDialogClickListener.onPickPhoto();
                }
                break;
            case R.id.cancel_photo:
                if(mOnDialogClickListener != null) {
                    mOnDialogClickListener.onCancelPhoto();
                }
                break;
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        mOnDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onPickPhoto();

        void onTakePhoto();

        void onCancelPhoto();
    }

}
