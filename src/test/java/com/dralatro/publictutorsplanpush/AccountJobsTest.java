package com.dralatro.publictutorsplanpush;

import static com.dralatro.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatro.AppTest;
import com.dralatro.app.MyApplication;
import com.dralatro.server.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs (issue 9), driven through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        AppTest.host();
    }

    private static MyApplication app() {
        return MyApplication.getInstance();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void toastIs(String expected) {
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInFromTheMeTabShowsTheUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.no_login), text(main, R.id.user_name));
        click(main, R.id.user_name);
        LoginActivity login = next(main, LoginActivity.class);

        type(login, R.id.et_account_input, "13800000001");
        type(login, R.id.et_login_password_input, "123456");
        click(login, R.id.titlebar_action);
        idleUntil(() -> login.isFinishing() && app().getGradeId() == 9);
        assertEquals("13800000001", text(main, R.id.user_name));
        assertEquals("天河中学", app().getSchool());
        idleUntil(() -> "李明".equals(app().getRealName()));
    }

    @Test
    public void logInRefusesAnEmptyFieldAndShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account_input, "13800000001");
        click(login, R.id.titlebar_action);
        assertEquals(login.getString(R.string.activity_tip_password_null), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_password_input, "wrong1");
        AppTest.idle(1000); // past the double-tap guard
        click(login, R.id.titlebar_action);
        toastIs("账号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(app().isLogin());
    }
}
