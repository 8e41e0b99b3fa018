/*
 * Holds one RecyclerView row's prompt mode and its adapter position. Both notify methods store the
 * given mode first and then call notifyItemChanged for that position, so getCurrentPromptMode
 * already returns the new mode when the row rebinds.
 */
package com.dralatro.callback;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * 用于改变RecyclerView的Item的Prompt
 */
public class RecyclerViewPromptObserverImp implements RecyclerViewPromptObserver {

    RecyclerView.Adapter recyclerViewAdapter;
    int currentPromptMode;
    /**
     * Defaults to 0, so until setObserverAdapterPosition or a subclass sets it, every notification
     * refreshes row 0.
     */
    int adapterPosition;

    public RecyclerViewPromptObserverImp(@NonNull RecyclerView.Adapter recyclerViewAdapter){
        this.recyclerViewAdapter = recyclerViewAdapter;
    }

    @Override
    public int getCurrentPromptMode() {
        return currentPromptMode;
    }

    @Override
    public void notifyResumeLastPromptMode(int lastPromptMode) {
        this.currentPromptMode = lastPromptMode;
        recyclerViewAdapter.notifyItemChanged(adapterPosition);
    }

    @Override
    public void notifyPromptChange(int promptMode) {
        this.currentPromptMode = promptMode;
        recyclerViewAdapter.notifyItemChanged(adapterPosition);
    }

    @Override
    public void setObserverAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }
}
