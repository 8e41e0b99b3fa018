/*
 * Stand-in for the Tencent IM SDK's TIMValueCallBack (com.tencent), which no registry serves:
 * the answer to sending a message.
 */
package com.tencent;

public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T data);
}
