/*
 * Stand-in for the Tencent IM SDK's TIMGroupManager (com.tencent), which no registry serves.
 * Plain: joining a group succeeds for a logged-in user, on the main thread. Deleting a group (the
 * host's part) reaches the message listeners as a group-system element.
 */
package com.tencent;

public class TIMGroupManager {

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, final TIMCallBack callback) {
        final TIMManager manager = TIMManager.getInstance();
        manager.post(new Runnable() {
            @Override
            public void run() {
                if (manager.getLoginUser() != null) {
                    callback.onSuccess();
                } else {
                    callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }

    public void deleteGroup(String groupId, final TIMCallBack callback) {
        final TIMMessage message = new TIMMessage();
        message.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE));
        message.setSender(groupId, false);
        final TIMManager manager = TIMManager.getInstance();
        manager.post(new Runnable() {
            @Override
            public void run() {
                manager.deliver(message);
                callback.onSuccess();
            }
        });
    }
}
