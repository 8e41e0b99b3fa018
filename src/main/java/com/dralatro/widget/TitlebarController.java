/*
 * Static helpers that look up title bar views by id in the given activity's current layout and
 * change their visibility, text or click handling. Each call looks the views up again and keeps no
 * state, so the activity must already have set a content view that contains these ids.
 */
package com.dralatro.widget;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

/**
 * 标题栏控制器
 */

public class TitlebarController {
    /**
     * GONE also removes the title bar's space from the layout, rather than only hiding it.
     */
    public static void setTitleVisible(Activity activity, boolean visible) {
        activity.findViewById(R.id.titlebar_relative).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setTitle(Activity activity, String title) {
        TextView view = (TextView) activity.findViewById(R.id.titlebar_title);
        view.setText(title);
    }

    /**
     * The int overloads resolve the text from string resources, whereas the String overloads set
     * it directly.
     */
    public static void setTitle(Activity activity, @StringRes int title) {
        TextView view = (TextView) activity.findViewById(R.id.titlebar_title);
        view.setText(title);
    }

    public static void setBackText(Activity activity, String backText) {
        TextView view = (TextView) activity.findViewById(R.id.titlebar_back);
        view.setText(backText);
    }

    public static void setBackText(Activity activity, @StringRes int backText) {
        TextView view = (TextView) activity.findViewById(R.id.titlebar_back);
        view.setText(backText);
    }

    public static void setBackClickListener(Activity activity, View.OnClickListener l) {
        activity.findViewById(R.id.titlebar_back).setOnClickListener(l);
    }

    public static void setRightActionTitle(Activity activity, String actionText) {
        TextView view = (TextView) activity.findViewById(R.id.titlebar_action);
        view.setText(actionText);
    }

    /**
     * Returns the same titlebar_action view whose text setRightActionTitle sets.
     */
    public static TextView getBtnDelete(Activity activity) {
        return (TextView) activity.findViewById(R.id.titlebar_action);
    }

}
