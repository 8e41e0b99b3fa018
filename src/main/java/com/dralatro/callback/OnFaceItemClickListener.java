/*
 * Callback that receives the chosen face as a String when it is clicked.
 */
package com.dralatro.callback;

public interface OnFaceItemClickListener {
    void onFaceItemClick(String face);
}
