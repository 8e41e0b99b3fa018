/*
 * Binds a course row in a RecyclerView whose layout varies by page: the picture, state and name
 * views are always looked up, and the CourseShowMode chosen at construction decides which of the
 * chapter, source, price and learner-count views are bound. Views not bound for the mode stay
 * null, so their setters only log through Timber and the adapter can make the same calls on every
 * page. The picture is loaded with Picasso, with the error image as fallback if setting up the
 * request throws.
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

public class CourseItemHolder extends RecyclerView.ViewHolder {

    public enum CourseShowMode {
        /**
         * 首页课程tab页面
         */
        HOME_PAGE_COURSE,
        /**
         * 课程中心
         */
        COURSE_CENTRE_COURSE,
        /**
         * 用户个人中心
         */
        USER_PAGE_COURSE
    }

    public ImageView courseIllustrationView;
    /**
     * 首页课程tab页面使用、显示课程状态
     * 课程中心页面使用，显示已添加课程的标记
     */
    public TextView courseStateView;

    private TextView courseNameView;
    /**
     * 首页tab页面使用：上次学习课程的名称
     */
    private TextView lastStudyChapterNameView;
    /**
     * 课程中心页面使用：课程的来源
     */
    private TextView courseSourceView;
    /**
     * 课程中心页面使用：课程的价格
     */
    private TextView coursePriceView;
    /**
     * 课程中心页面使用：课程的学习人数
     */
    private TextView studyPeopleNumView;

    private final String TAG = "CourseHolderTag";

    /**
     * courseShowMode must match the layout inflated for itemView, since ids missing from that
     * layout leave the views null.
     */
    public CourseItemHolder(View itemView, CourseShowMode courseShowMode) {
        super(itemView);
        courseIllustrationView = (ImageView) itemView.findViewById(R.id.course_illustration);
        courseStateView = (TextView) itemView.findViewById(R.id.course_state);
        courseNameView = (TextView) itemView.findViewById(R.id.course_name);

        // A null mode makes the switch throw NullPointerException; it is caught here, leaving only
        // the three common views bound.
        try {
            switch (courseShowMode) {
                case HOME_PAGE_COURSE:
                    lastStudyChapterNameView = (TextView) itemView.findViewById(R.id.last_study_chapter_Name);
                    studyPeopleNumView = (TextView) itemView.findViewById(R.id.study_people_num);
                    break;
                case COURSE_CENTRE_COURSE:
                    courseSourceView = (TextView) itemView.findViewById(R.id.course_source);
                    coursePriceView = (TextView) itemView.findViewById(R.id.course_price);
                    studyPeopleNumView = (TextView) itemView.findViewById(R.id.study_people_num);
                    break;
                case USER_PAGE_COURSE:
                    courseSourceView = (TextView) itemView.findViewById(R.id.course_source);
                    studyPeopleNumView = (TextView) itemView.findViewById(R.id.study_people_num);
                    break;
                default:break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCourseIllustration(Context context,String illustrationUrl) {
        try {
            // RGB_565 stores 2 bytes per pixel instead of 4, and fit() resizes to the view's
            // measured size, so the request waits until the view is laid out.
            Picasso.with(context)
                    .load(illustrationUrl)
                    .config(Bitmap.Config.RGB_565)
                    .error(R.mipmap.plan_icon_small_error)
                    .placeholder(R.mipmap.plan_icon_small_loading)
                    .fit()
                    .into(courseIllustrationView);
        } catch (Exception e) {
            // Only failures thrown while setting up the request reach here; a failed download
            // shows the error drawable through .error() instead.
            e.printStackTrace();
            if (null != courseIllustrationView) {
                // A load still pending for this recycled view would otherwise land over the error image.
                Picasso.with(context).cancelRequest(courseIllustrationView);
                courseIllustrationView.setImageResource(R.mipmap.plan_icon_small_error);
            } else {
                Timber.i(TAG + " courseIllustrationView is null");
            }
        }
    }

    /**
     * GONE rather than INVISIBLE also removes the marker's space from the layout when the course
     * is not added.
     */
    public void setIsAddCourse(boolean isAdd) {
        if (null != courseStateView) {
            courseStateView.setVisibility( isAdd ?  View.VISIBLE : View.GONE);
        } else {
            Timber.i(TAG + " courseStateView is null");
        }
    }

    public void setCourseName(String name) {
        if (null != courseNameView) {
            courseNameView.setText(name);
        } else {
            Timber.i(TAG + " courseNameView is null");
        }
    }

    /**
     * Bound only in HOME_PAGE_COURSE mode; in other modes the call just logs.
     */
    public void setLastStudyChapterName(String chapterName) {
        if (null != lastStudyChapterNameView) {
            lastStudyChapterNameView.setText(chapterName);
        } else {
            Timber.i(TAG + " lastStudyChapterNameView is null");
        }
    }

    public void setCourseSource(String courseSourceName) {
        if (null != courseSourceView) {
            courseSourceView.setText(courseSourceName);
        } else {
            Timber.i(TAG + " courseSourceView is null");
        }
    }
    public void setCoursePrice(String coursePrice) {
        if (null != coursePriceView) {
            coursePriceView.setText(coursePrice);
        } else {
            Timber.i(TAG + " coursePriceView is null");
        }
    }
    public void setStudyPeopleNum(String studyPeopleNum) {
        if (null != studyPeopleNumView) {
            studyPeopleNumView.setText(studyPeopleNum);
        } else {
            Timber.i(TAG + " studyPeopleNumView is null");
        }
    }
}
