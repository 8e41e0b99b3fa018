package com.dralatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralatro.Receiver.LoginReceiver;
import com.dralatro.Receiver.LoginReceiverHelper;
import com.dralatro.data.AccountInfo;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.jpush.JPushHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private static AccountInfo account(int uid, int grade, int provinceId) {
        AccountInfo info = new AccountInfo();
        info.uid = uid;
        info.grade = grade;
        info.provinceId = provinceId;
        info.realName = "Li Lei";
        info.access_token = "token" + uid;
        return info;
    }

    @Test
    public void startLoadsTheSavedAccount() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Initialised: the host reports this process under the package name.
        assertEquals(app, MyApplication.getInstance());
        AccountDBHelper.getInstance().delete();
        AccountDBHelper.getInstance().insertAccountInfo(account(42, 7, 11));

        app.onCreate(); // the next start of the process

        assertTrue(app.isLogin());
        assertEquals(42, app.getMyUid());
        assertEquals("token42", app.getToken());
        assertEquals(7, app.getGradeId());
    }

    @Test
    public void loginBroadcastSetsPushAliasAndTagsAndExitStopsPush() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertNotNull(MyApplication.getInstance());
        app.mAccountInfo = account(7, 3, 5); // what the login screen stores before its broadcast

        LoginReceiverHelper.sendBroadcast(app, LoginReceiver.ACTION_LOGIN);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals(JPushHelper.buildAlias(app), JPushInterface.getAlias());
        assertEquals(16, JPushInterface.getAlias().length());
        assertEquals(new LinkedHashSet<>(Arrays.asList("uid_7", "gradeStr_3", "provId_5")),
                JPushInterface.getTags());

        LoginReceiverHelper.sendBroadcast(app, LoginReceiver.ACTION_EXIT);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(JPushInterface.isPushStopped(app));
    }
}
