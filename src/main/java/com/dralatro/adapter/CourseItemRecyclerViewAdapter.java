/*
 * Binds CourseInfo entries to CourseItemHolder rows in one of three layouts chosen by
 * CourseShowMode. Each row shows the course's name, source, price, member count, joined flag and
 * the last video played, taken from the current user's RecordDBHelper records. A tap maps the
 * holder's adapter position to a data index through getCourseDataPosition, then passes the
 * CourseInfo to a listener that opens the course by id. Subclasses can override
 * getCourseDataPosition so that visible rows and data indexes differ.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.app.MyApplication;
import com.dralatro.callback.OnNeedLoginItemClickListener;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.RecordInfo;
import com.dralatro.database.RecordDBHelper;
import com.dralatro.holder.CourseItemHolder;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.TypeGenreUtil;

import java.util.ArrayList;

public class CourseItemRecyclerViewAdapter
        extends RecyclerView.Adapter
        implements View.OnClickListener {

    protected Context mContext;
    protected ArrayList<CourseInfo> mCourseInfos;
    /**
     * Fixed for the adapter's lifetime; it selects the item layout and is also passed to every
     * holder.
     */
    protected CourseItemHolder.CourseShowMode courseShowMode;
    protected OnNeedLoginItemClickListener<CourseInfo> mOnCourseItemClickListener;

    public CourseItemRecyclerViewAdapter(Context context, CourseItemHolder.CourseShowMode courseShowMode,
                                         ArrayList<CourseInfo> datas) {
        mContext = context;
        mCourseInfos = datas;
        this.courseShowMode = courseShowMode;

        // Created here, so every adapter instance has a non-null click handler unless a subclass
        // replaces it.
        mOnCourseItemClickListener = new OnCourseItemClickListener(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 means no layout matched the mode; only the three listed modes inflate a view.
        int itemLayoutId = -1;
        switch (courseShowMode) {
            case HOME_PAGE_COURSE:
                itemLayoutId = R.layout.holder_item_course_home_page;
                break;
            case COURSE_CENTRE_COURSE:
                itemLayoutId = R.layout.holder_item_course_centre_course;
                break;
            case USER_PAGE_COURSE:
                itemLayoutId = R.layout.holder_item_course_user_page;
                break;
            default:
                break;
        }

        CourseItemHolder courseViewHolder = null;
        if (itemLayoutId != -1) {
            View item = LayoutInflater.from(mContext).inflate(itemLayoutId, parent, false);
            courseViewHolder = new CourseItemHolder(item, courseShowMode);
            item.setOnClickListener(this);
            // The holder is stored as the view's untagged tag so onClick can cast it back.
            item.setTag(courseViewHolder);
        }

        return courseViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int visiblePosition) {
        // The visible position goes through the same mapping as clicks, so a subclass override
        // keeps binding and clicking on the same data item.
        CourseInfo data = mCourseInfos.get(getCourseDataPosition(visiblePosition));
        if (data == null)
            return;

        CourseItemHolder courseViewHolder = null;
        try {
            courseViewHolder = (CourseItemHolder) holder;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        courseViewHolder.setCourseIllustration(mContext, data.icon);
        // Only joinStatus 1 counts as joined; any other value shows the course as not added.
        courseViewHolder.setIsAddCourse(data.joinStatus == 1);
        courseViewHolder.setCourseName(data.courseName);
        courseViewHolder.setCourseSource(mContext.getResources().
                getString(R.string.course_source, TypeGenreUtil.getSourceName(data.sourceId)));
        // The lookup uses the current user's uid and is keyed by course id in the record helper's
        // sparse array.
        RecordInfo recordInfo = RecordDBHelper.
                getInstance(MyApplication.getInstance().getMyUid()).
                courseLastPlayRecordSparseArray.get(data.courseId);
        // The shared CourseInfo object is written to here. With no record, only the name is set to
        // the restart text, and any previous lastPlayVideoId stays.
        if (null != recordInfo) {
            data.lastPlayVideoId = recordInfo.videoId;
            data.lastPlayVideoName = recordInfo.videoName;
        } else {
            data.lastPlayVideoName = mContext.getString(R.string.restart);
        }
        courseViewHolder.setLastStudyChapterName(data.lastPlayVideoName);
        courseViewHolder.setCoursePrice(mContext.getString(R.string.price, data.price));
        courseViewHolder.setStudyPeopleNum(mContext.getString(R.string.members, data.members));
    }

    @Override
    public int getItemCount() {
        return mCourseInfos.size();
    }

    /**
     * Identity by default. A subclass with one header row could return visiblePosition - 1, so
     * visible row 1 shows data item 0.
     */
    protected int getCourseDataPosition(int visiblePosition) {
        return visiblePosition;
    }

    @Override
    public void onClick(View v) {
        CourseItemHolder courseViewHolder = (CourseItemHolder) v.getTag();
        int dataPosition = getCourseDataPosition(courseViewHolder.getAdapterPosition());

        // Covers NO_POSITION (-1) and any index an override pushes outside the list, so a tap
        // while rows are changing is ignored.
        if (dataPosition < 0 || dataPosition >= mCourseInfos.size())
            return;

        CourseInfo clickedPlanInfo = mCourseInfos.get(dataPosition);

        if (mOnCourseItemClickListener != null) {
            mOnCourseItemClickListener.onNeedLoginItemClick(v, clickedPlanInfo);
        }
    }

    /**
     * Opens the tapped course by its id through RedirectUtil and returns false.
     */
    private class OnCourseItemClickListener extends OnNeedLoginItemClickListener<CourseInfo> {

        public OnCourseItemClickListener(Context context) {
            super(context);
        }

        @Override
        public boolean onNeedLoginItemClick(View v, CourseInfo data) {
            RedirectUtil.goIntoCourse(mContext, data.courseId);

            return false;
        }
    }
}
