/*
 * Hosts the app's four main pages in a ViewPager driven by a bottom tab bar. Creation first checks
 * free storage; if that fails it only shows a dialog whose right button finishes the activity, and
 * the tabs, pager and fragment list are never built. Otherwise it starts an update check, loads
 * app config, checks the login with the server and links tabs and pages both ways: a tab change
 * moves the pager, and pager scrolling animates the tabs. Fragments ask for page switches through
 * onRedirect, and the open page index survives recreation through the saved-state key.
 */
package com.dralatro.publictutorsplanpush;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.adapter.MainFragmentAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.OnTabChangeListener;
import com.dralatro.callback.RedirectObserver;
import com.dralatro.callback.RedirectPageListener;
import com.dralatro.checkupdate.CheckUpdateApp;
import com.dralatro.dialog.BaseDialog;
import com.dralatro.dialog.NormalDialog;
import com.dralatro.fragment.AboutMeFragment;
import com.dralatro.fragment.CourseCentreFragment;
import com.dralatro.fragment.HomePageFragment;
import com.dralatro.fragment.TutorsMienFragment;
import com.dralatro.meta.MainActivityMeta;
import com.dralatro.utils.AppConfigUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.StorageUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.BaseTab;

import java.util.ArrayList;

import org.json.JSONObject;

import timber.log.Timber;

public class MainActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener,OnTabChangeListener,RedirectPageListener{
    /**
     * Bundle key for the pager index written in onSaveInstanceState and read back in
     * redirectByAction.
     */
    public static final String RESTORE_STATE_KEY = "restoreStateKey";
    View mBottomTabView;
    BaseTab mBottomTab;
    MainFragmentAdapter mMainFragmentAdapter;
    ViewPager mHomeViewPager;
    /**
     * List index is the page position: 0 home, 1 course centre, 2 tutors, 3 about me. setPager and
     * onRedirect check indexes against its size.
     */
    ArrayList<Fragment> mFragments;
    ArrayList<RedirectObserver> redirectObservers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //检测空间是否足够
        if (!StorageUtil.hasEnoughSpace(20)) {
            NormalDialog dialog = new NormalDialog(this);
            dialog.setTitle(getResources().getString(R.string.alert_no_enough_space))
                    .setMessage(getResources().getString(R.string.alert_can_not_use))
                    .setLeftBtnVisible(false)
                    .setIsTouchOutsideCancel(false)
                    .setOnBaseDialogClickListener(new BaseDialog.OnBaseDialogClickListener() {
                        @Override
                        public void onLeftClick(TextView tvLeft) {

                        }

                        @Override
                        public void onRightClick(TextView tvRight) {
                            MainActivity.this.finish();
                        }
                    }).show();
        } else {

            //检查升级
            CheckUpdateApp.checkUpdate(this, new CheckUpdateApp.ForceFinishListener() {
                @Override
                public void onForceFinish() {
                    MainActivity.this.finish();
                }
            });

            AppConfigUtil.getAppConfig();
            requestLoginStatus();

            mBottomTabView = findViewById(R.id.bottom_bar);
            // Tab indexes are used as page indexes: onTabChange passes the tab index to the pager,
            // and setPager passes the page index to the tab bar.
            mBottomTab = new BaseTab(this, mBottomTabView, R.array.main_bottom_tab_ids);
            mBottomTab.setOnTabChangeListener(this);

            HomePageFragment homePagesFragment = new HomePageFragment();
            CourseCentreFragment courseCentreFragment = new CourseCentreFragment();
            TutorsMienFragment tutorsFragment = new TutorsMienFragment();
            AboutMeFragment aboutMeFragment = new AboutMeFragment();
            redirectObservers = new ArrayList<RedirectObserver>();
            redirectObservers.add(homePagesFragment);
            redirectObservers.add(courseCentreFragment);
            redirectObservers.add(tutorsFragment);
            redirectObservers.add(aboutMeFragment);
            // Each fragment gets this activity as its listener, so page-switch requests from any
            // page come back to onRedirect.
            homePagesFragment.setRedirectPageListener(this);
            courseCentreFragment.setRedirectPageListener(this);
            tutorsFragment.setRedirectPageListener(this);
            aboutMeFragment.setRedirectPageListener(this);

            mFragments = new ArrayList<>();
            // Insertion order fixes the page positions, which must match the tab bar order and the
            // MainActivityMeta page constants that onRedirect uses as list indexes.
            mFragments.add(0, homePagesFragment);
            mFragments.add(1, courseCentreFragment);
            mFragments.add(2, tutorsFragment);
            mFragments.add(3, aboutMeFragment);

            mHomeViewPager = (ViewPager) findViewById(R.id.home_view_pager);
            // A limit of 3 keeps up to three pages on each side of the visible one, so with four
            // pages none is torn down while switching.
            mHomeViewPager.setOffscreenPageLimit(3);
            mMainFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager(), mFragments);
            mHomeViewPager.setAdapter(mMainFragmentAdapter);
            mHomeViewPager.addOnPageChangeListener(this);

