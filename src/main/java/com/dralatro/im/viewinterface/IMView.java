/*
 * Callbacks that tell the view about like, text, join and leave messages (each with the sender's
 * nick, uid, avatar and role) and about the success or failure of user sig, login, join and
 * logout.
 */
package com.dralatro.im.viewinterface;

public interface IMView extends MvpView {
    // 点赞
    void refreshLike(String nickName, int uid, String headPic, int role);
    void refreshText(String nickName, int uid, String headPic, int role, String msg);

    void getUserSigSuccess(String usersig);
    void getUserSigFail(int code);

    void loginSuccess();
    void loginFail();

    void joinSuccess();
    void joinFail();

    void logoutSuccess();
    void logoutFail();

    void refreshJoin(String nickName, int uid, String headPic, int role);
    void refreshLeave(String nickName, int uid, String headPic, int role);
}
