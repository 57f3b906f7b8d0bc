/*
 * Stand-in for OkGo's body request (com.lzy.okgo.request.base.BodyRequest), under the name the
 * app uses: a request that sends a text or JSON body, or its parameters as a form or multipart.
 */
package network;

import java.util.Map;

import http.HttpRequest;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import params.MultipartBuilder;

@SuppressWarnings("unchecked")
public abstract class BaseRequestBuilderA<T, R extends BaseRequestBuilderA> extends HttpRequest<T, R> {

    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private boolean isMultipart;
    private MultipartBuilder params = new MultipartBuilder();
    private String content;
    private MediaType contentType;

    public BaseRequestBuilderA(String url) {
        super(url);
    }

    public R multipart(boolean multipart) {
        isMultipart = multipart;
        return (R) this;
    }

    public R params(MultipartBuilder builder) {
        if (builder != null) {
            params = builder;
        }
        return (R) this;
    }

    /** Sends text as the body. */
    public R url(String text) {
        content = text;
        contentType = TEXT;
        return (R) this;
    }

    /** Sends json as the body. */
    public R jsonUrl(String json) {
        content = json;
        contentType = JSON;
        return (R) this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (content != null) {
            return RequestBody.create(content, contentType);
        }
        if (isMultipart || !params.files.isEmpty()) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> field : params.fields.entrySet()) {
                body.addFormDataPart(field.getKey(), field.getValue() == null ? "" : field.getValue());
            }
            for (Map.Entry<String, java.io.File> file : params.files.entrySet()) {
                // Every file part is sent as application/octet-stream, whereas OkGo guesses each
                // file's content type from its name.
                body.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(file.getValue(), STREAM));
            }
            if (params.fields.isEmpty() && params.files.isEmpty()) {
                return new FormBody.Builder().build();
            }
            return body.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : params.fields.entrySet()) {
            form.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        return form.build();
    }
}
