/*
 * A title-less Dialog with a padded, centred column holding an image and a tip text. If the image
 * drawable is an AnimationDrawable, it is started in onStart and stopped in onStop, so it runs
 * only while the dialog is visible.
 */
package com.dralatro.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A progress dialog: the animated drawable above the tip. The animation runs while it shows.
 */
public class CustomProgressDialog extends Dialog {
    private ImageView mImageView;

    public CustomProgressDialog(Context context, String tip, int animDrawableRes) {
        super(context);
        // This must come before setContentView, which the Dialog requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The padding is 16 dp in pixels. At density 2 this is 32 px around the column and 16 px
        // above the tip.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        mImageView = new ImageView(context);
        mImageView.setImageResource(animDrawableRes);
        layout.addView(mImageView);
        TextView tipView = new TextView(context);
        tipView.setText(tip);
        tipView.setPadding(0, padding / 2, 0, 0);
        layout.addView(tipView);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Drawable drawable = mImageView.getDrawable();
        // Any other drawable shows as a still image, and onStop leaves it as it is.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Drawable drawable = mImageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }
}
