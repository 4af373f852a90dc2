/* Stand-in for xUtils3 (org.xutils), written from this app's calls: the request builder hook. */
package org.xutils.http.app;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

import javax.net.ssl.SSLSocketFactory;

/**
 * Named by {@code @HttpRequest(builder = ...)}. Before a request is sent, x.http() calls buildUri
 * (the request goes to the uri it returns), then buildParams, then buildSign; getSSLSocketFactory
 * is used for https. No cache is kept, so buildCacheKey is never called.
 */
public interface ParamsBuilder {

    String buildUri(RequestParams params, HttpRequest httpRequest);

    String buildCacheKey(RequestParams params, String[] cacheKeys);

    void buildParams(RequestParams params);

    void buildSign(RequestParams params, String[] signs);

    SSLSocketFactory getSSLSocketFactory();
}
