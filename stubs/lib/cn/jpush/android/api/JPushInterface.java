/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), which no registry serves.
 * Plain: no push service is reached. It keeps the state the app sets (started or stopped, alias,
 * tags) and answers setAliasAndTags on the main thread: code 0 when set, 6002 (timed out, not set)
 * when the device has no network. A push message reaches the app
 * as the broadcast a JPush receiver filters; in tests and runs the test sends it, as the service
 * would.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static boolean sDebugMode;
    private static boolean sStopped = true;
    private static String sAlias;
    private static Set<String> sTags = Collections.emptySet();

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        sStopped = false;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void setAliasAndTags(Context context, final String alias, Set<String> tags,
                                       final TagAliasCallback callback) {
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final int code = net != null && net.isConnected() ? 0 : 6002;
        final Set<String> set = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
        if (code == 0) {
            sAlias = alias;
            sTags = set;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, alias, set);
                }
            });
        }
    }

    /** The alias the app last set, as the push service would hold it. */
    public static String getAlias() {
        return sAlias;
    }

    /** The tags the app last set, as the push service would hold them. */
    public static Set<String> getTags() {
        return sTags;
    }
}
