package app.cache;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapListCache implements ListCache {
    public final Map<String, List<Cookie>> cache = new HashMap<>();

	/**
	 * A miss stores a new empty list, and the returned list is the stored one, not a copy.
	 */
	@Override
	public synchronized List<Cookie> getItems(HttpUrl url) {
        List<Cookie> cookies = cache.get(url.host());
        if (cookies == null) {
            cookies = new ArrayList<>();
            cache.put(url.host(), cookies);
        }
        return cookies;
    }

	@Override
	public synchronized void putItems(HttpUrl url, List<Cookie> cookies) {
        // Needs an earlier getItems for this url's host, because putItems never creates the list.
        List<Cookie> storedCookies = cache.get(url.host());
        final List<Cookie> replacedCookies = new ArrayList<>();
        // 去重
        for (Cookie cookie : cookies) {
            for (Cookie stored : storedCookies) {
                if (cookie.name().equals(stored.name())) {
                    replacedCookies.add(stored);
                }
            }
        }
        // Old cookies sharing a name() with a new cookie are dropped and the new ones appended, so
        // [A,B] plus [B'] gives [A,B'].
        storedCookies.removeAll(replacedCookies);
        storedCookies.addAll(cookies);
    }
}
