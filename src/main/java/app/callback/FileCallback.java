/*
 * Turns an HTTP response into a File by delegating to a FileConvert built from the destination
 * directory and name, with this callback registered on it, then closes the response.
 */
package app.callback;

import convert.FileConvert;
import okhttp3.Response;

import java.io.File;

public abstract class FileCallback extends AbsCallback<File> {

    public FileConvert converter;

    public FileCallback(String destFileDir, String destFileName) {
        converter = new FileConvert(destFileDir, destFileName);
        converter.setCallback(this);
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        File file = converter.convertResponse(response);
        response.close();
        return file;
    }
}
