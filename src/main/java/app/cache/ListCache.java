package app.cache;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.List;

/**
 * Keeps one list per scene, read by getItems and merged into by putItems.
 */
public interface ListCache {

    List<Cookie> getItems(HttpUrl scene);

    void putItems(HttpUrl scene, List<Cookie> clips);
}
