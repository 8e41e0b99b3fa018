/*
 * Start screen that makes the status bar transparent on Lollipop and later, then checks storage
 * and phone-state permissions. If any are denied it asks for them, and runs init at once when all
 * are granted or finishes when any are refused. If none are denied, init runs after a 1500 ms
 * delay, which is removed on Back or destroy. init shows four guide pages when the first-start
 * flag is set, and otherwise opens MainActivity and closes this screen.
 */
package com.dralatro.publictutorsplanpush;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dralatro.adapter.StartFragmentPagerAdapter;
import com.dralatro.fragment.GuideFragment1;
import com.dralatro.fragment.GuideFragment2;
import com.dralatro.fragment.GuideFragment3;
import com.dralatro.fragment.GuideFragment4;
import com.dralatro.utils.FirstStartUtil;
import com.dralatro.utils.PermissionUtil;
import com.dralatro.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class StartActivity extends BaseActivity {

    /**
     * Only this code is handled in onRequestPermissionsResult; other codes go to the superclass.
     */
    private final int REQUEST_CODE_PERMISSIONS = 123;
    private final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            init();
        }
    };
    private ImageView ivChannelIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The layout runs under a transparent status bar; fitsSystemWindows on the decor view
        // keeps content from sitting beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                      View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setFitsSystemWindows(true);
        }

        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(this, permissions);
        // A null or empty result means nothing needs asking, so the delayed path is taken.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtil.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSIONS);
        } else {
            delayInit();
        }
    }

    @Override
    public void onBackPressed() {
        // The pending init is removed before leaving, so it cannot open MainActivity after the
        // user has backed out.
        cancelDelayInit();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Any denial fails the check: results of granted then denied give false, and an empty
            // array leaves it true, so init runs.
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                // After a permission prompt init runs straight away, without the 1500 ms delay
                // used when nothing had to be asked.
                init();
            } else {
                ToastUtil.showToast(getString(R.string.please_grant_permission));
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void init() {
        // When the flag is set the guide pager gets four fragments and this screen stays open;
        // otherwise MainActivity opens directly.
        if (FirstStartUtil.getFirstStartFlag(this)) {
            ViewPager guideVeiwPager = (ViewPager) findViewById(R.id.guide_view_pager);
            List<Fragment> mFragments = new ArrayList<>();
            mFragments.add(new GuideFragment1());
            mFragments.add(new GuideFragment2());
            mFragments.add(new GuideFragment3());
            mFragments.add(new GuideFragment4());

            guideVeiwPager.setAdapter(new StartFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
        } else {
            enterMainActivity();
        }
    }

    private void enterMainActivity() {
        Timber.v("---enterMainActivity---");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing takes this screen off the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler still holds mRunnable, so it is removed here to keep init from running after
        // destroy.
        cancelDelayInit();
    }

    private void delayInit() {
        // Holds the start screen for 1500 ms; cancelDelayInit removes it if the user backs out or
        // the screen is destroyed.
        mHandler.postDelayed(mRunnable, 1500);
    }

    private void cancelDelayInit() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
