/*
 * onReceive picks the title and body by action and fills one row with the user id, message id,
 * time and picture link. It inserts that row, then sends the change broadcast. getPhotoUrl pulls
 * the picture link out of the extras JSON.
 */
package com.dralatro.jpush;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatro.app.MyApplication;
import com.dralatro.database.MsgDBHelper;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Stores each pushed message and notification for the current user in msg.db, then tells
 * My messages (tutorsplanpush_jpush_change). The push service sends these broadcasts with the
 * app's package as category.
 */
public class JPushMessageReceiver extends BroadcastReceiver {
    /**
     * These are the action names and extra keys the push service uses; the action decides which
     * pair of extras holds the title and body.
     */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        Timber.v("---onReceive---action = " + action);
        // Without extras there is nothing to store, so the broadcast is ignored.
        if (bundle == null) {
            return;
        }
        String title;
        String content;
        if (ACTION_MESSAGE_RECEIVED.equals(action)) {
            title = bundle.getString(EXTRA_TITLE);
            content = bundle.getString(EXTRA_MESSAGE);
        } else if (ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            title = bundle.getString(EXTRA_NOTIFICATION_TITLE);
            content = bundle.getString(EXTRA_ALERT);
        } else {
            // Any other action stores nothing.
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(MsgDBHelper.Table.UID, MyApplication.getInstance().getMyUid());
        cv.put(MsgDBHelper.Table.MSG_ID, bundle.getString(EXTRA_MSG_ID));
        // A missing title or body is stored as an empty string; the message id is stored as given,
        // even when null.
        cv.put(MsgDBHelper.Table.TITLE, title == null ? "" : title);
        cv.put(MsgDBHelper.Table.CONTENT, content == null ? "" : content);
        // In seconds, as My messages reads it.
        cv.put(MsgDBHelper.Table.CREATE_TIME, System.currentTimeMillis() / 1000);
        cv.put(MsgDBHelper.Table.PHOTO_URL, getPhotoUrl(bundle.getString(EXTRA_EXTRA)));
        MsgDBHelper.getInstance().insert(cv);
        // The broadcast follows the insert, so a listener that reloads already sees the new row.
        JPushChangeReceiverHelper.sendJPushChangeBroadcast(context);
    }

    /**
     * The optional picture comes in the extras' JSON under photo_url.
     */
    private String getPhotoUrl(String extras) {
        // No extras, malformed JSON and a missing photo_url key all give an empty string, since
        // optString returns empty for an absent key.
        try {
            return extras == null ? "" : new JSONObject(extras).optString(MsgDBHelper.Table.PHOTO_URL);
        } catch (Exception e) {
            return "";
        }
    }
}
