/*
 * Resolves download URLs for lecture videos according to their source. For WSP sources the URL is
 * built locally through VideoOnlineUtil with no network call, while MSSP and FDB sources need a
 * request to the server address from VolleyAPI.getServerUrl(). The batch path fills each bean's
 * downloadUrl in place, sends every MSSP or FDB file name in one request, and hands the same list
 * back to OnGetDownloadUrlsListener. The single path passes one URL string to
 * OnGetDownloadUrlListener. Results arrive through Volley callbacks, or synchronously when no
 * request is needed.
 */
package com.dralatro.utils;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.volleyapi.VolleyAPI;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 微课视频下载地址网络请求工具类
 * 1、单个视频请求
 * 2、批量视频请求
 */

public class VideoDownloadUtil {

    /**
     * Reported when a response arrives but cannot be parsed, or, for a single video, when it
     * carries no usable downloadUrl.
     */
    public static final int ERROR_JSON_ERR = 1;
    /**
     * Reported when Volley delivers an error instead of a response.
     */
    public static final int ERROR_RESPONSE_ERR = 2;

    /**
     * 批量获取视频的下载地址
     * @param beanList A collection of video information parameters
     * @param listener callback
     * @return false if bean collection invalid
     */
    public static boolean getCommonVideoDownloadUrls(final ArrayList<DownloadUrlBean> beanList,
                                                     final OnGetDownloadUrlsListener listener){
        // An empty or null list makes no request and calls no listener, so the false return is the
        // caller's only signal.
        if(beanList == null || beanList.size() == 0){
            return false;
        }
        // Only MSSP and FDB names go into the request; beans of any other source keep whatever
        // downloadUrl they already hold.
        ArrayList<String> fileList = new ArrayList<>();
        for(DownloadUrlBean bean : beanList){
            if(VideoOnlineUtil.FROM_WSP.equals(bean.videoFrom)){
                // WSP URLs are computed here at once, so they are in place before any network
                // reply arrives.
                bean.downloadUrl = VideoOnlineUtil.getOnlineDownloadURL(bean.videoFrom, bean.videoVid);
            }else if(VideoOnlineUtil.FROM_MSSP.equals(bean.videoFrom)
                    || VideoOnlineUtil.FROM_FDB.equals(bean.videoFrom)){
                fileList.add(bean.videoRealName);
            }
        }
        // When no bean is MSSP or FDB, the listener is called synchronously, before this method
        // returns.
        if(fileList.size() > 0) {
            getMsspAndFdbDownloadUrls(beanList, fileList, listener);
        }else{
            listener.onSuccess(beanList);
        }
        // True means the work was started, not that URLs were found; results come through the
        // listener.
        return true;
    }

    /**
     * 请求短视频下载地址
     *
     * @param listener OnGetDownloadUrlListener
     */
    public static void getCommonVideoDownloadUrl(String videoRealName, String videoFrom, String videoVid,
                                                 final OnGetDownloadUrlListener listener)  {
        // A source that matches none of the three constants produces no callback at all.
        if(VideoOnlineUtil.FROM_WSP.equals(videoFrom)){
            listener.onSuccess(VideoOnlineUtil.getOnlineDownloadURL(videoFrom, videoVid));
        }else if(VideoOnlineUtil.FROM_MSSP.equals(videoFrom)
                || VideoOnlineUtil.FROM_FDB.equals(videoFrom)){
            getMsspAndFdbDownloadUrl(videoRealName,listener);
        }
    }

    /**
     * 判断是否需要通过网络请求获取下载地址
     *
     * @param videoFrom MSSP FDB or WSP
     * @return boolean
     */
    public static boolean needNetRequest(String videoFrom){
        // Any value other than WSP, including null or an unknown source, counts as needing a
        // request.
        if(VideoOnlineUtil.FROM_WSP.equals(videoFrom)){
            return false;
        }
        return true;
    }

    /**
     * WSP微课下载地址
     *
     * @param videoVid videoVid
     * @return string
     */
    public static String getDownloadUrl(String videoVid){
        // Returns null when videoVid is empty.
        return VideoOnlineUtil.getOnlineDownloadURL(VideoOnlineUtil.FROM_WSP, videoVid);
    }

    /**
     * FDB or MSSP短视频下载地址
     *
     * @param videoRealName name
     * @param listener listener
     */
    public static void requestDownloadUrl(String videoRealName, OnGetDownloadUrlListener listener){
        // The answer arrives later through the listener, either as a URL or with ERROR_JSON_ERR or
        // ERROR_RESPONSE_ERR.
        getMsspAndFdbDownloadUrl(videoRealName,listener);
    }

