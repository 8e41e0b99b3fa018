/*
 * Extends PromptChangeObserver with a setter for the observed row's adapter position.
 */
package com.dralatro.callback;

/**
 * RecyclerView的子Item的Prompt发生变化时的观察者模式
 */
public interface RecyclerViewPromptObserver extends PromptChangeObserver {
    void setObserverAdapterPosition(int adapterPosition);
}
