/*
 * Drives the tutor and live screens end to end under Robolectric against BackendStub: the tests
 * tap real views, then run the main looper with AppTest's idle helpers until the expected rows,
 * texts or toasts appear. setUp runs before every test, and most tests also make a fresh user with
 * AppTest.newUser(). Server state is read back through VolleyAPI (tutor(), liveStartsIn) and
 * compared with what the screens show. Every media player a screen creates is captured into
 * players, and each source reports a 30-second length. liveStartsIn shifts the shared live on the
 * backend and adds each shift to movedBy, so tearDown can undo the sum and the next test sees the
 * live where it was.
 */
package com.dralatro.publictutorsplanpush;

import static com.dralatro.AppTest.await;
import static com.dralatro.AppTest.idle;
import static com.dralatro.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralatro.AppTest;
import com.dralatro.adapter.LiveHistoryAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.LiveHistoryInfo;
import com.dralatro.fragment.TutorsMienFragment;
import com.dralatro.server.BackendStub;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The tutor and live jobs (J17-J20) from their screens: tutor list, tutor page, this week's live, live history. */
@RunWith(RobolectricTestRunner.class)
public class TutorLiveJobsTest {
    /**
     * Backend id of this week's live: the order request and every moveLive call use it.
     */
    private static final int LIVE = 11;
    /** How far this test moved this week's live. */
    private long movedBy;
    /** The players the screens made, newest last (the host's part: each source lasts 30 s). */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * The provider and listener are set again before each test, so the players list only holds
     * players made during the current test.
     */
    @Before
    public void setUp() {
        AppTest.host();
        // The second MediaInfo argument is a zero preparation delay, so a prepare call completes
        // on the next looper idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Shadows are added in creation order, so players.get(0) is the first player any screen
        // made in this test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // The sum is undone in one call: moves of +3200 and then -7000 leave movedBy at -3800, and
        // moving by +3800 puts the live back. Tests that never moved the live make no backend
        // call.
        if (movedBy != 0) BackendStub.moveLive(LIVE, -movedBy);
    }

