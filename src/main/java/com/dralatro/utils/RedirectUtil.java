/*
 * Starts the app's screens. Most methods build an explicit Intent for one activity, add any extras
 * under keys defined here or on the target activity, and start it from the given context. A few
 * delegate to static start helpers on the target activity. The ForResult variants use
 * startActivityForResult, so the result returns to the caller by request code. No intent here adds
 * FLAG_ACTIVITY_NEW_TASK, so the context passed in is expected to be an Activity.
 */
package com.dralatro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatro.data.TutorInfo;
import com.dralatro.data.VideoInfo;
import com.dralatro.fragment.TutorsMienFragment;
import com.dralatro.publictutorsplanpush.AccountInfoActivity;
import com.dralatro.publictutorsplanpush.CardExchangeActivity;
import com.dralatro.publictutorsplanpush.ChapterVideoActivity;
import com.dralatro.publictutorsplanpush.CourseChapterActivity;
import com.dralatro.publictutorsplanpush.IndentGenerateActivity;
import com.dralatro.publictutorsplanpush.LiveContentActivity;
import com.dralatro.publictutorsplanpush.LiveHistoryActivity;
import com.dralatro.publictutorsplanpush.LiveVideoActivity;
import com.dralatro.publictutorsplanpush.LoginActivity;
import com.dralatro.publictutorsplanpush.RankingActivity;
import com.dralatro.publictutorsplanpush.StudyReportActivity;
import com.dralatro.publictutorsplanpush.TutorShowActivity;
import com.dralatro.publictutorsplanpush.UserPageActivity;

public class RedirectUtil {
	/**
	 * Extra key for the int course id; CourseChapterActivity can only read the id back with this
	 * same key.
	 */
	public static final String COURSE_ID_KEY = "course_id";
	
	public static final String RANKING_INFO_KEY = "ranking_info_key";
	
	
	
	/**
	 * Bundle key under which gotoChapterVideo stores the VideoInfo, which must be Serializable for
	 * putSerializable.
	 */
	public static final String VIDEO_INFO = "video_info";
	
	public static final String USER_PAGER_BUNDLE_KEY = "user_pager_bundle_key";
	public static void goIntoCourse(Context context, int courseId) {
		Intent intent = new Intent();
		intent.setClass(context, CourseChapterActivity.class);
		intent.putExtra(COURSE_ID_KEY, courseId);
		context.startActivity(intent);
	}
	
	public static void goIntoLiveContent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LiveContentActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Only opens the login screen; clearing stored account data is done separately by
	 * LoginUtil.exitLogin.
	 */
	public static void gotoLogin(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}

	public static void gotoAccountInfo(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AccountInfoActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoIndentGenerate(Context context,int indentType) {
		Intent intent = new Intent();
		// The order type goes under IndentGenerateActivity's own key constant rather than one from
		// this class.
		intent.putExtra(IndentGenerateActivity.INDENT_TYPE_KEY, indentType);
		intent.setClass(context, IndentGenerateActivity.class);
		context.startActivity(intent);
	} 
	
	public static void gotoChapterVideo(Context context, VideoInfo mVideoInfo) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(VIDEO_INFO, mVideoInfo);
		// putExtras merges the Bundle's entries into the intent's extras, so the video is read
		// back from the extras under VIDEO_INFO.
		intent.putExtras(bundle);
		intent.setClass(context, ChapterVideoActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoTutor(Context context, int userId, boolean isShowFollowBtn) {
		// Building the tutor screen's intent is left to TutorShowActivity.start, so its extras are
		// defined there.
		TutorShowActivity.start(context, userId, isShowFollowBtn);
	}
	
	/**
	 * The result is delivered to the fragment and matched by requestCode.
	 */
	public static void gotoTutorForResult(TutorsMienFragment fragment, TutorInfo tutorInfo, boolean isShowFollowBtn, int requestCode) {
		TutorShowActivity.startForResult(fragment, tutorInfo, isShowFollowBtn, requestCode);
	}

	public static void gotoStudyReport(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, StudyReportActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoRanking(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, RankingActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoUserPager(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, UserPageActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * requestCode is returned with the result to this activity's onActivityResult.
	 */
	public static void gotoUserPagerForResult(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, UserPageActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void gotoCardExchange(Activity activity, int requestType) {
		Intent intent = new Intent(activity, CardExchangeActivity.class);
		// requestType serves as the request code, so the caller's onActivityResult receives it as
		// requestCode.
		activity.startActivityForResult(intent, requestType);
	}
	
	public static void gotoLiveVideo(Context context,int liveMode,String id) {
		// liveMode and id pass straight to LiveVideoActivity.start, which builds the intent.
		LiveVideoActivity.start(context,liveMode,id);
	}
	
	public static void gotoHistoryLive(Context context) {
		Intent intent = new Intent(context, LiveHistoryActivity.class);
		context.startActivity(intent);
	}
}
