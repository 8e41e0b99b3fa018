/*
 * Plays one chapter video of the current course behind a five-second countdown overlay, keeps each
 * user's play position per course and video in a local record store, and shows the course
 * introduction, chapter catalog and comment list in tabs below the player. onCreate reads the
 * saved position, builds the views and starts the countdown; when it ends, playVideo resolves a
 * download URL, playVideoUrl runs AsynVideoSetDataSource to optionally put a local HTTP proxy in
 * front of it, and onPrepared seeks to the saved position. The integer mVideoLoadState drives the
 * overlay and gates taps and seeks: 0 hidden, 1, 2 and 5 loading, 3 failed, 4 countdown. mHandler
 * is handed to the HeartThread started in onResume and, on each HEART message, refreshes the seek
 * bar and counts play time, which onPause uploads. Choosing another catalog item saves the old
 * position, loads the new one and restarts the countdown, while comments load in pages of 10 keyed
 * by the last comment id.
 */
package com.dralatro.publictutorsplanpush;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dream.proxy.HttpGetProxy;
import com.dream.proxy.MidroVideoUrl;
import com.dream.proxy.MovieFile;
import com.dream.view.VideoView;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.Receiver.PhoneReceiver;
import com.dralatro.Receiver.PhoneReceiverHelper;
import com.dralatro.adapter.VideoCatalogAdapter;
import com.dralatro.adapter.VideoEvaluationAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.CommentInfo;
import com.dralatro.data.RecordInfo;
import com.dralatro.data.VideoInfo;
import com.dralatro.database.RecordDBHelper;
import com.dralatro.dialog.LoginDialog;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.ScreenUtil;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.utils.VideoDownloadUtil;
import com.dralatro.video.HeartThread;
import com.dralatro.video.VideoMessage;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.DividerItemDecoration;
import com.dralatro.widget.LoadingStatusView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The activity is itself the click, seek-bar, media-player and catalog-item listener, so every
 * callback below shares the same fields. The proxy created in AsynVideoSetDataSource reports HTTP
 * status errors back through onErrorCode.
 */
