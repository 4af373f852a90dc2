/*
 * RequestParams subclass that sets a 30-second connect timeout and sends itself through xUtils
 * with a QFlyCallback. Its @HttpRequest annotation names QFlyParamsBuilder as the builder for the
 * URI and headers.
 */
package com.elnovia.fly.net;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.x;

@HttpRequest(host = "http://api.service.example/api/route/task/manage/task/myEnrollTasksJson", path = "xxx", builder = QFlyParamsBuilder.class)
public class QFlyParams extends RequestParams {

    public QFlyParams(String uri) {
        super(uri);
        //默认连接超时时间为30秒
        this.setConnectTimeout(30000);
    }

    /**
     * Callers can abort the request through the returned Cancelable, and a cancellation ends in
     * QFlyCallback.onCancelled.
     */
    public <T> Callback.Cancelable get(QFlyCallback callBack) {
        return x.http().get(this, callBack);
    }

    public <T> Callback.Cancelable post(QFlyCallback callBack) {
        return x.http().post(this, callBack);
    }

}
