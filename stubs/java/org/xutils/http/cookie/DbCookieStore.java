/* Stand-in for xUtils3 (org.xutils), written from this app's calls: the response cookie store. */
package org.xutils.http.cookie;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * Holds, in memory, the cookies of every response's Set-Cookie headers, keyed by the request uri.
 * The HTTP layer only fills it; it never sends these cookies (the app sets its own Cookie header).
 */
public enum DbCookieStore {

    INSTANCE;

    private final CookieStore store = new CookieManager().getCookieStore();

    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
    }

    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    public boolean removeAll() {
        return store.removeAll();
    }
}
