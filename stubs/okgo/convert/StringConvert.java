/*
 * Stand-in for OkGo's string converter (com.lzy.okgo.convert.StringConvert): the response body
 * as text.
 */
package convert;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class StringConvert implements Converter<String> {

    @Override
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
