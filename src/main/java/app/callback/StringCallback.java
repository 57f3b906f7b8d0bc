/*
 * Reads an HTTP response body into a String through a StringConvert and closes the response once
 * the body has been read.
 */
package app.callback;

import convert.StringConvert;
import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {

    private StringConvert converter = new StringConvert();

    @Override
    public String convertResponse(Response response) throws Throwable {
        String body = converter.convertResponse(response);
        response.close();
        return body;
    }
}
