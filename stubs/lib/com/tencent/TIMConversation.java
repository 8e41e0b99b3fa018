/*
 * Stand-in for the Tencent IM SDK's TIMConversation (com.tencent), which no registry serves.
 * Plain: a message sent by a logged-in user is marked as
 * theirs and answered onSuccess on the main thread.
 */
package com.tencent;

public class TIMConversation {

    private final String mPeer;
    private boolean mStorage = true;
    private TIMMessage mReadMessage;

    TIMConversation(String peer) {
        mPeer = peer;
    }

    public void disableStorage() {
        mStorage = false;
    }

    public void setReadMessage(TIMMessage message) {
        mReadMessage = message;
    }

    public void sendMessage(final TIMMessage message, final TIMValueCallBack<TIMMessage> callback) {
        final TIMManager manager = TIMManager.getInstance();
        manager.post(new Runnable() {
            @Override
            public void run() {
                String user = manager.getLoginUser();
                if (user == null) {
                    callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                message.setSender(user, true);
                callback.onSuccess(message);
            }
        });
    }

    public void sendLikeMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callback) {
        sendMessage(message, callback);
    }
}
