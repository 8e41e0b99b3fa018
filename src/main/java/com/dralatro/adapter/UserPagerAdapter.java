/*
 * Builds a user page on top of FooterCourseItemRecyclerViewAdapter: three fixed head rows (user
 * info, five-week study chart, course label) followed by the parent's rows. getItemViewType
 * answers positions 0 to 2 itself and hands the rest to the parent. onCreateViewHolder and
 * onBindViewHolder likewise handle the three head types and pass course and footer types to super.
 * The chart row's prompt state lives in chartPromptChangeObserver, which is bound to position 1.
 * The praise button on the user row changes rankingInfo before the server replies and rolls the
 * change back if the request fails.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.RecyclerItemObserver;
import com.dralatro.callback.RecyclerItemObserverImp;
import com.dralatro.callback.RecyclerViewPromptObserver;
import com.dralatro.data.CourseInfo;
import com.dralatro.data.FiveWeekStudyTimeInfo;
import com.dralatro.data.RankingInfo;
import com.dralatro.helper.ShieldHelper;
import com.dralatro.holder.BasePromptHolder;
import com.dralatro.holder.ChartHolder;
import com.dralatro.holder.CourseItemHolder;
import com.dralatro.holder.DivideLabelHolder;
import com.dralatro.holder.FiveWeekChartHolder;
import com.dralatro.holder.UserPageUserInfoHolder;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.JsonUtil;
import com.dralatro.volleyapi.VolleyAPI;

import java.util.ArrayList;

import timber.log.Timber;

public class UserPagerAdapter extends FooterCourseItemRecyclerViewAdapter {

    /**
     * Fixed positions of the first two head rows; position 2 holds the course label.
     */
    private static final int POSITION_USER_INFO = 0;
    private static final int POSITION_CHART = 1;

    private static final int TYPE_USER_INFO = 3;
    private static final int TYPE_CHART_FIVE_WEEK = 4;
    private static final int TYPE_USER_COURSE_LABEL = 5;

    Context mContext;


    /**
     * The same list is given to the parent constructor; studyTimeInfos feeds both the chart and
     * its total.
     */
    ArrayList<CourseInfo> courseInfos;
    ArrayList<FiveWeekStudyTimeInfo> studyTimeInfos;

    /**
     * Tracks the chart's prompt mode for row POSITION_CHART and is exposed through two getters
     * typed as different interfaces.
     */
    RecyclerItemObserverImp chartPromptChangeObserver;

    View.OnClickListener requestChartInfoAgainClickLsr;

    private RankingInfo rankingInfo;

    public UserPagerAdapter(Context context, ArrayList<CourseInfo> courseInfos, ArrayList<FiveWeekStudyTimeInfo> studyTimeInfos) {
        super(context, CourseItemHolder.CourseShowMode.USER_PAGE_COURSE, courseInfos);
        mContext = context;
        this.courseInfos = courseInfos;
        this.studyTimeInfos = studyTimeInfos;
        chartPromptChangeObserver = new RecyclerItemObserverImp(this, POSITION_CHART);
    }

    public RecyclerItemObserver getChartChangeObserver() {
        return chartPromptChangeObserver;
    }
    public RecyclerViewPromptObserver getChartPromptChangeObserver() {
        return chartPromptChangeObserver;
    }

    @Override
    protected int getHeadItemCount() {
        // Matches the three head positions (0, 1 and 2) answered in getItemViewType.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        switch (position) {
            case POSITION_USER_INFO:
                itemViewType = TYPE_USER_INFO;
                break;
            case POSITION_CHART:
                itemViewType = TYPE_CHART_FIVE_WEEK;
                break;
            case 2:
                itemViewType = TYPE_USER_COURSE_LABEL;
                break;
            default:
                // Positions from 3 on take whatever type the parent assigns.
                itemViewType = super.getItemViewType(position);
                break;
        }
        return itemViewType;
    }

    public void setRequestChartInfoAgainClickLsr(View.OnClickListener listener) {
        requestChartInfoAgainClickLsr = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_USER_INFO:
                View userInfoItemView = LayoutInflater.from(mContext).inflate(R.layout.holder_user_pager_user_info, parent, false);
                holder = new UserPageUserInfoHolder(userInfoItemView);
                break;
            case TYPE_CHART_FIVE_WEEK:
                View fiveWeekRecordChartItemView = LayoutInflater.from(mContext).inflate(R.layout.holder_chart, parent, false);
                FiveWeekChartHolder fiveWeekChartHolder = new FiveWeekChartHolder(mContext, fiveWeekRecordChartItemView);
                holder = fiveWeekChartHolder;
                // Background and empty-data prompt are set once at creation; binding only changes
                // the prompt mode and the data.
                fiveWeekChartHolder.setBackgroundResourceID(R.mipmap.chart_bg_five_week);
                fiveWeekChartHolder.setNoContentPrompt(mContext.getString(R.string.never_last_seven_day_study_time));
                break;
            case TYPE_USER_COURSE_LABEL:
                View courseLabelItemView = LayoutInflater.from(mContext).inflate(R.layout.holder_label, parent, false);
                DivideLabelHolder divideLabelHolder = new DivideLabelHolder(courseLabelItemView);
                divideLabelHolder.setLabelText(mContext.getString(R.string.added_course));
                holder = divideLabelHolder;
                break;
            case TYPE_COURSE_ITEM:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
            case TYPE_FOOTER:
                holder = super.onCreateViewHolder(parent, viewType);
                // The parent's footer gets the no-course prompt. The cast is guarded, so a holder
                // of another class only logs the error.
                try {
                    ((BasePromptHolder) holder).setNoContentPrompt(mContext.getString(R.string.user_have_not_course));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type rather than recomputing it from position.
        int holderType = holder.getItemViewType();
        switch (holderType) {
            case TYPE_USER_INFO:
                UserPageUserInfoHolder userInfoHolder = null;
                try {
                    userInfoHolder = (UserPageUserInfoHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rankingInfo != null) {
                    // Enabled only while liked_status is 0, and the click handler sets it to 1;
                    // the button is hidden in both branches.
                    userInfoHolder.setGivePraiseBtnEnable(mContext, rankingInfo.liked_status ==0);
                    userInfoHolder.setGivePraiseBtnVisible(false);
                    userInfoHolder.setGivePraiseNum(rankingInfo.likes);
                    // Shows the name returned by ShieldHelper.shieldAccountName, not the raw
                    // userName.
                    userInfoHolder.setUserNameView(ShieldHelper.shieldAccountName(rankingInfo.userName));
                    userInfoHolder.setGivePraiseBtnClickListener(givePraiseClickListener);
                } else {
                    userInfoHolder.setGivePraiseBtnEnable(mContext, false);
                    userInfoHolder.setGivePraiseBtnVisible(false);
                    userInfoHolder.setGivePraiseNum(0);
                    userInfoHolder.setUserNameView("");
                    userInfoHolder.setGivePraiseBtnClickListener(null);
                }
                break;
            case TYPE_CHART_FIVE_WEEK:
                ChartHolder chartHolder = null;
                try {
                    chartHolder = (ChartHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The prompt mode is read from the observer at bind time, so redrawing row 1 picks
                // up any change the observer recorded.
                chartHolder.setPromptMode(chartPromptChangeObserver.getCurrentPromptMode());
                chartHolder.setNoNetWorkTryAgainClickListener(requestChartInfoAgainClickLsr);
                chartHolder.setFailTryAgainClickListener(requestChartInfoAgainClickLsr);
                chartHolder.reloadChartData(mContext, studyTimeInfos);
                // Sum of studyDuration over all entries; for example 30, 0 and 45 give 75, and an
                // empty list gives 0.
                int timeTotal = 0;
                for (int i = 0, size = studyTimeInfos.size(); i < size; i++) {
                    timeTotal += studyTimeInfos.get(i).studyDuration;
                }
                chartHolder.setTotalTime(mContext, timeTotal);
                break;
            case TYPE_COURSE_ITEM:
            case TYPE_FOOTER:
                super.onBindViewHolder(holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the value; the user row shows it after row 0 is next bound, for example after
     * notifyItemChanged(0) or a full refresh.
     */
    public void setRankingInfo(RankingInfo rankingInfo) {
        this.rankingInfo = rankingInfo;
    }

    private View.OnClickListener givePraiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The count and status change and row 0 is redrawn before the request is sent, so with
            // 10 likes the row shows 11 at once.
            rankingInfo.likes++;
            rankingInfo.liked_status = 1;
            notifyItemChanged(0);
            VolleyAPI.getInstance().postLikeBillboard(MyApplication.getInstance().getMyUid(), rankingInfo.id, "postUserPageGivePraise", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Timber.v("---postGivePraise---" + response);
                    // A reply whose status is not REQUEST_SUCCEED undoes the change, taking 11
                    // back to 10 and liked_status back to 0.
                    if (!JsonUtil.parseResponseStatusJson(response).equals(JsonUtil.ResponseStatus.REQUEST_SUCCEED)) {
                        rankingInfo.likes--;
                        rankingInfo.liked_status = 0;
                        notifyItemChanged(0);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error rolls the change back in the same way as a failed
                    // status.
                    rankingInfo.likes--;
                    rankingInfo.liked_status = 0;
                    notifyItemChanged(0);
                }
            });
        }
    };

    public void notifyUserLogin() {
    }

    public void notifyUserExit() {
    }
}
