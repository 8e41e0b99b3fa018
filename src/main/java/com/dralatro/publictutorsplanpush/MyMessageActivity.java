/*
 * Shows the logged-in user's stored push messages in a vertical list and lets the user clear them.
 * The list is reloaded from the local message database at start and again whenever the push-change
 * receiver fires. The adapter is given mdatas itself, so loadData changes that list in place and
 * callers then call notifyDataSetChanged. The receiver helper is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.dralatro.publictutorsplanpush;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralatro.adapter.MyMessageRecyclerViewAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.data.MsgInfo;
import com.dralatro.database.MsgDBHelper;
import com.dralatro.jpush.JPushChangeReceiver;
import com.dralatro.jpush.JPushChangeReceiverHelper;

import java.util.ArrayList;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener{

    Context mContext;
    TextView mClear;
    TextView mGoBack;
    TextView mNoMessage;
    RecyclerView mMessageList;

    ArrayList<MsgInfo> mdatas;
    MyMessageRecyclerViewAdapter messageAdapter;

    JPushChangeReceiverHelper mJPushChangeReceiverHelper;

    private JPushChangeReceiver.OnJPushChangeListener mJPushChangeListener = new JPushChangeReceiver.OnJPushChangeListener() {

        @Override
        public void onJPushChange() {
            // loadData refills mdatas in place, and the notify call makes the adapter redraw from
            // it.
            loadData();
            messageAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);

        mClear = (TextView) findViewById(R.id.clear_message);
        mClear.setOnClickListener(this);
        mGoBack = (TextView) findViewById(R.id.go_back);
        mGoBack.setOnClickListener(this);
        mNoMessage = (TextView) findViewById(R.id.no_message);

        mContext = this;

        mdatas = new ArrayList<>();
        // This must run after mNoMessage is looked up, because loadData sets that view's
        // visibility.
        loadData();

        mMessageList = (RecyclerView) findViewById(R.id.message_list);
        messageAdapter = new MyMessageRecyclerViewAdapter(this, mdatas);
        mMessageList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mMessageList.setAdapter(messageAdapter);
        mJPushChangeReceiverHelper = new JPushChangeReceiverHelper(this);
        mJPushChangeReceiverHelper.register();
        mJPushChangeReceiverHelper.setOnJPushChangeListener(mJPushChangeListener);
    }

    /**
     * The list is replaced only when the user is logged in and the query returns at least one
     * message; a null or empty result leaves the current contents as they are. The empty-tip
     * visibility then follows whatever mdatas holds.
     */
    private void loadData() {
        if(MyApplication.getInstance().isLogin()) {
            MsgInfo[] msgInfos = MsgDBHelper.getInstance().queryMsgs(MyApplication.getInstance().getMyUid());
            if(msgInfos != null && msgInfos.length > 0) {
                mdatas.clear();
                for (MsgInfo msgInfo : msgInfos) {
                    mdatas.add(msgInfo);
                }
            }
        }

        if(mdatas == null || mdatas.isEmpty()) {
            mNoMessage.setVisibility(View.VISIBLE);
        } else {
            mNoMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == mClear) {
            // The in-memory list and empty tip are updated at once; the database rows for the user
            // are deleted only if a user is logged in.
            mdatas.clear();
            messageAdapter.notifyDataSetChanged();
            mNoMessage.setVisibility(View.VISIBLE);

            if(MyApplication.getInstance().isLogin()) {
                MsgDBHelper.getInstance().deleteUserMsg(MyApplication.getInstance().getMyUid());
            }
        } else if(view == mGoBack) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers an onCreate that ended before the helper was created.
        if(mJPushChangeReceiverHelper != null) {
            mJPushChangeReceiverHelper.unregister();
        }
    }
}
