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
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatro.AppTest;
import com.dralatro.server.BackendStub;
import com.dralatro.volleyapi.VolleyAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
    private int mediaLength = 30000;

    @Before
    public void setUp() {
        AppTest.host();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaLength, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void memberWatchesAChapterAfterTheAdAndItsStudyTimeAndFinishAreSent() throws Exception {
        int uid = newUser();
        BackendStub.join(uid, 1);
        Activity detail = openCourse(1);
        Activity video = playChapter(detail, 0);

        TextView countdown = video.findViewById(R.id.tv_video_countdown);
        assertEquals("5", countdown.getText().toString());
        idle(2000);
        assertEquals("3", countdown.getText().toString());
        idleUntil(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // The stand-in's file reaches the player through the local proxy.
        String source = ReflectionHelpers.getField(player.getDataSource(), "dataSource");
        assertTrue(source, source.startsWith("http://127.0.0.1:") && !source.contains(":" + BackendStub.PORT + "/"));
        assertEquals("ftyp", new String(Arrays.copyOfRange(read(source), 4, 8), StandardCharsets.US_ASCII));
        assertEquals(View.GONE, countdown.getVisibility());

        // Buffering shows the loading overlay, and its end hides it.
        player.invokeInfoListener(701, 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ll_video_loading).getVisibility());
        player.invokeInfoListener(702, 0);
        assertEquals(View.GONE, video.findViewById(R.id.ll_video_loading).getVisibility());

        // Like the chapter.
        tap(video.findViewById(R.id.iv_video_good_icon));
        idleUntil(() -> ((TextView) video.findViewById(R.id.tv_video_good_personNum)).getText().toString().equals("9"));
        assertTrue(video.findViewById(R.id.iv_video_good_icon).isSelected());

        playFor(11_000);
        controller(video).pause();
        idleUntil(() -> studiedToday(uid) >= 10);
        // 30 s long, 11 s in: within the last 20 s, so the chapter counts as finished.
        idleUntil(() -> chapter(uid, 1, 0).optInt("finish") == 1);
        JSONObject chapter = chapter(uid, 1, 0);
        assertEquals(1, chapter.getInt("liked_status"));
        assertTrue(chapter.getInt("public_views") > 300);
    }

    // ---- helpers: a user, the screens, the server's view ----

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** Registers a new user with the SMS code and logs in as the login screen does. */
    private static int newUser() throws Exception {
        String mobile = "139" + (10000000 + RANDOM.nextInt(89999999));
        String serial = new JSONObject(await((l, e) -> VolleyAPI.getInstance().getMobileVerify(mobile, 1, "t", l, e))).getString("serial");
        String code = BackendStub.smsCode(mobile);
        JSONObject account = new JSONObject(await((l, e) -> VolleyAPI.getInstance().getRegisterAccount(mobile, "secret1", serial, code, "t", l, e)));
        AppTest.login(mobile, "secret1");
        return account.getInt("uid");
    }

    private Activity start(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == a) return c;
        }
        throw new AssertionError(a);
    }

    /** The screen the activity started last, started as the system would. */
    private Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Activity openCourse(int courseId) {
        Activity a = start(CourseChapterActivity.class, new Intent().putExtra("course_id", courseId));
        idleUntil(() -> a.findViewById(R.id.rl_btn_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    private Activity playChapter(Activity detail, int position) {
        tap(detail.findViewById(R.id.tv_course_catalog));
        RecyclerView catalog = detail.findViewById(R.id.rl_course_catalog_RecyclerView);
        tap(row(catalog, position));
        return follow(detail);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** A user's tap, apart from the last one as the screens' double-tap guard wants. */
    private static void tap(View v) {
        idle(600);
        assertTrue(v.performClick());
        idle(50);
    }

    /** Lets the video play for about this long in both clocks (the heartbeat ticks in real time). */
    private static void playFor(long millis) throws InterruptedException {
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
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static long studiedToday(int uid) {
        try {
            JSONArray days = new JSONObject(await((l, e) -> VolleyAPI.getInstance().getStudySevenDays(uid, "t", l, e))).getJSONArray("data");
            return days.getJSONObject(days.length() - 1).getLong("study_duration");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject chapter(int uid, int courseId, int position) {
        try {
            return new JSONObject(await((l, e) -> VolleyAPI.getInstance().getCourseInfo(uid, courseId, "t", l, e)))
                    .getJSONObject("data").getJSONArray("videos").getJSONObject(position);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
