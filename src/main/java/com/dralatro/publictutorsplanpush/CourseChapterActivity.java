/*
 * Shows one course package: it fetches the course by id, renders its header, price and buy/learn
 * button, and offers three tabs for introduction, video catalog and learner comments. The parsed
 * course is stored in MyApplication.mCurCourseInfo, and setCourseInfoViews, onResume and the
 * button handlers read it back from the application singleton. Course loading runs through
 * setLoadState, which swaps the whole page for a LoadingStatusView while loading or failed.
 * Comment paging runs through two paths: a first page of 10 (commentId 0) that replaces the list,
 * and load-more pages keyed by the last shown comment id that append, each driving its own view
 * state switch.
 */
package com.dralatro.publictutorsplanpush;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.adapter.ShareAppsAdapter;
import com.dralatro.adapter.VideoCatalogAdapter;
import com.dralatro.adapter.VideoEvaluationAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.CommentInfo;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.VideoInfo;
import com.dralatro.dialog.LoginDialog;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.utils.TypeGenreUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.DividerItemDecoration;
import com.dralatro.widget.LoadingStatusView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 *
 * Description 课程包详情界面
 */
public class CourseChapterActivity extends BaseActivity implements View.OnClickListener,
        VideoCatalogAdapter.onAdapterItemClickListener{



	/**
	 * Values of CourseInfo.joinStatus as compared here: STATUS_BUY_NOW picks the buy label, and
	 * STATUS_START_LEARN unlocks every chapter and the comment button.
	 */
	public static final int STATUS_BUY_NOW = 0;
	public static final int STATUS_START_LEARN = 1;

	Toolbar toolbar;
	CoordinatorLayout coordinatorLayout;

	ImageView ivCourseBookFace;		// 课程包图标
	RelativeLayout rlCoursechapterBookFace;
	TextView tvCourseName;				// 课程包名称
	TextView tvCourseFrom;				// 课程包来源
	RecyclerView rlCourseCatalogRecyclerView;	// 课程包目录
	ImageView ivCourseActivityBack;
	ImageView ivCourseActivityShare;
	TextView tvCoursePeriod;
	TextView tvPeriodOfValidity;
	TextView tvCourseIntroduce;
	TextView tvCourseCatalog;
	TextView tvCourseEvaluation;
	LinearLayout llCourseInfosDivide;
	NestedScrollView contentScrollView;
	ScrollView scrollviewShowChapterIntroduce;
	RelativeLayout rlCoursechapterCourseCatalog;
	RelativeLayout rlCourseInfos;
	RelativeLayout rlEvaluationClick;
	LinearLayout llEvaluateListPart;
	RecyclerView evalutionRecyclerview;
	RelativeLayout rlBtnBuy;
	TextView tvRefresh;
	ImageView ivLoading;
	RelativeLayout rlLoadmore;
	RelativeLayout rlNoComments;
	View divideView;

	TextView tvCoursePrice;
	Button btnCourseBuy;
	TextView tvShowChapterContent;
	LinearLayout llShowChapterIntroduce;

	LoadingStatusView lsCourseInfoLoadView;
	LoadingStatusView lsCommentLoadView;

	private VideoCatalogAdapter mVideoCatalogAdapter;
	private VideoEvaluationAdapter mVideoEvaluationAdapter;

	/**
	 * Star ImageView ids in display order; showScore uses the array index as the star number, so
	 * reordering them changes which stars light up.
	 */
	private final int planStarsId[] = {
			R.id.iv_plan_star1,
			R.id.iv_plan_star2,
			R.id.iv_plan_star3,
			R.id.iv_plan_star4,
			R.id.iv_plan_star5
	};

	/**
	 * Page-level states 0 to 7 are handled by setLoadState; footer states 8 to 12 by
	 * setLoadingViewState. All values differ, so passing a state to the wrong method cannot match
	 * a case by accident.
	 */
	private static final int COURSE_LOADING = 0;
	private static final int COURSE_LOADING_SUCCESS = 1;
	private static final int COURSE_LOADING_FAILD = 2;
	private static final int COURSE_LOADING_EMPTY = 3;

	private static final int COMMENTINFO_LOADING = 4;
	private static final int COMMENTINFO_LOADING_SUCCESS = 5;
	private static final int COMMENTINFO_LOADING_FAILD = 6;
	private static final int COMMENTINFO_LOADING_EMPTY = 7;

	private static final int COMMENTS_LOAD_MORE = 8;
	private static final int COMMENTS_LOADING = 9;
	private static final int COMMENTS_NO_MORE = 10;
	private static final int COMMENTS_LOAD_FAILED = 11;
	private static final int COMMENTS_LOAD_NO_NET = 12;

	/**
	 * Tags passed to VolleyAPI.cancelRequest before each send. The first-page and load-more
	 * comment requests share TAG_GET_COURSE_COMMENTS, so starting one asks to cancel whichever
	 * comment request holds that tag.
	 */
	private static final String TAG_GET_COURSE_INFOS = "getCourseInfo";
	private static final String TAG_GET_COURSE_COMMENTS = "getCourseComment";

	private boolean isFirstIn = true;
	/**
	 * Used as-is when the launching intent has no "course_id" extra; if the extra exists but is
	 * not an int, getIntExtra yields 0 instead.
	 */
	private int courseId = 17;

	/**
	 * Request code for EvalutionActivity; onActivityResult reloads the first comment page only for
	 * this code with RESULT_OK.
	 */
	public static final int COURSE_REQUESTCODE_COMMENT_SUBMIT = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_chapter);
		// setViews must run first: setSupportActionBar needs the toolbar it finds, setListeners
		// needs every view and adapter it creates, and initDatas starts a request whose callbacks
		// update them.
		setViews();
		setSupportActionBar(toolbar);
		setListeners();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the selected flag on every video of the stored course, because the buy button
		// marks video 0 selected before opening the player; on return the catalog shows no
		// leftover selection.
		CourseInfo courseInfo = MyApplication.getInstance().getCourseInfo();
		if(null != courseInfo){
			VideoInfo[] videoInofs = courseInfo.videoInfos;
			if(null != videoInofs){
				for(VideoInfo videoInfo : videoInofs){
					videoInfo.isSelected = false;
				}
			}
		}

		// On first launch this runs before the course request answers, so it renders whatever
		// course the application already holds, if any; the response handler renders again later.
		setCourseInfoViews();
		// 设置当前播放课程
		if(mVideoCatalogAdapter.getItemCount() > 0){
			// Only row 0 is redrawn, the row the "start learning" button opens.
			mVideoCatalogAdapter.notifyItemChanged(0);
		}
		// Refreshes the first comment page when the comments tab is open, such as after leaving to
		// write a comment. Android calls onActivityResult before onResume, so a submitted comment
		// can start two first-page requests; the second cancels the first by tag.
		if(llEvaluateListPart.getVisibility() == View.VISIBLE){
			requestCourseCommentInfos(MyApplication.getInstance().getMyUid(), courseId, 10, 0, TAG_GET_COURSE_COMMENTS);
		}
	}

	private void initDatas(){
		Intent intent = getIntent();
		if(intent.hasExtra("course_id")){
			// getIntExtra's default of 0 is never used here, because hasExtra has already been
			// checked.
			courseId = intent.getIntExtra("course_id", 0);
		}
		requestCourseInfo(MyApplication.getInstance().getMyUid(), courseId, TAG_GET_COURSE_INFOS);
	}

	private void setViews(){
		Timber.v("---setViews()---");
		coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator_layout);
		
		ivCourseBookFace= (ImageView)findViewById(R.id.iv_plan_book_face);
		rlCoursechapterBookFace = (RelativeLayout)findViewById(R.id.rl_planchapter_book_face);
		tvCourseName = (TextView)findViewById(R.id.tv_plan_name);
		tvCourseFrom = (TextView)findViewById(R.id.tv_subject_from);
		tvCoursePeriod = (TextView)findViewById(R.id.tv_plan_period);
		tvPeriodOfValidity = (TextView)findViewById(R.id.tv_period_of_validity);
		rlCourseInfos = (RelativeLayout)findViewById(R.id.rl_plan_infos);

		divideView = findViewById(R.id.divide_view);

		ivCourseActivityBack = (ImageView)findViewById(R.id.iv_plan_activity_back);
		ivCourseActivityShare = (ImageView)findViewById(R.id.iv_plan_activity_share);

		toolbar = (Toolbar)findViewById(R.id.toolbar);

		tvCourseIntroduce = (TextView)findViewById(R.id.tv_course_introduce);
		tvCourseCatalog = (TextView)findViewById(R.id.tv_course_catalog);
		tvCourseEvaluation = (TextView)findViewById(R.id.tv_course_evaluation);
		llCourseInfosDivide = (LinearLayout)findViewById(R.id.ll_course_infos_divide);
		rlCourseCatalogRecyclerView = (RecyclerView)findViewById(R.id.rl_course_catalog_RecyclerView);
		rlCoursechapterCourseCatalog = (RelativeLayout)findViewById(R.id.rl_planchapter_course_catalog);
		tvShowChapterContent = (TextView)findViewById(R.id.tv_show_chapter_content);
		llShowChapterIntroduce = (LinearLayout)findViewById(R.id.ll_show_chapter_introduce);
		scrollviewShowChapterIntroduce = (ScrollView)findViewById(R.id.scrollview_show_chapter_introduce);

		rlEvaluationClick = (RelativeLayout)findViewById(R.id.rl_evaluation_click);
		evalutionRecyclerview = (RecyclerView)findViewById(R.id.evalution_recyclerview);
		tvRefresh = (TextView)findViewById(R.id.tv_refresh);
		rlLoadmore = (RelativeLayout)findViewById(R.id.rl_loadmore);
		rlNoComments = (RelativeLayout)findViewById(R.id.rl_no_comments);
		llEvaluateListPart = (LinearLayout)findViewById(R.id.ll_evaluate_list_part);

		tvCoursePrice = (TextView)findViewById(R.id.tv_plan_price);
		btnCourseBuy = (Button)findViewById(R.id.btn_plan_buy);
		rlBtnBuy = (RelativeLayout)findViewById(R.id.rl_btn_layout);

		contentScrollView = (NestedScrollView)findViewById(R.id.content_nscrollview);

		lsCourseInfoLoadView = (LoadingStatusView)findViewById(R.id.ls_course_info_load);
		lsCommentLoadView = (LoadingStatusView)findViewById(R.id.ls_comment_load);

		// Both lists turn nested scrolling off and auto-measure on so they size to their whole
		// content inside the NestedScrollView and scroll with it, rather than scrolling on their
		// own.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		layoutManager.setSmoothScrollbarEnabled(true);
		layoutManager.setAutoMeasureEnabled(true);

		DividerItemDecoration mDividerLine = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
		mDividerLine.setDividerItemPadding(15,15);

		mVideoCatalogAdapter= new VideoCatalogAdapter(this);

		rlCourseCatalogRecyclerView.setLayoutManager(layoutManager);
		rlCourseCatalogRecyclerView.setHasFixedSize(true);
		rlCourseCatalogRecyclerView.setNestedScrollingEnabled(false);
		rlCourseCatalogRecyclerView.addItemDecoration(mDividerLine);
		rlCourseCatalogRecyclerView.setAdapter(mVideoCatalogAdapter);

		LinearLayoutManager evalutionLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		evalutionLayoutManager.setSmoothScrollbarEnabled(true);
		evalutionLayoutManager.setAutoMeasureEnabled(true);

		DividerItemDecoration evalutionDividerLine = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);

		mVideoEvaluationAdapter = new VideoEvaluationAdapter(this);

		evalutionRecyclerview.setLayoutManager(evalutionLayoutManager);
		evalutionRecyclerview.setHasFixedSize(true);
		evalutionRecyclerview.setNestedScrollingEnabled(false);
		evalutionRecyclerview.addItemDecoration(evalutionDividerLine);
		evalutionRecyclerview.setAdapter(mVideoEvaluationAdapter);

		ivLoading = (ImageView)findViewById(R.id.iv_loading);
	}

	private void setListeners(){
		ivCourseActivityBack.setOnClickListener(this);
		ivCourseActivityShare.setOnClickListener(this);
		tvCourseIntroduce.setOnClickListener(this);
		tvCourseCatalog.setOnClickListener(this);
		tvCourseEvaluation.setOnClickListener(this);
		rlEvaluationClick.setOnClickListener(this);
		rlLoadmore.setOnClickListener(this);
		btnCourseBuy.setOnClickListener(this);
		// Both loading views report their tip button to this activity; onClick's tv_tip_btn case
		// works out which one was tapped from whether the course loading view is visible.
		lsCourseInfoLoadView.setRefreshLisnener(this);
		lsCommentLoadView.setRefreshLisnener(this);
		mVideoCatalogAdapter.setOnAdapterItemClickListener(this);
	}

	private void setCourseInfoViews(){
		Timber.v("----setCourseInfoViews-----");
		// Reads the application-level course, which requestCourseInfo sets before calling this;
		// when it is null nothing changes and the views keep their layout defaults.
		CourseInfo mCourseInfo = MyApplication.getInstance().mCurCourseInfo;
		if(mCourseInfo != null){
			tvCourseName.setText(mCourseInfo.courseName);
			tvCourseFrom.setText(TypeGenreUtil.getSourceName(mCourseInfo.sourceId));
			showScore(mCourseInfo.score);
			tvPeriodOfValidity.setText(getString(R.string.string_validity, mCourseInfo.validity));		// 课程包有效期
			tvShowChapterContent.setText(mCourseInfo.courseDescribe);
			// An empty or null icon url skips Picasso, leaving whatever image the layout gives.
			// RGB_565 uses 2 bytes per pixel instead of 4, and fit() scales the image to the
			// ImageView size.
			if(!TextUtils.isEmpty(mCourseInfo.icon)){
				Picasso.with(this).load(mCourseInfo.icon).config(Bitmap.Config.RGB_565)
					.placeholder(R.mipmap.plan_icon_big_loading).error(R.mipmap.plan_icon_big_error).fit().into(ivCourseBookFace);
			}
			int videoNum = mCourseInfo.videoInfos.length;
			// One week per 7 lessons, rounded up: 12 videos give 12 / 7.0 = 1.71, ceiling 2, shown
			// as "12课时（2周完成）". Zero videos give 0 weeks.
			int weeks = (int) Math.ceil(videoNum / 7.0);
			tvCoursePeriod.setText(String.valueOf(videoNum + "课时（" + weeks + "周完成）"));			// 课时（5周完成）

			// Always one decimal place: a price of 12 shows as "￥12.0", 9.5 as "￥9.5".
			DecimalFormat df = new DecimalFormat("0.0");
			tvCoursePrice.setText(String.valueOf("￥" + df.format(mCourseInfo.price)));							// 课程包价格
			// The label also carries state: onClick compares the button text with string_buy_now
			// to choose between ordering and playing.
			btnCourseBuy.setText(mCourseInfo.joinStatus == STATUS_BUY_NOW ? getResources().getString(R.string.string_buy_now) :
					getResources().getString(R.string.string_study_begin));
		}
	}

	/**
	 * Lights star i (0-based) when i < starNum, so fractional scores round up: 3.5 selects indexes
	 * 0 to 3, four stars, and 0 selects none. A missing star view is skipped.
	 */
	private void showScore(float starNum){
		for(int i = 0; i < planStarsId.length; i++){
			ImageView ivStar = (ImageView)findViewById(planStarsId[i]);
			if(ivStar != null){
				if(i < starNum){
					if(!ivStar.isSelected()){
						ivStar.setSelected(true);
					}
				}
				else{
					ivStar.setSelected(false);
				}
			}
		}
	}

	@Override
	public boolean onItemSelected(int position, VideoInfo mVideoInfo) {
		boolean result = false;
		// The first chapter is a free trial for everyone; the others open only when the stored
		// course says the user has joined. Otherwise a toast explains that only the first chapter
		// can be tried.
		if(position == 0 || MyApplication.getInstance().getCourseInfo().joinStatus == STATUS_START_LEARN){
			result = true;
			RedirectUtil.gotoChapterVideo(this, mVideoInfo);
		}
		else{
			result = false;
			ToastUtil.showToast(getString(R.string.only_first_chapter_can_try));
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		Timber.v("---onClick---" + view);
		switch(view.getId()){
			case R.id.btn_plan_buy:
				// isFastDoubleClick guards the buy, back, comment and load-more taps so a quick
				// second tap does not open a screen or send a request twice.
				if(!TimeUtil.isFastDoubleClick()){
				    if(MyApplication.getInstance().isLogin()){
                        // A not-joined course opens order creation; a joined one marks video 0
                        // selected and plays it. A logged-out user gets the login dialog instead,
                        // whatever the label.
                        if(btnCourseBuy.getText().equals(getResources().getString(R.string.string_buy_now))){
                            RedirectUtil.gotoIndentGenerate(this, 2);
                        }
                        else{
                            MyApplication.getInstance().getCourseInfo().videoInfos[0].isSelected = true;
                            RedirectUtil.gotoChapterVideo(this, MyApplication.getInstance().getCourseInfo().videoInfos[0]);
                        }
                    } else {
					    LoginDialog.getInstance(this, LoginDialog.LoginMode.MODE_NO_LOGIN).show();
                    }
				}
				break;
			case R.id.iv_plan_activity_back:
				if(!TimeUtil.isFastDoubleClick()){
					finish();
				}
				break;
			case R.id.iv_plan_activity_share:
				// Lists apps that accept an image share and shows them in a bottom dialog.
				showShareDialog(getShareApps(this));
				break;
			case R.id.tv_course_introduce:
				// Each tab disables itself when chosen and enables the other two, so a second tap
				// on the open tab does nothing and the three panels never show together.
				if(tvCourseIntroduce.isEnabled()){
					tvCourseIntroduce.setEnabled(false);
					tvCourseCatalog.setEnabled(true);
					tvCourseEvaluation.setEnabled(true);
					scrollviewShowChapterIntroduce.setVisibility(View.VISIBLE);
					rlCoursechapterCourseCatalog.setVisibility(View.GONE);
					llEvaluateListPart.setVisibility(View.GONE);
					// Hides the comment loading view as well, since it sits outside
					// llEvaluateListPart and would otherwise stay over the introduction.
					lsCommentLoadView.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_course_catalog:
				if(tvCourseCatalog.isEnabled()){
					tvCourseIntroduce.setEnabled(true);
					tvCourseCatalog.setEnabled(false);
					tvCourseEvaluation.setEnabled(true);
					scrollviewShowChapterIntroduce.setVisibility(View.GONE);
					rlCoursechapterCourseCatalog.setVisibility(View.VISIBLE);
					llEvaluateListPart.setVisibility(View.GONE);
					lsCommentLoadView.setVisibility(View.GONE);
				}
			break;
			case R.id.tv_course_evaluation:
				if(tvCourseEvaluation.isEnabled()){
					tvCourseIntroduce.setEnabled(true);
					tvCourseCatalog.setEnabled(true);
					tvCourseEvaluation.setEnabled(false);
					scrollviewShowChapterIntroduce.setVisibility(View.GONE);
					rlCoursechapterCourseCatalog.setVisibility(View.GONE);
					llEvaluateListPart.setVisibility(View.VISIBLE);
					// Every switch to the comments tab reloads page one, replacing any comments
					// loaded before.
					requestCourseCommentInfos(MyApplication.getInstance().getMyUid(), courseId, 10, 0, TAG_GET_COURSE_COMMENTS);
				}
				break;
			case R.id.rl_evaluation_click:
				if(!TimeUtil.isFastDoubleClick()){
					// Writing a comment needs a joined course; the result comes back to
					// onActivityResult under COURSE_REQUESTCODE_COMMENT_SUBMIT.
					if(MyApplication.getInstance().getCourseInfo().joinStatus == STATUS_START_LEARN){
						Intent toEvaluationAT = new Intent(this, EvalutionActivity.class);
						startActivityForResult(toEvaluationAT, COURSE_REQUESTCODE_COMMENT_SUBMIT);
					}
					else{
						ToastUtil.showToast(getString(R.string.only_purchase_can_comment));
					}
				}
				break;
			case R.id.rl_loadmore:
				if(!TimeUtil.isFastDoubleClick()){
					// The cursor for the next page is the id of the last comment in the adapter:
					// if the list ends with comment 532, 532 is sent as commentId with a limit of
					// 10.
					int lastCommentId = mVideoEvaluationAdapter.getCommentInfos().get(mVideoEvaluationAdapter.getItemCount() - 1).commentId;
					requestLoadMoreCommentInfos(MyApplication.getInstance().getMyUid(), courseId, 10,
							lastCommentId, TAG_GET_COURSE_COMMENTS);
				}
				break;
			case R.id.tv_tip_btn:
				if(!TimeUtil.isFastDoubleClick()) {
					// The course loading view is visible only while the course itself is loading
					// or failed, so its visibility tells whether this tap came from it or from the
					// comment loading view.
					if(lsCourseInfoLoadView.getVisibility() == View.VISIBLE){
						if(lsCourseInfoLoadView.isNetSetTip()){
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_SETTINGS);
							// A negative request code means no result is delivered here; settings
							// open like a plain startActivity.
							startActivityForResult(intent, -1);
						}
						else {
							requestCourseInfo(MyApplication.getInstance().getMyUid(), courseId, TAG_GET_COURSE_INFOS);
						}
					}
					else{
						if(lsCommentLoadView.isNetSetTip()){
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_SETTINGS);
							startActivityForResult(intent, -1);
						}
						else{
							requestCourseCommentInfos(MyApplication.getInstance().getMyUid(), courseId, 10, 0, TAG_GET_COURSE_COMMENTS);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private void requestCourseInfo(int uid, int courseId, String tag){
		Timber.v("-----requestCourseInfo-----" + courseId);
		// Without a network the failure view shows at once and nothing is sent.
		if(NetUtil.getNetworkState(this) == NetworkReceiver.NETWORK_NONE){
			setLoadState(COURSE_LOADING_FAILD);
		} else {
			// Cancels any course request still pending under this tag before sending a new one, so
			// a retry does not get two responses.
			VolleyAPI.getInstance().cancelRequest(tag);
			setLoadState(COURSE_LOADING);
			VolleyAPI.getInstance().getCourseInfo(uid, courseId, tag, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Timber.v("-----onResponse-----" + response);
					// A response arriving after finish() is ignored so views of a closing activity
					// are not touched; the error listener has no such check.
					if (!CourseChapterActivity.this.isFinishing()) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getString throws JSONException when "status" is missing, which lands
							// in the catch below and shows the failure tip.
							String status = jsonObject.getString("status");
							if (status != null && status.compareToIgnoreCase("1") == 0) {
								// Success with no data, or a null data value, is shown as the
								// empty tip rather than a failure.
								if (jsonObject.has("data") && !jsonObject.isNull("data")) {
									CourseChapterActivity.this.setLoadState(COURSE_LOADING_SUCCESS);
									JSONObject jsonObj = jsonObject.getJSONObject("data");
									CourseInfo mCourseInfo = JsonUtil.parseCourseInfoJsonObject(jsonObj);
									Timber.v("------mCourseInfo------" + mCourseInfo);
									// Must be stored before setCourseInfoViews, which reads the
									// course back from the application, not from this local.
									MyApplication.getInstance().mCurCourseInfo = mCourseInfo;
									setCourseInfoViews();
									mVideoCatalogAdapter.setVideoInfos(mCourseInfo.videoInfos, 0);
								} else {
									CourseChapterActivity.this.setLoadState(COURSE_LOADING_EMPTY);
								}
							} else if (jsonObject.has("errno")) {
								// A not-logged-in error clears the account and starts login
								// instead of setting a load state, so the loading view stays as it
								// was.
								if (jsonObject.getInt("errno") == ConstantCode.NOT_LOGIN) {
									LoginUtil.clearAccountInfoAndReLogin(CourseChapterActivity.this);
								} else {
									CourseChapterActivity.this.setLoadState(COURSE_LOADING_FAILD);
								}
							} else {
								CourseChapterActivity.this.setLoadState(COURSE_LOADING_FAILD);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CourseChapterActivity.this.setLoadState(COURSE_LOADING_FAILD);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Timber.v("-----onErrorResponse-----" + error);
					CourseChapterActivity.this.setLoadState(COURSE_LOADING_FAILD);
				}
			});
		}
	}

	private void requestCourseCommentInfos(int uid, int courseId, int limit, int commentId, String tag){
		if(NetUtil.getNetworkState(this) == NetworkReceiver.NETWORK_NONE){
			setLoadState(COMMENTINFO_LOADING_FAILD);
		}
		else{
			VolleyAPI.getInstance().cancelRequest(tag);
			setLoadState(COMMENTINFO_LOADING);
			VolleyAPI.getInstance().getCourseComment(uid, courseId, limit, commentId, tag, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Timber.v("----onResponse-----" + response);
					if(!CourseChapterActivity.this.isFinishing()){
						try{
							JSONObject jsonObject = new JSONObject(response);
							JSONArray jsonArray = null;
							// Data is read before status is checked; when it is absent the parser
							// receives null, and only a non-empty result counts as comments.
							if(jsonObject.has("data") && !jsonObject.isNull("data")){
								jsonArray = jsonObject.getJSONArray("data");
							}
							String status = jsonObject.getString("status");
							if(status != null && status.compareToIgnoreCase("1") == 0){
								// Set before the count is known: for an empty result
								// COMMENTINFO_LOADING_EMPTY follows and hides the list and footer
								// that this state just showed.
								setLoadState(COMMENTINFO_LOADING_SUCCESS);
								ArrayList<CommentInfo> commentInfos = JsonUtil.parseJsonArrayPlanComments(jsonArray);
								if(commentInfos != null && commentInfos.size() > 0){
									if(evalutionRecyclerview != null){
										evalutionRecyclerview.setVisibility(View.VISIBLE);
									}
									rlNoComments.setVisibility(View.GONE);
									// Replaces the adapter's list, as this path always asks for
									// the first page (commentId 0 from every caller here).
									mVideoEvaluationAdapter.setCommentInfos(commentInfos);
								}
								else{
									setLoadState(COMMENTINFO_LOADING_EMPTY);
								}
							}
							else if (jsonObject.has("errno")) {
								if (jsonObject.getInt("errno") == ConstantCode.NOT_LOGIN) {
									LoginUtil.clearAccountInfoAndReLogin(CourseChapterActivity.this);
								} else {
									setLoadState(COMMENTINFO_LOADING_FAILD);
								}
							} else{
								setLoadState(COMMENTINFO_LOADING_FAILD);
							}
						}
						catch (JSONException e){
							e.printStackTrace();
							setLoadState(COMMENTINFO_LOADING_FAILD);
						}

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Timber.v("----onErrorResponse-----" + error);
					setLoadState(COMMENTINFO_LOADING_FAILD);
				}
			});
		}
	}

	/**
	 * Load-more keeps the current list and page on screen and only changes the footer, unlike
	 * requestCourseCommentInfos, which swaps the whole comment area for a loading view.
	 */
	private void requestLoadMoreCommentInfos(int uid, int courseId, int limit, int commentId, String tag){
		if(NetUtil.getNetworkState(this) == NetworkReceiver.NETWORK_NONE){
			setLoadingViewState(COMMENTS_LOAD_FAILED);
		} else {
			VolleyAPI.getInstance().cancelRequest(tag);
			setLoadingViewState(COMMENTS_LOADING);
			VolleyAPI.getInstance().getCourseComment(uid, courseId, limit, commentId, tag, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Timber.v("----onResponse-----" + response);
					if(!CourseChapterActivity.this.isFinishing()){
						try{
							JSONObject jsonObject = new JSONObject(response);
							JSONArray jsonArray = null;
							if(jsonObject.has("data") && !jsonObject.isNull("data")){
								jsonArray = jsonObject.getJSONArray("data");
							}
							String status = jsonObject.getString("status");
							if(status != null && status.compareToIgnoreCase("1") == 0){
								ArrayList<CommentInfo> commentInfos = JsonUtil.parseJsonArrayPlanComments(jsonArray);
								if(commentInfos != null && commentInfos.size() > 0){
									if(evalutionRecyclerview != null){
										evalutionRecyclerview.setVisibility(View.VISIBLE);
									}
									setLoadingViewState(COMMENTS_LOAD_MORE);
									// Appends after the existing comments, so the next load-more
									// reads its cursor from the last of these.
									mVideoEvaluationAdapter.addCommentInfos(commentInfos);
								}
								else{
									// An empty page ends paging: COMMENTS_NO_MORE disables the
									// footer, so no further load-more requests can be sent from
									// it.
									setLoadingViewState(COMMENTS_NO_MORE);
								}
							}
							else if (jsonObject.has("errno")) {
								if (jsonObject.getInt("errno") == ConstantCode.NOT_LOGIN) {
									LoginUtil.clearAccountInfoAndReLogin(CourseChapterActivity.this);
								} else {
									setLoadingViewState(COMMENTS_LOAD_FAILED);
								}
							} else{
								setLoadingViewState(COMMENTS_LOAD_FAILED);
							}
						}
						catch(JSONException e){
							e.printStackTrace();
							setLoadingViewState(COMMENTS_LOAD_FAILED);
						}

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Timber.v("----onErrorResponse-----" + error);
					setLoadingViewState(COMMENTS_LOAD_FAILED);
				}
			});
		}
	}

	/**
	 * Only one of the eight states applies at a time; each case sets every view it owns, so the
	 * last call wins whatever came before.
	 */
	private void setLoadState(int state){
		Timber.v("------setLoadState-------" + state);
		switch(state){
			case COURSE_LOADING:
				lsCourseInfoLoadView.setVisibility(View.VISIBLE);
				rlCourseInfos.setVisibility(View.GONE);
				llCourseInfosDivide.setVisibility(View.GONE);
				rlBtnBuy.setVisibility(View.GONE);
				contentScrollView.setVisibility(View.GONE);
				ivCourseActivityShare.setVisibility(View.GONE);
				lsCourseInfoLoadView.setLoadStatus(LoadingStatusView.LOADING);
				break;
			case COURSE_LOADING_SUCCESS:
				lsCourseInfoLoadView.setVisibility(View.GONE);
				rlCourseInfos.setVisibility(View.VISIBLE);
				rlBtnBuy.setVisibility(View.VISIBLE);
				contentScrollView.setVisibility(View.VISIBLE);
				llCourseInfosDivide.setVisibility(View.VISIBLE);
				ivCourseActivityShare.setVisibility(View.VISIBLE);
				break;
			case COURSE_LOADING_FAILD:
				lsCourseInfoLoadView.setVisibility(View.VISIBLE);
				rlCourseInfos.setVisibility(View.GONE);
				ivCourseActivityShare.setVisibility(View.GONE);
				rlBtnBuy.setVisibility(View.GONE);
				contentScrollView.setVisibility(View.GONE);
				llCourseInfosDivide.setVisibility(View.GONE);
				lsCourseInfoLoadView.setLoadStatus(LoadingStatusView.TIP);
				break;
			case COURSE_LOADING_EMPTY:
				lsCourseInfoLoadView.setVisibility(View.VISIBLE);
				rlCourseInfos.setVisibility(View.GONE);
				rlBtnBuy.setVisibility(View.GONE);
				contentScrollView.setVisibility(View.GONE);
				ivCourseActivityShare.setVisibility(View.GONE);
				llCourseInfosDivide.setVisibility(View.GONE);
				lsCourseInfoLoadView.setLoadStatus(LoadingStatusView.TIP_EMPTY);
				break;
			case COMMENTINFO_LOADING:
				// Comment loading and failure only show while the course loading view is gone,
				// that is, once the course has loaded; otherwise the course tip stays alone on
				// screen.
				if(lsCourseInfoLoadView.getVisibility() == View.GONE){
					lsCommentLoadView.setVisibility(View.VISIBLE);
					lsCommentLoadView.setLoadStatus(LoadingStatusView.LOADING);
					llEvaluateListPart.setVisibility(View.GONE);
				}
				break;
			case COMMENTINFO_LOADING_SUCCESS:
				lsCommentLoadView.setVisibility(View.GONE);
				llEvaluateListPart.setVisibility(View.VISIBLE);
				// Shows the footer but does not reset its label or enabled state, which keep
				// whatever setLoadingViewState last set.
				rlLoadmore.setVisibility(View.VISIBLE);
				break;
			case COMMENTINFO_LOADING_FAILD:
				if(lsCourseInfoLoadView.getVisibility() == View.GONE){
					lsCommentLoadView.setVisibility(View.VISIBLE);
					lsCommentLoadView.setLoadStatus(LoadingStatusView.TIP);
					llEvaluateListPart.setVisibility(View.GONE);
				}
				break;
			case COMMENTINFO_LOADING_EMPTY:
				lsCommentLoadView.setVisibility(View.GONE);
				llEvaluateListPart.setVisibility(View.VISIBLE);
				evalutionRecyclerview.setVisibility(View.GONE);
				rlNoComments.setVisibility(View.VISIBLE);
				rlLoadmore.setVisibility(View.GONE);
				break;
			default:
				// Any unknown state falls back to showing the loaded course page.
				setLoadState(COURSE_LOADING_SUCCESS);
				break;
		}
	}

	/**
	 * Footer states: LOAD_MORE and LOAD_FAILED enable rlLoadmore so a tap sends the next or
	 * retried page; LOADING and NO_MORE disable it, blocking a second request while one runs and
	 * after the last page.
	 */
	private void setLoadingViewState(int state){
		Timber.v("-------setLoadingViewState----------" + state);
		switch(state){
			case COMMENTS_LOAD_MORE:
				rlLoadmore.setVisibility(View.VISIBLE);
				ivLoading.setVisibility(View.GONE);
				tvRefresh.setEnabled(true);
				rlLoadmore.setEnabled(true);
				tvRefresh.setText(getResources().getString(R.string.string_click_to_load_more));
				break;
			case COMMENTS_LOADING:
				rlLoadmore.setVisibility(View.VISIBLE);
				ivLoading.setVisibility(View.VISIBLE);
				tvRefresh.setEnabled(false);
				rlLoadmore.setEnabled(false);
				tvRefresh.setText(getResources().getString(R.string.string_loading));
				break;
			case COMMENTS_NO_MORE:
				rlLoadmore.setVisibility(View.VISIBLE);
				ivLoading.setVisibility(View.GONE);
				tvRefresh.setEnabled(false);
				rlLoadmore.setEnabled(false);
				tvRefresh.setText(getResources().getString(R.string.string_no_more_comments));
				break;
			case COMMENTS_LOAD_FAILED:
				rlLoadmore.setVisibility(View.VISIBLE);
				ivLoading.setVisibility(View.GONE);
				tvRefresh.setEnabled(true);
				rlLoadmore.setEnabled(true);
				tvRefresh.setText(getResources().getString(R.string.string_load_failed));
				break;
			case COMMENTS_LOAD_NO_NET:
				rlLoadmore.setVisibility(View.VISIBLE);
				ivLoading.setVisibility(View.GONE);
				tvRefresh.setEnabled(true);
				tvRefresh.setText(getResources().getString(R.string.string_load_no_net));
				break;
			default:
				// do nothing
				break;
		}
	}

	private java.util.List<ResolveInfo> getShareApps(Context context) {
		// Finds activities that accept ACTION_SEND for any image MIME type; the list can be empty,
		// and the dialog then shows only its cancel button.
		Intent i = new Intent(Intent.ACTION_SEND, null);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setType("image/*");
		PackageManager packageManager = context.getPackageManager();
		java.util.List<ResolveInfo> mApps = packageManager.queryIntentActivities(i, 0);
		return mApps;
	}

	private void showShareDialog(java.util.List<ResolveInfo> mApps){
		Timber.v("---showShareDialog---" + mApps.size());
		LayoutInflater inflater = (LayoutInflater)(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		AlertDialog.Builder builder = new AlertDialog.Builder(this , R.style.dialog);
		builder.setCancelable(true);

		// Inflated with no parent because the dialog supplies the window; the horizontal list
		// shows one row of share targets.
		View view = inflater.inflate(R.layout.share_dialog_layout, null);
		RecyclerView shareView = (RecyclerView)view.findViewById(R.id.share_recycler_view);
		LinearLayoutManager applayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		applayoutManager.setSmoothScrollbarEnabled(true);
		applayoutManager.setAutoMeasureEnabled(true);

		ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(this, mApps);
		shareView.setLayoutManager(applayoutManager);
		shareView.setHasFixedSize(true);
		shareView.setNestedScrollingEnabled(false);
		shareView.setAdapter(shareAppsAdapter);

		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Placed at the bottom of the screen; a tap outside or the back key also closes it.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();

		// Bound after show(); the listener captures this dialog instance, so each share tap builds
		// and dismisses its own dialog.
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Timber.v("----onActivityResult-------" + requestCode + "," + resultCode);
		// A comment saved in EvalutionActivity reloads page one so it appears; cancelled results
		// leave the list as it is.
		if(requestCode == COURSE_REQUESTCODE_COMMENT_SUBMIT && resultCode == RESULT_OK){
			requestCourseCommentInfos(MyApplication.getInstance().getMyUid(), courseId, 10, 0, TAG_GET_COURSE_COMMENTS);
		}
	}


}
