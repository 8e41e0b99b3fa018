/*
 * Drives login, registration, password reset, session expiry and account-info editing through real
 * activities under Robolectric, with BackendStub answering as the server. Tests build screens with
 * Robolectric.buildActivity, fill fields with type, press with click or submit, and move to the
 * next screen with next, which builds it from the intent the previous screen started.
 * MyApplication's static state carries over between tests, so setUp logs out first and tearDown
 * calls AppTest.settle. Server answers arrive asynchronously, so checks on them go through
 * idleUntil rather than straight after the click.
 */
package com.dralatro.publictutorsplanpush;

import static com.dralatro.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.AppTest;
import com.dralatro.app.MyApplication;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.server.BackendStub;
import com.dralatro.utils.LoginUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.ImageSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

/** The account jobs (issue 9), driven through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        AppTest.host();
        // Static state lives on between tests: each starts logged out.
        if (app().isLogin()) {
            LoginUtil.exitLogin(app());
        }
    }

    @After
    public void tearDown() {
        // Runs after every test. Together with the logout in setUp, it lets each test start from
        // the same shared application state.
        AppTest.settle();
    }

    private static MyApplication app() {
        return MyApplication.getInstance();
    }

    /**
     * Sets the text directly, with no key events. A view under this id that is not an EditText
     * fails with ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a button that is not wired up. A wrong id fails here too, with a NullPointerException.
        assertTrue(a.findViewById(id).performClick());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next one. Null means the screen started nothing, and the assertion fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume. The intent is the one
        // the previous screen built, so its extras reach the new screen unchanged.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the login screen's title-bar action, after its double-tap guard (real time) has passed. */
    private static void submit(LoginActivity login) throws InterruptedException {
        // Uses a real sleep rather than idle because the guard measures wall-clock time. 600 ms
        // leaves a margin above it.
        Thread.sleep(600);
        click(login, R.id.titlebar_action);
    }

    private static void toastIs(String expected) {
        // Compares only the latest toast, so an earlier toast with the same text also satisfies
        // the wait.
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInFromTheMeTabShowsTheUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logged out, the name field shows the no_login string, and tapping it opens
        // LoginActivity.
        assertEquals(main.getString(R.string.no_login), text(main, R.id.user_name));
        click(main, R.id.user_name);
        LoginActivity login = next(main, LoginActivity.class);

        type(login, R.id.et_account_input, "13800000001");
        type(login, R.id.et_login_password_input, "123456");
        submit(login);
        // Waits for both conditions because the screen may finish before the account fields, such
        // as grade id 9 from BackendStub's account, are stored.
        idleUntil(() -> login.isFinishing() && app().getGradeId() == 9);
        // main is not rebuilt, so this shows the name label updated in place after the login.
        assertEquals("13800000001", text(main, R.id.user_name));
        assertEquals("天河中学", app().getSchool());
        // Checked through idleUntil rather than directly, so the real name may be filled in after
        // the school.
        idleUntil(() -> "李明".equals(app().getRealName()));
    }

    @Test
    public void logInRefusesAnEmptyFieldAndShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account_input, "13800000001");
        // Only the account is filled in, so the check is local: the toast is asserted at once,
        // with no wait for a server answer.
        submit(login);
        assertEquals(login.getString(R.string.activity_tip_password_null), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_password_input, "wrong1");
        submit(login);
        // A wrong password reaches the server, and its message comes back as a toast
        // asynchronously. The screen stays open and nobody is logged in.
        toastIs("账号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(app().isLogin());
    }

    /** Asks for an SMS code with the given button and returns the code the phone received. */
    private static String smsCode(LoginActivity login, int button, String mobile) {
        // Remembers the code the number already had. When the same number asks twice, only a
        // changed code counts as the new one.
        String old = BackendStub.smsCode(mobile);
        click(login, button);
        idleUntil(() -> BackendStub.smsCode(mobile) != null && !BackendStub.smsCode(mobile).equals(old));
        for (int i = 0; i < 10; i++) {
            AppTest.idle(50); // the answer with the serial is on its way to the screen
        }
        // The code is read from BackendStub, the same value the screen's request produced, and the
        // caller types it back.
        return BackendStub.smsCode(mobile);
    }

    @Test
    public void registerWithAnSmsCodeThenLogIn() throws Exception {
        String mobile = "13900000011";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        assertEquals(login.getString(R.string.activity_login_register), text(login, R.id.titlebar_action));
        type(login, R.id.et_phoneNum_input, mobile);
        String code = smsCode(login, R.id.iv_register_acquire_confirm_word, mobile);
        AppTest.idle(1000);
        // One second after the request the countdown reads 59s, so it starts at 60 and ticks once
        // a second on the idle clock.
        assertEquals("59s", text(login, R.id.tv_register_countdown));
        type(login, R.id.et_register_password_input, "abc123");
        type(login, R.id.et_register_confirm_word_input, code);
        submit(login);
        toastIs("注册成功");
        // After the full minute the countdown is over and the request button is visible again.
        AppTest.idle(60000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_register_acquire_confirm_word).getVisibility());

        click(login, R.id.tv_login);
        type(login, R.id.et_account_input, mobile);
        type(login, R.id.et_login_password_input, "abc123");
        submit(login);
        // The stage id of 2 comes from the account BackendStub created at registration.
        idleUntil(() -> login.isFinishing() && app().getStageId() == 2);
        assertEquals(mobile, app().getUserName());
    }

    @Test
    public void registerRefusesARegisteredPhoneAndAWrongCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        type(login, R.id.et_phoneNum_input, "13800000001");
        // A plain click is used here, not smsCode, because no code is sent for a number that is
        // already registered.
        click(login, R.id.iv_register_acquire_confirm_word);
        toastIs("该手机号已注册");

        String mobile = "13900000012";
        // A fresh screen, so nothing from the refused request carries into the second case.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        type(login, R.id.et_phoneNum_input, mobile);
        String code = smsCode(login, R.id.iv_register_acquire_confirm_word, mobile);
        type(login, R.id.et_register_password_input, "abc123");
        // Picks a six-digit code that always differs from the real one: if the real code is
        // 000000, it types 000001.
        type(login, R.id.et_register_confirm_word_input, code.equals("000000") ? "000001" : "000000");
        submit(login);
        toastIs("验证码错误");
        // After a wrong code, the screen empties the code field.
        assertEquals("", text(login, R.id.et_register_confirm_word_input));
    }

    @Test
    public void resetAForgottenPasswordThenLogInAtOnce() throws Exception {
        String mobile = "13900000013";
        AppTest.register(mobile, "first1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget_password);
        type(login, R.id.et_forget_account_input, mobile);
        String code = smsCode(login, R.id.iv_forget_acquire_confirm_word, mobile);
        type(login, R.id.et_forget_newPassword_input, "second2");
        type(login, R.id.et_forget_make_sure_input, "second2");
        type(login, R.id.et_forget_confirm_word_input, code);
        submit(login);
        // A successful reset logs the user in straight away and closes the screen.
        idleUntil(() -> login.isFinishing() && app().isLogin());
        assertEquals(mobile, app().getUserName());
        // The old password no longer works: the raw login reply must contain errno 7003.
        assertTrue(AppTest.await((l, e) -> VolleyAPI.getInstance().postLogin(mobile, "first1", "t", l, e)).contains("7003"));
    }

    @Test
    public void anExpiredSessionAsksToLogInAgain() throws Exception {
        AppTest.login("13800000002", "654321");
        // MainActivity's own request meets the expired token, logs out, and shows the offline
        // dialog.
        app().mAccountInfo.access_token = "expired"; // a session the server no longer knows
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !app().isLogin());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.login_out_line), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The dialog's right button opens LoginActivity, and by then the stored account row is
        // gone.
        assertTrue(dialog.findViewById(R.id.right_btn).performClick());
        next(main, LoginActivity.class);
        assertNull(AccountDBHelper.getInstance().queryAccountInfo());

        // errno 7009 from a screen's request does the same.
        AppTest.login("13800000002", "654321");
        app().mAccountInfo.access_token = "expired";
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        idleUntil(() -> !app().isLogin());
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ranking.getString(R.string.login_out_line), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    /** Logs in a new account and opens its account info screen. */
    private static AccountInfoActivity accountInfo(String mobile) throws Exception {
        // Each caller passes a new mobile number, so register and login start from a fresh
        // profile.
        AppTest.register(mobile, "pass123");
        AppTest.login(mobile, "pass123");
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        // Waits until a dialog has been shown and closed again, which the screen does around
        // loading the profile.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return info;
    }

    @Test
    public void accountInfoShowsTheProfileChangesTheAvatarAndLogsOut() throws Exception {
        AccountInfoActivity info = accountInfo("13900000014");
        assertEquals("13900000014", text(info, R.id.tv_account_number));
        // These grade and gender texts are what a newly registered account shows.
        assertEquals("九年级", text(info, R.id.tv_account_grade));
        assertEquals("男", text(info, R.id.tv_account_gender));
        ImageView shown = info.findViewById(R.id.civ_account_head);
        idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable); // the saved avatar has come

        click(info, R.id.civ_account_head);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ImageSelectDialog);
        // Choosing "pick photo" closes the sheet and starts an ACTION_PICK intent.
        assertTrue(sheet.findViewById(R.id.pick_photo).performClick());
        assertFalse(sheet.isShowing());
        // The gallery answers with the picked image, then the crop app writes its output.
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric does not deliver results by itself, so the gallery's answer is handed back
        // by hand with a content Uri.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The screen passes a Uri in the crop intent's "output" extra. The test writes a 162×162
        // PNG there, playing the crop app's part.
        Uri output = crop.getParcelableExtra("output");
        try (OutputStream out = info.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(162, 162, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output).putExtra("rect", "0,0,162,162"));
        // The upload stores a photo URL whose path holds this user's uid. That same URL must then
        // be in the local database.
        idleUntil(() -> app().getPhotoUrl().contains("img/avatar" + app().getMyUid() + "-"));
        assertEquals(app().getPhotoUrl(), AccountDBHelper.getInstance().queryAccountInfo().photo_url);
        Drawable head = shown.getDrawable();
        // A width of 162 shows that the head view displays the cropped file.
        assertEquals(162, ((BitmapDrawable) head).getBitmap().getWidth());

        click(info, R.id.tv_account_exit);
        // Logging out from this screen clears the login and closes the screen.
        assertFalse(app().isLogin());
        assertTrue(info.isFinishing());
    }

    @Test
    public void leavingAccountInfoBeforeItsAnswersShowsNoDialogLater() throws Exception {
        AppTest.login("13800000002", "654321");
        // The screen is created and torn down at once, before either of its requests can answer.
        app().mAccountInfo.access_token = "expired"; // both answers will be failures
        Robolectric.buildActivity(AccountInfoActivity.class).setup().pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A request with the same expired token goes through await. The screen's own failure
        // answers are settled after it, and none of them may leave a dialog showing.
        AppTest.await((l, e) -> VolleyAPI.getInstance().getUidInfo(app().getMyUid(), app().getToken(), "t", l, e));
        AppTest.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling makes the RecyclerView bind a holder for that position, and the idle lets the
        // layout run. A null holder fails the assertion.
        list.scrollToPosition(position);
        AppTest.idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /** Opens the edit screen from an account info row. */
    private static ModifyActivity modify(AccountInfoActivity info, int rowId) {
        click(info, rowId);
        return next(info, ModifyActivity.class);
    }

    /** Waits until the edit screen closes and hands its result back to account info. */
    private static void done(AccountInfoActivity info, ModifyActivity modify) {
        idleUntil(modify::isFinishing);
        // Robolectric does not return results on its own. next passed the started intent on
        // unchanged, so receiveResult can match modify.getIntent() to info's request and deliver
        // the code and data.
        shadowOf(info).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
    }

    @Test
    public void editNicknameGenderGradeAndPassword() throws Exception {
        AccountInfoActivity info = accountInfo("13900000015");
        ModifyActivity modify = modify(info, R.id.ll_account_nickname);
        // The nickname ends in a surrogate pair, a character outside the Basic Multilingual Plane.
        // The screen rejects it with a toast at once, without closing.
        type(modify, R.id.et_modify_nickname, "小明\uD83D\uDE00");
        click(modify, R.id.titlebar_action);
        assertEquals("昵称不能含有表情符号", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_modify_nickname, "小明");
        click(modify, R.id.titlebar_action);
        done(info, modify);
        assertEquals("小明", text(info, R.id.tv_account_nickname));

        modify = modify(info, R.id.ll_account_gender);
        // Row 1 of the gender list is picked; the account info then shows the second gender.
        row((RecyclerView) modify.findViewById(R.id.rv_modify_gender), 1).performClick();
        done(info, modify);
        assertEquals("女", text(info, R.id.tv_account_gender));

        modify = modify(info, R.id.ll_account_grade);
        // The grade list is long, so row scrolls to position 13 before tapping it.
        row((RecyclerView) modify.findViewById(R.id.rv_modify_grade), 13).performClick();
        done(info, modify);
        assertEquals("高一", text(info, R.id.tv_account_grade));

        modify = modify(info, R.id.ll_account_change_password);
        type(modify, R.id.et_modify_oldpassword, "pass123");
        type(modify, R.id.et_modify_newpassword, "newpass1");
        click(modify, R.id.titlebar_action);
        idleUntil(modify::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The password change is confirmed on the server: logging in with the new password returns
        // a reply containing access_token.
        assertTrue(AppTest.await((l, e) -> VolleyAPI.getInstance().postLogin("13900000015", "newpass1", "t", l, e)).contains("access_token"));
    }

    @Test
    public void pickASchoolByProvinceCityDistrictWithTheLetterBar() throws Exception {
        AccountInfoActivity info = accountInfo("13900000016");
        ModifyActivity modify = modify(info, R.id.ll_account_school);
        // The status view is hidden once the school list for the default place has loaded.
        idleUntil(() -> modify.findViewById(R.id.tv_school_status).getVisibility() == View.GONE);
        assertEquals("广东省 广州市 天河区", text(modify, R.id.tv_school_province) + " "
                + text(modify, R.id.tv_school_city) + " " + text(modify, R.id.tv_school_district));
        RecyclerView schools = modify.findViewById(R.id.rv_modify_school);
        // The list mixes letter headers and schools: row 0 is a header, row 1 a school, and row 2
        // the next header.
        assertEquals("H", ((TextView) row(schools, 0).findViewById(R.id.tv_modify_item_name)).getText().toString());
        assertEquals("华师附中", ((TextView) row(schools, 1).findViewById(R.id.tv_modify_item_name)).getText().toString());
        assertEquals("T", ((TextView) row(schools, 2).findViewById(R.id.tv_modify_item_name)).getText().toString());
        View bar = modify.findViewById(R.id.sb_school_side);
        // The touch lands at 19.5/27 of the bar's height, and the popup letter must read T.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 19.5f / 27, 0));
        assertEquals("T", text(modify, R.id.tv_school_side_dialog));

        click(modify, R.id.tv_school_province);
        // The province picker is reached through the activity's mPopupWindow field. Row 1 is the
        // second province.
        RecyclerView provinces = modify.mPopupWindow.getContentView().findViewById(R.id.rv_popup_window_district);
        row(provinces, 1).performClick();
        idleUntil(() -> modify.findViewById(R.id.tv_school_status).getVisibility() == View.GONE);
        assertEquals("海淀区", text(modify, R.id.tv_school_district));
        row(schools, 1).performClick();
        done(info, modify);
        assertEquals("海淀中学", text(info, R.id.tv_account_school));
    }

    @Test
    public void theLetterBarWhileTheSchoolsStillLoadShowsTheLetter() throws Exception {
        AccountInfoActivity info = accountInfo("13900000017");
        ModifyActivity modify = modify(info, R.id.ll_account_school);
        // The schools have not loaded yet, but the letter bar must still show its letter.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.tv_school_status).getVisibility());
        View bar = modify.findViewById(R.id.sb_school_side);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 19.5f / 27, 0));
        assertEquals("T", text(modify, R.id.tv_school_side_dialog));
    }

    @Test
    public void anOldSchoolRowIsGoneOnceAPlaceWithoutSchoolsIsPicked() throws Exception {
        AccountInfoActivity info = accountInfo("13900000018");
        ModifyActivity modify = modify(info, R.id.ll_account_grade);
        // Grade row 13 is picked first, so the school list is searched for that grade, and the
        // default district has none.
        row((RecyclerView) modify.findViewById(R.id.rv_modify_grade), 13).performClick();
        done(info, modify);
        ModifyActivity school = modify(info, R.id.ll_account_school);
        TextView status = school.findViewById(R.id.tv_school_status);
        idleUntil(() -> status.isShown() && status.getText().toString().equals("暂无学校信息"));
        click(school, R.id.tv_school_province);
        row(school.mPopupWindow.getContentView().findViewById(R.id.rv_popup_window_district), 1).performClick();
        idleUntil(() -> status.getVisibility() == View.GONE);
        View old = row(school.findViewById(R.id.rv_modify_school), 1);
        assertEquals("海淀实验高中", ((TextView) old.findViewById(R.id.tv_modify_item_name)).getText().toString());
        // Remembers a point inside the school row so it can be tapped again after the list has
        // been emptied.
        float x = old.getLeft() + 10, y = old.getTop() + 10;

        // Back to the first province, whose district has no high school, then a tap where the old row was.
        click(school, R.id.tv_school_province);
        row(school.mPopupWindow.getContentView().findViewById(R.id.rv_popup_window_district), 0).performClick();
        idleUntil(() -> status.isShown() && status.getText().toString().equals("暂无学校信息"));
        RecyclerView schools = school.findViewById(R.id.rv_modify_school);
        // A down and an up at the old row's place, 10 ms apart. With the list empty, this tap must
        // not pick a school, so the screen stays open.
        schools.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        schools.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        AppTest.idle(20);
        assertFalse(school.isFinishing());
    }
}
