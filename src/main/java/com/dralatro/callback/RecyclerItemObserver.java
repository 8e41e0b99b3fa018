/*
 * A single call asking for one item's displayed data to be refreshed.
 */
package com.dralatro.callback;

/**
 * Item数据发生改变时
 */
public interface RecyclerItemObserver {
    void notifyItemDataChange();
}
