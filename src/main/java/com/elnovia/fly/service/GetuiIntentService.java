/*
 * Receives push-service callbacks and mostly logs them. Client ids and payload text are handed to
 * createMessage. Each incoming payload is acknowledged to the push service with
 * sendFeedbackMessage. Command results are routed by action number to feedbackResult or
 * setTagResult. The only state is the static receivedCount, which every instance of the service
 * shares.
 */
package com.elnovia.fly.service;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

public class GetuiIntentService extends GTIntentService {

	private static final String TAG = "GetuiSdkDemo";

	/**
	 * Counter shared across instances. It grows only when a payload equals the fixed test text, so
	 * the first such message gets the suffix -0, the next -1, and so on.
	 */
	private static int receivedCount;

	public GetuiIntentService() {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d(TAG, "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
		// what 1 marks a client id, while onReceiveMessageData uses what 0 for payload text.
		createMessage(clientid, 1);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// The task and message ids read here are what the feedback call below acknowledges to the
		// push service.
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// 第三方回执调用接口
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

		Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "" + pkg
				+ "\ncid = " + cid);

		// A transmit message may carry no payload; that case is only logged and no Message is
		// built.
		if (payload == null) {
			Log.e(TAG, "receiver payload = null");
		} else {
			// The bytes are decoded with the platform default charset, which on Android is UTF-8.
			String data = new String(payload);
			Log.d(TAG, "receiver payload = " + data);
			if(data.equals("收到一条透传测试消息")){
				data = data + "-" + receivedCount++;
			}
			createMessage(data, 0);
		}

		Log.d(TAG, "----------------------------------------------------------------------------------------------");
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

		int action = cmdMessage.getAction();

		// Only actions 10009 and 10006 are handled, each cast to the subclass its handler takes;
		// any other action is only logged above.
		if (action == 10009) {
			setTagResult((SetTagCmdMessage) cmdMessage);
		} else if ((action == 10006)) {
			feedbackResult((FeedbackCmdMessage) cmdMessage);
		}
	}

	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();

		Log.d(TAG, "onReceiveCommandResult -> " +

		"appid = " + appid + "\n" +

		"taskid = " + taskid + "\n" +

		"actionid = " + actionid + "\n" +

		"result = " + result + "\n" +

		"cid = " + cid + "\n" +

		"timestamp = " + timestamp);
	}

	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();

		String text = "";
		// The code string is parsed to an int. Codes outside the listed cases, and listed ones
		// with no text, leave text empty, so the log then shows only sn and code.
		switch (Integer.valueOf(code)) {
		case 0:
			text = "设置标签成功";
			break;

		case 20001:
			text = "";
			break;

		case 20002:
			text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
			break;

		case 20003:
			text = "";
			break;

		case 20004:
			text = "";
			break;

		case 20005:
			text = "";
			break;

		case 20006:
			text = "";
			break;

		case 20008:
			text = "还未登陆成功";
			break;

		case 20009:
			text = "该应用已经在黑名单中,请联系售后支持!";
			break;

		case 20010:
			text = "";
			break;

		default:
			break;
		}

		Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
	}

	private void createMessage(String msg, int what) {
		// Message.obtain takes an instance from Android's global message pool rather than
		// allocating a new one.
		Message message = Message.obtain();
		message.what = what;
		message.obj = msg;
	}
}
