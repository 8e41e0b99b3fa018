/*
 * Adds a redirect listener set from outside, which HomePageFragment calls to switch pages;
 * notifyWakeUp does nothing here, so subclasses decide how to react.
 */
package com.dralatro.fragment;

import android.os.Bundle;

import com.dralatro.callback.RedirectObserver;
import com.dralatro.callback.RedirectPageListener;

/**
 * Description:有跳转功能
 */
public class InterflowFragment extends MonitorFragment implements RedirectObserver {

    protected RedirectPageListener redirectPageListener;

    public final void setRedirectPageListener(RedirectPageListener redirectPageListener) {
        this.redirectPageListener = redirectPageListener;
    }

    @Override
    public void notifyWakeUp(int fromPageCode, int toPageCode, Bundle extra) {

    }
}
