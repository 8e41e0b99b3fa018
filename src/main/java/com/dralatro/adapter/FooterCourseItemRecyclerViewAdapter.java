/*
 * Extends the course list adapter with one footer row that shows a prompt state, and gives
 * subclasses a hook for header rows placed before the courses. Adapter positions are course
 * positions shifted by getHeadItemCount, and the footer always sits at the last position. The
 * footer's prompt mode comes from a RecyclerViewPromptObserverImp tied to this adapter. The
 * position that observer watches is reset to the last index whenever notifyDataSetChanged fires.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.callback.RecyclerViewPromptObserver;
import com.dralatro.callback.RecyclerViewPromptObserverImp;
import com.dralatro.data.CourseInfo;
import com.dralatro.holder.BasePromptHolder;
import com.dralatro.holder.CourseItemHolder;
import com.dralatro.publictutorsplanpush.R;

import java.util.ArrayList;

/**
 * 带有Footer的可显示课程信息的列表适配器，如有需求请自行增加Head实现
 */

public class FooterCourseItemRecyclerViewAdapter extends CourseItemRecyclerViewAdapter {

    /**
     * The ids 1 and 2 belong to this class; subclasses that add row types must pick other values.
     */
    protected final int TYPE_COURSE_ITEM = 1;
    protected final int TYPE_FOOTER = 2;
    RecyclerViewPromptObserver footerPromptChangeObserver;

    public FooterCourseItemRecyclerViewAdapter(Context context, CourseItemHolder.CourseShowMode courseShowMode, ArrayList<CourseInfo> courseInfos) {
        super(context, courseShowMode, courseInfos);
        footerPromptChangeObserver = new RecyclerViewPromptObserverImp(this);
        // getItemCount is virtual, so a subclass's header count is included even here. For
        // example, 5 courses with 4 header rows give 5 + 4 + 1 = 10 rows, and the footer sits at
        // position 9.
        footerPromptChangeObserver.setObserverAdapterPosition(getItemCount() - 1);
        // dataObserver is a field initializer, so it has already run before this constructor body,
        // after super(), and is not null here.
        registerAdapterDataObserver(dataObserver);
    }

    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (footerPromptChangeObserver != null) {
                footerPromptChangeObserver.setObserverAdapterPosition(getItemCount() - 1);
            }
        }
    };

    public RecyclerViewPromptObserver getFooterPromptChangeObserver() {
        return footerPromptChangeObserver;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_COURSE_ITEM: {
                viewHolder = super.onCreateViewHolder(parent, viewType);
            }
            break;
            case TYPE_FOOTER: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.holder_prompt, parent, false);
                viewHolder = new BasePromptHolder(mContext, view, false);
                BasePromptHolder holder = (BasePromptHolder) viewHolder;
                holder.setNoContentPrompt(mContext.getString(R.string.have_not_course));
                // These listeners are read when the footer holder is created, so they must be set
                // before then to take effect.
                holder.setFailTryAgainClickListener(loadCourseAgainClickListener);
                holder.setNoNetWorkTryAgainClickListener(loadCourseAgainClickListener);
                holder.setNoContentClickListener(noContentClickListener);
            }
            break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case TYPE_COURSE_ITEM:
                super.onBindViewHolder(holder, position);
                break;
            case TYPE_FOOTER: {
                try {
                    // The cast and the mode lookup are guarded so a wrong holder type only prints
                    // a stack trace.
                    int promptMode = footerPromptChangeObserver.getCurrentPromptMode();
                    BasePromptHolder promptHolder = (BasePromptHolder) holder;
                    promptHolder.setPromptMode(promptMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is always the footer. With no courses and no headers, the only row,
        // position 0, is the footer.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_COURSE_ITEM;
    }

    @Override
    protected int getCourseDataPosition(int visiblePosition) {
        // Removes the header rows from the visible position; with 4 headers, visible position 4
        // maps to course 0.
        return visiblePosition - getHeadItemCount();
    }

    @Override
    public int getItemCount() {
        int count = mCourseInfos.size() + getHeadItemCount() + getFootItemCount();
        return count;
    }

    protected int getHeadItemCount() {
        return 0;
    }

    protected int getFootItemCount() {
        return 1;
    }

    View.OnClickListener loadCourseAgainClickListener;
    public void setRequestCourseAgainClickListener(View.OnClickListener clickListener) {
        loadCourseAgainClickListener = clickListener;
    }

    View.OnClickListener noContentClickListener;

    public void setNoContentClickListener(View.OnClickListener clickLsr) {
        this.noContentClickListener = clickLsr;
    }
}
