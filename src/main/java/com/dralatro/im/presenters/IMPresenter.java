/*
 * Connects one live chat room screen to the Tencent IM SDK and reports results to an IMView. A
 * caller fetches a user signature from the app server with getUserSig, passes it to imLogin, joins
 * the room with joinChatRoom, then calls initTIMListener so the room's group conversation exists
 * and incoming messages flow through parseIMMessage to the view. Every send method goes through
 * the shared mGroupConversation and does nothing while it is null, so sending only works after
 * initTIMListener. onDestroy drops the view and context and detaches the listener, which is why
 * most callbacks test mIMView before use.
 */
package com.dralatro.im.presenters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.app.MyApplication;
import com.dralatro.data.LiveMessage;
import com.dralatro.im.utils.Constants;
import com.dralatro.im.viewinterface.IMView;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import timber.log.Timber;

public class IMPresenter extends Presenter {

    //腾讯云 IM 的 SdkAppID，需填入应用自己的值
    private static final int SDK_APP_ID = 0;
    //腾讯云 IM 的 accountType，需填入应用自己的值
    private static final int ACCOUNT_TYPE = 0;

    /**
     * Set to null in onDestroy; only used to send the broadcast when the room's group is deleted.
     */
    private Context mContext;
    private IMView mIMView;

    /**
     * Created in initTIMListener for the given room id; used for the read marker in parseIMMessage
     * and by every send path.
     */
    private TIMConversation mGroupConversation; //群聊消息会话

    public IMPresenter(Context context, IMView view) {
        mContext = context;
        mIMView = view;
    }

