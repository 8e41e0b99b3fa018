package com.dralatro.im.viewinterface;

/**
 * Marker interface for proper MvpView implementations.
 * 充当proper MvpView装饰类
 */
public interface MvpView {
}
