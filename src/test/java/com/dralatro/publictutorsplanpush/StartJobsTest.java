/*
 * Robolectric tests that drive the launch screen and the main screen the way a user would.
 * StartActivity is built from the package's launch intent, its permission requests are answered
 * through AppTest.grantRequested, and the test then checks whether MainActivity was started. The
 * MainActivity tests cover several cases: low storage faked with ShadowStatFs, tab clicks and fake
 * drags on the home pager, recreation versus a new intent, the config fetch that changes the live
 * polling interval, and a saved token the server rejects. Every test first prepares the
 * environment with AppTest.device or AppTest.host, then shares the TABS table and the launch, next
 * and assertSelected helpers.
 */
package com.dralatro.publictutorsplanpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dralatro.AppTest;
import com.dralatro.app.MyApplication;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.helper.PollingHelper;
import com.dralatro.utils.AppConfigUtil;
import com.dralatro.utils.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the first start and the main screen, driven as a user. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Index i is the tab whose click must set home_view_pager's current item to i, so the table's
     * order has to follow the pager's page order for the tab assertions to hold.
     */
    private static final int[] TABS = {R.id.tab_home_page, R.id.tab_course_centre, R.id.tab_tutors_mien, R.id.tab_about_me};

    /**
     * Uses the intent a launcher would send (ACTION_MAIN with the launcher category), so
     * StartActivity sees a real first start; setup() runs the activity through create, start and
     * resume.
     */
    private static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(StartActivity.class, launch).setup().get();
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so calling it again
        // on the same activity does not return the same start twice.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstStartGuidesIntoMainAndTheNextStartGoesStraightThere() {
        AppTest.device();
        Activity start = launch();
        AppTest.grantRequested(start, true);
        ViewPager guide = start.findViewById(R.id.guide_view_pager);
        // The guide has four pages, and the enter button is only pressed after moving to the last
        // page, index 3.
        assertEquals(4, guide.getAdapter().getCount());
        // Nothing may be started while the guide is showing; MainActivity must wait for the user.
        assertNull(shadowOf(start).getNextStartedActivity());
        guide.setCurrentItem(3);
        // Gives the page change time to run before the enter button is clicked.
        AppTest.idle(500);
        start.findViewById(R.id.guide_enter).performClick();
        next(start);
        assertTrue(start.isFinishing());

        // The next start: the permissions stay granted, no guide, MainActivity after the pause.
        Activity again = launch();
        // No permission request on the second launch, because the grant from the first launch is
        // still in place.
        assertNull(shadowOf(again).getLastRequestedPermission());
        // 1600 ms of idle time covers the start screen's pause before it opens MainActivity.
        AppTest.idle(1600);
        next(again);
        assertTrue(again.isFinishing());
        // A repeat start never gives the guide pager an adapter.
        assertNull(((ViewPager) again.findViewById(R.id.guide_view_pager)).getAdapter());
    }

    @Test
    public void aRefusedPermissionClosesTheAppWithItsToast() {
        AppTest.device();
        Activity start = launch();
        // Passing false refuses every requested permission.
        AppTest.grantRequested(start, false);
        assertTrue(start.isFinishing());
        assertEquals(start.getString(R.string.please_grant_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void withoutFreeSpaceTheMainScreenOnlyTellsSoAndCloses() {
        AppTest.host();
        // Only 1 000 of 100 000 blocks are available, one percent of the storage, which is too
        // little for the main screen.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 1_000, 1_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppTest.shows(dialog.getWindow().getDecorView(), main.getString(R.string.alert_no_enough_space)));
        // Without space the pager gets no adapter, so no pages are built behind the dialog.
        assertNull(((ViewPager) main.findViewById(R.id.home_view_pager)).getAdapter());
        dialog.findViewById(R.id.right_btn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutFreeSpaceTheMainScreenKeepsItsStateWhenTheUserSwitchesApps() {
        AppTest.host();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 1_000, 1_000);
        // This test has no assertion: it passes as long as pausing, stopping and saving state with
        // the no-space dialog up throws nothing.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().saveInstanceState(new Bundle());
    }

    @Test
    public void bottomTabsShowTheirPagesAndASwipeMovesTheBarBothWays() {
        AppTest.host();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.home_view_pager);
        assertNull(ShadowDialog.getLatestDialog()); // no newer release in the seed data
        assertSelected(main, 0);
        // The order 2, 1, 3, 0 jumps between tabs that are not neighbours, visits each tab once,
        // and ends on home.
        for (int tab : new int[] {2, 1, 3, 0}) {
            main.findViewById(TABS[tab]).performClick();
            assertEquals(tab, pager.getCurrentItem());
            assertSelected(main, tab);
        }

        // A drag past half way to the next page selects its tab; dragging back gives it back.
        int width = pager.getWidth();
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(-width * 0.6f);
        assertSelected(main, 1);
        pager.fakeDragBy(width * 0.4f);
        assertSelected(main, 0);
        TextView home = main.findViewById(R.id.tab_home_page);
        ColorStateList colors = main.getResources().getColorStateList(R.color.main_tab_text);
        int selected = colors.getColorForState(new int[] {android.R.attr.state_selected}, 0);
        int normal = colors.getDefaultColor();
        // Mid-drag, the home tab's colour must be neither the selected colour nor the default
        // colour, only a mix of the two.
        assertTrue(home.getCurrentTextColor() != selected && home.getCurrentTextColor() != normal); // blended
        pager.endFakeDrag();
    }

    @Test
    public void aRecreatedMainScreenComesBackOnItsTabAndANewStartOnTheHomeTab() {
        AppTest.host();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_tutors_mien).performClick();
        // recreate() goes through saved instance state, so the tutors tab (index 2) must survive.
        MainActivity main = controller.recreate().get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.home_view_pager)).getCurrentItem());
        assertSelected(main, 2);

        // newIntent reuses the same activity instance, which is why main still refers to the live
        // screen, and it must reset the screen to the home tab.
        controller.newIntent(new Intent(main, MainActivity.class));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.home_view_pager)).getCurrentItem());
        assertSelected(main, 0);
    }

    @Test
    public void theMainScreenFetchesTheConfigAndTheLivePollWaitsTheServersInterval() {
        AppTest.host();
        // Set to a known value so the wait below can detect the fetched config replacing it.
        AppConfigUtil.livePollingIntervalMillis = 5000; // the default of a new process
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTest.idleUntil(() -> AppConfigUtil.livePollingIntervalMillis != 5000);
        // A one-element array lets the anonymous callback count answers from inside its body.
        int[] answers = new int[1];
        PollingHelper polling = new PollingHelper();
        long start = SystemClock.uptimeMillis();
        polling.startPollingLiveStatus(0, 11, new PollingHelper.PollingLiveStatusCallback() {
            @Override
            public void callBackError(int errno) {
                answers[0]++;
            }

            @Override
            public void callBackOk(int liveStatus, int action, int shutup) {
                answers[0]++;
            }
        });
        // Two answers means the first poll plus one poll after a full interval. The elapsed time
        // must be at least 3000 ms and under 5000 ms, which shows the server's interval was used
        // rather than the default.
        AppTest.idleUntil(() -> answers[0] == 2);
        polling.stopPollingLiveStatus();
        long waited = SystemClock.uptimeMillis() - start;
        assertTrue(String.valueOf(waited), waited >= 3000 && waited < 5000); // seed.json's 3000 ms
    }

    /**
     * Checks that exactly one tab is selected and that mBottomTab agrees. The selected tab's
     * colour must differ from its neighbour's; (tab + 1) % 4 wraps around, so tab 3 is compared
     * with tab 0.
     */
    private static void assertSelected(MainActivity main, int tab) {
        for (int i = 0; i < TABS.length; i++) {
            TextView view = main.findViewById(TABS[i]);
            assertEquals("tab " + i, i == tab, view.isSelected());
        }
        TextView view = main.findViewById(TABS[tab]);
        assertEquals(main.mBottomTab.getCurTab(), tab);
        assertTrue(view.getCurrentTextColor() != main.<TextView>findViewById(TABS[(tab + 1) % 4]).getCurrentTextColor());
    }

    @Test
    public void aSavedAccountTheServerNoLongerKnowsIsLoggedOutWithTheReLoginDialog() throws Exception {
        AppTest.host();
        AppTest.login("13800000001", "123456");
        // The token is saved so that the next MainActivity start sends a session the server no
        // longer accepts.
        MyApplication.getInstance().mAccountInfo.access_token = "a-session-the-server-has-dropped";
        LoginUtil.doSave(MyApplication.getInstance().mAccountInfo);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.idleUntil(() -> !MyApplication.getInstance().isLogin());
        // Losing the session must also delete the stored account, not only the in-memory login.
        assertNull(AccountDBHelper.getInstance().queryAccountInfo());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppTest.shows(dialog.getWindow().getDecorView(), main.getString(R.string.login_out_line)));
        // The dialog's right button leads to LoginActivity.
        dialog.findViewById(R.id.right_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
