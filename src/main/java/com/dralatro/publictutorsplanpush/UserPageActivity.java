/*
 * Shows the page of the user picked from a ranking: a header with avatar, masked name and cover,
 * and a list holding a five-week study-time chart and that user's courses. The target comes from
 * the application singleton's selected ranking entry and is read once in onCreate. Two request
 * helpers fill the chart list and the course list, which are shared with the adapter and redrawn
 * through its observers. Login, logout and network changes restart, clear or flag those requests.
 * The page owner can pick or take a photo, crop it and upload it as the cover, with dialogs
 * showing progress and offering a retry.
 */
package com.dralatro.publictutorsplanpush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.adapter.UserPagerAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.callback.RecyclerItemObserver;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.FiveWeekStudyTimeInfo;
import com.dralatro.data.RankingInfo;
import com.dralatro.dialog.BaseDialog;
import com.dralatro.dialog.DoingFixDialog;
import com.dralatro.dialog.NormalDialog;
import com.dralatro.helper.PhotoSelectHelper;
import com.dralatro.helper.PullRequestPromptHelper;
import com.dralatro.helper.RequestPromptHelper;
import com.dralatro.helper.ShieldHelper;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.ImageUtil;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.ImageSelectDialog;
import com.dralatro.widget.PullToRefreshRecyclerView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Listens to its own buttons and to the collapsing app bar; all view fields are set in onCreate
 * before any helper or listener can use them.
 */
