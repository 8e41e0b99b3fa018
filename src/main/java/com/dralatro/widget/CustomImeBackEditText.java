/*
 * EditText that tells a listener when the back key arrives in onKeyPreIme, which sees keys before
 * the input method, as when back is pressed while the soft keyboard is open.
 */
package com.dralatro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomImeBackEditText extends EditText {

    private OnImeBackClickListener onImeBackClickListener;

    public CustomImeBackEditText(Context context) {
        super(context);
    }

    public CustomImeBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImeBackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        /**
         * 这里重写返回事件的拦截，也可以通过 dispatchKeyEvent（）进行重写，注意要判断keyCode == KeyEvent.KEYCODE_BACK
         * 因为会监听全部的事件，事件不拦截，对其他事件是没有反应的
         */
        if (keyCode == KeyEvent.KEYCODE_BACK && onImeBackClickListener != null) {
            // No action check is made, so the listener runs for both the down and the up event of
            // one press.
            onImeBackClickListener.onImeBackClick();
        }
        // The event still goes on to the default handling afterwards, so pressing back keeps its
        // normal effect.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnImeBackClickListener(OnImeBackClickListener onImeBackClickListener) {
        this.onImeBackClickListener = onImeBackClickListener;
    }

    public interface OnImeBackClickListener {
        abstract void onImeBackClick();
    }
}
