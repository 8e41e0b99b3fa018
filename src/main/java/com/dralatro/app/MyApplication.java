/*
 * Application subclass that sets up process-wide state, but only when running in the main app
 * process. That state is static handles to itself and its context, a silent Timber tree, the
 * stored account read from the local database, a login broadcast listener, push registration, the
 * IM business layer and the video player. The account held in mAccountInfo backs the profile
 * getters, and each returns a fixed default when no account is loaded. Login broadcasts drive
 * push: login resumes it and reapplies alias and tags, info or profile changes reapply them, and
 * exit stops it. Public fields also hold shared course, live, ranking and tutor data that screens
 * read and change through this instance.
 */
package com.dralatro.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alivc.player.AccessKey;
import com.alivc.player.AccessKeyCallback;
import com.alivc.player.AliVcMediaPlayer;
import com.dralatro.Receiver.LoginReceiver;
import com.dralatro.Receiver.LoginReceiverHelper;
import com.dralatro.data.AccountInfo;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.LiveHistoryInfo;
import com.dralatro.data.LiveInfo;
import com.dralatro.data.RankingInfo;
import com.dralatro.data.TutorInfo;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.im.presenters.InitBusinessHelper;
import com.dralatro.jpush.JPushHelper;
import com.dralatro.utils.GradeUtil;

import java.util.ArrayList;

import timber.log.Timber;

public class MyApplication extends Application {
    public static final int DEFAULT_GRADE_ID = 9;
    /**
     * Activities are registered through addActivity and removeActivity. finishAllActivitys
     * finishes each one and then empties the list.
     */
    private ArrayList<Activity> mActivityList = new ArrayList<>();
    /**
     * Set only in onCreate of the main process. In any other process, and before onCreate runs,
     * getContext and getInstance return null.
     */
    private static Context CONTEXT;
    private static MyApplication INSTANCE;

    /************************用户信息*******************************/
    public AccountInfo mAccountInfo = null;
    private LoginReceiverHelper mLoginReceiverHelper;
    /**
     * Maps each login broadcast to a push action. JPushResume and JPushStop use mJPushHelper,
     * which JPushInit creates in onCreate right after this listener is registered.
     */
    private LoginReceiver.OnLoginListener mOnLoginListener = new LoginReceiver.OnLoginListener() {
        @Override
        public void onLogin() {
            Timber.v("---onLogin---");
            JPushResume();
        }

        @Override
        public void onGetInfo() {
            Timber.v("---onGetInfo---");
            JPushSet();
        }

        @Override
        public void onModify() {
            Timber.v("---onModify---");
            JPushSet();
        }

        @Override
        public void onExit() {
            Timber.v("---onExit---");
            JPushStop();
        }
    };
    /**
     * 记录全局的CourseInfo
     */
    public CourseInfo mCurCourseInfo;

    public static Context getContext() {
        return CONTEXT;
    }

    public static MyApplication getInstance() {
        return INSTANCE;
    }

    /**
     * Finds this process's pid in the running-process list and returns its name. If no entry
     * matches, it returns an empty string, and onCreate then treats the process as non-main and
     * skips all setup.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String curProcessName = getCurProcessName(this);
        String packageName = getPackageName();
        Log.v("MyApplication", "---onCreate---curProcessName = " + curProcessName);
        Log.v("MyApplication", "---onCreate---packageName = " + packageName);
        // Only initialise in the main process
        if ( !"com.dralatro.publictutorsplanpush".equals(curProcessName) ) {
            Log.v("MyApplication", "---onCreate---current processName not my packageName");
            return;
        }
        // The static handles must be set before the calls below, because registerLoginReceiver and
        // JPushInit both read getContext.
        INSTANCE = this;
        CONTEXT = getApplicationContext();
        Timber.plant(new CrashReportingTree());
        Timber.v("---onCreate---");
        // The account must be loaded before JPushInit, since JPushSet only tags the device when
        // isLogin is true.
        initAccountInfo();
        registerLoginReceiver();
        JPushInit();
        InitBusinessHelper.initApp(CONTEXT);
        // Registers the player with a callback that builds a new AccessKey from fixed strings each
        // time the player asks for one.
        AliVcMediaPlayer.init(getApplicationContext(), "YOUR_BUSINESS_ID",new AccessKeyCallback() {
            @Override
            public AccessKey getAccessToken() {
                String playKeyId = "YOUR_ACCESS_KEY_ID";
                String playKeySecret = "YOUR_ACCESS_KEY_SECRET";
                return new AccessKey(playKeyId, playKeySecret);
            }

        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    private void finishAllActivitys() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        mActivityList.clear();
    }

    private void initAccountInfo() {
        mAccountInfo = AccountDBHelper.getInstance().queryAccountInfo();
    }

    /**
     * Login state is only whether an account was loaded. mAccountInfo is public, so other code can
     * change it directly.
     */
    public boolean isLogin() {
        return mAccountInfo != null;
    }

    /**
     * When no account is loaded, the getters below return defaults: 0 for ids, gender and expiry,
     * an empty string for names, null for the photo URL and the token, and 1 for stage and grade.
     */
    public int getMyUid() {
        return (mAccountInfo != null ? mAccountInfo.uid : 0);
    }

    public String getUserName() {
        return (mAccountInfo != null ? mAccountInfo.username : "");
    }

    public String getPhotoUrl() {
        return (mAccountInfo != null ? mAccountInfo.photo_url : null);
    }

    public int getStageId() {
        return (mAccountInfo != null ? mAccountInfo.stage : 1);
    }

    public int getGradeId() {
        return (mAccountInfo != null ? mAccountInfo.grade : 1);
    }

