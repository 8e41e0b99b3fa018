/*
 * Supplies the image pages of a ViewPager ad banner from a list of AdsInfo. Each picture is loaded
 * with Picasso, or an error image is shown when the picture is missing. Every page stores its
 * AdsInfo as a view tag and sends clicks through onClick to an OnAdsPageClickListener. That
 * listener opens a course screen, a tutor page or a web page depending on the ad's type. getCount,
 * instantiateItem and destroyItem all branch on the same cycMode field, so the mode in force when
 * pages are built also decides how they are counted and removed.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralatro.callback.OnNeedLoginItemClickListener;
import com.dralatro.data.AdsInfo;
import com.dralatro.publictutorsplanpush.CourseChapterActivity;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.publictutorsplanpush.WebActivity;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 循环轮播 播放 适配器
 */
public class CycleViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * The caller's list is held by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    final ArrayList<AdsInfo> mBannerDatas;
    Context mContext;
    /**
     * LOOP_CYCLE is handled exactly like LOOP_NORMAL here: same count, same page creation and same
     * removal.
     */
    private CycMode cycMode = CycMode.LOOP_CYCLE;
    private final OnNeedLoginItemClickListener<AdsInfo> mOnAdsItemClickListener;

    private final static String KEY_COURSE = "course_id";
    private final static String KEY_TUTOR = "tutor_id";
    private final static String KEY_URL = "url";

    public CycleViewPagerAdapter(Context context, ArrayList<AdsInfo> adsInfos) {
        mBannerDatas = adsInfos;
        mContext = context;
        // A single listener, built once with the adapter's context, serves every page.
        mOnAdsItemClickListener = new OnAdsPageClickListener(mContext);
    }

    @Override
    public int getCount() {
        int size = 0;
        switch (cycMode) {
            case LOOP_NORMAL:
            case LOOP_CYCLE:
                size = mBannerDatas.size();
                break;
            case LOOP_RIGHT_FOREVER:
                // Integer.MAX_VALUE makes the pager practically endless. An empty list reports 0
                // pages, so instantiateItem never runs position / realSize with a zero size.
                size = mBannerDatas.isEmpty() ? 0 : Integer.MAX_VALUE;
                break;
        }
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the ImageView itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView curPage = null;
        switch (cycMode) {
            case LOOP_NORMAL:
            case LOOP_CYCLE: {
                curPage = new ImageView(mContext);
                // The data is stored under the view's own id, and onClick reads it back with the
                // same key.
                curPage.setTag(curPage.getId(), mBannerDatas.get(position));
                curPage.setOnClickListener(this);
                AdsInfo adsInfo = mBannerDatas.get(position);
                // A null AdsInfo or an empty picture URL gets the error image; the tag set above
                // may then hold null, which the click listener ignores.
                if (adsInfo == null || adsInfo.pic == null || adsInfo.pic.isEmpty()) {
                    curPage.setImageResource(R.mipmap.plan_icon_big_error);
                } else {
                    // RGB_565 uses two bytes per pixel instead of four, fit() scales the image to
                    // the view's measured size, and the placeholder shows while loading.
                    Picasso.with(mContext)
                            .load(adsInfo.pic)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.plan_icon_big_loading)
                            .error(R.mipmap.plan_icon_big_error)
                            .fit()
                            .into(curPage);
                }
                // The page must be in the container before it is returned, or the pager has
                // nothing to display.
                container.addView(curPage);
            }
            break;
            case LOOP_RIGHT_FOREVER: {
                int realSize = mBannerDatas.size();
                /*
                循环播放的时候会预缓存下一个item，有可能会在instantiate时出现position 大于当前数据集长度的情况
                * */
                int mPosition = position / realSize;
                // Any position at or past the list size reuses the container's first child instead
                // of building a page. For example, with 3 ads, position 4 gives 4 / 3 = 1.
                if (mPosition >= 1) {
                    ImageView convertView = (ImageView) container.getChildAt(0);
                    if (convertView == null) {
                        // With no child to move, the switch exits without adding anything, and
                        // null is returned as the page object.
                        break;
                    }
                    // The view is detached and then re-added below, which places it at the end of
                    // the container's children.
                    container.removeView(convertView);
                    curPage = convertView;
                } else {
                    curPage = new ImageView(mContext);
                    curPage.setTag(curPage.getId(), mBannerDatas.get(position));
                    curPage.setOnClickListener(this);
                    if (mBannerDatas.get(position).pic != null && !mBannerDatas.get(position).pic.isEmpty()) {
                        Picasso.with(mContext)
                                .load(mBannerDatas.get(position).pic)
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.mipmap.plan_icon_big_loading)
                                .error(R.mipmap.plan_icon_big_error)
                                .fit()
                                .into(curPage);
                    } else {
                        curPage.setImageResource(R.mipmap.plan_icon_big_error);
                    }
                }
                container.addView(curPage);
            }
            break;
        }
        return curPage;
    }

    public CycMode getCycMode() {
        return cycMode;
    }

    public void setCycMode(CycMode cycMode) {
        this.cycMode = cycMode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the two bounded modes remove pages. In LOOP_RIGHT_FOREVER the views stay in the
        // container, where instantiateItem can move the first child.
        switch (cycMode) {
            case LOOP_NORMAL: {
                container.removeView((View) object);
            }
            break;
            case LOOP_CYCLE: {
                container.removeView((View) object);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is read with the view's own id as key, matching how instantiateItem stored it.
        // It can be null.
        AdsInfo adsInfo = (AdsInfo) v.getTag(v.getId());
        if (mOnAdsItemClickListener != null) {
            mOnAdsItemClickListener.onNeedLoginItemClick(v, adsInfo);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Logs at error level on every call, which happens once per page on each refresh.
        Log.e("cyclePlayer", "refreshing...");
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // new or changed ads replace the old images.
        return POSITION_NONE;
    }

    public enum CycMode {
        LOOP_NORMAL,//正常轮播
        LOOP_RIGHT_FOREVER,//底层无限向右，表面无限轮播
        LOOP_CYCLE//首尾相连,永远无界限
    }

    /**
     * As an inner class it uses the outer adapter's mContext to start activities and to read
     * strings.
     */
    public class OnAdsPageClickListener extends OnNeedLoginItemClickListener<AdsInfo> {

        public OnAdsPageClickListener(Context context) {
            super(context);
        }

        @Override
        public boolean onNeedLoginItemClick(View view, AdsInfo adsInfo) {
            // A null ad or a null type is silently ignored.
            if (adsInfo != null && adsInfo.type != null) {
                try {
                    switch (adsInfo.type) {
                        case AdsInfo.LINK_TYPE_COURSE:
                            Intent intent = new Intent(mContext, CourseChapterActivity.class);
                            try {
                                // If link is not an integer, a toast is shown and no screen
                                // opens.
                                intent.putExtra(KEY_COURSE, Integer.parseInt(adsInfo.link));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast("抱歉！链接错误啦");
                                break;
                            }
                            mContext.startActivity(intent);
                            break;
                        case AdsInfo.LINK_TYPE_TUTOR:
                            try {
                                // A non-numeric tutor link only prints a stack trace: no toast is
                                // shown, unlike the course case.
                                Integer tutorId = Integer.parseInt(adsInfo.link);
                                RedirectUtil.gotoTutor(mContext, tutorId, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case AdsInfo.LINK_TYPE_URL:
                            Intent webIntent = new Intent(mContext, WebActivity.class);
                            // The link is passed unchanged as the page URL extra.
                            webIntent.putExtra(KEY_URL, adsInfo.link);
                            mContext.startActivity(webIntent);
                            break;
                        default:
                            // Any type other than course, tutor or URL only shows a toast.
                            ToastUtil.showToast("功能待完善");
                    }
                } catch (Exception e) {
                    // Any other failure in the branches, such as startActivity throwing, lands
                    // here and shows the banner_error string.
                    e.printStackTrace();
                    ToastUtil.showToast(mContext.getString(R.string.banner_error));
                }
            }
            // Returns false in every case.
            return false;
        }
    }
}
