/*
 * Charts five weeks of study time, giving TimeChartHolder each item's start date and study
 * duration and switching the chart to the five-week colors. It passes false for height adjustment,
 * so its prompt views keep their layout heights.
 */
package com.dralatro.holder;

import android.content.Context;
import android.view.View;

import com.dralatro.data.FiveWeekStudyTimeInfo;
import com.dralatro.publictutorsplanpush.R;

import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.LineChartData;

public class FiveWeekChartHolder extends TimeChartHolder<FiveWeekStudyTimeInfo> {

    private static final boolean hasLabels = true;

    public FiveWeekChartHolder(Context context, View itemView) {
        super(context, itemView,false);
    }

    @Override
    protected String getDateString(FiveWeekStudyTimeInfo data) {
        return data.startDate;
    }

    @Override
    protected int getTime(FiveWeekStudyTimeInfo data) {
        return data.studyDuration;
    }

    @Override
    protected void onSettingLineChartData(LineChartData chartData) {
        super.onSettingLineChartData(chartData);
    }

    @Override
    protected void onSettingColumnChartData(ColumnChartData columnChartData) {
        super.onSettingColumnChartData(columnChartData);
        // Runs after ChartHolder sets 0.4, so columns here fill half of each slot.
        columnChartData.setFillRatio(0.5f);
    }

    @Override
    protected void onBeforeSettingChartData() {
        super.onBeforeSettingChartData();

        // These replace the seven-day colors read in the ChartHolder constructor; for line charts
        // reInitView and the Line run after this hook, so the new colors apply to both.
        colorBase = mContext.getResources().getColor(R.color.color_chart_five_week_base);
        colorLine = mContext.getResources().getColor(R.color.color_chart_five_week_line_Y);
        colorAxisXText = mContext.getResources().getColor(R.color.color_axis_five_week_text);
    }
}
