/*
 * Stand-in for OkGo's converter (com.lzy.okgo.convert.Converter): turns an OkHttp response into
 * the callback's result type.
 */
package convert;

import okhttp3.Response;

public interface Converter<T> {

    T convertResponse(Response response) throws Throwable;
}
