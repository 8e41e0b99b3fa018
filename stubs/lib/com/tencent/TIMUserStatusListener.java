/*
 * Stand-in for the Tencent IM SDK's TIMUserStatusListener (com.tencent), which no registry serves:
 * told when the user is forced off line or the signature expires.
 */
package com.tencent;

public interface TIMUserStatusListener {

    void onForceOffline();

    void onUserSigExpired();
}
