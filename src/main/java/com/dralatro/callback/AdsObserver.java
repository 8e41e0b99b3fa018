package com.dralatro.callback;

public interface AdsObserver {

    /**
     * Notify that the set of ads has changed.
     */
    void notifyAdsSetChange();
}
