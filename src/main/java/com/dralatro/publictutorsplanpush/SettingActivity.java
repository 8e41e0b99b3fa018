/*
 * Settings screen whose rows open feedback, agreement and about screens, clear the cache, or go
 * back, all through one click handler that switches on view id. The cache size label is filled
 * when the views are found and refreshed after each clear.
 */
package com.dralatro.publictutorsplanpush;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatro.utils.CacheCleanUtil;
import com.dralatro.utils.ToastUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    //意见反馈
    private RelativeLayout rl_advice_feedback;
    //服务协议
    private RelativeLayout rl_service_agreement;
    //关于我们
    private RelativeLayout rl_about_us;
    //清除缓存
    private RelativeLayout rl_cache_clear;


    private TextView tvCacheSize;

    View goBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        setListener();
    }

    private void initViews() {
        goBack = findViewById(R.id.go_back);
        rl_advice_feedback = (RelativeLayout) findViewById(R.id.rl_advice_feedback);
        rl_service_agreement = (RelativeLayout) findViewById(R.id.rl_service_agreement);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        rl_cache_clear = (RelativeLayout) findViewById(R.id.rl_cache_clear);

        tvCacheSize = (TextView) findViewById(R.id.tv_setting_cache_size);

        updateCacheSize();
    }

    private void setListener() {
        goBack.setOnClickListener(this);
        rl_advice_feedback.setOnClickListener(this);
        rl_service_agreement.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_cache_clear.setOnClickListener(this);
    }

    /**
     * 更新缓存的大小
     */
    private void updateCacheSize() {
        // The value from getTotalCacheSize is shown through String.valueOf, with no unit added
        // here.
        tvCacheSize.setText(String.valueOf(CacheCleanUtil.getTotalCacheSize(this)));
    }

    /**
     * 所有的点击事件.
     */
    @Override
    public void onClick(View v) {
        // A null view is ignored before its id is read.
        if (v == null) return;
        switch (v.getId()) {
            case R.id.go_back:
                goBack();
                break;
            case R.id.rl_advice_feedback:
                StartToActivity(FeedBackActivity.class);
                break;
            case R.id.rl_service_agreement:
                StartToActivity(AgreementActivity.class);
                break;
            case R.id.rl_about_us:
                StartToActivity(AboutUsActivity.class);
                break;
            case R.id.rl_cache_clear:
                // The cache is cleared first and the size read again afterwards, so the label
                // shows what is left after clearing.
                CacheCleanUtil.cleanAllCache(this);
                updateCacheSize();
                ToastUtil.showToast(getString(R.string.clean_cache_toast_misty));
                break;
            default:
                break;
        }
    }

    private void StartToActivity(Class activity) {
        Intent intent = new Intent(this, activity);
        // A negative request code makes startActivityForResult act like startActivity, so no
        // result comes back from these screens.
        startActivityForResult(intent, -1);
    }

    private void goBack() {
        finish();
    }
}
