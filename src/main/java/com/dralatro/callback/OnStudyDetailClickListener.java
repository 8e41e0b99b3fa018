/*
 * Callback that passes the clicked StudyInfo together with its list position.
 */
package com.dralatro.callback;

import com.dralatro.data.StudyInfo;

public interface OnStudyDetailClickListener {
    void onStudyDetailClick(StudyInfo studyInfo, int position);
}
