/*
 * Turns server JSON responses into the app's data objects: courses with their videos, comments,
 * ads, orders, prepaid cards, tutors, rankings, study statistics, addresses and live sessions.
 * Most list parsers read a JSON array under the top-level "data" key and build one object per
 * element, usually with a try inside the loop so a malformed element is skipped and the rest are
 * kept. The status parser reduces a response's "status" and "errno" to a message string that
 * callers can compare with the ResponseStatus constants. Every method is static and keeps no state
 * between calls. Callers must check each method's empty-input rule, because some return null for
 * an empty array while others return an empty list.
 */
package com.dralatro.utils;

import com.dralatro.app.MyApplication;
import com.dralatro.bean.AddressBean;
import com.dralatro.data.AdsInfo;
import com.dralatro.data.CardInfo;
import com.dralatro.data.CommentInfo;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.FiveWeekStudyTimeInfo;
import com.dralatro.data.IndentInfo;
import com.dralatro.data.LiveHistoryInfo;
import com.dralatro.data.LiveInfo;
import com.dralatro.data.RankingInfo;
import com.dralatro.data.SevenDayStudyTimeInfo;
import com.dralatro.data.StudyInfo;
import com.dralatro.data.TutorInfo;
import com.dralatro.data.VideoInfo;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.volleyapi.VolleyAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers only, so callers never create an instance. Field names in the results often
 * differ from the JSON keys, so check each parser's key mapping before renaming anything.
 */
public class JsonUtil {

    /**
     * Response keys and result messages for the status parser. SUCCEED is the "status" value that
     * means success. Callers compare the returned string with these constants to learn which case
     * occurred.
     */
    public static class ResponseStatus {
        static final int SUCCEED = 1;
        static final String STATUS = "status";
        static final String ERROR_NO = "errno";
        static final String ERROR_MSG = "errmsg";
        public static final String REQUEST_SUCCEED = "成功返回请求结果";
        public static final String REQUEST_FAIL = "请求失败，请稍后重试";
        public static final String PARSE_FAIL = "解析结果出错";
        /**
         * This field and the next are read from the application's resources when this nested class
         * is first initialized, so MyApplication.getInstance() must return a live instance by
         * then.
         */
        public static final String REQUEST_FAIL_LOGIN_OUT_DATE = MyApplication.getInstance().getResources()
                .getString(R.string.account_offline);
        public static final String REQUEST_FAIL_SYSTEM_TIME_ERROR = MyApplication.getInstance().getResources()
                .getString(R.string.system_time_error);
        public static final String REQUEST_FAIL_HAVE_LIKE = "已经点赞了哦";
    }

