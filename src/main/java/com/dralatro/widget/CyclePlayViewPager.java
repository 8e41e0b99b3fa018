/*
 * ViewPager that advances its page on a timer and pauses while it is touched. startPlay posts
 * mCycleRunnable after a 2-second delay, and the runnable reposts itself while mIsplaying holds.
 * stopPlay clears the flag and removes the pending post. The next index depends on the cycle mode
 * of the CycleViewPagerAdapter, so any adapter set here must be of that type. Move events are
 * intercepted only when the gesture is mostly horizontal and longer than a threshold taken from a
 * dimension resource.
 */
package com.dralatro.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dralatro.adapter.CycleViewPagerAdapter;
import com.dralatro.publictutorsplanpush.R;

/**
 * 自动循环播放图片，本类提供了对手势的监听，手动滑动图片时将暂停自动播放，手指离开屏幕后开始自动播放图片
 */
public class CyclePlayViewPager extends ViewPager {

	/**
	 * Bound to the looper of the constructing thread, so pages advance on that thread, normally
	 * the UI thread.
	 */
	private Handler mCycleHandler = new Handler();
	/** 循环延时时间 */
	private static final int CYCLE_DELAY_TIME = 2000;
	/** 是否正在播放 */
	private boolean mIsplaying = false;
	/** 是否向前播放 */
	private boolean mIsGoAhead = true;
	/** 自动循环播放 */
	private Runnable mCycleRunnable = new Runnable() {
		@Override
		public void run() {
			// With playback stopped the runnable returns without reposting and the chain ends. With
			// no adapter or fewer than two pages it only waits for them, so auto play begins once
			// they are there.
			if (mIsplaying && getAdapter() != null && getAdapter().getCount() > 1) {
				int nextIndex = 0;
				switch (((CycleViewPagerAdapter) getAdapter()).getCycMode()) {
				case LOOP_NORMAL:
					// Wraps to the first page, e.g. 5 pages at index 4 go to 0.
					nextIndex = (getCurrentItem() + 1) % getAdapter().getCount();
					setCurrentItem(nextIndex);
					break;
				case LOOP_CYCLE:
					// With exactly two pages, bouncing and wrapping give the same result, so the
					// pager simply alternates.
					if (getAdapter().getCount() == 2) {
						nextIndex = (getCurrentItem() + 1) % getAdapter().getCount();
						setCurrentItem(nextIndex);
					} else {
						// Otherwise it bounces, flipping direction at either end. With 4 pages the
						// order is 0, 1, 2, 3, 2, 1, 0, 1 and so on.
						if (getCurrentItem() == getAdapter().getCount() - 1) {
							mIsGoAhead = false;
						}
						if (getCurrentItem() == 0) {
							mIsGoAhead = true;
						}
						if (mIsGoAhead) {
							nextIndex = getCurrentItem() + 1;
							setCurrentItem(nextIndex);
						} else {
							nextIndex = getCurrentItem() - 1;
							setCurrentItem(nextIndex);
						}
					}
					break;
				case LOOP_RIGHT_FOREVER:
					// Moves right without wrapping, so the index grows by one each step.
					nextIndex = getCurrentItem() + 1;
					setCurrentItem(nextIndex);
					break;
				}
				if (mIsplaying) {
					mCycleHandler.postDelayed(mCycleRunnable, CYCLE_DELAY_TIME);
				}
			} else if (mIsplaying) {
				mCycleHandler.postDelayed(mCycleRunnable, CYCLE_DELAY_TIME);
			}
		}
	};

	public CyclePlayViewPager(Context context) {
		this(context,null);
	}
	
    public CyclePlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        MIN_MOVE_DISTANCE =(int)getResources().getDimension(R.dimen.default_min_move_distance);
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        // The guard keeps repeated calls from queuing a second runnable, which would advance pages
        // twice per delay.
        if (!mIsplaying) {
            mIsplaying = true;
            mCycleHandler.postDelayed(mCycleRunnable, CYCLE_DELAY_TIME);
        }
    }
    /**
     * 停止播放
     */
    public void stopPlay() {
        if (mIsplaying) {
            mIsplaying = false;
            mCycleHandler.removeCallbacks(mCycleRunnable);
        }
    }
    /**
     * 该方法实现手势监听，手指按下时停止播放，松开手指后开始播放
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down pauses auto play, and lifting it (or a cancel) resumes after a
                // full CYCLE_DELAY_TIME.
                stopPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    float downX;
    float downY;
    /**
     * 该方法实现手势监听，如果手势是上下滑动则不触发左右滑动事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is stored in raw screen coordinates, and the move check measures
                // against it.
                downX=ev.getRawX();
                downY = ev.getRawY();
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Move events never reach the ViewPager's own interception logic; taking over the
                // gesture rests only on checkIsScrollHori.
                return checkIsScrollHori(ev.getRawX(),ev.getRawY());
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    private boolean checkIsScrollHori(float currX,float currY){
        float detalX = Math.abs(currX - downX);
        float detalY = Math.abs(currY - downY);
        // 0.785 rad is about 45 degrees, with a tangent near 1, so the move must pass the
        // threshold and be wider than tall. For example, dx 30 and dy 10 give 0.33 and intercept,
        // while dx 0 gives an infinite ratio and does not.
        return (detalX > MIN_MOVE_DISTANCE || detalY > MIN_MOVE_DISTANCE) 
                        && detalY/detalX < Math.tan(0.785) ; 
    }
    
    /**
     * Pixel threshold read in the two-argument constructor. The one-argument constructor delegates
     * there, so it is set either way.
     */
    private int MIN_MOVE_DISTANCE;
}
