/*
 * Feeds the push service the intents the push SDK would send and checks what it does with them.
 * deliver runs the service through create, one start and destroy. The tests read its output from
 * two places: the feedback list in the PushManager singleton and log lines under one tag. The
 * tests cover a client id, a message with and without payload, an online-state change, and command
 * results, including tag results mapped from their codes to text.
 */
package com.elnovia.fly.service;

import android.content.Intent;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.module.main.MainTabActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static com.igexin.sdk.GTIntentService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class GetuiIntentServiceTest extends AppDriver {

    @Test
    public void handlesClientIdPayloadOnlineStateAndCommandResults() {
        MainTabActivity main = launch();
        // The push SDK starts the service the manifest declares.
        assertNotNull(main.getPackageManager().resolveService(new Intent(main, GetuiIntentService.class), 0));
        // The singleton's feedback list may already hold entries from earlier deliveries, so
        // counts are taken relative to this size.
        int sent = PushManager.getInstance().getFeedbacks().size();
        deliver(new Intent().putExtra(EXTRA_ACTION, ACTION_CLIENT_ID).putExtra(EXTRA_CLIENT_ID, "cid7"));
        // A message-data delivery is expected to produce feedback carrying its task and message
        // ids, with actionId 90001.
        deliver(payload("task7", "msg7", "新任务".getBytes()));
        deliver(new Intent().putExtra(EXTRA_ACTION, ACTION_ONLINE_STATE).putExtra(EXTRA_ONLINE, true));
        deliver(command(10006).putExtra(EXTRA_TASK_ID, "task7").putExtra(EXTRA_RESULT, "ok"));

        List<PushManager.Feedback> feedbacks = PushManager.getInstance().getFeedbacks();
        // Four deliveries add exactly one feedback, so client id, online state and command results
        // send none.
        assertEquals(sent + 1, feedbacks.size());
        PushManager.Feedback feedback = feedbacks.get(sent);
        assertEquals("task7 msg7 90001", feedback.taskId + " " + feedback.messageId + " " + feedback.actionId);
        assertLogged("clientid = cid7");
        assertLogged("receiver payload = 新任务");
        assertLogged("onReceiveOnlineState -> online");
        assertLogged("result = ok");
    }

    @Test
    public void emptyPayloadAndTagResultsByTheirCodes() {
        int sent = PushManager.getInstance().getFeedbacks().size();
        // A null payload still produces feedback and is logged as null rather than throwing.
        deliver(payload("t1", "m1", null));
        assertEquals(sent + 1, PushManager.getInstance().getFeedbacks().size());
        assertLogged("receiver payload = null");

        // Codes 0 and 20008 map to their messages, and 30000 is logged with empty text.
        deliver(command(10009).putExtra(EXTRA_SN, "1").putExtra(EXTRA_CODE, "0"));
        deliver(command(10009).putExtra(EXTRA_SN, "2").putExtra(EXTRA_CODE, "20008"));
        deliver(command(10009).putExtra(EXTRA_SN, "3").putExtra(EXTRA_CODE, "30000"));
        // No log line is checked for 10010; the delivery only has to run without throwing.
        deliver(command(10010));
        assertLogged("sn = 1, code = 0, text = 设置标签成功");
        assertLogged("sn = 2, code = 20008, text = 还未登陆成功");
        assertLogged("sn = 3, code = 30000, text = ");
    }

    private static Intent payload(String taskId, String messageId, byte[] payload) {
        return new Intent().putExtra(EXTRA_ACTION, ACTION_MESSAGE_DATA).putExtra(EXTRA_TASK_ID, taskId)
                .putExtra(EXTRA_MESSAGE_ID, messageId).putExtra(EXTRA_PAYLOAD, payload);
    }

    private static Intent command(int action) {
        return new Intent().putExtra(EXTRA_ACTION, ACTION_COMMAND_RESULT).putExtra(EXTRA_CMD_ACTION, action);
    }

    /** What the push SDK does with a delivery: starts the app's push service with it. */
    private static void deliver(Intent intent) {
        // Each delivery builds a new service instance, so no state carries between deliveries
        // inside the service.
        Robolectric.buildService(GetuiIntentService.class, intent).create().startCommand(0, 1).destroy();
    }

    private static void assertLogged(String text) {
        // The text also serves as the failure message, naming the missing line.
        assertTrue(text, ShadowLog.getLogsForTag("GetuiSdkDemo").stream().anyMatch(l -> l.msg.contains(text)));
    }
}
