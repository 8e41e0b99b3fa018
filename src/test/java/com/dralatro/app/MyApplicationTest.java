/*
 * Robolectric tests of the application object. They cover restoring the saved account on a new
 * onCreate, and the login and exit broadcasts that set the push alias and tags or stop push. They
 * also check that an exit coming from outside the app is not acted on, that account rows can be
 * read while another thread writes them, and that the course list is updated without duplicates.
 * The tests share the application instance, the AccountDBHelper singleton and JPushInterface's
 * push state. Each broadcast test sets mAccountInfo first and then idles the main looper so the
 * broadcast is delivered before the asserts.
 */
package com.dralatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Looper;

import com.dralatro.Receiver.LoginReceiver;
import com.dralatro.Receiver.LoginReceiverHelper;
import com.dralatro.data.AccountInfo;
import com.dralatro.data.CourseInfo;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.jpush.JPushHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /**
     * Builds an account whose token is derived from its uid, so a test can tell which row was
     * loaded: uid 42 gives "token42".
     */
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
        // Removes rows left by earlier tests so that the inserted row is the only one onCreate can
        // read back.
        AccountDBHelper.getInstance().delete();
        AccountDBHelper.getInstance().insertAccountInfo(account(42, 7, 11));

        // Calling onCreate again re-reads the database. The asserts then expect the values from
        // account(42, 7, 11): uid 42, token "token42" and grade 7 as the grade id.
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
        // The receiver reads this field when the login broadcast arrives, so it must be set before
        // sending.
        app.mAccountInfo = account(7, 3, 5); // what the login screen stores before its broadcast

        LoginReceiverHelper.sendBroadcast(app, LoginReceiver.ACTION_LOGIN);
        // Broadcasts are delivered through the main looper; without idling it, none of the
        // receivers would have run yet.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals(JPushHelper.buildAlias(app), JPushInterface.getAlias());
        // The alias built by JPushHelper is expected to be 16 characters long.
        assertEquals(16, JPushInterface.getAlias().length());
        // The tags come from uid 7, grade 3 and province 5 of the account set above.
        assertEquals(new LinkedHashSet<>(Arrays.asList("uid_7", "gradeStr_3", "provId_5")),
                JPushInterface.getTags());

        LoginReceiverHelper.sendBroadcast(app, LoginReceiver.ACTION_EXIT);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(JPushInterface.isPushStopped(app));
    }

    @Test
    public void loginBroadcastsStayInsideTheApp() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.mAccountInfo = account(7, 3, 5);
        // Push is started first, so an exit that wrongly got through would show up as push being
        // stopped.
        LoginReceiverHelper.sendBroadcast(app, LoginReceiver.ACTION_LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JPushInterface.isPushStopped(app));

        // Another app's exit: the system hands it only to receivers registered as exported.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Delivery from another app is simulated by calling onReceive directly on each
            // receiver that listens for the exit action and was registered without
            // RECEIVER_NOT_EXPORTED. If the app's receiver is not exported, nothing is called
            // here.
            if ((w.flags & Context.RECEIVER_NOT_EXPORTED) == 0 && w.intentFilter.hasAction(LoginReceiver.ACTION_EXIT)) {
                w.broadcastReceiver.onReceive(app, new Intent(LoginReceiver.ACTION_EXIT));
            }
        }
        // Push still running shows that no outside-reachable receiver handled the exit.
        assertFalse(JPushInterface.isPushStopped(app));

        LoginReceiverHelper.sendBroadcast(app, LoginReceiver.ACTION_EXIT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(JPushInterface.isPushStopped(app));
        // Each broadcast the app sent names its own package, so none can reach receivers of other
        // apps.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals(app.getPackageName(), sent.getPackage());
        }
    }

    @Test
    public void belowApi33TheLoginReceiverTakesOnlySendersWithTheAppsSignature() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Removes the LoginReceiver registered by the test's own start, so the receivers examined
        // below come only from the pre-API-33 start.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof LoginReceiver) {
                app.unregisterReceiver(w.broadcastReceiver); // this process ends
            }
        }
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 12L so onCreate takes its registration path for versions below 33.
        // The finally block restores it so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            app.onCreate(); // a start on Android 12L
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        app.mAccountInfo = account(7, 3, 5);
        LoginReceiverHelper.sendBroadcast(app, LoginReceiver.ACTION_LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JPushInterface.isPushStopped(app));

        // Another app's exit reaches only receivers that ask no permission or one it may hold.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // A receiver that is exported and listens for the exit can still be reached by another
            // app when it asks for no permission, or for one whose protection level is not
            // signature. Only such receivers get the outside exit here.
            if ((w.flags & Context.RECEIVER_NOT_EXPORTED) == 0 && w.intentFilter.hasAction(LoginReceiver.ACTION_EXIT)
                    && (w.broadcastPermission == null || app.getPackageManager()
                    .getPermissionInfo(w.broadcastPermission, 0).protectionLevel != PermissionInfo.PROTECTION_SIGNATURE)) {
                w.broadcastReceiver.onReceive(app, new Intent(LoginReceiver.ACTION_EXIT));
            }
        }
        assertFalse(JPushInterface.isPushStopped(app));

        LoginReceiverHelper.sendBroadcast(app, LoginReceiver.ACTION_EXIT);
        shadowOf(Looper.getMainLooper()).idle();
        // The app's own exit still stops push.
        assertTrue(JPushInterface.isPushStopped(app));
    }

    @Test
    public void theAccountIsReadWhileAnotherThreadUpdatesIt() throws Exception {
        AccountDBHelper db = AccountDBHelper.getInstance();
        db.delete();
        db.insertAccountInfo(account(42, 7, 11));
        Throwable[] failed = new Throwable[1];
        // The writer rewrites the same row 200 times while the main thread reads it 200 times.
        // Every read must still find uid 42.
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                db.updateByAccountInfo(account(42, 7, 11));
            }
        });
        // An exception on another thread does not fail a JUnit test by itself, so it is caught
        // here and checked after join.
        writer.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
        writer.start();
        for (int i = 0; i < 200; i++) {
            assertEquals(42, db.queryAccountInfo().uid);
        }
        writer.join();
        assertNull(failed[0]);
    }

    @Test
    public void updatingACourseAlreadyInMyCoursesKeepsOneEntry() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        CourseInfo listed = new CourseInfo();
        listed.courseId = 4;
        // Course 4 is already in the list, as the home page would have added it, and the current
        // course is a different object with the same id.
        app.mMyCourseArray.add(listed); // as the home page loaded it
        CourseInfo bought = new CourseInfo();
        bought.courseId = 4;
        bought.joinStatus = 1;
        app.mCurCourseInfo = bought;

        // The second call checks that a repeated update also finds the entry instead of adding
        // another.
        app.updateCourseInfo();
        app.updateCourseInfo();

        assertEquals(1, app.mMyCourseArray.size());
        // The bought object replaces the listed one in place rather than being appended.
        assertSame(bought, app.mMyCourseArray.get(0));
    }
}