public class UserPageActivity extends MonitorActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Result code handed back to the calling activity after a cover upload succeeds, with the new
     * cover's file path under RESULT_EXTRA_KEY.
     */
    private final int RESULT_CODE_SETTING_COVER = 3;
    private final String RESULT_EXTRA_KEY = "coverPath";

    View toolbar;
    TextView goBackShrink;
    View goBackStretch;
    ImageView userAvatar;
    TextView title;
    ImageView coverView;
    View coverSetting;

    /**
     * List with pull-to-refresh; only pulling from the end is enabled, and that pull loads the
     * next page of courses.
     */
    PullToRefreshRecyclerView userPageList;
    UserPagerAdapter userPagerAdapter;
    RequestPromptHelper fiveWeekRequestPromptHelper;
    PullRequestPromptHelper userCourseRequestPromptHelper;
    RecyclerItemObserver fiveWeekStudyTimeObserver;

    RankingInfo targetRankingInfo;
    /**
     * Both lists are handed to the adapter by reference, so the helpers change them in place and
     * then notify the adapter rather than replacing them.
     */
    ArrayList<FiveWeekStudyTimeInfo> fiveWeekStudyTimeInfos = new ArrayList<>();
    ArrayList<CourseInfo> courseInfoArray = new ArrayList<>();

    /**
     * With PULL_FROM_END the list only pulls up at its bottom, which drives paging in
     * pullToRefreshLsr.
     */
    final PullToRefreshBase.Mode PULL_MODE = PullToRefreshBase.Mode.PULL_FROM_END;
    Bitmap coverBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        toolbar = findViewById(R.id.toolbar);

        goBackShrink = (TextView) findViewById(R.id.go_back_shrink);
        goBackShrink.setOnClickListener(this);

        goBackStretch = findViewById(R.id.go_back_stretch);
        goBackStretch.setOnClickListener(this);

        userAvatar = (ImageView) findViewById(R.id.user_avast);
        userAvatar.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);

        coverView = (ImageView) findViewById(R.id.cover_view);
        coverSetting = findViewById(R.id.cover_setting);
        coverSetting.setOnClickListener(this);

        // The target must be read before the header is filled and before the adapter gets it; a
        // null target leaves the header at its layout defaults.
        initRankingInfo();
        initViewByRankingInfo();

        userPagerAdapter = new UserPagerAdapter(this, courseInfoArray, fiveWeekStudyTimeInfos);
        userPagerAdapter.setRankingInfo(targetRankingInfo);
        userPageList = (PullToRefreshRecyclerView) findViewById(R.id.user_page_recycler_view);
        userPageList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        userPageList.getRefreshableView().setAdapter(userPagerAdapter);
        userPageList.setScrollingWhileRefreshingEnabled(false);
        userPageList.setMode(PULL_MODE);
        userPageList.setOnRefreshListener(pullToRefreshLsr);

        // Labels are set only on the end loading layout, since the start layout is never shown in
        // this pull mode.
        ILoadingLayout loadingLayout = userPageList.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(getString(R.string.pull_refresh_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_refresh_release));

        // Chart redraws go through this observer instead of notifyDataSetChanged, so only the
        // chart item is refreshed.
        fiveWeekStudyTimeObserver = userPagerAdapter.getChartChangeObserver();

        fiveWeekRequestPromptHelper = new FiveWeekStudyTimeRequestHelper(this, userPagerAdapter.getChartPromptChangeObserver());
        userCourseRequestPromptHelper = new UserCourseRequestHelper(this, userPagerAdapter.getFooterPromptChangeObserver(),
                userPageList);
        // Retry buttons in the chart and footer restart the first page with offset 0 and isPull
        // false, the same call as the initial load.
        userPagerAdapter.setRequestChartInfoAgainClickLsr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiveWeekRequestPromptHelper.startRequest(0, false);
            }
        });
        userPagerAdapter.setRequestCourseAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userCourseRequestPromptHelper.startRequest(0, false);
            }
        });

        // Both requests start at once; each helper owns its own prompt state and Volley tag, so
        // neither waits for the other.
        fiveWeekRequestPromptHelper.startRequest(0, false);
        userCourseRequestPromptHelper.startRequest(0, false);

        mPhotoSelectHelper = new PhotoSelectHelper(this, getPhotoSavePath(), 1000, 600, 5, 3);
    }

    private void initRankingInfo() {
        targetRankingInfo = MyApplication.getInstance().selectedRankingInfo;
    }

    /**
     * Called again from onLogin, so it must only set views and never add listeners, which would
     * pile up on each login.
     */
    private void initViewByRankingInfo() {
        if (targetRankingInfo != null) {
            // The cover button shows only when the signed-in uid equals the target uid; otherwise
            // the page is read-only.
            if (MyApplication.getInstance().getMyUid() != targetRankingInfo.uid) {
                coverSetting.setVisibility(View.GONE);
            } else {
                coverSetting.setVisibility(View.VISIBLE);
            }
            if (targetRankingInfo.avatar != null && !targetRankingInfo.avatar.isEmpty()) {

                Picasso.with(this)
                        .load(targetRankingInfo.avatar)
                        .error(R.mipmap.avast_default_big)
                        .placeholder(R.mipmap.avast_default_big)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .into(userAvatar);
            }
            // The user name is masked by ShieldHelper before going into both the expanded title
            // and the collapsed back button.
            String titleString = getString(R.string.user_page_title, ShieldHelper.shieldAccountName(targetRankingInfo.userName));
            title.setText(titleString);
            goBackShrink.setText(titleString);

            if (targetRankingInfo.cover != null && !targetRankingInfo.cover.isEmpty()) {
                RequestCreator picassoRequest;
                // The cover may be a local file path, as after an upload, or a remote URL; an
                // existing file is loaded directly, anything else goes to Picasso as a URL.
                File local = new File(targetRankingInfo.cover);
                if (local.exists()) {
                    picassoRequest = Picasso.with(this)
                            .load(local);
                } else {
                    picassoRequest = Picasso.with(this)
                            .load(targetRankingInfo.cover);
                }
                picassoRequest
                        .error(R.color.colorPrimary)
                        .placeholder(R.color.colorPrimary)
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .fit()
                        .into(coverView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == goBackStretch || v == goBackShrink){
            onBackPressed();
        }else if(v == coverSetting){
            showImageSelectDialog();
        }else if(v == userAvatar){
            // Scrolling is only asked for when the list has laid out children, so a tap on the
            // avatar before data arrives does nothing.
            if(userPageList != null && userPageList.getRefreshableView().getChildCount() > 0){
                userPageList.getRefreshableView().smoothScrollToPosition(0);
            }
        }
    }

    /**
     * verticalOffset is 0 when fully expanded and its magnitude equals the total scroll range when
     * fully collapsed; for a range of 300 the toolbar shows only at an offset of -300 or beyond.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            toolbar.setVisibility(View.GONE);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(coverBitmap != null){
            coverBitmap.recycle();
        }

        // These tags must match the tags passed in both onStartRequest methods and in
        // requestUploadCover, or the requests outlive the page.
        VolleyAPI.getInstance().cancelRequest("getUserPageUserCourse");
        VolleyAPI.getInstance().cancelRequest("getUserPageFiveWeekStudyTime");
        VolleyAPI.getInstance().cancelRequest("postUserPageCover");
        // Dismissing the dialog here keeps a progress or retry dialog from outliving the window.
        setDialogState(0);
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // The header is redrawn because the cover button depends on the now-known uid, and both
        // lists are reloaded from offset 0.
        initViewByRankingInfo();
        userPagerAdapter.notifyUserLogin();
        userPageList.requestFocus();
        fiveWeekRequestPromptHelper.startRequest(0, false);
        userCourseRequestPromptHelper.startRequest(0, false);
    }

    @Override
    public void onExit() {
        super.onExit();

        // In-flight fetches are cancelled first so a late response cannot refill the lists after
        // they are cleared for the signed-out state.
        VolleyAPI.getInstance().cancelRequest("getUserPageUserCourse");
        VolleyAPI.getInstance().cancelRequest("getUserPageFiveWeekStudyTime");
        // Each clear and notify runs only if the list holds data, saving a redraw when nothing
        // would change.
        if(!courseInfoArray.isEmpty()){
            courseInfoArray.clear();
            userPagerAdapter.notifyDataSetChanged();
        }
        userCourseRequestPromptHelper.notifyUserExit();
        if(!fiveWeekStudyTimeInfos.isEmpty()){
            fiveWeekStudyTimeInfos.clear();
            fiveWeekStudyTimeObserver.notifyItemDataChange();
        }
        fiveWeekRequestPromptHelper.notifyUserExit();
        userPagerAdapter.notifyUserExit();
    }

    @Override
    public void onNetworkChange(int networkState) {
        super.onNetworkChange(networkState);
        // Without a network the helpers only hear whether each list is empty; once a network is
        // back, only lists still empty are fetched again, so data already shown is not reloaded.
        if(networkState == NetworkReceiver.NETWORK_NONE){
            fiveWeekRequestPromptHelper.notifyNetworkChange(networkState, fiveWeekStudyTimeInfos.isEmpty());
            userCourseRequestPromptHelper.notifyNetworkChange(networkState, courseInfoArray.isEmpty());
        }else{
            if(fiveWeekStudyTimeInfos.isEmpty()){
                fiveWeekRequestPromptHelper.startRequest(0, false);
            }
            if(courseInfoArray.isEmpty()){
                userCourseRequestPromptHelper.startRequest(0, false);
            }
        }
    }

    /**
     * Loads the target's five-week study time; it always asks for the full set, so the start
     * offset and pull flag are ignored.
     */
    private class FiveWeekStudyTimeRequestHelper extends RequestPromptHelper{

        public FiveWeekStudyTimeRequestHelper(Activity activity, PromptChangeObserver promptObserver) {
            super(activity, promptObserver);
        }

        @Override
        protected boolean onStartRequest(int startOffset, boolean isPull, Response.Listener<String> responseLsr, Response.ErrorListener errorListener) {
            int myUid = MyApplication.getInstance().getMyUid();
            // With no target the uid -1 is sent in its place; the request is still made.
            int targetUserId = -1;
            if(targetRankingInfo != null){
                targetUserId = targetRankingInfo.uid;
            }
            return VolleyAPI.getInstance().getStudyFiveWeeks(myUid, targetUserId, -1,
                    "getUserPageFiveWeekStudyTime", responseLsr, errorListener);
        }

        @Override
        protected boolean onRequestSuccess(boolean isAppend, String response) {
            Timber.v("---getFiveWeekStudyTime---" + response);

            ArrayList<FiveWeekStudyTimeInfo> studyTimeInfoArray = JsonUtil.parseFiveWeekStudyTimeArrayJson(response);
            if(studyTimeInfoArray != null){
                fiveWeekStudyTimeInfos.clear();
                fiveWeekStudyTimeInfos.addAll(studyTimeInfoArray);
                fiveWeekStudyTimeObserver.notifyItemDataChange();
            }
            // Returns whether the chart has no data after the update; a failed parse keeps earlier
            // data, so this can be false even when the parse gave null.
            return fiveWeekStudyTimeInfos.isEmpty();
        }

        @Override
        protected void onRequestFail(String failString, boolean isAppend, boolean isPull) {
            super.onRequestFail(failString, isAppend, isPull);
            Timber.v("---getFiveWeekStudyTime---" + failString);
            // An outdated login clears any chart shown so another user's data does not stay on
            // screen; other failures keep the old data.
            if(failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE)
                    && !fiveWeekStudyTimeInfos.isEmpty()){
                fiveWeekStudyTimeInfos.clear();
                fiveWeekStudyTimeObserver.notifyItemDataChange();
            }
        }
    }

    /**
     * Loads the target's courses page by page, using the number of courses already held as the
     * offset for the next page.
     */
    private class UserCourseRequestHelper extends PullRequestPromptHelper{

        public UserCourseRequestHelper(Activity activity, PromptChangeObserver promptObserver, PullToRefreshRecyclerView pullToRefreshRecyclerView) {
            super(activity, promptObserver, pullToRefreshRecyclerView);
        }

        @Override
        protected boolean onStartRequest(int startOffset, boolean isPull, Response.Listener<String> responseLsr, Response.ErrorListener errorListener) {
            // Negative offsets are clamped to 0, so any offset at or below zero asks for the first
            // page.
            if(startOffset <= 0){
                startOffset = 0;
            }
            int myUid = MyApplication.getInstance().getMyUid();
            int targetUserId = -1;
            if(targetRankingInfo != null){
                targetUserId = targetRankingInfo.uid;
            }
            return VolleyAPI.getInstance().getUserCourses(myUid, targetUserId, 2, -1, startOffset,
                    "getUserPageUserCourse", responseLsr, errorListener);
        }

        @Override
        protected boolean onRequestSuccess(boolean isAppend, String response) {
            boolean isNoMoreData = false;
            Timber.v("---getUserCourse---" + response);
            // A fresh load (isAppend false) clears the list before adding, so a reload replaces
            // rather than duplicates. An append that returns null or nothing counts as the end: a
            // toast is shown and the list is kept as is. For example, with 20 courses held, an
            // empty append leaves 20 and returns false.
            ArrayList<CourseInfo> userCourseInfo = JsonUtil.parseCourseInfoArrayJson(response);
            if(!isAppend){
                courseInfoArray.clear();
            }
            if(isAppend && (userCourseInfo == null || userCourseInfo.isEmpty())){
                isNoMoreData = true;
            }
            if(isNoMoreData){
                ToastUtil.showToast(getString(R.string.have_no_next_page));
            }else if(userCourseInfo != null){
                courseInfoArray.addAll(userCourseInfo);
            }
            userPagerAdapter.notifyDataSetChanged();
            // The returned flag is true only when no courses remain after this response.
            return courseInfoArray.isEmpty();
        }

        @Override
        protected void onRequestFail(String failString, boolean isAppend, boolean isPull) {
            super.onRequestFail(failString, isAppend, isPull);
            Timber.v("---getUserCourse---" + failString);
            // As with the chart, only an outdated login clears the course list; the list is left
            // as it was after any other failure.
            if(failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE)
                    && !courseInfoArray.isEmpty()){
                courseInfoArray.clear();
                userPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    PullToRefreshBase.OnRefreshListener2<RecyclerView> pullToRefreshLsr =
            new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    // Pull-down cannot start in PULL_FROM_END mode, but if it is called it just
                    // ends the refresh at once so the spinner never sticks.
                    userPageList.onRefreshComplete();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    // The offset is the current course count, e.g. 20 held gives offset 20, and
                    // isPull true lets the helper finish the pull animation when the request ends.
                    userCourseRequestPromptHelper.startRequest(courseInfoArray.size(), true);
                }
            };

    /** --------------------------------------上传封面---------------------------------------*/

    private PhotoSelectHelper mPhotoSelectHelper;
    private ImageSelectDialog mImageSelectDialog;
    private BaseDialog mDialog;

    /**
     * Each choice closes the selector; pick and take hand off to the photo helper, whose result
     * comes back in onActivityResult.
     */
    private ImageSelectDialog.OnDialogClickListener mOnDialogClickListener = new ImageSelectDialog.OnDialogClickListener() {

        @Override
        public void onPickPhoto() {
            mPhotoSelectHelper.openPickPhoto();
            dismissImageSelectDialog();
        }

        @Override
        public void onTakePhoto() {
            mPhotoSelectHelper.openTakePhoto();
            dismissImageSelectDialog();
        }

        @Override
        public void onCancelPhoto() {
            dismissImageSelectDialog();
        }
    };

    /**
     * The field is nulled after dismiss so a later show starts a fresh dialog and a second dismiss
     * is a no-op.
     */
    private void dismissImageSelectDialog() {
        if (mImageSelectDialog != null) {
            mImageSelectDialog.dismiss();
            mImageSelectDialog = null;
        }
    }

    private void showImageSelectDialog() {
        // Any open selector is closed first, so repeated taps never stack two dialogs.
        dismissImageSelectDialog();

        mImageSelectDialog = new ImageSelectDialog(this);
        mImageSelectDialog.setOnDialogClickListener(mOnDialogClickListener);
        mImageSelectDialog.show();
    }

    /**
     * One fixed file in the external cache is both the crop output and the upload source, so each
     * new cover overwrites the last.
     */
    private String getPhotoSavePath() {
        return getExternalCacheDir().getPath() + "/cover.jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.v("---onActivityResult---requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        // A pick and a take each lead to a crop step; only a successful crop result starts the
        // upload. Other request codes are ignored.
        switch (requestCode) {
            case PhotoSelectHelper.REQUEST_CODE_PHOTO_PICK:
                mPhotoSelectHelper.cropAfterPick(requestCode, resultCode, data);
                break;
            case PhotoSelectHelper.REQUEST_CODE_PHOTO_TAKE:
                mPhotoSelectHelper.cropAfterTake(requestCode, resultCode, data);
                break;
            case PhotoSelectHelper.REQUEST_CODE_PHOTO_CROP:
                // afterCrop returning true means the cropped image is at the save path, which is
                // then uploaded.
                boolean ret = mPhotoSelectHelper.afterCrop(requestCode, resultCode, data);
                if (ret) {
                    requestUploadCover(getPhotoSavePath());
                }
                break;
        }
    }

    private void requestUploadCover(String coverPath) {
        Timber.v("---requestUploadCover---" + coverPath);
        // Uploading needs a signed-in user and an existing file; if either check fails the method
        // returns with no dialog shown.
        if (!MyApplication.getInstance().isLogin() || TextUtils.isEmpty(coverPath)) {
            return;
        }
        File file = new File(coverPath);
        if (!file.exists()) {
            return;
        }
        // The returned flag tells whether the request was queued; a queued request shows the
        // progress dialog, a refused one goes straight to the retry dialog.
        boolean ret = VolleyAPI.getInstance().postUserCover(MyApplication.getInstance().getMyUid(), getPhotoSavePath(),
                "postUserPageCover", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Timber.v("---requestUploadAvatar---response = " + response);
                        try {
                            // A status of 1 is success: the cover view shows the local file, the
                            // dialog is closed, and the path is set as the activity result for the
                            // caller.
                            if (response.getInt("status") == 1) {
                                coverView.setImageBitmap(ImageUtil.getBitmapFromLocal(UserPageActivity.this, getPhotoSavePath()));
                                setDialogState(0);
                                Intent intent = new Intent();
                                intent.putExtra(RESULT_EXTRA_KEY, getPhotoSavePath());
                                setResult(RESULT_CODE_SETTING_COVER, intent);
                                return;
                            }
                            if (response.has("errno")) {
                                int error = response.getInt("errno");
                                // A not-logged-in error clears the account and sends the user to
                                // log in, closing the dialog without offering a retry.
                                if (error == ConstantCode.NOT_LOGIN) {
                                    LoginUtil.clearAccountInfoAndReLogin(UserPageActivity.this);
                                    setDialogState(0);
                                    return;
                                } else {
                                    String errMsg = response.optString("errmsg");
                                    ToastUtil.showToast(errMsg);
                                }
                            } else {
                                ToastUtil.showToast("上传失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached on a server error message, a response with no errno, or a JSON
                        // parse error; each ends with the retry dialog.
                        setDialogState(4);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---requestUploadAvatar---error = " + error);
                        setDialogState(4);
                    }
                });
        if (ret) {
            setDialogState(3);
        } else {
            setDialogState(4);
        }
    }

    /**
     * Left closes the retry dialog; right uploads the same saved file again, which replaces the
     * dialog with the progress one.
     */
    private BaseDialog.OnBaseDialogClickListener dialogPostCoverAgainClickLsr = new BaseDialog.OnBaseDialogClickListener() {
        @Override
        public void onLeftClick(TextView leftTextView) {
            setDialogState(0);

        }

        @Override
        public void onRightClick(TextView rightTextView) {
            requestUploadCover(getPhotoSavePath());
        }
    };

    // 0: no dialog, 3: uploading cover, 4: upload failed with retry prompt
    private void setDialogState(int state) {
        Timber.v("---setDialogState---" + state);
        switch (state) {
            case 0:
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;
            case 3:
                setDialogState(0);
                mDialog = new DoingFixDialog(this);
                ((DoingFixDialog)mDialog).setTip("正在上传封面");
                mDialog.show();
                break;
            case 4:
                setDialogState(0);
                mDialog = new NormalDialog(this);
                ((NormalDialog)mDialog).setTitle("上传封面失败");
                ((NormalDialog)mDialog).setMessage("重试？");
                // Touching outside does not close the retry dialog, so the user must pick retry or
                // cancel.
                mDialog.setIsTouchOutsideCancel(false);
                mDialog.setOnBaseDialogClickListener(dialogPostCoverAgainClickLsr);
                mDialog.show();
                break;
        }
    }
}
