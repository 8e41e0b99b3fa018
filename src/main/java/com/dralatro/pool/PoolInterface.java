/*
 * Contract for an object pool: obtain hands out an instance, and recycle takes one back.
 */
package com.dralatro.pool;

import android.support.annotation.NonNull;

public interface PoolInterface<T> {

    T obtain();

    void recycle(@NonNull T t);
}