public class ChapterVideoActivity extends BaseActivity implements View.OnClickListener,
        HttpGetProxy.OnErrorHttpStatusCodeListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener,
        VideoCatalogAdapter.onAdapterItemClickListener,
        MediaPlayer.OnInfoListener {

    /**
     * Each tag is passed to VolleyAPI.cancelRequest before a new request of that kind is sent, so
     * only the latest one delivers a response. The first-page loader and the load-more loader
     * share the comments tag, so starting either drops a pending one of the other.
     */
    private static final String TAG_GET_COURSE_COMMENTS = "getCourseComment";
    private static final String TAG_POST_VIDEO_LIKE = "postVideoLike";
    private static final String TAG_DELETE_VIDEO_LIKE = "deleteVideoLike";
    private static final String TAG_POST_STUDY_DURATION = "postStudyDuration";

    /**
     * Seconds, compared with the rounded-up play time in uploadStudyDuration.
     */
    private static final int THRESHOLD_MIN_UPLOAD_STUDY_DURATION = 10;
    /**
     * Milliseconds left before the end at which a saved position counts as finished.
     */
    private static final int VIDEO_FINISH_LAST_TIME = 20 * 1000;
    /**
     * The first number shown by the countdown; the runnable counts down to 0 and then starts the
     * chapter.
     */
    private static final int AD_COUNTDOWN_SEC = 5;

    /**
     * Sets up the screen for the chapter passed in the intent, or closes at once when it is
     * missing, so no other method runs with a null mCurVideoInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chaptervideo);

        mCurVideoInfo = (VideoInfo) getIntent().getSerializableExtra("video_info");
        if (mCurVideoInfo == null) {
            ToastUtil.showToast("数据出错了，请重新进入");
            finish();
        } else {
            // The saved position must be read before playback starts, because onPrepared seeks to
            // mVideoCurrent.
            readPlayPosition();
            Timber.v("---onCreate---" + mCurVideoInfo.toString());

            // Views must exist before playAdPlayVideo, which pauses the player, switches the
            // overlay and posts to mHandler.
            initViews();

            playAdPlayVideo();

            // The phone listener is registered here and unregistered in onDestroy, so it stays
            // active while the activity is in the background.
            mPhoneReceiverHelper = new PhoneReceiverHelper(this);
            mPhoneReceiverHelper.setOnListener(new PhoneReceiver.OnPhoneListener() {

                @Override
                public void onPhoneOutCall() {
                    Timber.v("---onPhoneOutCall---");

                }

                @Override
                public void onPhoneStateChange(int state) {
                    Timber.v("---onPhoneStateChange---" + "state = " + state);

                    // A ringing call pauses the video. Other states leave playback
                    // unchanged.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        pauseVideo();
                    }
                }
            });
            mPhoneReceiverHelper.register();
        }
    }

    /**
     * Looks up every view once and wires this activity as their click listener; setLikeInfo at the
     * end reads mCurVideoInfo, so onCreate must have set it before this runs.
     */
    private void initViews() {
        mVideoView = (VideoView) findViewById(R.id.vv_video);
        mVideoControlLayout = (LinearLayout) findViewById(R.id.ll_video_control);
        mVideoControlLayout.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);

        mVideoPlayStop = (ImageButton) findViewById(R.id.ib_video_playstop);
        mVideoPlayStop.setOnClickListener(this);

        mVideoFullScreen = (ImageView) findViewById(R.id.iv_video_fullscreen);
        mVideoFullScreen.setOnClickListener(this);

        mVideoCurrentText = (TextView) findViewById(R.id.tv_video_current);
        mVideoTotalText = (TextView) findViewById(R.id.tv_video_total);

        mVideoSeekBar = (SeekBar) findViewById(R.id.sb_video_seek);
        mVideoSeekBar.setOnSeekBarChangeListener(this);

        mVideoLoadLayout = (LinearLayout) findViewById(R.id.ll_video_loading);
        mVideoLoadBar = (ProgressBar) findViewById(R.id.pb_video_load_bar);
        mVideoLoadTips = (TextView) findViewById(R.id.tv_video_load_tips);
        mVideoAd = (ImageView) findViewById(R.id.iv_video_ad);
        mVideoCountdown = (TextView) findViewById(R.id.tv_video_countdown);

        // The back button is hidden together with the controls in landscape and shown again with
        // them.
        ivBack = (ImageView) findViewById(R.id.iv_chapter_video_back); // 返回按钮
        ivBack.setOnClickListener(this);

        tvViewPersonNum = (TextView) findViewById(R.id.tv_video_person_num); // 观看人数
        tvGoodNum = (TextView) findViewById(R.id.tv_video_good_personNum); // 点赞人数
        ivGood = (ImageView) findViewById(R.id.iv_video_good_icon);

        tvCoursePlayIntroduce = (TextView) findViewById(R.id.tv_course_play_introduce);
        tvCoursePlayCatalog = (TextView) findViewById(R.id.tv_course_play_catalog);
        tvCoursePlayEvaluation = (TextView) findViewById(R.id.tv_course_play_evaluation);
        rlCourseCatalogRecyclerView = (RecyclerView) findViewById(R.id.rl_course_catalog_RecyclerView);
        rlPlanchapterCourseCatalog = (RelativeLayout) findViewById(R.id.rl_planchapter_course_catalog);
        scrollviewShowChapterIntroduce = (ScrollView) findViewById(R.id.scrollview_show_chapter_introduce);
        tvIntroduceContent = (TextView) findViewById(R.id.tv_show_chapter_content);

        rlEvaluationClick = (RelativeLayout) findViewById(R.id.rl_evaluation_click); // 发表评价界面
        evalutionRecyclerview = (RecyclerView) findViewById(R.id.evalution_recyclerview); // 回显评论信息
        llEvaluateListPart = (LinearLayout) findViewById(R.id.ll_evaluate_list_part); // 评论回显界面
        commentLoadView = (LoadingStatusView) findViewById(R.id.comment_loading_view); // 评论加载状态

        tvRefresh = (TextView) findViewById(R.id.tv_refresh);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        rlLoadmore = (RelativeLayout) findViewById(R.id.rl_loadmore);
        rlNoComments = (RelativeLayout) findViewById(R.id.rl_no_comments);

        initAdapter();
        setLikeInfo();

        tvCoursePlayIntroduce.setOnClickListener(this);
        tvCoursePlayCatalog.setOnClickListener(this);
        tvCoursePlayEvaluation.setOnClickListener(this);
        rlEvaluationClick.setOnClickListener(this);
        commentLoadView.setRefreshLisnener(this);
        rlLoadmore.setOnClickListener(this);
        ivGood.setOnClickListener(this);
        // The introduction tab shows the course description, not a per-chapter text, so it does
        // not change when another chapter is chosen.
        tvIntroduceContent.setText(MyApplication.getInstance().getCourseInfo().courseDescribe);
    }

    /**
     * 设置适配器等操作
     */
    private void initAdapter() {

        /* 目录选择的适配器 */
        LinearLayoutManager layoutManager = new LinearLayoutManager(ChapterVideoActivity.this
                , LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        DividerItemDecoration mDividerLine = new DividerItemDecoration(ChapterVideoActivity.this, LinearLayoutManager.HORIZONTAL);
        mDividerLine.setDividerItemPadding(15, 15);
        // The catalog lists every video of the course held by MyApplication; taps on it reach
        // onItemSelected through the listener set at the end of this method.
        mVideoCatalogAdapter = new VideoCatalogAdapter(ChapterVideoActivity.this);
        rlCourseCatalogRecyclerView.setLayoutManager(layoutManager);
        rlCourseCatalogRecyclerView.setHasFixedSize(true);
        // 禁止嵌套的RecyclerView滑动
        rlCourseCatalogRecyclerView.setNestedScrollingEnabled(false);
        rlCourseCatalogRecyclerView.addItemDecoration(mDividerLine);
        rlCourseCatalogRecyclerView.setAdapter(mVideoCatalogAdapter);
        mVideoCatalogAdapter.setVideoInfos(MyApplication.getInstance().mCurCourseInfo.videoInfos, 1);

        /* 发表评论的适配器 */
        LinearLayoutManager evalutionLayoutManager = new LinearLayoutManager(ChapterVideoActivity.this
                , LinearLayoutManager.VERTICAL, false);
        evalutionLayoutManager.setSmoothScrollbarEnabled(true);
        evalutionLayoutManager.setAutoMeasureEnabled(true);
        DividerItemDecoration evalutionDividerLine = new DividerItemDecoration(ChapterVideoActivity.this, LinearLayoutManager.HORIZONTAL);
        // The comment adapter starts empty and is filled only when the evaluation tab is opened.
        mVideoEvaluationAdapter = new VideoEvaluationAdapter(ChapterVideoActivity.this);
        evalutionRecyclerview.setLayoutManager(evalutionLayoutManager);
        evalutionRecyclerview.setHasFixedSize(true);
        evalutionRecyclerview.setNestedScrollingEnabled(false); // 禁止嵌套的RecyclerView滑动
        evalutionRecyclerview.addItemDecoration(evalutionDividerLine);
        evalutionRecyclerview.setAdapter(mVideoEvaluationAdapter);

        mVideoCatalogAdapter.setOnAdapterItemClickListener(this);

    }

    /**
     * Each resume starts a fresh HeartThread fed with mHandler; onPause pauses it, so HEART ticks
     * stop while the screen is in the background.
     */
    @Override
    protected void onResume() {
        Timber.v("---onResume---");
        super.onResume();

        mHeartThread = new HeartThread(mHandler);
        mHeartThread.start();

        // Play time is counted from zero after each resume, so each upload in onPause covers only
        // the time since the last resume.
        mPlayTimeCount = 0.0f;
    }

    /**
     * Pauses playback, stores where the chapter stopped, stops the heartbeat and uploads the study
     * time gathered since onResume, in that order, so the saved position comes from the paused
     * player.
     */
    @Override
    protected void onPause() {
        Timber.v("---onPause---");

        super.onPause();
        if (mVideoView != null) {
            pauseVideo();

            // During the ad or before the video has a duration the player shows nothing of this
            // chapter, so the position read for it stays.
            if (mVideoLoadState != 4 && mVideoView.getDuration() > 0) {
                mVideoCurrent = mVideoView.getCurrentPosition();
            }
            // savePlayPosition reads the player again and may instead mark the chapter finished
            // when the position lies in the last 20 seconds.
            savePlayPosition();
        }

        if (mHeartThread != null) {
            mHeartThread.pause();
        }

        // Runs after the heartbeat is paused, so mPlayTimeCount no longer changes while it is
        // read.
        uploadStudyDuration();

    }

    /**
     * Sends the study time only for a purchased course (joinStatus 1) and only when at least 10
     * seconds were played; otherwise nothing is sent and the count is dropped at the next resume.
     */
    private void uploadStudyDuration() { // 请求学习时长的接口
        if (MyApplication.getInstance().getCourseInfo().joinStatus == 1) { // 已经购买课程的时候
            Timber.v("---uploadStudyDuration---" + mPlayTimeCount);

            // The count grows in half-second steps and is rounded up: 9.5 seconds gives 10 and is
            // uploaded, while 9.0 gives 9 and returns here.
            if (Math.ceil(mPlayTimeCount) < THRESHOLD_MIN_UPLOAD_STUDY_DURATION) {
                return;
            } // 播放时长不足10秒时不上传

            // Sends the user, course and grade ids, the rounded seconds and the current time in
            // whole seconds; the response is only parsed and logged.
            VolleyAPI.getInstance().postStudyRecord(MyApplication.getInstance().getMyUid(), MyApplication.getInstance().getCourseInfo().courseId
                    , MyApplication.getInstance().getGradeId(), (long) Math.ceil(mPlayTimeCount), System.currentTimeMillis() / 1000, TAG_POST_STUDY_DURATION, new Response.Listener<String>() { // 播放内容上传的数据
                @Override
                public void onResponse(String response) {
                    Timber.v("---uploadStudyDuration---response = " + response);

                    String ret = JsonUtil.parseResponseStatusJson(response);
                    if (ret.equals("成功返回请求结果")) {

                    } else {

                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Timber.v("---uploadStudyDuration---error = " + error);
                }
            });

        }
    }

    /**
     * Releases playback resources in order: the player first, then the pending data-source task,
     * the proxy and finally the phone listener.
     */
    @Override
    protected void onDestroy() {
        Timber.v("---onDestroy---");

        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no URI is set on the
        // stopped player.
        if (mAsynVideoSetDataSource != null) {
            mAsynVideoSetDataSource.cancel(true);
        }

        if (mProxy != null) {
            mProxy.stopProxy();
        }

        if (mPhoneReceiverHelper != null) {
            mPhoneReceiverHelper.unregister();
        }

    }

    /**
     * In landscape, back leaves full screen instead of closing the screen; otherwise the countdown
     * is removed first so its runnable cannot start a chapter after the screen has gone.
     */
    @Override
    public void onBackPressed() {
        // 当视频横屏的时
        if (ScreenUtil.isLandscapeScreen(this) && mVideoFullScreen != null) {
            // Clicking the fullscreen button switches back to portrait, and onConfigurationChanged
            // restores the small layout.
            mVideoFullScreen.callOnClick();
        } else {
            stopAdCountdown();
            super.onBackPressed();
        }
    }

    /**
     * Routes taps by view id; several branches drop a second tap that comes too quickly via
     * TimeUtil.isFastDoubleClick and return without further work.
     */
    @Override
    public void onClick(View v) {
        Timber.v("---onClick---" + v);

        switch (v.getId()) {
            // The three tabs use the enabled flag as a selection marker: the shown tab is
            // disabled, so tapping it again does nothing, and the other two are enabled.
            case R.id.tv_course_play_introduce: //  课程介绍
                if (tvCoursePlayIntroduce.isEnabled()) {
                    tvCoursePlayIntroduce.setEnabled(false);
                    tvCoursePlayCatalog.setEnabled(true);
                    tvCoursePlayEvaluation.setEnabled(true);

                    scrollviewShowChapterIntroduce.setVisibility(View.VISIBLE);
                    rlPlanchapterCourseCatalog.setVisibility(View.GONE);
                    llEvaluateListPart.setVisibility(View.GONE);
                    commentLoadView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_course_play_catalog: //课程目录
                if (tvCoursePlayCatalog.isEnabled()) {
                    tvCoursePlayIntroduce.setEnabled(true);
                    tvCoursePlayCatalog.setEnabled(false);
                    tvCoursePlayEvaluation.setEnabled(true);

                    scrollviewShowChapterIntroduce.setVisibility(View.GONE);
                    rlPlanchapterCourseCatalog.setVisibility(View.VISIBLE);
                    llEvaluateListPart.setVisibility(View.GONE);
                    commentLoadView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_course_play_evaluation: //课程评价
                if (tvCoursePlayEvaluation.isEnabled()) {
                    tvCoursePlayIntroduce.setEnabled(true);
                    tvCoursePlayCatalog.setEnabled(true);
                    tvCoursePlayEvaluation.setEnabled(false);

                    scrollviewShowChapterIntroduce.setVisibility(View.GONE);
                    rlPlanchapterCourseCatalog.setVisibility(View.GONE);
                    llEvaluateListPart.setVisibility(View.VISIBLE);
                    // Opening the evaluation tab always reloads the first page: 10 comments from
                    // id 0.
                    requestCourseCommentInfos(MyApplication.getInstance().getMyUid(), MyApplication.getInstance().mCurCourseInfo.courseId
                            , 10, 0
                            , TAG_GET_COURSE_COMMENTS);
                }
                break;
            case R.id.iv_chapter_video_back: // 返回键
                onBackPressed();
                break;
            case R.id.rl_evaluation_click: // 发表评论按钮
                if (TimeUtil.isFastDoubleClick()) {
                    return;
                }
                /* 必须购买才能评论 */
                if (MyApplication.getInstance().getCourseInfo().joinStatus == 1) { // 已经购买课程的时候
                    // Only a purchased course (joinStatus 1) opens the comment editor.
                    Intent toEvaluationAT = new Intent(ChapterVideoActivity.this, EvalutionActivity.class);
                    // onActivityResult checks this request code to reload the comments.
                    startActivityForResult(toEvaluationAT, CourseChapterActivity.COURSE_REQUESTCODE_COMMENT_SUBMIT);
                } else {
                    ToastUtil.showToast(getString(R.string.only_purchase_can_comment));
                }
                break;
            case R.id.rl_loadmore: //加载更多评论
                if (TimeUtil.isFastDoubleClick()) {
                    return;
                }
                // The id of the last comment in the adapter is the cursor for the next page of 10.
                int lastCommentId = mVideoEvaluationAdapter.getCommentInfos().get(mVideoEvaluationAdapter.getItemCount() - 1).commentId;
                requestLoadMoreCommentInfos(MyApplication.getInstance().getMyUid(), MyApplication.getInstance().mCurCourseInfo.courseId
                        , 10, lastCommentId
                        , TAG_GET_COURSE_COMMENTS);
                break;
            case R.id.tv_tip_btn: // 评论加载失败时重试或设置网络
                if (TimeUtil.isFastDoubleClick()) {
                    return;
                }
                if (commentLoadView.isNetSetTip()) {
                    // A negative request code means no result is returned, so onActivityResult
                    // does not react to the settings screen.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), -1);
                } else {
                    requestCourseCommentInfos(MyApplication.getInstance().getMyUid(), MyApplication.getInstance().mCurCourseInfo.courseId
                            , 10, 0
                            , TAG_GET_COURSE_COMMENTS);
                }
                break;
            case R.id.vv_video: // 视频界面
                // Taps on the video are ignored during the countdown, which keeps the controls
                // hidden there.
                if (mVideoLoadState == 4) {
                    break;
                }
                if (mVideoControlLayout.getVisibility() == View.VISIBLE) {
                    mVideoControlLayout.setVisibility(View.GONE);

                    // In landscape, hiding the controls also hides the system bars and the back
                    // button; showing them brings back only the controls and the back button.
                    if (ScreenUtil.isLandscapeScreen(this)) {
                        setSystemUiVisibility(false);
                        ivBack.setVisibility(View.GONE);
                    }
                } else {
                    mVideoControlLayout.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.tv_video_load_tips: // 重新链接视频
                // Reached from the failed overlay, whose text becomes clickable in state 3, and
                // from the play button in that state; it repeats the whole URL lookup.
                setVideoLoadState(2);
                playVideo(mCurVideoInfo.videoPath, mCurVideoInfo.videoFrom, mCurVideoInfo.vid);
                break;
            case R.id.ib_video_playstop: // 视频播放暂停
                Timber.v("---onClick---mVideoLoadState = " + mVideoLoadState);
                // While the URL is being looked up (state 2) the button does nothing.
                if (mVideoLoadState == 2) {
                    break;
                }

                if (mVideoLoadState == 3) { // 链接视频失败
                    mVideoLoadTips.callOnClick();
                } else {
                    if (mVideoView.isPlaying()) {
                        pauseVideo();
                    } else {
                        startVideo();
                    }
                }
                break;
            case R.id.iv_video_fullscreen: // 放大或缩小按钮
                // Only the orientation is requested here; the layout itself changes in
                // onConfigurationChanged.
                if (ScreenUtil.isPortraitScreen(this)) {
                    ScreenUtil.setLandscapeScreen(this);
                } else {
                    ScreenUtil.setPortraitScreen(this);
                }
                break;
            case R.id.iv_video_good_icon: // 点赞按钮
                if (TimeUtil.isFastDoubleClick()) {
                    return;
                }
                // Liking needs login and a purchased course; a guest gets the login dialog.
                if (MyApplication.getInstance().isLogin()) { // 已经登录时

                    if (MyApplication.getInstance().getCourseInfo().joinStatus != 1) { // 未购买课程时点赞
                        ToastUtil.showToast("先购买课程才能点赞哦");
                        break;

                    } else {
                        // A chapter already liked is not sent again, since this button never
                        // removes a like.
                        if (mCurVideoInfo.likedStatus == 1) {
                            ToastUtil.showToast(getString(R.string.have_gave_praise));
                        } else {
                            // The icon is selected before the server answers; on any failure
                            // setLikeInfo resets it from likedStatus.
                            ivGood.setSelected(true);
                            requestPostLikeVideo(MyApplication.getInstance().getMyUid(), mCurVideoInfo.courseId
                                    , mCurVideoInfo.videoId, TAG_POST_VIDEO_LIKE);
                        }
                    }
                } else {
                    LoginDialog.getInstance(ChapterVideoActivity.this, LoginDialog.LoginMode.MODE_NO_LOGIN).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reports a finished chapter only for a logged-in user; the response is only logged.
     */
    private void requestStudyFinish(int courseId, int videoId) { // 上报视频学完
        Timber.v("---requestStudyFinish---");
        if (MyApplication.getInstance().isLogin()) {
            VolleyAPI.getInstance().postStudyFinish(MyApplication.getInstance().getMyUid(), courseId
                    , videoId, "postStudyFinish", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Timber.v("---requestStudyFinish---response = " + response);
                        }
                    }

                    , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.v("---requestStudyFinish---error = " + error);
                        }
                    });
        }
    }

    /**
     * 保存播放位置
     */
    private void savePlayPosition() {
        // A position within the last 20 seconds counts as finished. For example, a 600000 ms video
        // paused at 585000 has 15000 ms left, so it is stored as position 0 and reported as
        // finished instead of being resumed there. During the ad (the player may still hold the
        // previous chapter) or before the video has a duration nothing of this chapter has played,
        // so nothing is saved.
        if (mVideoLoadState == 4 || mVideoView.getDuration() <= 0) {
            return;
        }
        if (mVideoView.getDuration() - mVideoView.getCurrentPosition() < VIDEO_FINISH_LAST_TIME) {
            playFinish();
        } else {
            // Stores the current position under the user, course and video, with the save time in
            // milliseconds, so readPlayPosition can resume there.
            RecordInfo recordInfo = new RecordInfo();
            recordInfo.courseId = mCurVideoInfo.courseId;
            recordInfo.videoId = mCurVideoInfo.videoId;
            recordInfo.position = mVideoView.getCurrentPosition();
            recordInfo.timeStamp = System.currentTimeMillis();
            recordInfo.videoName = mCurVideoInfo.videoName;
            RecordDBHelper.getInstance(MyApplication.getInstance().getMyUid()).saveOneInfo(recordInfo);
        }
    }

    /**
     * Marks the current chapter as finished: its stored position is reset to 0, so the next
     * opening starts from the beginning, and the finish is reported to the server.
     */
    private void playFinish() {
        RecordInfo recordInfo = new RecordInfo();
        recordInfo.courseId = mCurVideoInfo.courseId;
        recordInfo.videoId = mCurVideoInfo.videoId;
        recordInfo.position = 0;
        recordInfo.timeStamp = System.currentTimeMillis();
        recordInfo.videoName = mCurVideoInfo.videoName;
        RecordDBHelper.getInstance(MyApplication.getInstance().getMyUid()).saveOneInfo(recordInfo);

        requestStudyFinish(mCurVideoInfo.courseId, mCurVideoInfo.videoId);
    }

    /**
     * 读取播放位置
     */
    private void readPlayPosition() {
        // Looks up the current user's record for this course and video; with no record, playback
        // starts at 0.
        RecordInfo recordInfo = RecordDBHelper.getInstance(MyApplication.getInstance()
                .getMyUid()).queryOneInfo(mCurVideoInfo.courseId, mCurVideoInfo.videoId);
        if (recordInfo != null) {
            // The stored position is narrowed to an int, the type VideoView.seekTo takes.
            mVideoCurrent = (int) recordInfo.position;
        } else {
            mVideoCurrent = 0;
        }
    }

    /**
     * Applies the layout for the new orientation: portrait shows the system bars and a 202dp
     * player, landscape hides the bars and lets the player fill the screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Timber.v("---onConfigurationChanged---" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setSystemUiVisibility(true);

            // The new height is set on the container's existing layout params object.
            RelativeLayout layoutVideoAll = (RelativeLayout) findViewById(R.id.rl_video_all);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutVideoAll.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.dimen_202dp);

            // The mode values passed to VideoView.setLayout differ between the two orientations,
            // and the fullscreen icon is swapped to match.
            mVideoView.setLayout(0, 0, 0);
            mVideoFullScreen.setImageResource(R.mipmap.video_fullscreen);

            ivBack.setVisibility(View.VISIBLE);

        } else {
            // The back button keeps its visibility on entering landscape; it is hidden later
            // together with the controls.
            setSystemUiVisibility(false);

            RelativeLayout layoutVideoAll = (RelativeLayout) findViewById(R.id.rl_video_all);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutVideoAll.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;

            mVideoView.setLayout(2, 0, 0);
            mVideoFullScreen.setImageResource(R.mipmap.video_smallscreen);
        }
    }

    /**
     * true restores the normal system UI; false enters sticky immersive full screen, hiding the
     * status and navigation bars while letting the layout extend beneath them.
     */
    private void setSystemUiVisibility(boolean bShow) {
        if (bShow) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * HTTP status errors from the proxy are only logged; no status changes the player state.
     */
    @Override
    public void onErrorCode(int httpStatusCode) {
        Timber.v("---onErrorCode---" + httpStatusCode);
        switch (httpStatusCode) {
            default:
                break;
        }
    }

    /**
     * Pausing first switches the button to the play icon; playFinish then resets the stored
     * position to 0 and reports the chapter as finished.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Timber.v("---onCompletion---");
        pauseVideo();
        playFinish();
    }

    /**
     * Seeks to the position read from the record store and sizes the seek bar in milliseconds, so
     * the bar's progress and the player position share one unit.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Timber.v("---onPrepared---" + mVideoView.isPlaying());
        if (mVideoView != null) {
            mVideoView.seekTo(mVideoCurrent);

            mVideoCurrentText.setText(TimeUtil.formatTime(mVideoView.getCurrentPosition()));
            mVideoTotalText.setText(TimeUtil.formatTime(mVideoView.getDuration()));
            mVideoSeekBar.setMax(mVideoView.getDuration());
            mVideoSeekBar.setProgress(mVideoView.getCurrentPosition());
        }

        // Hides the overlay; onSeekComplete also sets state 0 when the seek finishes.
        setVideoLoadState(0);

    }

    /**
     * Ends the loading state that onStopTrackingTouch and onInfo set while a seek or buffering is
     * under way.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Timber.v("---onSeekComplete---");
        setVideoLoadState(0);
    }

    /**
     * Fires for user drags and for the HEART refresh alike, so the time label follows the thumb
     * during a drag.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mVideoCurrentText.setText(TimeUtil.formatTime(progress));
    }

    /**
     * While the user drags, the HEART refresh stops moving the bar so the thumb is not pulled
     * back.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Timber.v("---onStartTrackingTouch---");
        mIsTrackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Timber.v("---onStopTrackingTouch---");
        mIsTrackingTouch = false;
        // A seek happens only when the player is ready (state 0); during loading, failure or the
        // countdown the drag only moves the bar.
        if (mVideoLoadState == 0) {
            mVideoView.seekTo(seekBar.getProgress());
            setVideoLoadState(5);
        }
    }

    /**
     * Returning true marks every info event as handled, including the ones not acted on.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Timber.v("---onInfo---" + what);

        // Buffering start and buffering end show and hide the loading overlay. Returning true
        // marks the info as handled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setVideoLoadState(5);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setVideoLoadState(0);
        }

        return true;
    }

    /**
     * Switches the overlay only when the state changes, so repeated calls with the same state
     * leave the views as they are.
     */
    private void setVideoLoadState(int state) {
        Timber.v("---setVideoLoadState---" + "state = " + state);
        if (mVideoLoadState != state) {
            mVideoLoadState = state;

            switch (state) {
                case 0: // 隐藏界面
                    mVideoLoadLayout.setVisibility(View.GONE);
                    mVideoAd.setVisibility(View.GONE);
                    mVideoCountdown.setVisibility(View.GONE);
                    break;

                // Set by playVideoUrl while the proxy and data source are being prepared.
                case 1:
                    mVideoLoadLayout.setVisibility(View.VISIBLE);
                    mVideoLoadBar.setVisibility(View.VISIBLE);
                    mVideoLoadTips.setVisibility(View.VISIBLE);
                    mVideoAd.setVisibility(View.VISIBLE);
                    mVideoLoadTips.setClickable(false);
                    mVideoLoadTips.setText("加载中...");
                    mVideoCountdown.setVisibility(View.GONE);
                    break;

                case 2:   // 链接中
                    mVideoLoadLayout.setVisibility(View.VISIBLE);
                    mVideoLoadBar.setVisibility(View.VISIBLE);
                    mVideoLoadTips.setVisibility(View.VISIBLE);
                    mVideoAd.setVisibility(View.VISIBLE);
                    mVideoLoadTips.setClickable(false);
                    mVideoLoadTips.setText("链接视频中...");
                    mVideoCountdown.setVisibility(View.GONE);
                    break;

                // Only in this state does the text become clickable, with this activity as its
                // listener, which leads to the retry branch in onClick.
                case 3: // 链接失败
                    mVideoLoadLayout.setVisibility(View.VISIBLE);
                    mVideoLoadBar.setVisibility(View.GONE);
                    mVideoLoadTips.setVisibility(View.VISIBLE);
                    mVideoAd.setVisibility(View.VISIBLE);
                    mVideoLoadTips.setText("链接视频失败，点击重新链接");
                    mVideoLoadTips.setClickable(true);
                    mVideoLoadTips.setOnClickListener(this);
                    mVideoCountdown.setVisibility(View.GONE);
                    break;

                // The countdown state hides the controls and shows the countdown text over the ad
                // image.
                case 4: // 广告倒计时
                    mVideoLoadLayout.setVisibility(View.GONE);
                    mVideoAd.setVisibility(View.VISIBLE);
                    mVideoControlLayout.setVisibility(View.GONE);
                    mVideoCountdown.setVisibility(View.VISIBLE);
                    break;

                // Used for seeks and buffering: unlike states 1 and 2 it hides the ad image so the
                // video frame stays visible.
                case 5: // 加载中...
                    mVideoLoadLayout.setVisibility(View.VISIBLE);
                    mVideoLoadBar.setVisibility(View.VISIBLE);
                    mVideoLoadTips.setVisibility(View.VISIBLE);
                    mVideoAd.setVisibility(View.GONE);
                    mVideoLoadTips.setClickable(false);
                    mVideoLoadTips.setText("加载中...");
                    mVideoCountdown.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Starts the player and shows the pause icon; nothing happens before initViews has set the
     * view.
     */
    private void startVideo() {
        if (mVideoView != null) {
            mVideoView.start();
            setVideoPlayStopState(false);
        }
    }

    /**
     * Pauses the player and shows the play icon; used for ringing calls, onPause, completion and
     * before the countdown.
     */
    private void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
            setVideoPlayStopState(true);
        }
    }

    private void stopVideo() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * true shows the play icon, meaning playback is paused; false shows the pause icon.
     */
    private void setVideoPlayStopState(boolean isPlay) {
        if (isPlay) {
            mVideoPlayStop.setBackgroundResource(R.mipmap.video_play);
        } else {
            mVideoPlayStop.setBackgroundResource(R.mipmap.video_stop);
        }
    }

    /**
     * Keeps the URL and whether it is online in fields the background task and the heartbeat read,
     * then starts the task and shows the loading overlay.
     */
    private void playVideoUrl(String url, boolean isProxy, boolean isOnline) {
        mVideoUrl = url;
        mIsOnlineVideoUrl = isOnline;
        mAsynVideoSetDataSource = new AsynVideoSetDataSource();
        mAsynVideoSetDataSource.execute(isProxy, isOnline);
        setVideoLoadState(1);

    }

    /**
     * Resolves a playable URL for the chapter through VideoDownloadUtil and hands it to
     * playVideoUrl, always through the proxy and as an online URL.
     */
    private void playVideo(String videoPath, String videoFrom, String vid) {
        Timber.v("---playVideo---" + videoPath + ", " + videoFrom + ", " + vid);

        // A task still running for an earlier chapter is cancelled so its result cannot replace
        // this one.
        if (mAsynVideoSetDataSource != null) {
            mAsynVideoSetDataSource.cancel(true);
        }

        stopVideo();
        // State 2 makes the play button ignore taps until the URL lookup answers.
        setVideoLoadState(2);
        setVideoPlayStopState(false);
        VideoDownloadUtil.getCommonVideoDownloadUrl(videoPath, videoFrom, vid,
                new VideoDownloadUtil.OnGetDownloadUrlListener() {
                    @Override
                    public void onSuccess(String url) {
                        // The lookup answers asynchronously; if the screen is closing by then,
                        // nothing more is started.
                        if (isFinishing()) {
                            Timber.v("---playVideo---onSuccess---isFinishing return");
                            return;
                        }
                        playVideoUrl(url, true, true);
                    }

                    @Override
                    public void onError(int error) {
                        if (isFinishing()) {
                            Timber.v("---playVideo---onError---isFinishing return");
                            return;
                        }
                        Timber.v("---playVideo---onError---" + "error = " + error);
                        // A failed lookup shows the retry overlay and the play icon.
                        setVideoLoadState(3);
                        setVideoPlayStopState(true);
                    }
                });
    }

    /**
     * Runs in the background to stop any earlier proxy and, when asked, start a new one in front
     * of mVideoUrl, returning the URL the player should open; on the main thread it then sets the
     * player source and reports the view.
     */
    private class AsynVideoSetDataSource extends AsyncTask<Boolean, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Timber.v("---onPreExecute---");
        }

        /**
         * params holds two values in order: whether to use the proxy, then whether the URL is
         * online.
         */
        @Override
        protected String doInBackground(Boolean... params) {
            String back = null;
            if (mProxy != null) {
                mProxy.stopProxy();
            }

            boolean isProxy = params[0];
            boolean isOnline = params[1];
            if (isProxy) {
                Timber.v("---doInBackground---走代理服务器" + " isOnline：" + isOnline);
                if (mProxy != null) {
                    mProxy.stopProxy();
                }
                if (isOnline) {

                    String md5 = MidroVideoUrl.getMd5(mVideoUrl);
                    String cachePath = MovieFile.getExternalCachePath(ChapterVideoActivity.this, md5);

                    Timber.v("---doInBackground---" + "cachePath：" + cachePath);

                    // Without a cache path the task returns null, so onPostExecute sets no source
                    // and the overlay stays in the loading state.
                    if (TextUtils.isEmpty(cachePath)) {
                        return back;
                    }

                    // An online URL is proxied with an external cache file named by the key from
                    // MidroVideoUrl.getMd5, and this activity receives the proxy's HTTP status
                    // errors.
                    mProxy = new HttpGetProxy(ChapterVideoActivity.this, mVideoUrl, cachePath, md5, isOnline,
                            ChapterVideoActivity.this);
                } else {
                    mProxy = new HttpGetProxy(ChapterVideoActivity.this, mVideoUrl, null);
                }
                back = mProxy.getLocalURL();
                // A task cancelled meanwhile (the screen left or another chapter chosen) hands on
                // no result, so the proxy it made is stopped here.
                if (isCancelled()) {
                    mProxy.stopProxy();
                }
            } else {
                Timber.v("---doInBackground---不走代理服务器" + " isOnline：" + isOnline);

                // Without the proxy the player opens the resolved URL directly.
                back = mVideoUrl;
            }

            return back;
        }

        /**
         * Sets the player source, reports the view to the server and adds one to the local view
         * count, all only for a non-null result.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Timber.v("---onPostExecute---" + " result: " + result);
            if (result != null) {

                if (mVideoView != null) {
                    mVideoView.setVideoURI(Uri.parse(result));

                    /* 上报视频观看 */
                    VolleyAPI.getInstance().postViewVideo(MyApplication.getInstance().getMyUid()
                            , mCurVideoInfo.videoId, "postChapterVideoViewVideo", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Timber.v("---postViewVideo---" + response);
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
                }

                // The count is raised locally and shown at once rather than reloaded from the
                // server.
                mCurVideoInfo.publicViews++; // 自加1
                setViewPeopleNum(mCurVideoInfo.publicViews);

                Timber.v("---onPostExecute---" + " isFront: " + isFront);
                // If the activity is not in the foreground when the source arrives, playback is
                // paused and the position kept, so it can resume from there later. Before the
                // video has a duration the player has no position, so the saved one stays.
                if (!isFront && mVideoView != null) {
                    pauseVideo();
                    if (mVideoView.getDuration() > 0) {
                        mVideoCurrent = mVideoView.getCurrentPosition();
                    }
                }
            }
        }
    }

    /**
     * Held so playVideo and onDestroy can cancel a task still running.
     */
    private AsynVideoSetDataSource mAsynVideoSetDataSource = null;

    /**
     * Drives the countdown on mHandler: each run shows the number and posts itself one second
     * later. From 5 it shows 5, 4, 3, 2, 1 and 0, and about six seconds after the start it finds
     * -1 and starts the chapter.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.v("---runnable---" + mAdCountdownNum);
            if (mAdCountdownNum >= 0) {
                mVideoCountdown.setText(String.valueOf(mAdCountdownNum));
                mHandler.postDelayed(mRunnable, 1000);
                mAdCountdownNum--;
            } else {
                // Hides the overlay before playVideo, whose state 2 then shows the connecting
                // text.
                setVideoLoadState(0);
                playVideo(mCurVideoInfo.videoPath, mCurVideoInfo.videoFrom, mCurVideoInfo.vid);
            }
        }
    };

    /**
     * Restarts the countdown in front of a chapter; it is used both on opening and after another
     * catalog item is chosen.
     */
    private void playAdPlayVideo() {
        // A countdown still running is removed first so two runnables never count at once.
        stopAdCountdown();
        mAdCountdownNum = AD_COUNTDOWN_SEC;
        pauseVideo();
        setVideoLoadState(4);
        // The first tick is posted rather than run directly, so it executes on the next pass of
        // the main loop.
        mHandler.postDelayed(mRunnable, 0);
    }

    private void stopAdCountdown() {
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * The chapter being shown; replaced in onItemSelected and read by saving, liking and playback
     * code.
     */
    private VideoInfo mCurVideoInfo;
    private boolean mIsTrackingTouch = false;
    private boolean mIsOnlineVideoUrl;
    private String mVideoUrl;
    /**
     * Playback position in milliseconds, read from the record store and used by onPrepared to
     * seek.
     */
    private int mVideoCurrent = 0;
    /**
     * Seconds played since the last resume, raised by 0.5 per HEART tick while playing.
     */
    private float mPlayTimeCount = 0.0f;
    /**
     * Half-second steps the controls have stayed visible during playback; reset only when they
     * hide themselves.
     */
    private float mControlVisibleCount = 0.0f;
    /**
     * The proxy from the last data-source task; stopped before a new one is made and in onDestroy.
     */
    private HttpGetProxy mProxy;
    private VideoCatalogAdapter mVideoCatalogAdapter;
    private VideoEvaluationAdapter mVideoEvaluationAdapter;
    PhoneReceiverHelper mPhoneReceiverHelper = null;
    private HeartThread mHeartThread;

    private VideoView mVideoView;

    private LinearLayout mVideoControlLayout;
    private LinearLayout mVideoLoadLayout;
    private ProgressBar mVideoLoadBar;
    private TextView mVideoLoadTips;

    private ImageButton mVideoPlayStop;
    private ImageView mVideoFullScreen;
    private TextView mVideoCurrentText;
    private TextView mVideoTotalText;
    private SeekBar mVideoSeekBar;
    private ImageView mVideoAd;
    private TextView mVideoCountdown;

    /* 返回按钮 */
    private ImageView ivBack;
    TextView tvViewPersonNum; // 观看人数
    TextView tvGoodNum; // 点赞人数
    ImageView ivGood; // 点赞按钮

    TextView tvCoursePlayIntroduce;
    TextView tvCoursePlayCatalog;
    TextView tvCoursePlayEvaluation;

    /* 课程目录 */
    RecyclerView rlCourseCatalogRecyclerView;
    RelativeLayout rlPlanchapterCourseCatalog;
    ScrollView scrollviewShowChapterIntroduce;
    TextView tvIntroduceContent;
    RelativeLayout rlEvaluationClick;
    RecyclerView evalutionRecyclerview;
    LinearLayout llEvaluateListPart;
    LoadingStatusView commentLoadView; // 评论加载状态

    TextView tvRefresh; // 刷新文字显示
    ImageView ivLoading; // 刷新图标显示
    RelativeLayout rlLoadmore; // 底部加载更多
    RelativeLayout rlNoComments; // 没有评论

    /**
     * Next number the countdown shows; it drops below 0 when the countdown is done.
     */
    private int mAdCountdownNum;
    /**
     * The overlay state set by setVideoLoadState; other code reads it to ignore taps during the
     * countdown or URL lookup and to allow seeks only at 0.
     */
    private int mVideoLoadState = 0;

    /**
     * States of the whole comment list, handled by setLoadState; their values are separate from
     * mVideoLoadState.
     */
    private static final int COMMENTINFO_LOADING = 4;
    private static final int COMMENTINFO_LOADING_SUCCESS = 5;
    private static final int COMMENTINFO_LOADING_FAILD = 6;
    private static final int COMMENTINFO_LOADING_EMPTY = 7;
    /**
     * States of the load-more row below the list, handled by setLoadingViewState.
     */
    private static final int COMMENTS_LOAD_SUCCESS = 8;
    private static final int COMMENTS_LOADING = 9;
    private static final int COMMENTS_NO_MORE = 10;
    private static final int COMMENTS_LOAD_FAILED = 11;
    private static final int COMMENTS_LOAD_NO_NET = 12;

    /**
     * Drives the periodic refresh of the player UI and the play-time counters. Only the HEART
     * message is handled, and any other message is ignored. The arithmetic below treats each HEART
     * message as half a second.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VideoMessage.HEART:
                    // During a drag the bar and label are left to the user.
                    if (!mIsTrackingTouch) {
                        mVideoCurrentText.setText(TimeUtil.formatTime(mVideoView.getCurrentPosition()));
                        mVideoSeekBar.setProgress(mVideoView.getCurrentPosition());
                        if (mIsOnlineVideoUrl) {
                            // The buffer percentage is scaled to milliseconds: 40% of a 600000 ms
                            // video marks 240000 as buffered on the bar.
                            int secondProgress = (int) (mVideoView.getBufferPercentage() * .01f * mVideoView.getDuration());
                            mVideoSeekBar.setSecondaryProgress(secondProgress);
                        }
                    }
                    // Play time and the control timer advance only while the player is actually
                    // playing.
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        mPlayTimeCount += 0.5;

                        if (mVideoControlLayout.getVisibility() == View.VISIBLE) {
                            mControlVisibleCount += 0.5;
                            // The controls hide once more than 5.0 is counted, that is, at the
                            // 11th tick (5.5) they stay visible during playback.
                            if (mControlVisibleCount - 5.0f > 0) {
                                mVideoControlLayout.setVisibility(View.GONE);

                                if (ScreenUtil.isLandscapeScreen(ChapterVideoActivity.this)) {
                                    ivBack.setVisibility(View.GONE);
                                }
                                mControlVisibleCount = 0;
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置查看人数
     */
    private void setViewPeopleNum(int viewNum) {
        tvViewPersonNum.setText(getString(R.string.string_video_view_personNum, viewNum));
    }

    /**
     * 点赞界面的数据获取和设置
     */
    private void setLikeInfo() {
        // Shows the view count, like count and like state of the current chapter; also used after
        // a like request to reset the icon from likedStatus.
        if (mCurVideoInfo != null) {
            Timber.v("-----setLikeInfo------" + mCurVideoInfo.likedStatus);
            // 显示播放次数、点赞次数和点赞状态
            setViewPeopleNum(mCurVideoInfo.publicViews);
            tvGoodNum.setText("" + mCurVideoInfo.publicLikes);

            boolean isLiked = (mCurVideoInfo.likedStatus == 1) ? true : false;
            ivGood.setSelected(isLiked);
        }
    }

    /**
     * Switches to a chapter chosen in the catalog and returns false when the choice is refused.
     * Without a purchase only the first position may be chosen.
     */
    @Override
    public boolean onItemSelected(int position, VideoInfo videoInfo) {//选择了视频
        Timber.v("---onItemSelected---" + videoInfo.toString());
        //未购买时只能试看第一章
        if (MyApplication.getInstance().getCourseInfo().joinStatus != 1) {
            if (position != 0) {
                ToastUtil.showToast(getString(R.string.only_first_chapter_can_try));
                return false;
            }
        }

        // The old chapter must be saved before mCurVideoInfo is replaced, because savePlayPosition
        // writes under the current chapter's ids with the player's current position.
        savePlayPosition();

        mCurVideoInfo = videoInfo;
        // Loads the new chapter's saved position so onPrepared seeks there after the countdown.
        readPlayPosition();

        setLikeInfo();
        mVideoCatalogAdapter.setSelectedVideoInfo(videoInfo);

        // The player still holds the old chapter until the countdown ends and playVideo stops it.
        playAdPlayVideo();

        return true;
    }

    /**
     * 请求课程的评论接口
     */
    private void requestCourseCommentInfos(int uid, int cid, int limit, int lastCommentId, String tag) {
        // Loads the first page of comments into the adapter, replacing what it held. Without a
        // network it shows the failed view at once, and a response that arrives while the screen
        // is finishing is ignored.
        if (NetUtil.getNetworkState(ChapterVideoActivity.this) == NetworkReceiver.NETWORK_NONE) {
            setLoadState(COMMENTINFO_LOADING_FAILD);
        } else {
            VolleyAPI.getInstance().cancelRequest(tag);
            setLoadState(COMMENTINFO_LOADING);
            VolleyAPI.getInstance().getCourseComment(uid, cid, limit, lastCommentId, tag, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Timber.v("----onResponse-----" + s);
                    if (!isFinishing()) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = null;
                            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                                jsonArray = jsonObject.getJSONArray("data");
                            }
                            String status = jsonObject.getString("status");
                            // The request counts as successful only when status equals "1"; the
                            // load state switches to success before the list is checked for
                            // emptiness.
                            if (status != null && status.compareToIgnoreCase("1") == 0) {
                                setLoadState(COMMENTINFO_LOADING_SUCCESS);
                                /*  获取到专辑下课程的评论 */
                                ArrayList<CommentInfo> commentInfos = JsonUtil.parseJsonArrayPlanComments(jsonArray);
                                if (commentInfos != null && commentInfos.size() > 0) {
                                    if (evalutionRecyclerview != null) {
                                        evalutionRecyclerview.setVisibility(View.VISIBLE);
                                    }
                                    rlNoComments.setVisibility(View.GONE);
                                    mVideoEvaluationAdapter.setCommentInfos(commentInfos);
                                } else {
                                    // An empty first page switches to the no-comments view and
                                    // hides the load-more row.
                                    setLoadState(COMMENTINFO_LOADING_EMPTY);
                                }
                            } else {
                                // errno 7009 clears the account and starts a new login, and no
                                // load state is set for it. Any other failure shows the failed
                                // view.
                                if (jsonObject.has("errno")) {
                                    if (jsonObject.getInt("errno") == ConstantCode.NOT_LOGIN) {
                                        //登录验证失败了
                                        LoginUtil.clearAccountInfoAndReLogin(ChapterVideoActivity.this);
                                    } else {
                                        setLoadState(COMMENTINFO_LOADING_FAILD);
                                    }
                                } else {
                                    setLoadState(COMMENTINFO_LOADING_FAILD);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setLoadState(COMMENTINFO_LOADING_FAILD);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Timber.v("----onErrorResponse-----" + volleyError);
                    setLoadState(COMMENTINFO_LOADING_FAILD);
                }
            });
        }
    }

    /**
     * 加载更多课程的评论接口
     */
    private void requestLoadMoreCommentInfos(int uid, int cid, int limit, int lastCommentId, String tag) {
        // Appends the next page of comments after the last one shown, reporting progress only in
        // the load-more row.
        if (NetUtil.getNetworkState(ChapterVideoActivity.this) == NetworkReceiver.NETWORK_NONE) {
            setLoadingViewState(COMMENTS_LOAD_FAILED);
        } else {
            VolleyAPI.getInstance().cancelRequest(tag);
            setLoadingViewState(COMMENTS_LOADING);
            VolleyAPI.getInstance().getCourseComment(uid, cid, limit, lastCommentId, tag, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Timber.v("----onResponse-----" + s);
                    if (!isFinishing()) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = null;
                            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                                jsonArray = jsonObject.getJSONArray("data");
                            }
                            String status = jsonObject.getString("status");
                            if (status != null && status.compareToIgnoreCase("1") == 0) {
                                /*  获取到专辑下课程的评论 */
                                ArrayList<CommentInfo> commentInfos = JsonUtil.parseJsonArrayPlanComments(jsonArray);
                                // A non-empty page is appended and the row offers to load more
                                // again.
                                if (commentInfos != null && commentInfos.size() > 0) {
                                    if (evalutionRecyclerview != null) {
                                        evalutionRecyclerview.setVisibility(View.VISIBLE);
                                    }
                                    setLoadingViewState(COMMENTS_LOAD_SUCCESS);
                                    mVideoEvaluationAdapter.addCommentInfos(commentInfos);
                                } else {
                                    // An empty page without errno means the end of the list, and
                                    // the row is disabled.
                                    if (jsonObject.has("errno")) {
                                        if (jsonObject.getInt("errno") == ConstantCode.NOT_LOGIN) {
                                            //登录验证失败了
                                            LoginUtil.clearAccountInfoAndReLogin(ChapterVideoActivity.this);
                                        }
                                    } else {
                                        setLoadingViewState(COMMENTS_NO_MORE);
                                    }
                                }
                            } else {
                                // A status other than "1" shows the failed text, and the row stays
                                // enabled so it can be tapped again.
                                setLoadingViewState(COMMENTS_LOAD_FAILED);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setLoadingViewState(COMMENTS_LOAD_FAILED);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Timber.v("----onErrorResponse-----" + volleyError);
                    setLoadingViewState(COMMENTS_LOAD_FAILED);
                }
            });
        }
    }

    /**
     * 评论界面设置状态
     */
    private void setLoadState(int state) {
        Timber.v("------setLoadState-------" + state);
        // Switches between the loading or failed view and the comment list; any unknown state is
        // treated as success.
        switch (state) {
            case COMMENTINFO_LOADING: // 正在刷新页面
                commentLoadView.setVisibility(View.VISIBLE);
                commentLoadView.setLoadStatus(LoadingStatusView.LOADING);
                llEvaluateListPart.setVisibility(View.GONE);
                break;
            case COMMENTINFO_LOADING_SUCCESS: // 评论加载完成
                commentLoadView.setVisibility(View.GONE);
                llEvaluateListPart.setVisibility(View.VISIBLE);
                // The load-more row is shown with the list after a successful first load.
                rlLoadmore.setVisibility(View.VISIBLE);
                break;
            case COMMENTINFO_LOADING_FAILD: // 加载网络出错，请点击重试
                commentLoadView.setVisibility(View.VISIBLE);
                commentLoadView.setLoadStatus(LoadingStatusView.TIP);
                llEvaluateListPart.setVisibility(View.GONE);
                break;
            case COMMENTINFO_LOADING_EMPTY: // 评论没有数据，暂时没有评论
                commentLoadView.setVisibility(View.GONE);
                llEvaluateListPart.setVisibility(View.VISIBLE);
                evalutionRecyclerview.setVisibility(View.GONE);
                rlNoComments.setVisibility(View.VISIBLE);
                rlLoadmore.setVisibility(View.GONE);
                break;
            default:
                setLoadState(COMMENTINFO_LOADING_SUCCESS);
                break;
        }
    }

    /**
     * 设置底部状态
     *
     * @param state 底部的状态
     */
    private void setLoadingViewState(int state) {
        Timber.v("-------setLoadingViewState----------" + state);

        // Sets the text and enabled state of the load-more row; when the row is disabled, taps no
        // longer start a request.
        switch (state) {
            case COMMENTS_LOADING: // 加载中...
                rlLoadmore.setVisibility(View.VISIBLE);
                ivLoading.setVisibility(View.VISIBLE);
                tvRefresh.setEnabled(false);
                rlLoadmore.setEnabled(false);
                tvRefresh.setText(getResources().getString(R.string.string_loading));
                break;
            case COMMENTS_LOAD_SUCCESS: // 加载成功
                rlLoadmore.setVisibility(View.VISIBLE);
                ivLoading.setVisibility(View.GONE);

                tvRefresh.setEnabled(true);
                rlLoadmore.setEnabled(true);
                tvRefresh.setText(getResources().getString(R.string.string_click_to_load_more));

                break;
            case COMMENTS_LOAD_FAILED: // 加载数据失败
                rlLoadmore.setVisibility(View.VISIBLE);
                ivLoading.setVisibility(View.GONE);

                tvRefresh.setEnabled(true);
                rlLoadmore.setEnabled(true);
                tvRefresh.setText(getResources().getString(R.string.string_load_failed));

                break;
            case COMMENTS_LOAD_NO_NET: // 没有网络
                rlLoadmore.setVisibility(View.VISIBLE);
                ivLoading.setVisibility(View.GONE);

                tvRefresh.setEnabled(true);
                tvRefresh.setText(getResources().getString(R.string.string_load_no_net));

                break;
            // The last case falls into default, which does nothing more.
            case COMMENTS_NO_MORE: // 没有更多评论
                rlLoadmore.setVisibility(View.VISIBLE);
                ivLoading.setVisibility(View.GONE);
                tvRefresh.setEnabled(false);
                rlLoadmore.setEnabled(false);
                tvRefresh.setText(getResources().getString(R.string.string_no_more_comments));
            default:
                break;

        }
    }

    /**
     * 视频页面点赞功能
     */
    private void requestPostLikeVideo(int uid, int cid, int vid, String tag) {
        // Sends a like for the chapter. On success it updates the like state and count locally and
        // in the course's video list; on any failure it resets the icon from the stored state.
        VolleyAPI.getInstance().cancelRequest(tag);
        VolleyAPI.getInstance().postLikeVideo(uid, cid, vid, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Timber.v("----onResponse-----" + s);
                if (!isFinishing()) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        // getInt throws when status is missing or not a number, and the catch
                        // below then resets the icon.
                        int status = jsonObj.getInt("status");
                        if (status == 1) {
                            mCurVideoInfo.likedStatus = 1;
                            mCurVideoInfo.publicLikes++;
                            setLikeInfo();
                            // Copies the new like state into the matching entry of the course's
                            // video list, so the shared list shows the same count as this screen.
                            updateVideoInfo();
                        } else {
                            setLikeInfo();

                            if (jsonObj.has("errno")) {
                                if (jsonObj.getInt("errno") == ConstantCode.NOT_LOGIN) {
                                    //登录验证失败了
                                    LoginUtil.clearAccountInfoAndReLogin(ChapterVideoActivity.this);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setLikeInfo();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.v("----onErrorResponse-----" + volleyError);
                setLikeInfo();
            }
        });
    }

    /**
     * 设置更新当前页面的VideoInfo
     */
    private void updateVideoInfo() {
        // Finds every video of the current course whose vid equals the current chapter's and
        // copies its like state and count.
        VideoInfo[] videoInfos = MyApplication.getInstance().getCourseInfo().videoInfos;
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.vid.equals(mCurVideoInfo.vid)) {
                videoInfo.likedStatus = mCurVideoInfo.likedStatus;
                videoInfo.publicLikes = mCurVideoInfo.publicLikes;
            }
        }
    }

    /**
     * Removes the like for the chapter and, on success, lowers the local count and clears the
     * state.
     */
    private void requestDeleteLikeVideo(int uid, int cid, int vid, String tag) {
        VolleyAPI.getInstance().cancelRequest(tag);
        VolleyAPI.getInstance().deleteUnlikeVideo(uid, cid, vid, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Timber.v("----onResponse-----" + s);
                if (!isFinishing()) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        // optInt gives 0 when status is missing or not numeric, so only an
                        // explicit 1 changes the state.
                        int status = jsonObj.optInt("status");
                        if (status == 1) {
                            mCurVideoInfo.likedStatus = 0;
                            mCurVideoInfo.publicLikes--;
                            setLikeInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.v("----onErrorResponse-----" + volleyError);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.v("----onActivityResult-------" + requestCode + "," + resultCode);

        // This is the request code used when opening the evaluation screen. After a comment is
        // posted, the first page is reloaded so it appears.
        if (requestCode == CourseChapterActivity.COURSE_REQUESTCODE_COMMENT_SUBMIT && resultCode == RESULT_OK) { // 发表评价返回后
            //重新刷新评论回显
            requestCourseCommentInfos(MyApplication.getInstance().getMyUid(), mCurVideoInfo.courseId
                    , 10, 0
                    , TAG_GET_COURSE_COMMENTS);
        }


    }
}
