/*
 * Sets up the Tencent IM SDK for the app and keeps a static helper for logging in again. initApp
 * initialises TIMManager with the context, which the SDK needs before any login, and installs a
 * user status listener. Being forced offline broadcasts BD_EXIT_APP so the app can close, while an
 * expired signature is only logged.
 */
package com.dralatro.im.presenters;

import android.content.Context;
import android.content.Intent;

import com.dralatro.im.utils.Constants;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;

import timber.log.Timber;

/**
 * 初始化 IM
 */
public class InitBusinessHelper {
    private  static String TAG = "InitBusinessHelper";
    private static String appVer = "1.0";

    //腾讯云 IM 的 SdkAppID，需填入应用自己的值
    private static final int SDK_APP_ID = 0;
    //腾讯云 IM 的 accountType，需填入应用自己的值
    private static final int ACCOUNT_TYPE = 0;

    private InitBusinessHelper() {}

    /**
     * 初始化 IM SDK
     * @param context 上下文
     */
    public static void initApp(final Context context) {
        //关闭bigdata
        TIMManager.getInstance().disableBeaconReport();
        //SDK初始化
        TIMManager.getInstance().init(context);
        // The listener captures context and holds it for as long as the SDK keeps the listener.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Timber.e("---onForceOffline---");
                context.sendBroadcast(new Intent(Constants.BD_EXIT_APP));
            }

            @Override
            public void onUserSigExpired() {
                Timber.e("---onUserSigExpired---");
            }
        });
    }

    /**
     * 重新登录 IM
     */
    private static void reLoginIM(String identify, String userSig){
        // Builds the user the same way IMPresenter.imLogin does; the outcome is only logged.
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(SDK_APP_ID));
        user.setIdentifier(identify);
        TIMManager.getInstance().login(SDK_APP_ID, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Timber.e("---reLoginIM fail ：" + code + "|" + desc);
            }

            @Override
            public void onSuccess() {
                Timber.i("---reLoginIM IMLogin succ !");
            }
        });
    }

    private static void refreshSig() {
    }
}
