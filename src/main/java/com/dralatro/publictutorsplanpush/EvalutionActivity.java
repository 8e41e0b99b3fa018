/*
 * Collects a course rating of one to five stars plus optional text, and posts it for the current
 * course. A star click selects that star and every star before it, then recounts the selected
 * stars into selectedNum and shows a matching description. A counter under the text field tracks
 * the typed length against 200. Submitting checks the network and that a rating exists, falls back
 * to the description when the text is empty, and sends everything through the shared Volley
 * client. setStates links the request to the UI: inputs are locked under a progress dialog while
 * submitting, unlocked on failure, and on success the screen closes with RESULT_OK.
 */
package com.dralatro.publictutorsplanpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.app.MyApplication;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.utils.TypeGenreUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class EvalutionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request tag. cancelRequest with it before each post drops any submission still pending.
     */
    private final static String TAG_POST_COMMENT = "postCourseComment";

    /**
     * These three values are the only states setStates reacts to.
     */
    private static final int EVALUATE_STATE_SUBMITING = 1;// 评论正在提交
    private static final int EVALUATE_STATE_SUCCESSS = 2;// 评论成功
    private static final int EVALUATE_STATE_FAILED = 3;// 评论失败

    TextView titlebarBack;
    TextView titlebarTitle;
    TextView tvPointDescribe;
    TextView tvContentTextNum;
    TextView activityEvaluationTvSubmit;
    EditText etEvaluationContent;

    private ImageView iv_submit_star1;
    private ImageView iv_submit_star2;
    private ImageView iv_submit_star3;
    private ImageView iv_submit_star4;
    private ImageView iv_submit_star5;

    private CustomProgressDialog dialog;

    /**
     * Number of selected stars, from 0 to 5. It is recounted from the views after every star click
     * and sent as the score; 0 blocks submission.
     */
    private int selectedNum;// 已选中的星星数
    /**
     * Star view ids in rating order. An array position is the zero-based star index that
     * setSelected compares against.
     */
    private final int[] stars = {R.id.iv_submit_star1, R.id.iv_submit_star2, R.id.iv_submit_star3, R.id.iv_submit_star4, R.id.iv_submit_star5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘弹出时平移布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_evalution);
        initViews();
        setListeners();
    }

    private void initViews() {
        titlebarBack = (TextView) findViewById(R.id.titlebar_back);
        titlebarTitle = (TextView) findViewById(R.id.titlebar_title);
        tvPointDescribe = (TextView) findViewById(R.id.tv_point_describe);
        tvContentTextNum = (TextView) findViewById(R.id.tv_content_text_num);
        activityEvaluationTvSubmit = (TextView) findViewById(R.id.activity_evaluation_tv_submit);
        etEvaluationContent = (EditText) findViewById(R.id.et_evaluation_content);
        iv_submit_star1 = (ImageView) findViewById(R.id.iv_submit_star1);
        iv_submit_star2 = (ImageView) findViewById(R.id.iv_submit_star2);
        iv_submit_star3 = (ImageView) findViewById(R.id.iv_submit_star3);
        iv_submit_star4 = (ImageView) findViewById(R.id.iv_submit_star4);
        iv_submit_star5 = (ImageView) findViewById(R.id.iv_submit_star5);
        titlebarTitle.setText(getResources().getString(R.string.string_evalution_activity_title));
    }

    private void setListeners() {
        iv_submit_star1.setOnClickListener(this);
        iv_submit_star2.setOnClickListener(this);
        iv_submit_star3.setOnClickListener(this);
        iv_submit_star4.setOnClickListener(this);
        iv_submit_star5.setOnClickListener(this);
        titlebarBack.setOnClickListener(this);
        activityEvaluationTvSubmit.setOnClickListener(this);
        // The size argument appears as the maximum in the counter text.
        setTextChangedListener(etEvaluationContent, tvContentTextNum, 200);
    }

    @Override
    public void onClick(View view) {
        Timber.v("---onClick----" + view);
        // The fast-click guard also covers star taps, so a second tap arriving too quickly is
        // ignored.
        if (TimeUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_submit_star1:
                // Each star passes its zero-based index. For example, the third star calls
                // setSelected(2), which selects three stars, and setTextViewText then counts 3.
                setSelected(0);
                setTextViewText();
                break;
            case R.id.iv_submit_star2:
                setSelected(1);
                setTextViewText();
                break;
            case R.id.iv_submit_star3:
                setSelected(2);
                setTextViewText();
                break;
            case R.id.iv_submit_star4:
                setSelected(3);
                setTextViewText();
                break;
            case R.id.iv_submit_star5:
                setSelected(4);
                setTextViewText();
                break;
            case R.id.activity_evaluation_tv_submit:
                submitEvaluation();
                break;
            case R.id.titlebar_back:
                finish();
                break;
        }
    }

    private void submitEvaluation() {
        Timber.v("----submitEvaluation----");
        // The offline check comes first, so the missing-rating message only shows when a network
        // is available.
        if (NetUtil.getNetworkState(this) == NetworkReceiver.NETWORK_NONE) {// 无网状态
            ToastUtil.showToast(getResources().getString(R.string.tip_no_net));
        } else if (selectedNum == 0) {
            ToastUtil.showToast(getResources().getString(R.string.evaluation_point_first));
        } else {
            String etContent = String.valueOf(etEvaluationContent.getText());
            // A rating without text is sent with the rating's description as its comment.
            if (TextUtils.isEmpty(etContent)) {
                etContent = tvPointDescribe.getText().toString();
            }
            // The course id comes from the application's current course info, which must be set
            // before this screen submits.
            requestPostCourseComment(MyApplication.getInstance().getMyUid(), MyApplication.getInstance().mCurCourseInfo.courseId,
                    MyApplication.getInstance().getRealName(), etContent, selectedNum, TAG_POST_COMMENT);
        }
    }

    private void requestPostCourseComment(int uid, int courseId, String userName, String comment, int score, String tag) {
        VolleyAPI.getInstance().cancelRequest(tag);
        // Inputs and the submit button are locked before the request is issued, so the rating
        // cannot change or be sent again until a reply or an error arrives.
        setStates(EVALUATE_STATE_SUBMITING);
        VolleyAPI.getInstance().postCourseComment(uid, courseId, userName, comment, score, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.v("----onResponse-----" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A missing status reads as 0 and takes the failure path.
                    if (jsonObj.optInt("status") == 1) {
                        setStates(EVALUATE_STATE_SUCCESSS);
                    } else {
                        int errno = jsonObj.optInt("errno");
                        // For error 7128 the server's errmsg is shown. A missing errno reads as 0
                        // and falls through to the generic failure message.
                        if (errno == 7128) {
                            String errmsg = jsonObj.optString("errmsg");
                            setStates(EVALUATE_STATE_FAILED);
                            ToastUtil.showToast(errmsg);
                        } else if (errno == ConstantCode.NOT_LOGIN) {//token过期
                            setStates(EVALUATE_STATE_FAILED);
                            // Clears stored account data and sends the user back to log in.
                            LoginUtil.clearAccountInfoAndReLogin(EvalutionActivity.this);
                        } else {
                            setStates(EVALUATE_STATE_FAILED);
                            ToastUtil.showToast(EvalutionActivity.this.getResources().getString(R.string.string_comment_submit_failed));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setStates(EVALUATE_STATE_FAILED);
                    ToastUtil.showToast(EvalutionActivity.this.getResources().getString(R.string.string_comment_submit_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("----onErrorResponse-----" + error);
                setStates(EVALUATE_STATE_FAILED);
                ToastUtil.showToast(EvalutionActivity.this.getResources().getString(R.string.string_comment_submit_failed));
            }
        });
    }

    /**
     * Moves the screen between its three states. Submitting disables the text field, the submit
     * button and all stars, and shows a new progress dialog. Success and failure dismiss the
     * dialog if one exists and re-enable those controls. Success then returns RESULT_OK and
     * finishes.
     */
    private void setStates(int state) {
        Timber.v("----setStates----" + state);
        switch (state) {
            case EVALUATE_STATE_SUBMITING:
                etEvaluationContent.setEnabled(false);
                activityEvaluationTvSubmit.setEnabled(false);
                iv_submit_star1.setEnabled(false);
                iv_submit_star2.setEnabled(false);
                iv_submit_star3.setEnabled(false);
                iv_submit_star4.setEnabled(false);
                iv_submit_star5.setEnabled(false);
                dialog = new CustomProgressDialog(this, getResources().getString(R.string.dialog_tip_comment_submitting), R.drawable.loading_center3);
                dialog.show();
                break;
            case EVALUATE_STATE_SUCCESSS:
                if (dialog != null)
                    dialog.dismiss();
                etEvaluationContent.setEnabled(true);
                activityEvaluationTvSubmit.setEnabled(true);
                iv_submit_star1.setEnabled(true);
                iv_submit_star2.setEnabled(true);
                iv_submit_star3.setEnabled(true);
                iv_submit_star4.setEnabled(true);
                iv_submit_star5.setEnabled(true);
                Intent i = new Intent();
                // The intent carries no extras, so the caller learns only that the comment was
                // posted.
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            case EVALUATE_STATE_FAILED:
                if (dialog != null)
                    dialog.dismiss();
                etEvaluationContent.setEnabled(true);
                activityEvaluationTvSubmit.setEnabled(true);
                iv_submit_star1.setEnabled(true);
                iv_submit_star2.setEnabled(true);
                iv_submit_star3.setEnabled(true);
                iv_submit_star4.setEnabled(true);
                iv_submit_star5.setEnabled(true);
                break;
        }
    }


    // / 设置点击图标
    private void setSelected(int position) {
        // Selects the stars up to and including position and clears the rest. With five stars,
        // position 2 selects indexes 0 to 2 and clears 3 and 4, so clicking a lower star shrinks
        // the rating.
        for (int i = 0; i < stars.length; i++) {
            ImageView view = (ImageView) findViewById(stars[i]);
            if (view != null) {
                if (i <= position) {
                    if (!view.isSelected()) {
                        view.setSelected(true);
                    }
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    /**
     * Derives selectedNum by counting selected star views rather than keeping the clicked
     * position, then shows the text TypeGenreUtil returns for that count. For example, after a tap
     * on the fourth star the count is 4.
     */
    private void setTextViewText() {
        selectedNum = 0;
        for (int i = 0; i < stars.length; i++) {
            ImageView view = (ImageView) findViewById(stars[i]);
            if (view != null) {
                if (view.isSelected()) {
                    selectedNum++;
                }
            }
        }
        String strTip = TypeGenreUtil.getPointString(this, selectedNum);
        tvPointDescribe.setText(strTip);
    }
    /**
     * Attaches a watcher that rewrites the counter on every change. For example, 37 characters
     * with size 200 show "37/200字".
     */
    private void setTextChangedListener(final EditText editText, final TextView textView, final int size) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lengths above 200 show the over-limit toast on each change and leave the counter
                // at its last value.
                if (s.length() >= 0 && s.length() <= 200) {
                    textView.setText(s.length() + "/" + size + "字");
                } else {
                    //字数超出限制啦
                    ToastUtil.showToast("亲，字数超出限制啦");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