    public String getGradeName() {
        // The name derives from getGradeId, so with no account it is the name for grade 1.
        return GradeUtil.getGradeString(getGradeId());
    }

    public String getSchool() {
        return (mAccountInfo != null ? mAccountInfo.schoolName : "");
    }

    public int getSchoolId() {
        return (mAccountInfo != null ? mAccountInfo.schoolId : 0);
    }

    public int getGender() {
        return (mAccountInfo != null ? mAccountInfo.gender : 0);
    }

    public String getRealName() {
        return (mAccountInfo != null ? mAccountInfo.realName : "");
    }

    public int getProvinceId() {
        return (mAccountInfo != null ? mAccountInfo.provinceId : 0);
    }

    public int getCityId() {
        return (mAccountInfo != null ? mAccountInfo.cityId : 0);
    }

    public int getDistrictId() {
        return (mAccountInfo != null ? mAccountInfo.districtId : 0);
    }

    public String getProvinceName() {
        return (mAccountInfo != null ? mAccountInfo.provinceName : "");
    }

    public String getCityName() {
        return (mAccountInfo != null ? mAccountInfo.cityName : "");
    }

    public String getDistrictName() {
        return (mAccountInfo != null ? mAccountInfo.districtName : "");
    }

    public String getToken() {
        return (mAccountInfo != null ? mAccountInfo.access_token : null);
    }

    public long getExpire() {
        return (mAccountInfo != null ? mAccountInfo.access_expire : 0);
    }

    private void registerLoginReceiver() {
        // A new helper is created on each call. It is called once from onCreate, and the listener
        // is attached after registering.
        mLoginReceiverHelper = new LoginReceiverHelper(getContext());
        mLoginReceiverHelper.register();
        mLoginReceiverHelper.setOnLoginListener(mOnLoginListener);
    }

    private void unregisterReceiver() {
        if (mLoginReceiverHelper != null) {
            mLoginReceiverHelper.unregister();
        }
    }

    /********************************** 极光推送 **********************************/
    private JPushHelper mJPushHelper;

    private void JPushInit() {
        mJPushHelper = new JPushHelper();
        mJPushHelper.JPushInit(getContext());
        JPushSet();
    }

    private void JPushSet() {
        // Sets alias and tags only when logged in and both built strings are non-empty. Otherwise
        // the earlier push settings stay as they were. Tags are built from uid, grade and
        // province.
        if ( isLogin() ) {
            String alias = JPushHelper.buildAlias(getContext());
            String tags = JPushHelper.buildTags(getMyUid(), getGradeId(), getProvinceId());
            if ( !TextUtils.isEmpty(alias) && !TextUtils.isEmpty(tags) ) {
                mJPushHelper.setJPush(alias, tags);
            }
        }
    }

    private void JPushResume() {
        // Resumes push, then reapplies alias and tags so the now logged-in account is tagged.
        mJPushHelper.JPushResume();
        JPushSet();
    }

    private void JPushStop() {
        mJPushHelper.JPushStop();
    }
    /************************************ END 极光推送 **************************************/

    public CourseInfo getCourseInfo() {
        return this.mCurCourseInfo;
    }

    /********************************** 本地保存当前课程信息 **********************************/
    /**
     * 更新mCurCourseInfo
     */
    public void updateCourseInfo() {
        //更新本地保存的mMyCourseArray
        boolean listed = false;
        // Replaces every mMyCourseArray entry whose courseId matches mCurCourseInfo, or inserts
        // the course at the front when none match. With ids [5, 7] and a current id of 7, index 1
        // is replaced; with a current id of 9 the list becomes [9, 5, 7].
        for (int i = 0; i < mMyCourseArray.size(); i++) {
            if (mCurCourseInfo != null && mMyCourseArray.get(i) != null && mMyCourseArray.get(i).courseId == mCurCourseInfo.courseId) {
                mMyCourseArray.set(i, mCurCourseInfo);
                listed = true;
            }
        }
        if (!listed) {
            mMyCourseArray.add(0, mCurCourseInfo);
        }

        //更新本地保存的mCentreCourse
        try {
            // Replaces only the first matching course in mCentreCourseArray and adds nothing when
            // none match. Any exception is printed and otherwise ignored.
            for (int i = 0; i < mCentreCourseArray.size(); i++) {
                if (mCentreCourseArray.get(i) != null && mCentreCourseArray.get(i).courseId == mCurCourseInfo.courseId) {
                    // Removing and re-adding at i keeps the list order, and the return ends the
                    // scan after the first match.
                    mCentreCourseArray.remove(i);
                    mCentreCourseArray.add(i, mCurCourseInfo);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ArrayList<LiveInfo> mHomePageLiveInfoArray = new ArrayList<>();

    public LiveInfo getLiveInfo() {
        // The first home-page live entry counts as the current one, and the result is null when
        // the list is empty.
        if (mHomePageLiveInfoArray != null && !mHomePageLiveInfoArray.isEmpty()) {
            return mHomePageLiveInfoArray.get(0);
        }
        return null;
    }

    /**
     * These shared lists are public and changed in place by callers. updateCourseInfo rewrites
     * mMyCourseArray and mCentreCourseArray.
     */
    public ArrayList<CourseInfo> mMyCourseArray = new ArrayList<>();

    public LiveHistoryInfo targetHistoryLiveInfo;

    public RankingInfo selectedRankingInfo;

    public ArrayList<CourseInfo> mCentreCourseArray = new ArrayList<>();

    public ArrayList<TutorInfo> mTutorMienArray = new ArrayList<>();

    /**
     * Tree that discards all log output.
     */
    private static class CrashReportingTree extends Timber.Tree {
        /**
         * This is the only tree planted in onCreate, so the Timber.v calls in this class produce
         * no output.
         */
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
        }
    }
}
