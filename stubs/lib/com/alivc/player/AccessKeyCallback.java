/*
 * Stand-in for the Aliyun player SDK's AccessKeyCallback (com.alivc.player), which no registry
 * serves: the app's source of the player's AccessKey.
 */
package com.alivc.player;

public interface AccessKeyCallback {

    AccessKey getAccessToken();
}
