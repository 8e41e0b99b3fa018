/*
 * Shows a ranking list titled for the user's grade under a collapsing app bar, whose header shows
 * the first-ranked user's cover, name and avatar. A nested RequestPromptHelper subclass sends the
 * ranking request, refills two shared lists in place and refreshes the adapter. The adapter
 * reports item clicks and praise clicks back to this activity. Praise is shown at once and undone
 * if it fails. An item click stores the entry in the application object and opens the user page
 * for a result; a cover path returned from there is written into every matching entry and, for the
 * leader, into the header. Login, logout and connectivity callbacks restart, cancel or clear the
 * request by its shared tag.
 */
package com.dralatro.publictutorsplanpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.adapter.RankingRecyclerViewAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.OnRankingItemClickListener;
import com.dralatro.callback.RecyclerViewPromptObserver;
import com.dralatro.data.RankingInfo;
import com.dralatro.helper.RequestPromptHelper;
import com.dralatro.utils.GradeUtil;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.RedirectUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

public class RankingActivity extends MonitorActivity implements AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener, OnRankingItemClickListener {

    private Context mContext;

    Toolbar toolbar;
    View goBackStretch;
    TextView goBackShrink;

    ImageView coverView;
    TextView coverTip;
    ImageView firstAvatarView;
    TextView title;

    RecyclerView rankingList;
    RankingRecyclerViewAdapter rankingListAdapter;
    RequestPromptHelper rankingListRequestPromptHelper;

    /**
     * Request code for opening the user page from an item click; onActivityResult acts only when
     * both this and RESULT_CODE_SETTING_COVER match.
     */
    private final int REQUEST_CODE_SETTING_COVER = 2;
    private final int RESULT_CODE_SETTING_COVER = 3;
    /**
     * Intent extra that carries the new cover path back in the result.
     */
    private final String RESULT_EXTRA_KEY = "coverPath";

