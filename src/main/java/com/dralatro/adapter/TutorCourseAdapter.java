/*
 * Feeds a RecyclerView with a tutor page: a fixed three-row head followed by one row per course.
 * Rows 0 and 2 are section headers, row 1 shows the tutor's collapsible description, and each row
 * from 3 on binds the course at index position minus DATA_OFFSET. setTutor, addCourses and
 * clearCourses change the shared state and then trigger a full refresh. The tutor must be set
 * before the description or any course row is bound, because both read dataTutor. Clicks on course
 * rows come back through onClick, which reads the row position stored as the view tag and forwards
 * it to the registered listener.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.data.CourseInfo;
import com.dralatro.data.TutorInfo;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.widget.CollapsibleTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * 老师相关课程适配器
 */
public class TutorCourseAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private static final String TAG = "TutorCourseAdapter";

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_INTRODUCE = 1;
    private static final int ITEM_VIEW_TYPE_COURSE = 2;

    /**
     * Number of fixed rows before the first course: two headers and the description. The course at
     * list index i sits at adapter position i + 3, so position 5 reads dataCourses.get(2).
     */
    public static final int DATA_OFFSET  = 3;

    private LayoutInflater inflater;
    /**
     * Index 0 titles row 0 and index 1 titles row 2.
     */
    private String[] dataHeaders = {"老师介绍", "相关课程"};

    private TutorInfo dataTutor;
    private List<CourseInfo> dataCourses = new ArrayList<>();

    private Context mContext;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public TutorCourseAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void clearCourses() {
        dataCourses.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends in the given order, keeping duplicates, then refreshes every row; a null list throws
     * from the loop.
     */
    public void addCourses(List<CourseInfo> courses) {
        for (CourseInfo courseInfo : courses) {
            dataCourses.add(courseInfo);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in the adapter only
     * after a notify call.
     */
    public List<CourseInfo> getCourses() {
        return dataCourses;
    }

    public void setTutor(TutorInfo tutor) {
        dataTutor = tutor;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_teacher_relative_header, null);
            holder = new HeaderHolder(view);
        } else if (viewType == ITEM_VIEW_TYPE_INTRODUCE) {
            View view = inflater.inflate(R.layout.item_teacher_relative_introduce, null);
            holder = new IntroduceHolder(view);
        } else if (viewType == ITEM_VIEW_TYPE_COURSE) {
            View view = inflater.inflate(R.layout.item_teacher_relative_course, null);
            holder = new CourseHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the holder to the class that onCreateViewHolder built for the same
        // type, so the two type checks must stay in step.
        if (getItemViewType(position) == ITEM_VIEW_TYPE_HEADER) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.itemView.setClickable(false);
            if (position == 0) {
                headerHolder.textView.setText(dataHeaders[0]);
            } else if (position == 2) {
                headerHolder.textView.setText(dataHeaders[1]);
            }
        } else if (getItemViewType(position) == ITEM_VIEW_TYPE_INTRODUCE) {
            IntroduceHolder introduceHolder = (IntroduceHolder) holder;
            introduceHolder.itemView.setClickable(false);
            // Reads dataTutor, so setTutor must run before row 1 is bound.
            introduceHolder.collapsibleTextView.setDesc(dataTutor.description, TextView.BufferType.NORMAL);
        } else if (getItemViewType(position) == ITEM_VIEW_TYPE_COURSE) {
            CourseHolder courseHolder = (CourseHolder) holder;
            // The adapter position stored here is what onClick reads back; it is rewritten on
            // every bind, so a recycled view reports its new row.
            courseHolder.itemView.setTag(position);
            courseHolder.itemView.setClickable(true);
            courseHolder.tvCourseName.setText(dataCourses.get(position-DATA_OFFSET).courseName);
            // The name comes from dataTutor, not from the course, so every course row shows the
            // same presenter.
            courseHolder.tvTutorName.setText(String.format(Locale.getDefault(),"主讲：%s", dataTutor.tutorName));
            Timber.v("---dataCourses.get(position-DATA_OFFSET).members---" + dataCourses.get(position-DATA_OFFSET).members);
            courseHolder.tvViewNum.setText(String.format(Locale.getDefault(),"%d", dataCourses.get(position-DATA_OFFSET).members));
            // The cast drops any fraction of the score, so 4.7 becomes 4 and lights four stars.
            courseHolder.setStarNum((int)dataCourses.get(position-DATA_OFFSET).score);
            Picasso.with(mContext).load(dataCourses.get(position-DATA_OFFSET).icon)
                    .config(Bitmap.Config.RGB_565)
                    .error(R.mipmap.plan_icon_small_error)
                    .into(courseHolder.ivTutorPhoto);
        }
    }

    @Override
    public int getItemCount() {
        // With no courses the count stays at 3, so the headers and description still show; with 4
        // courses it is 7.
        return dataCourses !=null && dataCourses.size() > 0?dataCourses.size() + DATA_OFFSET:DATA_OFFSET;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER :
                (isIntroduce(position) ? ITEM_VIEW_TYPE_INTRODUCE : ITEM_VIEW_TYPE_COURSE);
    }

    private boolean isHeader(int position) {
        return position==0 || position==2;
    }

    private boolean isIntroduce(int position) {
        return position == 1;
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        HeaderHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_teacher_header);
        }
    }

    private class IntroduceHolder extends RecyclerView.ViewHolder {

        private CollapsibleTextView collapsibleTextView;

        IntroduceHolder(View itemView) {
            super(itemView);
            collapsibleTextView = (CollapsibleTextView)itemView.findViewById(R.id.ctv_teacher_introduce);
        }
    }

    private class CourseHolder extends RecyclerView.ViewHolder {

        ImageView ivTutorPhoto;
        TextView tvCourseName;
        TextView tvTutorName;
        TextView tvViewNum;
        ImageView ivStar1;
        ImageView ivStar2;
        ImageView ivStar3;
        ImageView ivStar4;
        ImageView ivStar5;

        CourseHolder(View itemView) {
            super(itemView);
            ivTutorPhoto = (ImageView)itemView.findViewById(R.id.iv_tutor_course_photo);
            tvCourseName = (TextView)itemView.findViewById(R.id.tv_tutor_course_name);
            tvTutorName = (TextView)itemView.findViewById(R.id.tv_tutor_course_tutor);
            tvViewNum = (TextView)itemView.findViewById(R.id.tv_tutor_course_view_num);
            ivStar1 = (ImageView) itemView.findViewById(R.id.iv_tutor_course_star1);
            ivStar2 = (ImageView) itemView.findViewById(R.id.iv_tutor_course_star2);
            ivStar3 = (ImageView) itemView.findViewById(R.id.iv_tutor_course_star3);
            ivStar4 = (ImageView) itemView.findViewById(R.id.iv_tutor_course_star4);
            ivStar5 = (ImageView) itemView.findViewById(R.id.iv_tutor_course_star5);
            // Only course rows register the adapter as click listener; header and description rows
            // never reach onClick.
            itemView.setOnClickListener(TutorCourseAdapter.this);
        }

        public void setStarNum(int num) {
            ivStar1.setSelected(false);
            ivStar2.setSelected(false);
            ivStar3.setSelected(false);
            ivStar4.setSelected(false);
            ivStar5.setSelected(false);
            // 逐级贯穿，点亮前 num 颗星
            switch (num) {
                case 5: ivStar5.setSelected(true);
                case 4: ivStar4.setSelected(true);
                case 3: ivStar3.setSelected(true);
                case 2: ivStar2.setSelected(true);
                case 1: ivStar1.setSelected(true);
                    // Any num outside 1 to 5 matches no case and leaves all stars cleared.
                    break;
            }
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, ViewName viewName, int position);
    }

    public enum ViewName {
        ITEM,
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in onBindViewHolder, unboxed here, so the listener gets the
        // adapter position, not the course index; subtracting DATA_OFFSET gives the index into
        // dataCourses.
        int position = (int) v.getTag();
        if (mOnItemClickListener != null) {
               mOnItemClickListener.onItemClick(v, ViewName.ITEM, position);
        }
    }
}
