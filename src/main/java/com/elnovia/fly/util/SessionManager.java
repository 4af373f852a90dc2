package com.elnovia.fly.util;

import org.xutils.http.cookie.DbCookieStore;

import java.net.HttpCookie;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the session cookie in {@link CacheStore} under "login_cookie"; a non-empty value means
 * logged in. The HTTP layer collects response cookies in {@link DbCookieStore}; the app sends the
 * stored value itself as the Cookie header.
 */
public class SessionManager {
    private static final String KEY_COOKIE = "login_cookie";

    private static final SessionManager instance = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * The stored session cookie, "" when logged out.
     */
    public String getCookie() {
        String cookie = CacheStore.getInstance().getString(KEY_COOKIE);
        return cookie == null ? "" : cookie;
    }

    /**
     * Stores the cookies the responses so far have set (the login reply's session among them) as
     * "name=value; name2=value2".
     */
    public void saveSession() {
        Map<String, String> values = new LinkedHashMap<>();
        for (HttpCookie cookie : DbCookieStore.INSTANCE.getCookies()) {
            values.put(cookie.getName(), cookie.getValue());
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        CacheStore.getInstance().put(KEY_COOKIE, builder.toString());
    }

    /**
     * Logs out: forgets the stored session and every collected cookie.
     */
    public void clearSession() {
        CacheStore.getInstance().remove(KEY_COOKIE);
        DbCookieStore.INSTANCE.removeAll();
    }
}
