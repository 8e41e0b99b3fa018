/*
 * A vertical layout with a description TextView above a toggle TextView. setDesc shows the whole
 * text, then after the next layout pass it checks the line count. Only then does it cut the text
 * to COLLAPSED_LINES and reveal the toggle. Clicking the toggle flips between the cut and the full
 * text and swaps its label.
 */
package com.dralatro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A description shown collapsed to a few lines, with a 展开/收起 toggle below it when the text is
 * longer than that.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 3;
    private static final String TEXT_EXPAND = "展开";
    private static final String TEXT_COLLAPSE = "收起";

    private TextView mDescView;
    private TextView mToggleView;
    /**
     * True while the description is limited to COLLAPSED_LINES. setDesc resets it, and onClick
     * flips it.
     */
    private boolean mCollapsed = true;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mDescView = new TextView(context);
        addView(mDescView);
        mToggleView = new TextView(context);
        mToggleView.setVisibility(GONE);
        mToggleView.setOnClickListener(this);
        addView(mToggleView);
    }

    public void setDesc(CharSequence desc, TextView.BufferType type) {
        mDescView.setText(desc, type);
        // The state is reset so that text set on a view left expanded starts collapsed, with the
        // toggle hidden until it is needed.
        mCollapsed = true;
        mToggleView.setText(TEXT_EXPAND);
        mToggleView.setVisibility(GONE);
        // Laid out whole first: the line count is known only after layout, then it is collapsed.
        mDescView.setMaxLines(Integer.MAX_VALUE);
        // The runnable runs after the queued layout, so getLineCount counts the full text. Text of
        // three lines or fewer keeps the toggle hidden.
        mDescView.post(new Runnable() {
            @Override
            public void run() {
                if (mDescView.getLineCount() > COLLAPSED_LINES) {
                    mDescView.setMaxLines(COLLAPSED_LINES);
                    mToggleView.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        mDescView.setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        mToggleView.setText(mCollapsed ? TEXT_EXPAND : TEXT_COLLAPSE);
    }
}