    private static void getMsspAndFdbDownloadUrls(final ArrayList<DownloadUrlBean> beanList,
                                                 ArrayList<String> fileList,
                                            final OnGetDownloadUrlsListener listener){
        // With nothing to ask for, this returns without calling the listener.
        if(fileList == null || fileList.size() == 0){
            return;
        }

        // 文件名之间用"|"分隔
        String fileNames = "";
        // Joins the names with no trailing separator, so ["a.mp4", "b.mp4"] becomes "a.mp4|b.mp4".
        for(int i = 0;i < fileList.size();i++){
            if(i < fileList.size() - 1){
                fileNames += fileList.get(i) + "|";
            }else{
                fileNames += fileList.get(i);
            }
        }

        // The reply is parsed as a JSON array of objects, each holding a "file" name and a
        // URL-encoded "downloadUrl".
        String strUrl = String.format(VolleyAPI.getServerUrl() + "files?files=%s",fileNames);
        VolleyAPI.getInstance().getStringRequest(strUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0;i < jsonArray.length();i++){
                                JSONObject json = jsonArray.getJSONObject(i);
                                String file = json.getString("file");
                                // The URL is decoded and then passed through
                                // CodingRuleUtil.chineseToURLEncodeUTF8 before it is stored.
                                String url = URLDecoder.decode(json.getString("downloadUrl"), "UTF-8");
                                url = CodingRuleUtil.chineseToURLEncodeUTF8(url);
                                // The first bean whose videoRealName equals the returned file name
                                // gets the URL; later beans with the same name are left as they
                                // were.
                                for(DownloadUrlBean bean : beanList){
                                    if(bean.videoRealName.equals(file)){
                                        bean.downloadUrl = url;
                                        break;
                                    }
                                }
                            }
                            if(listener != null){
                                // Beans the server did not mention keep their previous downloadUrl
                                // even though success is reported.
                                listener.onSuccess(beanList);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Any exception during parsing lands here; beans updated before the
                            // failure keep their new URLs.
                            if(listener != null){
                                listener.onError(ERROR_JSON_ERR);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---onResponse---error:" + error.getMessage());
                        if(listener != null){
                            listener.onError(ERROR_RESPONSE_ERR);
                        }
                    }
                }
                ,null);
    }

    private static void getMsspAndFdbDownloadUrl(final String videoRealName, final OnGetDownloadUrlListener listener){
        // Single-file form of the request, using the file query parameter instead of files.
        String strUrl = String.format(VolleyAPI.getServerUrl() + "?file=%s",videoRealName);
        VolleyAPI.getInstance().getStringRequest(strUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String url = null;
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing or JSON-null downloadUrl falls through to ERROR_JSON_ERR,
                            // the same as a parse failure.
                            if(json.has("downloadUrl") && !json.isNull("downloadUrl")){
                                url = URLDecoder.decode(json.getString("downloadUrl"), "UTF-8");
                                url = CodingRuleUtil.chineseToURLEncodeUTF8(url);
                                if(!TextUtils.isEmpty(url)){
                                    if(listener != null){
                                        listener.onSuccess(url);
                                    }
                                    // Returning here keeps the error callback below from also
                                    // firing after a success.
                                    return;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Reached after a parse exception, a missing field, or a URL that is empty
                        // after conversion.
                        if(listener != null){
                            listener.onError(ERROR_JSON_ERR);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(listener != null){
                            listener.onError(ERROR_RESPONSE_ERR);
                        }
                    }
                }
                ,null);
    }

    /**
     * Callback for one video; when a listener is given, each Volley callback calls exactly one of
     * these methods.
     */
    public interface OnGetDownloadUrlListener{
        void onSuccess(String downloadUrl);
        void onError(int errCode);
    }

    /**
     * Callback for a batch; onSuccess receives the same list object that was passed in, with URLs
     * filled in.
     */
    public interface OnGetDownloadUrlsListener{
        void onSuccess(ArrayList<DownloadUrlBean> beanList);
        void onError(int errCode);
    }

    /**
     * Carries both input and result of a batch: videoFrom picks how the URL is found, videoVid is
     * used for WSP, videoRealName for MSSP and FDB, and downloadUrl receives the result.
     */
    public static class DownloadUrlBean{
        public String videoVid;
        public String videoFrom;
        public String videoRealName;
        public String downloadUrl;
    }
}
