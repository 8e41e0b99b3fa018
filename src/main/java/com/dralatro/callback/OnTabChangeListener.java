package com.dralatro.callback;

/**
 * Indicate the adapter has been changed(mode)
 */
public interface OnTabChangeListener {

    /**
     * Notify the given position is selected
     * @param lastPosition the previously selected position
     * @param position the position to switch
     */
    void onTabChange(int lastPosition, int position);
}
