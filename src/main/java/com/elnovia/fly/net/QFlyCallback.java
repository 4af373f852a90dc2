/*
 * Turns a raw HTTP response string into a BaseModel and routes it to a ResponseObserver according
 * to the response's code. onSuccess reads the envelope fields data, code and message, decodes data
 * into a target class or Type with the Gson that initGson builds, and then calls handleResponse,
 * handleResponseError or handleSessionTimeout. Network errors and cancellations go to
 * handleResponseError. Each callback holds one Message, obtained at construction, whose what is
 * set to msgWhat and whose obj is the BaseModel, so the observer reads its results from that
 * Message.
 */
package com.elnovia.fly.net;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.BaseFragment;
import com.elnovia.fly.module.login.LoginActivity;
import com.elnovia.fly.module.main.PersonalCenterFragment;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.util.CrashReporter;
import com.elnovia.fly.util.SessionManager;
import com.elnovia.fly.util.ToastUtil;

import java.lang.reflect.Type;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class QFlyCallback implements Callback.CommonCallback<String> {

    /**
     * Receives every outcome and must be non-null, since each path calls it without a check.
     */
    public ResponseObserver responseObserver;
    public int msgWhat = 0;
    /**
     * Target class for decoding data. When it is null the type field is used instead, and
     * String.class passes the data text through without Gson.
     */
    public Class clazz = null;
    /**
     * Gson target used when clazz is null; the two class-based constructors leave it null.
     */
    private Type type = null;
    /**
     * One Message per callback; arg1 and arg2 can carry caller values through to the observer
     * unchanged.
     */
    private Message msg;

    public QFlyCallback(ResponseObserver responseObserver, int msgWhat) {
        this.responseObserver = responseObserver;
        this.msgWhat = msgWhat;
        // With this constructor, data is decoded by Gson as a String.
        type = new TypeToken<String>() {
        }.getType();
        msg = Message.obtain();
    }

    public QFlyCallback(ResponseObserver responseObserver, int msgWhat, Class clazz) {
        this.responseObserver = responseObserver;
        this.msgWhat = msgWhat;
        this.clazz = clazz;
        msg = Message.obtain();
    }

    /**
     * The first extra value goes to msg.arg1 and the second to msg.arg2, and any further values
     * are ignored; for example (obs, 7, Foo.class, 3) sets arg1 to 3 and leaves arg2 at 0.
     */
    public QFlyCallback(ResponseObserver responseObserver, int msgWhat, Class clazz, int... params) {
        this.responseObserver = responseObserver;
        this.msgWhat = msgWhat;
        this.clazz = clazz;
        msg = Message.obtain();
        if (params.length >= 1) {
            msg.arg1 = params[0];
        }
        if (params.length >= 2) {
            msg.arg2 = params[1];
        }
    }

    public QFlyCallback(ResponseObserver responseObserver, int msgWhat, Type type) {
        this.responseObserver = responseObserver;
        this.msgWhat = msgWhat;
        this.type = type;
        msg = Message.obtain();
    }

    /**
     * Hook for subclasses: it returns a plain GsonBuilder, and overrides can register type
     * adapters on it before onSuccess calls create.
     */
    protected GsonBuilder initGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        return gsonBuilder;
    }

    @Override
    public void onSuccess(String result) {
        BaseModel baseModel = new BaseModel();
        GsonBuilder gsonBuilder = initGson();
        Gson gson = gsonBuilder.create();

        // what and obj are set before parsing, so even the parse-failure path gives the observer a
        // Message tagged with msgWhat.
        msg.what = msgWhat;
        msg.obj = baseModel;

        // A body that is not a JSON object, or one that lacks any of the three keys, throws and is
        // handled by the catch below.
        try {
            JSONObject jbResult = new JSONObject(result);
            String data = jbResult.getString("data");
            int code = jbResult.getInt("code");
            String message = jbResult.getString("message");
            baseModel.data = data;
            baseModel.code = code;
            baseModel.message = message;
        } catch (Exception ex) {
            baseModel.obj = null;
            // The observer's boolean return decides whether the default toast is shown; the
            // exception is reported either way.
            if (responseObserver.handleResponseError(msg)) {
                ToastUtil.show("数据解析异常");
            }
            CrashReporter.getInstance().report(ex);
            return;
        }

        // Dispatches on the envelope code. For example, code 1000 goes through decoding to
        // handleResponse, and code 1005 goes to handleResponseError with the server message as the
        // toast text.
        switch (baseModel.code) {
            case ResponseCode.SUCCESS_CODE:
                try {
                    // When data is empty, obj is not set, but handleResponse is still called.
                    if (!TextUtils.isEmpty(baseModel.data)) {
                        // String.class skips Gson, so the raw data text becomes obj.
                        if (clazz != null && clazz == String.class) {
                            baseModel.obj = baseModel.data;
                        } else {
                            baseModel.obj = gson.fromJson(baseModel.data, null == clazz ? type : clazz);
                        }
                    }
                } catch (Exception ex) {
                    // A decode failure still reaches handleResponse, with data cleared and the
                    // message replaced, so observers must check obj before using it.
                    baseModel.message = "数据解析异常";
                    baseModel.data = null;
                }
                responseObserver.handleResponse(msg);
                break;
            case ResponseCode.SESSION_TIMEOUT:
                // Login is opened, the session cleared and the observer told of an error only when
                // it returns true and is a BaseActivity or BaseFragment; any other observer type
                // gets only the cached user reset.
                if (responseObserver.handleSessionTimeout(msg)) {
                    if (responseObserver instanceof BaseActivity) {
                        LoginActivity.start((Context) responseObserver);
                        SessionManager.getInstance().clearSession();
                        responseObserver.handleResponseError(msg);
                    } else if (responseObserver instanceof BaseFragment) {
                        LoginActivity.start(((BaseFragment) responseObserver).getActivity());
                        SessionManager.getInstance().clearSession();
                        responseObserver.handleResponseError(msg);
                    }
                    // Reset for any observer type once the observer has accepted the timeout.
                    PersonalCenterFragment.currentUser = null;
                }
                break;
            case ResponseCode.ERROR_CODE:
                if (responseObserver.handleResponseError(msg)) {
                    if (TextUtils.isEmpty(baseModel.message)) {
                        ToastUtil.show("服务器开小差了，请稍后再试");
                    } else {
                        ToastUtil.show(baseModel.message + "");
                    }
                }
                break;
            case ResponseCode.CAPTRUE_CODE:
                // This marker string in obj lets handleResponse tell this case apart from a
                // decoded result; data is not decoded here.
                baseModel.obj = "2005_captrue";
                responseObserver.handleResponse(msg);
                break;
            // Both codes reach handleResponse without decoding data, so obj stays unset.
            case ResponseCode.NOT_SUFFICIENT_FUNDS:
            case ResponseCode.DID_NOT_PAY_EARNEST_CODE:
                responseObserver.handleResponse(msg);
                break;
            // Any code without its own case, such as 3005, is handled the same way as ERROR_CODE.
            default:
                if (responseObserver.handleResponseError(msg)) {
                    if (TextUtils.isEmpty(baseModel.message)) {
                        ToastUtil.show("服务器开小差了，请稍后再试");
                    } else {
                        ToastUtil.show(baseModel.message + "");
                    }
                }

        }

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // When the failure comes from inside a callback, the observer is not notified again; the
        // error is reported in both cases.
        if (!isOnCallback) {
            msg.what = msgWhat;
            if (responseObserver.handleResponseError(msg)) {
                ToastUtil.show("服务器开小差了，请稍后再试");
            }
        }
        CrashReporter.getInstance().report(ex);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        // On cancellation the observer is notified, but no toast is shown, whatever
        // handleResponseError returns.
        msg.what = msgWhat;
        responseObserver.handleResponseError(msg);
    }

    @Override
    public void onFinished() {

    }
}
