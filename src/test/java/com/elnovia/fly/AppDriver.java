package com.elnovia.fly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovia.fly.host.BackendServer;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.main.PersonalCenterFragment;
import com.elnovia.fly.util.CacheStore;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: from StartUpActivity, through the screens the app starts, against
 * the backend stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.startAndPoint();
        // Static across tests in one sandbox; a new app run starts without a loaded user.
        PersonalCenterFragment.currentUser = null;
        // Screens of earlier tests are never destroyed: a fresh EventBus keeps them from hearing this test's events.
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper while replies arrive from the background, until the condition holds. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 8000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app run for a while (replies, posts and delays included). */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("time", () -> System.currentTimeMillis() > end);
    }

    /** Starts the screen that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(final Activity from) {
        Intent[] intent = new Intent[1];
        waitUntil("a started screen", () -> {
            intent[0] = shadowOf(from).getNextStartedActivity();
            // System screens (the permission prompt) have no component of the app.
            return intent[0] != null && intent[0].getComponent() != null;
        });
        return (T) open(intent[0]);
    }

    protected Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            settle(200);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app from its start, for a user who has seen the welcome pages: splash, then main tabs. */
    protected MainTabActivity launch() {
        CacheStore.getInstance().put("sp_key_is_first_login", 1);
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().visible().get();
        return next(splash);
    }

    /** Logs in from the personal tab with the stand-in's SMS code; returns the main tabs, reloaded. */
    protected MainTabActivity login(String mobile) {
        MainTabActivity main = launch();
        click(main, R.id.personal_rb);
        click(main, R.id.login_btn);
        Activity login = next(main);
        type(login, R.id.phone_number_et, mobile);
        click(login, R.id.get_verify_code_tv);
        waitUntil("an SMS code", () -> server.lastSmsCode(mobile) != null);
        type(login, R.id.verify_code_et, server.lastSmsCode(mobile));
        click(login, R.id.login_btn);
        waitUntil("login", () -> login.isFinishing());
        waitUntil("the user loaded", () -> PersonalCenterFragment.currentUser != null);
        return main;
    }

    protected void click(Activity activity, int id) {
        click(view(activity, id));
    }

    protected void click(View view) {
        assertNotNull(view);
        view.performClick();
        settle(100);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    protected <V extends View> V view(Activity activity, int id) {
        V view = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    protected String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** The first shown view whose text is exactly the given one, under the root. */
    protected View withText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
