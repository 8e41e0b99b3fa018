/*
 * Drives the course screens (home page, course centre, course detail, chapter video, evaluation)
 * under Robolectric with BackendStub as the server, and reads the server's view back through
 * VolleyAPI and AppTest.await. Screens are opened with start, which keeps each ActivityController
 * so that controller can pause, stop or destroy that screen later. follow builds the screen the
 * previous one started. setUp gives every media source a length of mediaLength and records every
 * new player in players, where playing looks for the newest. tap lets more than 500 ms of real
 * time pass first, and playFor advances both clocks.
 */
package com.dralatro.publictutorsplanpush;

import static com.dralatro.AppTest.await;
import static com.dralatro.AppTest.idle;
import static com.dralatro.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralatro.AppTest;
import com.dralatro.Receiver.LoginReceiver;
import com.dralatro.adapter.CycleViewPagerAdapter;
import com.dralatro.adapter.VideoEvaluationAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.AdsInfo;
import com.dralatro.data.CommentInfo;
import com.dralatro.data.VideoInfo;
import com.dralatro.server.BackendStub;
import com.dralatro.utils.LoginUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.CyclePlayViewPager;
import com.dralatro.widget.PagerSelectorView;
import com.dralatro.widget.PullToRefreshRecyclerView;
import com.dream.view.VideoView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The course jobs from their screens: home page, course centre, course detail, chapter video, evaluation. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {
    private static final Random RANDOM = new Random();
    /** The players the screens made, newest last (the host's part: each source plays for mediaLength ms). */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The provider lambda in setUp reads this field each time a source is opened. A test can
     * therefore set it before playing.
     */
    private int mediaLength = 30000;

    @Before
    public void setUp() {
        AppTest.host();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaLength, 0));
        // JUnit makes a new test instance for each test, so players holds only this test's
        // players, in the order they were created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void memberWatchesAChapterAfterTheAdAndItsStudyTimeAndFinishAreSent() throws Exception {
        int uid = AppTest.newUser();
        // join makes the user a member of course 1, so every chapter can play and be liked.
        BackendStub.join(uid, 1);
        Activity detail = openCourse(1);
        int views = chapter(uid, 1, 0).getInt("public_views");
        Activity video = playChapter(detail, 0);

        TextView countdown = video.findViewById(R.id.tv_video_countdown);
        // The ad countdown starts at 5. Two seconds later it reads 3, so it ticks once a second on
        // the idle clock.
        assertEquals("5", countdown.getText().toString());
        idle(2000);
        assertEquals("3", countdown.getText().toString());
        ShadowMediaPlayer player = playing();
        // The stand-in's file reaches the player through the local proxy.
        String source = ReflectionHelpers.getField(player.getDataSource(), "dataSource");
        // The address is local but not BackendStub's port. The assertion message prints the source
        // if this fails.
        assertTrue(source, source.startsWith("http://127.0.0.1:") && !source.contains(":" + BackendStub.PORT + "/"));
        // Bytes 4 to 8 of an MP4 file hold the type of its first box, ftyp. This shows the real
        // file came through.
        assertEquals("ftyp", new String(Arrays.copyOfRange(read(source), 4, 8), StandardCharsets.US_ASCII));
        assertEquals(View.GONE, countdown.getVisibility());

        // Buffering shows the loading overlay, and its end hides it.
        player.invokeInfoListener(701, 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ll_video_loading).getVisibility());
        player.invokeInfoListener(702, 0);
        assertEquals(View.GONE, video.findViewById(R.id.ll_video_loading).getVisibility());

        // Like the chapter.
        String likes = String.valueOf(chapter(uid, 1, 0).getInt("public_likes") + 1);
        tap(video.findViewById(R.id.iv_video_good_icon));
        idleUntil(() -> text(video, R.id.tv_video_good_personNum).equals(likes));
        assertTrue(video.findViewById(R.id.iv_video_good_icon).isSelected());

        // Comments: with no network the retry button offers the settings; with it, the list and its end.
        ConnectivityManager cm = (ConnectivityManager) video.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With both networks removed, the screen sees no connection, and its retry button opens
        // the system settings.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        tap(video.findViewById(R.id.tv_course_play_evaluation));
        tap(video.findViewById(R.id.comment_loading_view).findViewById(R.id.tv_tip_btn));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(video).getNextStartedActivity().getAction());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Switching to the introduction tab and back makes the comment tab load again, this time
        // with the network restored.
        tap(video.findViewById(R.id.tv_course_play_introduce));
        tap(video.findViewById(R.id.tv_course_play_evaluation));
        RecyclerView comments = video.findViewById(R.id.evalution_recyclerview);
        idleUntil(() -> comments.getAdapter().getItemCount() > 0);
        // Load more is tapped until the server has no more comments, and then the footer shows the
        // no-more text.
        tap(video.findViewById(R.id.rl_loadmore));
        idleUntil(() -> text(video, R.id.tv_refresh).equals(video.getString(R.string.string_no_more_comments)));

        playFor(12_000);
        // Pausing the activity sends the study time. After 12 s of play, at least 10 s must be
        // counted for today.
        controller(video).pause();
        idleUntil(() -> studiedToday(uid) >= 10);
        // 30 s long and over 10 s in: within the last 20 s, so the chapter counts as finished.
        idleUntil(() -> chapter(uid, 1, 0).optInt("finish") == 1);
        JSONObject chapter = chapter(uid, 1, 0);
        assertEquals(1, chapter.getInt("liked_status"));
        assertTrue(chapter.getInt("public_views") > views);
    }

    @Test
    public void courseDetailShowsIntroCatalogueCommentsAndShareAndBuysForANonMember() throws Exception {
        AppTest.newUser();
        Activity detail = openCourse(1);
        assertEquals("有理数", text(detail, R.id.tv_plan_name));
        assertEquals("七年级数学同步：有理数的概念与运算。", text(detail, R.id.tv_show_chapter_content));
        assertEquals(detail.getString(R.string.string_buy_now), text(detail, R.id.btn_plan_buy));

        tap(detail.findViewById(R.id.tv_course_catalog));
        RecyclerView catalog = detail.findViewById(R.id.rl_course_catalog_RecyclerView);
        // For a non-member, only the first catalogue row carries the trial mark.
        assertEquals(View.VISIBLE, row(catalog, 0).findViewById(R.id.tv_planchapter_trylook).getVisibility());
        assertEquals(View.GONE, row(catalog, 1).findViewById(R.id.tv_planchapter_trylook).getVisibility());

        tap(detail.findViewById(R.id.tv_course_evaluation));
        RecyclerView comments = detail.findViewById(R.id.evalution_recyclerview);
        idleUntil(() -> comments.getAdapter().getItemCount() > 0);
        tap(detail.findViewById(R.id.rl_loadmore));
        idleUntil(() -> text(detail, R.id.tv_refresh).equals(detail.getString(R.string.string_no_more_comments)));
        tap(detail.findViewById(R.id.rl_evaluation_click));
        assertEquals(detail.getString(R.string.only_purchase_can_comment), ShadowToast.getTextOfLatestToast());
        // A non-member who taps "evaluate" gets a toast, and no screen is started.
        assertNull(shadowOf(detail).getNextStartedActivity());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_plan_activity_share).getVisibility());
        tap(detail.findViewById(R.id.iv_plan_activity_share));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

        tap(detail.findViewById(R.id.btn_plan_buy));
        // Buy now opens the order screen.
        assertEquals(IndentGenerateActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCourseTheServerRefusesShowsTheRetryButton() {
        // Course id 999 is one the server refuses, so the loading view shows its retry button.
        Activity detail = start(CourseChapterActivity.class, new Intent().putExtra("course_id", 999));
        View retry = detail.findViewById(R.id.ls_course_info_load).findViewById(R.id.tv_tip_btn);
        idleUntil(retry::isShown);
    }

    @Test
    public void memberEvaluatesACourseAndTheCommentShowsOnTheDetail() throws Exception {
        int uid = AppTest.newUser();
        BackendStub.join(uid, 3);
        Activity detail = openCourse(3);
        // For a member, the buy button reads "begin study" and opens the first video, id 301.
        assertEquals(detail.getString(R.string.string_study_begin), text(detail, R.id.btn_plan_buy));
        tap(detail.findViewById(R.id.btn_plan_buy));
        VideoInfo first = (VideoInfo) shadowOf(detail).getNextStartedActivity().getSerializableExtra("video_info");
        assertEquals(301, first.videoId);
        tap(detail.findViewById(R.id.tv_course_evaluation));
        idleUntil(() -> detail.findViewById(R.id.ls_comment_load).getVisibility() == View.GONE);

        tap(detail.findViewById(R.id.rl_evaluation_click));
        // Peeking leaves the intent in the queue for follow, and keeps it so that receiveResult
        // can match it later.
        Intent asked = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity evaluation = follow(detail);
        // No stars: the screen's own check refuses it.
        tap(evaluation.findViewById(R.id.activity_evaluation_tv_submit));
        assertEquals(evaluation.getString(R.string.evaluation_point_first), ShadowToast.getTextOfLatestToast());
        assertFalse(evaluation.isFinishing());

        // Four stars give the score of 4 that is checked on the new comment below.
        tap(evaluation.findViewById(R.id.iv_submit_star4));
        ((EditText) evaluation.findViewById(R.id.et_evaluation_content)).setText("例题讲得透。");
        tap(evaluation.findViewById(R.id.activity_evaluation_tv_submit));
        idleUntil(evaluation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(evaluation).getResultCode());

        // The result goes back to the detail screen by hand. The refreshed list then starts with
        // the new comment.
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, shadowOf(evaluation).getResultIntent());
        VideoEvaluationAdapter comments = (VideoEvaluationAdapter) ((RecyclerView) detail.findViewById(R.id.evalution_recyclerview)).getAdapter();
        idleUntil(() -> comments.getItemCount() > 0 && comments.getCommentInfos().get(0).comment.equals("例题讲得透。"));
        assertEquals(4, comments.getCommentInfos().get(0).score);
    }

    @Test
    public void commentsSetToNoneThenGivenAgainShowAndGrow() {
        VideoEvaluationAdapter comments = new VideoEvaluationAdapter(start(Activity.class, new Intent()));
        // Setting null and then a list, and adding one more, gives 2 items. Neither the null nor
        // the later append may break the count.
        comments.setCommentInfos(null);
        comments.setCommentInfos(new ArrayList<>(Arrays.asList(new CommentInfo())));
        comments.addCommentInfos(new ArrayList<>(Arrays.asList(new CommentInfo())));
        assertEquals(2, comments.getItemCount());
    }

    @Test
    public void homePageOpensAdsShortcutsLiveAndMyCoursesAndPagesThem() throws Exception {
        int uid = AppTest.newUser();
        BackendStub.join(uid, 1);
        BackendStub.join(uid, 3);
        Activity main = start(MainActivity.class, new Intent());
        PullToRefreshRecyclerView pull = main.findViewById(R.id.my_courses_recycler_view);
        RecyclerView home = pull.getRefreshableView();
        // Ads, shortcuts, live card, label, two courses and the footer.
        idleUntil(() -> home.getAdapter().getItemCount() == 7 && ((TextView) row(home, 4).findViewById(R.id.course_name)).length() > 0);

        ViewPager ads = row(home, 0).findViewById(R.id.cyclePlayViewPager);
        idleUntil(() -> ads.getAdapter().getCount() == 3);
        // Each row pairs an ad type with the activity its page must open, in the order the server
        // returns the ads.
        String[][] opens = {{"course", CourseChapterActivity.class.getName()}, {"tutor", TutorShowActivity.class.getName()},
                {"active", WebActivity.class.getName()}};
        for (int i = 0; i < 3; i++) {
            ads.setCurrentItem(i, false);
            idle(50);
            // The pager also keeps neighbouring pages as children, so only the child whose tagged
            // ad has the expected type is tapped.
            for (int c = 0; c < ads.getChildCount(); c++) {
                View page = ads.getChildAt(c);
                AdsInfo ad = (AdsInfo) page.getTag(page.getId());
                if (ad != null && ad.type.equals(opens[i][0])) {
                    tap(page);
                }
            }
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i][1], opened.getComponent().getClassName());
            // The course ad carries course_id 1, and the activity ad's url ends with the summer
            // page.
            if (i == 0) assertEquals(1, opened.getIntExtra("course_id", 0));
            if (i == 2) assertTrue(opened.getStringExtra("url").endsWith("/active/summer.html"));
        }

        tap(row(home, 1).findViewById(R.id.study_report));
        assertEquals(StudyReportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(row(home, 1).findViewById(R.id.my_rank));
        assertEquals(RankingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // This week's live: a countdown that runs, and the card opens the live page.
        TextView countdown = row(home, 2).findViewById(R.id.live_count_down);
        // The countdown shows hh:mm:ss, and it must change over two idle seconds.
        idleUntil(() -> countdown.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        String before = countdown.getText().toString();
        idle(2000);
        assertNotEquals(before, countdown.getText().toString());
        tap(row(home, 2));
        assertEquals(LiveContentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(row(home, 4));
        assertTrue(shadowOf(main).getNextStartedActivity().getIntExtra("course_id", 0) > 0);

        // Pull up: no next page. Pull down: all of it again, with a course joined since.
        pull(pull, false);
        idleUntil(() -> main.getString(R.string.have_no_next_page).equals(ShadowToast.getTextOfLatestToast()));
        // Joining course 4 and pulling down reloads the whole list, which grows from 7 to 8 rows.
        BackendStub.join(uid, 4);
        pull(pull, true);
        idleUntil(() -> home.getAdapter().getItemCount() == 8);
    }

    @Test
    public void aUserLoggingInOnTheHomePageGetsTheLiveCardAgainForThem() throws Exception {
        AppTest.newUser();
        Activity main = start(MainActivity.class, new Intent());
        idleUntil(() -> MyApplication.getInstance().getLiveInfo() != null);
        assertEquals(0, MyApplication.getInstance().getLiveInfo().joinStatus);
        // Another user, who bought this week's live, logs in on the same phone within the hour.
        int member = AppTest.newUser();
        BackendStub.addCard(member, 20);
        // The second user gets a card, orders live 11, and pays with the returned order_sn. The
        // server then counts them as joined.
        String sn = new JSONObject(await((l, e) -> VolleyAPI.getInstance().getLiveOrder(member, 11, "t", l, e)))
                .getJSONObject("data").getString("order_sn");
        await((l, e) -> VolleyAPI.getInstance().getLivePay(member, sn, "t", l, e));
        // The login broadcast makes the home page fetch the live card again, now with joinStatus
        // 1.
        main.sendBroadcast(new Intent(LoginReceiver.ACTION_LOGIN));
        idleUntil(() -> MyApplication.getInstance().getLiveInfo().joinStatus == 1);
    }

    @Test
    public void theHomePageMadeAgainShowsTheSameAds() {
        FragmentActivity main = (FragmentActivity) start(MainActivity.class, new Intent());
        RecyclerView home = ((PullToRefreshRecyclerView) main.findViewById(R.id.my_courses_recycler_view)).getRefreshableView();
        idleUntil(() -> ((ViewPager) row(home, 0).findViewById(R.id.cyclePlayViewPager)).getAdapter().getCount() == 3);
        // The pager's adapter takes a page's view away and makes it again, as when paging away and back.
        FragmentManager fm = main.getSupportFragmentManager();
        // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>".
        Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.home_view_pager + ":0");
        // Detaching and attaching destroys and rebuilds the page's view. The new ads row must
        // still show all three ads.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        RecyclerView again = ((PullToRefreshRecyclerView) page.getView().findViewById(R.id.my_courses_recycler_view)).getRefreshableView();
        assertEquals(3, ((ViewPager) row(again, 0).findViewById(R.id.cyclePlayViewPager)).getAdapter().getCount());
    }

    @Test
    public void aTapOnAMarkerOfASelectorSetInFromTheLeftShowsItsAd() {
        View ads = homeAds();
        ViewPager pager = ads.findViewById(R.id.cyclePlayViewPager);
        PagerSelectorView markers = ads.findViewById(R.id.pager_selector_view);
        ((FrameLayout.LayoutParams) markers.getLayoutParams()).leftMargin = 100;
        markers.requestLayout();
        idle(50);
        markers.draw(new Canvas(Bitmap.createBitmap(markers.getWidth(), markers.getHeight(), Bitmap.Config.ARGB_8888)));
        pager.setCurrentItem(0, false);
        // The middle of the last of the three markers, whose row is centred in the selector.
        Resources r = ads.getResources();
        int w = (int) r.getDimension(R.dimen.home_page_pager_selector_item_width);
        int m = (int) r.getDimension(R.dimen.home_page_pager_selector_divide_margin);
        // The markers' row is 3w+2m wide and centred. Its left edge, found with integer division,
        // is followed by two marker steps and half a marker. For a width of 300 with w=20 and
        // m=10: (300-80)/2=110, plus 60, plus 10, gives x=180.
        float x = (markers.getWidth() - (3 * w + 2 * m)) / 2 + 2 * (w + m) + w / 2f;
        // The markers sit at the bottom of the selector, so y is half a marker's height above the
        // bottom edge.
        float y = markers.getHeight() - r.getDimension(R.dimen.home_page_pager_selector_item_height) / 2;
        markers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aTouchOnTheBannerThatTheListCancelsLetsItPlayOn() {
        ViewPager pager = homeAds().findViewById(R.id.cyclePlayViewPager);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The list takes the gesture over with a cancel. Autoplay must still move to another page
        // within 2.5 s.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        int shown = pager.getCurrentItem();
        idle(2500);
        assertNotEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void aBannerToldToPlayBeforeItHasAdsPlaysOnceTheyCome() {
        Activity host = start(Activity.class, new Intent());
        CyclePlayViewPager pager = new CyclePlayViewPager(host);
        host.setContentView(pager);
        // startPlay is called with no adapter yet. After the two ads arrive, a second call makes
        // the pager advance from item 0 to item 1.
        pager.startPlay();
        idle(2500);
        pager.setAdapter(new CycleViewPagerAdapter(host, new ArrayList<>(Arrays.asList(new AdsInfo(), new AdsInfo()))));
        pager.startPlay();
        idle(2500);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void anEndlessBannerWithoutAdsYetMakesNoPage() {
        assertEquals(0, endlessBanner().getChildCount());
    }

    @Test
    public void aTappedPageOfAnEndlessBannerOpensItsCourse() {
        AdsInfo course = new AdsInfo();
        // A course-type ad carries the course id in link, so the tap starts the detail screen with
        // course_id 1.
        course.type = AdsInfo.LINK_TYPE_COURSE;
        course.link = "1";
        ViewPager pager = endlessBanner(course, new AdsInfo());
        assertTrue(pager.getChildAt(0).performClick());
        assertEquals(1, shadowOf((Activity) pager.getContext()).getNextStartedActivity().getIntExtra("course_id", 0));
    }

    @Test
    public void courseCentreFiltersByGradeSubjectAndCategoryAndOpensACourse() throws Exception {
        // Logged out, the study report shortcut shows a login dialog and starts nothing.
        LoginUtil.exitLogin(RuntimeEnvironment.getApplication());
        Activity main = start(MainActivity.class, new Intent());
        // Logged out, the home shortcuts ask for a login first.
        RecyclerView home = ((PullToRefreshRecyclerView) main.findViewById(R.id.my_courses_recycler_view)).getRefreshableView();
        idleUntil(() -> home.getAdapter().getItemCount() > 1);
        tap(row(home, 1).findViewById(R.id.study_report));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(main.findViewById(R.id.tab_course_centre));
        RecyclerView subjects = main.findViewById(R.id.subject_label_recycler_view);
        RecyclerView categories = main.findViewById(R.id.category_label_recycler_view);
        PullToRefreshBase<RecyclerView> pull = main.findViewById(R.id.plans);
        RecyclerView courses = pull.getRefreshableView();
        ToggleButton grade = main.findViewById(R.id.select_grade);
        // 七年级, all subjects (全部, 语文, 数学, 英语), all categories: its one course.
        idleUntil(() -> grade.getText().toString().equals("七年级") && subjects.getAdapter().getItemCount() == 4
                && courses.getAdapter().getItemCount() == 1);
        assertEquals("有理数", ((TextView) row(courses, 0).findViewById(R.id.course_name)).getText().toString());
        // Subject row 1 has no course in this grade, and row 2 has the one course.
        tap(row(subjects, 1));
        idleUntil(() -> courses.getAdapter().getItemCount() == 0);
        tap(row(subjects, 2));
        idleUntil(() -> courses.getAdapter().getItemCount() == 1);

        grade.performClick(); // a toggle: it reports the change, not a click
        idle(50);
        // The grade popup is found through the application shadow. Picking row 2 closes it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView grades = popup.getContentView().findViewById(R.id.grade_label_recycler_view);
        tap(row(grades, 2));
        assertFalse(popup.isShowing());
        // 九年级 (全部, 同步课, 专题课): two courses, one of them 专题课.
        idleUntil(() -> grade.getText().toString().equals("九年级") && categories.getAdapter().getItemCount() == 3
                && courses.getAdapter().getItemCount() == 2);
        // Category row 2 narrows the list to the single topic course, which is course 4.
        tap(row(categories, 2));
        idleUntil(() -> courses.getAdapter().getItemCount() == 1
                && ((TextView) row(courses, 0).findViewById(R.id.course_name)).getText().toString().equals("二次函数专题"));

        pull(pull, false);
        // Pulling up at the end shows the no_more toast instead of loading another page.
        idleUntil(() -> main.getString(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
        tap(row(courses, 0));
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("course_id", 0));
    }

    @Test
    public void aNonMemberPlaysTheFirstChapterOnlyAndAMemberSwitchesChapters() throws Exception {
        int uid = AppTest.newUser();
        Activity detail = openCourse(1);
        tap(detail.findViewById(R.id.tv_course_catalog));
        RecyclerView catalog = detail.findViewById(R.id.rl_course_catalog_RecyclerView);
        tap(row(catalog, 1));
        // A non-member can play only the first chapter; the second one gives a toast.
        assertEquals(detail.getString(R.string.only_first_chapter_can_try), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        Activity video = playChapter(detail, 0);
        playing();
        int made = players.size();
        tap(video.findViewById(R.id.tv_course_play_catalog));
        tap(row(video.findViewById(R.id.rl_course_catalog_RecyclerView), 1));
        assertEquals(video.getString(R.string.only_first_chapter_can_try), ShadowToast.getTextOfLatestToast());
        // Seven idle seconds are longer than the five-second ad, yet the refused chapter must
        // create no new player.
        idle(7000);
        assertEquals(made, players.size());
        tap(video.findViewById(R.id.iv_video_good_icon));
        // Liking also needs membership.
        assertEquals("先购买课程才能点赞哦", ShadowToast.getTextOfLatestToast());

        controller(video).pause().stop().destroy();
        BackendStub.join(uid, 1);
        video = playChapter(openCourse(1), 0);
        playing();
        made = players.size();
        tap(video.findViewById(R.id.tv_course_play_catalog));
        tap(row(video.findViewById(R.id.rl_course_catalog_RecyclerView), 1));
        // For a member, switching chapters shows the ad countdown again, then a new player starts
        // for chapter 2.
        assertEquals(View.VISIBLE, video.findViewById(R.id.tv_video_countdown).getVisibility());
        int before = made;
        idleUntil(() -> players.size() > before);
        playing();
        // The like count shown is chapter 2's count on the server.
        assertEquals(String.valueOf(chapter(uid, 1, 1).getInt("public_likes")), text(video, R.id.tv_video_good_personNum));
    }

    /** Drags the player's seek bar to the given position, as a user does. */
    private static void dragTo(Activity video, int position) {
        SeekBar seek = video.findViewById(R.id.sb_video_seek);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // Wrapping setProgress in start and stop of tracking makes the screen treat it as a user's
        // drag and seek the player.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(position);
        drag.onStopTrackingTouch(seek);
    }

    @Test
    public void theResumePositionIsKeptPerUser() throws Exception {
        // A two-minute source puts 60 s in the middle, far from the finishing window.
        mediaLength = 120_000;
        int uid = AppTest.newUser();
        Activity video = playChapter(openCourse(1), 0);
        playing();
        dragTo(video, 60_000);
        idle(500);
        controller(video).pause().stop().destroy();

        // Back during the ad: nothing has played, so the position stays and no finish is reported.
        video = playChapter(openCourse(1), 0);
        controller(video).pause().stop().destroy();
        idle(500);
        // Leaving during the ad must not report chapter 1 as finished.
        assertEquals(0, chapter(uid, 1, 0).optInt("finish"));

        video = playChapter(openCourse(1), 0);
        playing();
        VideoView again = video.findViewById(R.id.vv_video);
        // Reopened by the same user, the video resumes at the saved 60 s or later.
        assertTrue(String.valueOf(again.getCurrentPosition()), again.getCurrentPosition() >= 60_000);
        controller(video).pause().stop().destroy();

        // A new user must not inherit that position: playback starts before 10 s.
        AppTest.newUser();
        video = playChapter(openCourse(1), 0);
        playing();
        VideoView other = video.findViewById(R.id.vv_video);
        assertTrue(String.valueOf(other.getCurrentPosition()), other.getCurrentPosition() < 10_000);
    }

    @Test
    public void aPauseDuringTheNextChaptersAdKeepsItsPositionAndReportsNoFinish() throws Exception {
        mediaLength = 120_000;
        int uid = AppTest.newUser();
        BackendStub.join(uid, 1);
        Activity video = playChapter(openCourse(1), 0);
        playing();
        // 110 s of 120 is near the end. The chapter switch then begins chapter 2's ad while the
        // player still holds chapter 1.
        dragTo(video, 110_000);
        idle(500);
        tap(video.findViewById(R.id.tv_course_play_catalog));
        tap(row(video.findViewById(R.id.rl_course_catalog_RecyclerView), 1));

        // A call during chapter 2's ad, while the player still holds chapter 1 near its end.
        int made = players.size();
        // Pausing and resuming during the ad must end with a fresh player at the start of chapter
        // 2, with no finish reported for it.
        controller(video).pause().resume();
        idleUntil(() -> players.size() > made);
        playing();
        VideoView next = video.findViewById(R.id.vv_video);
        assertTrue(String.valueOf(next.getCurrentPosition()), next.getCurrentPosition() < 10_000);
        assertEquals(0, chapter(uid, 1, 1).optInt("finish"));
    }

    @Test
    public void studyTimeIsSentOnlyForAMemberWhoWatchedTenSeconds() throws Exception {
        mediaLength = 60_000;
        int member = AppTest.newUser();
        BackendStub.join(member, 1);
        Activity video = playChapter(openCourse(1), 0);
        playing();
        // A member who watched only 5 s has no study time sent.
        playFor(5_000);
        controller(video).pause();
        idle(500);
        assertEquals(0, studiedToday(member));

        int other = AppTest.newUser();
        video = playChapter(openCourse(1), 0);
        playing();
        // A non-member who watched 12 s has none either. With the first test, this shows that both
        // membership and 10 s are needed.
        playFor(12_000);
        controller(video).pause();
        idle(500);
        assertEquals(0, studiedToday(other));
    }

    // ---- helpers: a user, the screens, the server's view ----

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private Activity start(Class<? extends Activity> type, Intent intent) {
        // Every screen is kept with its controller, so later lifecycle steps go to the same
        // instance.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : controllers) {
            // Matches by identity. An activity not started through start fails with
            // AssertionError.
            if (c.get() == a) return c;
        }
        throw new AssertionError(a);
    }

    /** The screen the activity started last, started as the system would. */
    private Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        try {
            // The class named in the intent's component is built with the intent itself, so the
            // extras arrive as the system would pass them.
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The home page's ads row once the server's three ads show. */
    private View homeAds() {
        Activity main = start(MainActivity.class, new Intent());
        RecyclerView home = ((PullToRefreshRecyclerView) main.findViewById(R.id.my_courses_recycler_view)).getRefreshableView();
        idleUntil(() -> home.getAdapter().getItemCount() > 0);
        View ads = row(home, 0);
        // Waits until the selector counts the server's three ads, so the pager is filled.
        idleUntil(() -> ((PagerSelectorView) ads.findViewById(R.id.pager_selector_view)).getCount() == 3);
        return ads;
    }

    /** A banner in endless-right mode with these ads, on a screen of its own. */
    private CyclePlayViewPager endlessBanner(AdsInfo... ads) {
        Activity host = start(Activity.class, new Intent());
        CycleViewPagerAdapter adapter = new CycleViewPagerAdapter(host, new ArrayList<>(Arrays.asList(ads)));
        // LOOP_RIGHT_FOREVER is the endless-right mode the two banner tests need.
        adapter.setCycMode(CycleViewPagerAdapter.CycMode.LOOP_RIGHT_FOREVER);
        CyclePlayViewPager pager = new CyclePlayViewPager(host);
        pager.setAdapter(adapter);
        host.setContentView(pager);
        // The idle lets the pager lay out and make its pages before the caller counts children.
        idle(50);
        return pager;
    }

    private Activity openCourse(int courseId) {
        Activity a = start(CourseChapterActivity.class, new Intent().putExtra("course_id", courseId));
        // The button bar becomes visible once the course info has loaded, so the caller can tap
        // catalogue rows.
        idleUntil(() -> a.findViewById(R.id.rl_btn_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    private Activity playChapter(Activity detail, int position) {
        tap(detail.findViewById(R.id.tv_course_catalog));
        RecyclerView catalog = detail.findViewById(R.id.rl_course_catalog_RecyclerView);
        tap(row(catalog, position));
        return follow(detail);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // A row already bound is used as is. Otherwise the list is scrolled to it and laid out
            // once before a second look.
            list.scrollToPosition(position);
            idle(50);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** A finger pulling the list down at its top, or up at its end, far enough to release. */
    private static void pull(PullToRefreshBase<RecyclerView> list, boolean down) {
        RecyclerView r = list.getRefreshableView();
        // The list is scrolled to its top for a pull down, or to its last row for a pull up,
        // before the finger goes down.
        r.scrollToPosition(down ? 0 : r.getAdapter().getItemCount() - 1);
        idle(50);
        float y = list.getHeight() / 2f;
        // Eight moves of an eighth of the height each, starting at the middle. For a height of
        // 800: start at 400, step 100, end at 1200 going down or -400 going up.
        float step = (down ? 1 : -1) * list.getHeight() / 8f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y + step * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y + step * 8, 0));
        idle(50);
    }

    /** A user's tap, apart from the last one as the screens' double-tap guard wants. */
    private static void tap(View v) {
        // 510 ms of real time pass, with the main looper idling, so a tap never falls inside the
        // guard's window after the previous one.
        long end = System.nanoTime() + 510_000_000L;
        while (System.nanoTime() < end) {
            idle(50);
        }
        assertTrue(v.performClick());
        idle(50);
    }

    /** Waits until the newest player plays, after the ad and the address lookup. */
    private ShadowMediaPlayer playing() {
        // Waits for a player in STARTED state, which comes only after the ad and the address
        // lookup have finished.
        idleUntil(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        return players.get(players.size() - 1);
    }

    /** Lets the video play for about this long in both clocks (the heartbeat ticks in real time). */
    private static void playFor(long millis) throws InterruptedException {
        // The loop ends on real time. Each pass moves the idle clock 50 ms and sleeps 30 ms, so
        // both clocks move forward.
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) {
            idle(50);
            Thread.sleep(30);
        }
    }

    private static byte[] read(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static long studiedToday(int uid) {
        try {
            JSONArray days = new JSONObject(await((l, e) -> VolleyAPI.getInstance().getStudySevenDays(uid, "t", l, e))).getJSONArray("data");
            // The last of the seven days is taken as today. Its study_duration is what the tests
            // compare.
            return days.getJSONObject(days.length() - 1).getLong("study_duration");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject chapter(int uid, int courseId, int position) {
        try {
            // The course info reply lists the chapters under data.videos. position selects one
            // chapter, and its finish, likes and views show the server's record.
            return new JSONObject(await((l, e) -> VolleyAPI.getInstance().getCourseInfo(uid, courseId, "t", l, e)))
                    .getJSONObject("data").getJSONArray("videos").getJSONObject(position);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
