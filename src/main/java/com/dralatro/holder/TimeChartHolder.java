/*
 * Turns a list of timed records into hellocharts column and line data whose x axis shows month-day
 * labels. Subclasses supply two hooks: a date string and an integer time per record. Both reload
 * methods call the parent first, then walk the records in order, building one axis label and one
 * value per record at an x position equal to its index. The month appears only on the first label
 * and wherever it changes, so 03-30, 03-31, 04-01 read 3月30, 31, 4月1. Records whose date does not
 * split into month and day are logged and get no label or value.
 */
package com.dralatro.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;

import timber.log.Timber;

public abstract class TimeChartHolder<T> extends ChartHolder<T>{
    public TimeChartHolder(Context context, View itemView, boolean isAdjustHeight) {
        super(context, itemView, isAdjustHeight);
    }

    @Override
    protected void reloadColumnChartData(Context context,
                                         ArrayList<AxisValue> axisXValues,
                                         ArrayList<AxisValue> axisYValues,
                                         ArrayList<Column> columns,
                                         @NonNull ArrayList<T> timeInfos) {
        super.reloadColumnChartData(context, axisXValues, axisYValues, columns, timeInfos);
        int columnNum = timeInfos.size();
        // One subcolumn per column, so each record maps to a single bar.
        int numSubColumns = 1;
        // This seed never equals a parsed month number, so the first parsed record gets the full
        // month-and-day label.
        String lastMonth = "month";
        boolean hasLabels = true;
        String labelStr;
        for (int i = 0; i < columnNum; ++i) {
            //set subColumnValues
            List<SubcolumnValue> values = new ArrayList<>();
            for (int j = 0; j < numSubColumns; ++j) {
                T timeInfo = timeInfos.get(i);
                //create axisValue will appear in x axis
                String[] singleMonthDay = getMonthDay(getDateString(timeInfo));
                // Any split other than month and day gives a different length; for example, a
                // last-five-characters of "12345" has no hyphen and splits into one part.
                if (2 != singleMonthDay.length) {
                    Timber.e("---chart---", "chart parse fail");
                    continue;
                }
                if (lastMonth.equals(singleMonthDay[0])) {
                    labelStr = singleMonthDay[1];
                } else {
                    labelStr = singleMonthDay[0] + "月" + singleMonthDay[1];
                    lastMonth = singleMonthDay[0];
                }
                // The record's index, not its date, is the x position, so labels follow list order
                // and gaps between dates are not drawn as gaps.
                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel(labelStr);
                axisXValues.add(axisValue);

                //set label, color and value of subColumnValue
                SubcolumnValue subcolumnValue = new SubcolumnValue();
                int time = getTime(timeInfo);
                subcolumnValue.setValue(time);
                subcolumnValue.setLabel(getTimeLabel(time,true));
                subcolumnValue.setColor(ChartUtils.COLOR_ORANGE);
                values.add(subcolumnValue);
            }
            //set columnValues
            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            columns.add(column);
        }
    }

    @Override
    protected void reloadLineChartData(Context context,
                                       ArrayList<AxisValue> axisXValues,
                                       ArrayList<AxisValue> axisYValues,
                                       ArrayList<PointValue> pointValues,
                                       @NonNull ArrayList<T> timeInfos) {
        super.reloadLineChartData(context, axisXValues, axisYValues, pointValues, timeInfos);
        int pointNum = timeInfos.size();
        String lastMonth = "month";
        String labelStr;
        // Uses the same labelling as the column chart, but each record becomes one point at
        // (index, time); a skipped record leaves no point and no label at its index.
        for (int i = 0; i < pointNum; ++i) {
            T timeInfo = timeInfos.get(i);
            //create axisValue will appear in x axis
            String[] singleMonthDay = getMonthDay(getDateString(timeInfo));
            if (2 != singleMonthDay.length) {
                Timber.e("---chart---", "chart parse fail");
                continue;
            }
            if (lastMonth.equals(singleMonthDay[0])) {
                labelStr = singleMonthDay[1];
            } else {
                labelStr = singleMonthDay[0] + "月" + singleMonthDay[1];
                lastMonth = singleMonthDay[0];
            }
            AxisValue axisValue = new AxisValue(i);
            axisValue.setLabel(labelStr);
            axisXValues.add(axisValue);

            int time = getTime(timeInfo);
            PointValue pointValue = new PointValue(i, time);
            pointValue.setLabel(getTimeLabel(time,true));
            pointValues.add(pointValue);
        }
    }

    /**
     * Must end in month and day as MM-dd, for example "2017-03-07"; getMonthDay reads only the
     * last five characters.
     */
    protected abstract String getDateString(T timeInfo);
    /**
     * This value is plotted for the record and passed to getTimeLabel to build its label.
     */
    protected abstract int getTime(T timeInfo);

    /**
     * Strips leading zeros at the start and after each hyphen: "03-07" becomes "3-7", while
     * "12-10" is unchanged because -0* only removes zeros directly after the hyphen.
     */
    private String removeFirstZero(String string) {
        return string.replaceFirst("^0*", "").replaceAll("-0*","-");
    }

    /**
     * Takes the trailing "MM-dd" part of the date string and splits it into
     * month and day without leading zeros.
     */
    @NonNull
    private String[] getMonthDay(String dateString) {
        // Needs at least five characters, or substring throws StringIndexOutOfBoundsException;
        // "2017-03-07" gives "03-07" and then ["3", "7"].
        String monthDay = dateString.substring(dateString.length() - 5);
        return removeFirstZero(monthDay).split("-");
    }
}