    /**
     * Asks the app server for the IM signature of uid; the request is tagged "getIMUserSig" so
     * cancelGetUserSig can drop it. Failure codes passed to the view are the server's errno when
     * status is 0, 2 when the request was not queued, and 1 for everything else.
     */
    public void getUserSig(int uid) {
        boolean ret = VolleyAPI.getInstance().getIMUserSig(uid, "getIMUserSig", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //响应中含有 userSig，不写入日志
                Timber.v("---getUserSig---response");
                try {
                    JSONObject json = new JSONObject(response);
                    // A response with no status, a status other than 0 or 1, or a parse exception
                    // falls through to getUserSigFail(1) below.
                    if (json.has("status")) {
                        int statusNum = json.optInt("status");
                        if (statusNum == 1) {
                            // getJSONObject throws when data is missing, which lands in the catch
                            // and reports code 1; optString yields an empty string if userSig is
                            // absent.
                            String userSig = json.getJSONObject("data").optString("userSig");
                            if (mIMView != null) {
                                mIMView.getUserSigSuccess(userSig);
                            }
                            return;
                        }
                        if (statusNum == 0) {
                            // errno defaults to 1, the same code used for other failures, when the
                            // server omits it.
                            int errorNum = json.optInt("errno", 1);
                            mIMView.getUserSigFail(errorNum);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Timber.v("---getUserSig---e=" + e);
                }

                if (mIMView != null) {
                    mIMView.getUserSigFail(1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("---getUserSig---error");
                if (mIMView != null) {
                    mIMView.getUserSigFail(1);
                }
            }
        });
        // ret is false when VolleyAPI did not send the request, which is logged as no network and
        // reported as code 2.
        if (!ret) {
            Timber.v("---getUserSig---not network");
            if (mIMView != null) {
                mIMView.getUserSigFail(2);
            }
        }
    }

    public void cancelGetUserSig() {
        VolleyAPI.getInstance().cancelRequest("getIMUserSig");
    }

    /**
     * Logs in with the identifier and the signature from getUserSig; the app id is set on the user
     * as a string and passed again as an int to login. The view only learns success or failure,
     * while the SDK error code and text are only logged.
     */
    public void imLogin(String identify, String userSig) {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(SDK_APP_ID));
        user.setIdentifier(identify);
        TIMManager.getInstance().login(SDK_APP_ID, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Timber.v("---imLogin---onError: " + code + ", " + desc);

                if (mIMView != null) {
                    mIMView.loginFail();
                }
            }

            @Override
            public void onSuccess() {
                Timber.v("---imLogin---onSuccess");
                if (mIMView != null) {
                    mIMView.loginSuccess();
                }
            }
        });
    }

    /**
     * Signs the current user out of the IM SDK; as with login, the error code is only logged and
     * the view gets a plain success or failure.
     */
    public void imLogout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Timber.v("---imLogout---onError: " + code + ", " + desc);
                if (mIMView != null) {
                    mIMView.logoutFail();
                }
            }

            @Override
            public void onSuccess() {
                Timber.v("---imLogout---onSuccess");
                if (mIMView != null) {
                    mIMView.logoutSuccess();
                }
            }
        });
    }

    /**
     * Applies to join the group with no reason text. Joining alone does not deliver messages here;
     * initTIMListener registers the listener.
     */
    public void joinChatRoom(String chatRoomId) {
        //加入聊天室
        TIMGroupManager.getInstance().applyJoinGroup(chatRoomId, null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Timber.v("---joinChatRoom---onError:" + code + ", " + desc);

                if (mIMView != null) {
                    mIMView.joinFail();
                }
            }

            @Override
            public void onSuccess() {
                Timber.v("---joinChatRoom---onSuccess");
                if (mIMView != null) {
                    mIMView.joinSuccess();
                }
            }
        });
    }

    /**
     * Creates the room conversation and disables its storage, then registers msgListener on
     * TIMManager itself. parseIMMessage does not check which conversation a message belongs to.
     */
    public void initTIMListener(String chatRoomId) {
        mGroupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, chatRoomId);
        mGroupConversation.disableStorage();
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    /**
     * Removes the same listener instance that initTIMListener added; onDestroy also calls this.
     */
    public void removeTIMListener() {
        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    /**
     * 获取新消息推送
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            Timber.v("---onNewMessages---" + list.size());
            parseIMMessage(list);
            // In the TIM SDK, returning false lets any later listeners also receive these
            // messages.
            return false;
        }
    };

    /**
     * Marks the conversation read up to the first message, then walks the list from last to first
     * and each message's elements in order. A deleted group triggers a broadcast, text elements
     * carry the app's JSON chat payload, custom elements go to handleCustomMsg, and other types
     * are ignored. An empty list does nothing.
     */
    private void parseIMMessage(List<TIMMessage> list) {
        if (list.size() > 0) {
            if (mGroupConversation != null) {
                mGroupConversation.setReadMessage(list.get(0));
            }
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            TIMMessage currMsg = list.get(i);
            for (int j = 0; j < currMsg.getElementCount(); j++) {
                // A null element is skipped without ending the rest of the message.
                if (currMsg.getElement(j) == null) {
                    continue;
                }
                TIMElem elem = currMsg.getElement(j);
                TIMElemType type = elem.getType();
                String sendId = currMsg.getSender();
                Timber.v("---parseIMMessage---type=" + type);
                if (type == TIMElemType.GroupSystem) {
                    Timber.v("---parseIMMessage---GroupSystem---getSubtype=" + ((TIMGroupSystemElem) elem).getSubtype());
                    // Only the deleted-group subtype acts; every other system subtype is logged
                    // and dropped.
                    if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE == ((TIMGroupSystemElem) elem).getSubtype()) {
                        //聊天室被删除，通知所有观众退出房间
                        if (mContext != null) {
                            mContext.sendBroadcast(new Intent(Constants.ACTION_HOST_LEAVE));
                        }
                    }
                } else if (type == TIMElemType.Text) {
                    handleTextMessage(elem, getNickName(currMsg));
                } else if (type == TIMElemType.Custom) {
                    String id, nickname;
                    // Without a sender profile, both id and nickname fall back to the sender
                    // identifier.
                    if (currMsg.getSenderProfile() != null) {
                        id = currMsg.getSenderProfile().getIdentifier();
                        nickname = currMsg.getSenderProfile().getNickName();
                    } else {
                        id = nickname = sendId;
                    }
                    Timber.v("---parseIMMessage---Custom---id=" + id + ", " + nickname);
                    handleCustomMsg(elem, id, nickname);
                }
            }
        }
    }

    /**
     * Picks a display name: the app's real name for own messages, the profile nickname for others,
     * and the sender identifier when either is empty or missing.
     */
    private String getNickName(TIMMessage message) {
        String nickName = null;
        if (message.isSelf()) {
            nickName = MyApplication.getInstance().getRealName();
            if (TextUtils.isEmpty(nickName)) {
                nickName = message.getSender();
            }
        } else {
            if (message.getSenderProfile() != null) {
                nickName = message.getSenderProfile().getNickName();
            }
            if (TextUtils.isEmpty(nickName)) {
                nickName = message.getSender();
            }
        }
        return nickName;
    }

    //处理文本消息
    private void handleTextMessage(TIMElem elem, String name) {
        // Text elements are read as the JSON object built by sendCustomMessageRb, not shown as
        // plain text.
        customMsgProcessRb(elem);
    }

    //自定义消息处理
    private void customMsgProcessRb(TIMElem elem) {
        // Each of the six keys is required by getInt or getString, so plain text or a missing key
        // throws, is logged and the message is dropped. Callers pass only Text elements, which the
        // cast below relies on.
        Timber.v("---customMsgProcessRb---");
        TIMTextElem textElem = (TIMTextElem) elem;
        try {
            JSONObject json = new JSONObject(textElem.getText());
            Timber.v("---customMsgProcessRb---json=" + json);
            int action = json.getInt("userAction");
            int uid = json.getInt("userId");
            String nickName = json.getString("nickName");
            String head = json.getString("headPic");
            String msg = json.getString("msg");
            int role = json.getInt("role");
            // Actions other than the four constants are ignored; only the text action passes msg
            // to the view.
            switch (action) {
                case Constants.RB_MSG_ACTION_TEXT: //普通文本消息
                    mIMView.refreshText(nickName, uid, head, role, msg);
                    break;
                case Constants.RB_MSG_ACTION_PRAISE: //点赞消息
                    mIMView.refreshLike(nickName, uid, head, role);
                    break;
                case Constants.RB_MSG_ACTION_JOIN: //加入直播
                    mIMView.refreshJoin(nickName, uid, head, role);
                    break;
                case Constants.RB_MSG_ACTION_LEAVE: //离开直播
                    mIMView.refreshLeave(nickName, uid, head, role);
                    break;
            }
        } catch (Exception e) {
            Timber.v("---customMsgProcessRb---e=" + e.toString());
        }
    }

    //处理自定义消息
    private void handleCustomMsg(TIMElem elem, String identifier, String nickname) {
        try {
            // The bytes are decoded as UTF-8, the same encoding sendGroupMessage writes; data that
            // is not valid JSON is ignored through the JSONException catch.
            String customText = new String(((TIMCustomElem) elem).getData(), "UTF-8");
            JSONTokener jsonParser = new JSONTokener(customText);
            JSONObject json = (JSONObject) jsonParser.nextValue();
            int action = json.getInt("userAction");
            Timber.v("---handleCustomMsg---action=" + action);
            if (TextUtils.isEmpty(nickname)) {
                nickname = "";
            }
            switch (action) {
                default:
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            //格式错误的自定义消息直接忽略
        }
    }

    /**
     * 发送自定义消息
     */
    public void sendGroupMessage(int cmd, String param) {
        // Sends cmd and param as a custom element through the private overload. A send error with
        // code 85 or 6011 shows a toast; other codes are silent.
        sendGroupMessage(cmd, param, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                if (code == 85) {
                    ToastUtil.showToast("Text too long");
                } else if (code == 6011) {
                    ToastUtil.showToast("Host don't exit");
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {//发送消息成功
                String id = msg.getSender();
                String nickName = "";
                if (msg.getSenderProfile() != null && !msg.getSenderProfile().getNickName().equals("")) {
                    nickName = msg.getSenderProfile().getNickName();
                }

                switch (cmd) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 发送自定义群消息
     *
     * @param cmd
     * @param userdata
     * @param callback
     */
    private void sendGroupMessage(int cmd, String userdata, TIMValueCallBack<TIMMessage> callback) {
        // Payload shape is {"userAction": cmd, "actionParam": userdata}, the format
        // handleCustomMsg reads back.
        JSONObject inviteCmd = new JSONObject();
        try {
            inviteCmd.put("userAction", cmd);
            inviteCmd.put("actionParam", userdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmds = inviteCmd.toString();

        TIMMessage Gmsg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // getBytes uses the platform default charset, which on Android is UTF-8, matching the
        // decode in handleCustomMsg.
        elem.setData(cmds.getBytes());
        elem.setDesc("");
        Gmsg.addElement(elem);
        // Without a conversation the message is dropped and the callback never runs.
        if (mGroupConversation != null) {
            //发送消息
            mGroupConversation.sendMessage(Gmsg, callback);
        }
    }

    /**
     * 发送点赞消息
     */
    public void sendLike() {

        // Sends a like as a fixed text element through sendLikeMessage; results are only logged,
        // and nothing is sent before initTIMListener.
        if (mGroupConversation != null) {
            TIMMessage msg = new TIMMessage();
            TIMTextElem elem = new TIMTextElem();
            elem.setText("love_msg");

            //将elem添加到消息
            msg.addElement(elem);
            mGroupConversation.sendLikeMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Timber.v("---sendLike---error---" + code + ", " + desc);
                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功
                    Timber.v("---sendLike---success---" + msg);
                }
            });
        }
    }

    /**
     * 发送普通消息
     *
     * @param msg
     */
    public void sendText(String msg) {
        // Empty text is never sent.
        if (msg.length() == 0) {
            return;
        }
        TIMMessage Nmsg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(msg);
        //将elem添加到消息
        if (Nmsg.addElement(elem) != 0) {
            return;
        }
        sendGroupMessage(Nmsg);
    }

    /**
     * On success the sent message goes back through handleTextMessage, so the sender's own line
     * reaches the view through the same JSON parsing as received ones.
     */
    private void sendGroupMessage(TIMMessage Nmsg) {
        if (mGroupConversation != null) {
            mGroupConversation.sendMessage(Nmsg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Timber.v("---sendGroupMessage---onError:" + code + ", " + desc);
                    // Known codes become toasts: 80001 for sensitive words, 10017 for being muted,
                    // 10020 for text that is too long; 6011 and any other code are only logged.
                    switch (code) {
                        case 80001:
                            //发送内容包含敏感词
                            ToastUtil.showToast("消息含有敏感词语，发言失败");
                            break;
                        case 10017:
                            ToastUtil.showToast("你已被禁言，请稍后再发言或点赞");
                            break;
                        case 6011:
                            break;

                        case 10020:
                            ToastUtil.showToast("消息内容过长，发言失败");
                            break;
                    }
                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功
                    Timber.v("---sendGroupMessage---onSuccess:" + msg.getCustomStr());
                    for (int j = 0; j < msg.getElementCount(); ++j) {
                        TIMElem elem = msg.getElement(j);
                        //获取当前元素的类型
                        TIMElemType elemType = elem.getType();
                        switch (elemType) {
                            case Text:
                                handleTextMessage(elem, getNickName(msg));
                                break;
                        }
                    }
                }
            });
        }
    }


    /**
     * 发送直播间消息
     * action:
     * 1  公屏消息
     * 2  点赞消息
     * 3  进入消息
     * 4  离开消息
     *
     * @param msg
     */
    public void sendCustomMessageRb(int action, String msg) {
        // Wraps msg with the current user's id, real name, photo and role into the JSON object
        // customMsgProcessRb expects, then sends it as a plain text element through sendText.
        // action should be one of the Constants.RB_MSG_ACTION_ values, or receivers ignore the
        // message.
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("userAction", action);
            sendJson.put("userId", MyApplication.getInstance().getMyUid());
            sendJson.put("nickName", MyApplication.getInstance().getRealName());
            sendJson.put("headPic", MyApplication.getInstance().getPhotoUrl());
            sendJson.put("msg", msg);
            sendJson.put("role", LiveMessage.USER_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.v("---sendCustomMessageRb---" + sendJson.toString());
        sendText(sendJson.toString());
    }

    @Override
    public void onDestroy() {
        // The view is cleared first, so callbacks still in flight that test mIMView skip their
        // updates; removing the listener stops new messages arriving.
        mIMView = null;
        mContext = null;
        removeTIMListener();
    }
}
