/*
 * Feeds seven-day study records into the shared time chart: each record supplies its day string
 * for the x-axis label and its study duration as the plotted value. The parent builds the column
 * and line data from these two hooks, and this class only adds a narrower column width.
 */
package com.dralatro.holder;

import android.content.Context;
import android.view.View;

import com.dralatro.data.SevenDayStudyTimeInfo;

import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.LineChartData;

public class SevenDayChartHolder extends TimeChartHolder<SevenDayStudyTimeInfo>{

    public SevenDayChartHolder(Context context, View itemView) {
        // false is passed as the parent's isAdjustHeight flag.
        super(context, itemView, false);
    }

    @Override
    protected String getDateString(SevenDayStudyTimeInfo timeInfo) {
        return timeInfo.day;
    }

    @Override
    protected int getTime(SevenDayStudyTimeInfo timeInfo) {
        return timeInfo.studyDuration;
    }

    @Override
    protected void onSettingLineChartData(LineChartData chartData) {
        super.onSettingLineChartData(chartData);
    }

    @Override
    protected void onSettingColumnChartData(ColumnChartData columnChartData) {
        super.onSettingColumnChartData(columnChartData);
        // This runs after the parent's settings, so the 0.5 fill ratio wins and each column fills
        // half of its slot.
        columnChartData.setFillRatio(0.5f);
    }
}
