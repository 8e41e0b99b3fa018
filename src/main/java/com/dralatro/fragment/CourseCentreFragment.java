/*
 * Shows a filterable course list: a grade picker in a dropdown popup, horizontal rows of subject
 * and category labels, and a pull-to-refresh list of courses. Loading runs through request tags
 * that are queued with addLoadRequestTag and run by loadDataByAddedRequestTag.
 * "getCourseCentreMetadata" fetches the navigation metadata when CourseNavUtil.getVersion() is 0
 * and then queues "getCourseCentreCourse". That tag builds the grade labels and starts the chain
 * from grade to subjects to categories. The chosen ids live in currentGradeId, currentSubjectId
 * and currentCategoryId. showTip sets the tip, spinner and label-row visibility and records
 * currentTip, which the retry click reads to choose what to repeat.
 */
package com.dralatro.fragment;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.adapter.CourseItemRecyclerViewAdapter;
import com.dralatro.adapter.LabelRecyclerViewAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.CourseInfo;
import com.dralatro.dialog.LoginDialog;
import com.dralatro.holder.CourseItemHolder;
import com.dralatro.meta.MainActivityMeta;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.CourseNavUtil;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.FixedItemDecoration;
import com.dralatro.widget.HorizontalAverageItemDecoration;
import com.dralatro.widget.ListItemDivideDecoration;

import java.util.ArrayList;
import java.util.Collection;

import timber.log.Timber;

