/*
 * Reset hooks for pooled objects: LiveMessagePool calls defaultInit on obtain and defaultRelease
 * on recycle.
 */
package com.dralatro.pool;

public interface PoolAble {

    void defaultInit();

    void defaultRelease();
}
