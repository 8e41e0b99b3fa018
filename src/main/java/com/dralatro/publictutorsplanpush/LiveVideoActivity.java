/*
 * Builds the player from the start extras. In live mode it then runs a chain of callbacks:
 * getUserSig leads to IM login, login to joining the room named by the live id, and the join to
 * listener setup and a join message. Incoming chat reaches refreshText and its siblings, which
 * fill the message list and the danmaku. Polling through callBackOk keeps playback, the notice and
 * the input controls in step with the live state. onDestroy undoes all of it.
 */
package com.dralatro.publictutorsplanpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alivc.player.AliVcMediaPlayer;
import com.dralatro.Receiver.LiveChartStatusChangeReceiver;
import com.dralatro.Receiver.LiveChartStatusReceiverHelper;
import com.dralatro.adapter.LiveFaceAdapter;
import com.dralatro.adapter.LiveMessageAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.OnFaceItemClickListener;
import com.dralatro.danmaku.DanmakuHelper;
import com.dralatro.data.LiveInfo;
import com.dralatro.data.LiveMessage;
import com.dralatro.helper.PollingHelper;
import com.dralatro.im.presenters.IMPresenter;
import com.dralatro.im.utils.Constants;
import com.dralatro.im.viewinterface.IMView;
import com.dralatro.pool.LiveMessagePool;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.LiveUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.widget.CustomImeBackEditText;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The live room. Mode 1 plays this week's live (MyApplication.getLiveInfo()) with its chat room,
 * danmaku and live-state polling; mode 2 plays the recorded video of a past live, without chat.
 */
