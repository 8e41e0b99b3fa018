/*
 * Shows one tutor's profile page: an intro video player with a cover mask, like and view counters,
 * and a pull-to-load list of the tutor's related courses. The tutor arrives either as an id, which
 * requestTutorInfo resolves from the server, or as a serialized TutorInfo; both routes meet in
 * afterGetTutorInfo, which binds the views, may start playback and loads the first five courses.
 * playVideoUrl hands the URL to a background task that may route it through a local HttpGetProxy,
 * then sets the VideoView source and reports a view. A HeartThread feeding mHandler refreshes the
 * seek bar and auto-hides the controls, while mVideoLoadState decides which overlays show and
 * which taps count. Like and view changes are copied into MyApplication.mTutorMienArray and
 * flagged to the caller with a result code.
 */
package com.dralatro.publictutorsplanpush;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dream.proxy.HttpGetProxy;
import com.dream.proxy.MidroVideoUrl;
import com.dream.proxy.MovieFile;
import com.dream.view.VideoView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;
import com.dralatro.Receiver.PhoneReceiver;
import com.dralatro.Receiver.PhoneReceiverHelper;
import com.dralatro.adapter.TutorCourseAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.TutorInfo;
import com.dralatro.fragment.TutorsMienFragment;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.ScreenUtil;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.utils.VideoDownloadUtil;
import com.dralatro.video.HeartThread;
import com.dralatro.video.VideoMessage;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.CollapsibleTextView;
import com.dralatro.widget.DividerItemDecoration;
import com.dralatro.widget.LoadStatusView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The activity is its own click, seek bar and MediaPlayer listener, so every callback below shares
 * the same fields, above all mVideoLoadState and mVideoCurrent.
 */
