/*
 * Builds a study report list with a fixed header of three rows (a label, a seven-day chart and a
 * second label), followed by one row per StudyInfo and a single footer prompt. Header rows are
 * identified by fixed positions 0 to 2, course rows by subtracting the header count of 3, and the
 * footer by being the last index. Two observers hold separate prompt modes: one for the chart at
 * position 1, and one for the footer, whose position dataObserver keeps at the last index. Course
 * row clicks come back to onClick and are forwarded to an OnStudyDetailClickListener, while the
 * chart and footer retry buttons call separately set listeners.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.callback.OnStudyDetailClickListener;
import com.dralatro.callback.RecyclerItemObserver;
import com.dralatro.callback.RecyclerItemObserverImp;
import com.dralatro.callback.RecyclerViewPromptObserver;
import com.dralatro.callback.RecyclerViewPromptObserverImp;
import com.dralatro.data.SevenDayStudyTimeInfo;
import com.dralatro.data.StudyInfo;
import com.dralatro.holder.BasePromptHolder;
import com.dralatro.holder.ChartHolder;
import com.dralatro.holder.DivideLabelHolder;
import com.dralatro.holder.SevenDayChartHolder;
import com.dralatro.holder.StudySituationItemHolder;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.TimeUtil;
import com.dralatro.utils.TypeGenreUtil;

import java.util.ArrayList;

public class StudyReportRecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * View type codes derived from position alone by getItemViewType; onBindViewHolder tells
     * holders apart by class instead.
     */
    private static final int TYPE_LABEL = 0;
    private static final int TYPE_CHART = 1;
    private static final int TYPE_LIST = 2;
    private static final int TYPE_FOOTER = 3;

    /**
     * Must match the chart's place in getItemViewType, between the two labels.
     */
    private static final int POSITION_CHART = 1;

    Context mContext;

    public StudyReportRecyclerViewAdapter(Context context, ArrayList<StudyInfo> studyInfoArray, ArrayList<SevenDayStudyTimeInfo> studyTimeInfoArray) {
        this.mContext = context;

        this.studyInfos = studyInfoArray;
        this.sevenDayStudyTimeInfoArray = studyTimeInfoArray;
        // Keys 0 and 2 are the label positions, and onBindViewHolder looks up the text by adapter
        // position. labelMsgs is usable here because field initializers run before the constructor
        // body.
        labelMsgs.put(0, context.getString(R.string.study_situation_contrast));
        labelMsgs.put(2, context.getString(R.string.courses_study_situation));

        chartPromptChangeObserver = new RecyclerItemObserverImp(this, POSITION_CHART);

        footerPromptChangeObserver = new RecyclerViewPromptObserverImp(this);
        // studyInfos must be non-null because getItemCount reads its size; with 2 courses the
        // footer is at index 5.
        footerPromptChangeObserver.setObserverAdapterPosition(getItemCount() - 1);

        registerAdapterDataObserver(dataObserver);
    }

    /**
     * 图表在{@link RecyclerView}中对应的位置被固定
     * @return 图表更新监听器{@link RecyclerItemObserver}
     */
    public RecyclerItemObserver getChartChangeObserver(){
        return chartPromptChangeObserver;
    }


    /**
     * 获得图表在发生数据或网络等状态改变时的监听器
     * @return {@link RecyclerItemObserverImp}
     */
    RecyclerItemObserverImp chartPromptChangeObserver;
    public RecyclerViewPromptObserver getChartPromptChangeObserver(){
        return chartPromptChangeObserver;
    }


    /**
     * 获得{@link RecyclerView}最后一个Item(当前类中为此Item显示等待，网络错误等)
     *  在发生网络或等待等状态改变时的监听器
     *
     * @return {@link RecyclerViewPromptObserverImp}
     */
    RecyclerViewPromptObserver footerPromptChangeObserver;
    public RecyclerViewPromptObserver getFooterPromptChangeObserver(){
        return footerPromptChangeObserver;
    }

    /**
     * Only the whole-set onChanged callback moves the footer observer to the new last index;
     * item-range notifications leave its stored position unchanged.
     */
    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if(footerPromptChangeObserver != null)
                footerPromptChangeObserver.setObserverAdapterPosition(getItemCount() - 1);
        }
    };

    private SparseArray<String> labelMsgs = new SparseArray<>();
    ArrayList<StudyInfo> studyInfos;
    ArrayList<SevenDayStudyTimeInfo> sevenDayStudyTimeInfoArray;

    @Override
    public int getItemViewType(int position) {
        // With 2 courses there are 6 items: 0 and 2 are labels, 1 is the chart, 3 and 4 are
        // courses and 5 is the footer. The footer test compares against getItemCount() minus the
        // one footer, which is the last index.
        if(position == 0 || position == 2)
            return TYPE_LABEL;
        else if(position == 1)
            return TYPE_CHART;
        else if(position == getItemCount() - getFooterItemCount())
            return TYPE_FOOTER;
        else
            return TYPE_LIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch(viewType){
            case TYPE_LABEL:
                View labelView = LayoutInflater.from(mContext).inflate(R.layout.holder_label, parent, false);
                viewHolder = new DivideLabelHolder(labelView);
                break;
            case TYPE_CHART:
                View v = LayoutInflater.from(mContext).inflate(R.layout.holder_chart, parent, false);
                // The background and the empty-data text are set once at creation rather than on
                // every bind.
                ChartHolder<SevenDayStudyTimeInfo> chartHolder = new SevenDayChartHolder(mContext, v);
                chartHolder.setBackgroundResourceID(R.mipmap.chart_bg_seven_day);
                chartHolder.setNoContentPrompt(mContext.getString(R.string.never_last_seven_day_study_time));

                viewHolder = chartHolder;
                break;
            case TYPE_LIST:
                View studyCourseItem = LayoutInflater.from(mContext).inflate(R.layout.holder_item_study_course_situation, parent, false);
                viewHolder = new StudySituationItemHolder(studyCourseItem);
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(mContext).inflate(R.layout.holder_prompt, parent, false);
                BasePromptHolder footerPromptHolder = new BasePromptHolder(mContext, footerView, false);
                footerPromptHolder.setNoContentPrompt(mContext.getString(R.string.never_last_seven_day_study_time));
                viewHolder = footerPromptHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are matched by class rather than by view type.
        if(holder instanceof DivideLabelHolder){
            ((DivideLabelHolder)holder).setLabelText(labelMsgs.get(position));
        }else if(holder instanceof StudySituationItemHolder){
            StudySituationItemHolder courseStudySituationHolder = (StudySituationItemHolder)holder;
            // Course rows start after the 3 header rows, so position 3 reads studyInfos.get(0).
            StudyInfo studyInfo = studyInfos.get(position - getHeaderItemCount());
            courseStudySituationHolder.setCourseIllustration(mContext, studyInfo.icon);
            courseStudySituationHolder.setIsAddCourse(true);
            courseStudySituationHolder.setCourseName(studyInfo.courseName);
            courseStudySituationHolder.setCourseSource(mContext.getString(R.string.course_source, TypeGenreUtil.getSourceName(studyInfo.sourceId)));
            courseStudySituationHolder.setCourseStudiedPrecent(mContext.getString(R.string.course_study_percent, studyInfo.complete, studyInfo.chapter));
            // The same duration fills both placeholders of course_study_time, once through each
            // TimeUtil formatter.
            courseStudySituationHolder.setCourseStudiedTime(mContext.getString(R.string.course_study_time, TimeUtil.getTimeHourTotalWithSeconds(studyInfo.studyDuration), TimeUtil.getTimeMinuteWithSeconds(studyInfo.studyDuration)));

            // Clicks on the row come back to this adapter's onClick.
            courseStudySituationHolder.setOnStudySituationItemClickListener(this);
        }else if(holder instanceof ChartHolder){
            ChartHolder chartInfoHolder = (ChartHolder)holder;
            // The chart uses the prompt mode held by chartPromptChangeObserver and reloads the
            // full seven-day list on every bind.
            chartInfoHolder.setPromptMode(chartPromptChangeObserver.getCurrentPromptMode());
            chartInfoHolder.setNoNetWorkTryAgainClickListener(requestChartInfoAgainClickLsr);
            chartInfoHolder.setFailTryAgainClickListener(requestChartInfoAgainClickLsr);
            chartInfoHolder.reloadChartData(mContext, sevenDayStudyTimeInfoArray);
            // Sums studyDuration across all seven-day entries for the total; for example, 600, 0
            // and 1200 give 1800, and an empty list gives 0.
            int timeTotal = 0;
            for(int i=0, size = sevenDayStudyTimeInfoArray.size();i<size;i++){
                timeTotal += sevenDayStudyTimeInfoArray.get(i).studyDuration;
            }
            chartInfoHolder.setTotalTime(mContext, timeTotal);
        }else if(holder instanceof BasePromptHolder){
            BasePromptHolder footerViewHolder = (BasePromptHolder)holder;
            // The footer's retry buttons call requestStudyInfoAgainClickLsr, which is separate
            // from the chart's requestChartInfoAgainClickLsr.
            footerViewHolder.setPromptMode(footerPromptChangeObserver.getCurrentPromptMode());
            footerViewHolder.setNoNetWorkTryAgainClickListener(requestStudyInfoAgainClickLsr);
            footerViewHolder.setFailTryAgainClickListener(requestStudyInfoAgainClickLsr);
        }
    }

    @Override
    public int getItemCount() {
        // There are at least 4 items even when studyInfos is empty, because the three headers and
        // the footer are always counted.
        return getHeaderItemCount() + studyInfos.size() + getFooterItemCount();
    }

    private int getHeaderItemCount(){
        return 3;
    }

    private int getFooterItemCount(){
        return 1;
    }

    private OnStudyDetailClickListener onStudyDetailClickListener;
    @Override
    public void onClick(View v){
        StudySituationItemHolder studySituationHolder;
        try{
            // The clicked view must carry its StudySituationItemHolder as a tag under its own id;
            // otherwise the exception is printed and the click is ignored.
            studySituationHolder = (StudySituationItemHolder)v.getTag(v.getId());
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        if(onStudyDetailClickListener != null) {
            // The listener receives the StudyInfo at adapter position minus 3, together with the
            // raw adapter position rather than the list index; position 4, for example, gives
            // studyInfos.get(1) and 4.
            onStudyDetailClickListener.onStudyDetailClick(
                    getStudyInfoByAdapterPosition(studySituationHolder.getAdapterPosition()),
                    studySituationHolder.getAdapterPosition());
        }
    }

    private StudyInfo getStudyInfoByAdapterPosition(int adapterPosition){
        return studyInfos.get(adapterPosition - getHeaderItemCount());
    }


    View.OnClickListener requestChartInfoAgainClickLsr;

    public void setRequestChartInfoAgainClickLsr(View.OnClickListener clickLsr){
        requestChartInfoAgainClickLsr = clickLsr;
    }

    View.OnClickListener requestStudyInfoAgainClickLsr;

    public void setRequestStudyInfoAgainClickLsr(View.OnClickListener clickLsr){
        requestStudyInfoAgainClickLsr = clickLsr;
    }

    public void setOnStudyDetailClickListener(OnStudyDetailClickListener listener) {
        this.onStudyDetailClickListener = listener;
    }

}
