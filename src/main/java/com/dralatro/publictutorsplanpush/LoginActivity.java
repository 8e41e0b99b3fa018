/*
 * Runs the sign-in screen, where one activity switches between login, registration and
 * password-reset forms and sends each to the server. onClick tracks the visible form in curLayout,
 * checks the fields for that form and calls the matching request method. Register and reset need
 * an SMS code first: getMobileVerify asks the server for it, starts a 60-second TimeCount on that
 * form, and the reply stores the serial that the later submit must carry. Every submit shows a
 * progress dialog through setDialogState, which the response handlers dismiss. A successful login
 * saves the account, starts two follow-up refreshes of user data and closes the activity; a
 * successful reset logs in with the new password.
 */
package com.dralatro.publictutorsplanpush;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.Receiver.LoginReceiverHelper;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.app.MyApplication;
import com.dralatro.data.AccountInfo;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.dialog.BaseDialog;
import com.dralatro.dialog.DoingFixDialog;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Form currently shown. Only setCheckLayout changes it; setActionBtnText and the title-bar
	 * action in onClick read it, and onClick treats any value besides login or register as the
	 * forget-password form.
	 */
	private int curLayout = 0; 
	private static final int LAYOUT_LOGIN = 0;
	private static final int LAYOUT_REGISTER = 1;
	private static final int LAYOUT_FORGET_PASSWORD = 2;
	
	TextView tvBack;
	TextView loginTitle;
	TextView tvLoginAction;
	TextView tvLogin;
	TextView tvRegister;
	TextView tvForgetPassword;
	
	EditText etLoginAccountInput;   // 账号
	EditText etLoginPasswordInput;  // 密码
	LinearLayout llLoginFuncation;
	EditText etPhoneNumInput;
	EditText etRegisterPasswordInput;
	EditText etRegisterConfirmWordInput;
	ImageView ivRegisterAcquireConfirmWord;
	TextView tvRegisterCountdown;
	LinearLayout llRegisterFuncation;
	EditText etForgetAccountInput;
	EditText etForgetNewPasswordInput;
	EditText etForgetConfirmWordInput;
	ImageView ivForgetAcquireConfirmWord;
	TextView tvForgetCountdown;
	EditText etForgetMakeSureInput;
	LinearLayout llForgetPasswordFuncation;
	TextView tvVerifyTip;
	
	/**
	 * Token from the server's reply to the last SMS code request. requestMobileVerify sets it to
	 * null at the start of every new request, and onClick refuses register or reset while it is
	 * empty.
	 */
	private String serial;
	/**
	 * The code countdown lasts PER_MINUTE = 60000 ms and ticks every PER_SECOND = 1000 ms, so 60
	 * updates of whole seconds.
	 */
	private static final int PER_SECOND = 1000;
	private static final int PER_MINUTE = 60 * PER_SECOND;
	/** The running countdown of each flow: index 0 register, 1 forget password. */
	private final TimeCount[] timers = new TimeCount[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running CountDownTimer keeps calling onTick on the countdown views, so both timers are
		// cancelled when the activity is destroyed; a slot stays null until its flow first asks
		// for a code.
		for (TimeCount timer : timers) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/**
	 * Resolves every view into its field; setListeners and setActionBtnText dereference these
	 * fields, so onCreate calls this first.
	 */
	private void setViews() {
    	tvBack = (TextView) findViewById(R.id.titlebar_back);
    	loginTitle = (TextView) findViewById(R.id.titlebar_title);
    	tvLoginAction = (TextView) findViewById(R.id.titlebar_action);
    	
    	tvLogin = (TextView) findViewById(R.id.tv_login);
    	tvRegister = (TextView) findViewById(R.id.tv_register);
    	tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
    	
    	etLoginAccountInput = (EditText) findViewById(R.id.et_account_input);
    	etLoginPasswordInput = (EditText) findViewById(R.id.et_login_password_input);
    	llLoginFuncation = (LinearLayout) findViewById(R.id.ll_login_funcation);
    	
    	etPhoneNumInput = (EditText) findViewById(R.id.et_phoneNum_input);
    	etRegisterPasswordInput = (EditText) findViewById(R.id.et_register_password_input);
    	etRegisterConfirmWordInput = (EditText) findViewById(R.id.et_register_confirm_word_input);
    	ivRegisterAcquireConfirmWord = (ImageView) findViewById(R.id.iv_register_acquire_confirm_word);
    	tvRegisterCountdown = (TextView) findViewById(R.id.tv_register_countdown);
    	llRegisterFuncation = (LinearLayout) findViewById(R.id.ll_register_funcation);
    	
    	etForgetAccountInput = (EditText) findViewById(R.id.et_forget_account_input);
    	etForgetNewPasswordInput = (EditText) findViewById(R.id.et_forget_newPassword_input);
    	etForgetConfirmWordInput = (EditText) findViewById(R.id.et_forget_confirm_word_input);
    	ivForgetAcquireConfirmWord = (ImageView) findViewById(R.id.iv_forget_acquire_confirm_word);
    	tvForgetCountdown = (TextView) findViewById(R.id.tv_forget_countdown);
    	etForgetMakeSureInput = (EditText) findViewById(R.id.et_forget_make_sure_input);
    	llForgetPasswordFuncation = (LinearLayout) findViewById(R.id.ll_forget_password_funcation);
    	tvVerifyTip = (TextView) findViewById(R.id.tv_verify_tip);
    	
    	tvBack.setText("");
    	loginTitle.setText(getResources().getString(R.string.activity_login_title));
    	// Action label is picked from curLayout, which starts at LAYOUT_LOGIN.
    	setActionBtnText();
    	tvLoginAction.setVisibility(View.VISIBLE);
    	
    }
    
    private void setListeners() {
    	tvBack.setOnClickListener(this);
    	tvLoginAction.setOnClickListener(this);
    	tvLogin.setOnClickListener(this);
    	tvRegister.setOnClickListener(this);
    	tvForgetPassword.setOnClickListener(this);
    	ivRegisterAcquireConfirmWord.setOnClickListener(this);
    	ivForgetAcquireConfirmWord.setOnClickListener(this);
    }
    
    /**
     * Shows the title-bar action label for the current form. The same button submits every form,
     * so this must run whenever curLayout changes.
     */
    private void setActionBtnText() {
    	switch (curLayout) {
    	case LAYOUT_LOGIN:
    		tvLoginAction.setText(getResources().getString(R.string.activity_login_title));
    		break;
    	case LAYOUT_REGISTER:
    		tvLoginAction.setText(getResources().getString(R.string.activity_login_register));
    		break;
    	case LAYOUT_FORGET_PASSWORD:
    		tvLoginAction.setText(getResources().getString(R.string.activity_login_sure));
    		break;
    	default:
    		break;
    	}   
    }
    
	@Override
	public void onClick(View v) {
		Timber.v("---onClick---" + v);
		switch (v.getId()) {
		case R.id.tv_login:
			setCheckLayout(LAYOUT_LOGIN);
			break;
		case R.id.tv_register:
			setCheckLayout(LAYOUT_REGISTER);
			break;
		case R.id.tv_forget_password:
			setCheckLayout(LAYOUT_FORGET_PASSWORD);
			break;
		case R.id.titlebar_back:
			onBackPressed();
			break;
		case R.id.titlebar_action:
			// Ignores a repeated tap on the submit button so that one press does not send the same
			// request twice.
			if (TimeUtil.isFastDoubleClick()) {
				return;
			}
			// Without a network nothing is validated or sent; only the no-network toast is shown.
			if (NetUtil.getNetworkState(LoginActivity.this) == NetworkReceiver.NETWORK_NONE) {
    			ToastUtil.showToast(getResources().getString(R.string.string_tip_not_net));
				return;
			}
			// Each form checks its fields in a fixed order and stops at the first empty or wrong
			// one, so only one toast appears per press.
			if (curLayout == LAYOUT_LOGIN) {
				String account = etLoginAccountInput.getText().toString();
				String pwd = etLoginPasswordInput.getText().toString();
				if (TextUtils.isEmpty(account)) {
	                ToastUtil.showToast(getResources().getString(R.string.activity_tip_account_null));
					return;
				} else if (TextUtils.isEmpty(pwd)) {
	                ToastUtil.showToast(getResources().getString(R.string.activity_tip_password_null));
					return;
				} else {
					requestLogin(account, pwd);
				}
				
			} else if (curLayout == LAYOUT_REGISTER) {
				String phoneNum = etPhoneNumInput.getText().toString();
				String rePassword = etRegisterPasswordInput.getText().toString();
				String serialTmp = serial;
				String verifyWord = etRegisterConfirmWordInput.getText().toString();
				
				if (TextUtils.isEmpty(phoneNum)) {
	                ToastUtil.showToast(getResources().getString(R.string.activity_register_tip_phone_null));
					return;
				} else if (TextUtils.isEmpty(rePassword)) {
	                ToastUtil.showToast(getResources().getString(R.string.activity_tip_password_null));
					return;
				} else if (TextUtils.isEmpty(serial)) {
	                ToastUtil.showToast(getResources().getString(R.string.activity_tip_verify_wrong));
					return;
				} else if (TextUtils.isEmpty(verifyWord)) {
	                ToastUtil.showToast(getResources().getString(R.string.activity_tip_verify_null));
					return;
				} else {
					requestRegisterAccount(phoneNum, rePassword, serialTmp, verifyWord);
				}
			} else {
				String account = etForgetAccountInput.getText().toString();
				String newPassword = etForgetNewPasswordInput.getText().toString();
				String serialTemp = serial;
				String verifyWord = etForgetConfirmWordInput.getText().toString();
				String sureNewPwd = etForgetMakeSureInput.getText().toString();
				
				if (TextUtils.isEmpty(account)) {
	                ToastUtil.showToast(getResources().getString(R.string.activity_register_tip_phone_null));
	                return;
				} else if (TextUtils.isEmpty(newPassword)) {
	                ToastUtil.showToast(getResources().getString(R.string.activity_tip_password_null));
	                return;
				} else if (TextUtils.isEmpty(serial)) {
					ToastUtil.showToast(getResources().getString(R.string.activity_tip_verify_wrong));
	                return;
				} else if (TextUtils.isEmpty(verifyWord)) {
	                ToastUtil.showToast(getResources().getString(R.string.activity_tip_verify_null));
	                return;
				} else if (TextUtils.isEmpty(sureNewPwd)) {
					ToastUtil.showToast(getResources().getString(R.string.activity_tip_input_newPassword_again));
	                return;
				} else if (!newPassword.equals(sureNewPwd)) {
					ToastUtil.showToast(getResources().getString(R.string.activity_tip_password_not_same));
	                return;
				} else {
					requestResetPassword(account, newPassword, serialTemp, verifyWord);
				}
			}
			break;
		case R.id.iv_register_acquire_confirm_word:
			// The behavior number tells the server and the countdown which flow asked: 1 is
			// registration, 2 is password reset.
			getMobileVerify(etPhoneNumInput, 1);
			break;
		case R.id.iv_forget_acquire_confirm_word:
			getMobileVerify(etForgetAccountInput, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows one form and hides the other two. The tab for the shown form is disabled, so tapping
	 * it again does nothing and keeps the typed fields. Switching clears the password and code
	 * fields of the form being shown, but the account or phone field is kept.
	 */
	private void setCheckLayout(int layout) {
		Timber.v("---setCheckLayout---" + layout);
		switch (layout) {
		case 0:
			// Each case runs only if its tab is still enabled; the disabled tab marks the form
			// already on screen.
			if (tvLogin.isEnabled()) {
				tvLogin.setEnabled(false);
				tvRegister.setEnabled(true);
				tvForgetPassword.setEnabled(true);
				llLoginFuncation.setVisibility(View.VISIBLE);
				llRegisterFuncation.setVisibility(View.GONE);
				llForgetPasswordFuncation.setVisibility(View.GONE);
				etLoginPasswordInput.setText("");
				curLayout = LAYOUT_LOGIN;
			}
			break;
		case 1:
			if (tvRegister.isEnabled()) {
				tvLogin.setEnabled(true);
				tvRegister.setEnabled(false);
				tvForgetPassword.setEnabled(true);
				llLoginFuncation.setVisibility(View.GONE);
				llRegisterFuncation.setVisibility(View.VISIBLE);
				llForgetPasswordFuncation.setVisibility(View.GONE);
				etRegisterPasswordInput.setText("");
				etRegisterConfirmWordInput.setText("");
				curLayout = LAYOUT_REGISTER;
			}
			break;
		case 2:
			if (tvForgetPassword.isEnabled()) {
				tvLogin.setEnabled(true);
				tvRegister.setEnabled(true);
				tvForgetPassword.setEnabled(false);
				llLoginFuncation.setVisibility(View.GONE);
				llRegisterFuncation.setVisibility(View.GONE);
				llForgetPasswordFuncation.setVisibility(View.VISIBLE);
				etForgetNewPasswordInput.setText("");
				etForgetMakeSureInput.setText("");
				etForgetConfirmWordInput.setText("");
				curLayout = LAYOUT_FORGET_PASSWORD;
			}
			break;
		default:
			// Any unknown value falls back to the login form.
			setCheckLayout(LAYOUT_LOGIN);
			break;
		}
		setActionBtnText();
	}

	/**
	 * Progress dialog on screen, or null. setDialogState keeps at most one alive by dismissing the
	 * previous one before creating another.
	 */
	BaseDialog dialog;
	
	private static final int LOGIN_DIALOG = 1;
	private static final int REGISTER_DIALOG = 2;
	private static final int RESET_DIALOG = 3;
	
	/**
	 * 更换登录页状态
	 * @param state
	 */
	private void setDialogState(int state) {
		// State 0 dismisses and clears the dialog. Login, register and reset first call state 0
		// and then show a new DoingFixDialog with their own tip. Any other number does nothing.
		switch (state) {
		case 0:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			break;
		case LOGIN_DIALOG:
			setDialogState(0);
			dialog = new DoingFixDialog(this);
			((DoingFixDialog)dialog).setTip(getString(R.string.logging_in));
			dialog.show();
			break;
		case REGISTER_DIALOG:
			setDialogState(0);
			dialog = new DoingFixDialog(this);
			((DoingFixDialog)dialog).setTip("正在注册，请稍后...");
			dialog.show();
			break;
		case RESET_DIALOG:
			setDialogState(0);
			dialog = new DoingFixDialog(this);
			((DoingFixDialog)dialog).setTip("正在重置密码，请稍后...");
			dialog.show();
			break;
		}
	}

	/**
	 * 获取短信验证码
	 * @param et 输入电话号码控件
	 * @param behavior 获取短信验证码行为
	 */
	private void getMobileVerify(EditText et, int behavior) {
		Timber.v("---getMobileVerify--" + behavior);
		// The phone number is read from the field of the flow that asked, the registration phone
		// or the reset account field.
		String num = et.getText().toString();

		if (TextUtils.isEmpty(num)) {
            ToastUtil.showToast(getResources().getString(R.string.activity_register_tip_phone_null));
		} else if (!LoginUtil.isPhoneNumRight(num)) {
			ToastUtil.showToast(getResources().getString(R.string.activity_tip_phone_num_wrong));
		} else {
			// The countdown starts as soon as the request is sent, not when the reply arrives; the
			// error listener in requestMobileVerify ends it early if the request fails.
			requestMobileVerify(num, behavior);
			countDown(behavior);
		}
	}
	
	/**
	 * Swaps the request-code button for the countdown text of the flow, then stores the new timer
	 * in that flow's slot so onDestroy and the error listener can cancel it.
	 */
	private void countDown(int behavior) {
		if (behavior == 1) {
			ivRegisterAcquireConfirmWord.setVisibility(View.GONE);
			tvRegisterCountdown.setVisibility(View.VISIBLE);
		} else {
			ivForgetAcquireConfirmWord.setVisibility(View.GONE);
			tvForgetCountdown.setVisibility(View.VISIBLE);
		}
		TimeCount timer = new TimeCount(PER_MINUTE, PER_SECOND, behavior);
		// behavior 1 goes to slot 0; any other value, in practice 2, goes to slot 1.
		timers[behavior == 1 ? 0 : 1] = timer;
		timer.start();
	}
	
	/*计时器*/
	class TimeCount extends CountDownTimer {
		private int type;
		public TimeCount(long millisInFuture, long countDownInterval, int type) {
			super(millisInFuture, countDownInterval);
			this.type = type;
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the milliseconds: with 59500 ms left the label reads "59s",
			// and it never shows 60 because the first tick comes after start.
			if (type == 1) {
				tvRegisterCountdown.setText(String.valueOf(
						millisUntilFinished / PER_SECOND + "s"));
			} else {
				tvForgetCountdown.setText(String.valueOf(
						millisUntilFinished / PER_SECOND + "s"));
			}
		}

		@Override
		public void onFinish() {
			Timber.v("----onFinish()-----" + type);
			if (type == 1) {
				tvRegisterCountdown.setVisibility(View.GONE);
				ivRegisterAcquireConfirmWord.setVisibility(View.VISIBLE);
			} else {
				tvForgetCountdown.setVisibility(View.GONE);
				ivForgetAcquireConfirmWord.setVisibility(View.VISIBLE);
			}
			// The shared tip about where the SMS was sent is hidden when either countdown ends.
			tvVerifyTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 从网络获取短信验证码
	 * @param phoneNum 手机号
	 * @param type  注册、忘记密码
	 */
	private void requestMobileVerify(String phoneNum, int type) {
		// The old serial is dropped first so a submit can never pair a new code with the previous
		// token.
		serial = null;
		if (NetUtil.getNetworkState(LoginActivity.this) == NetworkReceiver.NETWORK_NONE) {
			ToastUtil.showToast(getResources().getString(R.string.string_tip_not_net));
			return;
		}
		// Any earlier code request under the same tag is cancelled, and the new one uses that tag.
		VolleyAPI.getInstance().cancelRequest("getMobileVerify");
		tvVerifyTip.setVisibility(View.VISIBLE);
		tvVerifyTip.setText(String.valueOf("验证码短信将发送到你的手机：" + phoneNum));
		VolleyAPI.getInstance().getMobileVerify(phoneNum, type, "getMobileVerify",	new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Timber.v("---requestMobileVerify---response = " + response);
				try {
					JSONObject json = new JSONObject(response);
					// A non-null errmsg wins over a serial in the same reply; the serial is stored
					// only when no error message is present.
					if (json.has("errmsg") && !json.isNull("errmsg")) {
						String msg = json.optString("errmsg");
						ToastUtil.showToast(msg);
					} else if (json.has("serial")) {
						serial = json.optString("serial");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Timber.v("---requestMobileVerify---error = " + error);
				// The code was not sent: the countdown ends so that the user can ask again.
				TimeCount timer = timers[type == 1 ? 0 : 1];
				if (timer != null) {
					timer.cancel();
					timer.onFinish();
				}
			}
		});
	}

	/**
	 * 注册
	 * @param phoneNum 手机号
	 * @param rePassword 密码
	 * @param serial 序列号
	 * @param verifyWord 验证码
	 */
	private void requestRegisterAccount(String phoneNum, String rePassword,
							String serial, String verifyWord) {
		Timber.v("---requestRegisterAccount--" + phoneNum + "," + serial + "," + verifyWord);
        // Cancels any earlier registration under the same tag before showing the progress dialog
        // and sending.
        VolleyAPI.getInstance().cancelRequest("getRegisterAccount");
    	setDialogState(REGISTER_DIALOG);
    	VolleyAPI.getInstance().getRegisterAccount(phoneNum, rePassword,
    			serial, verifyWord, "getRegisterAccount", new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						Timber.v("---requestRegisterAccount---response = " + response);
						// After the activity starts finishing the reply is ignored, including the
						// dialog dismissal below.
						if (isFinishing()) return;
						try {
							JSONObject json = new JSONObject(response);
							// Only a present, non-zero errno is an error; a reply without errno
							// counts as success and is handed to LoginUtil.saveAccountInfos. On
							// error both secret fields are cleared so the user must request a new
							// code.
							if (json.has("errno") && json.getInt("errno")!=0) {
								// getString throws when errmsg is missing, which lands in the
								// catch block and shows the generic failure toast.
								String errmsg = json.getString("errmsg");
								if (!TextUtils.isEmpty(errmsg)) { 
					                ToastUtil.showToast(errmsg);
								}
								etRegisterPasswordInput.setText("");
								etRegisterConfirmWordInput.setText("");
							} else {
								LoginUtil.saveAccountInfos(json);
								ToastUtil.showToast("注册成功");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
			                ToastUtil.showToast("注册失败！");
						}
						// Dismisses the dialog after both the success and the error branch.
						setDialogState(0);
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Timber.v("---requestRegisterAccount---VolleyError = " + error);
						setDialogState(0);
					}
				});
    }
	
    private void requestLogin(String account, String password) {
		Timber.v("---requestLogin--" + account);
        // Cancels a pending login with the same tag; requestResetPassword also calls this method,
        // so a reset ends here too.
        VolleyAPI.getInstance().cancelRequest("postLogin");
    	setDialogState(LOGIN_DIALOG);
    	VolleyAPI.getInstance().postLogin(account, password, "postLogin", new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Timber.v("---requestLogin---response = " + response);
				if (isFinishing()) return;
				try {
					String  message;
					JSONObject json = new JSONObject(response);
					JSONObject dataJson = null;
					// data may be absent or null; dataJson then stays null and is passed as null
					// to saveAccountInfo.
					if (json.has("data") && !json.isNull("data")) {
						dataJson = json.getJSONObject("data");
					}
					// getString throws if status is missing, which goes to the catch block and the
					// login error toast. Login succeeds only when status equals "1" ignoring case.
					String status = json.getString("status");
					if (status != null && status.compareToIgnoreCase("1") == 0) { 
						// 登录成功
						AccountInfo mAccountInfo = LoginUtil.saveAccountInfo(dataJson);
						// Other components learn of the login through this broadcast even if
						// saveAccountInfo returned null.
						LoginReceiverHelper.sendBroadcast(LoginActivity.this, "publictutorsplanpush_login");
						if (mAccountInfo != null) {
							// The two refreshes run only with a saved account; the second uses the
							// token held by MyApplication, not mAccountInfo.access_token. Their
							// replies may arrive after finish() below, and their handlers touch
							// only stored account data, toasts and a broadcast.
							requestGetUidInfo(mAccountInfo.uid, mAccountInfo.access_token); // 刷新登录信息
							requestGetUserInfo(mAccountInfo.uid, MyApplication.getInstance().getToken()); // 更新用户信息
						}
						setDialogState(0);
						finish();
					} else {  // 失败
						// An errno equal to ConstantCode.SYSTEM_TIME_ERROR gets its own message;
						// otherwise errmsg is shown if present, and with neither field the login
						// fails without a toast.
						if (json.has("errno") && json.optInt("errno") == ConstantCode.SYSTEM_TIME_ERROR) {
							ToastUtil.showToast("系统时间有误，请先调好再试");
						} else if (json.has("errmsg")) {
							message = json.getString("errmsg");
			                ToastUtil.showToast(message);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
	                ToastUtil.showToast("登录异常！");
				}
				// Runs on every path that reaches it; after the success branch the dialog is
				// already null, so state 0 does nothing.
				setDialogState(0);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Timber.v("---requestLogin---VolleyError = " + error);
				setDialogState(0);
				ToastUtil.showToast("登录异常！");
			}
		});
    }

	/**
	 * 重置密码
	 * @param account 账号
	 * @param newPassword 新密码
	 * @param serial 序列号
	 * @param verifyWord 验证码
	 */
	private void requestResetPassword(String account, String newPassword, String serial,
									  String verifyWord) {
		Timber.v("---requestForgetPassword--" + account
		 + "," + serial+ "," + verifyWord);
    	setDialogState(RESET_DIALOG);
        VolleyAPI.getInstance().cancelRequest("getMobileResetPwd");
    	VolleyAPI.getInstance().getMobileResetPwd(account, newPassword, 
    			serial, verifyWord, "getMobileResetPwd", new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						Timber.v("---requestResetPassword--response = " + response);
						try {
							JSONObject json = new JSONObject(response);

							// On success the reset dialog is not dismissed here: requestLogin
							// calls setDialogState(LOGIN_DIALOG), which replaces it, and return
							// skips the dismissal below.
							if (json.has("status") && json.optString("status").equalsIgnoreCase("success")) {
								ToastUtil.showToast(getString(R.string.change_password_relogin));
								// Signs in with the account and new password just set, reusing the
								// full login path, including finish() when it succeeds.
								requestLogin(account, newPassword);
								return;
							} else if (json.has("errmsg")) {
								setDialogState(0);
								ToastUtil.showToast(json.optString("errmsg"));
								return;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						ToastUtil.showToast("重置密码失败，请重试");
						setDialogState(0);
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Timber.v("---requestResetPassword--error = " + error);
						ToastUtil.showToast("重置密码失败，请重试");
						setDialogState(0);
					}
				});
    }
    
	/**
     * 刷新登录信息
     * @param uid
     * @param access_token
     */
    private void requestGetUidInfo(int uid, String access_token) {
        // Refreshes the stored login data after a login. Only ok == 1 counts as success; optInt
        // gives 0 when ok is missing, which shows the failure toast.
        VolleyAPI.getInstance().cancelRequest("getUidInfo");
    	VolleyAPI.getInstance().getUidInfo(uid, access_token, "getUidInfo", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					if (jsonobj.optInt("ok") == 1) {
						String data = jsonobj.getString("data");
						// The data field is passed through VolleyAPI.dataDecode before
						// LoginUtil.saveGetUidInfo stores it and the getinfo broadcast is sent.
						data = VolleyAPI.dataDecode(data);
						Timber.v("---requestGetUidInfo---data = " + data);
						LoginUtil.saveGetUidInfo(data);
						LoginReceiverHelper.sendBroadcast(LoginActivity.this, "publictutorsplanpush_getinfo");
					} else {
		                ToastUtil.showToast("获取用户信息失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
	                ToastUtil.showToast("获取用户信息失败");
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Timber.v("---requestGetUidInfo---onErrorResponse = " + error);
				ToastUtil.showToast("获取用户信息失败");
			}
		});
    }

    /**
     * 刷新用户信息
     * @param uid
     */
    private void requestGetUserInfo(int uid, String token) {
        // Updates the name and gender of the logged-in account from the server. Errors are only
        // logged, with no toast.
        VolleyAPI.getInstance().cancelRequest("getUserInfo");
        VolleyAPI.getInstance().getUserInfo(uid, token, "getUserInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.v("---requestGetUserInfo---response = " + response);
                try {
                    JSONObject json = new JSONObject(response);

                    // getString throws when realname is missing, and the catch then skips the
                    // update; a missing gender reads as 0.
                    String realname = json.getString("realname"); // 真实姓名
                    int gender = json.optInt("gender"); // 性别
                    // Writes only when the name or gender differs from the copy in MyApplication,
                    // so an unchanged profile causes no database write.
                    if (!MyApplication.getInstance().mAccountInfo.realName.equals(realname) ||
                            MyApplication.getInstance().mAccountInfo.gender != gender) {
                        // 更新数据
                        MyApplication.getInstance().mAccountInfo.realName = realname;
                        MyApplication.getInstance().mAccountInfo.gender = gender;
                        ContentValues values = new ContentValues();
                        values.put("real_name", realname);
                        values.put("gender", gender);
                        // The in-memory account is changed first and then the same two columns go
                        // to AccountDBHelper, keeping both copies the same.
                        AccountDBHelper.getInstance().update(values);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("---requestGetUserInfo---onErrorResponse = " + error);
            }
        });
    }
}
