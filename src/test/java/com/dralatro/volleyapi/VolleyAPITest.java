/*
 * Calls VolleyAPI and the video utilities directly against BackendStub, which is started before
 * each test. Each test checks the raw answers and how JsonUtil, LoginUtil, VideoDownloadUtil and
 * VideoPlayerUtil turn them into app state or callback codes. AppTest.await returns the answer
 * string a listener/error pair receives, and idleUntil runs the looper until a callback has
 * written its result into an array.
 */
package com.dralatro.volleyapi;

import static com.dralatro.AppTest.await;
import static com.dralatro.AppTest.idleUntil;
import static com.dralatro.AppTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatro.app.MyApplication;
import com.dralatro.data.AccountInfo;
import com.dralatro.data.CourseInfo;
import com.dralatro.server.BackendStub;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.VideoDownloadUtil;
import com.dralatro.utils.VideoPlayerUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VolleyAPITest {

    private MyApplication app;

    @Before
    public void setUp() {
        BackendStub.start();
        app = MyApplication.getInstance();
    }

    @Test
    public void loginAnswerSavedGivesTheAppALoggedInAccountWithAWorkingSession() throws Exception {
        // Logging in saves an account for uid 1001, whose token later requests reuse.
        login("13800000001", "123456");

        assertTrue(app.isLogin());
        assertEquals(1001, app.getMyUid());
        // A successful courses request shows the saved token is accepted.
        String courses = await((l, e) -> VolleyAPI.getInstance().getUserCourses(app.getMyUid(), -1, 2, -1, 0, "t", l, e));
        assertEquals(JsonUtil.ResponseStatus.REQUEST_SUCCEED, JsonUtil.parseResponseStatusJson(courses));
        // As LoginActivity goes on: the account's profile comes encoded, and dataDecode opens it.
        String info = await((l, e) -> VolleyAPI.getInstance().getUidInfo(app.getMyUid(), app.getToken(), "getUidInfo", l, e));
        // The profile's data field arrives encoded and must pass through dataDecode before
        // saveGetUidInfo can read it.
        LoginUtil.saveGetUidInfo(VolleyAPI.dataDecode(new JSONObject(info).getString("data")));
        assertEquals("天河中学", app.getSchool());
        assertEquals("广州市", app.getCityName());
    }

    @Test
    public void staleTokenGetsTheOfflineMessage() {
        // The account is built by hand with a token the backend rejects, so no login call is
        // needed.
        app.mAccountInfo = new AccountInfo();
        app.mAccountInfo.uid = 1001;
        app.mAccountInfo.access_token = "stale";

        String answer = await((l, e) -> VolleyAPI.getInstance().getUserCourses(app.getMyUid(), -1, 2, -1, 0, "t", l, e));

        // The answer carries 7009, which JsonUtil maps to REQUEST_FAIL_LOGIN_OUT_DATE.
        assertTrue(answer.contains("7009"));
        assertEquals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE, JsonUtil.parseResponseStatusJson(answer));
    }

    @Test
    public void unknownErrnoGivesTheServersMessage() throws Exception {
        login("13800000002", "654321");

        // An unknown billboard id yields an errno JsonUtil has no status for, so parsing returns
        // the server's errmsg text.
        String answer = await((l, e) -> VolleyAPI.getInstance().postLikeBillboard(app.getMyUid(), 12345, "t", l, e));

        assertEquals(new JSONObject(answer).getString("errmsg"), JsonUtil.parseResponseStatusJson(answer));
    }

    @Test
    public void courseListParsesIntoCourses() {
        String answer = await((l, e) -> VolleyAPI.getInstance().getCourseList(0, 9, -1, -1L, -1, -1, -1L, 0,
                "getCourseCentreCourse", l, e));

        ArrayList<CourseInfo> courses = JsonUtil.parseCourseInfoArrayJson(answer);
        // Two courses come back. Index 1 is the paid one, priced at 50.
        assertEquals(2, courses.size());
        CourseInfo paid = courses.get(1);
        assertEquals(4, paid.courseId);
        assertEquals(9, paid.gradeId);
        assertEquals("二次函数专题", paid.courseName);
        assertEquals(50, paid.price);
        assertEquals(0, paid.joinStatus);
        assertEquals(5f, paid.score, 0f);
        // The icon comes back as a relative path, which is joined to getServerUrl.
        assertEquals(VolleyAPI.getServerUrl() + "img/course4.png", paid.icon);
    }

    @Test
    public void noNetworkSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both network types are marked DISCONNECTED, so the device has no connected network.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }

        // The success listener throws, so a false return with no AssertionError means the request
        // was never sent.
        assertFalse(VolleyAPI.getInstance().getCourseNav(0, "t", r -> { throw new AssertionError(r); }, null));
    }

    @Test
    public void videoFilesResolveOnTheServerSetting() throws Exception {
        String[] url = new String[1];
        VideoDownloadUtil.requestDownloadUrl("clip1.mp4", new VideoDownloadUtil.OnGetDownloadUrlListener() {
            @Override
            public void onSuccess(String downloadUrl) {
                url[0] = downloadUrl;
            }

            @Override
            public void onError(int errorCode) {
                // Errors are written as text, so a failure shows its code in the assertion
                // message.
                url[0] = "error " + errorCode;
            }
        });
        idleUntil(() -> url[0] != null);

        assertEquals(VolleyAPI.getServerUrl() + "video/clip1.mp4", url[0]);
        // A real HTTP request to the backend checks that the WSP URL serves the file as video/mp4.
        HttpURLConnection wsp = (HttpURLConnection) new URL(VideoDownloadUtil.getDownloadUrl("v102")).openConnection();
        assertEquals(200, wsp.getResponseCode());
        assertEquals("video/mp4", wsp.getContentType());
    }

    @Test
    public void aWspVideoTheServerDoesNotKnowReportsAnError() {
        int[] error = new int[1];
        Activity activity = Robolectric.setupActivity(Activity.class);
        // v999 is an id the backend does not know.
        VideoPlayerUtil.playOnlineVideo(activity, "clip", VideoPlayerUtil.FROM_WSP, "v999", 0, false,
                new VideoPlayerUtil.OnStartPlayListener() {
                    @Override
                    public void onSuccess() {
                        // Success writes -1, so the wait ends on either callback and the assertion
                        // shows which one fired.
                        error[0] = -1;
                    }

                    @Override
                    public void onError(int errorCode) {
                        error[0] = errorCode;
                    }
                });
        idleUntil(() -> error[0] != 0);

        assertEquals(VideoPlayerUtil.ERROR_JSON_ERR, error[0]);
    }
}