    @Test
    public void tutorListFiltersOpensTheTutorPageAndItsLikeComesBackToTheList() throws Exception {
        int uid = AppTest.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.tab_tutors_mien));
        View tab = null; // the course centre's page has views with the same ids
        // The lookups below are scoped to the tutor tab's own view. If no TutorsMienFragment is
        // attached, tab stays null and the first findViewById throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TutorsMienFragment) tab = f.getView();
        }
        ToggleButton grade = tab.findViewById(R.id.select_grade);
        RecyclerView subjects = tab.findViewById(R.id.subject_label_recycler_view);
        PullToRefreshBase<RecyclerView> pull = tab.findViewById(R.id.plans);
        View tip = tab.findViewById(R.id.tip);
        // The pull-to-refresh wrapper holds the real RecyclerView, and every tutor count below is
        // read from its adapter.
        RecyclerView tutors = pull.getRefreshableView();
        // 七年级 with all its subjects (全部, 语文, 数学, 英语): both tutors.
        idleUntil(() -> grade.getText().toString().equals("七年级") && subjects.getAdapter().getItemCount() == 4
                && tutors.getAdapter().getItemCount() == 2);
        // In the order the comment above lists, position 2 is 数学, which narrows the list to its
        // single tutor.
        tap(row(subjects, 2));
        idleUntil(() -> tutors.getAdapter().getItemCount() == 1 && text(row(tutors, 0), R.id.tutor_name).equals("张老师"));
        tap(row(subjects, 3));
        // Position 3 (英语) has no tutor, so the list empties and the tip view is shown instead.
        idleUntil(() -> tip.isShown() && tutors.getAdapter().getItemCount() == 0);
        tap(row(subjects, 0));
        idleUntil(() -> tutors.getAdapter().getItemCount() == 2);
        // There is no second page of tutors: the pull makes the screen show the no_more toast, and
        // the count stays at 2.
        pullUp(pull);
        idleUntil(() -> main.getString(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, tutors.getAdapter().getItemCount());
        // 八年级 offers 物理 (全部, 数学, 英语, 物理), whose tutor is 陈老师.
        grade.performClick(); // a toggle: it reports the change, not a click
        // Gives the grade popup time to show before it is fetched from the application shadow.
        idle(50);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 1 of the popup's grade list is the grade the next wait expects (八年级).
        tap(row(popup.getContentView().findViewById(R.id.grade_label_recycler_view), 1));
        idleUntil(() -> grade.getText().toString().equals("八年级") && tutors.getAdapter().getItemCount() == 2);
        // With the 八年级 subjects listed above, position 3 is 物理 and position 1 is 数学.
        tap(row(subjects, 3));
        idleUntil(() -> tutors.getAdapter().getItemCount() == 1 && text(row(tutors, 0), R.id.tutor_name).equals("陈老师"));
        tap(row(subjects, 1));
        idleUntil(() -> tutors.getAdapter().getItemCount() == 1 && text(row(tutors, 0), R.id.tutor_name).equals("张老师"));

        // The play icon opens the page playing the intro video, and the view is counted.
        int views = tutor(uid, 1).getInt("views");
        // The view count is read before the tap so the increment can be checked against the server
        // afterwards.
        tap(row(tutors, 0).findViewById(R.id.tutor_mien_play));
        // The list starts the page with startActivityForResult. Robolectric only records the
        // intent, so the page is built from it here.
        TutorShowActivity playing = Robolectric.buildActivity(TutorShowActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Opened from the play icon, the page hides the cover mask and plays at once.
        assertEquals(View.GONE, playing.findViewById(R.id.rl_video_tutor_mask).getVisibility());
        // The player reaches STARTED on an idle because the provider set in setUp gives it no
        // preparation delay.
        idleUntil(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The shadow's DataSource keeps the URL string in a private field named dataSource, so it
        // is read by reflection.
        String source = ReflectionHelpers.getField(players.get(0).getDataSource(), "dataSource");
        assertEquals(tutor(uid, 1).getString("video_url"), source);
        idleUntil(() -> tutor(uid, 1).optInt("views") == views + 1);

        // A tap opens it with the cover; like it, and the list shows the new count.
        tap(row(tutors, 0));
        // This intent is kept so the page's result can be handed back to main with receiveResult.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        TutorShowActivity page = Robolectric.buildActivity(TutorShowActivity.class, asked).setup().get();
        // A plain tap on the row, unlike the play icon, leaves the cover mask visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_video_tutor_mask).getVisibility());
        assertEquals("张老师", text(page.getWindow().getDecorView(), R.id.tv_video_tutor_name));
        assertEquals("十年初中数学教学", text(page.getWindow().getDecorView(), R.id.tv_video_tutor_experience));
        // The expected count is computed from the server's figure before the like, as a string to
        // compare with the TextView.
        String likes = String.valueOf(tutor(uid, 1).getInt("likes") + 1);
        tap(page.findViewById(R.id.ll_video_tutor_like_click_area));
        idleUntil(() -> text(page.getWindow().getDecorView(), R.id.tv_video_tutor_like_num).equals(likes));
        assertEquals(1, tutor(uid, 1).getInt("liked_status"));
        assertEquals(1, shadowOf(page).getResultCode());
        // Main receives the result code with null data. After that, the row's like_num must show
        // the count the page displayed.
        shadowOf(main).receiveResult(asked, shadowOf(page).getResultCode(), null);
        idle(50);
        assertEquals(likes, text(row(tutors, 0), R.id.like_num));

        // The tutor's courses (after three head rows), no second page, and a course opens its detail.
        PullToRefreshBase<RecyclerView> coursesPull = page.findViewById(R.id.ptrrv_tutor_relative);
        RecyclerView courses = coursesPull.getRefreshableView();
        // Five rows: the three head rows, then two courses at positions 3 and 4.
        idleUntil(() -> courses.getAdapter().getItemCount() == 5);
        assertEquals("有理数", text(row(courses, 3), R.id.tv_tutor_course_name));
        // A pull past the end asks for more courses. The page answers with a toast and the count
        // stays at 5.
        pullUp(coursesPull);
        idleUntil(() -> "没有更多了哦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, courses.getAdapter().getItemCount());
        tap(row(courses, 4));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseChapterActivity.class.getName(), detail.getComponent().getClassName());
        // The second course row opens the chapter screen with its id in the course_id extra.
        assertEquals(4, detail.getIntExtra("course_id", 0));
    }

    @Test
    public void aTutorAdOpensThePageByIdAndALikeGivenMeanwhileIsNotCountedTwice() throws Exception {
        int uid = AppTest.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the tutor by id 2 with a plain startActivity, so the intent is read with
        // getNextStartedActivity rather than its ForResult form.
        RedirectUtil.gotoTutor(main, 2, false); // as the home page's tutor ad does
        TutorShowActivity page = Robolectric.buildActivity(TutorShowActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        // Waiting for the name makes sure the page has loaded the tutor by id before the like
        // count is read.
        idleUntil(() -> text(root, R.id.tv_video_tutor_name).equals("陈老师"));
        String likes = text(root, R.id.tv_video_tutor_like_num);

        // The same user likes the tutor elsewhere while this page is open.
        await((l, e) -> VolleyAPI.getInstance().postLikeTutor(uid, 2, "t", l, e));
        // Clears older toasts, so the check below only matches a toast raised by the tap.
        ShadowToast.reset();
        tap(page.findViewById(R.id.ll_video_tutor_like_click_area));
        idleUntil(() -> page.getString(R.string.have_gave_praise).equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses the second like. The page shows the have_gave_praise toast and leaves
        // its own count as it was.
        assertEquals(likes, text(root, R.id.tv_video_tutor_like_num));
        // The server counts one like in all: the figure first shown plus the like made from
        // elsewhere.
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), String.valueOf(tutor(uid, 2).getInt("likes")));
    }

    @Test
    public void theNetworkGoingAwayBeforeTheRestoredTabsHaveViewsIsShownOnTheTutorTab() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle saved = new Bundle();
        // Saving and then destroying the first screen yields the bundle a recreated MainActivity
        // gets.
        first.saveInstanceState(saved).pause().stop().destroy();
        // The system makes the screen again: its tabs come back from the saved state before their views.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create(saved);
        ConnectivityManager cm = (ConnectivityManager) again.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no WIFI or MOBILE info, the device has no active network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The broadcast arrives after create, while the restored tab fragments exist but have no
        // views yet.
        again.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(50);
        // The rest of the lifecycle runs only after the broadcast, so the tutor tab builds its
        // view after the network loss was reported.
        MainActivity main = again.start().postCreate(saved).resume().visible().get();
        tap(main.findViewById(R.id.tab_tutors_mien));
        // The tag is the one FragmentPagerAdapter gives the fragment at page 2 of the home pager.
        Fragment tutors = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_view_pager + ":2");
        assertEquals(main.getString(R.string.no_network), text(tutors.getView(), R.id.tip));
    }

    @Test
    public void aMemberEntersTheLiveOnAirFromTheHomeCardAndSeesThePastLives() throws Exception {
        int uid = AppTest.newUser();
        // Sets up the new user's account on the backend, then orders and pays for the live through
        // VolleyAPI as the app would.
        BackendStub.addCard(uid, 20);
        String sn = new JSONObject(await((l, e) -> VolleyAPI.getInstance().getLiveOrder(uid, LIVE, "t", l, e)))
                .getJSONObject("data").getString("order_sn");
        await((l, e) -> VolleyAPI.getInstance().getLivePay(uid, sn, "t", l, e));
        // A start 60 seconds ago puts the live on air.
        liveStartsIn(-60);

        LiveContentActivity live = openLive(R.string.enter_live);
        assertEquals("中考数学压轴题", text(live.getWindow().getDecorView(), R.id.live_name));
        // On air and paid for: the page shows neither the pay bar nor a countdown.
        assertEquals(View.GONE, live.findViewById(R.id.live_bottom_bar).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.live_count_down).getVisibility());
        // Label, description, "more", the three latest past lives and the footer.
        RecyclerView list = ((PullToRefreshBase<RecyclerView>) live.findViewById(R.id.live_content_recycler_view)).getRefreshableView();
        // Seven rows: label, description, more, three past lives and the footer.
        idleUntil(() -> list.getAdapter().getItemCount() == 7);
        assertTrue(AppTest.shows(row(list, 1), "一小时讲透压轴题的思路。"));
        assertTrue(AppTest.shows(row(list, 3), "相似三角形"));
        assertTrue(AppTest.shows(row(list, 4), "欧姆定律"));
        assertTrue(AppTest.shows(row(list, 5), "浮力")); // newest first: the older 一元二次方程 is left out

        tap(live.findViewById(R.id.enter_live_room));
        Intent room = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1, room.getIntExtra("live_mode", 0)); // the room itself: LiveVideoActivityTest

        // "More": the whole history, this month's live first, then the earlier ones.
        tap(row(list, 2).findViewById(R.id.more));
        Intent more = shadowOf(live).getNextStartedActivity();
        LiveHistoryActivity history = Robolectric.buildActivity(LiveHistoryActivity.class, more).setup().get();
        RecyclerView past = ((PullToRefreshBase<RecyclerView>) history.findViewById(R.id.live_history_list)).getRefreshableView();
        // This month, one live, earlier, three lives, the footer.
        idleUntil(() -> past.getAdapter().getItemCount() == 7);
        assertTrue(AppTest.shows(row(past, 0), history.getString(R.string.this_month)));
        assertTrue(AppTest.shows(row(past, 1), "相似三角形"));
        assertTrue(AppTest.shows(row(past, 2), history.getString(R.string.earlier)));
        assertTrue(AppTest.shows(row(past, 3), "欧姆定律"));
        // Row 5 is the third and oldest earlier live.
        assertTrue(AppTest.shows(row(past, 5), "一元二次方程"));
    }

    /**
     * Builds LiveHistoryAdapter directly in a bare Activity, handing it the whole list at once
     * instead of loading it page by page.
     */
    @Test
    public void aHistoryGivenAtOnceShowsTheEarlierLabelBeforeItsOlderLive() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<LiveHistoryInfo> lives = new ArrayList<>();
        // Times are seconds since the epoch, the unit the other live times here use.
        long now = System.currentTimeMillis() / 1000;
        // No month is 62 days long, so the second live always falls in an earlier month than now.
        for (long time : new long[]{now, now - 62 * 86400}) {
            LiveHistoryInfo live = new LiveHistoryInfo();
            live.liveTitle = time == now ? "相似三角形" : "欧姆定律";
            live.videoTime = time;
            lives.add(live);
        }
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new LiveHistoryAdapter(host, lives));
        host.setContentView(list);
        // Rows: 0 this_month, 1 the current live, 2 earlier, 3 the older live.
        assertTrue(AppTest.shows(row(list, 2), host.getString(R.string.earlier)));
        assertTrue(AppTest.shows(row(list, 3), "欧姆定律"));
    }

    @Test
    public void beforeTheStartACountdownRunsUntilFiveMinutesAheadAndANonMemberIsAskedToBuy() throws Exception {
        AppTest.newUser();
        // Two hours ahead: the card shows a countdown instead of an entry text, so openLive is
        // given 0.
        liveStartsIn(7200);
        LiveContentActivity live = openLive(0);
        TextView countdown = live.findViewById(R.id.live_count_down);
        assertEquals(View.GONE, live.findViewById(R.id.enter_live_room).getVisibility());
        // With 7200 s to go minus the seconds spent so far, the countdown reads between 01:50:00
        // and 01:59:59.
        idleUntil(() -> countdown.getText().toString().matches(".*01:5\\d:\\d\\d.*"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_bottom_bar).getVisibility());
        tap(live.findViewById(R.id.live_pay));
        // The pay button starts IndentGenerateActivity with INDENT_TYPE_KEY set to 1.
        assertEquals(1, shadowOf(live).getNextStartedActivity().getIntExtra(IndentGenerateActivity.INDENT_TYPE_KEY, 0));

        // Four minutes ahead the room is open already; a non-member is asked to buy first.
        liveStartsIn(240);
        live = openLive(R.string.enter_live);
        assertEquals(View.GONE, live.findViewById(R.id.live_count_down).getVisibility());
        tap(live.findViewById(R.id.enter_live_room));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's right button leads to the buy screen, not into the room.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        Intent buy = shadowOf(live).getNextStartedActivity();
        assertEquals(IndentGenerateActivity.class.getName(), buy.getComponent().getClassName());
    }

    @Test
    public void afterTheEndTheCardAndThePageSayItEndedAndOfferNeitherEntryNorPay() throws Exception {
        AppTest.newUser();
        // A start two hours ago is late enough for the card to read live_end.
        liveStartsIn(-7200);
        LiveContentActivity live = openLive(R.string.live_end);
        TextView enter = live.findViewById(R.id.enter_live_room);
        assertEquals(live.getString(R.string.live_end), enter.getText().toString());
        // The entry is shown with the end text but cannot be tapped.
        assertFalse(enter.isEnabled());
        assertEquals(View.GONE, live.findViewById(R.id.live_bottom_bar).getVisibility());
    }

    // ---- helpers ----

    /** Moves this week's live so that it starts in this many seconds (below 0: it began that long ago). */
    private void liveStartsIn(long seconds) throws Exception {
        // The first entry of the live list is taken as this week's live. Its live_start is in
        // seconds.
        String lives = await((l, e) -> VolleyAPI.getInstance().getLiveList(MyApplication.getInstance().getMyUid(), -1, -1, 0, "t", l, e));
        // Example: now 1000, live_start 5000 and seconds 7200 give by = 1000 + 7200 - 5000 = 3200,
        // so the new start is 8200, which is now + 7200.
        long by = System.currentTimeMillis() / 1000 + seconds - new JSONObject(lives).getJSONArray("data").getJSONObject(0).getLong("live_start");
        BackendStub.moveLive(LIVE, by);
        movedBy += by;
    }

    /**
     * The home page's live card, waited for until it shows this text (0: its countdown), then tapped:
     * the live page it opens.
     */
    private static LiveContentActivity openLive(int entryText) throws InterruptedException {
        // Each call builds a new MainActivity, so the card reflects the live's latest move.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = ((PullToRefreshBase<RecyclerView>) main.findViewById(R.id.my_courses_recycler_view)).getRefreshableView();
        // Position 2 of the home list is the live card. The wait also needs its holder to be laid
        // out before the card's views are read.
        idleUntil(() -> home.getAdapter().getItemCount() > 2 && home.findViewHolderForAdapterPosition(2) != null
                && (entryText == 0 ? home.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.live_count_down).isShown()
                : text(home.findViewHolderForAdapterPosition(2).itemView, R.id.live_entry).equals(main.getString(entryText))));
        tap(row(home, 2));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveContentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LiveContentActivity.class, intent).setup().get();
    }

    /** The tutor as the server gives it to this user now. */
    private static JSONObject tutor(int uid, int tutorId) {
        // Checked exceptions become AssertionError, so the method can run inside idleUntil
        // lambdas.
        try {
            return new JSONObject(await((l, e) -> VolleyAPI.getInstance().getTutorInfo(uid, tutorId, "t", l, e)))
                    .getJSONArray("data").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Throws NullPointerException if the id is not under root, and ClassCastException if the view
     * is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView only binds holders for positions it has laid out, so the list scrolls and
        // idles before the lookup.
        list.scrollToPosition(position);
        idle(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder fails with the position in the message.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Scrolls to the end of the list and pulls it up past its footer, as a finger does. */
    private static void pullUp(PullToRefreshBase<RecyclerView> list) {
        list.getRefreshableView().scrollToPosition(list.getRefreshableView().getAdapter().getItemCount() - 1);
        idle(50);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400, moves to 350 and then to -400: an upward drag of 800 px,
        // well past the footer, in steps 10 ms apart.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 350, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, -400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, -400, 0));
        idle(50);
    }

    /** A user's tap, past the screens' fast-double-click guard (500 ms of the wall clock). */
    private static void tap(View v) throws InterruptedException {
        // The guard reads the real clock, which idling the looper does not advance, so the thread
        // sleeps just past 500 ms.
        Thread.sleep(510);
        // performClick returns true only when a click listener handled the tap.
        assertTrue(v.performClick());
        idle(50);
    }
}
