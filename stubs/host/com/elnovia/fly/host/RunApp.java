package com.elnovia.fly.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone would, under Robolectric, against the backend stand-in
 * (BackendServer on a free loopback port, reached through the qfly.api setting). It launches
 * StartUpActivity, lets the splash move on, walks the welcome pages, taps start and shows the main
 * tabs, printing each screen's visible texts and saving a screenshot of each under target/screens/.
 * Run it with {@code mvn -q test -Dtest=RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    private int shot;

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.startAndPoint();
        try {
            Activity splash = Robolectric.buildActivity(StartUpActivity.class).setup().visible().get();
            show(splash, "splash");
            Activity screen = next(splash, 1500);
            show(screen, "welcome page 1");
            ViewPager pager = screen.findViewById(R.id.viewPager);
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                settle(100);
                show(screen, "welcome page " + (page + 1));
            }
            ViewGroup indicator = screen.findViewById(R.id.viewGroup);
            indicator.getChildAt(0).performClick();
            screen = next(screen, 3000);
            show(screen, "main tabs");
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper run for the given time, so delayed posts and replies arrive. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits, then starts the screen the given one asked for, as the system would. */
    private Activity next(Activity from, long millis) throws Exception {
        settle(millis);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle(millis);
        return activity;
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ") title=\""
                + activity.getTitle() + "\" texts=" + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screenshot " + file.getPath());
    }

    private void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
