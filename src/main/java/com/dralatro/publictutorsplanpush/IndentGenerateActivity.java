/*
 * Shows an order screen for a course, a live session or a recorded live session, chosen by an int
 * intent extra, and reads the chosen item from MyApplication's shared state. On creation it fills
 * in the item's name, source, cover, suggested plan, validity and price. It also asks the server
 * for the learning-card balance and shows the card-exchange entry when the balance is below the
 * price or cannot be read. Submitting creates an order through the course or live endpoint. A
 * successful reply opens a confirm dialog whose confirm button pays that order, and a successful
 * payment swaps in the success layout and sets the item's joinStatus to 1. Failures show a
 * one-button tip dialog, and errno 7009 in a balance, order or pay reply clears the account and
 * starts a re-login.
 */
package com.dralatro.publictutorsplanpush;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.app.MyApplication;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.IndentInfo;
import com.dralatro.data.LiveHistoryInfo;
import com.dralatro.data.LiveInfo;
import com.dralatro.dialog.BaseDialog;
import com.dralatro.dialog.NormalDialog;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.utils.TypeGenreUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.CustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Indent generate Activity
 */
public class IndentGenerateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Volley request tags. Each request first cancels any pending request with the same tag, so
     * only the newest balance, order or pay request can deliver a reply.
     */
    private static final String TAG_GET_CARD_BALANCE = "getCardBalance";
    private static final String TAG_GET_CARD_ORDER = "getCardOrder";
    private static final String TAG_GET_CARD_PAY = "getCardPay";
    /**
     * Pay-reply errno that gets the server's errmsg shown in the tip dialog. Confirming that tip
     * also reveals the card-exchange entry.
     */
    private static final int STATUS_NOT_SUFFICIENT_FUNDS = 7324;

    /**
     * Intent extra key for the item type. When the extra is missing, onCreate falls back to
     * TYPE_COURSE.
     */
    public static String INDENT_TYPE_KEY = "indentTypeKey";
    /**
     * These type values decide which shared item is read, which order and pay endpoints are called
     * and which JSON parser reads the order.
     */
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_COURSE = 2;
    public static final int TYPE_HISTORY_LIVE = 3;

    TextView titlebarBack;//标题栏返回
    TextView titlebarTitle;//标题栏标题

    TextView tvIndentPlanName;
    TextView tvIndentSubjectFrom;
    TextView tvIndentAdvise;
    TextView tvIndentPeriodDay;
    TextView tvIndentPricePay;
    TextView tvIndentRestPrice;
    /**
     * Progress view shown in place of the balance text while a balance request is running.
     */
    View loadingRest;
    TextView tvUsefulDays;

    ImageView ivIndentBookFace;
    ImageView ivIndentExchange;
    ImageView ivIndentExchangeRightArrow;
    /**
     * Card-exchange entry. It is shown when the balance is below the price, when the balance fails
     * to load, or after an insufficient-funds tip is confirmed.
     */
    RelativeLayout rlLearnCardExchangeLayout;

    Button btnIndentSubmit;
    Button btnGoToStudy;
    LinearLayout llIndentGenerateLayout;
    /**
     * Replaces llIndentGenerateLayout once a payment succeeds. btnGoToStudy is inside it and only
     * finishes the screen.
     */
    LinearLayout llPaySuccessLayout;

    //Make sue indent dialog
    MakeSureIndentDialog makeSureDialog;
    //The order that the make sure dialog shows
    private IndentInfo makeSureIndentInfo;

    /**
     * Set once in onCreate. A value outside the three types matches no branch, so the info views
     * stay empty and submit only shows an error toast.
     */
    private int currentIndentType;
    /**
     * Request code for CardExchangeActivity. A result code of 1 makes onActivityResult reload the
     * balance.
     */
    private static final int TO_EXCHANGEAC_REQUESTCODE = 1;
    //Alert Dialog
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indent_generate);
        // An unknown or missing extra becomes TYPE_COURSE, not an error.
        currentIndentType = getIntent().getIntExtra(INDENT_TYPE_KEY, TYPE_COURSE);
        // initviews must run before setListeners, because setListeners attaches listeners to the
        // views that initviews looks up.
        initviews();
        setListeners();
    }

    private void initviews() {
        Timber.v("---initviews()---");
        titlebarBack = (TextView) findViewById(R.id.titlebar_back);
        titlebarTitle = (TextView) findViewById(R.id.titlebar_title);

        tvIndentPlanName = (TextView) findViewById(R.id.tv_indent_plan_name);
        tvIndentSubjectFrom = (TextView) findViewById(R.id.tv_indent_subject_from);
        tvIndentAdvise = (TextView) findViewById(R.id.tv_indent_advise);
        tvIndentPeriodDay = (TextView) findViewById(R.id.tv_indent_period_day);
        tvIndentPricePay = (TextView) findViewById(R.id.tv_indent_price_pay);
        tvIndentRestPrice = (TextView) findViewById(R.id.tv_indent_rest_price);
        loadingRest = findViewById(R.id.loading_rest);
        tvUsefulDays = (TextView) findViewById(R.id.tv_useful_days);

        ivIndentBookFace = (ImageView) findViewById(R.id.iv_indent_book_face);
        ivIndentExchange = (ImageView) findViewById(R.id.iv_indent_exchange);
        ivIndentExchangeRightArrow = (ImageView) findViewById(R.id.iv_indent_right_arrow);
        rlLearnCardExchangeLayout = (RelativeLayout) findViewById(R.id.rl_learn_card_exchange_layout);

        btnIndentSubmit = (Button) findViewById(R.id.btn_indent_submit);
        btnGoToStudy = (Button) findViewById(R.id.btn_go_to_study);
        llIndentGenerateLayout = (LinearLayout) findViewById(R.id.ll_indent_generate_layout);
        llPaySuccessLayout = (LinearLayout) findViewById(R.id.ll_pay_success_layout);

        // The back view carries the screen title text, and the separate title view is hidden.
        titlebarBack.setText(getResources().getString(R.string.string_indent_title));
        titlebarTitle.setVisibility(View.GONE);

        setCourseInfoViews();
    }

    private void setCourseInfoViews() {
        //The first step get Card blance
        requestGetCardBalance(MyApplication.getInstance().getMyUid(), TAG_GET_CARD_BALANCE);

        if (currentIndentType == TYPE_COURSE) {
            CourseInfo mCourseInfo = MyApplication.getInstance().getCourseInfo();
            if (mCourseInfo != null) {
                // Each entry of videoInfos counts as one lesson, and the week count assumes seven
                // lessons a week. For example, 10 videos gives ceil(10/7.0) = ceil(1.43) = 2
                // weeks. Dividing by the double 7.0 avoids integer division, which would give 1.
                int videoNum = mCourseInfo.videoInfos.length;
                int weeks = (int) Math.ceil(videoNum/7.0);
                pushInfo(mCourseInfo.courseName, getString(R.string.string_indent_subject_from, TypeGenreUtil.getSourceName
                        (mCourseInfo.sourceId)), mCourseInfo.icon, videoNum, weeks, mCourseInfo.price, mCourseInfo.validity);
            }
        } else if (currentIndentType == TYPE_LIVE) {
            LiveInfo mLiveInfo = MyApplication.getInstance().getLiveInfo();
            if (mLiveInfo != null) {
                // A live item is always shown as one lesson over one week.
                pushInfo(mLiveInfo.title, getString(R.string.live_source), mLiveInfo.cover, 1, 1, mLiveInfo.price, mLiveInfo.validity);
            }
        } else if (currentIndentType == TYPE_HISTORY_LIVE) {
            LiveHistoryInfo mHistoryLiveInfo = MyApplication.getInstance().targetHistoryLiveInfo;
            if (mHistoryLiveInfo != null) {
                pushInfo(mHistoryLiveInfo.liveTitle, getString(R.string.live_source), mHistoryLiveInfo.liveCover, 1, 1, mHistoryLiveInfo
                        .price, mHistoryLiveInfo.validity);
            }
        }
    }

    /**
     * Writes one item's details into the order views. The three item types call it with their own
     * field names mapped to the same parameters.
     */
    private void pushInfo(String courseName, String subjectFrom, String cover, int videoNum, int studyWeeks, float price, long validity) {
        tvIndentPlanName.setText(courseName);
        tvIndentSubjectFrom.setText(subjectFrom);
        // A null or empty cover skips the load, so the image view keeps whatever the layout gives
        // it.
        if (!TextUtils.isEmpty(cover)) {
            // RGB_565 uses two bytes per pixel instead of ARGB_8888's four. fit() scales the image
            // to the view's bounds, and the placeholder and error images show while loading and on
            // failure.
            Picasso.with(IndentGenerateActivity.this).load(cover)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.plan_icon_big_loading)
                    .error(R.mipmap.plan_icon_big_error)
                    .fit()
                    .into(ivIndentBookFace);
        }

        // Builds the suggested-plan text from the lesson and week counts, for example 10 lessons
        // and 2 weeks.
        tvIndentAdvise.setText(String.valueOf("建议计划：" + videoNum + "课时(" + studyWeeks + "周)"));
        // The same validity string is written both here and into tvUsefulDays.
        tvIndentPeriodDay.setText(getString(R.string.string_validity, validity));
        // Always two decimals with a leading minus. For example, a price of 12.5 shows as "-12.50"
        // and 0 shows as "-0.00".
        DecimalFormat df = new DecimalFormat("0.00");
        tvIndentPricePay.setText(String.valueOf("-" + df.format(price)));
        tvUsefulDays.setText(getString(R.string.string_validity, validity));
    }

    private void setListeners() {
        titlebarBack.setOnClickListener(this);
        ivIndentExchange.setOnClickListener(this);
        btnIndentSubmit.setOnClickListener(this);
        btnGoToStudy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Timber.v("---onClick---" + view);
        // A click arriving too soon after the previous one is dropped before any case runs.
        if (TimeUtil.isFastDoubleClick()) return;
        switch (view.getId()) {
            case R.id.titlebar_back://back
                finish();
                break;
            case R.id.iv_indent_exchange://Card exchange
                Intent i = new Intent(IndentGenerateActivity.this, CardExchangeActivity.class);
                // The result comes back in onActivityResult, where result code 1 triggers a
                // balance reload.
                startActivityForResult(i, TO_EXCHANGEAC_REQUESTCODE);
                break;
            case R.id.btn_indent_submit://Go to indent generate
                // Picks the id to order from the item for the current type. If that item is
                // missing, or the type is unknown, an error toast is shown and no request is sent.
                int uid = MyApplication.getInstance().getMyUid();
                int courseId;
                switch (currentIndentType) {
                    case TYPE_COURSE:
                        // The course case reads the mCurCourseInfo field, while the other course
                        // paths in this class call getCourseInfo().
                        if (MyApplication.getInstance().mCurCourseInfo != null) {
                            courseId = MyApplication.getInstance().mCurCourseInfo.courseId;
                        } else {
                            ToastUtil.showToast("订单生成错误，请退出重试");
                            return;
                        }
                        break;
                    case TYPE_LIVE:
                        LiveInfo liveInfo = MyApplication.getInstance().getLiveInfo();
                        if (liveInfo != null) {
                            courseId = liveInfo.liveCourseId;
                        } else {
                            ToastUtil.showToast("订单生成错误，请退出重试");
                            return;
                        }
                        break;
                    case TYPE_HISTORY_LIVE:
                        LiveHistoryInfo historyInfo = MyApplication.getInstance().targetHistoryLiveInfo;
                        if (historyInfo != null) {
                            courseId = historyInfo.liveCourseId;
                        } else {
                            ToastUtil.showToast("订单生成错误，请退出重试");
                            return;
                        }
                        break;
                    default:
                        ToastUtil.showToast("订单生成错误，请退出重试");
                        return;
                }
                requestCardorder(uid, courseId, TAG_GET_CARD_ORDER);
                break;
            case R.id.btn_go_to_study:
                finish();
                break;
            // The balance text only gets a click listener from requestRestFail. Removing the
            // listener before reloading stops repeated taps, and another failure attaches it
            // again.
            case R.id.tv_indent_rest_price:
                if (tvIndentRestPrice != null) {
                    tvIndentRestPrice.setOnClickListener(null);
                }
                requestGetCardBalance(MyApplication.getInstance().getMyUid(), TAG_GET_CARD_BALANCE);
            default:
                break;
        }
    }

    /**
     * Loads the learning-card balance and updates the balance text and the exchange entry. Every
     * outcome except a parsed balance ends in requestRestFail, including a missing "data" or
     * "balance", another status, a JSON error or a Volley error.
     */
    private void requestGetCardBalance(int uid, String tag) {
        // Network state 0 is treated as offline. The code fails at once, without showing the
        // progress view.
        if (NetUtil.getNetworkState(IndentGenerateActivity.this) == 0) {
            requestRestFail();
            return;
        }

        showLoadingRest(true);
        // Cancelling the previous balance request first stops an older reply from overwriting a
        // newer one, for example after a card exchange.
        VolleyAPI.getInstance().cancelRequest(tag);
        VolleyAPI.getInstance().getCardBalance(uid, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.v("-----onResponse----" + response);
                showLoadingRest(false);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int status = jsonObj.getInt("status");
                    // Only status 1 together with a non-null "data" object that contains "balance"
                    // counts as success.
                    if (status == 1 && jsonObj.has("data") && !jsonObj.isNull("data")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        if (dataObj.has("balance")) {
                            int balance = dataObj.getInt("balance");
                            // The balance is an integer shown with a fixed ".00". For example, 35
                            // shows as "35.00".
                            tvIndentRestPrice.setText(String.valueOf(balance + ".00"));

                            if (currentIndentType == TYPE_COURSE) {
                                CourseInfo mCourseInfo = MyApplication.getInstance().getCourseInfo();
                                // The exchange entry is shown only when the item exists and the
                                // balance is below its float price. For example, a balance of 30
                                // against a price of 49.9 shows it, and 50 hides it. A missing
                                // item hides it.
                                showExchangeButton(mCourseInfo == null || balance >= mCourseInfo.price ? false : true);
                            } else if (currentIndentType == TYPE_LIVE) {
                                LiveInfo mLiveInfo = MyApplication.getInstance().getLiveInfo();
                                showExchangeButton(mLiveInfo == null || balance >= mLiveInfo.price ? false : true);
                            } else if (currentIndentType == TYPE_HISTORY_LIVE) {
                                LiveHistoryInfo mHistoryInfo = MyApplication.getInstance().targetHistoryLiveInfo;
                                showExchangeButton(mHistoryInfo == null || balance >= mHistoryInfo.price ? false : true);
                            }
                            return;
                        }
                    } else if (jsonObj.has("errno")) {
                        int errno = jsonObj.getInt("errno");
                        // After the re-login starts, control still falls through to
                        // requestRestFail below.
                        if (errno == 7009) {
                            LoginUtil.clearAccountInfoAndReLogin(IndentGenerateActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for every reply that did not return a balance above, including the 7009
                // case.
                requestRestFail();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("-----onErrorResponse----" + error);
                requestRestFail();
            }
        });
    }

    /**
     * Shows a toast and an "unknown" balance text, shows the exchange entry, and makes the balance
     * text clickable so onClick can retry the request.
     */
    private void requestRestFail() {
        ToastUtil.showToast("获取学习卡余额失败");
        showLoadingRest(false);
        showExchangeButton(true);
        tvIndentRestPrice.setText(getString(R.string.string_indent_card_rest_unKnow));
        tvIndentRestPrice.setOnClickListener(this);
    }

    /**
     * Creates an order for courseId. When offline it only shows a toast, with no progress dialog
     * and no request. Otherwise it shows a non-cancelable progress dialog that the shared reply
     * listeners dismiss.
     */
    private void requestCardorder(int uid, int courseId, String tag) {
        Timber.v("----requestCardorder---" + uid + "," + courseId);
        if (NetUtil.getNetworkState(this) == 0) {
            ToastUtil.showToast(getResources().getString(R.string.string_tip_not_net));
        } else {
            VolleyAPI.getInstance().cancelRequest(tag);
            showLoadingDialog(getString(R.string.string_indent_generating));
            if (currentIndentType == TYPE_COURSE) {
                // Courses use the card-order endpoint, and both live types use the live-order
                // endpoint. All three share the same two listeners.
                VolleyAPI.getInstance().getCardOrder(uid, courseId, tag, cardOrderResponseLsr, cardOrderErrorLsr);
            } else if (currentIndentType == TYPE_LIVE ||currentIndentType == TYPE_HISTORY_LIVE){
                VolleyAPI.getInstance().getLiveOrder(uid, courseId, tag, cardOrderResponseLsr, cardOrderErrorLsr);
            }
        }
    }

    //Get card order response
    Response.Listener<String> cardOrderResponseLsr = new Response.Listener<String>() {
        // Handles the order reply. Success needs status "1" and a non-null parsed IndentInfo, and
        // every other path dismisses the progress dialog before showing its result.
        @Override
        public void onResponse(String response) {
            Timber.v("----onResponse---" + response);
            // Replies that arrive after the screen started finishing are ignored, so no dialog is
            // shown on a closing activity.
            if (IndentGenerateActivity.this.isFinishing()) {
                Timber.v("---response stop when finishing");
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject obj = null;
                // "data" is optional here. When it is absent or null, obj stays null and is still
                // passed to the parser.
                if (jsonObj.has("data") && !jsonObj.isNull("data")) {
                    obj = jsonObj.getJSONObject("data");
                }
                // getString throws JSONException when "status" is missing, which ends in the
                // generic failure dialog from the catch block. A numeric 1 reads as "1" and still
                // matches.
                String status = jsonObj.getString("status");
                if (status != null && status.compareToIgnoreCase("1") == 0) {
                    IndentInfo mIndentInfo = null;
                    if (currentIndentType == TYPE_COURSE) {
                         mIndentInfo = JsonUtil.parseIndentInfoJsonObj(obj);
                    } else if (currentIndentType == TYPE_LIVE || currentIndentType == TYPE_HISTORY_LIVE){
                        mIndentInfo = JsonUtil.parseLiveIndentInfoJsonObj(obj);
                    }
                    // A null IndentInfo, or a type matching neither branch, falls through to the
                    // generic failure dialog below.
                    if (mIndentInfo != null) {
                        dismissLoadingDialog();
                        showMakesureIndentDialog(mIndentInfo);
                        return;
                    }
                } else if (jsonObj.has("errno")) {
                    int errno = jsonObj.getInt("errno");
                    if (errno == 7009) {
                        dismissLoadingDialog();
                        LoginUtil.clearAccountInfoAndReLogin(IndentGenerateActivity.this);
                        return;
                    } else if (errno == 7002) {
                        dismissLoadingDialog();
                        showResultDialog(0, "系统时间有误,订单生成失败，请调整后再试");
                        return;
                    } else if (errno == 7328){//已经购买
                        if (currentIndentType == TYPE_COURSE) {
                            MyApplication.getInstance().getCourseInfo().joinStatus = 1;
                        } else if (currentIndentType == TYPE_LIVE) {
                            MyApplication.getInstance().getLiveInfo().joinStatus = 1;
                        } else if (currentIndentType == TYPE_HISTORY_LIVE) {
                            MyApplication.getInstance().targetHistoryLiveInfo.joinStatus = 1;
                        }
                        dismissLoadingDialog();
                        ToastUtil.showToast("已经购买过了，可以直接学习哦");
                        IndentGenerateActivity.this.finish();
                        return;
                    }
                }
                // Any other status or errno ends here with the generic order-failure dialog.
                dismissLoadingDialog();
                showResultDialog(0, getString(R.string.dialog_indent_generate_failed));
            } catch (JSONException e) {
                e.printStackTrace();
                dismissLoadingDialog();
                showResultDialog(0, getString(R.string.dialog_indent_generate_failed));
            }
        }
    };

    /**
     * Volley transport or server errors for the order request. It dismisses the progress dialog
     * and shows the generic failure dialog.
     */
    Response.ErrorListener cardOrderErrorLsr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Timber.v("----onErrorResponse---" + error);
            dismissLoadingDialog();
            showResultDialog(0, getString(R.string.dialog_indent_generate_failed));
        }
    };

    /**
     * Pays the order identified by orderSn. It is called only from the confirm dialog, and it
     * follows the same offline, cancel and progress-dialog steps as requestCardorder, with
     * endpoints chosen by type.
     */
    private void requestCardPay(int uid, String orderSn, String tag) {
        Timber.v("-----requestCardPay-----" + uid + "," + orderSn);
        if (NetUtil.getNetworkState(this) == 0) {
            ToastUtil.showToast(getResources().getString(R.string.string_tip_not_net));
        } else {
            VolleyAPI.getInstance().cancelRequest(tag);
            showLoadingDialog(getString(R.string.string_indent_paying));
            if (currentIndentType == TYPE_COURSE) {
                VolleyAPI.getInstance().getCardPay(uid, orderSn, tag, cardPayResponseLsr, cardPayErrorResponseLsr);
            } else if (currentIndentType == TYPE_LIVE || currentIndentType == TYPE_HISTORY_LIVE) {
                VolleyAPI.getInstance().getLivePay(uid, orderSn, tag, cardPayResponseLsr, cardPayErrorResponseLsr);
            }
        }
    }

    Response.Listener<String> cardPayResponseLsr = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Timber.v("-----onResponse-----" + response);
            if (IndentGenerateActivity.this.isFinishing()) {
                Timber.v("---response stop when finishing");
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(response);
                // optInt returns 0 when "status" is missing, so a missing status goes to the
                // failure branch instead of throwing.
                int status = jsonObj.optInt("status");
                if (status == 1) {
                    IndentGenerateActivity.this.dismissLoadingDialog();
                    // The layouts are swapped only while the order layout is still visible, so a
                    // repeated success reply changes nothing.
                    if (llIndentGenerateLayout.getVisibility() == View.VISIBLE) {
                        llIndentGenerateLayout.setVisibility(View.GONE);
                        llPaySuccessLayout.setVisibility(View.VISIBLE);
                    }

                    if (currentIndentType == TYPE_COURSE) {
                        // A paid course also calls updateCourseInfo. The live types only set
                        // joinStatus on their shared item.
                        MyApplication.getInstance().mCurCourseInfo.joinStatus = 1;
                        MyApplication.getInstance().updateCourseInfo();
                        Timber.v("-----coursePayUpdate-----");
                    } else if (currentIndentType == TYPE_LIVE) {
                        MyApplication.getInstance().getLiveInfo().joinStatus = 1;
                        Timber.v("-----livePayUpdate-----");
                    } else if (currentIndentType == TYPE_HISTORY_LIVE){
                        MyApplication.getInstance().targetHistoryLiveInfo.joinStatus = 1;
                        Timber.v("-----historyLivePayUpdate-----");
                    }
                    return;
                } else {
                    // errno is only looked at when errmsg is also present. Otherwise the reply
                    // gets the generic pay-failure dialog.
                    if (jsonObj.has("errno") && jsonObj.has("errmsg")) {
                        int errno = jsonObj.optInt("errno");
                        String errmsg = jsonObj.getString("errmsg");
                        if (errno == STATUS_NOT_SUFFICIENT_FUNDS) {
                            IndentGenerateActivity.this.dismissLoadingDialog();
                            // The server's errmsg is shown with an added payment-failed suffix.
                            // Passing errno lets the tip's confirm button reveal the exchange
                            // entry.
                            showResultDialog(errno, errmsg + "，订单支付失败");
                            return;
                        } else if (errno == 7009) {
                            LoginUtil.clearAccountInfoAndReLogin(IndentGenerateActivity.this);
                        }
                    }
                    IndentGenerateActivity.this.dismissLoadingDialog();
                    showResultDialog(0, getString(R.string.dialog_indent_pay_failed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                IndentGenerateActivity.this.dismissLoadingDialog();
                showResultDialog(0, getString(R.string.dialog_indent_pay_failed));
            }
        }
    };

    /**
     * Transport or server errors for the pay request. It closes the progress dialog and shows the
     * generic pay-failure dialog.
     */
    Response.ErrorListener cardPayErrorResponseLsr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Timber.v("-----onErrorResponse-----" + error);
            IndentGenerateActivity.this.dismissLoadingDialog();
            showResultDialog(0, getString(R.string.dialog_indent_pay_failed));
        }
    };

    /**
     * 显示确认订单对话框
     */
    private void showMakesureIndentDialog(final  IndentInfo mIndentInfo) {
        Timber.v("------ showMakesurdentDialog()---------");
        // The dialog and its click listener are built only on the first call and then reused. Each
        // later call only refreshes the name, validity and price fields, and the order it pays.
        makeSureIndentInfo = mIndentInfo;
        if (makeSureDialog == null) {
            makeSureDialog = new MakeSureIndentDialog(this);
            makeSureDialog.setLeftBtnName(getString(R.string.dialog_cancel));
            makeSureDialog.setRightBtnName(getString(R.string.dialog_sure));
            makeSureDialog.setOnBaseDialogClickListener(new BaseDialog.OnBaseDialogClickListener() {
                @Override
                public void onLeftClick(TextView leftTextView) {
                    makeSureDialog.dismiss();
                }

                @Override
                public void onRightClick(TextView rightTextView) {
                    makeSureDialog.dismiss();
                    // Reads the makeSureIndentInfo field, not the method parameter, so the
                    // listener created on the first call pays whichever order was set most
                    // recently.
                    requestCardPay(makeSureIndentInfo.uid, makeSureIndentInfo.orderSn, TAG_GET_CARD_PAY);
                }
            });
        }

        // The dialog text comes from the shared item, not from the IndentInfo. If that item is
        // null, the dialog still opens and shows the text from the previous call, or empty views.
        if (currentIndentType == TYPE_COURSE) {
            CourseInfo mCourseInfo = MyApplication.getInstance().getCourseInfo();
            if (mCourseInfo != null) {
                DecimalFormat df = new DecimalFormat("0.00");
                makeSureDialog.setCourseName(mCourseInfo.courseName);
                makeSureDialog.setValidity(getString(R.string.string_indent_validity, mCourseInfo.validity));
                // The price is shown with a currency sign and two decimals, for example 49.9 shows
                // as "￥49.90".
                makeSureDialog.setPrice(String.valueOf("￥" + df.format(mCourseInfo.price)));
            }
            makeSureDialog.show();
        } else if (currentIndentType == TYPE_LIVE) {
            LiveInfo liveInfo = MyApplication.getInstance().getLiveInfo();
            if (liveInfo != null) {
                DecimalFormat df = new DecimalFormat("0.00");
                makeSureDialog.setCourseName(liveInfo.title);
                makeSureDialog.setValidity(getString(R.string.string_indent_validity, liveInfo.validity));
                makeSureDialog.setPrice(String.valueOf("￥" + df.format(liveInfo.price)));
            }
            makeSureDialog.show();
        } else if (currentIndentType == TYPE_HISTORY_LIVE) {
            LiveHistoryInfo historyInfo = MyApplication.getInstance().targetHistoryLiveInfo;
            if (historyInfo != null) {
                DecimalFormat df = new DecimalFormat("0.00");
                makeSureDialog.setCourseName(historyInfo.liveTitle);
                makeSureDialog.setValidity(getString(R.string.string_indent_validity, historyInfo.validity));
                makeSureDialog.setPrice(String.valueOf("￥" + df.format(historyInfo.price)));
            }
            makeSureDialog.show();
        }
    }

    /**
     * Builds a new single-button tip dialog on each call. Touching outside it does not close it,
     * so the user must press the right button. errno only changes behaviour when it equals
     * STATUS_NOT_SUFFICIENT_FUNDS, and callers pass 0 otherwise.
     */
    private void showResultDialog(final int errno, String msg) {
        Timber.v("------ showResultDialog()---------");
        final NormalDialog failTipDialog = new NormalDialog(this);
        failTipDialog.setTitle(getString(R.string.string_indent_gental_tip));
        failTipDialog.setMessage(msg);
        failTipDialog.setLeftBtnVisible(false);
        failTipDialog.setIsTouchOutsideCancel(false);
        failTipDialog.setOnBaseDialogClickListener(new BaseDialog.OnBaseDialogClickListener() {
            @Override
            public void onLeftClick(TextView leftTextView) {

            }

            @Override
            public void onRightClick(TextView rightTextView) {
                failTipDialog.dismiss();
                if (errno == STATUS_NOT_SUFFICIENT_FUNDS) {
                    showExchangeButton(true);
                }
            }
        });
        failTipDialog.show();
    }

    /**
     * Toggles between the progress view and the balance text, so exactly one of them is visible.
     */
    private void showLoadingRest(boolean isShow) {
        if (isShow) {
            loadingRest.setVisibility(View.VISIBLE);
            tvIndentRestPrice.setVisibility(View.GONE);
        } else {
            loadingRest.setVisibility(View.GONE);
            tvIndentRestPrice.setVisibility(View.VISIBLE);
        }
    }

    private void showExchangeButton(boolean isShow) {
        if (isShow) {
            rlLearnCardExchangeLayout.setVisibility(View.VISIBLE);
        } else {
            rlLearnCardExchangeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any existing progress dialog is closed first, so at most one is ever shown. It cannot be
     * cancelled, so the user waits for a reply listener to dismiss it.
     */
    private void showLoadingDialog(String tip) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new CustomProgressDialog(this, tip, R.drawable.loading_center3);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Clearing the field makes a second call do nothing. Several reply paths can reach it.
     */
    private void dismissLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the exchange screen reloads the balance. Other results leave the
        // shown balance as it is.
        if (requestCode == TO_EXCHANGEAC_REQUESTCODE && resultCode == 1) {
            //Card exchanged for learning
            requestGetCardBalance(MyApplication.getInstance().getMyUid(), TAG_GET_CARD_BALANCE);
        }
    }

    /**
     * Confirm-order dialog with name, validity and price fields. The fields are looked up in
     * onBuildCustomView, and each setter does nothing while its view is still null.
     */
    class MakeSureIndentDialog extends BaseDialog {
        private TextView tvCourseName;
        private TextView tvValidity;
        private TextView tvPrice;

        public MakeSureIndentDialog(Context context) {
            // The layout resource is passed to BaseDialog, which hands the inflated view to
            // onBuildCustomView.
            super(context, R.layout.indent_makesure_dialog_layout);
        }

        @Override
        protected void onBuildCustomView(Context context, View customView) {
            super.onBuildCustomView(context, customView);
            tvCourseName = (TextView) customView.findViewById(R.id.dialog_course_name);
            tvValidity = (TextView) customView.findViewById(R.id.dialog_validity);
            tvPrice = (TextView) customView.findViewById(R.id.dialog_price);
        }

        public void setCourseName(String courseName) {
            if (tvCourseName != null) {
                tvCourseName.setText(courseName);
            }
        }

        public void setValidity(String validity) {
            if (tvValidity != null) {
                tvValidity.setText(validity);
            }
        }

        public void setPrice(String price) {
            if (tvPrice != null) {
                tvPrice.setText(price);
            }
        }

    }

}
