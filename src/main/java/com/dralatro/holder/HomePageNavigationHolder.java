/*
 * Forwards clicks on the study-report and rank entries of a home-page row to one listener. The
 * clicked view is passed along, so the listener can compare its id with the ids the two getters
 * return.
 */
package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralatro.callback.OnNeedLoginClickListener;
import com.dralatro.publictutorsplanpush.R;

public class HomePageNavigationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View studyReport;
    private View myRank;

    private OnNeedLoginClickListener onNeedLoginClickListener;

    public HomePageNavigationHolder(View itemView) {
        super(itemView);
        studyReport = itemView.findViewById(R.id.study_report);
        myRank = itemView.findViewById(R.id.my_rank);
        if (studyReport != null) {
            studyReport.setOnClickListener(this);
        }
        if (myRank != null) {
            myRank.setOnClickListener(this);
        }
    }

    public void setNavigationItemClickListener(OnNeedLoginClickListener itemClickListener) {
        this.onNeedLoginClickListener = itemClickListener;
    }

    public int getStudyReportViewId() {
        // -1 is returned for a view the layout does not contain.
        return studyReport != null ? studyReport.getId() : -1;
    }

    public int getMyRankViewId() {
        return myRank != null ? myRank.getId() : -1;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if ((v == studyReport || v == myRank) && onNeedLoginClickListener != null) {
            onNeedLoginClickListener.onNeedLoginViewClick(v);
        }
    }
}
