/*
 * Turns the update-check JSON reply into an UpdateAppInfo, or returns null. The reply needs status
 * 1 and a non-empty data array. Only the first element is read, and absent fields default to empty
 * strings or zero through the opt getters.
 */
package com.dralatro.checkupdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */

public class UpdateAppUtil {

    public static UpdateAppInfo parseUpdateAppInfo(String responseString) {
        try {
            JSONObject response = new JSONObject(responseString);
            // getInt throws on a missing or non-numeric status, which lands in the catch and
            // returns null.
            int status = response.getInt("status");
            if (status != 1) {
                return null;
            }
            // getJSONArray throws when data is absent or not an array, so those cases also return
            // null through the catch.
            JSONArray dataArray = response.getJSONArray("data");
            if(dataArray == null || dataArray.length() < 1){
                return null;
            }
            // Any further entries in the array are ignored.
            JSONObject jsonObject = dataArray.getJSONObject(0);

            UpdateAppInfo info = new UpdateAppInfo();
            info.app_name = jsonObject.optString("app_name");
            info.update_info = jsonObject.optString("update_info");
            info.pkg_name = jsonObject.optString("pkg_name");
            info.update_time = jsonObject.optLong("update_time");
            info.download_url = jsonObject.optString("download_url");
            info.icon = jsonObject.optString("icon");
            info.version = jsonObject.optString("version");
            info.version_code = jsonObject.optLong("version_code");
            info.size = jsonObject.optLong("size");
            info.force_update = jsonObject.optInt("force_update");

            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