    /**
     * Returns PARSE_FAIL when the text is not a valid JSON object. Otherwise it returns whatever
     * the JSONObject overload returns.
     */
    public static String parseResponseStatusJson(String jsonString) {
        // Stays PARSE_FAIL if the constructor throws, because the delegate call is then never
        // reached.
        String result = ResponseStatus.PARSE_FAIL;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            result = parseResponseStatusJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns REQUEST_SUCCEED only when "status" is 1. Otherwise it maps the known "errno" codes
     * to messages, and any other code to the server's "errmsg" (REQUEST_FAIL when it has none). A
     * missing or non-numeric "status" or "errno" leaves the result at PARSE_FAIL.
     */
    public static String parseResponseStatusJson(JSONObject jsonObject) {
        String result = ResponseStatus.PARSE_FAIL;
        try {
            int responseState = jsonObject.getInt(ResponseStatus.STATUS);
            if (ResponseStatus.SUCCEED == responseState) {
                result = ResponseStatus.REQUEST_SUCCEED;
            } else {
                int errorNo = jsonObject.getInt(ResponseStatus.ERROR_NO);
                switch (errorNo) {
                    case ConstantCode.NOT_LOGIN:
                        result = ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE;
                        break;
                    case ConstantCode.SYSTEM_TIME_ERROR:
                        result = ResponseStatus.REQUEST_FAIL_SYSTEM_TIME_ERROR;
                        break;
                    case ConstantCode.HAVE_LIKED:
                        result = ResponseStatus.REQUEST_FAIL_HAVE_LIKE;
                        break;
                    default:
                        // Used for any errno that has no case of its own. An "errmsg" that is
                        // present but empty is returned as the empty string; it is not replaced by
                        // REQUEST_FAIL.
                        result = jsonObject.optString(ResponseStatus.ERROR_MSG, ResponseStatus.REQUEST_FAIL);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when the text or its "data" array cannot be read. The list is created only
     * after "data" is found, so a failure inside the loop returns the courses parsed up to that
     * point. parseCourseInfoJsonObject catches its own errors, so a malformed course is still
     * added as a partly filled object.
     */
    public static ArrayList<CourseInfo> parseCourseInfoArrayJson(String jsonString) {
        JSONArray jsonArray = null;
        ArrayList<CourseInfo> courseArray = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonArray = jsonObject.getJSONArray("data");

            courseArray = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject courseInfoJsonObj = jsonArray.getJSONObject(index);
                CourseInfo mCourseInfo = parseCourseInfoJsonObject(courseInfoJsonObj);
                courseArray.add(mCourseInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return courseArray;
    }

    /**
     * Reads the fields in the order written. The first missing or mistyped required key throws,
     * which stops filling, leaves every later field at its default, and still returns the object.
     * The indent and tutor parsers return null in that case instead.
     */
    public static CourseInfo parseCourseInfoJsonObject(JSONObject jsonObj) {
        if (jsonObj == null) return null;

        CourseInfo mCourseInfo = new CourseInfo();

        try {
            mCourseInfo.courseId = jsonObj.getInt("course_id");
            mCourseInfo.pressId = jsonObj.getInt("press_id");
            mCourseInfo.pressName = jsonObj.getString("press_name");
            mCourseInfo.stageId = jsonObj.getInt("stage_id");
            mCourseInfo.gradeId = jsonObj.getInt("grade_id");
            mCourseInfo.subjectId = jsonObj.getInt("subject_id");
            mCourseInfo.typeId = jsonObj.getInt("type_id");
            mCourseInfo.sourceId = jsonObj.getInt("source_id");
            mCourseInfo.icon = jsonObj.getString("icon");
            // join_status is optional. When it is absent, joinStatus keeps the value CourseInfo
            // gives it at construction.
            if (jsonObj.has("join_status")) {
                mCourseInfo.joinStatus = jsonObj.getInt("join_status");
            }
            mCourseInfo.courseName = jsonObj.getString("course_name");
            mCourseInfo.courseDescribe = jsonObj.getString("course_describe");
            mCourseInfo.updateTime = jsonObj.getLong("update_time");
            mCourseInfo.members = jsonObj.getInt("members");
            // org.json's getInt truncates a fractional number, so a score of 4.7 is read as 4. The
            // comparisons that follow then clamp it to the range 0 to 5: 7 becomes 5, -2 becomes
            // 0, and 3 stays 3.
            mCourseInfo.score = jsonObj.getInt("score");
            if (mCourseInfo.score > 5f) {
                mCourseInfo.score = 5f;
            } else if (mCourseInfo.score < 0f) {
                mCourseInfo.score = 0f;
            }
            mCourseInfo.comment = jsonObj.getInt("comment");
            mCourseInfo.price = jsonObj.getInt("price");
            mCourseInfo.validity = jsonObj.getInt("validity");

            // "videos" is optional. A present but empty array leaves videoInfos null, just as when
            // the key is absent, because the video parser returns null for an empty array.
            if (jsonObj.has("videos")) {
                JSONArray videoJsonArr = jsonObj.getJSONArray("videos");
                mCourseInfo.videoInfos = parseVideoInfoJsonArray(videoJsonArr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mCourseInfo;
    }

    /**
     * Returns null for a null or empty array. Otherwise it returns an array the same length as the
     * input. The single try surrounds the whole loop, so the first bad video stops parsing:
     * earlier slots are filled, and that slot and all later ones stay null.
     */
    private static VideoInfo[] parseVideoInfoJsonArray(JSONArray videoJsonArr) {
        if (videoJsonArr == null || videoJsonArr.length() == 0) {
            return null;
        }

        VideoInfo[] mVideoInfos = new VideoInfo[videoJsonArr.length()];
        try {
            for (int index = 0; index < videoJsonArr.length(); index++) {
                JSONObject videoJsonObj = (JSONObject) videoJsonArr.get(index);
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.videoId = videoJsonObj.getInt("video_id");
                videoInfo.courseId = videoJsonObj.getInt("course_id");
                videoInfo.vid = videoJsonObj.getString("vid");
                videoInfo.videoName = videoJsonObj.getString("video_name");
                videoInfo.videoPath = videoJsonObj.getString("video_path");
                videoInfo.videoFrom = videoJsonObj.getString("video_from");
                videoInfo.videoDuration = videoJsonObj.getString("video_duration");
                videoInfo.publicLikes = videoJsonObj.getInt("public_likes");
                videoInfo.publicViews = videoJsonObj.getInt("public_views");
                videoInfo.likedStatus = videoJsonObj.getInt("liked_status");
                videoInfo.time = videoJsonObj.getLong("time");
                // finish is optional. optInt gives 0 when the key is absent or cannot be read as a
                // number.
                videoInfo.finish = videoJsonObj.optInt("finish");
                mVideoInfos[index] = videoInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mVideoInfos;
    }

    /**
     * Returns null for a null or empty array. Each element is parsed in its own try, so a comment
     * missing any field is dropped and the others are returned. The list can therefore be shorter
     * than the input.
     */
    public static ArrayList<CommentInfo> parseJsonArrayPlanComments(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }

        ArrayList<CommentInfo> commentInfos = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index++) {
            try {
                JSONObject commentJsonObj = (JSONObject) jsonArray.get(index);
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.commentId = commentJsonObj.getInt("comment_id");
                commentInfo.courseId = commentJsonObj.getInt("course_id");
                commentInfo.uid = commentJsonObj.getInt("uid");
                commentInfo.userName = commentJsonObj.getString("username");
                commentInfo.comment = commentJsonObj.getString("comment");
                commentInfo.avatar = commentJsonObj.getString("avatar");
                // Clamped to the range 0 to 5 like the course score: -1 becomes 0 and 9 becomes 5.
                commentInfo.score = commentJsonObj.getInt("score");
                if (commentInfo.score < 0) commentInfo.score = 0;
                if (commentInfo.score > 5) commentInfo.score = 5;
                commentInfo.time = commentJsonObj.getLong("time");
                commentInfos.add(commentInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return commentInfos;
    }

    /**
     * Any failure to parse the text or find "data" returns null. An empty "data" also returns
     * null, not an empty list. Each element's try catches Exception, so a failed cast of a
     * non-object element drops only that ad.
     */
    public static ArrayList<AdsInfo> parseAdsJsonArray(String adsJsonString) {
        JSONArray adsArray;
        try {
            JSONObject object = new JSONObject(adsJsonString);
            adsArray = object.getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (adsArray == null || adsArray.length() == 0) {
            return null;
        }

        // The capacity matches the input length, but skipped ads make the list shorter than that.
        ArrayList<AdsInfo> adsInfos = new ArrayList<>(adsArray.length());
        for (int index = 0; index < adsArray.length(); index++) {
            AdsInfo adsInfo = new AdsInfo();
            try {
                JSONObject jsonObject = (JSONObject) adsArray.get(index);
                adsInfo.adsId = jsonObject.getInt("ads_id");
                adsInfo.stage = jsonObject.getInt("stage");
                adsInfo.name = jsonObject.getString("name");
                adsInfo.pic = jsonObject.getString("pic");
                adsInfo.type = jsonObject.getString("type");
                adsInfo.link = jsonObject.getString("link");
                adsInfos.add(adsInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return adsInfos;
    }

    /**
     * All-or-nothing: if any of the eight keys is missing or mistyped, the result is null rather
     * than a partly filled IndentInfo.
     */
    public static IndentInfo parseIndentInfoJsonObj(JSONObject obj) {
        if (obj == null) return null;

        IndentInfo mIndentInfo = new IndentInfo();
        try {
            mIndentInfo.id = obj.getInt("id");
            mIndentInfo.uid = obj.getInt("uid");
            mIndentInfo.orderSn = obj.getString("order_sn");
            mIndentInfo.courseId = obj.getInt("course_id");
            mIndentInfo.price = obj.getInt("price");
            mIndentInfo.orderStatus = obj.getInt("order_status");
            mIndentInfo.payTime = obj.getLong("pay_time");
            mIndentInfo.orderTime = obj.getLong("order_time");
        } catch (JSONException e) {
            mIndentInfo = null;
            e.printStackTrace();
        }

        return mIndentInfo;
    }

    /**
     * Order parser for live courses. It stores "live_course_id" in courseId and reads no "id", so
     * id keeps its default. Like the plain order parser, any missing key yields null.
     */
    public static IndentInfo parseLiveIndentInfoJsonObj(JSONObject obj) {
        if (obj == null) return null;

        IndentInfo mIndentInfo = new IndentInfo();
        try {
            mIndentInfo.uid = obj.getInt("uid");
            mIndentInfo.orderSn = obj.getString("order_sn");
            mIndentInfo.courseId = obj.getInt("live_course_id");
            mIndentInfo.price = obj.getInt("price");
            mIndentInfo.orderStatus = obj.getInt("order_status");
            mIndentInfo.payTime = obj.getLong("pay_time");
            mIndentInfo.orderTime = obj.getLong("order_time");
        } catch (JSONException e) {
            mIndentInfo = null;
            e.printStackTrace();
        }

        return mIndentInfo;
    }

    /**
     * Returns null only for a null array; an empty array gives an empty list. "type", "course_id",
     * "source_id", "chapter" and "icon" are optional. "course_name", "expire_time", "remain" and
     * the order fields are required, and an element missing any of them is dropped from the list.
     */
    public static List<IndentInfo> parseIndentInfoFromData(JSONArray dataJsonArray) {
        if (dataJsonArray == null) {
            return null;
        }
        List<IndentInfo> indentInfoList = new ArrayList<>();
        for (int i = 0; i < dataJsonArray.length(); i++) {
            try {
                JSONObject json = dataJsonArray.getJSONObject(i);
                IndentInfo indentInfo = new IndentInfo();
                // optString gives an empty string when "type" is absent, so type is not left null.
                indentInfo.type = json.optString("type");
                indentInfo.id = json.getInt("id");
                indentInfo.uid = json.getInt("uid");
                indentInfo.orderSn = json.getString("order_sn");
                indentInfo.price = json.getInt("price");
                indentInfo.orderStatus = json.getInt("order_status");
                indentInfo.payTime = json.getLong("pay_time");
                indentInfo.orderTime = json.getLong("order_time");
                if (json.has("course_id")) {
                    indentInfo.courseId = json.getInt("course_id");
                }
                if (json.has("source_id")) {
                    indentInfo.source_id = json.getInt("source_id");
                }
                if (json.has("chapter")) {
                    indentInfo.chapter = json.getInt("chapter");
                }
                indentInfo.course_name = json.getString("course_name");
                if (json.has("icon")) {
                    indentInfo.icon = json.getString("icon");
                }
                indentInfo.expire_time = json.getString("expire_time");
                indentInfo.remain = json.getInt("remain");

                indentInfoList.add(indentInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return indentInfoList;
    }

    /**
     * Returns null only for a null array; an empty array gives an empty list. money and balance
     * are optional and become 0 when absent. A card missing any other key is dropped from the
     * list.
     */
    public static List<CardInfo> parseCardInfoFromData(JSONArray dataJsonArray) {
        if (dataJsonArray == null) {
            return null;
        }

        List<CardInfo> infoList = new ArrayList<>();
        for (int i = 0; i < dataJsonArray.length(); i++) {
            try {
                JSONObject json = dataJsonArray.getJSONObject(i);
                CardInfo cardInfo = new CardInfo();
                cardInfo.cardSn = json.getString("card_sn");
                cardInfo.money = json.optInt("money");
                cardInfo.balance = json.optInt("balance");
                cardInfo.status = json.getInt("status");
                cardInfo.expire = json.getString("expire");
                cardInfo.time = json.getLong("time");
                infoList.add(cardInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return infoList;
    }

    /**
     * Returns null when the text cannot be parsed or has no "data" array. An empty "data" gives an
     * empty list. parseTutorInfoJson returns null for a malformed tutor and that null is still
     * added, so entries can be null. Only a non-object element is skipped outright.
     */
    public static ArrayList<TutorInfo> parseTutorInfoArrayJson(String jsonString) {
        JSONObject object;
        try {
            object = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        JSONArray tutorInfoJsonArray;
        try {
            tutorInfoJsonArray = object.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        ArrayList<TutorInfo> tutorInfoArray = new ArrayList<>();
        int length = tutorInfoJsonArray.length();
        for (int index = 0; index < length; index++) {
            try {
                JSONObject tutorInfoJsonObject = tutorInfoJsonArray.getJSONObject(index);
                TutorInfo tutorInfo = parseTutorInfoJson(tutorInfoJsonObject);
                tutorInfoArray.add(tutorInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tutorInfoArray;
    }

    /**
     * Every key except "subject_id" is required. If any of them is missing or mistyped, the result
     * is null, not a partial TutorInfo. subject_id becomes 0 when absent.
     */
    public static TutorInfo parseTutorInfoJson(JSONObject jsonObject) {
        TutorInfo tutorInfo = new TutorInfo();
        try {
            tutorInfo.tutorId = jsonObject.getInt("tutor_id");
            tutorInfo.tutorName = jsonObject.getString("tutor_name");
            tutorInfo.gender = jsonObject.getInt("gender");
            tutorInfo.sourceId = jsonObject.getInt("source_id");
            tutorInfo.experience = jsonObject.getString("experience");
            tutorInfo.description = jsonObject.getString("description");
            tutorInfo.avatar = jsonObject.getString("avatar");
            tutorInfo.cover = jsonObject.getString("cover");
            tutorInfo.videoUrl = jsonObject.getString("video_url");
            tutorInfo.views = jsonObject.getInt("views");
            tutorInfo.likes = jsonObject.getInt("likes");
            tutorInfo.likedStatus = jsonObject.getInt("liked_status");
            tutorInfo.subjectId = jsonObject.optInt("subject_id");
        } catch (JSONException e) {
            tutorInfo = null;
            e.printStackTrace();
        }
        return tutorInfo;
    }

    /**
     * Appends the results to the two lists the caller passes in; it never clears them, so both
     * must be non-null. Entries from "data"."billboard" are added first, and then the single
     * "personal" entry. If "personal" is missing, the method returns false, but the billboard
     * entries already appended stay in rankingList.
     */
    public static boolean parseRankingInfoArrayJson(String jsonString, ArrayList<RankingInfo> rankingList, ArrayList<RankingInfo> myRankingArray) {
        try {
            JSONObject dataJsonObject = new JSONObject(jsonString).getJSONObject("data");
            JSONArray rankingArray = dataJsonObject.getJSONArray("billboard");
            for (int index = 0; index < rankingArray.length(); index++) {
                JSONObject rankingJson = rankingArray.getJSONObject(index);
                RankingInfo rankingInfo = parseRankingInfoJson(rankingJson);
                rankingList.add(rankingInfo);
            }

            JSONObject myRankingJsonObject = dataJsonObject.getJSONObject("personal");
            RankingInfo myRanking = parseRankingInfoJson(myRankingJsonObject);
            myRankingArray.add(myRanking);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Throws instead of catching, so a ranking entry missing any of its ten keys fails the whole
     * call in parseRankingInfoArrayJson. The "sw_id" key is stored in id.
     */
    public static RankingInfo parseRankingInfoJson(JSONObject rankingJson) throws JSONException {
        RankingInfo rankingInfo = new RankingInfo();
        rankingInfo.id = rankingJson.getInt("sw_id");
        rankingInfo.uid = rankingJson.getInt("uid");
        rankingInfo.userName = rankingJson.getString("username");
        rankingInfo.realName = rankingJson.getString("realname");
        rankingInfo.avatar = rankingJson.getString("avatar");
        rankingInfo.cover = rankingJson.getString("cover");
        rankingInfo.ranking = rankingJson.getInt("ranking");
        rankingInfo.studyDuration = rankingJson.getInt("study_duration");
        rankingInfo.likes = rankingJson.getInt("likes");
        rankingInfo.liked_status = rankingJson.getInt("liked_status");
        return rankingInfo;
    }

    /**
     * Returns null when the text cannot be parsed, "data" is missing, or "data" is empty. A study
     * entry missing any of its eleven keys is dropped, and the others are kept.
     */
    public static ArrayList<StudyInfo> parseStudyInfoArrayJson(String jsonString) {
        JSONArray responseArray;
        try {
            responseArray = new JSONObject(jsonString).getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        if (responseArray == null || responseArray.length() == 0) {
            return null;
        }

        ArrayList<StudyInfo> studyInfoArray = new ArrayList<>();
        for (int index = 0, size = responseArray.length(); index < size; index++) {
            try {
                StudyInfo studyInfo = new StudyInfo();
                JSONObject studyInfoJson = responseArray.getJSONObject(index);
                studyInfo.courseId = studyInfoJson.getInt("course_id");
                studyInfo.courseName = studyInfoJson.getString("course_name");
                studyInfo.complete = studyInfoJson.getInt("complete");
                studyInfo.studyDuration = studyInfoJson.getInt("study_duration");
                studyInfo.studyStatus = studyInfoJson.getInt("study_status");
                studyInfo.typeId = studyInfoJson.getInt("type_id");
                studyInfo.sourceId = studyInfoJson.getInt("source_id");
                studyInfo.chapter = studyInfoJson.getInt("chapter");
                studyInfo.icon = studyInfoJson.getString("icon");
                studyInfo.likes = studyInfoJson.getInt("likes");
                studyInfo.members = studyInfoJson.getInt("members");
                studyInfoArray.add(studyInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return studyInfoArray;
    }

    /**
     * Returns null when parsing the text or reading "data" throws anything, or when "data" is
     * empty. day is kept as the server's string. An entry missing "uid", "day" or "study_duration"
     * is dropped.
     */
    public static ArrayList<SevenDayStudyTimeInfo> parseSevenDayStudyTimeArrayJson(String jsonString) {
        JSONArray studyTimeInfoJsonArray;
        try {
            studyTimeInfoJsonArray = new JSONObject(jsonString).getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (studyTimeInfoJsonArray == null || studyTimeInfoJsonArray.length() <= 0) {
            return null;
        }

        ArrayList<SevenDayStudyTimeInfo> sevenDayStudyTimeInfoArray = new ArrayList<>();
        for (int index = 0, size = studyTimeInfoJsonArray.length(); index < size; index++) {
            SevenDayStudyTimeInfo sevenDayStudyTimeInfo = new SevenDayStudyTimeInfo();
            try {
                JSONObject studyTimeInfoJsonObj = studyTimeInfoJsonArray.getJSONObject(index);
                sevenDayStudyTimeInfo.uid = studyTimeInfoJsonObj.getInt("uid");
                sevenDayStudyTimeInfo.day = studyTimeInfoJsonObj.getString("day");
                sevenDayStudyTimeInfo.studyDuration = studyTimeInfoJsonObj.getInt("study_duration");
                sevenDayStudyTimeInfoArray.add(sevenDayStudyTimeInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sevenDayStudyTimeInfoArray;
    }

    /**
     * Follows the same null and skip rules as the seven-day parser. It reads "week", "start_date"
     * and "end_date" as strings, and stores "uid" in the field uId. An entry missing any of its
     * six keys is dropped.
     */
    public static ArrayList<FiveWeekStudyTimeInfo> parseFiveWeekStudyTimeArrayJson(String jsonString) {
        JSONArray studyTimeInfoJsonArray;
        try {
            studyTimeInfoJsonArray = new JSONObject(jsonString).getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (studyTimeInfoJsonArray == null || studyTimeInfoJsonArray.length() <= 0) {
            return null;
        }

        ArrayList<FiveWeekStudyTimeInfo> fiveWeekStudyTimeInfoArray = new ArrayList<>();
        for (int index = 0, size = studyTimeInfoJsonArray.length(); index < size; index++) {
            FiveWeekStudyTimeInfo fiveWeekStudyTimeInfo = new FiveWeekStudyTimeInfo();
            try {
                JSONObject studyTimeInfoJsonObj = studyTimeInfoJsonArray.getJSONObject(index);
                fiveWeekStudyTimeInfo.uId = studyTimeInfoJsonObj.getInt("uid");
                fiveWeekStudyTimeInfo.week = studyTimeInfoJsonObj.getString("week");
                fiveWeekStudyTimeInfo.studyDuration = studyTimeInfoJsonObj.getInt("study_duration");
                fiveWeekStudyTimeInfo.startDate = studyTimeInfoJsonObj.getString("start_date");
                fiveWeekStudyTimeInfo.endDate = studyTimeInfoJsonObj.getString("end_date");
                fiveWeekStudyTimeInfo.likes = studyTimeInfoJsonObj.getInt("likes");
                fiveWeekStudyTimeInfoArray.add(fiveWeekStudyTimeInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fiveWeekStudyTimeInfoArray;
    }

    /**
     * Unlike the other list parsers, this one checks a top-level "ok" equal to 1, not "status". It
     * reads "data" as a string, passes it through VolleyAPI.dataDecode, and parses the output as a
     * JSON array. It returns null when "ok" is not 1, and also when any JSONException occurs,
     * which discards entries already parsed.
     */
    public static List<AddressBean> parseAddressInfos(String response) {
        List<AddressBean> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("ok") && json.getInt("ok") == 1) {
                String dataStr = json.getString("data");
                dataStr = VolleyAPI.dataDecode(dataStr);
                JSONArray data = new JSONArray(dataStr);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    AddressBean info = new AddressBean();
                    info.id = object.getInt("id");
                    // name, level and pid are optional. name becomes an empty string when absent,
                    // while level and pid keep AddressBean's defaults.
                    info.name = object.optString("name");
                    if (object.has("level")) {
                        info.level = object.getInt("level");
                    }
                    if (object.has("pid")) {
                        info.pid = object.getInt("pid");
                    }
                    list.add(info);
                }
            } else {
                list = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Returns null when the text cannot be parsed, "data" is missing, or "data" is empty. Each of
     * the 22 keys is read with a get call, so a live entry missing any one is dropped. Several
     * keys map to differently named fields: "teacher_realname" to teacherName, "description" to
     * liveDescription, "image" to cover, and "bg_image" to homePageLiveBg.
     */
    public static ArrayList<LiveInfo> parseLiveInfos(String response) {
        JSONArray liveInfoJsonArray;
        try {
            JSONObject jsonObject = new JSONObject(response);
            liveInfoJsonArray = jsonObject.getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (liveInfoJsonArray == null || liveInfoJsonArray.length() <= 0) {
            return null;
        }

        int size = liveInfoJsonArray.length();
        ArrayList<LiveInfo> liveInfoArray = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            LiveInfo liveInfo = new LiveInfo();
            try {
                JSONObject liveInfoJsonObj = liveInfoJsonArray.getJSONObject(i);
                liveInfo.liveId = liveInfoJsonObj.getInt("live_id");
                liveInfo.liveLabel = liveInfoJsonObj.getString("live_label");
                liveInfo.teacherName = liveInfoJsonObj.getString("teacher_realname");
                liveInfo.teacherAvatar = liveInfoJsonObj.getString("teacher_avatar");
                liveInfo.teacherExperience = liveInfoJsonObj.getString("teacher_experience");
                liveInfo.teacherDescription = liveInfoJsonObj.getString("teacher_description");
                liveInfo.liveCourseId = liveInfoJsonObj.getInt("live_course_id");
                liveInfo.title = liveInfoJsonObj.getString("title");
                liveInfo.liveStart = liveInfoJsonObj.getLong("live_start");
                liveInfo.liveEnd = liveInfoJsonObj.getLong("live_end");
                liveInfo.teacherId = liveInfoJsonObj.getInt("teacher_id");
                liveInfo.week = liveInfoJsonObj.getString("week");
                liveInfo.stageId = liveInfoJsonObj.getInt("stage_id");
                liveInfo.liveDescription = liveInfoJsonObj.getString("description");
                liveInfo.target = liveInfoJsonObj.getString("target");
                liveInfo.cover = liveInfoJsonObj.getString("image");
                liveInfo.homePageLiveBg = liveInfoJsonObj.getString("bg_image");
                liveInfo.likes = liveInfoJsonObj.getInt("likes");
                liveInfo.views = liveInfoJsonObj.getInt("views");
                liveInfo.price = liveInfoJsonObj.getInt("price");
                liveInfo.validity = liveInfoJsonObj.getInt("validity");
                liveInfo.joinStatus = liveInfoJsonObj.getInt("join_status");
                liveInfoArray.add(liveInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return liveInfoArray;
    }

    /**
     * Follows the same null and skip rules as parseLiveInfos. Here "title" goes to liveTitle and
     * "image" to liveCover. "description" is the only optional key and becomes an empty string
     * when absent. Any other missing key drops that entry.
     */
    public static ArrayList<LiveHistoryInfo> parseHistoryLiveInfos(String response) {
        JSONArray historyLiveInfoJsonArray;
        try {
            JSONObject jsonObject = new JSONObject(response);
            historyLiveInfoJsonArray = jsonObject.getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (historyLiveInfoJsonArray == null || historyLiveInfoJsonArray.length() <= 0) {
            return null;
        }

        int size = historyLiveInfoJsonArray.length();
        ArrayList<LiveHistoryInfo> liveHistoryInfos = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            LiveHistoryInfo liveHistoryInfo = new LiveHistoryInfo();
            try {
                JSONObject historyLiveInfoObj = historyLiveInfoJsonArray.getJSONObject(i);
                liveHistoryInfo.liveCourseId = historyLiveInfoObj.getInt("live_course_id");
                liveHistoryInfo.liveTitle = historyLiveInfoObj.getString("title");
                liveHistoryInfo.teacherId = historyLiveInfoObj.getInt("teacher_id");
                liveHistoryInfo.teacherName = historyLiveInfoObj.getString("teacher_realname");
                liveHistoryInfo.teacherAvatar = historyLiveInfoObj.getString("teacher_avatar");
                liveHistoryInfo.liveCover = historyLiveInfoObj.getString("image");
                liveHistoryInfo.videoUrl = historyLiveInfoObj.getString("video_url");
                liveHistoryInfo.videoLikes = historyLiveInfoObj.getInt("video_likes");
                liveHistoryInfo.videoViews = historyLiveInfoObj.getInt("video_views");
                liveHistoryInfo.videoTime = historyLiveInfoObj.getLong("video_time");
                liveHistoryInfo.price = historyLiveInfoObj.getInt("price");
                liveHistoryInfo.validity = historyLiveInfoObj.getInt("validity");
                liveHistoryInfo.liveDescription = historyLiveInfoObj.optString("description");
                liveHistoryInfo.joinStatus = historyLiveInfoObj.getInt("join_status");
                liveHistoryInfos.add(liveHistoryInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return liveHistoryInfos;
    }
}
