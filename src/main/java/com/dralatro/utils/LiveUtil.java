/*
 * Builds names and addresses for live streams in three definition codes. getLiveUrl and
 * getLivePlaybackUrl sign a path the same way: they take a timestamp three hours ahead as ten
 * zero-padded digits, join it with two zero fields and KEY, pass that to MD5Util.getMd5, and add
 * the result in an auth_key query parameter. getDefinitionName reads a localized label through the
 * application context.
 */
package com.dralatro.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dralatro.app.MyApplication;
import com.dralatro.publictutorsplanpush.R;

import java.util.Locale;

import timber.log.Timber;

public class LiveUtil {
    public static final String DEFINITION_LD = "ld";
    public static final String DEFINITION_SD = "sd";
    public static final String DEFINITION_HD = "hd";

    private static final String KEY = "LIVE_AUTH_KEY_PLACEHOLDER";
    private static final long SEC_3_HOUR = 3 * 60 * 60;

    /**
     * An unknown code returns an empty string; a null definition throws, since a switch on a
     * String calls hashCode.
     */
    public static final String getDefinitionName(String definition) {
        String definitionName = "";
        switch (definition) {
            case LiveUtil.DEFINITION_LD:
                definitionName = MyApplication.getContext().getString(R.string.definition_ld);
                break;
            case LiveUtil.DEFINITION_SD:
                definitionName = MyApplication.getContext().getString(R.string.definition_sd);
                break;
            case LiveUtil.DEFINITION_HD:
                definitionName = MyApplication.getContext().getString(R.string.definition_hd);
                break;
            default:
                break;
        }
        return definitionName;
    }

    /**
     * Builds a signed rtmp live url: base + path + "?auth_key=timestamp-0-0-md5".
     */
    public static String getLiveUrl(String label, String definition) {
        String url;
        // A null or empty label gives null.
        if (TextUtils.isEmpty(label)) {
            url = null;
        } else {
            // Only the host of the server URL is kept, so its scheme, port and path are dropped.
            String baseUrl = "rtmp://" + Uri.parse(com.dralatro.volleyapi.VolleyAPI.getServerUrl()).getHost();
            String path = "/tutor/" + label + "_" + definition;

            // Seconds since the epoch plus 10,800, the three hours in SEC_3_HOUR.
            long auth_key = System.currentTimeMillis() / 1000 + SEC_3_HOUR;
            String auth_key_string = String.format(Locale.US, "%010d", auth_key);

            // The hashed text is path-timestamp-0-0-KEY; the parameter repeats timestamp-0-0 and
            // adds the hash but leaves KEY out.
            String md5String = MD5Util.getMd5(path + "-" + auth_key_string + "-" + 0 + "-" + 0 + "-" + LiveUtil.KEY);

            String auth_key_param = "auth_key=" + auth_key_string + "-" + 0 + "-" + 0 + "-" + md5String;
            url = baseUrl + path + "?" + auth_key_param;
            // Only base and path are logged, so auth_key stays out of the log.
            Timber.v("---getLiveUrl---" + baseUrl + path);
        }
        return url;
    }

    /**
     * Inserts "m3u8-{definition}/" before the file name and appends a signed auth_key.
     */
    public static String getLivePlaybackUrl(String url, String definition) {

        // index is the position just after the last slash, so the insertion goes before the file
        // name.
        int index =  url.lastIndexOf("/") + 1;
        if(index < 0) {
            return "";
        }
        String m3u8Path = "m3u8-" + definition + "/";
        url = insertStringAtPosition(url, m3u8Path, index);

        // Only the path of the rewritten url is signed, here /v/m3u8-hd/a.m3u8, so the hash
        // matches the folder that was inserted.
        String path = Uri.parse(url).getPath();

        long auth_key = System.currentTimeMillis() / 1000 + SEC_3_HOUR;
        String auth_key_string = String.format(Locale.US, "%010d", auth_key);

        String md5String = MD5Util.getMd5(path + "-" + auth_key_string + "-" + 0 + "-" + 0 + "-" + LiveUtil.KEY);

        String auth_key_param = "auth_key=" + auth_key_string + "-" + 0 + "-" + 0 + "-" + md5String;
        // The parameter is added after "?", so url is expected to carry no query of its own.
        return url + "?" + auth_key_param;
    }

    private static String insertStringAtPosition(String mainStr,String insertStr,int position) {
        StringBuilder stringBuffer = new StringBuilder(mainStr);
        return stringBuffer.insert(position, insertStr).toString();
    }
}
