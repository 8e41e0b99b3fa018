/*
 * Shows a list of tutors filtered by a grade chosen in a drop-down popup and a subject chosen in a
 * horizontal label row, with a pull-to-refresh list that reloads or appends. Loading runs through
 * request tags queued with addLoadRequestTag and handled in onLoadDataByRequestTag. The metadata
 * tag fetches course navigation data while CourseNavUtil reports version 0, and its success
 * response queues the tutor tag. The tutor tag builds the grade labels and selects a subject
 * through startChainByGrade, while subject selection, pull gestures and the retry tip call
 * requestTutors. The Volley listeners replace or append rows in mTutorData, a list held by the
 * application instance, and showTip keeps the loading view, tip text, label row and grade toggle
 * in step with the current state.
 */
package com.dralatro.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.dralatro.adapter.LabelRecyclerViewAdapter;
import com.dralatro.adapter.TutorItemRecyclerViewAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.OnNeedLoginItemClickListener;
import com.dralatro.data.TutorInfo;
import com.dralatro.dialog.LoginDialog;
import com.dralatro.holder.TutorItemHolder;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.CourseNavUtil;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.FixedItemDecoration;
import com.dralatro.widget.HorizontalAverageItemDecoration;
import com.dralatro.widget.ListItemDivideDecoration;

import java.util.ArrayList;
import java.util.Collection;

import timber.log.Timber;

/**
 * Listens to the grade toggle to open and close the grade popup, and to the popup's dismissal to
 * uncheck the toggle again, so the two stay in step.
 */
