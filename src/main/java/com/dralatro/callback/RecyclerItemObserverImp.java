/*
 * Adds a whole-row refresh to the prompt observer. The adapter position is fixed at construction,
 * and notifyItemDataChange rebinds that row through notifyItemChanged.
 */
package com.dralatro.callback;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * Item数据发生改变的观察者实现
 */
public class RecyclerItemObserverImp extends RecyclerViewPromptObserverImp implements RecyclerItemObserver {
    public RecyclerItemObserverImp(@NonNull RecyclerView.Adapter adapter, int adapterPosition) {
        super(adapter);
        this.adapterPosition = adapterPosition;
    }

    @Override
    public void notifyItemDataChange() {
        recyclerViewAdapter.notifyItemChanged(adapterPosition);
    }
}
