/*
 * Request builder for xUtils that rewrites each URI and attaches a fixed set of device, app,
 * location and session headers. buildUri swaps the scheme and host when the qfly.api system
 * property is set, and buildCacheKey turns off caching. buildParams fills the headers map through
 * setHeaders and then copies every entry onto the request with setHeader. The map lives on the
 * builder, and each commonHeader call writes the same keys again, so each request carries the
 * latest values.
 */
package com.elnovia.fly.net;

import android.text.TextUtils;

import com.elnovia.fly.location.LocationConfig;
import com.elnovia.fly.util.SessionManager;
import com.elnovia.fly.util.ToastUtil;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

public class QFlyParamsBuilder implements ParamsBuilder {

    /**
     * Created lazily by setHeaders or gHeaders and shared across every request this builder
     * handles.
     */
    private HashMap<String, String> headers;

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) {

        //这里在builder中可以做些签名和加密的操作，生成sign等，也可以返回不同的uri
        // The qfly.api setting (e.g. http://127.0.0.1:8089) replaces the scheme and host of every url.
        String api = System.getProperty("qfly.api");
        if (!TextUtils.isEmpty(api)) {
            return params.getUri().replaceFirst("^https?://[^/]+", api);
        }
        return params.getUri();
    }

    private String getHost(String defaultHost) {
        String host = "http://api.service.example/api/route/task/manage/task/myEnrollTasksJson";
        if (!TextUtils.isEmpty(host)) {
            return host;
        } else {
            return defaultHost;
        }
    }

    /**
     * A null key means xUtils never caches these responses.
     */
    @Override
    public String buildCacheKey(RequestParams params, String[] cacheKeys) {
        //返回key则会使用缓存
        return null;
    }

    @Override
    public void buildParams(RequestParams params) {
        // Parameters and body are left as they are; only headers are added.
        commonHeader(params);
    }

    /**
     * @param signs  需要签名的参数
     */
    @Override
    public void buildSign(RequestParams params, String[] signs) {
    }

    /**
     * Headers are staged in the map and copied onto params only by the final setHeader call, so
     * any new header must be added before that call.
     */
    public void commonHeader(RequestParams params) {
        this.setHeaders("Response-Content-Type", "application/json");
        this.setHeaders("devId", ToastUtil.getDevId());
        this.setHeaders("phoneType", ToastUtil.getPhoneType());
        this.setHeaders("phoneNetWorkType", "mobile");
        this.setHeaders("phoneOSVersion", ToastUtil.getPhoneOSVersion());
        // phoneResolution and defaultCityId are always sent as empty strings.
        this.setHeaders("phoneResolution", "");
        this.setHeaders("version", ToastUtil.getVersionName());
        this.setHeaders("versionCode", ToastUtil.getVersionCode()+"");
        this.setHeaders("devType", "android");
        this.setHeaders("sourceType", "client");
        this.setHeaders("macAddress", ToastUtil.getMacAddress());
        this.setHeaders("channel", "QFLY_android");
        this.setHeaders("cityId", LocationConfig.getAreaCode());
        this.setHeaders("defaultCityId", "");
        this.setHeaders("serialNumber", ToastUtil.getSerialNumber());
        this.setHeaders("androidId", ToastUtil.getAndroidId());
        // Coordinates come from LocationConfig.defaultLocation and are sent as decimal text
        // through string concatenation.
        this.setHeaders("latitude", LocationConfig.defaultLocation.latitude+"");
        this.setHeaders("longitude", LocationConfig.defaultLocation.longitude+"");
        // The session cookie goes with every request; QFlyCallback clears this session when the
        // server reports a timeout.
        this.setHeaders("Cookie", SessionManager.getInstance().getCookie() );
        this.setHeader(params);
    }


    /**
     * Returns the live map, creating it when absent, so entries added through it are copied by the
     * next setHeader call.
     */
    public HashMap<String, String> gHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        return headers;
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        // Use the platform's certificate validation
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    public SSLSocketFactory getTrustAllSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        //创建一个不验证证书链的证书信任管理器。
        final TrustManager[] trustAllCerts = {new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                // Do nothing -> accept any certificate
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // Do nothing -> accept any certificate
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

        }};

        try {
            final SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            ssfFactory = sc.getSocketFactory();

        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
        return ssfFactory;
    }

    /**
     * Copies every staged entry onto params; the headers map must already exist, which
     * commonHeader ensures by calling setHeaders first.
     */
    public void setHeader(RequestParams params) {
        Set<Map.Entry<String, String>> set = this.headers.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> item = (Map.Entry<String, String>) iterator.next();
            params.setHeader(item.getKey(), item.getValue());
        }
    }

    /**
     * put replaces an existing key, so a repeated header keeps only its last value.
     */
    public void setHeaders(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }

}
