/*
 * Stand-in for OkGo's response (com.lzy.okgo.model.Response), under the name the app uses: the
 * converted body, the HTTP code, and the exception when the request failed.
 */
package http;

public class HttpResponse<T> {

    private final T body;
    private final int code;
    private final Throwable exception;

    public HttpResponse(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Throwable getException() {
        return exception;
    }
}
