/*
 * Stand-in for OkGo's no-body request (com.lzy.okgo.request.base.NoBodyRequest), under the name
 * the app uses: a request (GET) with no body.
 */
package network;

import http.HttpRequest;
import okhttp3.RequestBody;

public abstract class BaseRequestBuilderB<T, R extends BaseRequestBuilderB> extends HttpRequest<T, R> {

    public BaseRequestBuilderB(String url) {
        super(url);
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }
}
