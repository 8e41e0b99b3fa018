/*
 * Holds a divider row for the course list whose one text view shows the text given to
 * setLabelText; the layout must contain R.id.my_courses_label.
 */
package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;

/**
 * 我的课程页面用的分隔标签
 */
public class DivideLabelHolder  extends RecyclerView.ViewHolder {

    private TextView label;

    public DivideLabelHolder(View itemView) {
        super(itemView);

        label = (TextView) itemView.findViewById(R.id.my_courses_label);
    }

    public void setLabelText(String labelText) {
        label.setText(labelText);
    }
}
