/*
 * Keeps OkHttp cookies in memory, grouped by host. Responses add cookies or replace older ones,
 * and each request gets the unexpired cookies that match its URL. Both methods lock the instance,
 * so concurrent calls can share the one map.
 */
package com.brarilin.glt.network.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 按域名在内存中保存服务端的会话Cookie, 同名Cookie以新的为准, 过期的不再发送
 */
public class CookieManager implements CookieJar {

    private final Map<String, List<Cookie>> cookieStore = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The key is the exact host, so a cookie set for a parent domain is stored only under the
        // host that sent it.
        List<Cookie> stored = cookieStore.get(url.host());
        if (stored == null) {
            stored = new ArrayList<>();
            cookieStore.put(url.host(), stored);
        }
        for (Cookie cookie : cookies) {
            Iterator<Cookie> iterator = stored.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                // A cookie replaces an earlier one with the same name and path, while the same
                // name on another path is kept. The replacement is stored even if it has already
                // expired, and it is then pruned on the next load.
                if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            stored.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookieStore.get(url.host());
        if (stored != null) {
            long now = System.currentTimeMillis();
            Iterator<Cookie> iterator = stored.iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                // Expired cookies are removed lazily, here and only for the host being requested.
                if (cookie.expiresAt() < now) {
                    iterator.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
