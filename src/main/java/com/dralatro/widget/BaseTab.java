package com.dralatro.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.callback.OnTabChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar: the tab views whose ids the given array lists, inside the bar. A tab shows
 * as selected through its views' selected state; during a swipe the text colours of the two tabs
 * are blended.
 */
public class BaseTab implements View.OnClickListener {
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = {};

    private View[] mTabs;
    /**
     * The text views of each tab with the colour lists they were inflated with.
     */
    private List<List<TextView>> mTabTexts = new ArrayList<>();
    private List<List<ColorStateList>> mTabColors = new ArrayList<>();
    private int mCurTab = 0;
    private OnTabChangeListener mListener;
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();

    public BaseTab(Context context, View bottomBar, int tabIdsRes) {
        TypedArray ids = context.getResources().obtainTypedArray(tabIdsRes);
        mTabs = new View[ids.length()];
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i] = bottomBar.findViewById(ids.getResourceId(i, 0));
            mTabs[i].setOnClickListener(this);
            List<TextView> texts = new ArrayList<>();
            collectTexts(mTabs[i], texts);
            List<ColorStateList> colors = new ArrayList<>();
            for (TextView text : texts) {
                colors.add(text.getTextColors());
            }
            mTabTexts.add(texts);
            mTabColors.add(colors);
        }
        ids.recycle();
        showSelected();
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mListener = listener;
    }

    public int getCurTab() {
        return mCurTab;
    }

    /**
     * Selects the tab and tells the listener.
     */
    public void setTargetTab(int position) {
        int from = mCurTab;
        mCurTab = position;
        showSelected();
        if (mListener != null) {
            mListener.onTabChange(from, position);
        }
    }

    /**
     * Blends tab from into tab to by offset (0 to 1) during a swipe. Past half way tab to becomes
     * the current tab; the listener is not called, since the pager is already moving.
     */
    public void changeTabWithScroll(int from, int to, float offset) {
        if (offset > 0.5f) {
            mCurTab = to;
        }
        mTabs[from].setSelected(offset <= 0.5f);
        mTabs[to].setSelected(offset > 0.5f);
        blendTexts(from, 1f - offset);
        blendTexts(to, offset);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                setTargetTab(i);
                return;
            }
        }
    }

    private void showSelected() {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == mCurTab);
            List<TextView> texts = mTabTexts.get(i);
            for (int j = 0; j < texts.size(); j++) {
                texts.get(j).setTextColor(mTabColors.get(i).get(j));
            }
        }
    }

    /**
     * weight 1 shows the tab's selected text colour, 0 its normal one.
     */
    private void blendTexts(int tab, float weight) {
        List<TextView> texts = mTabTexts.get(tab);
        for (int j = 0; j < texts.size(); j++) {
            ColorStateList colors = mTabColors.get(tab).get(j);
            int normal = colors.getColorForState(STATE_NORMAL, colors.getDefaultColor());
            int selected = colors.getColorForState(STATE_SELECTED, normal);
            texts.get(j).setTextColor((Integer) mEvaluator.evaluate(weight, normal, selected));
        }
    }

    private static void collectTexts(View view, List<TextView> texts) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
