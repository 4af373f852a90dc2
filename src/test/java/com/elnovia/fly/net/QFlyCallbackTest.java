/*
 * Tests how QFlyCallback routes a raw reply to a ResponseObserver. reply feeds JSON straight into
 * onSuccess with request id 7 and UpdateInfo as the target type, and the observer logs each hook
 * call into calls. The tests compare the first logged line and the toast. A separate test restarts
 * the backend to show that an expired session logs the app out and returns it to login.
 */
package com.elnovia.fly.net;

import android.os.Message;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.host.BackendServer;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.UpdateInfo;
import com.elnovia.fly.module.login.LoginActivity;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.main.PersonalCenterFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QFlyCallbackTest extends AppDriver {

    /** J4: the server forgot the session; the next start's user request (1001) → login screen, logged out. */
    @Test
    public void anExpiredSessionLeadsToTheLoginScreen() {
        // The login's session lives only on this backend, so replacing the backend makes the next
        // start's requests unauthenticated.
        login("13800000041");
        server.stop();
        server = BackendServer.startAndPoint();
        MainTabActivity main = launch();
        assertTrue(next(main) instanceof LoginActivity);
        assertFalse(QFlyApplication.getInstance().isLoggedIn());
        assertNull(PersonalCenterFragment.currentUser);
    }

    /**
     * Cleared by reply before each dispatch, so only that dispatch's hook calls remain.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each hook logs a line starting with msg.what. A response line adds code, message and object,
     * with an UpdateInfo reduced to its version.
     */
    private final ResponseObserver observer = new ResponseObserver() {
        @Override
        public void handleResponse(Message msg) {
            BaseModel model = (BaseModel) msg.obj;
            Object obj = model.obj instanceof UpdateInfo ? ((UpdateInfo) model.obj).getVersion() : model.obj;
            calls.add(msg.what + " response " + model.code + " " + model.message + " " + obj);
        }

        @Override
        public boolean handleResponseError(Message msg) {
            calls.add(msg.what + " error");
            return true;
        }

        @Override
        public boolean handleSessionTimeout(Message msg) {
            calls.add(msg.what + " timeout");
            return true;
        }
    };

    private String reply(ResponseObserver to, String json) {
        calls.clear();
        // Passing the text directly to onSuccess skips the network, so only parsing and routing
        // are under test.
        new QFlyCallback(to, 7, UpdateInfo.class).onSuccess(json);
        // An empty string means no hook was called at all.
        return calls.isEmpty() ? "" : calls.get(0);
    }

    /**
     * data is embedded as a JSON string, so a nested object must arrive already escaped. Quotes in
     * message or data are not escaped here.
     */
    private static String envelope(int code, String message, String data) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":\"" + data + "\"}";
    }

    @Test
    public void dispatchesByCode() {
        // The escaped data parses into an UpdateInfo, and its version 2.0 is logged.
        assertEquals("7 response 1000 ok 2.0", reply(observer, envelope(1000, "ok", "{\\\"version\\\":\\\"2.0\\\"}")));

        // Unparsable data still goes to handleResponse with code 1000, but the message is replaced
        // and obj is null.
        assertEquals("7 response 1000 数据解析异常 null", reply(observer, envelope(1000, "", "[")));
        // Code 3005 goes to the error hook and shows the generic server toast.
        assertEquals("7 error", reply(observer, envelope(3005, "", "")));
        assertEquals("服务器开小差了，请稍后再试", toast());
        // A 1000 reply with neither message nor data goes to the error hook with the parse-failure
        // toast.
        assertEquals("7 error", reply(observer, "{\"code\":1000}"));
        assertEquals("数据解析异常", toast());
    }
}