public class CourseCentreFragment extends InterflowFragment
        implements CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener {

    /**
     * Its text is the current grade name. Checking it opens the grade popup, and dismissing the
     * popup unchecks it again through onDismiss.
     */
    ToggleButton mSelectGrade;
    /**
     * Tip text under the label rows. It is clickable only after showTip(TRY_AGAIN) or
     * showTip(METADATA_REQUEST_TRY_AGAIN), because showTip removes the click listener first.
     */
    TextView mTip;
    /**
     * Spinner shown only for the COURSE_LOADING and METADATA_LOADING tips.
     */
    View mLoading;

    /** gradeLabel array **/
    ArrayList<String> mGradeLabelsArray;
    /**
     * Stays null until the grade popup is first built by initGrade, so loadGradeLabel checks for
     * null before notifying it.
     */
    LabelRecyclerViewAdapter mGradeLabelAdapter = null;
    /**
     * Grade ids in display order: index i is the id of label i in mGradeLabelsArray.
     */
    int[] mGradeIdArray;
    //id to position
    SparseArray<Integer> mGradeId2PositionMap;

    /**
     * -1 until loadGradeLabel picks the first grade. A value of -1 is sent to the server as-is,
     * because requestCourse replaces only 0.
     */
    int currentGradeId = -1;
    /** gradeLabel array end **/

    /** subjectLabel array **/
    RecyclerView mSubjectLabelRecyclerView;
    /**
     * Passed to mSubjectLabelAdapter when it is built and refilled in place by loadSubjectByGrade,
     * never replaced.
     */
    ArrayList<String> mSubjectsLabelArray;
    LabelRecyclerViewAdapter mSubjectLabelAdapter;
    /**
     * Parallel to mSubjectsLabelArray. It is null when the metadata has no subject array for the
     * current grade.
     */
    int[] mSubjectsIdArray;
    //id to position
    SparseArray<Integer> mSubjectId2PositionMap;
    /**
     * 0 means no subject is chosen, and requestCourse sends it as -1. A click on a grade resets it
     * to 0.
     */
    int currentSubjectId = 0;
    /** subjectLabel array end **/

    /** category labelArray **/
    RecyclerView mCategoryLabelRecyclerView;
    /**
     * Its field name is spelled with a capital G, unlike the other category fields.
     */
    LabelRecyclerViewAdapter mCateGoryLabelAdapter;
    ArrayList<String> mCategoryLabelArray;
    LinearLayoutManager mCategoryLayoutManager;
    /**
     * Parallel to mCategoryLabelArray and rebuilt for each grade and subject pair. It is null when
     * the metadata has none.
     */
    int[] mCategoryIdArray;
    //id to position
    SparseArray<Integer> mCategoryId2PositionMap;
    /**
     * 0 means no category filter. It is reset by a click on a grade or a subject, and sent as -1
     * when it is 0.
     */
    int currentCategoryId = 0;
    /** categoryLabelArray end **/

    /** course recyclerView and its data **/
    PullToRefreshRecyclerView mCoursesRecyclerView;
    /**
     * Built in initCourseRecyclerView over mCourseData. Every change to that list must be followed
     * by notifyDataSetChanged.
     */
    CourseItemRecyclerViewAdapter mCoursesAdapter;
    /**
     * The application-wide list MyApplication.mCentreCourseArray. It is cleared when the view is
     * created and filled by responseCourseLsr.
     */
    ArrayList<CourseInfo> mCourseData;
    /**
     * Set by requestCourse to true when startIndex > 0. responseCourseLsr reads it to decide
     * whether to keep the loaded courses or clear them first.
     */
    boolean mIsAppend = false;
    /** course recyclerView and its data end **/

    PopupWindow mGradePopupWindow;
    /**
     * Lives inside the popup's layout, so it is null until the popup is built.
     */
    RecyclerView mGradeLabelRecyclerView;

    /**
     * 每个tip设定一定的规则
     * TRY_AGAIN时，设置点击监听，并且根据情况设置点击后的行为
     * METADATA_LOADING时，隐藏除grade以外的label
     * METADATA_REQUEST_TRY_AGAIN时，设置点击监听，并且根据情况设置点击后的行为
     */
    enum TipType{
        NO_DATA,
        NO_NETWORK,
        NO_TIP,
        COURSE_LOADING,
        TRY_AGAIN,
        METADATA_LOADING,
        METADATA_REQUEST_TRY_AGAIN
    }

    /**
     * Last tip passed to showTip, and null before the first call. tryAgainTipClickLsr and
     * onNetworkChange branch on it.
     */
    TipType currentTip;

    /**
     * Handles a grade label selection. It keeps the subject and category ids when the selection
     * did not come from a click, so ids restored by notifyWakeUp survive. After a click it resets
     * both to 0, so the chain falls back to the first entries. It then rebuilds the subject row
     * for the new grade and closes the popup.
     */
    private LabelRecyclerViewAdapter.OnLabelSelectedListener gradeLabelSelectedLsr = new LabelRecyclerViewAdapter.OnLabelSelectedListener() {
        @Override
        public void onLabelSelected(int labelPosition, String labelName, boolean isTriggerByClick) {
            if (!checkBoundary(mGradeIdArray, labelPosition)) {
                return;
            }
            if (mSelectGrade != null) {
                mSelectGrade.setText(labelName);
            }
            currentGradeId = mGradeIdArray[labelPosition];
            if (isTriggerByClick) {
                currentSubjectId = 0;
                currentCategoryId = 0;
            }

            startChainByGrade();

            if (mGradePopupWindow.isShowing()) {
                mGradePopupWindow.dismiss();
            }
        }
    };

    /**
     * It scrolls before the bounds check, so the row is centred even when the position has no id.
     */
    private LabelRecyclerViewAdapter.OnLabelSelectedListener subjectSelectedLsr = new LabelRecyclerViewAdapter.OnLabelSelectedListener() {
        @Override
        public void onLabelSelected(int labelPosition, String labelName, boolean isTriggerByClick) {
            // scrollRecyclerViewToCenter does nothing when the target row is not laid out on
            // screen.
            scrollRecyclerViewToCenter(mSubjectLabelRecyclerView, labelPosition);
            if (!checkBoundary(mSubjectsIdArray, labelPosition)) {
                return;
            }
            currentSubjectId = mSubjectsIdArray[labelPosition];
            // Only a click resets the category. A selection made by startChainByGrade keeps
            // currentCategoryId, so a restored category can be selected again in the new row.
            if (isTriggerByClick) {
                currentCategoryId = 0;
            }
            startChainBySubject();
        }
    };

    /**
     * Choosing a category is the step of the label chain that issues the course request, always
     * from offset 0.
     */
    private LabelRecyclerViewAdapter.OnLabelSelectedListener categoryLabelSelectedLsr = new LabelRecyclerViewAdapter.OnLabelSelectedListener() {
        @Override
        public void onLabelSelected(int labelPosition, String labelName, boolean isTriggerByClick) {
            scrollRecyclerViewToCenter(mCategoryLabelRecyclerView, labelPosition);

            if (!checkBoundary(mCategoryIdArray, labelPosition)) {
                return;
            }

            currentCategoryId = mCategoryIdArray[labelPosition];

            //重新从头开始请求
            cancelLastLoad();
            // cancelLastLoad runs onLoadFailFinish, which may already have shown TRY_AGAIN over an
            // empty list. This line replaces that tip with the loading one.
            showTip(TipType.COURSE_LOADING);
            requestCourse(0);
        }
    };

    /**
     * Handles the navigation metadata. Nothing is done once the activity is finishing. On the
     * success status the metadata is parsed and the course tag is queued and run at once. A parse
     * exception, a system-time error or any other status all end in the metadata retry tip.
     */
    Response.Listener<String> responseMetadataLsr = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            Timber.v("---CourseCentreGetMetaData---"+response);

            if (getActivity().isFinishing()) {
                Timber.v("---response stop when finishing");
                return;
            }

            String reponseStatusString = JsonUtil.parseResponseStatusJson(response);

            // This compares against the same fixed success status literal that responseCourseLsr
            // uses. Any other status string, including an unrecognised one, takes the failure
            // branches.
            if (reponseStatusString.equals("\u6210\u529f\u8fd4\u56de\u8bf7\u6c42\u7ed3\u679c")) {

                try {
                    CourseNavUtil.parseJson(response);
                    showTip(TipType.NO_TIP);
                    addLoadRequestTag("getCourseCentreCourse");
                    // This runs onLoadDataByRequestTag("getCourseCentreCourse"), which builds the
                    // grade labels from the metadata just parsed.
                    loadDataByAddedRequestTag();
                }catch (Exception e){
                    e.printStackTrace();
                    showTip(TipType.METADATA_REQUEST_TRY_AGAIN);
                }
            } else if (reponseStatusString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_SYSTEM_TIME_ERROR)) {
                ToastUtil.showToast(reponseStatusString);
                showTip(TipType.METADATA_REQUEST_TRY_AGAIN);
            } else {//相当于onErrorResponse
                showTip(TipType.METADATA_REQUEST_TRY_AGAIN);
            }
        }
    };

    /**
     * A network or HTTP failure of the metadata request shows the metadata retry tip. The tip's
     * click repeats requestMetadata.
     */
    Response.ErrorListener responseMetadataErrorLsr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showTip(TipType.METADATA_REQUEST_TRY_AGAIN);
        }
    };

    /**
     * The course tag is queued again, so a later loadDataByAddedRequestTag call repeats the course
     * load.
     */
    Response.ErrorListener responseCourseErrorLsr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onLoadFailFinish();
            addLoadRequestTag("getCourseCentreCourse");
        }
    };

    /**
     * Handles one page of courses. When the page is not an append, the list is cleared before the
     * status is checked. So a failed reload from offset 0 leaves the list empty, and
     * onLoadFailFinish then shows TRY_AGAIN. For example, a pull-down over 20 shown courses that
     * fails ends with 0 courses and the retry tip.
     */
    Response.Listener<String> responseCourseLsr = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            Timber.v("---CourseCentreGetCourse---"+response);

            if (getActivity().isFinishing()) {
                Timber.v("---response stop when finishing");
                return;
            }

            if(!mIsAppend){
                mCourseData.clear();
            }

            String responseString = JsonUtil.parseResponseStatusJson(response);
            if (responseString.equals("\u6210\u529f\u8fd4\u56de\u8bf7\u6c42\u7ed3\u679c")) {
                ArrayList<CourseInfo> courseInfos = JsonUtil.parseCourseInfoArrayJson(response);
                // An empty or unparsable page means nothing more to add. The "no more" toast
                // appears only when courses are already listed, which is the pull-up case. An
                // empty first page instead ends with the NO_DATA tip.
                if(courseInfos == null || courseInfos.isEmpty()){
                    if (!mCourseData.isEmpty()) {
                        ToastUtil.showToast(R.string.no_more);
                    }
                }else{
                    mCourseData.addAll(courseInfos);
                    Timber.i("getCourseCentreCourse", "CourseCentre:"+courseInfos.size());
                }
                onLoadSucceedFinish();
            } else {
                if (responseString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_SYSTEM_TIME_ERROR)) {
                    ToastUtil.showToast(responseString);
                }
                onLoadFailFinish();
                addLoadRequestTag("getCourseCentreCourse");
                Timber.i("getCourseCentreCourse", "PlanCentre:" + response);
            }
            // This runs on both status branches, so the clear at the top is always drawn, even on
            // failure.
            mCoursesAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Only TRY_AGAIN and METADATA_REQUEST_TRY_AGAIN attach this listener. Each branch cancels the
     * matching in-flight request and shows a loading tip before it requests again.
     */
    private View.OnClickListener tryAgainTipClickLsr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (currentTip){
                case TRY_AGAIN:
                    // As in the category listener, the loading tip must be shown after
                    // cancelLastLoad so it replaces any TRY_AGAIN tip that call sets.
                    cancelLastLoad();
                    showTip(TipType.COURSE_LOADING);
                    requestCourse(0);
                    break;
                case METADATA_REQUEST_TRY_AGAIN:
                    VolleyAPI.getInstance().cancelRequest("getCourseCentreMetadata");
                    showTip(TipType.METADATA_LOADING);
                    requestMetadata();
                    break;
            }

        }
    };

    /**
     * Queues the metadata tag so the first load always starts with the metadata check in
     * onLoadDataByRequestTag.
     */
    public CourseCentreFragment() {
        addLoadRequestTag("getCourseCentreMetadata");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The label lists and maps are created before the init methods run, because those methods
        // hand the lists to the new adapters. The grade popup is not built here but on first use.
        View rootView = inflater.inflate(R.layout.fragment_course_centre, container, false);

        mGradeLabelsArray = new ArrayList<>();
        mSubjectsLabelArray = new ArrayList<>();
        mCategoryLabelArray = new ArrayList<>();
        mGradeId2PositionMap = new SparseArray<>();
        mCategoryId2PositionMap = new SparseArray<>();
        mSubjectId2PositionMap = new SparseArray<>();

        mTip = (TextView) rootView.findViewById(R.id.tip);

        //Grade
        mSelectGrade = (ToggleButton) rootView.findViewById(R.id.select_grade);
        mSelectGrade.setOnCheckedChangeListener(this);

        mLoading = rootView.findViewById(R.id.loading_view);

        mSubjectLabelRecyclerView = (RecyclerView) rootView.findViewById(R.id.subject_label_recycler_view);

        mCategoryLabelRecyclerView = (RecyclerView) rootView.findViewById(R.id.category_label_recycler_view);

        mCoursesRecyclerView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.plans);


        //control below view
        initSubjectView();
        initCategoryView();
        initCourseRecyclerView();

        return rootView;
    }

    /**
     * For the metadata tag, version 0 means no navigation metadata is held. Offline, it shows
     * NO_NETWORK and queues the tag again for a later retry. Online, it fetches the metadata. With
     * metadata already held, it goes straight to the course tag. The course tag builds the grade
     * labels only while they are empty, shows the grade name, and starts the subject chain.
     */
    @Override
    protected void onLoadDataByRequestTag(String requestTag) {
        super.onLoadDataByRequestTag(requestTag);
        switch (requestTag) {
            case "getCourseCentreMetadata":
                if (CourseNavUtil.getVersion() == 0) {
                    if(NetUtil.getNetworkState(getActivity()) == NetworkReceiver.NETWORK_NONE){
                        showTip(TipType.NO_NETWORK);
                        addLoadRequestTag("getCourseCentreMetadata");
                        break;
                    }else {
                        showTip(TipType.METADATA_LOADING);
                        requestMetadata();
                    }
                } else {
                    addLoadRequestTag("getCourseCentreCourse");
                    loadDataByAddedRequestTag();
                }
                break;
            case "getCourseCentreCourse":
                if (mGradeLabelsArray.isEmpty()) {
                    loadGradeLabel();
                }
                // When mGradeIdArray comes back null, currentGradeId stays -1 and this looks up
                // the name for -1.
                mSelectGrade.setText(CourseNavUtil.getGradeName(currentGradeId));
                startChainByGrade();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the subject row for currentGradeId and selects the label for currentSubjectId. If
     * that id is not in the new row, for example an id that this grade lacks, it toasts and falls
     * back to position 0. The chain continues only through subjectSelectedLsr, the only caller of
     * startChainBySubject.
     */
    private void startChainByGrade() {
        loadSubjectByGrade(currentGradeId);
        // SparseArray.get returns null for an id that is not mapped, so the null check covers
        // subjects that are missing from this grade.
        Integer pos = mSubjectId2PositionMap.get(currentSubjectId);
        if (pos == null || !checkBoundary(mSubjectsLabelArray, pos)) {
            ToastUtil.showToast(getString(R.string.no_subject));
            pos = 0;
        }
        setSelectedSubjectPosition(pos);
    }

    /**
     * Works the same way one level down: it rebuilds the category row for the grade and subject
     * pair and falls back to position 0 with a toast. requestCourse(0) is reached from this path
     * only through categoryLabelSelectedLsr.
     */
    private void startChainBySubject() {
        loadCategoryByGradeSubject(currentGradeId, currentSubjectId);
        Integer pos = mCategoryId2PositionMap.get(currentCategoryId);
        if (pos == null || !checkBoundary(mCategoryLabelArray, pos)) {
            ToastUtil.showToast(getString(R.string.no_category));
            pos = 0;
        }
        setSelectedCategoryPosition(pos);
    }

    /**
     * The guard returns quietly when the row is empty or the position is out of range. With no
     * subjects, nothing further in the chain runs and no course request starts from it.
     */
    private void setSelectedSubjectPosition(int position) {
        if (mSubjectsLabelArray.isEmpty() || position < 0 || position >= mSubjectsLabelArray.size()) {
            return;
        }
        mSubjectLabelAdapter.setSelectedPosition(position, true);
        mSubjectLabelRecyclerView.getLayoutManager().smoothScrollToPosition(mSubjectLabelRecyclerView, null, position);
    }

    /**
     * Same guard as the subject version. An empty category row ends the chain with no course
     * request.
     */
    private void setSelectedCategoryPosition(int position) {
        if (mCategoryLabelArray.isEmpty() || position < 0 || position >= mCategoryLabelArray.size()) {
            return;
        }
        mCateGoryLabelAdapter.setSelectedPosition(position, true);
        mCategoryLabelRecyclerView.getLayoutManager().smoothScrollToPosition(mCategoryLabelRecyclerView, null, position);
    }

    /**
     * Scrolls a horizontal row so the label at the given position sits in its centre. The child
     * index is the position minus the first visible position. If that label is not laid out,
     * getChildAt returns null and nothing scrolls. Example: row width 1080, label width 200, label
     * left 700. The offset is (1080-200)/2 = 440, so it scrolls 260 px and the label's left edge
     * lands at 440.
     */
    private void scrollRecyclerViewToCenter(RecyclerView recyclerView, int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int parentWidth = layoutManager.getWidth();
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        int targetVisiblePos = position - firstVisiblePos;
        View targetView = layoutManager.getChildAt(targetVisiblePos);
        if (targetView != null) {
            int offset = (parentWidth - targetView.getWidth()) / 2;
            int scrollDistance = targetView.getLeft() - offset;
            // The scroll is animated only while the fragment is the one shown to the user.
            // Otherwise it jumps at once.
            if (getUserVisibleHint()) {
                recyclerView.smoothScrollBy(scrollDistance, 0);
            } else {
                recyclerView.scrollBy(scrollDistance, 0);
            }
        }
    }

    /**
     * Rebuilds the grade labels from the metadata. The first grade becomes current only when none
     * was chosen (-1), so an earlier choice is kept. A null id array leaves the labels empty and
     * currentGradeId unchanged.
     */
    private void loadGradeLabel() {
        //init gradeLabel
        mGradeLabelsArray.clear();
        mGradeId2PositionMap.clear();
        mGradeIdArray = CourseNavUtil.getGrade();
        if (mGradeIdArray == null) {
            return;
        }
        if (mGradeIdArray.length > 0 && currentGradeId == -1) {
            currentGradeId = mGradeIdArray[0];
        }
        for (int i = 0; i < mGradeIdArray.length; i++) {
            int gradeId = mGradeIdArray[i];
            mGradeLabelsArray.add(i, CourseNavUtil.getGradeName(gradeId));
            // SparseArray.append accepts keys in any order, and is quickest when they ascend.
            mGradeId2PositionMap.append(gradeId, i);
        }
        if (mGradeLabelAdapter != null) {
            mGradeLabelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the old subjects first, so no stale labels or ids outlive the grade change. A null id
     * array hides the row and returns with the lists empty. Otherwise the labels and the
     * id-to-position map are rebuilt in id order, and the row is shown only when it has labels.
     */
    private void loadSubjectByGrade(int gradeId) {
        mSubjectsLabelArray.clear();
        mSubjectId2PositionMap.clear();
        mSubjectsIdArray = null;

        mSubjectsIdArray = CourseNavUtil.getSubByGrade(gradeId);
        if (mSubjectsIdArray == null) {
            mSubjectLabelRecyclerView.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < mSubjectsIdArray.length; i++) {
            int subId = mSubjectsIdArray[i];
            mSubjectsLabelArray.add(i, CourseNavUtil.getSubName(subId));
            mSubjectId2PositionMap.append(subId, i);
        }
        if (mSubjectLabelAdapter != null) {
            mSubjectLabelAdapter.notifyDataSetChanged();
        }

        if (mSubjectsLabelArray.isEmpty()) {
            mSubjectLabelRecyclerView.setVisibility(View.GONE);
        } else {
            mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors loadSubjectByGrade for categories: clear, fetch ids for the grade and subject pair,
     * rebuild labels and map, and show the row only when it is non-empty.
     */
    private void loadCategoryByGradeSubject(int gradeId, int subjectId) {
        mCategoryLabelArray.clear();
        mCategoryId2PositionMap.clear();
        mCategoryIdArray = null;

        mCategoryIdArray = CourseNavUtil.getGenreByGradeSub(gradeId, subjectId);
        if (mCategoryIdArray == null) {
            mCategoryLabelRecyclerView.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < mCategoryIdArray.length; i++) {
            int genreId = mCategoryIdArray[i];
            mCategoryLabelArray.add(i, CourseNavUtil.getGenreName(genreId));
            mCategoryId2PositionMap.append(genreId, i);
        }
        if (mCateGoryLabelAdapter != null) {
            mCateGoryLabelAdapter.notifyDataSetChanged();
        }

        if (mCategoryLabelArray.isEmpty()) {
            mCategoryLabelRecyclerView.setVisibility(View.GONE);
        } else {
            mCategoryLabelRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after mGradeLabelRecyclerView is taken from the popup layout, so it is called only
     * when the popup is first built. The grid has 3 columns, and the decoration spreads 3 items of
     * the set width across the screen width read into point.x.
     */
    public void initGrade() {

        mGradeLabelRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        mGradeLabelRecyclerView.addItemDecoration(new HorizontalAverageItemDecoration(getActivity(), 3, (int) getResources().getDimension(R.dimen.courses_centre_grade_item_width)
                , point.x, 0, (int) getResources().getDimension(R.dimen.Plans_centre_grade_label_margin_bottom)));

        mGradeLabelAdapter = new LabelRecyclerViewAdapter(getActivity(), mGradeLabelsArray, R.layout.item_plans_centre_grade_label);
        mGradeLabelRecyclerView.setAdapter(mGradeLabelAdapter);
        mGradeLabelAdapter.setOnLabelSelectedListener(gradeLabelSelectedLsr);
    }

    /**
     * The subject row scrolls horizontally. Each label gets the left margin from
     * plans_centre_label_margin_left.
     */
    public void initSubjectView() {
        mSubjectLabelRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mSubjectLabelRecyclerView.addItemDecoration(new FixedItemDecoration(getActivity(),
                (int) getResources().getDimension(R.dimen.plans_centre_label_margin_left), 0, 0, 0));

        mSubjectLabelAdapter = new LabelRecyclerViewAdapter(getActivity(), mSubjectsLabelArray, R.layout.item_plans_centre_label);
        mSubjectLabelRecyclerView.setAdapter(mSubjectLabelAdapter);
        mSubjectLabelAdapter.setOnLabelSelectedListener(subjectSelectedLsr);
    }

    /**
     * The same setup as the subject row. The layout manager is also kept in
     * mCategoryLayoutManager.
     */
    public void initCategoryView() {
        mCategoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mCategoryLabelRecyclerView.setLayoutManager(mCategoryLayoutManager);
        mCategoryLabelRecyclerView.addItemDecoration(new FixedItemDecoration(getActivity(),
                (int) getResources().getDimension(R.dimen.plans_centre_label_margin_left), 0, 0, 0));

        mCateGoryLabelAdapter = new LabelRecyclerViewAdapter(getActivity(), mCategoryLabelArray, R.layout.item_plans_centre_label);
        mCategoryLabelRecyclerView.setAdapter(mCateGoryLabelAdapter);
        mCateGoryLabelAdapter.setOnLabelSelectedListener(categoryLabelSelectedLsr);
    }

    /**
     * Sets up the course list over the application-wide array. The array is cleared so each new
     * view starts empty. Mode BOTH enables pull-down, which reloads from offset 0, and pull-up,
     * which appends from the current size. Scrolling is blocked while a refresh runs.
     */
    public void initCourseRecyclerView() {

        mCoursesRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        int dividerHeight = (int) getResources().getDimension(R.dimen.default_interval_large);
        int firstExtraPadding = (int) getResources().getDimension(R.dimen.default_interval_small);
        int color = getResources().getColor(R.color.colorDefaultItemDivide);
        ListItemDivideDecoration decoration = new ListItemDivideDecoration(dividerHeight, color);
        decoration.setFirstExtraPadding(firstExtraPadding);
        mCoursesRecyclerView.getRefreshableView().addItemDecoration(decoration);
        mCourseData = MyApplication.getInstance().mCentreCourseArray;
        mCourseData.clear();
        mCoursesAdapter = new CourseItemRecyclerViewAdapter(getContext(), CourseItemHolder.CourseShowMode.COURSE_CENTRE_COURSE, mCourseData);
        mCoursesRecyclerView.getRefreshableView().setAdapter(mCoursesAdapter);

        mCoursesRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        mCoursesRecyclerView.setScrollingWhileRefreshingEnabled(false);
        // The arguments (false, true) take only the end, or pull-up, loading layout, so only its
        // labels change.
        ILoadingLayout loadingLayout = mCoursesRecyclerView.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(getString(R.string.pull_refresh_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_refresh_release));

        mCoursesRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Log.e("refresh", "pull down");
                //如果网络不可用
                if (NetUtil.getNetworkState(getActivity()) == NetworkReceiver.NETWORK_NONE) {
                    ToastUtil.showToast(R.string.no_network);
                    // No request will end this refresh, so the spinner has to be stopped here.
                    mCoursesRecyclerView.onRefreshComplete();
                } else {
                    requestCourse(0);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Log.e("refresh", "pull up");
                //如果网络不可用
                if (NetUtil.getNetworkState(getActivity()) == NetworkReceiver.NETWORK_NONE) {
                    ToastUtil.showToast(R.string.no_network);
                    mCoursesRecyclerView.onRefreshComplete();
                } else {
                    // The offset is the number of courses already held. For example, with 20
                    // loaded it asks from 20, and mIsAppend becomes true so the page is added to
                    // the list.
                    requestCourse(mCourseData.size());
                }
            }
        });
    }

    /**
     * Ends any running refresh, then shows NO_DATA over an empty list or hides the tip.
     */
    private void onLoadSucceedFinish(){
        if (mCoursesRecyclerView.isRefreshing()) {
            mCoursesRecyclerView.onRefreshComplete();
        }
        if (mCourseData.isEmpty()) {
            showTip(TipType.NO_DATA);
        }else{
            showTip(TipType.NO_TIP);
        }
    }

    /**
     * The "pull again" toast appears only when a refresh gesture was running. With courses still
     * listed no tip is shown, so the old items stay visible.
     */
    private void onLoadFailFinish(){
        if (mCoursesRecyclerView.isRefreshing()) {
            mCoursesRecyclerView.onRefreshComplete();
            ToastUtil.showToast(getString(R.string.try_pull_again));
        }
        if (mCourseData.isEmpty()) {
            showTip(TipType.TRY_AGAIN);
        }
    }

    /**
     * Cancels both tags, then runs the failure handling to end any refresh animation. Callers that
     * want a different tip must show it afterwards. Before the view is made there is no list to end.
     */
    private void cancelLastLoad(){
        VolleyAPI.getInstance().cancelRequest("getCourseCentreMetadata");
        VolleyAPI.getInstance().cancelRequest("getCourseCentreCourse");
        if (mCoursesRecyclerView != null) {
            onLoadFailFinish();
        }
    }

    /**
     * The request is tagged so cancelRequest can stop it. Results arrive in responseMetadataLsr or
     * responseMetadataErrorLsr.
     */
    private void requestMetadata() {

        VolleyAPI.getInstance().getCourseNav(MyApplication.getInstance().getMyUid(),
                "getCourseCentreMetadata", responseMetadataLsr, responseMetadataErrorLsr);

    }

    /**
     * Offline, it ends any refresh, shows NO_NETWORK, which also empties the list, and queues the
     * course tag for later. Otherwise it requests the page at startIndex for the current filters.
     */
    private void requestCourse(int startIndex) {
        if (NetUtil.getNetworkState(getActivity()) == NetworkReceiver.NETWORK_NONE) {
            onLoadFailFinish();
            showTip(TipType.NO_NETWORK);
            addLoadRequestTag("getCourseCentreCourse");
            return;
        }

        // This is set before the request is sent, because the response listener reads it to choose
        // between replacing and appending.
        mIsAppend = startIndex > 0;
        // -1 is sent for every filter left at 0. sourceId and both long arguments are always -1.
        int gradeId = -1, subjectId = -1, categoryId = -1, sourceId = -1;
        if (currentGradeId != 0) {
            gradeId = currentGradeId;
        }
        if (currentSubjectId != 0) {
            subjectId = currentSubjectId;
        }
        if (currentCategoryId != 0) {
            categoryId = currentCategoryId;
        }
        VolleyAPI.getInstance().getCourseList(MyApplication.getInstance().getMyUid(), gradeId, subjectId, -1L, categoryId
                , sourceId, -1L, startIndex, "getCourseCentreCourse", responseCourseLsr, responseCourseErrorLsr);
    }

    /**
     * NETWORK_NONE is handled as no network; Wi-Fi and mobile are both handled as connected.
     */
    @Override
    public void onNetworkChange(int networkState) {
        Timber.v("netWorkChange state: "+networkState);
        switch (networkState) {
            case NetworkReceiver.NETWORK_NONE:
                // It cancels both tags, so no pending response can land after connectivity is
                // lost.
                cancelLastLoad();
                // NO_NETWORK is shown only over an empty list that is not already showing NO_DATA,
                // because that tip clears the list. Before the view is made, the first load checks
                // the network itself.
                if (mCourseData != null && currentTip!=TipType.NO_DATA && mCourseData.isEmpty()) {
                    showTip(TipType.NO_NETWORK);
                }
                if (mCoursesRecyclerView != null && mCoursesRecyclerView.isRefreshing()) {
                    mCoursesRecyclerView.onRefreshComplete();
                }
                break;
            case NetworkReceiver.NETWORK_WIFI:
            case NetworkReceiver.NETWORK_MOBILE:
                // Any in-flight load is dropped, then the right tag is queued. Without metadata,
                // the metadata tag is queued. With metadata, the course tag is queued only when
                // the list is empty, so a filled list is left alone. The queued tag runs, with its
                // tip, only while the fragment is visible and has a view. Otherwise it waits in
                // the queue.
                cancelLastLoad();
                //null表示不显示加载提示
                Boolean metadata = null;
                if (CourseNavUtil.getVersion() == 0) {
                    addLoadRequestTag("getCourseCentreMetadata");
                    metadata = true;
                } else  if (mCourseData != null && mCourseData.isEmpty()){
                    addLoadRequestTag("getCourseCentreCourse");
                    metadata = false;
                }

                if (getUserVisibleHint() && getView() != null) {
                    if (metadata != null) {
                        if (metadata) {
                            showTip(TipType.METADATA_LOADING);
                        } else {
                            showTip(TipType.COURSE_LOADING);
                        }
                    }
                    loadDataByAddedRequestTag();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes any login dialog, then queues the metadata tag. With metadata already held, that tag
     * goes straight on to the courses. The load runs now only when the fragment is visible and has
     * a view.
     */
    @Override
    public void onLogin() {
        LoginDialog dialog = LoginDialog.getInstance(getActivity(), LoginDialog.LoginMode.MODE_NO_LOGIN);
        if (dialog != null) {
            dialog.dismiss();
        }
        addLoadRequestTag("getCourseCentreMetadata");
        if (getUserVisibleHint() && getView() != null) {
            loadDataByAddedRequestTag();
        }
    }

    @Override
    public void onExit() {
        // Open requests are cancelled so no response arrives after the exit.
        super.onExit();
        cancelLastLoad();
    }

    /**
     * Takes the subject and category to show from the bundle. A missing key reads as -1 and
     * becomes 0, meaning the first entry. A null bundle resets both. It then queues the metadata
     * tag and loads as soon as a view exists, without the visibility check that onLogin uses.
     */
    @Override
    public void notifyWakeUp(int from, int to, Bundle data) {
        super.notifyWakeUp(from, to, data);
        if(data == null){
            currentSubjectId = 0;
            currentCategoryId = 0;
        }else {
            int subjectId = data.getInt(MainActivityMeta.PARAM_COURSE_CENTRE_SUBJECT,-1);
            if (subjectId != -1){
                currentSubjectId = subjectId;
            }else {
                currentSubjectId = 0;
            }

            int categoryId = data.getInt(MainActivityMeta.PARAM_COURSE_CENTRE_CATEGORY,-1);
            if (categoryId != -1){
                currentCategoryId = categoryId;
            }else {
                currentCategoryId = 0;
            }
        }

        addLoadRequestTag("getCourseCentreMetadata");
        if (getView() != null) {
            loadDataByAddedRequestTag();
        }
    }

    /**
     * Opens the grade popup only after metadata has loaded (version not 0). Unchecking closes it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //grade弹出窗口
        if (isChecked && CourseNavUtil.getVersion()!=0) {
            if (mGradePopupWindow == null) {
                View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_grade, null);
                View popupBGView = popupView.findViewById(R.id.popup_window_background);
                popupBGView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGradePopupWindow.dismiss();
                    }
                });
                mGradeLabelRecyclerView = ((RecyclerView) popupView.findViewById(R.id.grade_label_recycler_view));
                // Touches on the grid that no label takes are consumed here, so they do not reach
                // the background, whose click closes the popup.
                mGradeLabelRecyclerView.setOnTouchListener(new View.OnTouchListener() {//分离点击事件
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                initGrade();
                // The popup is focusable (true), so touches outside it go to it rather than to the
                // views under it.
                mGradePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                mGradePopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPopupDeleteBg)));
                mGradePopupWindow.setOutsideTouchable(true);
                //dismiss的回调
                mGradePopupWindow.setOnDismissListener(this);
            }
            //控制选中
            Integer position = mGradeId2PositionMap.get(currentGradeId);//可能为null
            // The current grade is marked in the grid. A grade id with no label, such as -1, gets
            // no mark.
            if (position != null) {
                mGradeLabelAdapter.setSelectedPosition(position, false);
            }
            //API 24及以上，将弹窗高度限制为按钮下方的空间
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect visibleRect = new Rect();
                buttonView.getGlobalVisibleRect(visibleRect);
                // The popup height is the screen height minus the button's bottom edge. For
                // example, a 1920 px screen with the button's bottom at 300 gives a height of
                // 1620.
                int popup_height = buttonView.getResources().getDisplayMetrics().heightPixels - visibleRect.bottom;
                mGradePopupWindow.setHeight(popup_height);
            }
            mGradePopupWindow.showAsDropDown(buttonView);
        }else {
            if(mGradePopupWindow!=null && mGradePopupWindow.isShowing()){
                mGradePopupWindow.dismiss();
            }
        }
    }

    /**
     * Unchecking fires onCheckedChanged with false. The popup is already closed then, so it is not
     * dismissed again.
     */
    @Override
    public void onDismiss() {
        mSelectGrade.setChecked(false);
    }

    /**
     * Every tip passes through here, and the views must exist, so it may be called only after
     * onCreateView. The grade button is shown only once metadata is loaded. The click listener is
     * cleared on each call, so only the two retry tips stay clickable.
     */
    private void showTip(TipType tipType){

        if (CourseNavUtil.getVersion() == 0){
            mSelectGrade.setVisibility(View.GONE);
        }else {
            mSelectGrade.setVisibility(View.VISIBLE);
        }
        currentTip = tipType;
        if (mTip != null) {
            mTip.setOnClickListener(null);
        }
        switch (tipType){
            case NO_TIP:
                mCategoryLabelRecyclerView.setVisibility(View.VISIBLE);
                mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mTip.setVisibility(View.GONE);
                break;
            case NO_DATA:
                mCategoryLabelRecyclerView.setVisibility(View.VISIBLE);
                mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mTip.setText(getString(R.string.no_data));
                mTip.setVisibility(View.VISIBLE);
                break;
            case NO_NETWORK:
                // Offline, a label row stays visible only when its adapter still has labels, so
                // rows that loaded earlier remain usable.
                if(mCateGoryLabelAdapter.getItemCount() == 0){
                    mCategoryLabelRecyclerView.setVisibility(View.GONE);
                }else {
                    mCategoryLabelRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mSubjectLabelAdapter.getItemCount() == 0){
                    mSubjectLabelRecyclerView.setVisibility(View.GONE);
                }else {
                    mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                }
                mLoading.setVisibility(View.GONE);
                mTip.setText(getString(R.string.no_network));
                mTip.setVisibility(View.VISIBLE);
                // The NO_NETWORK tip empties the course list. onNetworkChange relies on this when
                // it avoids covering NO_DATA.
                mCourseData.clear();
                mCoursesAdapter.notifyDataSetChanged();
                break;
            case COURSE_LOADING:
                mCategoryLabelRecyclerView.setVisibility(View.VISIBLE);
                mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mTip.setVisibility(View.GONE);
                break;
            case TRY_AGAIN:
                mCategoryLabelRecyclerView.setVisibility(View.VISIBLE);
                mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mTip.setVisibility(View.VISIBLE);
                mTip.setText(getString(R.string.try_again));
                mTip.setOnClickListener(tryAgainTipClickLsr);
                break;
            case METADATA_LOADING:
                // While metadata loads, the subject and category rows are hidden, because their
                // contents depend on it.
                mCategoryLabelRecyclerView.setVisibility(View.GONE);
                mSubjectLabelRecyclerView.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mTip.setVisibility(View.GONE);
                break;
            case METADATA_REQUEST_TRY_AGAIN:
                mCategoryLabelRecyclerView.setVisibility(View.GONE);
                mSubjectLabelRecyclerView.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mTip.setVisibility(View.VISIBLE);
                mTip.setText(getString(R.string.try_again));
                mTip.setOnClickListener(tryAgainTipClickLsr);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Both tags are cancelled so no Volley response reaches this fragment after it is
        // destroyed.
        super.onDestroy();
        VolleyAPI.getInstance().cancelRequest("getCourseCentreMetadata");
        VolleyAPI.getInstance().cancelRequest("getCourseCentreCourse");
    }

    /**
     * This is a null-safe index check: it is true only for 0 <= position < length.
     */
    public boolean checkBoundary(int[] array, int position) {
        return array != null && position >= 0 && position < array.length;
    }

    /**
     * The same check for lists, comparing against size().
     */
    public boolean checkBoundary(Collection array, int position) {
        return array != null && position >= 0 && position < array.size();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are re-bound from mCourseData only while this fragment is the one shown and the
        // adapter exists, which is after onCreateView.
        if(getUserVisibleHint() && mCoursesAdapter != null){
            mCoursesAdapter.notifyDataSetChanged();
        }
    }
}
