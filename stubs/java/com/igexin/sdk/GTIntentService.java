/*
 * Stand-in for Getui push's GTIntentService (com.igexin.sdk), written from this app's calls
 * (GetuiIntentService overrides its five callbacks). There is no push SDK: whatever starts the service with one of
 * the intents below is what "the SDK" delivers. Each start command is handled on the main thread, then the service
 * stops itself.
 *
 * Intent protocol (extras of the intent given to startService / Robolectric's ServiceController):
 * - EXTRA_ACTION = ACTION_SERVICE_PID, EXTRA_PID (int)                → onReceiveServicePid
 * - EXTRA_ACTION = ACTION_CLIENT_ID, EXTRA_CLIENT_ID (String)         → onReceiveClientId
 * - EXTRA_ACTION = ACTION_MESSAGE_DATA, EXTRA_APPID, EXTRA_TASK_ID, EXTRA_MESSAGE_ID, EXTRA_PKG_NAME,
 *   EXTRA_CLIENT_ID (String), EXTRA_PAYLOAD (byte[])                 → onReceiveMessageData(GTTransmitMessage)
 * - EXTRA_ACTION = ACTION_ONLINE_STATE, EXTRA_ONLINE (boolean)       → onReceiveOnlineState
 * - EXTRA_ACTION = ACTION_COMMAND_RESULT, EXTRA_CMD_ACTION (int):
 *     10009 with EXTRA_SN, EXTRA_CODE (String)                         → onReceiveCommandResult(SetTagCmdMessage)
 *     10006 with EXTRA_APPID, EXTRA_TASK_ID, EXTRA_ACTION_ID, EXTRA_RESULT, EXTRA_CLIENT_ID (String),
 *           EXTRA_TIMESTAMP (long)                                     → onReceiveCommandResult(FeedbackCmdMessage)
 *     any other action                                                 → onReceiveCommandResult(GTCmdMessage)
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

public abstract class GTIntentService extends Service {
    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_SERVICE_PID = "service_pid";
    public static final String ACTION_CLIENT_ID = "client_id";
    public static final String ACTION_MESSAGE_DATA = "message_data";
    public static final String ACTION_ONLINE_STATE = "online_state";
    public static final String ACTION_COMMAND_RESULT = "command_result";

    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_APPID = "appid";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_PKG_NAME = "pkgname";
    public static final String EXTRA_ONLINE = "online";
    public static final String EXTRA_CMD_ACTION = "cmd_action";
    public static final String EXTRA_SN = "sn";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_ACTION_ID = "actionid";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_TIMESTAMP = "timestamp";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            dispatch(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void dispatch(Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);
        if (ACTION_SERVICE_PID.equals(action)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
        } else if (ACTION_CLIENT_ID.equals(action)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        } else if (ACTION_MESSAGE_DATA.equals(action)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_APPID),
                    intent.getStringExtra(EXTRA_TASK_ID), intent.getStringExtra(EXTRA_MESSAGE_ID),
                    intent.getByteArrayExtra(EXTRA_PAYLOAD), intent.getStringExtra(EXTRA_PKG_NAME),
                    intent.getStringExtra(EXTRA_CLIENT_ID)));
        } else if (ACTION_ONLINE_STATE.equals(action)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
        } else if (ACTION_COMMAND_RESULT.equals(action)) {
            onReceiveCommandResult(this, commandMessage(intent));
        }
    }

    private static GTCmdMessage commandMessage(Intent intent) {
        int cmdAction = intent.getIntExtra(EXTRA_CMD_ACTION, 0);
        if (cmdAction == SetTagCmdMessage.ACTION) {
            return new SetTagCmdMessage(intent.getStringExtra(EXTRA_SN), intent.getStringExtra(EXTRA_CODE));
        } else if (cmdAction == FeedbackCmdMessage.ACTION) {
            return new FeedbackCmdMessage(intent.getStringExtra(EXTRA_APPID), intent.getStringExtra(EXTRA_TASK_ID),
                    intent.getStringExtra(EXTRA_ACTION_ID), intent.getStringExtra(EXTRA_RESULT),
                    intent.getLongExtra(EXTRA_TIMESTAMP, 0L), intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        return new GTCmdMessage(cmdAction);
    }
}
