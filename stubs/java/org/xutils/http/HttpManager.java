/* Stand-in for xUtils3 (org.xutils), written from this app's calls: x.http() over HttpURLConnection. */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;
import org.xutils.http.cookie.DbCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a RequestParams on a background thread and posts the callbacks to the main looper. The
 * params class's {@code @HttpRequest} builder (one instance per builder class) runs first, on the
 * calling thread. Every response's Set-Cookie headers go to {@link DbCookieStore#INSTANCE}.
 */
public final class HttpManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Map<Class<?>, ParamsBuilder> builders = new HashMap<Class<?>, ParamsBuilder>();

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return send("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return send("POST", params, callback);
    }

    private <T> Callback.Cancelable send(String method, RequestParams params, Callback.CommonCallback<T> callback) {
        String uri = params.getUri();
        ParamsBuilder builder = null;
        HttpRequest httpRequest = findHttpRequest(params.getClass());
        if (httpRequest != null) {
            builder = builderOf(httpRequest.builder());
            uri = builder.buildUri(params, httpRequest);
            builder.buildParams(params);
            // The signs argument is always an empty array in this stub, whereas xUtils3 passes the
            // signs listed on the @HttpRequest annotation.
            builder.buildSign(params, new String[0]);
        }
        Task<T> task = new Task<T>(method, uri, params, builder, callback);
        EXECUTOR.execute(task);
        // The returned task has no cancel method, so onCancelled is never called in this stub; in
        // xUtils3 the handle can cancel the request, which then reports onCancelled.
        return task;
    }

    private static HttpRequest findHttpRequest(Class<?> c) {
        for (; c != null && c != RequestParams.class; c = c.getSuperclass()) {
            HttpRequest httpRequest = c.getAnnotation(HttpRequest.class);
            if (httpRequest != null) {
                return httpRequest;
            }
        }
        return null;
    }

    private synchronized ParamsBuilder builderOf(Class<? extends ParamsBuilder> type) {
        ParamsBuilder builder = builders.get(type);
        if (builder == null) {
            try {
                builder = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            builders.put(type, builder);
        }
        return builder;
    }

    /** One request: runs on the executor, delivers on the main looper. */
    private static final class Task<T> implements Runnable, Callback.Cancelable {

        private final String method;
        private final String uri;
        private final int connectTimeout;
        private final boolean multipart;
        private final Map<String, String> headers;
        private final List<Map.Entry<String, Object>> params;
        private final ParamsBuilder builder;
        private final Callback.CommonCallback<T> callback;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Task(String method, String uri, RequestParams params, ParamsBuilder builder,
             Callback.CommonCallback<T> callback) {
            this.method = method;
            this.uri = uri;
            this.connectTimeout = params.connectTimeout;
            this.headers = new LinkedHashMap<String, String>(params.headers);
            this.params = new ArrayList<Map.Entry<String, Object>>(params.params);
            boolean hasFile = false;
            for (Map.Entry<String, Object> param : this.params) {
                hasFile |= param.getValue() instanceof File;
            }
            this.multipart = params.multipart || hasFile;
            this.builder = builder;
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = null;
            Throwable error = null;
            try {
                result = request();
            } catch (Throwable ex) {
                error = ex;
            }
            final String body = result;
            final Throwable ex = error;
            mainHandler.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    if (ex != null) {
                        callback.onError(ex, false);
                    } else {
                        try {
                            // The response always goes to the callback as the raw String body,
                            // whereas xUtils3 converts it to the callback's result type; with any
                            // other type the unchecked cast fails inside onSuccess and reaches
                            // onError with isOnCallback true.
                            callback.onSuccess((T) body);
                        } catch (Throwable callbackError) {
                            callback.onError(callbackError, true);
                        }
                    }
                    callback.onFinished();
                }
            });
        }

        private String request() throws IOException {
            String url = uri;
            byte[] body = null;
            String contentType = null;
            if ("GET".equals(method)) {
                String query = formBody();
                if (query.length() > 0) {
                    url += (url.indexOf('?') < 0 ? "?" : "&") + query;
                }
            } else if (multipart) {
                String boundary = "----xutils" + Long.toHexString(System.nanoTime());
                body = multipartBody(boundary);
                contentType = "multipart/form-data; boundary=" + boundary;
            } else {
                body = formBody().getBytes("UTF-8");
                contentType = "application/x-www-form-urlencoded;charset=UTF-8";
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn instanceof HttpsURLConnection && builder != null) {
                    SSLSocketFactory factory = builder.getSSLSocketFactory();
                    if (factory != null) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
                    }
                }
                conn.setConnectTimeout(connectTimeout);
                conn.setUseCaches(false);
                conn.setRequestMethod(method);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null && header.getValue().length() > 0) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int code = conn.getResponseCode();
                // Set-Cookie values are saved to the store, but this stub never adds saved cookies
                // to outgoing requests, unlike xUtils3, which sends them through a CookieManager
                // backed by the same store.
                storeCookies(conn, url);
                if (code >= 300) {
                    // A failing status comes out as a plain IOException here, whereas xUtils3
                    // raises an HttpException that carries the status code.
                    throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + url);
                }
                return new String(readAll(conn.getInputStream()), "UTF-8");
            } finally {
                conn.disconnect();
            }
        }

        /** name=value pairs joined by &, UTF-8 url-encoded; files are left out. */
        private String formBody() throws IOException {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> param : params) {
                if (param.getValue() instanceof File) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
            }
            return sb.toString();
        }

        private byte[] multipartBody(String boundary) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, Object> param : params) {
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append('"');
                if (param.getValue() instanceof File) {
                    File file = (File) param.getValue();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                            .append("Content-Type: ").append(type != null ? type : "application/octet-stream")
                            .append("\r\n\r\n");
                    out.write(head.toString().getBytes("UTF-8"));
                    out.write(readAll(new FileInputStream(file)));
                } else {
                    head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
                    out.write(head.toString().getBytes("UTF-8"));
                    out.write(param.getValue().toString().getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            return out.toByteArray();
        }

        private static void storeCookies(HttpURLConnection conn, String url) {
            URI uri = URI.create(url);
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                for (String value : header.getValue()) {
                    for (HttpCookie cookie : HttpCookie.parse(value)) {
                        DbCookieStore.INSTANCE.add(uri, cookie);
                    }
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
