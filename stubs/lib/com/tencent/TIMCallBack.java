/*
 * Stand-in for the Tencent IM SDK's TIMCallBack (com.tencent), which no registry serves:
 * the answer to login, logout and joining a group.
 */
package com.tencent;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
