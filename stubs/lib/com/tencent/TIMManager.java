/*
 * Stand-in for the Tencent IM SDK's TIMManager (com.tencent), which no registry serves.
 * Plain, in this process: no IM server is reached. Logging in succeeds when a user signature is given and
 * logging out always does; the answers come on the main thread.
 */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    /** The code login answers when no user signature is given. */
    static final int ERR_USER_SIG = 70001;
    /** The code answered to a call that needs a logged-in user. */
    static final int ERR_NOT_LOGGED_IN = 6014;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> mConversations = new HashMap<>();
    private TIMUserStatusListener mUserStatusListener;
    private String mIdentifier;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void disableBeaconReport() {
    }

    public void init(Context context) {
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        mUserStatusListener = listener;
    }

    public void login(int sdkAppId, final TIMUser user, String userSig, final TIMCallBack callback) {
        final boolean ok = !TextUtils.isEmpty(userSig) && !TextUtils.isEmpty(user.getIdentifier());
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    mIdentifier = user.getIdentifier();
                    callback.onSuccess();
                } else {
                    callback.onError(ERR_USER_SIG, "no user signature");
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                mIdentifier = null;
                callback.onSuccess();
            }
        });
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = mConversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(peer);
            mConversations.put(key, conversation);
        }
        return conversation;
    }

    public void addMessageListener(TIMMessageListener listener) {
        mMessageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    String getLoginUser() {
        return mIdentifier;
    }

    void deliver(TIMMessage message) {
        List<TIMMessage> messages = Collections.singletonList(message);
        for (TIMMessageListener listener : mMessageListeners) {
            listener.onNewMessages(messages);
        }
    }

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
