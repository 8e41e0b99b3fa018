/*
 * Binds one course row of a study overview list: a cover image loaded by Picasso, an added-state
 * badge and four text fields. Each text setter checks its view for null and logs through Timber
 * instead of throwing, so a layout without one of these ids only produces a log line. The
 * constructor tags the row with this holder under its own id, which lets the row click listener
 * recover the holder from the clicked view.
 */
package com.dralatro.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class StudySituationItemHolder extends RecyclerView.ViewHolder{
    private final String TAG = "StudySituationItemHolderTag";
    public ImageView courseIllustrationView;
    public TextView courseStateView;
    private TextView courseNameView;
    private TextView courseSourceView;
    private TextView courseStudiedPercentView;
    private TextView courseStudiedTimeView;

    public StudySituationItemHolder(View itemView) {
        super(itemView);
        courseIllustrationView = (ImageView) itemView.findViewById(R.id.course_illustration);
        courseStateView = (TextView) itemView.findViewById(R.id.course_state);
        courseNameView = (TextView) itemView.findViewById(R.id.course_name);
        courseSourceView = (TextView) itemView.findViewById(R.id.course_source);
        courseStudiedPercentView = (TextView) itemView.findViewById(R.id.course_studied_precent);
        courseStudiedTimeView = (TextView) itemView.findViewById(R.id.course_studied_time);
        itemView.setTag(itemView.getId(), this);
    }

    /**
     * Picasso shows the loading placeholder, fits the image to the view's measured size and falls
     * back to the error image if the load fails. RGB_565 halves bitmap memory by dropping alpha.
     */
    public void setCourseIllustration(Context context, String iconUrl) {
        try {
            Picasso.with(context)
                    .load(iconUrl)
                    .config(Bitmap.Config.RGB_565)
                    .error(R.mipmap.plan_icon_small_error)
                    .placeholder(R.mipmap.plan_icon_small_loading)
                    .fit()
                    .into(courseIllustrationView);
        } catch (Exception ex) {
            // An exception thrown while building or starting the request, such as into() with a
            // null target, lands here, and the error image is then set directly.
            ex.printStackTrace();
            if (courseIllustrationView != null) {
                // A load still pending for this recycled view would otherwise land over the error image.
                Picasso.with(context).cancelRequest(courseIllustrationView);
                courseIllustrationView.setImageResource(R.mipmap.plan_icon_small_error);
            } else {
                Timber.i(TAG + " courseIllustrationView is null");
            }
        }
    }

    public void setIsAddCourse(boolean isAddCourse) {
        if (courseStateView != null) {
            // GONE removes the badge from layout entirely, so neighbouring views may take its
            // space when the course is not added.
            courseStateView.setVisibility(isAddCourse ? View.VISIBLE : View.GONE);
        } else {
            Timber.i(TAG + " courseStateView is null");
        }
    }

    public void setCourseName(String name) {
        if (courseNameView != null) {
            courseNameView.setText(name);
        } else {
            Timber.i(TAG + " courseNameView is null");
        }
    }

    public void setCourseSource(String courseSource) {
        if (courseSourceView != null) {
            courseSourceView.setText(courseSource);
        } else {
            Timber.i(TAG + " courseSourceView is null");
        }
    }

    /**
     * Takes an already formatted string, so any percent sign or rounding is up to the caller.
     */
    public void setCourseStudiedPrecent(String courseStudiedPercent) {
        if (courseStudiedPercentView != null) {
            courseStudiedPercentView.setText(courseStudiedPercent);
        } else {
            Timber.i(TAG + " courseStudiedPercentView is null");
        }
    }

    public void setCourseStudiedTime(String courseStudiedTime) {
        if (courseStudiedTimeView != null) {
            courseStudiedTimeView.setText(courseStudiedTime);
        } else {
            Timber.i(TAG + " courseStudiedTimeView is null");
        }
    }

    public void setOnStudySituationItemClickListener(View.OnClickListener onClickListener) {
        // The listener is attached to the whole row; it can get this holder back through
        // itemView.getTag(itemView.getId()).
        itemView.setOnClickListener(onClickListener);
    }
}
