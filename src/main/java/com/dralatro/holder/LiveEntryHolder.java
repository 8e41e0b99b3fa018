/*
 * Drives a live-session entry card through three states: a countdown until the entry opens, an
 * enter prompt until the live ends, and an ended label. setLiveDate must store the start and end
 * times before start() reads them. start() picks the state from the current time. The countdown's
 * finish and the end-time Timer then move the card on to the next state. The Timer fires on a
 * background thread, so it posts a message to a Handler, which changes the text on the handler's
 * own thread.
 */
package com.dralatro.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.app.MyApplication;
import com.dralatro.callback.ItemController;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.ConstantCode;
import com.dralatro.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class LiveEntryHolder extends BasePromptHolder implements ItemController {

    TextView liveNameView;
    TextView liveTeacherView;
    TextView liveEntryView;
    TextView liveCountDownView;
    TextView liveDateView;
    ImageView liveEntryBg;

    /**
     * Start time in epoch milliseconds, which the countdown is measured against.
     */
    long countDownTargetTimeStamp;
    long liveEndTimeStamp;//直播结束的时间

    CountDownTimer countDownTimer;

    /**
     * Message code used by both paths that mark the live as over.
     */
    private final int LIVE_OVER_KEY = 1;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the holder, and that thread must have one.
     */
    private final Handler liveOverHandler = new LiveOverHandler();
    private Timer liveOverTimer;

    public LiveEntryHolder(Context context, View itemView) {
        super(context, itemView, true);
        liveNameView = (TextView) itemView.findViewById(R.id.live_name);
        liveDateView = (TextView) itemView.findViewById(R.id.live_date);
        liveTeacherView = (TextView) itemView.findViewById(R.id.live_teacher);
        liveCountDownView = (TextView) itemView.findViewById(R.id.live_count_down);
        liveEntryView = (TextView) itemView.findViewById(R.id.live_entry);
        liveEntryBg = (ImageView) itemView.findViewById(R.id.live_entry_bg);
    }

    public void setLiveName(String liveName) {
        if (liveName != null) {
            liveNameView.setText(liveName);
        }
    }

    public void setLiveDate(long startTimestamp, long endTimestamp) {
        // These are only stored here; the countdown uses them on the next start().
        countDownTargetTimeStamp = startTimestamp;
        liveEndTimeStamp = endTimestamp;
        if (liveDateView != null) {
            liveDateView.setText(TimeUtil.getLiveDate(startTimestamp, endTimestamp));
        }
    }

    public void setLiveTeacher(String teacherString) {
        if (liveTeacherView != null) {
            liveTeacherView.setText(teacherString);
        }
    }

    @Override
    public void stop() {
        // The countdown and the live-end schedule are both cancelled; start() sets them again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (liveOverTimer != null) {
            liveOverTimer.cancel();
            liveOverTimer = null;
        }
    }

    @Override
    public void start() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The entry opens LIVE_PREPARE_TIME_MILLI before the start time. For example, a start at
        // now plus 10 min with a 5 min lead gives a 5 min countdown. A zero or negative result
        // means the entry is already open.
        long startLiveCountDownDuration = countDownTargetTimeStamp - System.currentTimeMillis() - ConstantCode.LIVE_PREPARE_TIME_MILLI;
        if (startLiveCountDownDuration > 0) {
            //显示直播开始的倒计时
            liveEntryView.setVisibility(View.GONE);
            liveCountDownView.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(startLiveCountDownDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String showTimeStamp;
                    // A duration of a day or more shows only whole days, truncated, so 36 hours
                    // shows 1 day.
                    if (millisUntilFinished >= ConstantCode.DAY_TIME_MILL) {
                        showTimeStamp = "离直播开始还剩" + (millisUntilFinished / ConstantCode.DAY_TIME_MILL) + "天";
                    } else {
                        // Under a day, the remaining milliseconds are formatted as a clock time in
                        // GMT so that no local offset is added: 3,723,000 ms shows 01:02:03.
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        format.setTimeZone(TimeZone.getTimeZone("GMT-0:00"));
                        showTimeStamp = format.format(new Date(millisUntilFinished));
                    }
                    liveCountDownView.setText(showTimeStamp);
                }

                @Override
                public void onFinish() {
                    liveEntryView.setVisibility(View.VISIBLE);
                    liveCountDownView.setVisibility(View.GONE);
                    liveEntryView.setText(mContext.getString(R.string.enter_live));
                    //开始直播结束倒计时
                    startLiveEndSchedule();
                }
            };
            countDownTimer.start();
        } else {
            liveEntryView.setVisibility(View.VISIBLE);
            liveCountDownView.setVisibility(View.GONE);
            // Once the end time has passed, the ended label is posted at once, without a Timer.
            if (System.currentTimeMillis() >= liveEndTimeStamp) {
                liveOverHandler.sendEmptyMessage(LIVE_OVER_KEY);
            } else {
                liveEntryView.setText(mContext.getString(R.string.enter_live));
                startLiveEndSchedule();
            }
        }
    }

    /**
     * Any earlier end Timer is cancelled so that only one can fire. Timer runs a task right away
     * if its date is already past.
     */
    private void startLiveEndSchedule() {
        if (liveOverTimer != null) {
            liveOverTimer.cancel();
            liveOverTimer = null;
        }
        liveOverTimer = new Timer();
        liveOverTimer.schedule(new LiveOverTimerTask(), new Date(liveEndTimeStamp));
        Timber.d("----start schedule live end :");
    }

    public void setLiveEntryBg(String bgUrl) {
        // A null or empty URL leaves the current background as it is.
        if (liveEntryBg != null && bgUrl != null && !bgUrl.isEmpty()) {
            Picasso.with(MyApplication.getContext())
                    .load(bgUrl)
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .placeholder(R.mipmap.live_entry_bg)
                    .error(R.mipmap.live_entry_bg)
                    .into(liveEntryBg);
        }
    }

    private class LiveOverHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only LIVE_OVER_KEY messages change the text, and the change runs on the handler's
            // thread.
            if (msg.what == LIVE_OVER_KEY) {
                liveEntryView.setText(mContext.getString(R.string.live_end));
                Timber.d("----live end :");
            }
        }
    }

    private class LiveOverTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's own thread, so it only posts to liveOverHandler and does
            // not touch the view.
            liveOverHandler.sendEmptyMessage(LIVE_OVER_KEY);
        }
    }
}
