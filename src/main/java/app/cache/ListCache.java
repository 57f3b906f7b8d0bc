package app.cache;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.List;

/**
 * Keeps one cookie list per url host, read by getItems and merged into by putItems.
 */
public interface ListCache {

    List<Cookie> getItems(HttpUrl url);

    void putItems(HttpUrl url, List<Cookie> cookies);
}
