package app.callback;

import cl.d0_2;
import ke.b_2;

import java.io.File;

public abstract class FileCallback extends AbsCallback<File> {

    public b_2 converter;

    public FileCallback(String destFileDir, String destFileName) {
        converter = new b_2(destFileDir, destFileName);
        converter.setCallback(this);
    }

    @Override
    public File convertResponse(d0_2 response) throws Throwable {
        File file = converter.convertResponse(response);
        // Closed only after the converter has finished reading the body into the file.
        response.close();
        return file;
    }
}
