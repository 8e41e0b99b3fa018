/*
 * Stand-in for the Aliyun player SDK's AccessKey (com.alivc.player), which no registry serves: the
 * key pair the app hands to the player.
 */
package com.alivc.player;

public class AccessKey {

    private final String mAccessKeyId;
    private final String mAccessKeySecret;

    public AccessKey(String accessKeyId, String accessKeySecret) {
        mAccessKeyId = accessKeyId;
        mAccessKeySecret = accessKeySecret;
    }
}