public class LiveVideoActivity extends BaseActivity implements View.OnClickListener, IMView,
        OnFaceItemClickListener, CustomImeBackEditText.OnImeBackClickListener,
        PollingHelper.PollingLiveStatusCallback, LiveChartStatusChangeReceiver.OnLiveChartStatusChangeListener {

    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    private static final String LIVE_MODE = "live_mode";
    private static final String LIVE_ID = "live_id";
    /**
     * definitionIndex picks from this array; it starts at 1, so the first stream is SD, and each
     * tap moves it on 1, 2, 0, 1.
     */
    private static final String[] DEFINITIONS = {LiveUtil.DEFINITION_LD, LiveUtil.DEFINITION_SD, LiveUtil.DEFINITION_HD};

    private int liveMode;
    private String liveId;
    private LiveInfo liveInfo;
    private int definitionIndex = 1;
    /**
     * Holds the last polled state. It starts at 1 so that the first play() in onCreate goes ahead;
     * in mode 2 nothing polls, so it stays 1.
     */
    private int liveStatus = 1;
    /**
     * Set once the chat room is joined; onDestroy sends the leave message only then.
     */
    private boolean joined;

    private AliVcMediaPlayer mPlayer;
    private DanmakuHelper danmakuHelper;
    private IMPresenter imPresenter;
    private PollingHelper pollingHelper;
    private LiveChartStatusReceiverHelper chartStatusReceiverHelper;
    private LiveMessageAdapter liveMessageAdapter;
    private RecyclerView messageList;
    private RecyclerView faceList;
    private CustomImeBackEditText input;
    private TextView definition;
    private TextView notice;
    private View goBack, face, praise, send;

    /**
     * Mode 1 plays the live from MyApplication's live info and ignores id; any other mode plays
     * the recording of the live with this id.
     */
    public static void start(Context context, int liveMode, String id) {
        Intent intent = new Intent(context, LiveVideoActivity.class);
        intent.putExtra(LIVE_MODE, liveMode);
        intent.putExtra(LIVE_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video);
        liveMode = getIntent().getIntExtra(LIVE_MODE, 1);
        liveId = getIntent().getStringExtra(LIVE_ID);
        liveInfo = MyApplication.getInstance().getLiveInfo();
        goBack = findViewById(R.id.go_back);
        definition = (TextView) findViewById(R.id.live_definition);
        notice = (TextView) findViewById(R.id.live_notice);
        goBack.setOnClickListener(this);
        definition.setOnClickListener(this);
        // The player is built and started before the mode check so both modes play; definition
        // must already be found, since play() writes its label.
        mPlayer = new AliVcMediaPlayer(this, (SurfaceView) findViewById(R.id.live_surface));
        play();
        // Without live info, even mode 1 gets no chat, and none of the chat, polling or receiver
        // fields below are set. Later code checks pollingHelper or imPresenter for null to tell
        // these cases apart.
        if (liveMode != 1 || liveInfo == null) {
            findViewById(R.id.live_chat).setVisibility(View.GONE);
            return;
        }
        danmakuHelper = new DanmakuHelper(this, (DanmakuView) findViewById(R.id.live_danmaku));
        messageList = (RecyclerView) findViewById(R.id.live_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        liveMessageAdapter = new LiveMessageAdapter(this);
        messageList.setAdapter(liveMessageAdapter);
        faceList = (RecyclerView) findViewById(R.id.live_face_list);
        faceList.setLayoutManager(new GridLayoutManager(this, 7));
        LiveFaceAdapter liveFaceAdapter = new LiveFaceAdapter(this);
        liveFaceAdapter.setOnFaceItemClickListener(this);
        faceList.setAdapter(liveFaceAdapter);
        input = (CustomImeBackEditText) findViewById(R.id.live_input);
        input.setOnImeBackClickListener(this);
        face = findViewById(R.id.live_face);
        praise = findViewById(R.id.live_praise);
        send = findViewById(R.id.live_send);
        face.setOnClickListener(this);
        praise.setOnClickListener(this);
        send.setOnClickListener(this);
        pollingHelper = new PollingHelper();
        chartStatusReceiverHelper = new LiveChartStatusReceiverHelper(this);
        chartStatusReceiverHelper.setOnLiveChartStatusChangeListener(this);
        // Both receivers are registered here and undone in onDestroy under the imPresenter check.
        chartStatusReceiverHelper.register();
        registerReceiver(hostLeaveReceiver, new IntentFilter(Constants.ACTION_HOST_LEAVE));
        imPresenter = new IMPresenter(this, this);
        // This starts the sign-in chain, which goes on in getUserSigSuccess.
        imPresenter.getUserSig(MyApplication.getInstance().getMyUid());
    }

    private void play() {
        String definitionName = DEFINITIONS[definitionIndex];
        definition.setText(LiveUtil.getDefinitionName(definitionName));
        // Mode 2 builds the playback url from liveId. Mode 1 builds it from the live label, or
        // gets no url without live info.
        String url = liveMode != 1 ? LiveUtil.getLivePlaybackUrl(liveId, definitionName)
                : liveInfo != null ? LiveUtil.getLiveUrl(liveInfo.liveLabel, definitionName) : null;
        // Only a url while on air restarts playback; the old stream is stopped before the new one
        // is prepared.
        if (url != null && liveStatus == 1) {
            mPlayer.stop();
            mPlayer.prepareAndPlay(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == goBack) {
            onBackPressed();
        } else if (v == definition) {
            // Moves to the next of the three definitions and restarts the stream at it.
            definitionIndex = (definitionIndex + 1) % DEFINITIONS.length;
            play();
        } else if (v == face) {
            faceList.setVisibility(faceList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == praise) {
            imPresenter.sendCustomMessageRb(Constants.RB_MSG_ACTION_PRAISE, "");
        } else if (v == send) {
            // Blank or whitespace-only input sends nothing and leaves the field as it is.
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                imPresenter.sendCustomMessageRb(Constants.RB_MSG_ACTION_TEXT, text);
                input.setText("");
            }
        }
    }

    @Override
    public void onFaceItemClick(String face) {
        input.getText().insert(input.getSelectionStart(), face);
    }

    @Override
    public void onImeBackClick() {
        faceList.setVisibility(View.GONE);
    }

    /**
     * Builds one chat line from a pooled LiveMessage, adds it, scrolls to it and returns it, so
     * refreshText can show the same object as a danmaku.
     */
    private LiveMessage addMessage(String nickName, int uid, String headPic, String identity, String content) {
        // A full list drops its oldest message for the new one.
        if (liveMessageAdapter.isFull()) {
            LiveMessagePool.INSTANCE.recycle(liveMessageAdapter.getLiveMessage(0));
        }
        LiveMessage liveMessage = LiveMessagePool.INSTANCE.obtain();
        liveMessage.userName = nickName;
        liveMessage.userId = String.valueOf(uid);
        liveMessage.userAvatar = headPic;
        liveMessage.identity = identity;
        liveMessage.messageContent = content;
        liveMessageAdapter.addLiveMessage(liveMessage);
        messageList.scrollToPosition(liveMessageAdapter.getItemCount() - 1);
        return liveMessage;
    }

    @Override
    public void refreshText(String nickName, int uid, String headPic, int role, String msg) {
        // Only text messages become danmaku; likes, joins and leaves appear in the list alone, as
        // system lines.
        danmakuHelper.addDanmaku(addMessage(nickName, uid, headPic, LiveMessage.getLiveMessageIdentity(role), msg), true);
    }

    @Override
    public void refreshLike(String nickName, int uid, String headPic, int role) {
        addMessage(nickName, uid, headPic, LiveMessage.SYSTEM_IDENTITY, getString(R.string.live_like, nickName));
    }

    @Override
    public void refreshJoin(String nickName, int uid, String headPic, int role) {
        addMessage(nickName, uid, headPic, LiveMessage.SYSTEM_IDENTITY, getString(R.string.live_join, nickName));
    }

    @Override
    public void refreshLeave(String nickName, int uid, String headPic, int role) {
        addMessage(nickName, uid, headPic, LiveMessage.SYSTEM_IDENTITY, getString(R.string.live_leave, nickName));
    }

    @Override
    public void getUserSigSuccess(String usersig) {
        // Logs in to IM with the user id as a string and the fetched signature.
        imPresenter.imLogin(String.valueOf(MyApplication.getInstance().getMyUid()), usersig);
    }

    @Override
    public void getUserSigFail(int code) {
        // Not logged in is handled the same way as in polling, by logging in again. Code 2 shows
        // the no-network toast and any other code the load-failure one.
        if (code == ConstantCode.NOT_LOGIN) {
            callBackError(code);
        } else {
            ToastUtil.showToast(code == 2 ? R.string.no_network : R.string.tip_load_fail);
        }
    }

    @Override
    public void loginSuccess() {
        // Joins the room named by the live id. liveInfo is set here, since the chain only starts
        // when it was present.
        imPresenter.joinChatRoom(String.valueOf(liveInfo.liveId));
    }

    @Override
    public void loginFail() {
        ToastUtil.showToast(R.string.tip_load_fail);
    }

    @Override
    public void joinSuccess() {
        joined = true;
        // Message listeners start once the join succeeds, and the join message goes out after
        // them.
        imPresenter.initTIMListener(String.valueOf(liveInfo.liveId));
        imPresenter.sendCustomMessageRb(Constants.RB_MSG_ACTION_JOIN, "");
    }

    @Override
    public void joinFail() {
        ToastUtil.showToast(R.string.tip_load_fail);
    }

    @Override
    public void logoutSuccess() {
    }

    @Override
    public void logoutFail() {
    }

    /**
     * live_status: 0 not begun, 1 on air, 2 over; only on air plays. action 1: the host restarted
     * the stream, which is loaded again. shutup 1: this user may neither chat nor like.
     */
    @Override
    public void callBackOk(int live_status, int action, int shutup) {
        // Was 0, now 1 with action 0: reload. Was 1, now 1 with action 1: reload. Was 1, now 1
        // with action 0: playback is left alone.
        boolean reload = live_status == 1 && (liveStatus != 1 || action == 1);
        liveStatus = live_status;
        if (reload) {
            play();
        } else if (live_status != 1) {
            mPlayer.stop();
        }
        notice.setVisibility(live_status == 1 ? View.GONE : View.VISIBLE);
        // The text is set even while the notice is hidden; 0 reads not started, and any other
        // value reads ended.
        notice.setText(live_status == 0 ? R.string.live_not_start : R.string.live_end);
        // shutup 0 enables input, send and like; any other value disables them and swaps the hint.
        input.setEnabled(shutup == 0);
        send.setEnabled(shutup == 0);
        praise.setEnabled(shutup == 0);
        input.setHint(shutup == 0 ? R.string.live_input_hint : R.string.live_shutup);
    }

    @Override
    public void callBackError(int errno) {
        // Only not-logged-in is handled: polling stops, then the account is cleared and login
        // opens again. Other errors are ignored.
        if (errno == ConstantCode.NOT_LOGIN) {
            pollingHelper.stopPollingLiveStatus();
            LoginUtil.clearAccountInfoAndReLogin(this);
        }
    }

    @Override
    public void OnUserForceOffline() {
        finish();
    }

    /**
     * Closes the room when the host leaves; it is registered only in live mode.
     */
    private BroadcastReceiver hostLeaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only while the screen is in front. pollingHelper is set only when liveInfo
        // is, so liveInfo is non-null here.
        if (pollingHelper != null) {
            pollingHelper.startPollingLiveStatus(MyApplication.getInstance().getMyUid(), liveInfo.liveCourseId, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pollingHelper != null) {
            pollingHelper.stopPollingLiveStatus();
        }
    }

    @Override
    protected void onDestroy() {
        // imPresenter is set only together with the receivers and the danmaku helper, so one check
        // covers releasing them all.
        if (imPresenter != null) {
            if (joined) {
                // Sent before logout, while the IM session still exists.
                imPresenter.sendCustomMessageRb(Constants.RB_MSG_ACTION_LEAVE, "");
            }
            imPresenter.cancelGetUserSig();
            imPresenter.imLogout();
            imPresenter.onDestroy();
            chartStatusReceiverHelper.unregister();
            unregisterReceiver(hostLeaveReceiver);
            danmakuHelper.release();
        }
        // The player exists in every mode and is stopped and destroyed before the base class runs.
        mPlayer.stop();
        mPlayer.destroy();
        super.onDestroy();
    }
}
