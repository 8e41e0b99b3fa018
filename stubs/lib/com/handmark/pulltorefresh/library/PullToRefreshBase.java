/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh), which no
 * registry serves. A working replacement: a vertical LinearLayout of header, refreshable view and
 * footer, the header and footer kept out of sight by negative padding. A touch that moves past the
 * start (or end) of the refreshable view, as the Mode allows, pulls the header (or footer) in and
 * shows its labels; releasing it past its height starts refreshing, which holds until
 * onRefreshComplete(), and calls the listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Moves the header or footer in and out with scrollTo, with no animation, and reads none of the
 * library's ptr attributes from the AttributeSet; the library's PullToRefreshBase animates these
 * scrolls and takes its mode and look from those attributes.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Only ROTATE is offered here, and the four-argument constructor ignores it; the library also
     * has FLIP and draws the chosen style's indicator.
     */
    public enum AnimationStyle {
        ROTATE
    }

    /**
     * The library's Orientation also has HORIZONTAL.
     */
    public enum Orientation {
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int STATE_PULL = 0, STATE_RELEASE = 1, STATE_REFRESHING = 2;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mScrollingWhileRefreshing = true;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    /** The layout being pulled (header or footer), null when no pull is under way. */
    private LoadingLayout mPulling;
    private float mInitialY, mLastY;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int height = (int) (60 * getResources().getDisplayMetrics().density);
        // In this stub the header and footer are plain TextViews with these fixed labels and no
        // arrow or progress image, unlike the library's loading layouts, which have both.
        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新…");
        mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载", "正在加载…");
        mRefreshableView = createRefreshableView(context, attrs);
        if (mRefreshableView.getId() == getId()) {
            // Made from this view's attributes: one id for both would mix up their saved states.
            mRefreshableView.setId(NO_ID);
        }
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setPadding(0, -height, 0, -height);
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected View getFooterLayout() {
        return mFooterLayout;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        if (!mRefreshing && mPulling != null) {
            endPull();
        }
    }

    public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshing = allowScrollingWhileRefreshing;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                setLabel(STATE_PULL, label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                setLabel(STATE_REFRESHING, label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                setLabel(STATE_RELEASE, label);
            }

            private void setLabel(int state, CharSequence label) {
                if (includeStart) {
                    mHeaderLayout.setLabel(state, label);
                }
                if (includeEnd) {
                    mFooterLayout.setLabel(state, label);
                }
            }
        };
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            endPull();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return !mScrollingWhileRefreshing;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == null) {
                    float dy = event.getY() - mInitialY;
                    if (dy > mTouchSlop && mMode.showHeader() && isReadyForPullStart()) {
                        mPulling = mHeaderLayout;
                    } else if (dy < -mTouchSlop && mMode.showFooter() && isReadyForPullEnd()) {
                        mPulling = mFooterLayout;
                    }
                    mLastY = event.getY();
                }
                break;
            default:
                break;
        }
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return !mScrollingWhileRefreshing;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                return mMode != Mode.DISABLED && (isReadyForPullStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (mPulling == null) {
                    return onInterceptTouchEvent(event);
                }
                mLastY = event.getY();
                int distance = Math.round((mInitialY - mLastY) / FRICTION);
                distance = mPulling == mHeaderLayout ? Math.min(0, distance) : Math.max(0, distance);
                scrollTo(0, distance);
                mPulling.setState(Math.abs(distance) >= mPulling.getHeight() ? STATE_RELEASE : STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling == null) {
                    return false;
                }
                if (mPulling.mState == STATE_RELEASE) {
                    startRefreshing();
                } else {
                    endPull();
                }
                return true;
            default:
                return mPulling != null;
        }
    }

    private void startRefreshing() {
        mRefreshing = true;
        boolean fromStart = mPulling == mHeaderLayout;
        scrollTo(0, fromStart ? -mPulling.getHeight() : mPulling.getHeight());
        mPulling.setState(STATE_REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void endPull() {
        if (mPulling != null) {
            mPulling.setState(STATE_PULL);
            mPulling = null;
        }
        scrollTo(0, 0);
    }

    /** A header or footer: one label, which follows the pull state. */
    private static class LoadingLayout extends TextView {

        private final CharSequence[] mLabels;
        private int mState = STATE_PULL;

        LoadingLayout(Context context, CharSequence... labels) {
            super(context);
            mLabels = labels;
            setGravity(Gravity.CENTER);
            setText(labels[STATE_PULL]);
        }

        void setLabel(int state, CharSequence label) {
            mLabels[state] = label;
            if (mState == state) {
                setText(label);
            }
        }

        void setState(int state) {
            mState = state;
            setText(mLabels[state]);
        }
    }
}
