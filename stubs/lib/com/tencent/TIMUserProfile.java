/*
 * Stand-in for the Tencent IM SDK's TIMUserProfile (com.tencent), which no registry serves:
 * who sent a message.
 */
package com.tencent;

public class TIMUserProfile {

    private final String mIdentifier;
    private final String mNickName;

    TIMUserProfile(String identifier, String nickName) {
        mIdentifier = identifier;
        mNickName = nickName;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getNickName() {
        return mNickName;
    }
}