            // Runs last, because setPager needs both the fragment list and the tab bar.
            redirectByAction(savedInstanceState);
        }
    }

    /**
     * 请求登录状态是否有效
     */
    private void requestLoginStatus() {
        // Only runs for a locally logged-in user. Status 1 with login_status 1 saves the new token
        // if one is sent. Status 1 with any other login_status clears the account and starts
        // re-login. Any other status, a network error or bad JSON leaves the account unchanged.
        MyApplication myApplication = MyApplication.getInstance();
        if (myApplication.isLogin()) {
            VolleyAPI.getInstance().getLoginStatus(myApplication.getMyUid(),
                    "getLoginStatus", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Timber.v("---requestLoginStatus---response = " + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.optInt("status") == 1) {
                                    JSONObject dataJson = json.getJSONObject("data");
                                    if (dataJson.optInt("login_status") == 1) {
                                        if (dataJson.has("user_new_token")) {
                                            LoginUtil.saveAccountInfo(dataJson.getJSONObject
                                                    ("user_new_token"));
                                        }
                                    } else {
                                        LoginUtil.clearAccountInfoAndReLogin(MainActivity.this);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.v("---requestLoginStatus---error = " + error);
                        }
                    });
        }
    }

    /**
     * Chooses a page only when the intent has no action. An intent with an action leaves the page
     * as it is. Without an action, a saved nonzero index is restored and anything else goes to
     * page 0. For example, a saved 2 calls setPager(2). A saved 0, a missing key (getInt returns
     * 0) or no bundle at all calls setPager(0).
     */
    private void redirectByAction(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        Timber.v("---redirectByAction---action = " + action);
        if (action == null) {
            if (savedInstanceState != null) {
                int lastPosition = savedInstanceState.getInt(RESTORE_STATE_KEY);
                if(lastPosition != 0) {
                    setPager(lastPosition);
                    return;
                }
            }
            setPager(0);
        }
    }

    /**
     * Moves through the tab bar, not the pager. An index outside 0..size-1 is only logged, and
     * nothing changes.
     */
    public void setPager(int position) {
        if(position >= 0 && position < mFragments.size()) {
            mBottomTab.setTargetTab(position);
        } else {
            Timber.e("target pager index out of bound in %s", this.toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.v("---onNewIntent---" + intent);
        // The new intent replaces the old one so redirectByAction reads its action. Passing null
        // means a new intent without an action always lands on page 0.
        setIntent(intent);
        redirectByAction(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by redirectByAction when the activity is recreated. Without free space there
        // is no pager, and so no page to keep.
        if (mHomeViewPager != null) {
            outState.putInt(RESTORE_STATE_KEY,mHomeViewPager.getCurrentItem());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * positionOffset from the previous scroll callback. Comparing against it tells the drag
     * direction, and it is reset to 0 whenever a page settles at offset 0.
     */
    float lastOffset = 0f;
    /**
     * Drives the tab bar animation from the drag, with the fraction measured from the current tab.
     * For example, with the current tab 1 and a drag toward page 2, position is 1 and offset rises
     * to 0.3, which calls changeTabWithScroll(1, 2, 0.3). Dragging back from tab 2 to 1 as the
     * offset falls to 0.6 calls changeTabWithScroll(2, 1, 0.4).
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(positionOffset == 0f) {
            lastOffset = 0f;
            return;
        }
        if((positionOffset - lastOffset) > 0) {
            // slide to right
            if (mBottomTab.getCurTab() == position ) {
                mBottomTab.changeTabWithScroll(position, position + 1, positionOffset);
            } else if (mBottomTab.getCurTab() == position + 1){
                // The current tab is the right-hand page, so its progress is the complement of the
                // offset.
                mBottomTab.changeTabWithScroll(position+1, position, 1f - positionOffset);
            }
        }

        if((positionOffset - lastOffset) < 0) {
            // slide to left
            if (mBottomTab.getCurTab() == position + 1) {
                mBottomTab.changeTabWithScroll(position + 1, position, 1f - positionOffset);
            } else if (mBottomTab.getCurTab() == position) {
                mBottomTab.changeTabWithScroll(position, position + 1, positionOffset);
            }
        }
        lastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabChange(int from, int to) {
        // false switches pages without the smooth scroll animation.
        mHomeViewPager.setCurrentItem(to, false);
    }

    public void showBottomTab() {
        mBottomTabView.setVisibility(View.VISIBLE);
    }

    public void hideBottomTab() {
        // GONE, not INVISIBLE, so the bar also gives up its layout space.
        mBottomTabView.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRedirect(int currentPage, int targetPage, Bundle data) {
        // Only the course centre page is handled; every other target is ignored. The target fragment is
        // notified before the page switches.
        switch (targetPage) {
            case MainActivityMeta.PAGE_COURSE_CENTRE:
                Fragment targetFragment = null;
                // Bound check before indexing, since targetPage is used directly as a list
                // position.
                if (targetPage<mFragments.size()) {
                    targetFragment = mFragments.get(targetPage);
                }
                if (targetFragment != null && targetFragment instanceof RedirectObserver) {
                    ((RedirectObserver)targetFragment).notifyWakeUp(currentPage, targetPage, data);
                }
                // The target fragment has already been notified, so it sees the data before the
                // page becomes visible.
                setPager(targetPage);
                break;
            default:
                break;
        }
    }
}