    /**
     * Both lists go to the adapter at construction and are only cleared and refilled in place
     * here, each change followed by a notify call; the offsets passed to updateRankingCover put
     * myRankingInfos ahead of rankingInfos in adapter positions.
     */
    ArrayList<RankingInfo> rankingInfos = new ArrayList<>();
    ArrayList<RankingInfo> myRankingInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        mContext = this;

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        rankingList = (RecyclerView) findViewById(R.id.ranking_list);
        rankingListAdapter = new RankingRecyclerViewAdapter(this, rankingInfos, myRankingInfos);
        rankingListAdapter.setOnRankingItemClickListener(this);
        rankingList.setAdapter(rankingListAdapter);
        rankingList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Every load in this class calls startRequest with offset 0 and isPull false;
        // onStartRequest ignores the offset and always asks with -1, so each load fetches the
        // whole ranking.
        rankingListRequestPromptHelper = new RankingRequestPromptHelper(this
                , rankingListAdapter.getFooterPromptChangeObserver());
        rankingListAdapter.setRequestRankingAgainClickLsr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry control in the list restarts the same full load.
                rankingListRequestPromptHelper.startRequest(0, false);
            }
        });

        coverView = (ImageView) findViewById(R.id.cover_view);
        coverTip = (TextView) findViewById(R.id.cover_prompt);
        firstAvatarView = (ImageView) findViewById(R.id.first_avatar);
        title = (TextView) findViewById(R.id.title);
        goBackStretch = findViewById(R.id.go_back_stretch);
        goBackStretch.setOnClickListener(this);
        goBackShrink = (TextView) findViewById(R.id.go_back_shrink);
        goBackShrink.setOnClickListener(this);

        // One title string serves both the collapsed back button and the expanded header title.
        String titleString = getString(R.string.week_rank_title,
                GradeUtil.getGradeString(MyApplication.getInstance().getGradeId()));
        goBackShrink.setText(titleString);
        title.setText(titleString);

        rankingListRequestPromptHelper.startRequest(0, false);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The toolbar is visible only when the bar is fully collapsed; with a total scroll range
        // of 300, offsets 0 and -150 hide it and -300 shows it.
        if (verticalOffset == 0) {
            toolbar.setVisibility(View.GONE);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == goBackStretch || v == goBackShrink) {
            onBackPressed();
        }
    }

    @Override
    public void OnRankingItemClick(RankingInfo rankInfo) {
        // The entry is kept in the application object because onActivityResult reads it back from
        // there to apply a returned cover.
        MyApplication.getInstance().selectedRankingInfo = rankInfo;
        RedirectUtil.gotoUserPagerForResult(this, REQUEST_CODE_SETTING_COVER);
    }

    @Override
    public void OnRankingGivePraiseClick(final RankingInfo rankingInfo, final int adapterPosition) {
        // The item is marked liked and redrawn before the request so the tap shows at once; each
        // failure path below sets it back to 0.
        rankingInfo.liked_status = 1;
        rankingListAdapter.notifyItemChanged(adapterPosition);
        // The boolean result is checked after the call; false leads to the same rollback as a
        // failed response.
        boolean isSend = VolleyAPI.getInstance().postLikeBillboard(
                MyApplication.getInstance().getMyUid(), rankingInfo.id,
                "postRankingBillGivePraise"
                , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.v("---getRanking---" + response);
                        String responseString = JsonUtil.parseResponseStatusJson(response);
                        // Only the first status string counts as success and raises the like
                        // count; the second shows its message and leaves the item liked; any other
                        // status is shown and rolls the state back.
                        if (responseString.equals("\u6210\u529f\u8fd4\u56de\u8bf7\u6c42\u7ed3\u679c")) {
                            rankingInfo.likes++;
                            rankingInfo.liked_status = 1;
                            rankingListAdapter.notifyItemChanged(adapterPosition);
                        } else if (responseString.equals("\u5df2\u7ecf\u70b9\u8d5e\u4e86\u54e6")) {
                            ToastUtil.showToast(responseString);
                        } else {
                            ToastUtil.showToast(responseString);
                            rankingInfo.liked_status = 0;
                            rankingListAdapter.notifyItemChanged(adapterPosition);
                        }
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error shows a fixed message and undoes the optimistic like.
                        ToastUtil.showToast("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        rankingInfo.liked_status = 0;
                        rankingListAdapter.notifyItemChanged(adapterPosition);
                    }
                });
        if (!isSend) {
            ToastUtil.showToast("\u6ca1\u6709\u7f51\u7edc\u54e6\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
            rankingInfo.liked_status = 0;
            rankingListAdapter.notifyItemChanged(adapterPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with another result code, no data or no cover extra changes nothing.
        if (resultCode == RESULT_CODE_SETTING_COVER) {
            switch (requestCode) {
                case REQUEST_CODE_SETTING_COVER:
                    if (data == null) {
                        return;
                    }
                    String coverPath = data.getStringExtra(RESULT_EXTRA_KEY);
                    if (coverPath != null) {
                        RankingInfo targetRankingInfo = MyApplication.getInstance().selectedRankingInfo;
                        targetRankingInfo.cover = coverPath;
                        // The personal list starts at adapter position 0 and the main list starts
                        // after it, so the main list's offset is the personal list's size.
                        updateRankingCover(targetRankingInfo, myRankingInfos, 0);
                        updateRankingCover(targetRankingInfo, rankingInfos, myRankingInfos.size());
                        // The header shows only the leader's cover, so it is reloaded only when
                        // the edited user is first in the main list.
                        if (rankingInfos.size() > 0 && targetRankingInfo.uid == rankingInfos.get(0).uid) {
                            setCoverView(targetRankingInfo.cover);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Each adapter position is offset plus list index; with one personal entry and a match at
     * index 2 of the main list, position 3 is refreshed.
     */
    private void updateRankingCover(RankingInfo target, ArrayList<RankingInfo> rankingArray, int adapterOffset) {
        for (int i = 0; i < rankingArray.size(); i++) {
            RankingInfo userRanking = rankingArray.get(i);
            // Matching is by uid, so every entry for that user in the list is updated, not just
            // the first.
            if (userRanking.uid == target.uid) {
                userRanking.cover = target.cover;
                rankingListAdapter.notifyItemChanged(adapterOffset + i);
            }
        }
    }

    /**
     * Supplies the ranking request and handles its success and failure on behalf of the activity's
     * shared lists and header.
     */
    class RankingRequestPromptHelper extends RequestPromptHelper {
        public RankingRequestPromptHelper(Activity activity, RecyclerViewPromptObserver observer) {
            super(activity, observer);
        }

        @Override
        protected boolean onRequestSuccess(boolean isAppend, String response) {
            Timber.i("getRankingBillRanking succeed " + response);
            // Both lists are emptied before parsing, so a reload replaces the old ranking;
            // isAppend is not used.
            rankingInfos.clear();
            myRankingInfos.clear();

            JsonUtil.parseRankingInfoArrayJson(response, rankingInfos, myRankingInfos);

            // The header is set only when the main list has entries; otherwise it keeps whatever
            // it showed before.
            if (!rankingInfos.isEmpty()) {
                RankingInfo rankingFirst = rankingInfos.get(0);
                setCoverView(rankingFirst.cover);
                coverTip.setText(getString(R.string.rank_first, rankingFirst.realName));

                if (rankingFirst.avatar != null) {
                    Picasso.with(mContext).load(rankingFirst.avatar)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.avast_default_small)
                            .error(R.mipmap.avast_default_small)
                            .fit().into(firstAvatarView);
                }
            }
            rankingListAdapter.notifyDataSetChanged();
            // Returns true only when both lists came back empty.
            return rankingInfos.isEmpty() && myRankingInfos.isEmpty();
        }

        @Override
        protected boolean onStartRequest(int startOffset, boolean isPull, Response.Listener<String> responseLsr
                , Response.ErrorListener errorListener) {
            // Returns whether the request was sent; its tag is the one cancelled in onExit and
            // onDestroy.
            return VolleyAPI.getInstance().getStudyBillboard(
                    MyApplication.getInstance().getMyUid(), -1,
                    "getRankingBillRanking"
                    , responseLsr, errorListener);
        }

        @Override
        protected void onRequestFail(String failString, boolean isAppend, boolean isPull) {
            super.onRequestFail(failString, isAppend, isPull);
            Timber.v("---requestRanking---" + failString);
            // When the failure reports an expired login, the main list is cleared so the old
            // ranking is no longer shown.
            if (failString.equals(JsonUtil.ResponseStatus.REQUEST_FAIL_LOGIN_OUT_DATE)) {
                if (!rankingInfos.isEmpty()) {
                    rankingInfos.clear();
                    rankingListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads the cover from a local file if it exists, otherwise from the given url.
     */
    private void setCoverView(String url) {
        RequestCreator requestCreator;
        // A null or empty url loads only the primary color into the cover.
        if (url != null && !url.isEmpty()) {
            // A url that names an existing file, such as a cover path returned from the user page,
            // is read from disk; anything else is loaded as a url.
            File localFile = new File(url);
            if (localFile.exists()) {
                requestCreator = Picasso.with(mContext).load(localFile);
            } else {
                requestCreator = Picasso.with(mContext).load(url);
            }
            requestCreator
                    .placeholder(R.color.colorPrimary)
                    .error(R.color.colorPrimary)
                    .config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .fit()
                    .into(coverView);
        } else {
            Picasso.with(mContext)
                    .load(R.color.colorPrimary)
                    .error(R.color.colorPrimary)
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .into(coverView);
        }
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // A new login reloads the ranking for that user.
        rankingListRequestPromptHelper.startRequest(0, false);
    }

    @Override
    public void onExit() {
        super.onExit();
        // The pending request is cancelled before clearing, so a late response cannot refill the
        // list after logout.
        VolleyAPI.getInstance().cancelRequest("getRankingBillRanking");
        if (!rankingInfos.isEmpty()) {
            rankingInfos.clear();
            rankingListAdapter.notifyDataSetChanged();
        }
        rankingListRequestPromptHelper.notifyUserExit();
    }

    @Override
    public void onNetworkChange(int networkState) {
        super.onNetworkChange(networkState);
        // Any connected state reloads, but only when the ranking is empty, so loaded data is not
        // fetched again.
        if (networkState != NetworkReceiver.NETWORK_NONE) {
            if (rankingInfos.isEmpty()) {
                rankingListRequestPromptHelper.startRequest(0, false);
            }
        } else {
            // With no connection the helper is told whether the list is empty, so it can decide
            // how to show the state.
            rankingListRequestPromptHelper.notifyNetworkChange(networkState,
                    rankingInfos.isEmpty());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops a response from arriving after the activity is gone.
        VolleyAPI.getInstance().cancelRequest("getRankingBillRanking");
    }
}