public class TutorsMienFragment extends InterflowFragment
        implements CompoundButton.OnCheckedChangeListener,
        PopupWindow.OnDismissListener{

    /**
     * Stays null until the grade popup is first opened, because initGrade runs only from
     * onCheckedChanged; loadGradeLabel checks for null before notifying it.
     */
    LabelRecyclerViewAdapter mGradeLabelAdapter = null;

    RecyclerView mSubjectLabelRecyclerView;
    View mLoading;
    TextView mTip;

    PopupWindow mGradePopupWindow;
    ToggleButton mSelectGrade;
    RecyclerView mGradeLabelRecyclerView;

    /**
     * Parallel grade structures: position i of mGradeLabelsArray is the name of mGradeIdArray[i],
     * and mGradeId2PositionMap maps each grade id back to i. A currentGradeId of -1 means no grade
     * has been chosen, and loadGradeLabel replaces it with the first grade id.
     */
    ArrayList<String>  mGradeLabelsArray;
    SparseArray<Integer> mGradeId2PositionMap;
    int[] mGradeIdArray;
    int currentGradeId = -1;

    /**
     * Same layout as the grade structures, for the subjects of the current grade. A
     * currentSubjectId of 0 means no subject filter, and requestTutors sends -1 for it.
     */
    ArrayList<String>  mSubjectsLabelArray;
    SparseArray<Integer> mSubjectId2PositionMap;
    int[] mSubjectsIdArray;
    int currentSubjectId = 0;

    LabelRecyclerViewAdapter mSubjectLabelAdapter;

    PullToRefreshRecyclerView mTutorRecyclerView;
    TutorItemRecyclerViewAdapter mTutorsAdapter;
    /**
     * The same list object as the application's mTutorMienArray, so rows added here are visible
     * through it too; it is cleared when the view is created.
     */
    ArrayList<TutorInfo> mTutorData;

    /**
     * Runs when a grade label is chosen. An out-of-range position is ignored. A click also resets
     * the subject to 0, so the new grade does not keep a subject chosen under the old grade.
     */
    private LabelRecyclerViewAdapter.OnLabelSelectedListener gradeLabelSelectedLsr = new LabelRecyclerViewAdapter.OnLabelSelectedListener() {
        @Override
        public void onLabelSelected(int labelPosition, String labelName, boolean isTriggerByClick) {
            if (checkBoundary(mGradeIdArray, labelPosition)) {
                if (mSelectGrade != null) {
                    mSelectGrade.setText(labelName);
                }
                currentGradeId = mGradeIdArray[labelPosition];
                if (isTriggerByClick) {
                    currentSubjectId = 0;
                }
                // Rebuilds the subject row for the new grade and selects a subject in it before
                // the popup is closed.
                startChainByGrade();
                if(mGradePopupWindow.isShowing()){
                    mGradePopupWindow.dismiss();
                }
            }
        }
    };

    /**
     * Scrolls the chosen label toward the middle of the row even before the bounds check. A valid
     * selection cancels any running requests, shows the loading view and reloads the tutor list
     * from index 0.
     */
    private LabelRecyclerViewAdapter.OnLabelSelectedListener subjectSelectedLsr = new LabelRecyclerViewAdapter.OnLabelSelectedListener() {
        @Override
        public void onLabelSelected(int labelPosition, String labelName, boolean isTriggerByClick) {
            scrollRecyclerViewToCenter(mSubjectLabelRecyclerView, labelPosition);
            if (checkBoundary(mSubjectsIdArray, labelPosition)) {
                currentSubjectId = mSubjectsIdArray[labelPosition];
                cancelLastLoad();
                showTip(TipType.TUTORS_LOADING);
                requestTutors(0);
            }
        }
    };

    /**
     * Queues the metadata tag at construction, so the first tag-driven load starts with the
     * metadata check.
     */
    public TutorsMienFragment() {
        addLoadRequestTag("getTutorMienMetadata");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The label lists and maps are created before the views are set up, because the label
        // adapters hold these exact list objects. Later loads clear and refill them in place
        // instead of replacing them.
        View rootView = inflater.inflate(R.layout.fragment_tutor_mien, container, false);
        mGradeLabelsArray = new ArrayList<>();
        mSubjectsLabelArray = new ArrayList<>();
        mGradeId2PositionMap = new SparseArray<>();
        mSubjectId2PositionMap = new SparseArray<>();

        mTip = (TextView) rootView.findViewById(R.id.tip);
        mSelectGrade = (ToggleButton) rootView.findViewById(R.id.select_grade);
        mSelectGrade.setOnCheckedChangeListener(this);

        mLoading = rootView.findViewById(R.id.loading_view);
        mSubjectLabelRecyclerView = (RecyclerView)rootView.findViewById(R.id.subject_label_recycler_view);
        mTutorRecyclerView = (PullToRefreshRecyclerView)rootView.findViewById(R.id.plans);

        initSubjectView();
        initTutorRecyclerView();

        return rootView;
    }

    /**
     * Handles a queued load tag. With no metadata yet (version 0), it fetches metadata, or it
     * requeues the same tag when there is no network so a later load tries again. Once metadata
     * exists, it goes straight on to the tutor tag.
     */
    @Override
    protected void onLoadDataByRequestTag(String requestTag) {
        super.onLoadDataByRequestTag(requestTag);
        switch (requestTag){
            case "getTutorMienMetadata":
                if(CourseNavUtil.getVersion() == 0){
                    if(NetUtil.getNetworkState(getActivity()) == NetworkReceiver.NETWORK_NONE){
                        showTip(TipType.NO_NETWORK);
                        addLoadRequestTag("getTutorMienMetadata");
                    }
                    else {
                        showTip(TipType.METADATA_LOADING);
                        requestMetadata();
                    }
                }
                else {
                    addLoadRequestTag("getTutorMienTutor");
                    loadDataByAddedRequestTag();
                }
                break;
            case "getTutorMienTutor":
                // The grade labels are built only once; later tutor loads keep the existing lists
                // and the current grade.
                if(mGradeLabelsArray.isEmpty()){
                    loadGradeLabel();
                }
                mSelectGrade.setText(CourseNavUtil.getGradeName(currentGradeId));
                startChainByGrade();
                break;
        }
    }

    /**
     * Example: the grade's subject ids are [3, 5, 7] and currentSubjectId is 5, so the map gives
     * position 1 and label 1 is selected. If the id is not in the map, such as 0 after a grade
     * click where 0 is not among the ids, position 0 is selected and the no-subject toast is
     * shown.
     */
    private void startChainByGrade() {
        loadSubjectByGrade(currentGradeId);
        Integer subjectPosition = mSubjectId2PositionMap.get(currentSubjectId);
        if(subjectPosition == null || !checkBoundary(mSubjectsLabelArray, subjectPosition)){
            subjectPosition = 0;
            ToastUtil.showToast(getString(R.string.no_subject));
        }
        setSelectedSubjectPosition(subjectPosition);
    }

    /**
     * Does nothing on an empty row or an out-of-range position. Otherwise it marks the label in
     * the adapter and scrolls it into view.
     */
    private void setSelectedSubjectPosition(int position){
        if (!mSubjectsLabelArray.isEmpty()){
            if(position >= 0 && position < mSubjectsLabelArray.size()) {
                mSubjectLabelAdapter.setSelectedPosition(position, true);
                mSubjectLabelRecyclerView.getLayoutManager().smoothScrollToPosition(mSubjectLabelRecyclerView, null, position);
            }
        }
    }

    /**
     * Centres a label that is on screen. getChildAt takes an index relative to the first visible
     * child, so a label that is not laid out gives null and no scroll happens. Example: a 1080 px
     * wide row and a 200 px label at left 700 give left = 440 and scrollX = 260, which moves the
     * label to x = 440, the centre slot.
     */
    private void scrollRecyclerViewToCenter(RecyclerView recyclerView, int position){
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        int parentWidth = layoutManager.getWidth();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View item = layoutManager.getChildAt(position - firstVisiblePosition);
        if(item != null) {
            int left = (parentWidth - item.getWidth()) / 2;
            int scrollX = item.getLeft() - left;
            // Animated scrolling is used only while the fragment is visible to the user; otherwise
            // the row jumps at once.
            if (getUserVisibleHint()) {
                recyclerView.smoothScrollBy(scrollX, 0);
            } else {
                recyclerView.scrollBy(scrollX, 0);
            }
        }
    }

    /**
     * Fills the grade lists and map from CourseNavUtil.getGrade(). A null result leaves them
     * empty. The first grade becomes current only when none was chosen, so an earlier choice
     * survives a rebuild.
     */
    private void loadGradeLabel(){
        mGradeLabelsArray.clear();
        mGradeId2PositionMap.clear();
        mGradeIdArray = CourseNavUtil.getGrade();
        if(mGradeIdArray != null) {
            if(mGradeIdArray.length > 0 && currentGradeId == -1){
                currentGradeId = mGradeIdArray[0];
            }
            for (int i = 0; i < mGradeIdArray.length; i++){
                int gradeId = mGradeIdArray[i];
                mGradeLabelsArray.add(i, CourseNavUtil.getGradeName(gradeId));
                mGradeId2PositionMap.append(gradeId, i);
            }
            if(mGradeLabelAdapter != null){
                mGradeLabelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the subject lists and map for one grade. When CourseNavUtil returns null, the row
     * is hidden and the lists stay empty, so startChainByGrade falls back to position 0 and
     * setSelectedSubjectPosition then does nothing.
     */
    private void loadSubjectByGrade(int gradeId){
        mSubjectsLabelArray.clear();
        mSubjectId2PositionMap.clear();
        mSubjectsIdArray = null;
        mSubjectsIdArray = CourseNavUtil.getSubByGrade(gradeId);
        if(mSubjectsIdArray == null){
            mSubjectLabelRecyclerView.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < mSubjectsIdArray.length; i++){
            int subId = mSubjectsIdArray[i];
            mSubjectsLabelArray.add(i, CourseNavUtil.getSubName(subId));
            mSubjectId2PositionMap.append(subId, i);
        }
        if(mSubjectLabelAdapter != null){
            mSubjectLabelAdapter.notifyDataSetChanged();
        }
        if(mSubjectsLabelArray.isEmpty()){
            mSubjectLabelRecyclerView.setVisibility(View.GONE);
        }
        else{
            mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the grade popup's three-column grid. The decoration is given the column count, the
     * label width and the screen width in pixels, and the adapter shares mGradeLabelsArray with
     * loadGradeLabel.
     */
    public void initGrade(){
        mGradeLabelRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        mGradeLabelRecyclerView.addItemDecoration(new HorizontalAverageItemDecoration(
                getActivity(), 3, (int)getResources().getDimension(R.dimen.courses_centre_grade_item_width)
                , screenSize.x, 0, (int)getResources().getDimension(R.dimen.Plans_centre_grade_label_margin_bottom)));
        mGradeLabelAdapter = new LabelRecyclerViewAdapter(getActivity(), mGradeLabelsArray, R.layout.item_plans_centre_grade_label);
        mGradeLabelRecyclerView.setAdapter(mGradeLabelAdapter);
        mGradeLabelAdapter.setOnLabelSelectedListener(gradeLabelSelectedLsr);
    }

    /**
     * Sets up the horizontal subject row with a left-margin decoration. Its adapter shares
     * mSubjectsLabelArray, which loadSubjectByGrade refills.
     */
    public void initSubjectView(){
        mSubjectLabelRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mSubjectLabelRecyclerView.addItemDecoration(new FixedItemDecoration(getActivity(), (int)getResources().getDimension(R.dimen.plans_centre_label_margin_left), 0, 0, 0));
        mSubjectLabelAdapter = new LabelRecyclerViewAdapter(getActivity(), mSubjectsLabelArray, R.layout.item_plans_centre_label);
        mSubjectLabelRecyclerView.setAdapter(mSubjectLabelAdapter);
        mSubjectLabelAdapter.setOnLabelSelectedListener(subjectSelectedLsr);
    }

    /**
     * Sets up the vertical tutor list with dividers and extra padding before the first item. The
     * adapter is bound to the application's tutor list, which is emptied first. Mode BOTH lets a
     * pull down reload from index 0 and a pull up append after the loaded rows. The labels are set
     * only on the end loading layout, the one used for pulling up.
     */
    public void initTutorRecyclerView(){
        mTutorRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        int dividerHeight = (int)getResources().getDimension(R.dimen.default_interval_large);
        int firstHeight = (int)getResources().getDimension(R.dimen.default_interval_small);
        int divideColor = getResources().getColor(R.color.colorDefaultItemDivide);
        ListItemDivideDecoration listItemDivideDecoration = new ListItemDivideDecoration(dividerHeight, divideColor);
        listItemDivideDecoration.setFirstExtraPadding(firstHeight);
        mTutorRecyclerView.getRefreshableView().addItemDecoration(listItemDivideDecoration);
        mTutorData = MyApplication.getInstance().mTutorMienArray;
        mTutorData.clear();
        mTutorsAdapter = new TutorItemRecyclerViewAdapter(getContext(), TutorItemHolder.TutorShowMode.TUTOR_MIEN, mTutorData);
        mTutorsAdapter.setTutorItemClickListener(new OnTutorItemClickListener(getContext()));
        mTutorRecyclerView.getRefreshableView().setAdapter(mTutorsAdapter);

        mTutorRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        mTutorRecyclerView.setScrollingWhileRefreshingEnabled(false);
        ILoadingLayout loadingLayout = mTutorRecyclerView.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(getString(R.string.pull_refresh_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_refresh_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_refresh_release));
        mTutorRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Log.e("refresh", "pull down");
                // With no network, the refresh is closed at once; otherwise the refresh stays open
                // until a response handler calls onRefreshComplete.
                if(NetUtil.getNetworkState(getActivity()) == NetworkReceiver.NETWORK_NONE){
                    ToastUtil.showToast(R.string.no_network);
                    mTutorRecyclerView.onRefreshComplete();
                }
                else {
                    requestTutors(0);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Log.e("refresh", "pull up");
                if(NetUtil.getNetworkState(getActivity()) == NetworkReceiver.NETWORK_NONE){
                    ToastUtil.showToast(R.string.no_network);
                    mTutorRecyclerView.onRefreshComplete();
                }
                else {
                    // Starts at the number of rows already loaded. Example: with 10 tutors shown,
                    // startIndex is 10, so mIsAppend becomes true and the response is added after
                    // the existing rows.
                    requestTutors(mTutorData.size());
                }
            }
        });
    }

    /**
     * Closes any open pull-refresh, then shows NO_DATA for an empty list and otherwise hides the
     * tip.
     */
    private void onLoadSucceedFinish(){
        if(mTutorRecyclerView.isRefreshing()){
            mTutorRecyclerView.onRefreshComplete();
        }
        if(mTutorData.isEmpty()){
            showTip(TipType.NO_DATA);
        }else {
            showTip(TipType.NO_TIP);
        }
    }

    /**
     * The retry toast is shown only when a pull gesture was in progress. The TRY_AGAIN tip is
     * shown only for an empty list, so rows that are already loaded stay visible after a failure.
     */
    private void onLoadFailFinish(){
        if(mTutorRecyclerView.isRefreshing()){
            mTutorRecyclerView.onRefreshComplete();
            ToastUtil.showToast(getString(R.string.try_pull_again));
        }
        if(mTutorData.isEmpty()){
            showTip(TipType.TRY_AGAIN);
        }
    }

    private void cancelLastLoad(){
        // Cancels both request tags, then runs the failure path so any pull-refresh still spinning
        // is closed. Callers that show their own tip afterwards override the TRY_AGAIN tip this
        // may set. Before the view is made there is no list to close.
        VolleyAPI.getInstance().cancelRequest("getTutorMienMetadata");
        VolleyAPI.getInstance().cancelRequest("getTutorMienTutor");
        if (mTutorRecyclerView != null) {
            onLoadFailFinish();
        }
    }

    /**
     * Sends the user id with the metadata tag, and cancelLastLoad uses that tag to drop the
     * request.
     */
    private void requestMetadata(){
        VolleyAPI.getInstance().getCourseNav(MyApplication.getInstance().getMyUid(), "getTutorMienMetadata", responseMetadataLsr, responseMetadataErrorLsr);
    }

    /**
     * Without a network, it runs the failure path, shows the no-network tip (which empties the
     * list) and requeues the tutor tag so a later load retries.
     */
    private void requestTutors(int startIndex){
        if(NetUtil.getNetworkState(getActivity()) == NetworkReceiver.NETWORK_NONE){
            onLoadFailFinish();
            showTip(TipType.NO_NETWORK);
            addLoadRequestTag("getTutorMienTutor");
        }
        else {
            // Records whether this request appends, and the tutor response handler reads the flag.
            // Only one flag exists, so a newer request overwrites it.
            mIsAppend = startIndex > 0;
            int requestGradeId = -1;
            int requestSubjectId = -1;
            // A grade or subject id of 0 is sent as -1. Example: grade 0 and subject 12 are sent
            // as (-1, 12).
            if(currentGradeId != 0){
                requestGradeId = currentGradeId;
            }
            if(currentSubjectId != 0){
                requestSubjectId = currentSubjectId;
            }
            VolleyAPI.getInstance().getTutorList(MyApplication.getInstance().getMyUid(), requestGradeId, requestSubjectId
                    , -1, 5, startIndex, "getTutorMienTutor", responseTutorLsr, responseTutorErrorLsr);
        }
    }

    @Override
    public void onNetworkChange(int networkState) {
        Timber.v("netWorkChange state: " + networkState);
        switch (networkState) {
            case NetworkReceiver.NETWORK_NONE:
                cancelLastLoad();
                // The no-network tip clears the tutor list, so it is only shown when the list is
                // already empty, and never over a NO_DATA tip. Before the view is made, the first
                // load checks the network itself.
                if(mTutorData != null && currentTip != TipType.NO_DATA && mTutorData.isEmpty()) {
                    showTip(TipType.NO_NETWORK);
                }
                if(mTutorRecyclerView != null && mTutorRecyclerView.isRefreshing()){
                    mTutorRecyclerView.onRefreshComplete();
                }
                break;
            case NetworkReceiver.NETWORK_WIFI:
            case NetworkReceiver.NETWORK_MOBILE: {
                cancelLastLoad();
                // Three states: null means nothing was queued because tutors are already loaded
                // (or the view is not made yet, and the load queued at construction still waits),
                // true means metadata is queued, false means tutors are queued.
                Boolean isMetadataLoading = null;
                if (CourseNavUtil.getVersion() == 0) {
                    addLoadRequestTag("getTutorMienMetadata");
                    isMetadataLoading = true;
                } else if (mTutorData != null && mTutorData.isEmpty()) {
                    addLoadRequestTag("getTutorMienTutor");
                    isMetadataLoading = false;
                }
                // The load starts only while the fragment is visible and has a view. Otherwise the
                // queued tag waits for the next loadDataByAddedRequestTag call.
                if(getUserVisibleHint() && getView() != null) {
                    if(isMetadataLoading != null) {
                        if (isMetadataLoading) {
                            showTip(TipType.METADATA_LOADING);
                        } else {
                            showTip(TipType.TUTORS_LOADING);
                        }
                    }
                    loadDataByAddedRequestTag();
                }
            }
            break;
        }
    }

    /**
     * After a login, closes the login dialog if one is returned and queues the metadata tag. That
     * tag goes straight on to the tutor tag when metadata already exists, so the list reloads for
     * the logged-in user.
     */
    @Override
    public void onLogin() {
        LoginDialog dialog = LoginDialog.getInstance(getActivity(), LoginDialog.LoginMode.MODE_NO_LOGIN);
        if(dialog != null){
            dialog.dismiss();
        }
        addLoadRequestTag("getTutorMienMetadata");
        if(getUserVisibleHint() && getView() != null) {
            loadDataByAddedRequestTag();
        }
    }

    /**
     * Cancels both request tags when leaving, and closes any pull-refresh still open.
     */
    @Override
    public void onExit() {
        super.onExit();
        cancelLastLoad();
    }

    /**
     * Opens the grade popup only once metadata exists (version not 0). The popup is built on the
     * first open and reused after that. Unchecking the toggle, or checking it before metadata
     * exists, closes any popup that is showing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked && CourseNavUtil.getVersion() != 0){
            if(mGradePopupWindow == null) {
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_grade, null);
                View backgroud = root.findViewById(R.id.popup_window_background);
                backgroud.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGradePopupWindow.dismiss();
                    }
                });
                mGradeLabelRecyclerView = (RecyclerView)root.findViewById(R.id.grade_label_recycler_view);
                // Returns true so that touches no grade label takes are used up here and are not
                // passed up to the parent views.
                mGradeLabelRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                initGrade();
                mGradePopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                mGradePopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPopupDeleteBg)));
                mGradePopupWindow.setOutsideTouchable(true);
                mGradePopupWindow.setOnDismissListener(this);
            }
            // Marks the current grade in the grid each time the popup opens, so it matches any
            // grade chosen since the last open.
            mGradeLabelAdapter.setSelectedPosition(mGradeId2PositionMap.get(currentGradeId), false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Limit the drop-down to the screen space below the button
                Rect visibleFrame = new Rect();
                buttonView.getGlobalVisibleRect(visibleFrame);
                // Example: on a 1920 px tall screen with the toggle's bottom edge at 300 px, the
                // popup is 1620 px tall.
                int height = buttonView.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
                mGradePopupWindow.setHeight(height);
            }
            mGradePopupWindow.showAsDropDown(buttonView);
        }
        else if(mGradePopupWindow != null && mGradePopupWindow.isShowing()){
            mGradePopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        mSelectGrade.setChecked(false);
    }

    /**
     * Sets the whole screen state for one tip. The grade toggle is hidden until metadata exists.
     * currentTip is recorded for the retry listener and the network handler. The tip's click
     * listener is cleared every time and is set again only for the two retry tips, so other tips
     * cannot be clicked.
     */
    private void showTip(TipType tipType){
        if(CourseNavUtil.getVersion() == 0){
            mSelectGrade.setVisibility(View.GONE);
        }
        else {
            mSelectGrade.setVisibility(View.VISIBLE);
        }
        currentTip = tipType;
        if(mTip != null){
            mTip.setOnClickListener(null);
        }
        switch (tipType) {
            case NO_TIP:
                mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mTip.setVisibility(View.GONE);
                break;
            case NO_DATA:
                mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mTip.setText(getString(R.string.no_data));
                mTip.setVisibility(View.VISIBLE);
                break;
            // NO_NETWORK also empties the tutor list. The subject row stays visible only if it has
            // labels.
            case NO_NETWORK:
                if(mSubjectLabelAdapter.getItemCount() == 0){
                    mSubjectLabelRecyclerView.setVisibility(View.GONE);
                }
                else {
                    mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                }
                mLoading.setVisibility(View.GONE);
                mTip.setText(getString(R.string.no_network));
                mTip.setVisibility(View.VISIBLE);
                mTutorData.clear();
                mTutorsAdapter.notifyDataSetChanged();
                break;
            case TUTORS_LOADING:
                mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mTip.setVisibility(View.GONE);
                break;
            case TRY_AGAIN:
                mSubjectLabelRecyclerView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mTip.setVisibility(View.VISIBLE);
                mTip.setText(getString(R.string.try_again));
                mTip.setOnClickListener(tryAgainTipClickLsr);
                break;
            case METADATA_LOADING:
                mSubjectLabelRecyclerView.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mTip.setVisibility(View.GONE);
                break;
            case METADATA_REQUEST_TRY_AGAIN:
                mSubjectLabelRecyclerView.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mTip.setVisibility(View.VISIBLE);
                mTip.setText(getString(R.string.try_again));
                mTip.setOnClickListener(tryAgainTipClickLsr);
                break;
        }
    }

    /**
     * Cancels any requests still running for this fragment as it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLastLoad();
    }

    /**
     * Returns false for a null array or any index outside 0 to length - 1.
     */
    public boolean checkBoundary(int[] array, int index){
        return array != null && index >= 0 && index < array.length;
    }

    /**
     * Same check for a collection, using its size.
     */
    public boolean checkBoundary(Collection array, int index){
        return array != null && index >= 0 && index < array.size();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one passed to gotoTutorForResult below; a changed result
        // redraws the list.
        if(requestCode == ConstantCode.REQUEST_CODE_OPEN_TUTOR_SHOW && resultCode == ConstantCode.RESULT_CODE_TUTOR_SHOW_CHANGE){
            mTutorsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The screen states that showTip can show; the two TRY_AGAIN kinds differ in which request a
     * tap retries.
     */
    enum TipType{
        NO_DATA, NO_NETWORK, NO_TIP,
        TUTORS_LOADING, TRY_AGAIN,
        METADATA_LOADING, METADATA_REQUEST_TRY_AGAIN
    }

    /**
     * currentTip is null until the first showTip call. mIsAppend is set by each tutor request and
     * read by its response.
     */
    TipType currentTip;
    boolean mIsAppend = false;

    /**
     * A tap on a retry tip reloads tutors from index 0, or fetches the metadata again for a failed
     * metadata request. Any other tip does nothing here.
     */
    private View.OnClickListener tryAgainTipClickLsr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (currentTip) {
                case TRY_AGAIN:
                    cancelLastLoad();
                    showTip(TipType.TUTORS_LOADING);
                    requestTutors(0);
                    break;
                case METADATA_REQUEST_TRY_AGAIN:
                    VolleyAPI.getInstance().cancelRequest("getTutorMienMetadata");
                    showTip(TipType.METADATA_LOADING);
                    requestMetadata();
                    break;
            }
        }
    };

    /**
     * Handles the metadata response. It stops if the activity is finishing. It compares the parsed
     * status with the success status string. On success, it stores the data in CourseNavUtil, then
     * queues and runs the tutor tag. A parse error or any other status shows the metadata retry
     * tip, and the system-time error status is also shown as a toast.
     */
    Response.Listener<String> responseMetadataLsr = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Timber.v("---getTutorMienMetaData---"+response);
            if(getActivity().isFinishing()){
                Timber.v("---response stop when finishing");
                return;
            }
            String reponseStatusString = JsonUtil.parseResponseStatusJson(response);
            if (reponseStatusString.equals("\u6210\u529f\u8fd4\u56de\u8bf7\u6c42\u7ed3\u679c")) {
                try {
                    CourseNavUtil.parseJson(response);
                    showTip(TipType.NO_TIP);
                    addLoadRequestTag("getTutorMienTutor");
                    loadDataByAddedRequestTag();
                }
                catch (Exception e){
                    e.printStackTrace();
                    showTip(TipType.METADATA_REQUEST_TRY_AGAIN);
                }
            }
            else {
                if(reponseStatusString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_SYSTEM_TIME_ERROR)){
                    ToastUtil.showToast(reponseStatusString);
                }
                showTip(TipType.METADATA_REQUEST_TRY_AGAIN);
            }
        }
    };

    /**
     * A network-level failure of the metadata request also shows the metadata retry tip.
     */
    Response.ErrorListener responseMetadataErrorLsr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showTip(TipType.METADATA_REQUEST_TRY_AGAIN);
        }
    };

    /**
     * Runs the failure path and requeues the tutor tag so the next tag-driven load retries the
     * request.
     */
    Response.ErrorListener responseTutorErrorLsr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onLoadFailFinish();
            addLoadRequestTag("getTutorMienTutor");
        }
    };

    /**
     * Handles the tutor response. For a non-append request the list is cleared before the status
     * is checked, so a failed reload leaves it empty and onLoadFailFinish then shows TRY_AGAIN. An
     * empty page shows the no-more toast only when rows are already loaded. Example: 10 rows and
     * an empty page give the toast; 0 rows give the NO_DATA tip instead.
     */
    Response.Listener<String> responseTutorLsr = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Timber.v("---getTutorMienTutor---" + response);
            if(getActivity().isFinishing()){
                Timber.v("---response stop when finishing");
                return;
            }
            if(!mIsAppend) {
                mTutorData.clear();
            }
            String responseString = JsonUtil.parseResponseStatusJson(response);
            if(responseString.equals("\u6210\u529f\u8fd4\u56de\u8bf7\u6c42\u7ed3\u679c")){
                ArrayList<TutorInfo> tutorInfos = JsonUtil.parseTutorInfoArrayJson(response);
                if(tutorInfos == null || tutorInfos.isEmpty()){
                    if(!mTutorData.isEmpty()){
                        ToastUtil.showToast(R.string.no_more);
                    }
                }
                else {
                    mTutorData.addAll(tutorInfos);
                    Timber.i("getTutorMienTutor", "TutorMien:"+tutorInfos.size());
                }
                onLoadSucceedFinish();
            }
            else {
                if(responseString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_SYSTEM_TIME_ERROR)){
                    ToastUtil.showToast(responseString);
                }
                onLoadFailFinish();
                addLoadRequestTag("getTutorMienTutor");
                Timber.i("getTutorMienTutor", "PlanCentre:"+response);
            }
            // Refreshes the list adapter after every branch that gets past the finishing check,
            // including the failure branch, which may have cleared the list.
            mTutorsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Opens the tutor page for a result with the request code checked in onActivityResult. A tap
     * on the play control passes true where a tap on the item passes false, and false is returned
     * in both cases.
     */
    private class OnTutorItemClickListener extends OnNeedLoginItemClickListener<TutorInfo>{

        public OnTutorItemClickListener(Context context) {
            super(context);
        }

        @Override
        public boolean onNeedLoginItemClick(View view, TutorInfo data) {
            switch (view.getId()){
                case R.id.tutor_item:
                    RedirectUtil.gotoTutorForResult(TutorsMienFragment.this, data, false, ConstantCode.REQUEST_CODE_OPEN_TUTOR_SHOW);
                    break;
                case R.id.tutor_mien_play:
                    RedirectUtil.gotoTutorForResult(TutorsMienFragment.this, data, true, ConstantCode.REQUEST_CODE_OPEN_TUTOR_SHOW);
                    break;
            }
            return false;
        }
    }

}
