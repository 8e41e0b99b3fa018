/*
 * Fills a hellocharts line or column chart inside a RecyclerView row from a list of data items,
 * with time values in seconds labelled as hours and minutes. reloadChartData clears the shared
 * point, axis, line and column lists, then calls the subclass hooks in order:
 * onBeforeSettingChartData, the reload method that turns items into points or columns and X
 * labels, and the onSetting hook just before the data is handed to the view. The chart type set
 * with setChartType must match the chart view class in the layout, otherwise the reload stops
 * after clearing. For line charts the Y top comes from getStaticMaxAxisValue, and tapping a point
 * shows its time in a floating label.
 */
package com.dralatro.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.TimeUtil;

import java.util.ArrayList;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.AbstractChartView;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import timber.log.Timber;

public class ChartHolder<T> extends BasePromptHolder {

    /**
     * Shows the tapped point's time above the chart and shifts the label right by the point's
     * index times an equal share of the chart width.
     */
    public LineChartOnValueSelectListener lineChartOnValueSelectListener = new LineChartOnValueSelectListener() {
        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            valueLabel.setVisibility(View.VISIBLE);
            valueLabel.setText(getTimeLabel((int)value.getY(), false));
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) valueLabel.getLayoutParams();
            int xSize = axisXValues.size();
            int chartViewWidth = chartView.getWidth();
            // Example: a 700 px chart with 7 X labels gives 100 px per label, so point 3 moves the
            // label to a 300 px left margin.
            int everyLabelWidth = chartViewWidth/xSize;
            layoutParams.leftMargin = pointIndex * everyLabelWidth;
            valueLabel.setLayoutParams(layoutParams);
        }

        @Override
        public void onValueDeselected() {
            valueLabel.setVisibility(View.GONE);
        }
    };

    public ChartHolder(Context context, View itemView,boolean isAdjustHeight) {
        super(context, itemView,isAdjustHeight);
        totalTimeView = (TextView) itemView.findViewById(R.id.total_time);
        valueLabel = (TextView) itemView.findViewById(R.id.value_label);
        chartView = (AbstractChartView) itemView.findViewById(R.id.column_chart_view);
        titleView = (TextView) itemView.findViewById(com.dralatro.proxy.R.id.title);

        // Dimensions are truncated to whole pixels; the colors are the seven-day defaults, which
        // subclasses may replace in onBeforeSettingChartData.
        lineChartLineStrokeWidth = (int) mContext.getResources().getDimension(R.dimen.line_chart_line_stroke_width);
        lineChartPointRadius = (int) mContext.getResources().getDimension(R.dimen.line_chart_point_radius);
        lineChartXAxisTextSize = (int) mContext.getResources().getDimension(R.dimen.line_chart_x_axis_text_size);

        colorBase = mContext.getResources().getColor(R.color.color_chart_seven_day_base);
        colorLine = mContext.getResources().getColor(R.color.color_chart_seven_day_line_Y);
        colorAxisXText = mContext.getResources().getColor(R.color.color_axis_seven_day_text);
    }

    public final void reloadChartData(Context context,@NonNull ArrayList<T> chartDatas) {
        // These lists are fields reused across reloads, so clearing them first keeps data from a
        // previously bound item out of the new chart.
        pointValues.clear();
        axisXValues.clear();
        axisYValues.clear();
        lines.clear();
        columns.clear();

        switch (chartType) {
            case LINE:
                // On a type mismatch the method logs and returns without touching the chart view.
                if (!(chartView instanceof LineChartView)) {
                    Timber.v("chart","chart object type is not same as defining in xml");
                    return;
                }
                final LineChartView lineChartView = (LineChartView) chartView;
                // Runs before reInitView and before the Line is built, so colors a subclass sets
                // here reach the text views and the line.
                onBeforeSettingChartData();
                /* overriding view color */
                reInitView();

                // Subclasses fill the X labels and points here; the base version adds nothing.
                reloadLineChartData(context,axisXValues, axisYValues, pointValues, chartDatas);

                /* setting line */
                Line line = new Line(pointValues).
                        setColor(colorBase).
                        setShape(ValueShape.CIRCLE).
                        setStrokeWidth(lineChartLineStrokeWidth).
                        setPointRadius(lineChartPointRadius).
                        setPointColor(colorBase).
                        setAreaTransparency(51).
                        setCubic(false).
                        setFilled(true).
                        setHasLabels(false).
                        setHasPoints(true).
                        setHasLines(true);

                lines.add(line);
                final LineChartData data = new LineChartData(lines);

                /* setting y axis max value */
                int maxY = 0;
                // maxY is the largest point value truncated to int; with no points it stays 0.
                for (PointValue pointValue:pointValues) {
                    maxY = (int) Math.max(pointValue.getY(),maxY);
                }
                // Rounds up to the static scale, e.g. a 3-hour peak of 10800 s becomes 14400 (4
                // h).
                maxY = getStaticMaxAxisValue(maxY);
                String maxYAxisValueString = getYAxisLabel(maxY);
                // The label string only decides whether a tick is added; the top tick itself gets
                // an empty label, so only the middle tick shows text.
                if (!maxYAxisValueString.isEmpty()) {
                    AxisValue maxYAxisValue = new AxisValue(maxY);
                    maxYAxisValue.setLabel("");
                    axisYValues.add(maxYAxisValue);
                }

                // Example: a top of 21600 s puts the middle tick at 10800 s, labelled "3h".
                int middleY = maxY / 2;
                String middleYAxisValueString = getYAxisLabel(middleY);
                if (!middleYAxisValueString.isEmpty()) {
                    AxisValue middleYAxisValue = new AxisValue(middleY);
                    middleYAxisValue.setLabel(middleYAxisValueString);
                    axisYValues.add(middleYAxisValue);
                }

                Axis axisY = new Axis().setTextColor(colorAxisXText);
                axisY.setTextSize(lineChartXAxisTextSize);
                axisY.setHasSeparationLine(false);
                axisY.setLineColor(colorLine);
                axisY.setHasLines(true);
                axisY.setValues(axisYValues);

                // This extra point sits one step past the last X label at the axis top; the
                // viewport set below ends at the last label, so the point stays off screen.
                pointValues.add(new PointValue().set(axisXValues.size(), maxY));// add point in the end of chart
                Axis axisX = new Axis().setTextColor(colorAxisXText);
                axisX.setTextSize(lineChartXAxisTextSize);
                axisX.setValues(axisXValues);
                axisX.setHasSeparationLine(true);

                data.setAxisXBottom(axisX);
                data.setAxisYRight(axisY);

                // Last point where a subclass can change the line data before the view takes it.
                onSettingLineChartData(data);

                lineChartView.setLineChartData(data);
                lineChartView.setOnValueTouchListener(lineChartOnValueSelectListener);
                lineChartView.setValueTouchEnabled(true);
                lineChartView.setValueSelectionEnabled(true);

                lineChartView.setZoomEnabled(false);

                /* hide point on end of chart view after loading, resetting viewport */
                Viewport viewport = new Viewport(lineChartView.getMaximumViewport());
                viewport.top = maxY;
                viewport.bottom = 0;
                viewport.left = 0;
                viewport.right = axisXValues.size() - 1;

                lineChartView.setCurrentViewport(viewport);
                lineChartView.setMaximumViewport(viewport);
                break;

            case COLUMN:
                if (!(chartView instanceof ColumnChartView)) {
                    Timber.v("chart","chart object type is not same as defining in xml");
                    return;
                }
                ColumnChartView columnChartView = (ColumnChartView) chartView;

                onBeforeSettingChartData();

                // The column path never calls reInitView, so colors set in
                // onBeforeSettingChartData only matter here if the subclass applies them itself.
                reloadColumnChartData(context, axisXValues, axisYValues, columns, chartDatas);

                ColumnChartData columnChartData = new ColumnChartData(columns);
                // Columns take 40% of each slot unless onSettingColumnChartData changes it.
                columnChartData.setFillRatio(0.4f);
                columnChartData.setValueLabelBackgroundAuto(false);
                columnChartData.setValueLabelBackgroundColor(Color.TRANSPARENT);

                Axis chartAxisX = new Axis().setTextColor(Color.WHITE);
                chartAxisX.setValues(axisXValues);
                chartAxisX.setTextSize(10);
                columnChartData.setAxisXBottom(chartAxisX);
                columnChartView.setZoomEnabled(false);
                columnChartView.setValueTouchEnabled(false);

                onSettingColumnChartData(columnChartData);

                columnChartView.setColumnChartData(columnChartData);
                break;

            default:break;
        }
    }

    /**
     * Hook for column charts: subclasses turn chartDatas into columns and X labels; the base
     * version adds nothing.
     */
    protected void reloadColumnChartData(
            Context context,
            ArrayList<AxisValue> axisXValues,
            ArrayList<AxisValue> axisYValues,
            ArrayList<Column> columns,
            @NonNull ArrayList<T> chartDatas) {
    }

    /**
     * Line-chart counterpart of reloadColumnChartData; anything added to axisYValues here stays
     * alongside the top and middle ticks appended afterwards.
     */
    protected void reloadLineChartData(
            Context context,
            ArrayList<AxisValue> axisXValues,
            ArrayList<AxisValue> axisYValues,
            ArrayList<PointValue> pointValues,
            @NonNull ArrayList<T> chartDatas) {
    }

    /**
     * Applies the current colorBase to the three text views so a subclass color change shows in
     * the text as well as in the line.
     */
    private void reInitView() {
        totalTimeView.setTextColor(colorBase);
        valueLabel.setTextColor(colorBase);
        titleView.setTextColor(colorBase);
    }

    protected void onBeforeSettingChartData() {
    }

    protected void onSettingLineChartData(LineChartData chartData) {
    }

    protected void onSettingColumnChartData(ColumnChartData columnChartData) {
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    /**
     * The hour and minute parts computed by TimeUtil fill the two placeholders of
     * R.string.study_time_format.
     */
    public void setTotalTime(Context context,int totalTimeInfo) {
        String timeStr = context.getString(R.string.study_time_format,
                TimeUtil.getTimeHourTotalWithSeconds(totalTimeInfo),
                TimeUtil.getTimeMinuteWithSeconds(totalTimeInfo));
        totalTimeView.setText(timeStr);
    }

    public void setBackgroundResourceID(int resourceID) {
        itemView.setBackgroundResource(resourceID);
    }

    public enum ChartType {
        LINE,COLUMN
    }

    private TextView totalTimeView;
    private TextView titleView;
    private TextView valueLabel;
    private AbstractChartView chartView;
    /* what color and style can you find as follow only for ChartHolder object */
    protected int lineChartLineStrokeWidth;
    protected int lineChartPointRadius;
    protected int lineChartXAxisTextSize;
    protected int colorBase;
    protected int colorLine;
    protected int colorAxisXText;

    /**
     * Shared across reloads and cleared at the start of each; the value listener reads
     * axisXValues.size() to place its label.
     */
    private final ArrayList<PointValue> pointValues = new ArrayList<>();
    private final ArrayList<AxisValue> axisXValues = new ArrayList<>();
    private final ArrayList<AxisValue> axisYValues = new ArrayList<>();
    private final ArrayList<Line> lines = new ArrayList<>();
    ArrayList<Column> columns = new ArrayList<>();
    protected ChartType chartType = ChartType.LINE;

    /* what value can help you adjust view reasonable as follow */
    final float expectMaxPrecent = 0.90f;// max time / chartView's y max value, upper bound
    final float expectMinPrecent = 0.80f;// max time / chartView's y max value, lower bound
    /**
     * Static scale in seconds: the Y top starts at 14400 (4 h) and grows in steps of 7200 (2 h).
     */
    final int originStaticBase = 60 * 120;// base value for static max Y axis value
    final int originStaticMinYValue = 60 * 240;// base value for static min Y axis value

    /**
     * Dynamic scale for getAdjustMaxYAxisValue: values of at least 25920 s (7.2 h) round to
     * multiples of whole hours.
     */
    final int originAdjustBase = 60 * 60;// base value for dynamic max Y axis value
    final float originAdjustMinYValue = (int) (7.2 * originAdjustBase);// base value for dynamic min Y axis value

    /**
     * getting max point value according to currentMaxTime, as expectMinPrecent to expectMaxPrecent. that's all.
     * @param currentMaxTime: value of point to draw points list
     * @return: max y axis value
     */
    protected int getAdjustMaxYAxisValue(float currentMaxTime) {
        // The rounding step grows with the value: 60 up to 864, 120 up to 4320, 600 below 25920,
        // then 3600 times the whole ratio, e.g. 7200 for 60000.
        int base = 0;
        float baseRatio = currentMaxTime / originAdjustMinYValue;

        if (baseRatio >= 1) {
            base = originAdjustBase * ((int)baseRatio);
        } else if (baseRatio > 600f/originAdjustBase) {
            base = 600;// 10 min
        } else if (baseRatio > 120f/originAdjustBase) {
            base = 120;// 2 min
        } else {
            base = 60;// 1 min
        }

        // Dividing by 0.9 leaves headroom before rounding up to the step. Example: 300 gives 333,
        // not a multiple of 60, so 360; 5000 uses step 600 and gives 5555, raised to 6000.
        int currentMaxY = (int) (currentMaxTime / expectMaxPrecent);
        if (currentMaxY % base > 0) {// if 333 should be adjust to 360 , 3360->3600
            currentMaxY = (currentMaxY/base + 1) * base;
        }

        return currentMaxY;
    }


    /**
     * getting static max point value according to currentMaxTime, as expectMinPrecent to expectMaxPrecent. that's all.
     * @param currentMaxTime: value of point to draw points list
     * @return: max y axis value
     */
    protected int getStaticMaxAxisValue(float currentMaxTime) {
        // Starts at 4 h and adds 2 h steps until the value is no more than 80% of the top.
        // Example: 12000 exceeds 11520, so the top moves to 21600, whose 80% mark 17280 stops the
        // loop; 0 returns 14400.
        int curMaxAxis = originStaticMinYValue;
        while (currentMaxTime > curMaxAxis * 0.8) {
            curMaxAxis += originStaticBase;
        }
        return curMaxAxis;
    }


    /**
     * get a full time label with hour symbol and minute symbol
     * @param time: second num as minute or second
     * @param isEmptyWhenZero: whether show the time while time is zero
     * @return: time label, e.g. "2时30分"
     */
    protected String getTimeLabel(int time, boolean isEmptyWhenZero) {
        // Zero gives an empty string when isEmptyWhenZero is true and the fixed zero label
        // otherwise; other values show hours and minutes when the hour part is nonzero, else
        // minutes and seconds, so seconds drop out once an hour is reached.
        String timeStr = "";
        if (time != 0) {
            long hourNumber = TimeUtil.getTimeHourTotalWithSeconds(time);
            long minuteNumber = TimeUtil.getTimeMinuteWithSeconds(time);
            long secondNumber = TimeUtil.getTimeSecondWithSeconds(time);

            if (hourNumber != 0) {
                timeStr += hourNumber + "时" + minuteNumber + "分";
            } else {
                timeStr += minuteNumber + "分" + secondNumber + "秒";
            }
        } else if (!isEmptyWhenZero){
            timeStr += "0分0秒";
        }
        return timeStr;
    }


    /**
     * get a full time label with hour symbol or minute symbol
     * @param time: second num as minute or second
     * @return: time label, e.g. "2h", "30m", "2h30m"
     */
    protected String getYAxisLabel(int time) {
        // Whole minutes and hours of a seconds value; leftover seconds are dropped. Example: 9000
        // gives "2h30m", 21600 gives "6h", and anything under 60 gives an empty string.
        int minuteNumber = (time / 60) % 60;
        int hourNumber = (time / 60) / 60;

        String timeStr = "";

        if (hourNumber > 0) {
            if (minuteNumber > 0) {
                timeStr += hourNumber + "h" + minuteNumber + "m";
            } else {
                timeStr += hourNumber + "h";
            }
        } else if (minuteNumber > 0) {
            timeStr += minuteNumber + "m";
        }

        return timeStr;
    }
}
