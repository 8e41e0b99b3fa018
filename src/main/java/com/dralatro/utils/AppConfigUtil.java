package com.dralatro.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.volleyapi.VolleyAPI;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Settings of the app that screens read at run time.
 */
public class AppConfigUtil {

    /**
     * How often PollingHelper asks for the live state.
     */
    public static long livePollingIntervalMillis = 5000;

    /**
     * Asks the backend for the settings; without network or a valid answer the current values hold.
     */
    public static void getAppConfig() {
        VolleyAPI.getInstance().getAppConfig("getAppConfig", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.v("---getAppConfig---response = " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("status") == 1) {
                        long interval = json.getJSONObject("data").optLong("live_polling_interval");
                        if (interval > 0) {
                            livePollingIntervalMillis = interval;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("---getAppConfig---error = " + error);
            }
        });
    }
}
