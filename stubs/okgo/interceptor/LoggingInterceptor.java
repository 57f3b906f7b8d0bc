/*
 * Stand-in for OkGo's cookie jar (com.lzy.okgo.cookie.CookieJarImpl), under the name the app
 * uses: keeps the server's cookies per host in the app's ListCache and sends them back.
 */
package interceptor;

import java.util.List;

import app.cache.ListCache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class LoggingInterceptor implements CookieJar {

    private final ListCache cookieStore;

    public LoggingInterceptor(ListCache cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.getItems(url);
        cookieStore.putItems(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.getItems(url);
    }
}
