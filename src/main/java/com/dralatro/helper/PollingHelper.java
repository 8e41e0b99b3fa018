/*
 * Polls a user's live-course state every AppConfigUtil.livePollingIntervalMillis and reports the
 * parsed fields to a callback. A self-rescheduling Runnable on a Handler bound to the creating
 * thread's Looper sends one tagged request per tick, and requestStatus, shared with the Volley
 * listeners, keeps a new request from going out while one is still in flight.
 * stopPollingLiveStatus removes the Runnable and cancels the tagged request.
 */
package com.dralatro.helper;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.utils.AppConfigUtil;
import com.dralatro.volleyapi.VolleyAPI;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PollingHelper {

    /**
     * 0 idle, 1 request in flight, 2 last request finished; only 1 makes a tick skip sending.
     */
    private int requestStatus = 0;

    private Handler handler = new Handler();
    private Runnable runnable;

    public void startPollingLiveStatus(final int uid, final int live_course_id, final PollingLiveStatusCallback callback) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (requestStatus != 1) {
                    // Drops any earlier request with the same tag before sending a new one.
                    VolleyAPI.getInstance().cancelRequest("getLiveState");
                    boolean ret = VolleyAPI.getInstance().getLiveState(uid, live_course_id, "getLiveState",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Timber.v("---startPollingLiveStatus---response = " + response);
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        // Status 1 passes live_status, action and shutup from
                                        // data; any other status passes errno. Missing keys read
                                        // as 0 through optInt.
                                        if (json.optInt("status") == 1) {
                                            JSONObject dataJson = json.getJSONObject("data");
                                            if (callback != null) {
                                                callback.callBackOk(dataJson.optInt("live_status"), dataJson.optInt("action"), dataJson.optInt("shutup"));
                                            }
                                        } else if (callback != null) {
                                            callback.callBackError(json.optInt("errno"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Set after the try block so a parse failure still lets the
                                    // next tick send.
                                    requestStatus = 2;
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.v("---startPollingLiveStatus---error = " + error);
                            requestStatus = 2;
                        }
                    });
                    // A false return means nothing was queued, so the next tick tries again.
                    if (ret) {
                        requestStatus = 1;
                    } else {
                        requestStatus = 2;
                    }
                }
                // Reschedules on every tick, including ticks skipped while a request is pending.
                handler.postDelayed(runnable, AppConfigUtil.livePollingIntervalMillis);
            }
        };
        handler.post(runnable);
    }

    /**
     * Resetting to 0 lets a later startPollingLiveStatus send on its first tick.
     */
    public void stopPollingLiveStatus() {
        if(handler != null && runnable != null){
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        requestStatus = 0;
        VolleyAPI.getInstance().cancelRequest("getLiveState");
    }

    public interface PollingLiveStatusCallback {
        void callBackError(int errno);

        void callBackOk(int live_status, int action, int shutup);
    }
}
