package com.dralatro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.dralatro.app.MyApplication;
import com.dralatro.server.BackendStub;
import com.dralatro.utils.LoginUtil;
import com.dralatro.volleyapi.VolleyAPI;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

/**
 * The host's part that the screen tests and the launcher share: the backend stand-in, a mounted
 * storage with free space, the runtime permissions a user grants, and waiting on the paused main
 * looper for answers from background threads.
 */
public final class AppTest {
    private AppTest() {
    }

    /** Starts the backend stand-in and sets the device up as a user's phone would be. */
    public static void host() {
        device();
        grantPermissions();
    }

    /** The backend stand-in and a phone with mounted storage, before the user grants anything. */
    public static void device() {
        BackendStub.start();
        clearFileRoots();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
    }

    /**
     * A new process has no file roots cached; FileProvider keeps them in a static map, which lives on
     * between the tests of one sandbox while each test has new folders.
     */
    private static void clearFileRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the activity's last permission request as the device does when the user taps allow or deny. */
    public static void grantRequested(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission was asked for", request);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Idles the main looper until the condition holds, at most about 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Lets the main looper run for the given time, with the background threads. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(Math.min(millis, 20));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the answers still on their way arrive while the test's state stands: the request queue
     * outlives a test, and a screen's late answer must not land in the next one.
     */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            idle(50);
        }
    }

    /** Sends a request and waits until its answer is delivered on the main thread. */
    public static String await(BiFunction<Listener<String>, ErrorListener, Boolean> request) {
        String[] answer = new String[1];
        assertTrue(request.apply(r -> answer[0] = r, error -> answer[0] = "error: " + error));
        idleUntil(() -> answer[0] != null);
        assertNotNull(answer[0]);
        return answer[0];
    }

    /** Logs in as the app's login screen does it (postLogin, then LoginUtil.saveAccountInfo). */
    public static void login(String account, String password) throws Exception {
        String answer = await((l, e) -> VolleyAPI.getInstance().postLogin(account, password, "postLogin", l, e));
        LoginUtil.saveAccountInfo(new JSONObject(answer).getJSONObject("data"));
    }

    /** Whether a shown text view under the view holds the text. */
    public static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int sUsers;

    /** Registers an account as the register screen does, with the code the SMS gateway sent. */
    public static void register(String mobile, String password) throws Exception {
        VolleyAPI api = VolleyAPI.getInstance();
        String serial = new JSONObject(await((l, e) -> api.getMobileVerify(mobile, 1, "t", l, e))).getString("serial");
        await((l, e) -> api.getRegisterAccount(mobile, password, serial, BackendStub.smsCode(mobile), "t", l, e));
    }

    /** Registers a new user under a new phone number and logs in as the login screen does; returns its uid. */
    public static int newUser() throws Exception {
        String mobile = String.format("137%08d", (System.nanoTime() / 1000 + ++sUsers) % 100_000_000);
        register(mobile, "secret1");
        login(mobile, "secret1");
        MyApplication app = MyApplication.getInstance();
        String info = await((l, e) -> VolleyAPI.getInstance().getUidInfo(app.getMyUid(), app.getToken(), "t", l, e));
        LoginUtil.saveGetUidInfo(VolleyAPI.dataDecode(new JSONObject(info).getString("data")));
        return app.getMyUid();
    }
}
