package com.dralatro.im.viewinterface;

public interface IMView extends MvpView {
    // 点赞
    void refreshLike(String userId, int type, String nickName, int avatar);
    void refreshText(String userId, int type, String nickName, int avatar, String text);

    void getUserSigSuccess(String usersig);
    void getUserSigFail(int code);

    void loginSuccess();
    void loginFail();

    void joinSuccess();
    void joinFail();

    void logoutSuccess();
    void logoutFail();

    void refreshJoin(String userId, int type, String nickName, int avatar);
    void refreshLeave(String userId, int type, String nickName, int avatar);
}
