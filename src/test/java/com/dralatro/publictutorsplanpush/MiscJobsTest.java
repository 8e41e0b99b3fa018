/*
 * Robolectric tests that drive the main screen, the Me tab, push setup and the message list,
 * settings, feedback, the home banner and the update dialog against BackendStub, checking views,
 * toasts, dialogs and started intents. setUp leaves every test logged out with an update check
 * due, and tearDown settles pending work and resets the stub's release to nothing newer, so each
 * test starts from the same state. The helpers are shared: next consumes the intent a step started
 * and builds that screen, click and tapDialog press views, and find and text walk view trees. A
 * test that starts the main screen a second time must call updateCheckDue again first, or no
 * second check runs.
 */
package com.dralatro.publictutorsplanpush;

import static com.dralatro.AppTest.idle;
import static com.dralatro.AppTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatro.AppTest;
import com.dralatro.adapter.CycleViewPagerAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.checkupdate.CheckUpdateApp;
import com.dralatro.data.AdsInfo;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.database.MsgDBHelper;
import com.dralatro.jpush.JPushHelper;
import com.dralatro.jpush.JPushMessageReceiver;
import com.dralatro.server.BackendStub;
import com.dralatro.utils.LoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Issue 14: the Me tab, push and my messages, settings, feedback, agreement, about, web page, app update. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /**
     * Version code that the newer release announces through BackendStub.release; downloaded also
     * uses it as the directory name under the external cache where the update is expected.
     */
    private static final int NEW_VERSION = 170720009;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTest.host();
        app = RuntimeEnvironment.getApplication();
        // A phone nobody has logged in on, and an update check due at the next start.
        AccountDBHelper.getInstance().delete();
        // The in-memory account is cleared as well as the stored one, which is what lets the first
        // test expect the header's not-logged-in text.
        MyApplication.getInstance().mAccountInfo = null;
        updateCheckDue();
    }

    /** The check runs at most once an hour per process; a new start of the app is due one. */
    private static void updateCheckDue() throws Exception {
        // Reflection on CheckUpdateApp's private static timestamp; setting it to 0 makes the last
        // check look long past, so the next start of the main screen runs a check.
        Field checkTime = CheckUpdateApp.class.getDeclaredField("checkTime");
        checkTime.setAccessible(true);
        // setLong with a null target works only while checkTime stays a static field of this name
        // that accepts a long; renaming it or changing its type makes every setUp throw.
        checkTime.setLong(null, 0);
    }

    @After
    public void tearDown() {
        AppTest.settle();
        // Version 0 with no file means the next test's update check finds nothing newer unless
        // that test calls release itself, as the update tests do.
        BackendStub.release(0, null, 0, null);
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so back-to-back calls see
     * successive launches; the screen is built from that same intent so its extras arrive.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * performClick returns true only when a click listener ran, so a view without one fails here;
     * the 50 ms idle lets posted work run.
     */
    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle(50);
    }

    /**
     * A dialog that was shown and then dismissed counts as none, which lets tests wait for a new
     * one with idleUntil.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Returns only once the banner pager exists with its cycling adapter, so callers can look for
     * the update dialog or swipe the banner straight away.
     */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the update check goes first on the queue, then the home page's ads
        idleUntil(() -> find(main.getWindow().getDecorView(), ViewPager.class) != null
                && find(main.getWindow().getDecorView(), ViewPager.class).getAdapter() != null);
        return main;
    }

    /**
     * Depth-first search returning the first match in child order; a ViewPager matches only when
     * its adapter is a CycleViewPagerAdapter, so any other pager, or the banner before its adapter
     * is set, is passed over and its children searched instead.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && (type != ViewPager.class
                || ((ViewPager) view).getAdapter() instanceof CycleViewPagerAdapter)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void meTabHeaderLogsInThenOpensAccountAndEveryRowItsScreen() {
        MainActivity main = startMain();
        click(main, R.id.tab_about_me);
        TextView name = (TextView) main.findViewById(R.id.user_name);
        // setUp cleared the account, so the header starts on the not-logged-in string.
        assertEquals(main.getString(R.string.no_login), name.getText().toString());

        name.performClick();
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account_input)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_password_input)).setText("123456");
        // The title bar's action button submits the login form; the test then waits for the login
        // screen to finish and gives the login broadcast 200 ms to reach the header.
        click(login, R.id.titlebar_action);
        idleUntil(login::isFinishing);
        idle(200);

        // the login broadcast reaches the header and the push setup
        assertEquals("13800000001", name.getText().toString());
        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals(JPushHelper.buildAlias(app), JPushInterface.getAlias());
        // uid_1001 is the user id the backend gives this phone number; the push test's message
        // query uses the same 1001.
        assertTrue(JPushInterface.getTags().contains("uid_1001"));
        name.performClick();
        // Once logged in, tapping the name leads to the account screen instead of the login
        // screen.
        assertEquals(AccountInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView rows = (RecyclerView) main.findViewById(R.id.about_me_item_list);
        String[] screens = main.getResources().getStringArray(R.array.about_me_item_intent);
        // One row per entry of the intent-name array, and all of them must be laid out as children
        // at once for this count to match.
        assertEquals(screens.length, rows.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            // Each click consumes exactly one started intent, so the array's order must match the
            // rows' order.
            rows.getChildAt(i).performClick();
            assertEquals(screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pushAfterTimeoutThenAPushedMessageShowsInMyMessagesAndClearAllEmptiesIt() throws Exception {
        // no network at login: the alias times out (6002) and the code retries 30 s later
        AppTest.login("13800000001", "123456");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the alias request cannot succeed; the original NetworkInfo is
        // kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The login broadcast, sent by its action string, is what starts the push alias setup for
        // the logged-in user.
        app.sendBroadcast(new Intent("publictutorsplanpush_login"));
        idle(50);
        assertFalse(JPushHelper.buildAlias(app).equals(JPushInterface.getAlias()));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Idling 30 000 ms on the scheduler's clock passes the retry delay, so the second alias
        // attempt runs with the network back.
        idle(30_000);
        assertEquals(JPushHelper.buildAlias(app), JPushInterface.getAlias());

        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        // An empty message list shows the no_message view.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.no_message).getVisibility());
        Intent push = new Intent(JPushMessageReceiver.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_MSG_ID, "88")
                .putExtra(JPushMessageReceiver.EXTRA_TITLE, "期中复习")
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, "周六有直播课");
        // the host's part: the push service's broadcast goes to the receiver the manifest declares
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
        // Exactly one receiver must match the message action together with the package category;
        // it is then created by reflection and its onReceive called directly.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, push);
        idle(100);

        RecyclerView list = (RecyclerView) messages.findViewById(R.id.message_list);
        assertEquals(View.GONE, messages.findViewById(R.id.no_message).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // text flattens the list's rows, so the title and the message are looked for anywhere in
        // them.
        assertTrue(text(list).contains("期中复习") && text(list).contains("周六有直播课"));

        click(messages, R.id.clear_message);
        assertEquals(0, list.getAdapter().getItemCount());
        // Clearing also empties the database: queryMsgs gives null for user 1001 afterwards.
        assertNull(MsgDBHelper.getInstance().queryMsgs(1001));

        LoginUtil.exitLogin(app);
        idle(50);
        // Logging out stops push again.
        assertTrue(JPushInterface.isPushStopped(app));
    }

    /**
     * Collects text depth-first: a TextView yields its text, a group yields each child's text
     * followed by a newline, any other view an empty string; a group holding TextViews "a" and "b"
     * gives "a\nb\n".
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void settingsShowAndClearTheCacheAndOpenFeedbackAgreementAndAbout() throws Exception {
        // 2048 zero bytes in the cache directory; the screen reports 2048 / 1024 = 2, shown with
        // two decimals as 2.00KB.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.cache"))) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.tv_setting_cache_size);
        assertEquals("2.00KB", size.getText().toString());
        // Clearing must delete the file itself, not just reset the label.
        click(settings, R.id.rl_cache_clear);
        assertEquals("0B", size.getText().toString());
        assertEquals(0, app.getCacheDir().list().length);

        click(settings, R.id.rl_advice_feedback);
        // Only the target class of the feedback launch is checked.
        next(settings, FeedBackActivity.class);

        click(settings, R.id.rl_service_agreement);
        AgreementActivity agreement = next(settings, AgreementActivity.class);
        assertEquals(agreement.getString(R.string.activity_agreement_title),
                ((TextView) agreement.findViewById(R.id.titlebar_title)).getText().toString());
        LinearLayout first = (LinearLayout) agreement.findViewById(R.id.ll_content1);
        String[] paragraphs = agreement.getResources().getStringArray(R.array.agreement_strings_contentarray_1);
        // The first section gets one child view per paragraph of the first agreement array.
        assertEquals(paragraphs.length, first.getChildCount());
        assertTrue(text(first).contains(paragraphs[0]));
        // The later section ll_content6 must be filled as well.
        assertTrue(((ViewGroup) agreement.findViewById(R.id.ll_content6)).getChildCount() > 0);

        click(settings, R.id.rl_about_us);
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        // The version line is compared as a whole literal, so a change of the app's version name
        // breaks this test.
        assertEquals("版本号:1.1.0", ((TextView) about.findViewById(R.id.aboutours_versionnumber)).getText().toString());
    }

    @Test
    public void feedbackRefusesEmptyFieldsThenIsSent() throws Exception {
        AppTest.login("13800000001", "123456");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Each empty field gets its own toast, the title first, then the content.
        click(feedback, R.id.titlebar_action);
        assertEquals(feedback.getString(R.string.string_feedback_title_input_please), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_title)).setText("视频卡顿");
        click(feedback, R.id.titlebar_action);
        assertEquals(feedback.getString(R.string.string_advice_or_feedback_content_please), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("第三章的视频播放时常常停下");
        // The counter shows the content's length against 300; this sentence is 13 characters.
        assertEquals("13/300", ((TextView) feedback.findViewById(R.id.tv_content_num)).getText().toString());
        click(feedback, R.id.titlebar_action);
        View success = feedback.findViewById(R.id.ll_feedback_success);
        // Sending goes through the backend, so the test waits for the success view before checking
        // that the form is hidden.
        idleUntil(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.ll_feekback).getVisibility());
    }

    @Test
    public void feedbackWhileLoggedOutAsksToLogInAndSendsNothing() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_title)).setText("标题");
        ((EditText) feedback.findViewById(R.id.et_content)).setText("内容");
        click(feedback, R.id.titlebar_action);
        // A dialog appears instead of a send; half a second later there is still no success view
        // and the title field stays editable.
        assertNotNull(shownDialog());
        idle(500);
        assertEquals(View.GONE, feedback.findViewById(R.id.ll_feedback_success).getVisibility());
        assertTrue(feedback.findViewById(R.id.et_title).isEnabled());
    }

    @Test
    public void anActiveAdOnTheHomePageOpensItsWebPage() {
        MainActivity main = startMain();
        ViewPager banner = find(main.getWindow().getDecorView(), ViewPager.class);
        // Waits for more than one page, which means the ad list has loaded into the banner.
        idleUntil(() -> banner.getAdapter().getCount() > 1);
        View page = null;
        // the user swipes through the banner to the page of the active ad
        for (int p = 0; p < banner.getAdapter().getCount() && page == null; p++) {
            // Each page is set without smooth scrolling and given 50 ms to lay out; only pages
            // near the current one are children, so the search has to move through the banner.
            banner.setCurrentItem(p, false);
            idle(50);
            for (int i = 0; i < banner.getChildCount(); i++) {
                // Each page carries its AdsInfo as a tag keyed by the page view's own id.
                Object ad = banner.getChildAt(i).getTag(banner.getChildAt(i).getId());
                if (ad instanceof AdsInfo && "active".equals(((AdsInfo) ad).type)) page = banner.getChildAt(i);
            }
        }
        assertNotNull(page);
        page.performClick();
        WebActivity web = next(main, WebActivity.class);
        String url = web.getIntent().getStringExtra(WebActivity.KEY_URL);
        // Any host is accepted, but the port must be BackendStub's and the path the active ad's
        // page.
        assertTrue(url, url.matches("http://.*:" + BackendStub.PORT + "/active/summer.html"));
        // The WebView must have loaded exactly the URL passed in the intent.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static byte[] apk() {
        // Deterministic 50 000 bytes, each (i * 31 + i / 7) cut to a byte; for i = 7 that is 217 +
        // 1 = 218, stored as -38. Every call gives the same array, so the download can be compared
        // byte for byte and a prefix of it serves as a partial file.
        byte[] apk = new byte[50_000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + i / 7);
        return apk;
    }

    private static void tapDialog(int button) {
        Dialog dialog = shownDialog();
        assertNotNull("no dialog", dialog);
        // Fails unless a dialog is showing, the button id is in it and a click listener runs.
        assertTrue(dialog.findViewById(button).performClick());
    }

    private File downloaded(MainActivity main, String name) {
        // Downloads are expected in a directory named after the version code under the external
        // cache.
        return new File(main.getExternalCacheDir(), NEW_VERSION + File.separator + name);
    }

    private void downloadAndInstall(MainActivity main) throws Exception {
        // The right button starts the download; peekNextStartedActivity waits for the install
        // launch without consuming it, and getNextStartedActivity then takes it.
        tapDialog(R.id.right_btn);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install request views the file with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals(downloaded(main, "公共辅导计划.apk"), file);
        // The file must hold the complete apk, byte for byte.
        assertArrayEquals(apk(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void appUpdateShowsOnlyForANewerReleaseAndDownloadsItToInstall() throws Exception {
        MainActivity main = startMain();
        // With the release reset to version 0, no update dialog appears.
        assertNull(shownDialog());
        main.finish();

        BackendStub.release(NEW_VERSION, "1.2.0", 0, apk());
        // The first start set the check time, so it is reset again or the hourly guard would skip
        // this second check.
        updateCheckDue();
        main = startMain();
        idleUntil(() -> shownDialog() != null);
        assertTrue(text(shownDialog().getWindow().getDecorView()).contains("发现新版本：1.2.0"));
        downloadAndInstall(main);
        // An update that is not forced leaves the main screen running after the install launch.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aForcedUpdateRefusedClosesTheApp() {
        // The third argument is 1 here and 0 in the other update tests; refusing with the left
        // button must then finish the main screen.
        BackendStub.release(NEW_VERSION, "1.2.0", 1, apk());
        MainActivity main = startMain();
        idleUntil(() -> shownDialog() != null);
        tapDialog(R.id.left_btn);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPartlyDownloadedUpdateResumesFromItsTmpFile() throws Exception {
        BackendStub.release(NEW_VERSION, "1.2.0", 0, apk());
        MainActivity main = startMain();
        idleUntil(() -> shownDialog() != null);
        // The partial file sits beside the final name with a .tmp suffix and holds the first 20
        // 000 bytes; it is written after the dialog shows and before the download is started.
        File tmp = downloaded(main, "公共辅导计划.apk.tmp");
        tmp.getParentFile().mkdirs();
        Files.write(tmp.toPath(), Arrays.copyOf(apk(), 20_000));
        downloadAndInstall(main);
        // After resuming, the finished file still has to match all 50 000 bytes and the .tmp must
        // be gone.
        assertFalse(tmp.exists());
    }
}
