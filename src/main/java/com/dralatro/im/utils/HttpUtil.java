/*
 * Requests a response over HTTP on a background thread and hands the body back through
 * HttpCallBack, and separately probes a resource URL with Apache HttpClient while logging any
 * redirect. getUserSig makes its request on a new Thread, stores the body in a file under external
 * storage, reads that file back into a String, and posts either onResponse or onError through the
 * shared static Handler. That Handler is created when the class is initialized, so the class must
 * first be used on a thread with a Looper, and the callbacks then run on that thread.
 */
package com.dralatro.im.utils;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatro.app.MyApplication;
import com.dralatro.utils.DeviceUtil;
import com.dralatro.utils.MD5Util;
import com.dralatro.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import timber.log.Timber;

public class HttpUtil {
    private static final String appid = "public";
    private static final String appsec = "YOUR_APP_SECRET";

    public interface HttpCallBack {
        void onResponse(String response);

        void onError();
    }

    /**
     * The no-argument constructor binds this Handler to the Looper of whichever thread loads the
     * class, and it throws there if that thread has none.
     */
    private static Handler handler = new Handler();

    /**
     * Builds the sn by concatenation: appid, an underscore, the uid padded to eight digits, the
     * time in seconds padded to ten, the MD5Util.get16bitMd5 digest, then the device client id.
     * For uid 42 at 123 seconds, the middle part reads 000000420000000123.
     */
    private static String getTutorSn(int uid) {
        String sn = "";
        sn += appid + "_";
        // A negative uid keeps its sign inside the width, so -5 becomes -0000005.
        String uidString = String.format("%08d", uid);
        sn += uidString;
        long timeStampSec = System.currentTimeMillis() / 1000;
        sn += String.format("%010d", timeStampSec);
        String clientId = DeviceUtil.get16bitUUIDMd5(MyApplication.getContext());

        // The digest input is timestamp, secret, padded uid, client id and appid, in that order;
        // changing the order or the padding changes the sn.
        sn += MD5Util.get16bitMd5(timeStampSec + appsec + uidString + clientId + appid);
        sn += clientId;

        return sn;
    }

    public static void getUserSig(final int uid, final HttpCallBack callBack) {
        // getUserSig returns at once, and its result arrives later through callBack.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlStr = com.dralatro.volleyapi.VolleyAPI.getServerUrl() + "api/v1/live/usersig?sn=" + getTutorSn(uid);
                    urlStr = com.dralatro.volleyapi.VolleyAPI.getServerUrl() + "resource?vCode=YOUR_VCODE&version=44&device=CLASSONE_C3L&pkg=com.dralatro.microclassphone";

                    Timber.v("---getUserSig---urlStr=" + urlStr);

                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Only status 200 counts as success. Every other code skips the body and falls
                    // through to onError.
                    if (conn.getResponseCode() == 200) {
                        Timber.v("---getUserSig---ok");

                        InputStream is = conn.getInputStream();
                        // The body goes to one fixed file in the external storage root, so each
                        // call overwrites the body saved by the previous call.
                        File file = new File(Environment.getExternalStorageDirectory(), "aaaapic.jpg");
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        is.close();

                        InputStream input = new FileInputStream(file);
                        if (input != null) {
                            byte[] bytes = StreamUtil.readStream(input);
                            // new String decodes the bytes with the platform default charset.
                            final String response = new String(bytes);
                            if (callBack != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onResponse(response);
                                    }
                                });
                            }
                            // Returning here keeps the onError path below from also running after
                            // a success.
                            return;
                        }
                    }
                } catch (Exception e) {
                    Timber.v("---getUserSig---e=" + e);
                }

                // Reached on a non-200 status or after any exception. A null callBack means
                // nothing is posted.
                Timber.v("---getUserSig---error");
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends one GET to the resource URL on a new thread, with 10 seconds allowed for connecting
     * and 30 seconds per read. Nothing is returned; the status is only logged.
     */
    public static void initHttpClient() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Timber.v("---initHttpClient---");

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                final DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                String strFile = com.dralatro.volleyapi.VolleyAPI.getServerUrl() + "resource?vCode=YOUR_VCODE&version=44&device=CLASSONE_C3L&pkg=com.dralatro.microclassphone";
                HttpGet httpHead = new HttpGet(strFile);
                RedirectHandler redirectHandler = new RedirectHandler() {

                    // Asks for a redirect whenever a non-empty Location header is present,
                    // whatever the status code, so even a 200 response that carries Location would
                    // be followed.
                    @Override
                    public boolean isRedirectRequested(HttpResponse httpResponse, HttpContext httpContext) {
                        boolean relocation = false;

                        Timber.v("---initHttpClient---111---" + String.valueOf(httpResponse.getStatusLine().getStatusCode()));

                        Header locationHeader = httpResponse.getFirstHeader("Location");
                        if (locationHeader != null) {
                            String locationUrl = locationHeader.getValue();

                            Timber.v("---initHttpClient---222---" + String.valueOf(locationUrl));

                            if (!TextUtils.isEmpty(locationUrl)) {
                                relocation = true;
                            }
                        }

                        return relocation;
                    }

                    // Turns the Location value into a URI as given. A relative value stays
                    // relative and is not resolved against the request URL.
                    @Override
                    public URI getLocationURI(HttpResponse httpResponse, HttpContext httpContext) throws ProtocolException {

                        Timber.v("---initHttpClient---aaa---" + String.valueOf(httpResponse.getLocale()));

                        Header locationHeader = httpResponse.getFirstHeader("Location");
                        if (locationHeader != null) {
                            String locationUrl = locationHeader.getValue();

                            Timber.v("---initHttpClient---bbb---" + String.valueOf(locationUrl));

                            if (!TextUtils.isEmpty(locationUrl)) {
                                try {
                                    Timber.v("---initHttpClient---ccc---" + String.valueOf(locationUrl));

                                    return new URI(locationUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Timber.v("---initHttpClient---ddd---");
                                }
                            }
                        }

                        // Reached when the header is absent, is empty, or fails URI parsing.
                        return null;
                    }
                };

                client.setRedirectHandler(redirectHandler);
                try {
                    HttpResponse httpResp = client.execute(httpHead);
                    int respHeader = httpResp.getStatusLine().getStatusCode();

                    Timber.v("---initHttpClient---resp = " + respHeader);
                } catch (IOException e) {
                    e.printStackTrace();

                    Timber.v("---initHttpClient---e=" + e.toString());
                }
                // Runs after the request finishes or fails with an IOException, closing the
                // client's connections.
                client.getConnectionManager().shutdown();
            }
        }).start();
    }
}
