/*
 * Shows the signed-in user's profile from the values cached in MyApplication, then refreshes it
 * with two parallel server requests. A pair of counters tallies their outcomes before the dialog
 * is dismissed or a retry prompt is shown. Tapping a row opens ModifyActivity for that item and
 * redraws the screen on return; tapping the head image leads through photo pick or capture, then
 * crop, then upload. A single mDialog field holds whichever progress or failure dialog is showing,
 * and only setDialogState replaces it. Logging out clears the cached account, broadcasts the exit
 * and closes the screen.
 */
package com.dralatro.publictutorsplanpush;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.Receiver.LoginReceiverHelper;
import com.dralatro.app.MyApplication;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.dialog.BaseDialog;
import com.dralatro.dialog.DoingFixDialog;
import com.dralatro.dialog.NormalDialog;
import com.dralatro.helper.PhotoSelectHelper;
import com.dralatro.utils.ImageUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.CircleImageView;
import com.dralatro.widget.ImageSelectDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code shared by every ModifyActivity launch; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_MODIFY_INFO = 4;
    /**
     * Only this result code for the modify request makes the screen redraw; any other code,
     * including a cancel, leaves it as is.
     */
    public static final int RESULT_CODE_MODIFY_OK = 1;

    /**
     * Successes and failures among the two info requests of the current attempt. getAccountInfo
     * zeroes both, and each callback adds one to exactly one of them.
     */
    private int mGetInfoCount = 0;
    private int mGetInfoErrorCount = 0;
    /**
     * Number of requests an attempt waits for; the attempt is finished once the success and
     * failure counts add up to this.
     */
    private static final int TOTAL_GET_INFO = 2;

    CircleImageView civHead;
    TextView tvName, tvNumber, tvNickName, tvGender, tvSchool, tvGrade, tvExit;
    LinearLayout llNickName, llGender, llSchool, llGrade, llChangePassword;
    TextView tvBack, tvTitle, tvAction;

    private ImageSelectDialog mImageSelectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountinfo);
        Timber.v("---onCreate---");

        // Views are found and listeners set before updateInfos writes cached values into them, so
        // the screen shows stored data while the refresh runs.
        setViews();
        setListeners();
        updateInfos();
        getAccountInfo();

        // The helper writes its result to the same file that requestUploadAvatar later sends. It
        // must exist before any photo choice or activity result reaches it.
        mPhotoSelectHelper = new PhotoSelectHelper(this, getPhotoSavePath(), 162, 162, 1, 1);
    }

    private void setViews() {
        tvBack = (TextView) findViewById(R.id.titlebar_back);
        tvTitle = (TextView) findViewById(R.id.titlebar_title);
        tvAction = (TextView) findViewById(R.id.titlebar_action);

        civHead = (CircleImageView) findViewById(R.id.civ_account_head);

        tvName = (TextView) findViewById(R.id.tv_account_name);
        tvNumber = (TextView) findViewById(R.id.tv_account_number);
        tvNickName = (TextView) findViewById(R.id.tv_account_nickname);
        tvGender = (TextView) findViewById(R.id.tv_account_gender);
        tvSchool = (TextView) findViewById(R.id.tv_account_school);
        tvGrade = (TextView) findViewById(R.id.tv_account_grade);
        tvExit = (TextView) findViewById(R.id.tv_account_exit);

        llNickName = (LinearLayout) findViewById(R.id.ll_account_nickname);
        llGender = (LinearLayout) findViewById(R.id.ll_account_gender);
        llSchool = (LinearLayout) findViewById(R.id.ll_account_school);
        llGrade = (LinearLayout) findViewById(R.id.ll_account_grade);
        llChangePassword = (LinearLayout) findViewById(R.id.ll_account_change_password);

        // The back label is emptied and the action button hidden, so the title is the only text in
        // the bar.
        tvBack.setText("");
        tvTitle.setText("我的资料");
        tvAction.setText("");
        tvAction.setVisibility(View.GONE);
    }

    private void setListeners() {
        tvBack.setOnClickListener(this);
        tvExit.setOnClickListener(this);

        llNickName.setOnClickListener(this);
        llGender.setOnClickListener(this);
        llSchool.setOnClickListener(this);
        llGrade.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);
        civHead.setOnClickListener(this);
    }

    /**
     * Redraws every field from MyApplication, so it can be rerun whenever cached data changes: at
     * start, after a refreshed response, and after a modify result.
     */
    private void updateInfos() {

        // Both caches are skipped so that a replaced avatar at the same URL is fetched again.
        // RGB_565 uses two bytes per pixel instead of four, and the default image is shown when
        // loading fails.
        Picasso.with(this).load(MyApplication.getInstance().getPhotoUrl()).config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .error(R.mipmap.avast_default_big).into(civHead);

        tvName.setText(MyApplication.getInstance().getUserName());
        tvNumber.setText(MyApplication.getInstance().getUserName());
        tvNickName.setText(MyApplication.getInstance().getRealName());
        tvSchool.setText(MyApplication.getInstance().getSchool());
        tvGrade.setText(MyApplication.getInstance().getGradeName());

        // A gender of 0 shows male; any other value shows female.
        if (MyApplication.getInstance().getGender() == 0) {
            tvGender.setText("男");
        } else {
            tvGender.setText("女");
        }
    }

    private void getAccountInfo() {

        // The counters are reset so that a retry from the failure dialog counts from scratch
        // instead of adding to the last attempt's tally.
        mGetInfoCount = 0;
        mGetInfoErrorCount = 0;

        // The request is tagged so that the failure branch below and onDestroy can cancel it by
        // tag. A false return is treated as the request not having been queued.
        boolean ret1 = VolleyAPI.getInstance().getUidInfo(MyApplication.getInstance().getMyUid(),
                       MyApplication.getInstance().getToken(), "getUidInfo",
                       new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
                try {
                    JSONObject jsonobj = new JSONObject(response);
                    // Only ok equal to 1 counts as success; a missing ok reads as 0 and falls to
                    // the failure branch.
                    if ( jsonobj.optInt("ok") == 1 ) {

                        String data = jsonobj.getString("data");
                        // The data field is passed through VolleyAPI.dataDecode before it is
                        // logged, saved and broadcast.
                        data = VolleyAPI.dataDecode(data);
                        Timber.v("---getUidInfo---data = " + data);

                        LoginUtil.saveGetUidInfo(data);
                        LoginReceiverHelper.sendBroadcast(AccountInfoActivity.this,
                                                    "publictutorsplanpush_getinfo");

                        updateInfos();

                        // Completion check. With two requests, if both succeed the count reaches 2
                        // and the dialog is dismissed. If one succeeds and one fails, the sum
                        // reaches 2 and the retry prompt appears. Whichever callback arrives first
                        // leaves the sum at 1 and does nothing.
                        if ( ++mGetInfoCount == TOTAL_GET_INFO ) {
                            setDialogState(0);

                        } else if ( (mGetInfoCount + mGetInfoErrorCount) ==
                                    TOTAL_GET_INFO ) {
                            setDialogState(STATE_GET_ACCOUNT_INFO_FAILED);
                        }

                    } else {
                        Timber.v("---getUidInfo---ok = 0");

                        // A failure finishes the attempt either when both requests failed (errors
                        // reach 2) or when the other request already succeeded (1 plus 1).
                        if (++mGetInfoErrorCount == TOTAL_GET_INFO ||
                                mGetInfoCount + mGetInfoErrorCount == TOTAL_GET_INFO) {
                            setDialogState(STATE_GET_ACCOUNT_INFO_FAILED);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Timber.v("---getUidInfo---exception");
                    // A response that is not JSON, or that has no data field, counts as a failure.
                    mGetInfoErrorCount++;

                    if ( mGetInfoErrorCount == TOTAL_GET_INFO ||
                         mGetInfoCount + mGetInfoErrorCount == TOTAL_GET_INFO ) {
                        setDialogState(STATE_GET_ACCOUNT_INFO_FAILED);
                    }
                }
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
                Timber.v("---getUidInfo---error");

                // Network errors count the same way as a bad response.
                mGetInfoErrorCount++;

                if ( mGetInfoErrorCount == TOTAL_GET_INFO ||
                     mGetInfoCount + mGetInfoErrorCount == TOTAL_GET_INFO ) {
                    setDialogState(STATE_GET_ACCOUNT_INFO_FAILED);
                }
			}
		});

        // Second request of the attempt, tagged getUserInfo; it updates only the real name and
        // gender.
        boolean ret2 = VolleyAPI.getInstance().getUserInfo(MyApplication.getInstance().getMyUid(),
                        MyApplication.getInstance().getToken(), "getUserInfo",
                        new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Timber.v("---requestGetUserInfo---response = " + response);

                        try {
                            JSONObject json = new JSONObject(response);
                            // getString throws when realname is absent, which sends the response
                            // to the failure count; optInt yields 0 for a missing gender.
                            String realname = json.getString("realname");
                            int gender = json.optInt("gender");

                            // The cache, the account database row and other listeners are touched
                            // only when the name or gender actually changed.
                            if ( !MyApplication.getInstance().mAccountInfo.realName.equals(realname) ||
                                    MyApplication.getInstance().mAccountInfo.gender != gender ) {
                                MyApplication.getInstance().mAccountInfo.realName = realname;
                                MyApplication.getInstance().mAccountInfo.gender = gender;

                                ContentValues values = new ContentValues();
                                values.put("real_name", realname);
                                values.put("gender", gender);
                                AccountDBHelper.getInstance().update(values);
				LoginReceiverHelper.sendBroadcast(AccountInfoActivity.this,
					"publictutorsplanpush_getinfo");

                                updateInfos();
                            }

                        	// The response counts as a success whether or not anything changed,
                        	// using the same completion check as the first request.
                        	if ( ++mGetInfoCount == TOTAL_GET_INFO ) {
                            	setDialogState(0);

                        	} else if ( (mGetInfoCount + mGetInfoErrorCount) ==
                                    TOTAL_GET_INFO ) {
                            	setDialogState(STATE_GET_ACCOUNT_INFO_FAILED);
                        	}

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mGetInfoErrorCount++;

                            if ( mGetInfoErrorCount == TOTAL_GET_INFO ||
                                 mGetInfoCount + mGetInfoErrorCount == TOTAL_GET_INFO ) {
                        		setDialogState(STATE_GET_ACCOUNT_INFO_FAILED);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---requestGetUserInfo---onErrorResponse = " + error);

                        mGetInfoErrorCount++;

                        if ( mGetInfoErrorCount == TOTAL_GET_INFO ||
                             mGetInfoCount + mGetInfoErrorCount == TOTAL_GET_INFO ) {
                            setDialogState(STATE_GET_ACCOUNT_INFO_FAILED);
                        }
                    }
                });

        // Both requests must have been queued for the attempt to count. Otherwise both tags are
        // cancelled, so neither callback can add to the tally, and the retry prompt shows at once.
        if ( ret1 && ret2 ) {
            setDialogState(STATE_GET_ACCOUNT_INFO_DOING);

        } else {
            VolleyAPI.getInstance().cancelRequest("getUidInfo");
            VolleyAPI.getInstance().cancelRequest("getUserInfo");
            setDialogState(STATE_GET_ACCOUNT_INFO_FAILED);
        }
    }

	@Override
	public void onClick(View view) {
        Timber.v("---onClick---" + view);

		switch ( view.getId() ) {
			case R.id.civ_account_head:
                showImageSelectDialog();
                break;

            case R.id.ll_account_nickname:
                // The second argument, a ModifyActivity type, selects the item it works on. All five
                // share one request code.
                ModifyActivity.start(this, ModifyActivity.TYPE_NICKNAME, REQUEST_CODE_MODIFY_INFO);
                break;

            case R.id.ll_account_gender:
                ModifyActivity.start(this, ModifyActivity.TYPE_GENDER, REQUEST_CODE_MODIFY_INFO);
                break;

            case R.id.ll_account_school:
                ModifyActivity.start(this, ModifyActivity.TYPE_SCHOOL, REQUEST_CODE_MODIFY_INFO);
                break;

            case R.id.ll_account_grade:
                ModifyActivity.start(this, ModifyActivity.TYPE_GRADE, REQUEST_CODE_MODIFY_INFO);
                break;

            case R.id.ll_account_change_password:
                ModifyActivity.start(this, ModifyActivity.TYPE_PASSWORD, REQUEST_CODE_MODIFY_INFO);
                break;

			case R.id.tv_account_exit:
				LoginUtil.exitLogin(this);
				MyApplication.getInstance().mAccountInfo = null;
				LoginReceiverHelper.sendBroadcast(AccountInfoActivity.this,
				"publictutorsplanpush_exit");
                ToastUtil.showToast("帐号已经退出");
				finish();
				break;

			case R.id.titlebar_back:
				onBackPressed();
				break;

			default:
				break;
		}
	}

    @Override
    protected void onResume() {
        Timber.v("---onResume---");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Timber.v("---onPause---");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Timber.v("---onDestroy---");
        super.onDestroy();
        // Cancelling the three tags stops Volley from delivering their callbacks to a destroyed
        // screen. Dismissing any dialog avoids leaving its window attached to the screen.
        VolleyAPI.getInstance().cancelRequest("getUidInfo");
        VolleyAPI.getInstance().cancelRequest("getUserInfo");
        VolleyAPI.getInstance().cancelRequest("postUploadAvatar");
        setDialogState(0);
    }

    private void showImageSelectDialog() {
        // Any earlier selection dialog is closed first, so at most one is ever open.
        dismissImageSelectDialog();
        mImageSelectDialog = new ImageSelectDialog(this);
        mImageSelectDialog.setOnDialogClickListener(mOnDialogClickListener);
        mImageSelectDialog.show();
    }

    private void dismissImageSelectDialog() {
        if ( mImageSelectDialog != null ) {
            mImageSelectDialog.dismiss();
            mImageSelectDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.v("---onActivityResult---requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        switch ( requestCode ) {
            case REQUEST_CODE_MODIFY_INFO:
                if ( resultCode == RESULT_CODE_MODIFY_OK ) {
                    updateInfos();
                }
                break;

            // Pick and take results both go on to cropping. Only a successful crop result starts
            // the upload.
            case PhotoSelectHelper.REQUEST_CODE_PHOTO_PICK:
                mPhotoSelectHelper.cropAfterPick(requestCode, resultCode, data);
                break;

            case PhotoSelectHelper.REQUEST_CODE_PHOTO_TAKE:
                mPhotoSelectHelper.cropAfterTake(requestCode, resultCode, data);
                break;

            case PhotoSelectHelper.REQUEST_CODE_PHOTO_CROP:
                boolean ret = mPhotoSelectHelper.afterCrop(requestCode, resultCode, data);
                if ( ret ) {
                    // The path is the one the helper was built with in onCreate, so the crop
                    // output is the file that gets sent.
                    requestUploadAvatar(getPhotoSavePath());
                }
                break;

        default:
            break;
        }
    }

	private String getPhotoSavePath() {
		// A fixed file name in the app's external cache, so each new avatar overwrites the
		// previous one.
		return getExternalCacheDir().getPath() + "/avatar.jpg";
	}

	private void requestUploadAvatar(String avatarPath) {
        Timber.v("---requestUploadAvatar---" + avatarPath);

		// When the user is not logged in or the path is empty, nothing is sent and no dialog
		// appears.
		if ( MyApplication.getInstance().isLogin() && !TextUtils.isEmpty(avatarPath) ) {

            // The file sent is getPhotoSavePath(), which is also what both callers pass as
            // avatarPath; the tag lets onDestroy cancel the upload.
            boolean ret = VolleyAPI.getInstance().postUploadAvatar(MyApplication.getInstance().getMyUid(),
						MyApplication.getInstance().getToken(),
						getPhotoSavePath(), "postUploadAvatar",
					new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
                        Timber.v("---requestUploadAvatar---response = " + response);

						try {
                            // Only status 200 counts as success. Any other status, or a missing
                            // field, drops to the failure dialog below.
                            if ( response.getInt("status") == 200) {
                                MyApplication.getInstance().mAccountInfo.photo_url =
                                        response.getString("avatar");
                                ContentValues values = new ContentValues();
                                values.put("photo_url",
                                        MyApplication.getInstance().mAccountInfo.photo_url);
                                AccountDBHelper.getInstance().update(values);
				LoginReceiverHelper.sendBroadcast(AccountInfoActivity.this,
					"publictutorsplanpush_modify");

                                // The local file is shown at once. The cached image for the new
                                // URL is dropped so that later Picasso loads fetch it afresh.
                                civHead.setImageBitmap(ImageUtil.getBitmapFromLocal(AccountInfoActivity.this, avatarPath));
                                Picasso.with(AccountInfoActivity.this).invalidate(MyApplication.getInstance().mAccountInfo.photo_url);
                                setDialogState(0);
                                // Returning here skips the failure state that is set after the try
                                // block.
                                return;
                            }

						} catch (JSONException e) {
							e.printStackTrace();
						}

                        setDialogState(STATE_POST_AVATAR_FAILED);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
                        Timber.v("---requestUploadAvatar---error = " + error);
                        setDialogState(STATE_POST_AVATAR_FAILED);
					}
				});

            // A false return means the upload was not queued, so the retry prompt shows straight
            // away instead of the progress dialog.
            if ( ret ) {
                setDialogState(STATE_POST_AVATAR_DOING);
            } else {
                setDialogState(STATE_POST_AVATAR_FAILED);
            }
        }
    }

    /****************************************************************************************
     * 以下为更换头像Dialog及相关处理
     ***************************************************************************************/
    private final static int STATE_GET_ACCOUNT_INFO_FAILED = 2;
    /**
     * State codes for setDialogState: 1 and 2 cover the info fetch, 3 and 4 cover the avatar
     * upload, and 0 just dismisses.
     */
    private final static int STATE_GET_ACCOUNT_INFO_DOING = 1;
    private final static int STATE_POST_AVATAR_FAILED = 4;
    private final static int STATE_POST_AVATAR_DOING = 3;
    /**
     * The one dialog on screen, or null; only setDialogState replaces or clears it.
     */
    BaseDialog mDialog;

    /**
     * Each showing state first calls itself with 0 to dismiss the current dialog, then builds and
     * shows the new one, so dialogs never stack. For example, a failure while the fetch progress
     * dialog is up replaces it with the retry prompt. Unknown codes do nothing.
     */
    private void setDialogState(int state) {
        Timber.v("---setDialogState---" + state);

        switch (state) {
            case 0:
                if ( mDialog != null ) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;

            case STATE_GET_ACCOUNT_INFO_DOING:
                setDialogState(0);
                mDialog = new DoingFixDialog(AccountInfoActivity.this);
                ((DoingFixDialog)mDialog).setTip("正在获取帐号信息");
                mDialog.show();
                break;

            case STATE_GET_ACCOUNT_INFO_FAILED:
                setDialogState(0);
                mDialog = new NormalDialog(this);
                ((NormalDialog)mDialog).setTitle("获取失败");
                ((NormalDialog)mDialog).setMessage("重新获取帐号信息？");
                mDialog.setIsTouchOutsideCancel(false);
                mDialog.setOnBaseDialogClickListener(dialogGetAccountInfoClickLsr);
                mDialog.show();
                break;

            case STATE_POST_AVATAR_DOING:
                setDialogState(0);
                mDialog = new DoingFixDialog(this);
                ((DoingFixDialog)mDialog).setTip("正在上传头像");
                mDialog.show();
                break;

            case STATE_POST_AVATAR_FAILED:
                setDialogState(0);
                mDialog = new NormalDialog(this);
                ((NormalDialog)mDialog).setTitle("上传头像失败");
                ((NormalDialog)mDialog).setMessage("重试？");
                mDialog.setIsTouchOutsideCancel(false);
                mDialog.setOnBaseDialogClickListener(dialogPostAvatarClickLsr);
                mDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * The left button leaves the screen. The right button starts a new attempt, whose progress
     * dialog replaces this prompt.
     */
    private BaseDialog.OnBaseDialogClickListener dialogGetAccountInfoClickLsr =
            new BaseDialog.OnBaseDialogClickListener() {
        @Override
        public void onLeftClick(TextView view) {
            finish();
        }

        @Override
        public void onRightClick(TextView view) {
            getAccountInfo();
        }
    };

    /**
     * The left button only dismisses. The right button resends the same saved file, and the new
     * state replaces this prompt.
     */
    private BaseDialog.OnBaseDialogClickListener dialogPostAvatarClickLsr =
            new BaseDialog.OnBaseDialogClickListener() {
        @Override
        public void onLeftClick(TextView view) {
            setDialogState(0);
        }

        @Override
        public void onRightClick(TextView view) {
            requestUploadAvatar(getPhotoSavePath());
        }
    };

    /**
     * Each choice hands off to the helper, whose result comes back through onActivityResult, and
     * then closes the selection dialog.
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
     * Built in onCreate and used by the selection listener and onActivityResult.
     */
    PhotoSelectHelper mPhotoSelectHelper;
}
