/*
 * Stand-in for OkGo's request parameters (com.lzy.okgo.model.HttpParams), under the name the app
 * uses: text fields and files, sent as a form or a multipart body.
 */
package params;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultipartBuilder {

    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, File> files = new LinkedHashMap<>();

    public MultipartBuilder add(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public MultipartBuilder add(String key, File file) {
        files.put(key, file);
        return this;
    }
}
