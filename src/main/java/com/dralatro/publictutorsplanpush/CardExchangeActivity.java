/*
 * Lets the user redeem an exchange code. Tapping the exchange image reads the input field, checks
 * it and the network state, then sends the code with the current user id through the shared Volley
 * client. The JSON reply decides the outcome: success sets result code 1 and closes the screen so
 * the caller can react. Error numbers lead to a re-login, a time-error message, the server's own
 * message or a generic failure toast. Every click first passes a fast-double-click guard.
 */
package com.dralatro.publictutorsplanpush;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.app.MyApplication;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CardExchangeActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Tag used both to send and to cancel the request, so a new attempt cancels any earlier
     * exchange request still pending.
     */
    private final static String TAG_CARD_EXCHANGE="getCardExchange";

    TextView titlebarBack;
    TextView tvTitle;
    EditText etExchangeNumInput;
    ImageView ivExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_exchange);
        setViews();
        setListener();
    }

    private void setListener() {
        titlebarBack.setOnClickListener(this);
        ivExchange.setOnClickListener(this);
    }

    private void setViews() {
        titlebarBack = (TextView) findViewById(R.id.titlebar_back);
        tvTitle = (TextView) findViewById(R.id.titlebar_title);
        etExchangeNumInput = (EditText) findViewById(R.id.et_exchange_num_input);
        ivExchange = (ImageView) findViewById(R.id.iv_exchange);

        // The title is hidden and the back control carries the exchange-specific label instead.
        tvTitle.setVisibility(View.GONE);
        titlebarBack.setText(getResources().getString(R.string.string_exchange_back));
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that TimeUtil reports as a fast double click, before the view id is
        // checked.
        if (TimeUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_exchange:
                doCardExchange();
                break;
            case R.id.titlebar_back:
                finish();
                break;
        }
    }

    private void doCardExchange() {
        String codeNum = etExchangeNumInput.getText().toString();
        // An empty field gives a toast and sends nothing. Whitespace-only input is not empty for
        // TextUtils.isEmpty and is sent as typed.
        if (TextUtils.isEmpty(codeNum)) {
            ToastUtil.showToast("兑换码为空");
        } else {
            requestCardExchange(MyApplication.getInstance().getMyUid(), codeNum, TAG_CARD_EXCHANGE);
        }
    }

    private void requestCardExchange(int uid, String cardCode, String tag) {
        Timber.v("-------requestCardExchange------" + uid);
        // A network state of 0 is treated as offline, and no request is made.
        if (NetUtil.getNetworkState(this) == 0) {// 无网状态
            ToastUtil.showToast(getResources().getString(R.string.string_tip_not_net));
        } else {
            // Cancelling by the same tag before sending leaves at most one exchange request in
            // flight from this screen.
            VolleyAPI.getInstance().cancelRequest(tag);
            VolleyAPI.getInstance().getCardExchange(uid, cardCode, tag, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Timber.v("-------onResponse------" + response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // optInt yields 0 when status is missing or not numeric, so such replies
                        // take the failure branch.
                        int status = jsonObj.optInt("status");
                        if (status == 1) {
                            ToastUtil.showToast("兑换成功");
                            // Result code 1, not RESULT_OK, is what the calling activity receives
                            // on a successful exchange.
                            CardExchangeActivity.this.setResult(1);
                            CardExchangeActivity.this.finish();
                        } else {
                            if (jsonObj.has("errno")) {
                                // getInt throws JSONException for a non-numeric errno, which the
                                // catch below turns into the generic failure toast.
                                int errno = jsonObj.getInt("errno");
                                if (errno == 7009) {//token过期
                                    // Clears stored account data and sends the user back to log
                                    // in.
                                    LoginUtil.clearAccountInfoAndReLogin(CardExchangeActivity.this);
                                } else if (errno == 7002) {
                                    ToastUtil.showToast(R.string.system_time_error);
                                } else {
                                    // Shows the server's errmsg text. It is empty when the reply
                                    // has no errmsg field.
                                    String errmsg = jsonObj.optString("errmsg");
                                    ToastUtil.showToast(errmsg);
                                }
                            } else {
                                ToastUtil.showToast("兑换失败");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast("兑换失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Timber.v("-------onErrorResponse------" + error);
                    ToastUtil.showToast("兑换失败");
                }
            });
        }
    }
}
