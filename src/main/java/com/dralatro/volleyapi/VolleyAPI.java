/*
 * Turns each endpoint call into a Volley request on one shared queue. The endpoint methods pass
 * name/value pairs to send or upload, which check connectivity, build the URL through url and
 * append, and hand the request to add for its tag, cache and retry settings. The queue is made
 * once, lazily, so requests outlive any one caller until cancelRequest drops them by tag.
 * getStringRequest skips both the network check and the session. Answers reach listeners as raw
 * strings, except uploads, which are parsed as JSON objects.
 */
package com.dralatro.volleyapi;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.app.MyApplication;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.NetUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * The app's HTTP client. Every URL is built from the server_url setting, one path per method
 * (server_url + method name), with the parameters in the query. Each request also carries the
 * session: the uid and token of the logged-in account, unless the caller gives them. Request
 * methods return false and send nothing when there is no network; listeners run on the main
 * thread, and a cancelled tag delivers nothing.
 */
public class VolleyAPI {

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static VolleyAPI sInstance;
    /**
     * One queue serves every request, so cancelRequest reaches all of them by tag.
     */
    private final RequestQueue mQueue;

    private VolleyAPI(Context context) {
        // Volley.newRequestQueue starts the queue's worker threads at once; the context is the one
        // getInstance passes.
        mQueue = Volley.newRequestQueue(context);
    }

