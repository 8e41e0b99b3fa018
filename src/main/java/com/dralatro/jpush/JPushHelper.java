/*
 * Wraps JPush setup and the alias and tag binding. JPushInit stores the Context that resume, stop
 * and setJPush use later, so it must run first. setJPush remembers the alias and tags, checks each
 * one with ExampleUtil.isValidTagAndAlias, and sends them. When the callback reports 6002, it
 * reposts mRunnable after 30 seconds, and mRunnable calls setJPush again with the stored values.
 * buildAlias and buildTags build the strings passed in, returning null when validation fails.
 */
package com.dralatro.jpush;

import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dralatro.utils.DeviceUtil;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

public class JPushHelper {
    private Context mContext;
    /**
     * Built when the helper is constructed, so delayed retries run on that thread's Looper, and
     * that thread must have one.
     */
    private Handler mHandler = new Handler();

    /**
     * Gates only init, resume and stop; setJPush calls JPush regardless of this flag.
     */
    private static final boolean enableJPush = true;
    private String mAlias;
    private String mTags;

    public void JPushInit(Context context) {
        mContext = context;
        if (enableJPush) {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(context);
        }
    }

    public void JPushResume() {
        if (enableJPush) {
            JPushInterface.resumePush(mContext);
        }
    }

    public void JPushStop() {
        if (enableJPush) {
            JPushInterface.stopPush(mContext);
        }
    }

    /**
     * Reads mAlias and mTags when it runs, so a retry sends whatever setJPush stored last.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            setJPush(mAlias, mTags);
        }
    };

    private TagAliasCallback mTagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            Timber.v("---gotResult---" + code);

            // Code 0 ends the exchange. Any code other than 0 and 6002 is only logged, with no
            // retry.
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // retry later
                    mHandler.postDelayed(mRunnable, 30000);
                    break;
            }
        }
    };

    public static String buildAlias(Context ctx) {
        String alias = "";

        alias += DeviceUtil.get16bitUUIDMd5(ctx);
        Timber.v("---buildAlias---alias = " + alias);

        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            alias = null;

            Timber.v("---buildAlias---Invalid format jpush alias");
        }

        return alias;
    }

    public void setJPush(String alias, String tags) {

        // Stored before validation, so a retry always resends the last request, valid or not.
        mAlias = alias;
        mTags = tags;

        Timber.v("---setJPush---");

        Timber.v("---setJPush---alias = " + alias);

        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            Timber.v("---setJPush---Invalid format jpush alias");
            return;
        }

        Timber.v("---setJPush---tags = " + tags);

        // tags must not be null, since split is called on it. A single invalid tag aborts the
        // whole call, and nothing is sent.
        String[] sArray = tags.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                Timber.v("---setJPush---Invalid format jpush tags");
                return;
            }
            tagSet.add(sTagItme);
        }

        // Cancels any pending retry so that a delayed resend does not follow this fresh request.
        mHandler.removeCallbacks(mRunnable);
        JPushInterface.setAliasAndTags(mContext, alias, tagSet, mTagAliasCallback);
    }

    public static String buildTags(int uid, int gradeId, int provId) {
        // For uid 7, grade 3 and province 11, this yields uid_7,gradeStr_3,provId_11. The %d field
        // uses the default locale's digits, while the two %s fields use plain toString.
        String tags = String.format(Locale.getDefault(), "uid_%d,gradeStr_%s,provId_%s", uid, gradeId, provId);
        Timber.v("---buildTags---tags = " + tags);

        String[] sArray = tags.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                tags = null;

                Timber.v("---buildTags---Invalid format jpush tags");

                break;
            }
            tagSet.add(sTagItme);
        }

        // Returns the joined string itself, not tagSet, or null if any piece failed validation.
        return tags;
    }
}
