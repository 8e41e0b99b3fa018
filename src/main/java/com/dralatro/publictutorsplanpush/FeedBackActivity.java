/*
 * Lets a logged-in user send a titled feedback message and shows the outcome on the same screen.
 * onCreate binds the views, puts the form in its editable state and attaches live length counters,
 * then sets up the title bar, whose action button starts submission. Submission checks the
 * network, login and that both fields are non-empty, then posts through VolleyAPI under a fixed
 * tag. The reply drives setUploadState, the one place that switches the form, progress dialog,
 * success panel and submit button between the editable, uploading, succeeded and failed states.
 * Leaving the screen cancels any pending request by that tag.
 */
package com.dralatro.publictutorsplanpush;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.app.MyApplication;
import com.dralatro.dialog.LoginDialog;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.CustomProgressDialog;
import com.dralatro.widget.TitlebarController;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tag attached to the feedback post so that cancelFeedback drops exactly this request when the
     * screen is left.
     */
    private final String reqTag = "feedback";
    private RelativeLayout rl_feekback;
    private EditText et_feedback_title, et_feedback_content;
    private TextView tv_title_num, tv_content_num;
    private LinearLayout ll_feedback_success;
    /**
     * Progress dialog shown while uploading. It is replaced on each upload and dismissed by the
     * other states and by onDestroy.
     */
    private CustomProgressDialog uploadBar;

    private static final String TAG = "FeedBackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        // Order matters here: setListener and setViews touch the views, so initViews must run
        // first or they would hit null fields.
        initViews();
        setListener();
        setViews();
    }

    private void initViews() {
        rl_feekback = (RelativeLayout) findViewById(R.id.ll_feekback);
        et_feedback_title = (EditText) findViewById(R.id.et_title);
        et_feedback_content = (EditText) findViewById(R.id.et_content);
        tv_title_num = (TextView) findViewById(R.id.tv_title_num);
        tv_content_num = (TextView) findViewById(R.id.tv_content_num);
        ll_feedback_success = (LinearLayout) findViewById(R.id.ll_feedback_success);
    }

    private void setListener() {
        // Starts in the editable state before any watcher is attached.
        setUploadState(0);
        // Each counter shows the current length over the limit; for example, typing 12 characters
        // in the title shows 12/20.
        setTextChangedListener(et_feedback_title, tv_title_num, 20);
        setTextChangedListener(et_feedback_content, tv_content_num, 300);
    }

    private void setViews() {
        initTitleBar();
    }

    private void initTitleBar() {
        TitlebarController.setTitle(this, getResources().
                getString(R.string.activity_feedback_title));
        TitlebarController.setBackText(this, R.string.activity_back_text);
        TitlebarController.setBackClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right-hand title bar button acts as the submit button. It is made visible here and
        // gets this activity as its click listener.
        TitlebarController.getBtnDelete(this).setVisibility(View.VISIBLE);
        TitlebarController.setRightActionTitle(this,
                getResources().getString(R.string.string_feedback_submit));
        TitlebarController.getBtnDelete(this).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the pending post so a late reply is not delivered after the user leaves.
        cancelFeedback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelFeedback();
        // Dismisses a progress dialog that is still open so it does not outlive the activity's
        // window.
        if(uploadBar != null)uploadBar.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view != null){
            switch (view.getId()){
                case R.id.titlebar_action:
                    // A logged-out user gets the login dialog instead, and nothing is sent.
                    if (MyApplication.getInstance().isLogin()) {
                        uploadFeedback();
                    } else {
                        showLoginDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadFeedback(){
        // Without a network nothing is sent.
        if(NetUtil.getNetworkState(this) == NetworkReceiver.NETWORK_NONE){
            ToastUtil.showToast(getResources().getString(R.string.tip_no_net));
        } else{
            // Text made only of spaces counts as filled, because only TextUtils.isEmpty is
            // checked.
            String title = et_feedback_title.getText().toString();
            String content = et_feedback_content.getText().toString();
            if(TextUtils.isEmpty(title)){
                ToastUtil.showToast(getResources().
                        getString(R.string.string_feedback_title_input_please));
            } else if(TextUtils.isEmpty(content)){
                ToastUtil.showToast(getResources().
                        getString(R.string.string_advice_or_feedback_content_please));
            } else{
                // Locks the form and shows the progress dialog before the request goes out, so
                // every reply finds state 1 to leave.
                setUploadState(1);
                requestFeedback(title, content);
            }
        }
    }

    private void requestFeedback(String title, String content){
        VolleyAPI.getInstance().postFeedback(title, content, reqTag, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Timber.d("---requestFeedback---onResponse = " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Only status 1 counts as success. A missing status reads as 0 through optInt,
                    // and text that cannot be parsed lands in the catch; both fall through to the
                    // failure path below.
                    if(object.optInt("status") == 1) {
                        setUploadState(2);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setUploadState(3);
                ToastUtil.showToast(getResources().
                        getString(R.string.string_feedback_submit_failed));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.d("---requestFeedback---VolleyError = " + volleyError);
                // Network or server errors return the form to its editable state so the user can
                // try again.
                setUploadState(3);
                ToastUtil.showToast(getResources().
                        getString(R.string.string_feedback_submit_failed));
            }
        });
    }

    private void cancelFeedback(){
        VolleyAPI.getInstance().cancelRequest(reqTag);
    }

    /**
     * @param state 0表示默认；1表示上传中；2表示成功；3表示失败
     */
    private void setUploadState(int state){
        // Values outside 0 to 3 change nothing.
        switch (state){
            case 0:
            case 3:
                et_feedback_title.setEnabled(true);
                et_feedback_content.setEnabled(true);
                rl_feekback.setVisibility(View.VISIBLE);
                ll_feedback_success.setVisibility(View.GONE);
                TitlebarController.getBtnDelete(this).setVisibility(View.VISIBLE);
                // Dismissing here keeps a failed upload from leaving the progress dialog on
                // screen.
                if(uploadBar != null)uploadBar.dismiss();
                break;
            case 1:
                et_feedback_title.setEnabled(false);
                et_feedback_content.setEnabled(false);
                rl_feekback.setVisibility(View.VISIBLE);
                ll_feedback_success.setVisibility(View.GONE);
                if(uploadBar != null)uploadBar.dismiss();
                // The dialog is not cancelable, so the user cannot dismiss it and edit while the
                // post is in flight. Only a reply or leaving the screen clears it.
                uploadBar = new CustomProgressDialog(this, getResources().
                        getString(R.string.dialog_tip_feedback_submitting), R.drawable.loading_center3);
                uploadBar.setCancelable(false);
                uploadBar.show();
                break;
            case 2:
                et_feedback_title.setEnabled(true);
                et_feedback_content.setEnabled(true);
                // INVISIBLE rather than GONE keeps the form's space in the layout while the
                // success panel shows.
                rl_feekback.setVisibility(View.INVISIBLE);
                ll_feedback_success.setVisibility(View.VISIBLE);
                // After success the submit button is hidden, so a second submit is not offered.
                TitlebarController.getBtnDelete(this).setVisibility(View.GONE);
                if(uploadBar != null)uploadBar.dismiss();
                break;
        }
    }

    private void setTextChangedListener(final EditText editText, final TextView textView,
                                        final int maxLen){
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's current length rather than the callback's counts. The counter
                // only reports the length; it does not trim text beyond maxLen.
                textView.setText(editText.getText().length() + "/" + maxLen);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog() {
        LoginDialog.getInstance(this, LoginDialog.LoginMode.MODE_NO_LOGIN).show();
    }

}
