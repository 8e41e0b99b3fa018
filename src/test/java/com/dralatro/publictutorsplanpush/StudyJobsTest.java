/*
 * Robolectric tests of the study screens against the host set up by AppTest. Study records are
 * posted directly through VolleyAPI (study), then MainActivity is opened (home) and its entries
 * are clicked to build StudyReportActivity, RankingActivity and UserPageActivity (follow).
 * Assertions read each screen's public lists, chart points and list rows; row scrolls a
 * RecyclerView and idles so that the holder exists. Network changes go through the
 * ConnectivityManager shadow plus a connectivity broadcast, and the pull-to-load gestures are
 * built from raw MotionEvents.
 */
package com.dralatro.publictutorsplanpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.AppTest;
import com.dralatro.adapter.VideoEvaluationAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.RankingInfo;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.CoorPullToRefreshRecyclerView;
import com.dralatro.widget.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** The study jobs: study report, weekly ranking and likes, user page. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

    @Before
    public void setUp() {
        AppTest.host();
    }

    @Test
    public void studyReportShowsTheRecordsChapterVideosSendAndOpensACourse() throws Exception {
        AppTest.login("13800000001", "123456");
        // Reads today's study time before posting, so the expected chart value is today plus 1234
        // whatever the seed data already holds. Index 6 is the last of the seven days.
        int today = new JSONObject(AppTest.await((l, e) -> VolleyAPI.getInstance().getStudySevenDays(
                MyApplication.getInstance().getMyUid(), "t", l, e))).getJSONArray("data").getJSONObject(6).getInt("study_duration");
        study(3, 1234);

        StudyReportActivity report = follow(home(), R.id.study_report, StudyReportActivity.class);
        // Waits for both lists to arrive. The seven-day array must hold exactly seven entries
        // before the chart is read.
        AppTest.idleUntil(() -> report.studyInfoArray.size() > 0 && report.sevenDayStudyTimeInfoArray.size() == 7);
        assertEquals(today + 1234, (int) chartPoints(report).get(6).getY());
        // The title is checked against the sum of the chart's seven points, split into hours,
        // minutes and seconds; for example, 3725 seconds gives 1, 2 and 5.
        int total = 0;
        for (int i = 0; i < 7; i++) {
            total += (int) chartPoints(report).get(i).getY();
        }
        assertEquals(report.getString(R.string.title_study_time, total / 3600, total / 60 % 60, total % 60),
                text(report, R.id.study_time));

        // The next page starts after the courses shown; there is none.
        int courses = report.studyInfoArray.size();
        // Pulling up asks for the next page. The server has none, so a toast says so and the
        // course count stays the same.
        pullUp(report.studySituationList);
        AppTest.idleUntil(() -> report.getString(R.string.have_no_next_page).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(courses, report.studyInfoArray.size());

        RecyclerView list = report.studySituationList.getRefreshableView();
        // Course i is at adapter position i + 3, because the loop below reads studyInfoArray at
        // position - 3. It searches for the row of course 3.
        int position = 3;
        while (report.studyInfoArray.get(position - 3).courseId != 3) {
            position++;
        }
        row(list, position).performClick();
        Intent course = shadowOf(report).getNextStartedActivity();
        assertEquals(CourseChapterActivity.class.getName(), course.getComponent().getClassName());
        // The course screen receives the clicked row's course id, with -1 meaning it was missing.
        assertEquals(3, course.getIntExtra(RedirectUtil.COURSE_ID_KEY, -1));
    }

    @Test
    public void aRowBoundAgainToACourseWithNoIconKeepsTheErrorImage() throws Exception {
        AppTest.newUser();
        study(1, 600);
        StudyReportActivity report = follow(home(), R.id.study_report, StudyReportActivity.class);
        AppTest.idleUntil(() -> report.studyInfoArray.size() == 1);
        RecyclerView list = report.studySituationList.getRefreshableView();
        // The view is captured before rebinding so the test can check later that the same holder
        // was reused.
        ImageView icon = row(list, 3).findViewById(R.id.course_illustration);
        // The row loads an icon not loaded before, and while it is on its way the row is bound to a course with none.
        report.studyInfoArray.get(0).icon += "?" + System.nanoTime();
        list.getAdapter().notifyDataSetChanged();
        // A short idle so the first bind starts its load before the second bind.
        AppTest.idle(50);
        report.studyInfoArray.get(0).icon = "";
        list.getAdapter().notifyDataSetChanged();
        AppTest.settle();
        assertSame(icon, row(list, 3).findViewById(R.id.course_illustration));
        assertEquals(R.mipmap.plan_icon_small_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rankingLikesAnotherUserAndOpensTheirPage() throws Exception {
        // Two users study different courses. The second login, uid 1001, is the one whose ranking
        // is shown.
        AppTest.login("13800000002", "654321");
        study(3, 700);
        AppTest.login("13800000001", "123456");
        study(1, 800);

        RankingActivity ranking = follow(home(), R.id.my_rank, RankingActivity.class);
        AppTest.idleUntil(() -> !ranking.rankingInfos.isEmpty());
        // myRankingInfos holds the logged-in user's own entry.
        assertEquals(1001, ranking.myRankingInfos.get(0).uid);
        // position() adds the own rows before the billboard, so with one own row, rankingInfos
        // index i is adapter position i + 1; that is why position - 1 is used.
        int position = position(ranking, 1002);
        RankingInfo other = ranking.rankingInfos.get(position - 1);
        int likes = other.likes;
        row(ranking.rankingList, position).findViewById(R.id.give_praise).performClick();
        // The like is only confirmed once the row shows the count plus one, and the button stays
        // selected.
        AppTest.idleUntil(() -> String.valueOf(likes + 1).equals(text(row(ranking.rankingList, position), R.id.give_praise)));
        assertTrue(row(ranking.rankingList, position).findViewById(R.id.give_praise).isSelected());

        row(ranking.rankingList, position).performClick();
        // The user page is started for a result, which the ranking later receives.
        ShadowActivity.IntentForResult started = shadowOf(ranking).getNextStartedActivityForResult();
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, started.intent).setup().get();
        AppTest.idleUntil(() -> page.fiveWeekStudyTimeInfos.size() == 5 && !page.courseInfoArray.isEmpty());
        // The fifth weekly point is the current week and must equal the studied duration shown on
        // the ranking. Another user's page hides the cover setting.
        assertEquals(other.studyDuration, (int) chartPoints(page).get(4).getY());
        assertEquals(3, page.courseInfoArray.get(0).courseId);
        assertEquals(View.GONE, page.coverSetting.getVisibility());
    }

    @Test
    public void ownUserPageChangesTheCoverWhichGoesBackToTheRanking() throws Exception {
        AppTest.login("13800000001", "123456");
        study(1, 900);
        RankingActivity ranking = follow(home(), R.id.my_rank, RankingActivity.class);
        AppTest.idleUntil(() -> !ranking.myRankingInfos.isEmpty());
        // Row 0 is the user's own row, which opens their own page with the cover setting.
        row(ranking.rankingList, 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(ranking).getNextStartedActivityForResult();
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, started.intent).setup().get();
        AppTest.idleUntil(() -> page.fiveWeekStudyTimeInfos.size() == 5 && !page.courseInfoArray.isEmpty());
        assertEquals(ranking.myRankingInfos.get(0).studyDuration, (int) chartPoints(page).get(4).getY());
        int courses = page.courseInfoArray.size();
        pullUp(page.userPageList);
        AppTest.idleUntil(() -> page.getString(R.string.have_no_next_page).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(courses, page.courseInfoArray.size());

        pickACover(page);
        // Waits for the result code the page sets once the cover upload has finished.
        AppTest.idleUntil(() -> shadowOf(page).getResultCode() == 3);

        page.goBackStretch.performClick();
        assertTrue(page.isFinishing());
        String path = shadowOf(page).getResultIntent().getStringExtra("coverPath");
        // Hands the page's result to the ranking the way the system would on return, so the
        // ranking's own row picks up the new cover path.
        shadowOf(ranking).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(path, ranking.myRankingInfos.get(0).cover);

        // Downloads the cover the server now reports and compares it byte for byte with the local
        // cropped file.
        JSONObject me = new JSONObject(AppTest.await((l, e) -> VolleyAPI.getInstance().getStudyBillboard(1001, -1, "t", l, e)))
                .getJSONObject("data").getJSONObject("personal");
        try (InputStream in = new URL(me.getString("cover")).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(path)), in.readAllBytes());
        }
    }

    /** Pick, then crop: the device's gallery and cropper answer the screen. */
    private static void pickACover(UserPageActivity page) throws Exception {
        // The cover setting opens a dialog whose pick_photo entry starts an ACTION_PICK request.
        page.coverSetting.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with a MediaStore image URI, which makes the page start a crop request.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        // The crop request carries its target in the "output" extra, and the test writes a 100x60
        // JPEG there.
        Uri output = crop.intent.getParcelableExtra("output");
        // The cropper writes to the output it is given (the stream closes the file: the descriptor's own close needs java.io opened).
        try (OutputStream out = new FileOutputStream(page.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor())) {
            Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop answer carries the output URI as its action string, together with an empty
        // extras bundle.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent(output.toString()).putExtras(new Bundle()));
    }

    @Test
    public void leavingTheOwnPageDuringACoverUploadShowsNoDialogLater() throws Exception {
        AppTest.login("13800000001", "123456");
        study(1, 600);
        RankingActivity ranking = follow(home(), R.id.my_rank, RankingActivity.class);
        AppTest.idleUntil(() -> !ranking.myRankingInfos.isEmpty());
        row(ranking.rankingList, 0).performClick();
        ActivityController<UserPageActivity> page = Robolectric.buildActivity(UserPageActivity.class,
                shadowOf(ranking).getNextStartedActivityForResult().intent).setup();
        AppTest.idleUntil(() -> page.get().fiveWeekStudyTimeInfos.size() == 5 && !page.get().courseInfoArray.isEmpty());
        MyApplication.getInstance().mAccountInfo.access_token = "expired"; // the upload's answer will be a failure
        pickACover(page.get());
        // The page is destroyed before the failed upload's answer arrives.
        page.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Awaiting another request, then settling, gives the upload's failure time to be delivered
        // before every shown dialog is checked.
        AppTest.await((l, e) -> VolleyAPI.getInstance().getStudyBillboard(1001, -1, "t", l, e));
        AppTest.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void likingYourselfIsRefusedAndLikingTwiceIsKeptOnce() throws Exception {
        // Both users study, and 1002 stays logged in. The two ranking screens come from the same
        // main screen, so each keeps its own copy of the likes.
        AppTest.login("13800000001", "123456");
        study(1, 600);
        AppTest.login("13800000002", "654321");
        study(3, 600);
        Activity main = home();
        RankingActivity first = follow(main, R.id.my_rank, RankingActivity.class);
        RankingActivity second = follow(main, R.id.my_rank, RankingActivity.class);
        AppTest.idleUntil(() -> !first.rankingInfos.isEmpty() && !second.rankingInfos.isEmpty());

        // Row 0 is the user's own entry. Liking it gives a toast, and the count shown does not
        // change.
        int mine = first.myRankingInfos.get(0).likes;
        row(first.rankingList, 0).findViewById(R.id.give_praise).performClick();
        assertEquals(first.getString(R.string.can_not_give_praise_yourself), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(mine), text(row(first.rankingList, 0), R.id.give_praise));

        // Both screens loaded the same billboard, so 1001's position from the first screen also
        // holds on the second.
        int position = position(first, 1001);
        int likes = first.rankingInfos.get(position - 1).likes;
        row(second.rankingList, position).findViewById(R.id.give_praise).performClick();
        AppTest.idleUntil(() -> second.rankingInfos.get(position - 1).likes == likes + 1);
        // The first screen still shows it unliked: the server answers 7310 and the count stays.
        row(first.rankingList, position).findViewById(R.id.give_praise).performClick();
        AppTest.idleUntil(() -> "已经点赞了哦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(likes), text(row(first.rankingList, position), R.id.give_praise));
        assertTrue(row(first.rankingList, position).findViewById(R.id.give_praise).isSelected());
        // The second screen already holds the like, so it answers with have_gave_praise at once;
        // the toast is checked before any idle. After 200 ms the count is still likes + 1.
        row(second.rankingList, position).findViewById(R.id.give_praise).performClick();
        assertEquals(first.getString(R.string.have_gave_praise), ShadowToast.getTextOfLatestToast());
        AppTest.idle(200);
        assertEquals(likes + 1, second.rankingInfos.get(position - 1).likes);
    }

    @Test
    public void eachScreenShowsNoNetwork() throws Exception {
        AppTest.newUser();
        Activity main = home();
        // The network is off before the ranking opens, so its first load shows the no-net footer.
        // When the network returns, the lists load and the own entry is exactly one row.
        network(false);
        RankingActivity ranking = follow(main, R.id.my_rank, RankingActivity.class);
        assertNoNet(ranking.rankingList);
        network(true);
        AppTest.idleUntil(() -> !ranking.rankingInfos.isEmpty() && ranking.myRankingInfos.size() == 1);

        row(ranking.rankingList, 0).performClick();
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class,
                shadowOf(ranking).getNextStartedActivityForResult().intent).setup().get();
        StudyReportActivity report = follow(main, R.id.study_report, StudyReportActivity.class);
        // The new user has no course: both lists say so, until the network goes away.
        AppTest.idleUntil(() -> page.userCourseRequestPromptHelper.getCurrentPromptMode() == 4
                && report.studyDetailRequestHelper.getCurrentPromptMode() == 4);
        network(false);
        assertNoNet(page.userPageList.getRefreshableView());
        assertNoNet(report.studySituationList.getRefreshableView());
        // The ranking keeps its rows, and a like can't be sent.
        int position = ranking.myRankingInfos.size();
        row(ranking.rankingList, position).findViewById(R.id.give_praise).performClick();
        assertEquals("没有网络哦，请检查后重试", ShadowToast.getTextOfLatestToast());
        // The rejected like leaves the button unselected.
        assertFalse(row(ranking.rankingList, position).findViewById(R.id.give_praise).isSelected());
    }

    @Test
    public void pullingUpAListWithoutRowsLoadsNothing() {
        // A bare Activity hosts a list with no rows. The gesture drags 300 px upward, from y 400
        // to y 100, and must not start a refresh.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CoorPullToRefreshRecyclerView list = new CoorPullToRefreshRecyclerView(host, PullToRefreshBase.Mode.PULL_FROM_END);
        list.getRefreshableView().setLayoutManager(new LinearLayoutManager(host));
        list.getRefreshableView().setAdapter(new VideoEvaluationAdapter(host)); // no rows
        host.setContentView(list);
        AppTest.idle(50);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100, 0));
        assertFalse(list.isRefreshing());
    }

    // ---- the user's and the host's part ----

    /** A study record, as ChapterVideoActivity.uploadStudyDuration sends it. */
    private static void study(int courseId, int seconds) {
        // Posts as the logged-in user, with the current time in seconds.
        MyApplication app = MyApplication.getInstance();
        AppTest.await((l, e) -> VolleyAPI.getInstance().postStudyRecord(app.getMyUid(), courseId, app.getGradeId(),
                seconds, System.currentTimeMillis() / 1000, "postStudyDuration", l, e));
    }

    private static Activity home() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the main screen's content includes the study report entry that follow()
        // clicks.
        AppTest.idleUntil(() -> main.findViewById(R.id.study_report) != null);
        return main;
    }

    /** Clicks the view and builds the screen that it starts. */
    private static <T extends Activity> T follow(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // Fails unless the click started exactly the expected screen, which is then built from
        // that same intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static int position(RankingActivity ranking, int uid) {
        for (int i = 0; i < ranking.rankingInfos.size(); i++) {
            // Adds the count of own rows, because those rows come before the billboard rows in the
            // adapter.
            if (ranking.rankingInfos.get(i).uid == uid) return ranking.myRankingInfos.size() + i;
        }
        throw new AssertionError("uid " + uid + " is not on the billboard");
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls and then idles so that layout creates the holder.
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out.
        list.scrollToPosition(position);
        AppTest.idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertNoNet(RecyclerView list) {
        AppTest.idle(50);
        // The adapter's last item is the footer that holds the no_net view.
        View footer = row(list, list.getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.no_net).getVisibility());
    }

    private static String text(Object from, int id) {
        // Accepts an Activity or a View, so the same helper reads both screen text and row text.
        View view = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static List<PointValue> chartPoints(Activity screen) {
        LineChartView chart = screen.findViewById(R.id.column_chart_view);
        // Reads the first line of the chart. Its points are in time order, so the last point is
        // the most recent.
        return chart.getLineChartData().getLines().get(0).getValues();
    }

    /** The user's finger pulling the list up from its end. */
    private static void pullUp(PullToRefreshRecyclerView list) {
        RecyclerView inner = list.getRefreshableView();
        // Scrolls to the last row first, so the pull starts from the end of the list.
        row(inner, inner.getAdapter().getItemCount() - 1);
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        // Starts 10 px above the bottom, then makes ten moves of 60 px, 600 px upward in total
        // over 200 ms.
        int y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** The host's part: the network comes or goes, and the system says so. */
    private static void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, on, state));
        // Mobile data is always disconnected, so the Wi-Fi state alone decides whether the network
        // is on.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        // The broadcast lets the screens' receivers react. The 50 ms idle lets them handle it
        // before the caller checks anything.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTest.idle(50);
    }
}
