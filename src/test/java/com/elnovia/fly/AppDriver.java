package com.elnovia.fly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.fly.host.BackendServer;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.main.PersonalCenterFragment;
import com.elnovia.fly.util.CacheStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: from StartUpActivity, through the screens the app starts, against
 * the backend stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    /** A small PNG (4 × 4 pixels), for photos in the pictures folder or sent straight to the stand-in. */
    protected static final byte[] IMAGE = png();

    protected BackendServer server;

    private String setCookie;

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

    /** Waits until the view shows a photo of IMAGE's size (not a placeholder). */
    protected void showsImage(ImageView view) {
        waitUntil("the photo shown", () -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 4);
    }

    /** Taps the form's button and expects this toast, shown anew, and no next screen. */
    protected void expect(Activity form, int button, String text) {
        int shown = ShadowToast.shownToastCount();
        click(form, button);
        assertEquals(text, toast());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Taps the button and expects one toast, shown anew once the replies are in, and no next screen. */
    protected void failsOnce(Activity form, int button) {
        shadowOf(form).clearNextStartedActivities();
        int shown = ShadowToast.shownToastCount();
        click(form, button);
        settle(300);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(form).getNextStartedActivity());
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

    /** Pulls the refresh layout down. */
    protected void pull(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Set-up data made fast: posts a request as the app does (form fields, or multipart when a value
     * is bytes, a file) straight to the stand-in with the session cookie; returns the reply's data.
     */
    protected String call(String session, String path, Object... kv) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            if (session != null) {
                c.setRequestProperty("Cookie", session);
            }
            boolean multipart = false;
            for (Object v : kv) {
                multipart |= v instanceof byte[];
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            c.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=XyZ" : "application/x-www-form-urlencoded");
            for (int i = 0; i < kv.length; i += 2) {
                boolean file = kv[i + 1] instanceof byte[];
                String head = multipart ? "--XyZ\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\""
                        + (file ? "; filename=\"p.png\"" : "") + "\r\n\r\n"
                        : (i > 0 ? "&" : "") + kv[i] + "=";
                body.write(head.getBytes(UTF_8));
                body.write(file ? (byte[]) kv[i + 1] : (multipart ? String.valueOf(kv[i + 1])
                        : URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8")).getBytes(UTF_8));
                body.write(multipart ? "\r\n".getBytes(UTF_8) : new byte[0]);
            }
            body.write(multipart ? "--XyZ--\r\n".getBytes(UTF_8) : new byte[0]);
            c.getOutputStream().write(body.toByteArray());
            JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), UTF_8)).getAsJsonObject();
            assertEquals(path + " " + reply, 1000, reply.get("code").getAsInt());
            setCookie = c.getHeaderField("Set-Cookie");
            return reply.get("data").getAsString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the user in over HTTP (created at its first login); returns the session cookie. */
    protected String session(String mobile) {
        call(null, "/api/sms/code/send", "mobile", mobile, "captcha", "", "biz", "login", "type", "1");
        call(null, "/api/login", "mobile", mobile, "password", server.lastSmsCode(mobile));
        return setCookie.split(";")[0];
    }

    /** The user, an approved farmer; returns its session. */
    protected String farmer(String mobile) {
        String session = session(mobile);
        call(session, "/api/farmerCert/addFarmerCert", "cardFacePhote", IMAGE, "cardBackPhote", IMAGE, "cardHandPhote", IMAGE);
        server.approveFarmer(mobile);
        return session;
    }

    /** The user, an approved pilot; returns its session. */
    protected String pilot(String mobile) {
        String session = session(mobile);
        call(session, "/api/pilotCert/addPilotCert", "fullName", "张飞" + mobile.substring(10), "idCardNumber", "320102199001011234",
                "sex", 1, "age", "30", "address", "江苏省-南京市-江宁区", "phone", mobile, "uavType", "1-3", "hasExp", 1,
                "homeworkAcres", 2, "cardFacePhote", IMAGE, "cardBackPhote", IMAGE, "cardHandPhote", IMAGE,
                "aopaFacePhote", IMAGE, "aopaBackPhote", IMAGE);
        server.approvePilot(mobile);
        return session;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }
}
