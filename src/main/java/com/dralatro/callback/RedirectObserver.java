package com.dralatro.callback;

import android.os.Bundle;

public interface RedirectObserver {
    /**
     * Notify broadcast wake up due to this window needed redirect
     * @param wakeUpMode wake up mode
     * @param targetPage redirect to target page
     * @param bundle extra data
     */
    void notifyWakeUp(int wakeUpMode, int targetPage, Bundle bundle);
}