    /**
     * synchronized stops two threads from each building a queue on the first call.
     */
    public static synchronized VolleyAPI getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyAPI(MyApplication.getContext());
        }
        return sInstance;
    }

    /**
     * The server for requests and for the video and file hosts, ending in "/".
     */
    public static String getServerUrl() {
        // Read from the string resource on every call, so each URL uses the current resource
        // value.
        return MyApplication.getContext().getString(R.string.server_url);
    }

    /**
     * The "data" string of the {"ok":1,"data":...} answers is Base64 of the JSON text.
     */
    public static String dataDecode(String data) {
        // Base64.DEFAULT accepts line breaks in the input; malformed Base64 makes Base64.decode
        // throw IllegalArgumentException, and the decoded bytes are read as UTF-8.
        return new String(Base64.decode(data, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    public void cancelRequest(String tag) {
        // Tags are matched with equals, so every request added under an equal string is cancelled,
        // whether it is queued or in flight.
        mQueue.cancelAll(tag);
    }

    /**
     * A plain GET of a whole URL (the file and video hosts), its body handed to the listener.
     */
    public void getStringRequest(String url, Listener<String> listener, ErrorListener errorListener, String tag) {
        // Unlike send, this queues even with no network and adds no uid or token; the two-listener
        // StringRequest constructor makes it a GET.
        add(new StringRequest(url, listener, errorListener), tag);
    }

    private void add(Request<?> request, String tag) {
        // Requests that share a tag are cancelled together by cancelRequest.
        request.setTag(tag);
        // Turns off Volley's response cache, so each call reaches the server even for a URL it has
        // seen before.
        request.setShouldCache(false);
        // No retry: a retried post would count twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        // Returns at once; the request runs on Volley's worker threads.
        mQueue.add(request);
    }

    /**
     * Builds server_url + path + "?" + the name/value pairs and the session.
     */
    private String url(String path, Object... params) {
        // The path is appended as given, with no encoding, and the "?" is added even when no pair
        // follows.
        StringBuilder sb = new StringBuilder(getServerUrl()).append(path).append('?');
        boolean hasUid = false;
        boolean hasToken = false;
        // params must alternate name, value, name, value; an odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            // A name counts as given even when its value is null, so passing "token", null sends
            // no token at all instead of the session's; getUidInfo does this when accessToken is
            // null.
            hasUid |= "uid".equals(params[i]);
            hasToken |= "token".equals(params[i]);
            append(sb, params[i], params[i + 1]);
        }
        // Example: url("getLoginStatus", "uid", 7) finds uid but not token, so it yields
        // server_url + "getLoginStatus?uid=7&token=<session token>&", trailing "&" included.
        if (!hasUid) {
            append(sb, "uid", MyApplication.getInstance().getMyUid());
        }
        if (!hasToken) {
            append(sb, "token", MyApplication.getInstance().getToken());
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, Object name, Object value) {
        // Null values are left out entirely, so a null nickname in postEditUserInfo never reaches
        // the server; primitive arguments such as -1 are boxed and always sent.
        if (value == null) {
            return;
        }
        try {
            // Only the value is percent-encoded, with spaces becoming "+"; the name goes in as is,
            // and every pair ends in "&".
            sb.append(name).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append('&');
        } catch (IOException e) {
            // URLEncoder.encode declares UnsupportedEncodingException, a subclass of IOException;
            // every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private boolean send(int method, String path, String tag, Listener<String> listener,
                         ErrorListener errorListener, Object... params) {
        // With no connection nothing is queued and neither listener runs, so a false return is the
        // caller's only sign that the request was not made.
        if (NetUtil.getNetworkState(MyApplication.getContext()) == NetworkReceiver.NETWORK_NONE) {
            return false;
        }
        // The pairs go in the URL for every method; getParams is not overridden, so POST, PUT and
        // DELETE requests carry no form body.
        add(new StringRequest(method, url(path, params), listener, errorListener), tag);
        return true;
    }

    /**
     * Posts the file's bytes as the body; the answer is handed on as a JSONObject.
     */
    private boolean upload(String path, final String filePath, String tag, Listener<JSONObject> listener,
                           ErrorListener errorListener, Object... params) {
        if (NetUtil.getNetworkState(MyApplication.getContext()) == NetworkReceiver.NETWORK_NONE) {
            return false;
        }
        // A null JSON body is passed because getBody below replaces it with the file's bytes; the
        // answer is parsed into a JSONObject before the listener sees it.
        add(new JsonObjectRequest(Method.POST, url(path, params), null, listener, errorListener) {
            @Override
            public byte[] getBody() {
                // Runs when Volley writes the request, on its network thread, so the whole file is
                // read into memory then, not when upload is called.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    InputStream in = new FileInputStream(filePath);
                    byte[] buffer = new byte[8192];
                    // Reads 8 KB at a time until read reports no more bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return out.toByteArray();
            }

            @Override
            public String getBodyContentType() {
                // Every upload is labelled image/jpeg, whatever the file holds.
                return "image/jpeg";
            }
        }, tag);
        return true;
    }

    /************************ 账号 ************************/

    public boolean getMobileVerify(String mobile, int type, String tag, Listener<String> listener, ErrorListener errorListener) {
        // type is an int sent as its decimal text; only mobile and type are given, so the session
        // uid and token are added too.
        return send(Method.GET, "getMobileVerify", tag, listener, errorListener, "mobile", mobile, "type", type);
    }

    public boolean getRegisterAccount(String mobile, String password, String serial, String verifyCode, String tag,
                                      Listener<String> listener, ErrorListener errorListener) {
        // None of these names is uid or token, so the session uid and token follow whenever they
        // are not null.
        return send(Method.GET, "getRegisterAccount", tag, listener, errorListener, "mobile", mobile,
                "password", password, "serial", serial, "verifyCode", verifyCode);
    }

    public boolean postLogin(String account, String password, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Sent as POST, yet account and password travel in the query string like every other
        // parameter.
        return send(Method.POST, "postLogin", tag, listener, errorListener, "account", account, "password", password);
    }

    public boolean getMobileResetPwd(String account, String newPassword, String serial, String verifyCode, String tag,
                                     Listener<String> listener, ErrorListener errorListener) {
        // Carries a serial and verifyCode like getRegisterAccount, with the session pair appended
        // after them.
        return send(Method.GET, "getMobileResetPwd", tag, listener, errorListener, "account", account,
                "newPassword", newPassword, "serial", serial, "verifyCode", verifyCode);
    }

    public boolean getLoginStatus(int uid, String tag, Listener<String> listener, ErrorListener errorListener) {
        // The uid given here replaces the session uid; the token still comes from the session.
        return send(Method.GET, "getLoginStatus", tag, listener, errorListener, "uid", uid);
    }

    public boolean getChangePassword(String username, String newPassword, String oldPassword, String tag,
                                     Listener<String> listener, ErrorListener errorListener) {
        // username, newPassword and oldPassword are sent, followed by the session uid and token.
        return send(Method.GET, "getChangePassword", tag, listener, errorListener, "username", username,
                "newPassword", newPassword, "oldPassword", oldPassword);
    }

    /************************ 用户资料 ************************/

    public boolean getUidInfo(int uid, String accessToken, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Both uid and token come from the arguments, so the session values are not added; a null
        // accessToken means no token is sent.
        return send(Method.GET, "getUidInfo", tag, listener, errorListener, "uid", uid, "token", accessToken);
    }

    public boolean getUserInfo(int uid, String token, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Same query as getUidInfo on a different path.
        return send(Method.GET, "getUserInfo", tag, listener, errorListener, "uid", uid, "token", token);
    }

    /**
     * A null nickname or a gender of -1 leaves that field as it is.
     */
    public boolean postEditUserInfo(int uid, String token, String nickname, int gender, String tag,
                                    Listener<String> listener, ErrorListener errorListener) {
        // gender -1 is sent as "-1", unlike a null nickname, which append drops.
        return send(Method.POST, "postEditUserInfo", tag, listener, errorListener, "uid", uid, "token", token,
                "nickname", nickname, "gender", gender);
    }

    public boolean postSubmitUserInfo(int uid, String token, int stage, int grade, int schoolId, int districtId,
                                      String schoolName, String tag, Listener<String> listener, ErrorListener errorListener) {
        // All seven fields are sent on every call; a null schoolName is the only one append can
        // drop.
        return send(Method.POST, "postSubmitUserInfo", tag, listener, errorListener, "uid", uid, "token", token,
                "stage", stage, "grade", grade, "schoolId", schoolId, "districtId", districtId, "schoolName", schoolName);
    }

    public boolean postUploadAvatar(int uid, String token, String filePath, String tag, Listener<JSONObject> listener,
                                    ErrorListener errorListener) {
        // The file at filePath becomes the POST body, while uid and token go in the query.
        return upload("postUploadAvatar", filePath, tag, listener, errorListener, "uid", uid, "token", token);
    }

    public boolean postUserCover(int uid, String filePath, String tag, Listener<JSONObject> listener, ErrorListener errorListener) {
        // Only uid is passed, so the token comes from the session.
        return upload("postUserCover", filePath, tag, listener, errorListener, "uid", uid);
    }

    public boolean getDistricts(int parentId, int level, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Both ints are always sent; nothing here checks their ranges.
        return send(Method.GET, "getDistricts", tag, listener, errorListener, "parentId", parentId, "level", level);
    }

    public boolean getSchools(int provinceId, int cityId, int districtId, int stage, String tag, Listener<String> listener,
                              ErrorListener errorListener) {
        // Four int filters plus the session token; a value such as -1 is sent as is, because no
        // filter is dropped here.
        return send(Method.GET, "getSchools", tag, listener, errorListener, "provinceId", provinceId, "cityId", cityId,
                "districtId", districtId, "stage", stage);
    }

    /************************ 课程 ************************/

    public boolean getCourseNav(int uid, String tag, Listener<String> listener, ErrorListener errorListener) {
        // The query holds only uid and the session token.
        return send(Method.GET, "getCourseNav", tag, listener, errorListener, "uid", uid);
    }

    /**
     * -1 leaves a filter out; the two long arguments are always -1 and are not sent.
     */
    public boolean getCourseList(int uid, int gradeId, int subjectId, long reserved1, int typeId, int sourceId, long reserved2,
                                 int offset, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Of the eight numeric arguments, six reach the query: uid, gradeId, subjectId, typeId,
        // sourceId and offset.
        return send(Method.GET, "getCourseList", tag, listener, errorListener, "uid", uid, "gradeId", gradeId,
                "subjectId", subjectId, "typeId", typeId, "sourceId", sourceId, "offset", offset);
    }

    public boolean getCourseInfo(int uid, int courseId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Sends uid and courseId; the token is the session's.
        return send(Method.GET, "getCourseInfo", tag, listener, errorListener, "uid", uid, "courseId", courseId);
    }

    /**
     * The comments before lastCommentId, newest first; 0 asks for the first page.
     */
    public boolean getCourseComment(int uid, int courseId, int limit, int lastCommentId, String tag,
                                    Listener<String> listener, ErrorListener errorListener) {
        // limit sets the page size; passing the id of the last comment shown as lastCommentId
        // fetches the page after it.
        return send(Method.GET, "getCourseComment", tag, listener, errorListener, "uid", uid, "courseId", courseId,
                "limit", limit, "lastCommentId", lastCommentId);
    }

    public boolean postCourseComment(int uid, int courseId, String userName, String comment, int score, String tag,
                                     Listener<String> listener, ErrorListener errorListener) {
        // userName and comment are percent-encoded by append, so free text, spaces included, fits
        // in the query.
        return send(Method.POST, "postCourseComment", tag, listener, errorListener, "uid", uid, "courseId", courseId,
                "userName", userName, "comment", comment, "score", score);
    }

    /**
     * targetUid -1 means the caller's own courses; the third and fourth arguments are not sent.
     */
    public boolean getUserCourses(int uid, int targetUid, int reserved1, int reserved2, int offset, String tag,
                                  Listener<String> listener, ErrorListener errorListener) {
        // offset pages through the list; targetUid is sent even when it is -1.
        return send(Method.GET, "getUserCourses", tag, listener, errorListener, "uid", uid, "targetUid", targetUid,
                "offset", offset);
    }

    public boolean getAds(int uid, int stageId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // stageId is sent with uid, and the session token follows.
        return send(Method.GET, "getAds", tag, listener, errorListener, "uid", uid, "stageId", stageId);
    }

    /************************ 视频与学习记录 ************************/

    public boolean postViewVideo(int uid, int videoId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // A POST with uid and videoId in the query and no body.
        return send(Method.POST, "postViewVideo", tag, listener, errorListener, "uid", uid, "videoId", videoId);
    }

    public boolean postLikeVideo(int uid, int courseId, int videoId, String tag, Listener<String> listener,
                                 ErrorListener errorListener) {
        // Pairs with deleteUnlikeVideo: the same three ids, sent as POST here and as DELETE there.
        return send(Method.POST, "postLikeVideo", tag, listener, errorListener, "uid", uid, "courseId", courseId,
                "videoId", videoId);
    }

    public boolean deleteUnlikeVideo(int uid, int courseId, int videoId, String tag, Listener<String> listener,
                                     ErrorListener errorListener) {
        // Volley's DELETE with the same query as postLikeVideo.
        return send(Method.DELETE, "deleteUnlikeVideo", tag, listener, errorListener, "uid", uid, "courseId", courseId,
                "videoId", videoId);
    }

    public boolean postStudyRecord(int uid, int courseId, int gradeId, long durationSec, long timestampSec, String tag,
                                   Listener<String> listener, ErrorListener errorListener) {
        // Both long values are sent as their decimal text along with the three ids.
        return send(Method.POST, "postStudyRecord", tag, listener, errorListener, "uid", uid, "courseId", courseId,
                "gradeId", gradeId, "durationSec", durationSec, "timestampSec", timestampSec);
    }

    public boolean postStudyFinish(int uid, int courseId, int videoId, String tag, Listener<String> listener,
                                   ErrorListener errorListener) {
        // Same query shape as postLikeVideo, on its own path.
        return send(Method.POST, "postStudyFinish", tag, listener, errorListener, "uid", uid, "courseId", courseId,
                "videoId", videoId);
    }

    /************************ 名师 ************************/

    /**
     * The fourth argument is always -1 and is not sent; limit is the page size.
     */
    public boolean getTutorList(int uid, int gradeId, int subjectId, int reserved, int limit, int offset, String tag,
                                Listener<String> listener, ErrorListener errorListener) {
        // gradeId and subjectId are sent even when they are -1, so the server sees every filter.
        return send(Method.GET, "getTutorList", tag, listener, errorListener, "uid", uid, "gradeId", gradeId,
                "subjectId", subjectId, "limit", limit, "offset", offset);
    }

    public boolean getTutorInfo(int uid, int tutorId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Sends uid and tutorId, plus the session token.
        return send(Method.GET, "getTutorInfo", tag, listener, errorListener, "uid", uid, "tutorId", tutorId);
    }

    public boolean getTutorCourses(int uid, int tutorId, int limit, int offset, String tag, Listener<String> listener,
                                   ErrorListener errorListener) {
        // limit and offset go with tutorId to page through one tutor's courses.
        return send(Method.GET, "getTutorCourses", tag, listener, errorListener, "uid", uid, "tutorId", tutorId,
                "limit", limit, "offset", offset);
    }

    public boolean postLikeTutor(int uid, int tutorId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // A POST carrying uid and tutorId in the query.
        return send(Method.POST, "postLikeTutor", tag, listener, errorListener, "uid", uid, "tutorId", tutorId);
    }

    public boolean putTutorView(int uid, int tutorId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Volley's PUT with the same query as postLikeTutor, and no body.
        return send(Method.PUT, "putTutorView", tag, listener, errorListener, "uid", uid, "tutorId", tutorId);
    }

    /************************ 直播 ************************/

    /**
     * The second and third arguments are always -1 and are not sent.
     */
    public boolean getLiveList(int uid, int reserved1, int reserved2, int offset, String tag, Listener<String> listener,
                               ErrorListener errorListener) {
        // Only uid and offset reach the query.
        return send(Method.GET, "getLiveList", tag, listener, errorListener, "uid", uid, "offset", offset);
    }

    public boolean getLivePastList(int uid, int reserved, int offset, String tag, Listener<String> listener,
                                   ErrorListener errorListener) {
        // The second argument is not sent; the query is uid and offset.
        return send(Method.GET, "getLivePastList", tag, listener, errorListener, "uid", uid, "offset", offset);
    }

    public boolean getLiveState(int uid, int liveCourseId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Sends uid and liveCourseId, plus the session token.
        return send(Method.GET, "getLiveState", tag, listener, errorListener, "uid", uid, "liveCourseId", liveCourseId);
    }

    public boolean getIMUserSig(int uid, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Only uid is given, so the session token is appended.
        return send(Method.GET, "getIMUserSig", tag, listener, errorListener, "uid", uid);
    }

    /************************ 学习报告与排行 ************************/

    public boolean getStudyBillboard(int uid, int reserved, String tag, Listener<String> listener, ErrorListener errorListener) {
        // The second argument is not sent.
        return send(Method.GET, "getStudyBillboard", tag, listener, errorListener, "uid", uid);
    }

    public boolean postLikeBillboard(int uid, int swId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // uid and swId go in the query of a POST.
        return send(Method.POST, "postLikeBillboard", tag, listener, errorListener, "uid", uid, "swId", swId);
    }

    public boolean getStudyDetail(int uid, int reserved, int offset, String tag, Listener<String> listener,
                                  ErrorListener errorListener) {
        // The second argument is dropped; offset pages the details.
        return send(Method.GET, "getStudyDetail", tag, listener, errorListener, "uid", uid, "offset", offset);
    }

    public boolean getStudySevenDays(int uid, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Sends uid and the session token only.
        return send(Method.GET, "getStudySevenDays", tag, listener, errorListener, "uid", uid);
    }

    public boolean getStudyFiveWeeks(int uid, int targetUid, int reserved, String tag, Listener<String> listener,
                                     ErrorListener errorListener) {
        // targetUid is sent; the third argument is not.
        return send(Method.GET, "getStudyFiveWeeks", tag, listener, errorListener, "uid", uid, "targetUid", targetUid);
    }

    /************************ 学习卡与订单 ************************/

    public boolean getCardBalance(int uid, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Only the caller's uid and the session token are sent.
        return send(Method.GET, "getCardBalance", tag, listener, errorListener, "uid", uid);
    }

    public boolean getCardOrder(int uid, int courseId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Sends uid and courseId, plus the session token.
        return send(Method.GET, "getCardOrder", tag, listener, errorListener, "uid", uid, "courseId", courseId);
    }

    public boolean getLiveOrder(int uid, int liveCourseId, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Same shape as getCardOrder, keyed by liveCourseId.
        return send(Method.GET, "getLiveOrder", tag, listener, errorListener, "uid", uid, "liveCourseId", liveCourseId);
    }

    public boolean getCardPay(int uid, String orderSn, String tag, Listener<String> listener, ErrorListener errorListener) {
        // orderSn is a string and is percent-encoded by append.
        return send(Method.GET, "getCardPay", tag, listener, errorListener, "uid", uid, "orderSn", orderSn);
    }

    public boolean getLivePay(int uid, String orderSn, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Same query as getCardPay, on the live path.
        return send(Method.GET, "getLivePay", tag, listener, errorListener, "uid", uid, "orderSn", orderSn);
    }

    public boolean getCardExchange(int uid, String cardCode, String tag, Listener<String> listener, ErrorListener errorListener) {
        // cardCode is percent-encoded, so codes with symbols survive the query.
        return send(Method.GET, "getCardExchange", tag, listener, errorListener, "uid", uid, "cardCode", cardCode);
    }

    public boolean getUserCards(int uid, int limit, int offset, String tag, Listener<String> listener, ErrorListener errorListener) {
        // limit and offset page the list of cards.
        return send(Method.GET, "getUserCards", tag, listener, errorListener, "uid", uid, "limit", limit, "offset", offset);
    }

    public boolean getUserAllOrders(int uid, int limit, int offset, String tag, Listener<String> listener,
                                    ErrorListener errorListener) {
        // Same paging pair as getUserCards.
        return send(Method.GET, "getUserAllOrders", tag, listener, errorListener, "uid", uid, "limit", limit, "offset", offset);
    }

    /************************ 其他 ************************/

    public boolean postFeedback(String title, String content, String tag, Listener<String> listener, ErrorListener errorListener) {
        // Neither uid nor token is given, so both come from the session when they are set.
        return send(Method.POST, "postFeedback", tag, listener, errorListener, "title", title, "content", content);
    }

    /**
     * The app's settings: data.live_polling_interval, in milliseconds.
     */
    public boolean getAppConfig(String tag, Listener<String> listener, ErrorListener errorListener) {
        // No pairs at all: the URL is server_url + "getAppConfig?" followed only by the session
        // pairs, and AppConfigUtil.getAppConfig ignores the false return when offline.
        return send(Method.GET, "getAppConfig", tag, listener, errorListener);
    }

    public boolean postCheckAppUpdate(String pkgName, int versionCode, String model, String tag, Listener<String> listener,
                                      ErrorListener errorListener) {
        // versionCode is an int sent as decimal text; AppUtil.getPackageName,
        // AppUtil.getVersionCode and DeviceUtil.getModel return values of these types.
        return send(Method.POST, "postCheckAppUpdate", tag, listener, errorListener, "pkgName", pkgName,
                "versionCode", versionCode, "model", model);
    }
}
