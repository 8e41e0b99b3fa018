/*
 * Stand-in for the app's backend, which can't be had here: one route per VolleyAPI method
 * (/methodName, parameters in the query) plus the video and file hosts, doing the real work on
 * in-memory state seeded from seed.json beside it. Sessions are uid + token; the SMS gateway
 * prints each code it "sends"; reports are computed from the study records; purchases stay in
 * force (no card code is known, new users have no balance). Every image URL answers
 * placeholder.png, and videos are small files served with Range. "{server}" in the data stands
 * for the address the client called.
 *
 * Tests and the launcher call BackendStub.start(). All Robolectric sandboxes of one JVM share the
 * copy loaded by the system class loader, so they see one server and one state.
 */
package com.dralatro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub implements HttpHandler {
    /** The port of server_url in src/main/res/values/server.xml. */
    public static final int PORT = 18765;
    private static final int PAGE = 10;
    private static final String[] STAGES = {"", "xiaoxue", "chuzhong", "gaozhong"};
    private static final Set<String> AUTH = new HashSet<>(Arrays.asList(
            "getMobileVerify", "getRegisterAccount", "postLogin", "getMobileResetPwd"));
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "getCourseNav", "getCourseList", "getCourseInfo", "getCourseComment", "getTutorList",
            "getTutorInfo", "getTutorCourses", "putTutorView", "getAds", "getLivePastList",
            "postViewVideo", "postFeedback", "postCheckAppUpdate", "getDistricts", "getSchools"));
    private static BackendStub sRunning;

    private final JSONObject db;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    /** Joins, likes and finished videos, as "uid:kind:id". */
    private final Set<String> marks = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    /** A newer release published by a test, and its APK. */
    private JSONObject release;
    private byte[] apk;

    private BackendStub() throws Exception {
        db = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        long today = today();
        for (JSONObject s : list("study")) {
            s.put("day", today - s.getInt("days_ago"));
        }
        for (JSONObject l : list("lives")) {
            long start = now() + l.getLong("starts_in");
            l.put("live_start", start).put("live_end", start + l.getLong("length"));
            l.put("week", "周" + "一二三四五六日".charAt(LocalDate.ofEpochDay(start / 86400).getDayOfWeek().getValue() - 1));
        }
        for (JSONObject l : list("past_lives")) {
            if (l.has("days_ago")) l.put("video_time", now() - l.getLong("days_ago") * 86400);
        }
        for (int i = 0; i < db.getJSONArray("joins").length(); i++) {
            marks.add(db.getJSONArray("joins").getString(i));
        }
        db.put("orders", new JSONArray()).put("feedback", new JSONArray());
    }

    /** Starts the server once per JVM (or finds it already listening) and returns its port. */
    public static int start() {
        return (Integer) shared("startHere");
    }

    /** Test code only: gives the user a learning card with this balance. */
    public static void addCard(int uid, int money) {
        addCard(uid, money, 365);
    }

    /** Test code only: gives the user a learning card with this balance that ends in this many days (below 0: ended). */
    public static void addCard(int uid, int money, int days) {
        shared("addCardHere", uid, money, days);
    }

    /** Test code only: makes a card code that the exchange accepts once. */
    public static void addCardCode(String code, int money) {
        shared("addCardCodeHere", code, money);
    }

    /** Test code only: makes the user a member of the course, as a paid order does. */
    public static void join(int uid, int courseId) {
        shared("joinHere", uid, courseId);
    }

    /** The last SMS code sent to this mobile, as the user would read it; null if none. */
    public static String smsCode(String mobile) {
        return (String) shared("smsCodeHere", mobile);
    }

    /** Test code only: publishes a newer release whose APK is these bytes; null bytes withdraw it. */
    public static void release(int versionCode, String version, int forceUpdate, byte[] apk) {
        shared("releaseHere", versionCode, version, forceUpdate, apk);
    }

    /** Test code only: moves this week's live with this id by the given seconds (below 0: earlier). */
    public static void moveLive(int liveCourseId, long seconds) {
        shared("moveLiveHere", liveCourseId, seconds);
    }

    /** Test code only: the live's state tells the user to keep quiet (shutup 1), or no longer. */
    public static void shutup(int uid, int liveCourseId, boolean shutup) {
        shared("shutupHere", uid, liveCourseId, shutup);
    }

    private static Object shared(String name, Object... args) {
        try {
            Class<?> c = Class.forName(BackendStub.class.getName(), true, ClassLoader.getSystemClassLoader());
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized int startHere() throws Exception {
        if (sRunning == null) {
            sRunning = new BackendStub();
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                server.createContext("/", sRunning);
                server.start();
            } catch (BindException e) {
                System.out.println("BackendStub: port " + PORT + " is in use already; using that server");
            }
        }
        return PORT;
    }

    private static void addCardHere(int uid, int money, int days) throws Exception {
        startHere();
        synchronized (sRunning) {
            sRunning.card(uid, money, days);
        }
    }

    private static void addCardCodeHere(String code, int money) throws Exception {
        startHere();
        synchronized (sRunning) {
            sRunning.db.getJSONArray("codes").put(new JSONObject().put("code", code).put("money", money));
        }
    }

    private static void releaseHere(int versionCode, String version, int forceUpdate, byte[] apk) throws Exception {
        startHere();
        synchronized (sRunning) {
            sRunning.apk = apk;
            sRunning.release = apk == null ? null : new JSONObject(sRunning.list("releases").get(0).toString())
                    .put("version_code", versionCode).put("version", version).put("force_update", forceUpdate)
                    .put("update_info", "新版本 " + version).put("size", apk.length).put("update_time", now())
                    .put("download_url", "{server}apk/" + versionCode + ".apk");
        }
    }

    private static void joinHere(int uid, int courseId) throws Exception {
        startHere();
        synchronized (sRunning) {
            sRunning.marks.add(uid + ":course:" + courseId);
        }
    }

    private static void moveLiveHere(int liveCourseId, long seconds) throws Exception {
        startHere();
        synchronized (sRunning) {
            JSONObject l = sRunning.find("lives", "live_course_id", liveCourseId);
            l.put("live_start", l.getLong("live_start") + seconds).put("live_end", l.getLong("live_end") + seconds);
        }
    }

    private static void shutupHere(int uid, int liveCourseId, boolean shutup) throws Exception {
        startHere();
        synchronized (sRunning) {
            if (shutup) sRunning.marks.add(uid + ":shutup:" + liveCourseId);
            else sRunning.marks.remove(uid + ":shutup:" + liveCourseId);
        }
    }

    private static String smsCodeHere(String mobile) throws Exception {
        startHere();
        synchronized (sRunning) {
            String code = null;
            for (String[] s : sRunning.sms.values()) {
                if (s[0].equals(mobile)) code = s[1];
            }
            return code;
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = query(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            if (path.startsWith("/img/")) {
                byte[] image = uploads.get(path);
                send(ex, 200, "image/png", image != null ? image : resource("placeholder.png"));
            } else if (path.startsWith("/video/")) {
                sendVideo(ex, path.substring(7).replaceFirst("^m3u8-(ld|sd|hd)/", "")); // m3u8-{definition}/: a past live's playback
            } else if (path.startsWith("/active/")) { // the pages that "active" ads link to
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>活动</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/apk/")) {
                sendRange(ex, apk, "application/vnd.android.package-archive");
            } else if (path.equals("/MacAPI/vikotom.php") && p.containsKey("isEncrypt")) {
                JSONObject v = videoByCode(p.get("vCode"));
                sendVideo(ex, v != null ? v.getString("video_path") : "");
            } else {
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                String text = String.valueOf(answer(path.substring(1), p, body)).replace("{server}", base);
                send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(String route, Map<String, String> p, byte[] body) throws Exception {
        switch (route) {
            case "": // the file host: ?file=name
                return new JSONObject().put("downloadUrl", fileUrl(p.get("file")));
            case "files": {
                JSONArray a = new JSONArray();
                for (String f : String.valueOf(p.get("files")).split("\\|")) {
                    a.put(new JSONObject().put("file", f).put("downloadUrl", fileUrl(f)));
                }
                return a;
            }
            case "MacAPI/vikotom.php": {
                JSONObject v = videoByCode(p.get("vCode"));
                return v == null ? err(7404, "视频不存在") : new JSONObject().put("video", fileUrl(v.getString("video_path")));
            }
            case "getAppConfig": return ok(db.getJSONObject("config"));
            case "getMobileVerify": return mobileVerify(p.get("mobile"), num(p, "type"));
            case "getRegisterAccount": return register(p);
            case "postLogin": {
                JSONObject u = userByName(p.get("account"));
                if (u == null || !u.getString("password").equals(p.get("password"))) return err(7003, "账号或密码错误");
                return ok(account(u));
            }
            case "getMobileResetPwd": {
                JSONObject u = userByName(p.get("account"));
                if (u == null) return err(7006, "该账号不存在");
                if (!smsOk(p, u.getString("mobile"), 2)) return err(7005, "验证码错误");
                if (String.valueOf(p.get("newPassword")).length() < 6) return err(7007, "密码至少6位");
                u.put("password", p.get("newPassword"));
                sessions.values().removeAll(Arrays.asList(u.getInt("uid")));
                return new JSONObject().put("status", "success");
            }
            default:
        }
        int uid = p.containsKey("uid") ? num(p, "uid") : 0;
        boolean signedIn = uid > 0 && Integer.valueOf(uid).equals(sessions.get(p.get("token")));
        if (route.equals("getLoginStatus")) return ok(new JSONObject().put("login_status", signedIn ? 1 : 0));
        if ((uid != 0 || !PUBLIC.contains(route)) && !signedIn) return err(7009, "登录已失效，请重新登录");
        JSONObject u = find("users", "uid", uid);
        switch (route) {
            case "getChangePassword":
                if (!u.getString("username").equals(p.get("username"))) return err(7006, "账号不一致");
                if (!u.getString("password").equals(p.get("oldPassword"))) return err(7003, "原密码错误");
                if (String.valueOf(p.get("newPassword")).length() < 6) return err(7007, "密码至少6位");
                u.put("password", p.get("newPassword"));
                return new JSONObject().put("status", "success");
            case "getUidInfo": return okData(uidInfo(u));
            case "getUserInfo": return new JSONObject().put("realname", u.getString("realname")).put("gender", u.getInt("gender"));
            case "postEditUserInfo":
                if (p.containsKey("nickname")) u.put("realname", p.get("nickname"));
                if (num(p, "gender") >= 0) u.put("gender", num(p, "gender"));
                return new JSONObject().put("sucess", true).put("realname", u.getString("realname")).put("gender", u.getInt("gender"));
            case "postSubmitUserInfo": return submitUserInfo(u, p);
            case "postUploadAvatar":
            case "postUserCover": {
                if (body.length == 0) return err(7001, "图片为空");
                String path = "/img/" + (route.equals("postUploadAvatar") ? "avatar" : "cover") + uid + "-" + uploads.size() + ".jpg";
                uploads.put(path, body);
                String url = "{server}" + path.substring(1);
                if (route.equals("postUserCover")) {
                    u.put("cover", url);
                    return ok(null);
                }
                u.put("avatar", url);
                return new JSONObject().put("status", 200).put("avatar", url);
            }
            case "getDistricts": {
                JSONArray a = new JSONArray();
                for (JSONObject r : list("regions")) {
                    if (num(p, "level") == 1 ? r.getInt("level") == 1 : r.getInt("pid") == num(p, "parentId")) a.put(r);
                }
                return a.length() == 0 ? err(7013, "没有下级地区") : okData(a);
            }
            case "getSchools": {
                JSONArray a = new JSONArray();
                for (JSONObject s : list("schools")) {
                    if (s.getInt("district") == num(p, "districtId") && s.getInt("stage") == num(p, "stage")) {
                        a.put(new JSONObject().put("id", s.getInt("id")).put("name", s.getString("name")));
                    }
                }
                return a.length() == 0 ? err(7013, "该地区没有学校") : okData(a);
            }
            case "getCourseNav": return ok(db.getJSONObject("nav"));
            case "getCourseList": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : list("courses")) {
                    if (match(p, "gradeId", c, "grade_id") && match(p, "subjectId", c, "subject_id")
                            && match(p, "typeId", c, "type_id") && match(p, "sourceId", c, "source_id")) {
                        found.add(course(c, uid, false));
                    }
                }
                return ok(page(found, num(p, "offset"), PAGE));
            }
            case "getCourseInfo": {
                JSONObject c = find("courses", "course_id", num(p, "courseId"));
                return c == null ? err(7404, "课程不存在") : ok(course(c, uid, true));
            }
            case "getCourseComment": {
                List<JSONObject> found = new ArrayList<>();
                int last = num(p, "lastCommentId");
                for (JSONObject c : list("comments")) {
                    if (c.getInt("course_id") == num(p, "courseId") && (last <= 0 || c.getInt("comment_id") < last)) found.add(c);
                }
                found.sort((a, b) -> b.optInt("comment_id") - a.optInt("comment_id"));
                return ok(page(found, 0, num(p, "limit")));
            }
            case "postCourseComment": return postComment(u, p);
            case "getUserCourses": {
                int target = num(p, "targetUid") == -1 ? uid : num(p, "targetUid");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : list("courses")) {
                    if (marks.contains(target + ":course:" + c.getInt("course_id"))) found.add(course(c, uid, false));
                }
                return ok(page(found, num(p, "offset"), PAGE));
            }
            case "getAds": {
                JSONArray a = new JSONArray();
                for (JSONObject ad : list("ads")) {
                    if (num(p, "stageId") < 1 || ad.getInt("stage") == num(p, "stageId")) a.put(ad);
                }
                return ok(a);
            }
            case "postViewVideo": {
                JSONObject v = video(num(p, "videoId"));
                if (v == null) return err(7404, "视频不存在");
                v.put("public_views", v.getInt("public_views") + 1);
                return ok(null);
            }
            case "postLikeVideo":
            case "deleteUnlikeVideo": {
                JSONObject v = video(num(p, "videoId"));
                if (v == null) return err(7404, "视频不存在");
                boolean like = route.equals("postLikeVideo");
                if (like ? !marks.add(uid + ":likevideo:" + num(p, "videoId")) : !marks.remove(uid + ":likevideo:" + num(p, "videoId"))) {
                    return like ? err(7310, "已经点赞了哦") : ok(null);
                }
                v.put("public_likes", v.getInt("public_likes") + (like ? 1 : -1));
                return ok(null);
            }
            case "postStudyRecord":
                if (find("courses", "course_id", num(p, "courseId")) == null) return err(7404, "课程不存在");
                if (num(p, "durationSec") <= 0) return err(7001, "学习时长无效");
                db.getJSONArray("study").put(new JSONObject().put("uid", uid).put("course_id", num(p, "courseId"))
                        .put("seconds", num(p, "durationSec")).put("day", today()));
                return ok(null);
            case "postStudyFinish":
                if (video(num(p, "videoId")) == null) return err(7404, "视频不存在");
                marks.add(uid + ":finish:" + num(p, "videoId"));
                return ok(null);
            case "getTutorList": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject t : list("tutors")) {
                    if (match(p, "subjectId", t, "subject_id")) found.add(liked(t, uid, "tutor", t.getInt("tutor_id")));
                }
                return ok(page(found, num(p, "offset"), num(p, "limit")));
            }
            case "getTutorInfo": {
                JSONObject t = find("tutors", "tutor_id", num(p, "tutorId"));
                return t == null ? err(7404, "老师不存在") : ok(new JSONArray().put(liked(t, uid, "tutor", t.getInt("tutor_id"))));
            }
            case "getTutorCourses": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : list("courses")) {
                    if (c.getInt("tutor_id") == num(p, "tutorId")) found.add(course(c, uid, false));
                }
                return ok(page(found, num(p, "offset"), num(p, "limit")));
            }
            case "postLikeTutor":
            case "putTutorView": {
                JSONObject t = find("tutors", "tutor_id", num(p, "tutorId"));
                if (t == null) return err(7404, "老师不存在");
                String key = route.equals("postLikeTutor") ? "likes" : "views";
                if (key.equals("likes") && !marks.add(uid + ":tutor:" + t.getInt("tutor_id"))) return err(7310, "已经点赞了哦");
                t.put(key, t.getInt(key) + 1);
                return ok(null);
            }
            case "getLiveList": return ok(page(joined(list("lives"), uid), num(p, "offset"), PAGE));
            case "getLivePastList": {
                List<JSONObject> found = joined(list("past_lives"), uid);
                found.sort((a, b) -> Long.compare(b.optLong("video_time"), a.optLong("video_time")));
                return ok(page(found, num(p, "offset"), PAGE));
            }
            case "getLiveState": {
                JSONObject l = find("lives", "live_course_id", num(p, "liveCourseId"));
                if (l == null) return err(7404, "直播不存在");
                int state = now() < l.getLong("live_start") ? 0 : now() < l.getLong("live_end") ? 1 : 2;
                return ok(new JSONObject().put("live_status", state).put("action", 0)
                        .put("shutup", marks.contains(uid + ":shutup:" + l.getInt("live_course_id")) ? 1 : 0));
            }
            case "getIMUserSig": return ok(new JSONObject().put("userSig", md5(uid + ":" + p.get("token"))));
            case "getStudyBillboard": return billboard(uid);
            case "postLikeBillboard": {
                int sw = num(p, "swId");
                if (find("users", "uid", sw % 100000) == null || sw / 100000 > today() / 7) return err(7404, "排行记录不存在");
                return marks.add(uid + ":sw:" + sw) ? ok(null) : err(7310, "已经点赞了哦");
            }
            case "getStudyDetail": return studyDetail(uid, num(p, "offset"));
            case "getStudySevenDays": {
                JSONArray a = new JSONArray();
                for (long d = today() - 6; d <= today(); d++) {
                    a.put(new JSONObject().put("uid", uid).put("day", date(d)).put("study_duration", seconds(uid, -1, d, d)));
                }
                return ok(a);
            }
            case "getStudyFiveWeeks": {
                int target = num(p, "targetUid") == -1 ? uid : num(p, "targetUid");
                JSONArray a = new JSONArray();
                for (long w = weekStart(today()) - 28; w <= today(); w += 7) {
                    a.put(new JSONObject().put("uid", target).put("week", String.valueOf(LocalDate.ofEpochDay(w).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)))
                            .put("study_duration", seconds(target, -1, w, w + 6)).put("start_date", date(w)).put("end_date", date(w + 6))
                            .put("likes", likes(swId(target, w))));
                }
                return ok(a);
            }
            case "getCardBalance": return ok(new JSONObject().put("balance", balance(uid)));
            case "getCardOrder":
            case "getLiveOrder": return order(uid, route.equals("getCardOrder") ? "video" : "live",
                    num(p, route.equals("getCardOrder") ? "courseId" : "liveCourseId"));
            case "getCardPay":
            case "getLivePay": return pay(uid, p.get("orderSn"));
            case "getCardExchange": {
                JSONArray codes = db.getJSONArray("codes");
                for (int i = 0; i < codes.length(); i++) {
                    if (codes.getJSONObject(i).getString("code").equals(p.get("cardCode"))) {
                        card(uid, codes.getJSONObject(i).getInt("money"), 365);
                        codes.remove(i);
                        return ok(null);
                    }
                }
                return err(7320, "卡号无效");
            }
            case "getUserCards": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : list("cards")) {
                    if (c.getInt("uid") == uid) found.add(c);
                }
                return ok(page(found, num(p, "offset"), num(p, "limit")));
            }
            case "getUserAllOrders": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject o : list("orders")) {
                    if (o.getInt("uid") == uid) found.add(0, orderItem(o));
                }
                return ok(page(found, num(p, "offset"), num(p, "limit")));
            }
            case "postFeedback":
                if (p.get("content") == null || p.get("content").trim().isEmpty()) return err(7001, "反馈内容不能为空");
                db.getJSONArray("feedback").put(new JSONObject().put("uid", uid).put("title", p.get("title")).put("content", p.get("content")).put("time", now()));
                return ok(null);
            case "postCheckAppUpdate": {
                JSONArray a = new JSONArray();
                if (release != null) a.put(release);
                for (JSONObject r : list("releases")) {
                    if (r.getString("pkg_name").equals(p.get("pkgName"))) a.put(r);
                }
                return ok(a);
            }
            default:
                return err(7404, "没有这个接口: " + route);
        }
    }

    private Object mobileVerify(String mobile, int type) throws JSONException {
        if (mobile == null || !mobile.matches("\\d{11}")) return err(7001, "手机号格式不正确");
        if (type == 1 && userByName(mobile) != null) return err(7004, "该手机号已注册");
        if (type == 2 && userByName(mobile) == null) return err(7006, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        String serial = Long.toHexString(random.nextLong());
        sms.put(serial, new String[]{mobile, code, String.valueOf(type)});
        System.out.println("SMS to " + mobile + ": verification code " + code);
        return new JSONObject().put("serial", serial);
    }

    private boolean smsOk(Map<String, String> p, String mobile, int type) {
        String[] s = sms.get(p.get("serial"));
        boolean right = s != null && s[0].equals(mobile) && s[1].equals(p.get("verifyCode")) && s[2].equals(String.valueOf(type));
        if (right) sms.remove(p.get("serial"));
        return right;
    }

    private Object register(Map<String, String> p) throws JSONException {
        String mobile = p.get("mobile");
        if (mobile == null || userByName(mobile) != null) return err(7004, "该手机号已注册");
        if (String.valueOf(p.get("password")).length() < 6) return err(7007, "密码至少6位");
        if (!smsOk(p, mobile, 1)) return err(7005, "验证码错误");
        int uid = 1000;
        for (JSONObject u : list("users")) {
            uid = Math.max(uid, u.getInt("uid"));
        }
        JSONObject u = new JSONObject().put("uid", uid + 1).put("username", mobile).put("mobile", mobile)
                .put("password", p.get("password")).put("realname", "").put("gender", 0)
                .put("avatar", "{server}img/avatar" + (uid + 1) + ".png").put("cover", "{server}img/cover" + (uid + 1) + ".png")
                .put("stage", 2).put("grade", 9).put("xiaoxue", new JSONObject()).put("chuzhong", new JSONObject()).put("gaozhong", new JSONObject());
        db.getJSONArray("users").put(u);
        return account(u).put("errno", 0);
    }

    private JSONObject account(JSONObject u) throws JSONException {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, u.getInt("uid"));
        return new JSONObject().put("uid", u.getInt("uid")).put("avatar", u.getString("avatar"))
                .put("username", u.getString("username")).put("mobile", u.getString("mobile"))
                .put("access_token", token).put("access_expire", now() + 30 * 86400);
    }

    private JSONObject uidInfo(JSONObject u) throws JSONException {
        return new JSONObject(u, new String[]{"username", "uid", "grade", "stage", "xiaoxue", "chuzhong", "gaozhong"});
    }

    private Object submitUserInfo(JSONObject u, Map<String, String> p) throws JSONException {
        int stage = num(p, "stage");
        int grade = num(p, "grade");
        if (stage < 1 || stage > 3 || grade < 1 || grade > 12) return err(7001, "年级无效");
        u.put("stage", stage).put("grade", grade);
        if (num(p, "schoolId") > 0) {
            JSONObject school = find("schools", "id", num(p, "schoolId"));
            if (school == null) return err(7404, "学校不存在");
            JSONObject place = new JSONObject().put("school", new JSONObject().put("id", school.getInt("id")).put("name", school.getString("name")));
            JSONObject r = find("regions", "id", school.getInt("district"));
            for (String level : new String[]{"district", "city", "province"}) {
                if (r == null) break;
                place.put(level, new JSONObject().put("id", r.getInt("id")).put("name", r.getString("name")));
                r = find("regions", "id", r.getInt("pid"));
            }
            u.put(STAGES[stage], place);
        }
        return okData(uidInfo(u));
    }

    private Object postComment(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject c = find("courses", "course_id", num(p, "courseId"));
        if (c == null) return err(7404, "课程不存在");
        String text = p.get("comment");
        int score = num(p, "score");
        if (text == null || text.trim().isEmpty() || score < 1 || score > 5) return err(7128, "请填写评价内容并打分");
        JSONArray comments = db.getJSONArray("comments");
        int sum = score;
        int count = 1;
        for (JSONObject old : list("comments")) {
            if (old.getInt("course_id") == c.getInt("course_id")) {
                sum += old.getInt("score");
                count++;
            }
        }
        String name = p.get("userName");
        comments.put(new JSONObject().put("comment_id", comments.length() + 1).put("course_id", c.getInt("course_id"))
                .put("uid", u.getInt("uid")).put("username", name == null || name.isEmpty() ? u.getString("username") : name)
                .put("comment", text).put("avatar", u.getString("avatar")).put("score", score).put("time", now()));
        c.put("comment", count).put("score", Math.round((float) sum / count));
        return ok(null);
    }

    private JSONObject course(JSONObject c, int uid, boolean withVideos) throws JSONException {
        JSONObject o = new JSONObject(c.toString());
        o.put("join_status", marks.contains(uid + ":course:" + c.getInt("course_id")) ? 1 : 0);
        if (!withVideos) {
            o.remove("videos");
            return o;
        }
        JSONArray videos = o.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            v.put("liked_status", marks.contains(uid + ":likevideo:" + v.getInt("video_id")) ? 1 : 0);
            v.put("finish", marks.contains(uid + ":finish:" + v.getInt("video_id")) ? 1 : 0);
        }
        return o;
    }

    private JSONObject liked(JSONObject t, int uid, String kind, int id) throws JSONException {
        return new JSONObject(t.toString()).put("liked_status", marks.contains(uid + ":" + kind + ":" + id) ? 1 : 0);
    }

    private List<JSONObject> joined(List<JSONObject> lives, int uid) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : lives) {
            out.add(new JSONObject(l.toString()).put("join_status", marks.contains(uid + ":live:" + l.getInt("live_course_id")) ? 1 : 0));
        }
        return out;
    }

    private JSONObject video(int videoId) throws JSONException {
        for (JSONObject c : list("courses")) {
            JSONArray videos = c.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).getInt("video_id") == videoId) return videos.getJSONObject(i);
            }
        }
        return null;
    }

    /** The video whose code is md5(vid + "_typeindex_1_dralatro"), as VideoOnlineUtil computes it. */
    private JSONObject videoByCode(String code) throws Exception {
        for (JSONObject c : list("courses")) {
            JSONArray videos = c.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                if (md5(videos.getJSONObject(i).getString("vid") + "_typeindex_1_dralatro").equalsIgnoreCase(String.valueOf(code))) {
                    return videos.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private String fileUrl(String name) throws IOException {
        return name != null && name.matches("[\\w-]+\\.mp4") && getClass().getResource(name) != null ? "{server}video/" + name : null;
    }

    // ---- study reports, computed from the study records ----

    private long seconds(int uid, int courseId, long fromDay, long toDay) throws JSONException {
        long sum = 0;
        for (JSONObject s : list("study")) {
            if (s.getInt("uid") == uid && (courseId == -1 || s.getInt("course_id") == courseId)
                    && s.getLong("day") >= fromDay && s.getLong("day") <= toDay) {
                sum += s.getLong("seconds");
            }
        }
        return sum;
    }

    private Object billboard(int uid) throws JSONException {
        long week = weekStart(today());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : list("users")) {
            int id = u.getInt("uid");
            rows.add(new JSONObject().put("sw_id", swId(id, week)).put("uid", id).put("username", u.getString("username"))
                    .put("realname", u.getString("realname")).put("avatar", u.getString("avatar")).put("cover", u.getString("cover"))
                    .put("study_duration", seconds(id, -1, week, week + 6)).put("likes", likes(swId(id, week)))
                    .put("liked_status", marks.contains(uid + ":sw:" + swId(id, week)) ? 1 : 0));
        }
        rows.sort((a, b) -> Long.compare(b.optLong("study_duration"), a.optLong("study_duration")));
        JSONArray board = new JSONArray();
        JSONObject personal = null;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.get(i).put("ranking", i + 1);
            if (row.getLong("study_duration") > 0) board.put(row);
            if (row.getInt("uid") == uid) personal = row;
        }
        return ok(new JSONObject().put("billboard", board).put("personal", personal));
    }

    private Object studyDetail(int uid, int offset) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : list("courses")) {
            int id = c.getInt("course_id");
            boolean joined = marks.contains(uid + ":course:" + id);
            long secs = seconds(uid, id, Long.MIN_VALUE, Long.MAX_VALUE);
            if (!joined && secs == 0) continue;
            JSONArray videos = c.getJSONArray("videos");
            int complete = 0;
            int likes = 0;
            for (int i = 0; i < videos.length(); i++) {
                if (marks.contains(uid + ":finish:" + videos.getJSONObject(i).getInt("video_id"))) complete++;
                likes += videos.getJSONObject(i).getInt("public_likes");
            }
            found.add(new JSONObject(c, new String[]{"course_id", "course_name", "type_id", "source_id", "icon", "members"})
                    .put("complete", complete).put("study_duration", secs).put("study_status", joined ? 1 : 0)
                    .put("chapter", videos.length()).put("likes", likes));
        }
        return ok(page(found, offset, PAGE));
    }

    private int likes(int swId) {
        int n = 0;
        for (String m : marks) {
            if (m.endsWith(":sw:" + swId)) n++;
        }
        return n;
    }

    private static int swId(int uid, long weekStart) {
        return (int) (weekStart / 7) * 100000 + uid;
    }

    // ---- cards and orders: buying needs a balance, and none is given away ----

    private void card(int uid, int money, int days) throws JSONException {
        db.getJSONArray("cards").put(new JSONObject().put("uid", uid).put("card_sn", "C" + (100000 + random.nextInt(900000)))
                .put("money", money).put("balance", money).put("status", 1).put("expire", date(today() + days)).put("time", now()));
    }

    private int balance(int uid) throws JSONException {
        int sum = 0;
        for (JSONObject c : list("cards")) {
            if (c.getInt("uid") == uid && c.getString("expire").compareTo(date(today())) >= 0) sum += c.getInt("balance");
        }
        return sum;
    }

    private JSONObject item(String type, int id) throws JSONException {
        JSONObject item = type.equals("video") ? find("courses", "course_id", id) : find("lives", "live_course_id", id);
        return item != null || type.equals("video") ? item : find("past_lives", "live_course_id", id);
    }

    private Object order(int uid, String type, int id) throws JSONException {
        JSONObject item = item(type, id);
        if (item == null) return err(7404, "商品不存在");
        if (marks.contains(uid + ":" + (type.equals("video") ? "course" : "live") + ":" + id)) return err(7328, "已经购买过了");
        for (JSONObject o : list("orders")) {
            if (o.getInt("uid") == uid && o.getInt("order_status") == 0 && o.getString("type").equals(type)
                    && o.optInt(type.equals("video") ? "course_id" : "live_course_id") == id) return ok(o);
        }
        JSONArray orders = db.getJSONArray("orders");
        JSONObject o = new JSONObject().put("id", orders.length() + 1).put("uid", uid).put("type", type)
                .put("order_sn", String.format("%d%04d", now(), orders.length() + 1))
                .put(type.equals("video") ? "course_id" : "live_course_id", id).put("price", item.getInt("price"))
                .put("order_status", 0).put("pay_time", 0).put("order_time", now());
        orders.put(o);
        return ok(o);
    }

    private Object pay(int uid, String orderSn) throws JSONException {
        JSONObject o = find("orders", "order_sn", orderSn);
        if (o == null || o.getInt("uid") != uid) return err(7404, "订单不存在");
        boolean video = o.getString("type").equals("video");
        int id = o.getInt(video ? "course_id" : "live_course_id");
        String join = uid + ":" + (video ? "course" : "live") + ":" + id;
        if (o.getInt("order_status") == 1 || marks.contains(join)) return err(7328, "已经购买过了");
        int due = o.getInt("price");
        if (balance(uid) < due) return err(7324, "学习卡余额不足，请先兑换学习卡");
        for (JSONObject c : list("cards")) {
            if (c.getInt("uid") == uid && c.getString("expire").compareTo(date(today())) >= 0 && due > 0) {
                int take = Math.min(due, c.getInt("balance"));
                c.put("balance", c.getInt("balance") - take);
                due -= take;
            }
        }
        o.put("order_status", 1).put("pay_time", now());
        marks.add(join);
        JSONObject item = item(o.getString("type"), id);
        if (item.has("members")) item.put("members", item.getInt("members") + 1);
        return ok(null);
    }

    private JSONObject orderItem(JSONObject o) throws JSONException {
        boolean video = o.getString("type").equals("video");
        JSONObject item = item(o.getString("type"), o.getInt(video ? "course_id" : "live_course_id"));
        long from = o.getLong(o.getInt("order_status") == 1 ? "pay_time" : "order_time") / 86400;
        long end = from + item.getInt("validity");
        JSONObject out = new JSONObject(o.toString()).put("course_name", item.getString(video ? "course_name" : "title"))
                .put("icon", item.getString(video ? "icon" : "image")).put("expire_time", date(end)).put("remain", end - today());
        if (video) out.put("source_id", item.getInt("source_id")).put("chapter", item.getJSONArray("videos").length());
        return out;
    }

    // ---- plumbing ----

    private List<JSONObject> list(String table) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = db.getJSONArray(table);
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private JSONObject find(String table, String key, Object value) throws JSONException {
        for (JSONObject o : list(table)) {
            if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) return o;
        }
        return null;
    }

    private JSONObject userByName(String name) throws JSONException {
        JSONObject u = find("users", "username", name);
        return u != null ? u : find("users", "mobile", name);
    }

    private static boolean match(Map<String, String> p, String param, JSONObject o, String key) {
        return num(p, param) == -1 || o.optInt(key) == num(p, param);
    }

    private static JSONArray page(List<JSONObject> items, int offset, int limit) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(offset, 0); i < items.size() && a.length() < limit; i++) {
            a.put(items.get(i));
        }
        return a;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", 1).putOpt("data", data);
    }

    private static JSONObject okData(Object data) throws JSONException {
        return new JSONObject().put("ok", 1).put("data", Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject err(int errno, String errmsg) throws JSONException {
        return new JSONObject().put("status", 0).put("ok", 0).put("errno", errno).put("errmsg", errmsg);
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return (int) Long.parseLong(p.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long today() {
        return LocalDate.now().toEpochDay();
    }

    private static long weekStart(long day) {
        return day - LocalDate.ofEpochDay(day).getDayOfWeek().getValue() + 1;
    }

    private static String date(long day) {
        return LocalDate.ofEpochDay(day).toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private byte[] resource(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        return in == null ? null : read(in);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void sendVideo(HttpExchange ex, String name) throws IOException {
        sendRange(ex, name.matches("[\\w-]+\\.mp4") ? resource(name) : null, "video/mp4");
    }

    private static void sendRange(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int from = 0;
        int to = data.length - 1;
        int code = 200;
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.matches()) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, type, Arrays.copyOfRange(data, from, to + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod()) || data.length == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }
}
