package com.dralatro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;
import com.dralatro.widget.PagerSelectorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (README, "Start"): {@code mvn -q test -Dtest=AppLauncher}. It does the host's part
 * only: the backend stand-in, a phone with storage, the launcher activity started through the package
 * manager, the permissions granted when the app asks; then it goes on as a user on a first start
 * (the four guide pages, the last one's button), waits for the home page's data, prints the visible
 * view tree and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppTest.device();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        AppTest.grantRequested(start, true);

        // A first start: the guide pages, swiped one by one; the last one's button leads on.
        ViewPager guide = start.findViewById(R.id.guide_view_pager);
        AppTest.idleUntil(() -> guide.getAdapter() != null);
        for (int i = 1; i < guide.getAdapter().getCount(); i++) {
            guide.setCurrentItem(i);
            AppTest.idle(400);
        }
        start.findViewById(R.id.guide_enter).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();

        View root = main.getWindow().getDecorView();
        try {
            // The home page asks for a login to show the live card and the user's courses: the user
            // taps the prompt and logs in with a seed account on the login screen.
            AppTest.idleUntil(() -> main.findViewById(R.id.no_login).isShown());
            main.findViewById(R.id.no_login).performClick();
            Intent loginIntent = shadowOf(main).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(Class.forName(loginIntent.getComponent().getClassName())
                    .asSubclass(Activity.class), loginIntent).setup().get();
            ((TextView) login.findViewById(R.id.et_account_input)).setText("13800000001");
            ((TextView) login.findViewById(R.id.et_login_password_input)).setText("123456");
            login.findViewById(R.id.titlebar_action).performClick();
            AppTest.idleUntil(login::isFinishing);
            // The server's ads (one page marker each, where the placeholder had one), its live class
            // and the user's course.
            PagerSelectorView adMarkers = main.findViewById(R.id.pager_selector_view);
            AppTest.idleUntil(() -> adMarkers.getCount() > 1 && AppTest.shows(root, "中考数学压轴题")
                    && AppTest.shows(root, "有理数"));
            AppTest.idle(1000);
        } finally {
            shot(root);
        }
    }

    private static void shot(View root) throws Exception {
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or off the screen (the other pages of a pager)
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
