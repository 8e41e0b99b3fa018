/*
 * A TextView that draws its own text so each wrapped line fills the content width. The text is cut
 * at the layout's line breaks. Each line's leftover width is shared out evenly between its
 * characters, which are drawn one at a time. Any other line is drawn once from the left padding.
 * Whenever a layout exists, super.onDraw is skipped, so only this text is drawn.
 */
package com.dralatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐: each wrapped line of a paragraph is spread over the full width; the last line of a
 * paragraph keeps its natural spacing.
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // The colour and drawable state are set by hand because super.onDraw, which would set
        // them, does not run here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // A line from getLineEnd keeps its trailing newline, so that newline marks the end of
            // a paragraph before it is stripped.
            boolean paragraphEnd = i == layout.getLineCount() - 1 || line.endsWith("\n");
            line = line.replace("\n", "");
            // With fewer than two characters there is no gap to spread into, and the divisor below
            // would be zero.
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, getPaddingLeft(), y, paint);
                continue;
            }
            // For example, a content width of 300 px and a 7-character line measuring 240 px give
            // (300 - 240) / 6 = 10 px after each character but the last.
            float gap = (width - paint.measureText(line)) / (line.length() - 1);
            float x = getPaddingLeft();
            for (int j = 0; j < line.length(); j++) {
                String c = String.valueOf(line.charAt(j));
                canvas.drawText(c, x, y, paint);
                x += paint.measureText(c) + gap;
            }
        }
    }
}