public class TutorShowActivity extends BaseActivity implements View.OnClickListener,
        HttpGetProxy.OnErrorHttpStatusCodeListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener {

    /**
     * Intent extra keys shared by start, startForResult and onCreate; changing one means changing
     * both writer and reader.
     */
    private static final String TUTOR_ID = "tutor_id";
    private static final String OPEN_TYPE = "open_type";
    private static final String TUTOR_INFO = "tutor_info";
    private static final String TUTOR_PLAY = "tutor_play";

    /**
     * Seed for the ad countdown. The runnable shows 3, 2, 1 and 0 at one-second steps and starts
     * the video on the fifth run, about four seconds after playAdPlayVideo.
     */
    private static final int AD_COUNTDOWN_SEC = 3;

    // 广告播放倒计时
    private int mAdCountdownNum;

    private LinearLayout mVideoLoadLayout;
    private VideoView mVideoView;
    private ProgressBar mVideoLoadBar;
    private TextView mVideoLoadTips;
    private ImageView mVideoAd;
    private TextView mVideoCountdown;
    private LinearLayout mVideoControlLayout;
    private RelativeLayout rlVideoTutorMask;
    private ImageView ivVideoTutorCover;
    private TextView tvVideoTutorName;
    private ImageView ivVideoTutorSubject;
    private TextView tvVideoTutorViews;
    private TextView tvVideoTutorExperience;
    private ImageView ivVideoTutorPlay;
    private LinearLayout llVideoTutorLikeClickArea;
    private TextView tvVideoTutorLikeStatus;
    private TextView tvVideoTutorLikeNum;
    private ImageView ivBack;
    private LoadStatusView lsvLoadTutorInfo;

    private SeekBar mVideoSeekBar;
    private TextView mVideoCurrentText;
    private TextView mVideoTotalText;
    private ImageView mVideoFullScreen;
    private ImageButton mVideoPlayStop;

    /**
     * Read only when the page is opened by id (open type 1); requestTutorInfo sends it to the
     * server.
     */
    private int mTutorId;
    private TutorInfo mTutorInfo;

    /**
     * Filled in findViews; the recycler view is only configured later in initViews, once tutor
     * data exists.
     */
    CollapsibleTextView ctvTeacherIntroduce;
    PullToRefreshRecyclerView teacherRelativeRecyclerView;
    private TutorCourseAdapter teacherRelativeAdapter;

    /**
     * Playback position in milliseconds, saved on pause and when a source is set while the page is
     * in the background; onPrepared seeks to it, so 0 means starting from the beginning.
     */
    private int mVideoCurrent = 0;
    /**
     * True while the user drags the seek bar, so heart ticks do not pull the thumb back to the
     * playing position.
     */
    private boolean mIsTrackingTouch = false;
    /**
     * Grows by 0.5 on each heart tick while playing and is reset to 0 in every onResume.
     */
    private float mPlayTimeCount = 0;
    /**
     * Counts heart ticks while the controls are visible during playback; at 0.5 per tick it first
     * exceeds 5 on the eleventh tick, at 5.5, which hides the controls and resets the count.
     */
    private float mControlVisibleCount = 0;

    private HeartThread mHeartThread;

    /**
     * Chooses whether heart ticks draw the buffered range as secondary progress on the seek bar.
     */
    private boolean mIsOnlineVideoUrl;
    private String mVideoUrl;
    /**
     * Built on the background thread of AsynVideoSetDataSource and stopped before each replacement
     * and in onDestroy.
     */
    private HttpGetProxy mProxy;

    /**
     * Pauses the video when the phone starts ringing; registered in onCreate only after the tutor
     * source is valid, and unregistered in onDestroy.
     */
    PhoneReceiverHelper mPhoneReceiverHelper = null;

    private boolean isFirstIn = true;

    private boolean mIsPlayMode = false;// 进入页面直接播放

    /**
     * 1 means only a tutor id was passed, 2 means a full TutorInfo was passed; onCreate finishes
     * the page on any other value.
     */
    private int mOpenType = 1;

    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            Timber.v("---onRefresh---");
            // The offset sent is the number of courses already loaded. After two full loads of 5 it
            // sends 10, and the server is expected to skip that many.
            int offset = teacherRelativeAdapter.getCourses().size();
            requestTutorRelativeCourse(5, offset);
        }
    };

    /**
     * Only taps on a course row open it. position - 3 turns the adapter position into an index
     * into getCourses(), so adapter position 3 opens the first loaded course.
     */
    private TutorCourseAdapter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener = new TutorCourseAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View v, TutorCourseAdapter.ViewName name, int position) {
            Timber.v("---onItemClick---" + name + ", " + position);
            if (name == TutorCourseAdapter.ViewName.ITEM) {
                RedirectUtil.goIntoCourse(TutorShowActivity.this, teacherRelativeAdapter.getCourses().get(
                        position - 3).courseId);
            }
        }
    };


    /**
     * Created with the activity, so it handles messages on the main thread; it receives HEART
     * ticks and also runs the ad countdown runnable.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VideoMessage.HEART:
                    if (!mIsTrackingTouch) {
                        mVideoCurrentText.setText(TimeUtil.formatTime(mVideoView.getCurrentPosition()));
                        mVideoSeekBar.setProgress(mVideoView.getCurrentPosition());
                        if (mIsOnlineVideoUrl) {
                            // Buffer percentage runs from 0 to 100 and the duration is in
                            // milliseconds. For example, 40% of a 200000 ms video sets secondary
                            // progress to 80000, the same unit as the seek bar's max.
                            int secondProgress = (int) (mVideoView.getBufferPercentage() * 0.01f * mVideoView.getDuration());
                            mVideoSeekBar.setSecondaryProgress(secondProgress);
                        }
                    }

                    if (mVideoView != null && mVideoView.isPlaying()) {
                        mPlayTimeCount += 0.5;
                        if (mVideoControlLayout.getVisibility() == View.VISIBLE) {
                            mControlVisibleCount += 0.5;
                            if (mControlVisibleCount - 5 > 0) {
                                mVideoControlLayout.setVisibility(View.GONE);
                                // In portrait the back button stays visible; in landscape it hides
                                // along with the controls, and a tap on the video shows both
                                // again.
                                if(ScreenUtil.isLandscapeScreen(TutorShowActivity.this)){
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
     * Opens the page by tutor id, so the page must fetch the tutor before it can show anything;
     * play asks for playback to start at once.
     */
    public static void start(Context context, int tutorId, boolean play) {
        Intent intent = new Intent();
        intent.putExtra(OPEN_TYPE, 1);
        intent.putExtra(TUTOR_ID, tutorId);
        intent.putExtra(TUTOR_PLAY, play);
        intent.setClass(context, TutorShowActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the page with an already loaded tutor. The result comes back as
     * RESULT_CODE_TUTOR_SHOW_CHANGE when a like or a view changed that tutor's entry in the shared
     * list.
     */
    public static void startForResult(TutorsMienFragment fragment, TutorInfo tutorInfo, boolean play, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(OPEN_TYPE, 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TUTOR_INFO, tutorInfo);
        intent.putExtras(bundle);
        intent.putExtra(TUTOR_PLAY, play);
        intent.setClass(fragment.getActivity(), TutorShowActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this page is in front, so video playback is not
        // cut off by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tutor_show);

        // Views and the retry and back listeners must exist before the branch below, because
        // requestTutorInfo sets the load status view and finish paths rely on nothing more.
        findViews();
        preInitViews();
        // A missing extra reads as 0 and falls into the error branch below.
        mOpenType = getIntent().getIntExtra(OPEN_TYPE, 0);
        mIsPlayMode = getIntent().getBooleanExtra(TUTOR_PLAY, false);
        if (mOpenType == 1) {// 只传名师id，需要请求名师信息
            mTutorId = getIntent().getIntExtra(TUTOR_ID, 0);
            requestTutorInfo();
        } else if (mOpenType == 2) {// 直接传入名师信息
            mTutorInfo = (TutorInfo) getIntent().getSerializableExtra(TUTOR_INFO);
            if (mTutorInfo == null) {
                ToastUtil.showToast(getString(R.string.tutor_info_error));
                finish();
                // Returning here skips the phone receiver registration, so onDestroy's null check
                // on the helper is what keeps unregistering balanced.
                return;
            }
            Timber.v("---onCreate---mTutorInfo = " + mTutorInfo.toString());
            afterGetTutorInfo();
        } else {
            ToastUtil.showToast(getString(R.string.tutor_info_error));
            finish();
            return;
        }


        mPhoneReceiverHelper = new PhoneReceiverHelper(this);
        mPhoneReceiverHelper.setOnListener(new PhoneReceiver.OnPhoneListener() {

            @Override
            public void onPhoneOutCall() {
                Timber.v("---onPhoneOutCall---");
            }

            @Override
            public void onPhoneStateChange(int state) {
                Timber.v("---onPhoneStateChange---state = " + state);
                // Only the ringing state pauses; nothing resumes playback when the call ends.
                if (state == android.telephony.TelephonyManager.CALL_STATE_RINGING) {
                    pauseVideo();
                }
            }
        });
        mPhoneReceiverHelper.register();
    }

    /**
     * Needs mTutorInfo to be non-null. initViews must run first because it creates
     * teacherRelativeAdapter, which the course request's callbacks use.
     */
    private void afterGetTutorInfo(){
        initViews();
        if (mIsPlayMode) {
            // Play mode does the same as tapping the play button on the mask: hide the mask and
            // start the tutor's video directly, without the ad countdown.
            rlVideoTutorMask.setVisibility(View.GONE);
            playVideoUrl(mTutorInfo.videoUrl, false, true);
        }
        requestTutorRelativeCourse(5, 0);
    }

    private void findViews() {
        mVideoView = (VideoView) findViewById(R.id.vv_video);
        mVideoControlLayout = (LinearLayout) findViewById(R.id.ll_video_control);
        mVideoPlayStop = (ImageButton) findViewById(R.id.ib_video_playstop);
        mVideoFullScreen = (ImageView) findViewById(R.id.iv_video_fullscreen);

        mVideoCurrentText = (TextView) findViewById(R.id.tv_video_current);
        mVideoTotalText = (TextView) findViewById(R.id.tv_video_total);
        mVideoSeekBar = (SeekBar) findViewById(R.id.sb_video_seek);
        mVideoLoadLayout = (LinearLayout) findViewById(R.id.ll_video_loading);
        mVideoLoadBar = (ProgressBar) findViewById(R.id.pb_video_load_bar);
        mVideoLoadTips = (TextView) findViewById(R.id.tv_video_load_tips);
        mVideoAd = (ImageView) findViewById(R.id.iv_video_ad);
        mVideoCountdown = (TextView) findViewById(R.id.tv_video_countdown);

        rlVideoTutorMask = (RelativeLayout) findViewById(R.id.rl_video_tutor_mask);
        ivVideoTutorCover = (ImageView) findViewById(R.id.iv_video_tutor_cover);
        tvVideoTutorName = (TextView) findViewById(R.id.tv_video_tutor_name);
        ivVideoTutorSubject = (ImageView) findViewById(R.id.iv_video_tutor_subject);
        tvVideoTutorExperience = (TextView) findViewById(R.id.tv_video_tutor_experience);
        tvVideoTutorViews = (TextView) findViewById(R.id.tv_video_tutor_views);
        ivVideoTutorPlay = (ImageView) findViewById(R.id.iv_video_tutor_play);
        llVideoTutorLikeClickArea = (LinearLayout) findViewById(R.id.ll_video_tutor_like_click_area);
        tvVideoTutorLikeStatus = (TextView) findViewById(R.id.tv_video_tutor_like_status);
        tvVideoTutorLikeNum = (TextView) findViewById(R.id.tv_video_tutor_like_num);

        ivBack = (ImageView) findViewById(R.id.iv_tutor_show_back);
        lsvLoadTutorInfo = (LoadStatusView)findViewById(R.id.lsv_tutor_info_load);
        teacherRelativeRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_tutor_relative);
    }

    /**
     * Sets up only what works without tutor data: the retry hook on the load status view and the
     * back button.
     */
    private void preInitViews(){
        lsvLoadTutorInfo.setRefreshListener(new LoadStatusView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                requestTutorInfo();
            }
        });
        ivBack.setOnClickListener(this);
    }

    /**
     * Binds everything that reads mTutorInfo, so it runs once the tutor is known, from either open
     * path.
     */
    private void initViews() {
        Timber.v("---initViews---");

        mVideoControlLayout.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoPlayStop.setOnClickListener(this);
        mVideoFullScreen.setOnClickListener(this);
        mVideoSeekBar.setOnSeekBarChangeListener(this);

        // An empty cover leaves whatever image the layout provides. RGB_565 uses two bytes per
        // pixel instead of four, and fit() scales to the view size.
        if (!TextUtils.isEmpty(mTutorInfo.cover)) {
            Picasso.with(this).load(mTutorInfo.cover).config(Bitmap.Config.RGB_565)
                    .error(R.mipmap.plan_icon_big_loading).fit().into(ivVideoTutorCover);
        }

        tvVideoTutorName.setText(mTutorInfo.tutorName);
        int res;
        // Subject ids 1 to 9 each have their own badge; any other id, including 0, gets the
        // fallback badge.
        if (mTutorInfo.subjectId == 1) {
            res = R.mipmap.subject_bg_yw;
        } else if (mTutorInfo.subjectId == 2) {
            res = R.mipmap.subject_bg_sx;
        } else if (mTutorInfo.subjectId == 3) {
            res = R.mipmap.subject_bg_yy;
        } else if (mTutorInfo.subjectId == 4) {
            res = R.mipmap.subject_bg_wl;
        } else if (mTutorInfo.subjectId == 5) {
            res = R.mipmap.subject_bg_hx;
        } else if (mTutorInfo.subjectId == 6) {
            res = R.mipmap.subject_bg_sw;
        } else if (mTutorInfo.subjectId == 7) {
            res = R.mipmap.subject_bg_zz;
        } else if (mTutorInfo.subjectId == 8) {
            res = R.mipmap.subject_bg_ls;
        } else if (mTutorInfo.subjectId == 9) {
            res = R.mipmap.subject_bg_dl;
        } else {
            res = R.mipmap.subject_bg_qt;
        }
        ivVideoTutorSubject.setBackgroundResource(res);
        tvVideoTutorExperience.setText(mTutorInfo.experience);
        tvVideoTutorViews.setText(String.format(Locale.getDefault(),"课程累积播放%d次", mTutorInfo.views));
        // likedStatus 1 means the user has liked this tutor; any other value shows the unliked
        // icon.
        setLikeStatus(mTutorInfo.likedStatus == 1);
        tvVideoTutorLikeNum.setText(String.valueOf(mTutorInfo.likes));
        ivVideoTutorPlay.setOnClickListener(this);

        // teacher relative course UI initialize
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);

        DividerItemDecoration mDividerLine = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
        mDividerLine.setDividerItemPadding(15, 15);
        teacherRelativeAdapter = new TutorCourseAdapter(this);
        teacherRelativeRecyclerView.getRefreshableView().setLayoutManager(manager);
        teacherRelativeRecyclerView.getRefreshableView().setHasFixedSize(true);
        teacherRelativeRecyclerView.getRefreshableView().setNestedScrollingEnabled(false);
        teacherRelativeRecyclerView.getRefreshableView().setAdapter(teacherRelativeAdapter);
        // Pulling only from the end of the list triggers onRefreshListener, which appends the next
        // page of courses.
        teacherRelativeRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        teacherRelativeRecyclerView.setScrollingWhileRefreshingEnabled(false);

        // The arguments pick the end loading layout, matching PULL_FROM_END above.
        ILoadingLayout loadingLayout = teacherRelativeRecyclerView.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(getString(R.string.pull_refresh_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_refresh_release));
        teacherRelativeAdapter.setTutor(mTutorInfo);

        teacherRelativeRecyclerView.setOnRefreshListener(onRefreshListener);
        teacherRelativeAdapter.setOnItemClickListener(onRecyclerViewItemClickListener);
    }

    /**
     * Changes only the icon, not mTutorInfo; the click listener is set again on every call, which
     * is harmless because it is always this activity.
     */
    private void setLikeStatus(boolean like){
        llVideoTutorLikeClickArea.setOnClickListener(this);
        if(like){
            tvVideoTutorLikeStatus.setBackgroundResource(R.mipmap.good_click);
        }else{
            tvVideoTutorLikeStatus.setBackgroundResource(R.mipmap.good_unclick);
        }
    }

    // 名师相关课程
    private void requestTutorRelativeCourse(final int limit, final int offset) {
        // Cancelling the previous request under the same tag keeps two pages from arriving out of
        // order and being appended twice.
        VolleyAPI.getInstance().cancelRequest("getTutorCourses");
        // ret is false when the request was not queued, handled after the call.
        boolean ret = VolleyAPI.getInstance().getTutorCourses(
                MyApplication.getInstance().getMyUid(), mTutorInfo.tutorId, limit, offset, "getTutorCourses",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.v("-----onResponse-----" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                                ArrayList<CourseInfo> array = JsonUtil.parseCourseInfoArrayJson(response);
                                // A null parse result skips the return below and falls through to
                                // the failure toast.
                                if (array != null) {
                                    int count = array.size();
                                    // A full batch (count == limit) means more may follow. A short
                                    // batch is added with an end-of-list toast, except on the
                                    // first load, where offset is 0. An empty first load shows
                                    // nothing.
                                    if (count == limit) {
                                        teacherRelativeAdapter.addCourses(array);
                                    } else if (count > 0 && count < limit) {
                                        teacherRelativeAdapter.addCourses(array);
                                        if (offset != 0) {
                                            ToastUtil.showToast("没有更多了哦");
                                        }
                                    } else if (count == 0 && offset != 0) {
                                        ToastUtil.showToast("没有更多了哦");
                                    }
                                    // Every path ends with onRefreshComplete, otherwise the
                                    // pull-to-load indicator would keep spinning.
                                    teacherRelativeRecyclerView.onRefreshComplete();
                                    return;
                                }
                            } else if (jsonObject.has("errno") && jsonObject.optInt("errno")==ConstantCode.SYSTEM_TIME_ERROR) {// 系统时间不准
                                    ToastUtil.showToast(R.string.system_time_error);
                                    teacherRelativeRecyclerView.onRefreshComplete();
                                    return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached on a success status with an unparsable array, on any other
                        // status without the time errno, and on malformed JSON.
                        ToastUtil.showToast("加载失败");
                        teacherRelativeRecyclerView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("-----onErrorResponse-----" + error);
                        ToastUtil.showToast("加载失败");
                        teacherRelativeRecyclerView.onRefreshComplete();
                    }
                });
        if (!ret) {
            ToastUtil.showToast("网络异常");
            teacherRelativeRecyclerView.onRefreshComplete();
        }
    }

    /**
     * Called only while likedStatus is not 1; onClick shows the already-liked toast otherwise.
     */
    private void requestLikeTutor(){
        VolleyAPI.getInstance().cancelRequest("postLikeTutor");
        boolean ret = VolleyAPI.getInstance().postLikeTutor(
                MyApplication.getInstance().getMyUid(), mTutorInfo.tutorId, "postLikeTutor",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.v("---requestLikeTutor---onResponse=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                                // Updates the local copy first so the counter shown and the value
                                // copied into the shared list agree.
                                ++mTutorInfo.likes;
                                mTutorInfo.likedStatus = 1;
                                tvVideoTutorLikeNum.setText(String.valueOf(mTutorInfo.likes));

                                // The result code is set only when this tutor is found in the
                                // shared list, so the caller refreshes only when its own data
                                // changed.
                                for (TutorInfo tutorInfo :
                                        MyApplication.getInstance().mTutorMienArray) {
                                    if (tutorInfo.tutorId == mTutorInfo.tutorId) {
                                        tutorInfo.likes = mTutorInfo.likes;
                                        tutorInfo.likedStatus = mTutorInfo.likedStatus;
                                        setResult(ConstantCode.RESULT_CODE_TUTOR_SHOW_CHANGE);
                                        break;
                                    }
                                }
                                setLikeStatus(true);
                                return;
                            }else if(jsonObject.has("errno")){
                                int errno = jsonObject.getInt("errno");
                                if(errno == ConstantCode.HAVE_LIKED){// 已经点过赞了
                                    ToastUtil.showToast(getString(R.string.have_gave_praise));
                                }else if(errno == ConstantCode.NOT_LOGIN){// 用户已离线
                                    setLikeStatus(false);
                                    ToastUtil.showToast(getString(R.string.account_offline));
                                }else if(errno == ConstantCode.SYSTEM_TIME_ERROR) {// 系统时间不准
                                    setLikeStatus(false);
                                    ToastUtil.showToast(R.string.system_time_error);
                                }else{
                                    setLikeStatus(false);
                                }
                            }else{
                                setLikeStatus(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setLikeStatus(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---requestLikeTutor---error=" + error);
                        setLikeStatus(false);
                    }
                });
        // The liked icon is shown as soon as the request is queued. Callbacks revert it on any
        // errno but 7310, on a reply without errno, on a JSON error or on a network error. errno
        // 7310 keeps it, since the like already exists.
        if(ret){
            setLikeStatus(true);
        }else{
            setLikeStatus(false);
        }
    }

    @Override
    protected void onResume() {
        Timber.v("---onResume---");
        super.onResume();
        // Only the flag update below has an effect on the first or later resumes.
        if (!isFirstIn) {
        }
        isFirstIn = false;
        // A new heart thread starts on every resume; onPause pauses the current one.
        mHeartThread = new HeartThread(mHandler);
        mHeartThread.start();

        mPlayTimeCount = 0;
    }

    @Override
    protected void onPause() {
        Timber.v("---onPause---");
        super.onPause();
        if (mVideoView != null) {
            // The position is read after pausing, so onPrepared can seek back to it when a source
            // is next prepared.
            pauseVideo();
            mVideoCurrent = mVideoView.getCurrentPosition();
        }

        if (mHeartThread != null) {
            mHeartThread.pause();
        }
    }

    @Override
    protected void onDestroy() {
        Timber.v("---onDestroy---");
        super.onDestroy();
        // Teardown order: stop playback, cancel a pending source task, stop the proxy it may have
        // started, then drop the phone listener.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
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

    @Override
    public void onBackPressed() {
        // In landscape, back acts as the fullscreen button and returns to portrait instead of
        // leaving the page.
        if (ScreenUtil.isLandscapeScreen(this) && mVideoFullScreen != null) {
            mVideoFullScreen.callOnClick();
        } else {
            // Leaving stops the ad countdown and cancels all four tagged requests, so none of
            // their callbacks touches views of a finishing page.
            stopAdCountdown();
            VolleyAPI.getInstance().cancelRequest("getTutorCourses");
            VolleyAPI.getInstance().cancelRequest("getTutorInfo");
            VolleyAPI.getInstance().cancelRequest("postLikeTutor");
            VolleyAPI.getInstance().cancelRequest("putTutorView");
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Timber.v("---onClick---" + v);
        switch (v.getId()) {
            case R.id.iv_video_tutor_play:
                rlVideoTutorMask.setVisibility(View.GONE);
                playVideoUrl(mTutorInfo.videoUrl, false, true);
                break;
            case R.id.ll_video_tutor_like_click_area:
                // A like already recorded only shows a toast and sends nothing.
                if(mTutorInfo.likedStatus!=1){
                    requestLikeTutor();
                }else{
                    ToastUtil.showToast(getString(R.string.have_gave_praise));
                }
                break;
            case R.id.iv_tutor_show_back:
                onBackPressed();
                break;
            case R.id.vv_video:
                // During the ad countdown (state 4), taps on the video do nothing, so the controls
                // stay hidden.
                if (mVideoLoadState != 4) {
                    if (mVideoControlLayout.getVisibility() == View.VISIBLE) {
                        mVideoControlLayout.setVisibility(View.GONE);
                        if (ScreenUtil.isLandscapeScreen(this)) {
                            // Hiding the controls in landscape also puts the window back into
                            // immersive mode.
                            setSystemUiVisibility(false);
                            ivBack.setVisibility(View.GONE);
                        }
                    } else {
                        mVideoControlLayout.setVisibility(View.VISIBLE);
                        ivBack.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Reachable only in state 3, the one state that makes the tips view clickable;
            // retrying shows state 2, then runs the ad countdown, which finally plays the tutor's
            // video.
            case R.id.tv_video_load_tips:
                setVideoLoadState(2);
                playAdPlayVideo();
                break;
            case R.id.ib_video_playstop:
                Timber.v("---onClick---mVideoLoadState = " + mVideoLoadState);
                // While linking (state 2) the button is ignored; after a link failure (state 3) it
                // acts as the retry tip.
                if (mVideoLoadState != 2) {
                    if (mVideoLoadState == 3) {
                        mVideoLoadTips.callOnClick();
                        return;
                    }

                    if (mVideoView.isPlaying()) {
                        pauseVideo();
                    } else {
                        startVideo();
                    }
                }
                break;
            // Only the orientation is requested here; the player's size and icons change in
            // onConfigurationChanged.
            case R.id.iv_video_fullscreen:
                if (ScreenUtil.isPortraitScreen(this)) {
                    ScreenUtil.setLandscapeScreen(this);
                } else {
                    ScreenUtil.setPortraitScreen(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.v("---onConfigurationChanged---" + newConfig.orientation);

        // Portrait restores a 202dp tall player and the fullscreen icon; landscape stretches the
        // player container to MATCH_PARENT and swaps in the small-screen icon.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 是竖屏
            // 恢复状态栏
            setSystemUiVisibility(true);

            RelativeLayout layoutVideoAll = (RelativeLayout) findViewById(R.id.rl_video_all);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutVideoAll.getLayoutParams();
            params.height = this.getResources().getDimensionPixelSize(R.dimen.dimen_202dp);
            mVideoView.setLayout(0, 0, 0);

            mVideoFullScreen.setImageResource(R.mipmap.video_fullscreen);
            ivBack.setVisibility(View.VISIBLE);
        } else {
            // 隐藏状态栏
            setSystemUiVisibility(false);

            RelativeLayout layoutVideoAll = (RelativeLayout) findViewById(R.id.rl_video_all);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutVideoAll.getLayoutParams();
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            mVideoView.setLayout(2, 0, 0);

            mVideoFullScreen.setImageResource(R.mipmap.video_smallscreen);
        }
    }

    /**
     * Hiding uses immersive sticky flags, so the status and navigation bars appear briefly on an
     * edge swipe and then hide again by themselves.
     */
    private void setSystemUiVisibility(boolean show) {
        if (show) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        Timber.v("---onErrorCode---" + errorCode);
        switch (errorCode) {
            default:
                break;
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Timber.v("---onCompletion---");
        // Pausing at the end swaps the button to the play icon, so the next tap restarts playback
        // from the current position.
        pauseVideo();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Timber.v("---onPrepared---" + mVideoView.isPlaying());
        if (mVideoView != null) {
            // Seeks to the saved position, 0 for a first play. The seek bar max is set to the
            // duration in milliseconds so progress values and seekTo share one unit.
            mVideoView.seekTo(mVideoCurrent);
            mVideoCurrentText.setText(TimeUtil.formatTime(mVideoView.getCurrentPosition()));
            mVideoTotalText.setText(TimeUtil.formatTime(mVideoView.getDuration()));
            mVideoSeekBar.setMax(mVideoView.getDuration());
            mVideoSeekBar.setProgress(mVideoView.getCurrentPosition());
        }
        // Clears the loading overlay even while the seek above may still be running;
        // onSeekComplete clears it again.
        setVideoLoadState(0);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Timber.v("---onSeekComplete---");
        setVideoLoadState(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs both for drags and for the heart tick's setProgress, so the current-time text
        // always follows the thumb.
        mVideoCurrentText.setText(TimeUtil.formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Timber.v("---onStartTrackingTouch---");
        mIsTrackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Timber.v("---onStopTrackingTouch---");
        mIsTrackingTouch = false;
        // A seek is applied only in the playable state; it shows the buffering overlay (state 5)
        // until onSeekComplete sets state 0.
        if (mVideoLoadState == 0) {
            mVideoView.seekTo(seekBar.getProgress());
            setVideoLoadState(5);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Timber.v("---onInfo---" + what);
        // Buffering start and end map to states 5 and 0; returning true marks the info event as
        // handled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setVideoLoadState(5);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setVideoLoadState(0);
        }
        return true;
    }

    // 0：可播放，1：开始加载，2：链接视频中，3：链接视频失败，4：广告倒计时，5：缓冲中
    private int mVideoLoadState = 0;

    /**
     * Stores the state first, so click handlers see it, then sets overlay visibility for it.
     * States 1 to 3 show the ad image behind the loading layout, state 5 shows the loader without
     * it, and any other value is stored but changes no view.
     */
    private void setVideoLoadState(int state) {
        mVideoLoadState = state;
        switch (state) {
            case 0:
                mVideoLoadLayout.setVisibility(View.GONE);
                mVideoAd.setVisibility(View.GONE);
                mVideoCountdown.setVisibility(View.GONE);
                break;
            case 1:
                mVideoLoadLayout.setVisibility(View.VISIBLE);
                mVideoLoadBar.setVisibility(View.VISIBLE);
                mVideoLoadTips.setVisibility(View.VISIBLE);
                mVideoAd.setVisibility(View.VISIBLE);
                mVideoLoadTips.setClickable(false);
                mVideoLoadTips.setText("加载中...");
                mVideoCountdown.setVisibility(View.GONE);
                break;
            case 2:
                mVideoLoadLayout.setVisibility(View.VISIBLE);
                mVideoLoadBar.setVisibility(View.VISIBLE);
                mVideoLoadTips.setVisibility(View.VISIBLE);
                mVideoAd.setVisibility(View.VISIBLE);
                mVideoLoadTips.setClickable(false);
                mVideoLoadTips.setText("链接视频中...");
                mVideoCountdown.setVisibility(View.GONE);
                break;
            case 3:
                mVideoLoadLayout.setVisibility(View.VISIBLE);
                mVideoLoadBar.setVisibility(View.GONE);
                mVideoLoadTips.setVisibility(View.VISIBLE);
                mVideoAd.setVisibility(View.VISIBLE);
                mVideoLoadTips.setText("链接视频失败，点击重新链接");
                mVideoLoadTips.setClickable(true);
                // Only the failed state makes the tips clickable, which routes a tap to the retry
                // case in onClick.
                mVideoLoadTips.setOnClickListener(this);
                mVideoCountdown.setVisibility(View.GONE);
                break;
            case 4:
                mVideoLoadLayout.setVisibility(View.GONE);
                mVideoAd.setVisibility(View.VISIBLE);
                mVideoControlLayout.setVisibility(View.GONE);// 广告播放时不显示
                mVideoCountdown.setVisibility(View.VISIBLE);
                break;
            case 5:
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

    private void startVideo() {
        if(mVideoView!=null){
            mVideoView.start();
            // false selects the stop icon, meaning the video is playing; pauseVideo passes true
            // for the play icon.
            setVideoPlayStopState(false);
        }
    }

    private void pauseVideo() {
        if(mVideoView!=null){
            mVideoView.pause();
            setVideoPlayStopState(true);
        }
    }

    private void stopVideo() {
        if(mVideoView!=null){
            mVideoView.stopPlayback();
        }
    }

    private void setVideoPlayStopState(boolean stop) {
        if (stop) {
            mVideoPlayStop.setBackgroundResource(R.mipmap.video_play);
        } else {
            mVideoPlayStop.setBackgroundResource(R.mipmap.video_stop);
        }
    }

    private AsynVideoSetDataSource mAsynVideoSetDataSource = null;

    private void playVideoUrl(String videoUrl, boolean isProxy, boolean isOnlineVideoUrl) {
        // The URL and online flag go into fields because the background task reads them there
        // rather than from its parameters. State 1 shows the loader until onPrepared sets state 0.
        mVideoUrl = videoUrl;
        mIsOnlineVideoUrl = isOnlineVideoUrl;
        mAsynVideoSetDataSource = new AsynVideoSetDataSource();
        mAsynVideoSetDataSource.execute(isProxy, isOnlineVideoUrl);
        setVideoLoadState(1);
    }

    private class AsynVideoSetDataSource extends AsyncTask<Boolean, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Timber.v("---onPreExecute---");
        }

        @Override
        protected String doInBackground(Boolean... params) {
            String back = null;
            // Any proxy from an earlier video is stopped before a new one is built.
            if (mProxy != null) {
                mProxy.stopProxy();
            }
            boolean isProxy = params[0];
            boolean isOnlineVideoUrl = params[1];
            if (isProxy) {
                Timber.v("---doInBackground---走代理服务器 isOnline：" + isOnlineVideoUrl);
                if (mProxy != null) {
                    mProxy.stopProxy();
                }
                if (isOnlineVideoUrl) {
                    // The cache file is named by the MD5 of the URL, so the same video reuses its
                    // cache. An empty cache path returns null and the loader stays in state 1.
                    String md5 = MidroVideoUrl.getMd5(mVideoUrl);
                    String cachePath = MovieFile.getExternalCachePath(TutorShowActivity.this, md5);
                    Timber.v("---doInBackground---cachePath：" + cachePath);
                    if (TextUtils.isEmpty(cachePath)) {
                        return back;
                    }
                    mProxy = new HttpGetProxy(TutorShowActivity.this, mVideoUrl, cachePath, md5, isOnlineVideoUrl,
                            TutorShowActivity.this);
                } else {
                    mProxy = new HttpGetProxy(TutorShowActivity.this, mVideoUrl, null);
                }
                back = mProxy.getLocalURL();
                // A task cancelled meanwhile (the page left or another video chosen) hands on no
                // result, so the proxy it made is stopped here.
                if (isCancelled()) {
                    mProxy.stopProxy();
                }
            } else {
                Timber.v("---doInBackground---不走代理服务器 isOnline：" + isOnlineVideoUrl);
                // Without a proxy the video URL is played directly.
                back = mVideoUrl;
            }

            return back;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Timber.v("---onPostExecute--- result: " + result);
            if (result != null) {
                if( mVideoView!=null){
                    mVideoView.setVideoURI(Uri.parse(result));
                    // A view is reported each time a source is set, including replays through
                    // retry.
                    putTutorView();
                }

                Timber.v("---onPostExecute--- isFront: " + isFront);
                // If the page went to the background while the task ran, the new source is paused
                // at once and its position saved for onPrepared.
                if(!isFront && mVideoView!=null){
                    pauseVideo();
                    mVideoCurrent = mVideoView.getCurrentPosition();
                }
            }
        }

    }

    /**
     * Resolves a download URL before playing. A pending source task is cancelled and current
     * playback stopped first; the URL then plays through the caching proxy. A failure shows state
     * 3 with the play icon.
     */
    private void playVideo(String videoPath, String videoFrom, String ccVid) {
        Timber.v("---playVideo---" + videoPath + ", " + videoFrom + ", " + ccVid);
        if (mAsynVideoSetDataSource != null) {
            mAsynVideoSetDataSource.cancel(true);
        }
        stopVideo();
        setVideoLoadState(2);
        setVideoPlayStopState(false);
        VideoDownloadUtil.getCommonVideoDownloadUrl(videoPath, videoFrom, ccVid, new VideoDownloadUtil.OnGetDownloadUrlListener() {

            @Override
            public void onSuccess(String url) {
                // The callback may arrive after the page is closing, so it stops before touching
                // views or starting a proxy.
                if (TutorShowActivity.this.isFinishing()) {
                    Timber.v("---playVideo---onSuccess---isFinishing return");
                    return;
                }
                playVideoUrl(url, true, true);
            }

            @Override
            public void onError(int errorCode) {
                if (TutorShowActivity.this.isFinishing()) {
                    Timber.v("---playVideo---onError---isFinishing return");
                    return;
                }
                Timber.v("---playVideo---onError---error = " + errorCode);
                setVideoLoadState(3);
                setVideoPlayStopState(true);
            }
        });
    }

    private void playAdPlayVideo() {
        // Any pending tick is removed first so two countdowns never run at once and
        // double-decrement the counter.
        stopAdCountdown();
        mAdCountdownNum = AD_COUNTDOWN_SEC;
        setVideoLoadState(4);
        mHandler.postDelayed(mRunnable, 0);
    }

    /**
     * Counts down by one per second while the counter is 0 or more. Starting from 3 it shows 3, 2,
     * 1 and 0, then on the fifth run, with the counter at -1, clears the overlay and plays the
     * tutor's video.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            Timber.v("---runnable---" + mAdCountdownNum);
            if (mAdCountdownNum >= 0) {
                mVideoCountdown.setText(String.valueOf(mAdCountdownNum));
                mHandler.postDelayed(mRunnable, 1000);
                --mAdCountdownNum;
            } else {
                setVideoLoadState(0);
                playVideoUrl(mTutorInfo.videoUrl, false, true);
            }
        }
    };

    private void stopAdCountdown() {
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Reports one view of this tutor; the queue result is ignored and failures are only logged. On
     * status 1 the view count rises locally and in the shared list, with the result code set when
     * the tutor is found there.
     */
    private void putTutorView() {
        VolleyAPI.getInstance().cancelRequest("putTutorView");
        VolleyAPI.getInstance().putTutorView(MyApplication.getInstance().getMyUid(), mTutorInfo.tutorId,
                "putTutorView",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.v("---putTutorView--- response: "+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt gives 0 for a missing status, so a reply without one counts
                            // as not successful.
                            if (jsonObject.optInt("status") == 1) {
                                mTutorInfo.views++;
                                for(TutorInfo tutorInfo : MyApplication.getInstance().mTutorMienArray) {
                                    if (tutorInfo.tutorId == mTutorInfo.tutorId) {
                                        tutorInfo.views = mTutorInfo.views;
                                        setResult(ConstantCode.RESULT_CODE_TUTOR_SHOW_CHANGE);
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---putTutorView--- error: "+error);
                    }
                });
    }

    private void requestTutorInfo() {
        VolleyAPI.getInstance().cancelRequest("getTutorInfo");
        boolean ret = VolleyAPI.getInstance().getTutorInfo(
                MyApplication.getInstance().getMyUid(),
                mTutorId, "getTutorInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.v("---requestTutorInfo---response = "+response);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("status") == 1) {
                                JSONArray dataJson = json.optJSONArray("data");
                                // Exactly one tutor object must come back; an empty array, a
                                // longer array or a null parse all fall through to the fail
                                // status.
                                if (dataJson != null && dataJson.length() == 1) {
                                    mTutorInfo = JsonUtil.parseTutorInfoJson(dataJson.getJSONObject(0));
                                    if(mTutorInfo!=null){
                                        lsvLoadTutorInfo.setStatus(LoadStatusView.GONE);
                                        // The load status view is hidden before the page is built,
                                        // and this same path runs again when the user retries from
                                        // the fail status.
                                        afterGetTutorInfo();
                                        return;
                                    }
                                }
                            }else if(json.has("errno") && json.optInt("errno")==ConstantCode.SYSTEM_TIME_ERROR){
                                lsvLoadTutorInfo.setStatus(LoadStatusView.TIP_FAIL);
                                ToastUtil.showToast(R.string.system_time_error);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lsvLoadTutorInfo.setStatus(LoadStatusView.TIP_FAIL);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---requestTutorInfo---error = " + error);
                        lsvLoadTutorInfo.setStatus(LoadStatusView.TIP_FAIL);
                    }
                });
        // LOADING is set when the request is queued. Callbacks later set GONE on a parsed tutor and
        // TIP_FAIL on every failure path.
        if(ret){
            lsvLoadTutorInfo.setStatus(LoadStatusView.LOADING);
        }else{
            lsvLoadTutorInfo.setStatus(LoadStatusView.TIP_FAIL);
        }
    }
}
