package app.callback;

import cl.d0_2;
import ke.c_2;

public abstract class StringCallback extends AbsCallback<String> {

    private c_2 converter = new c_2();

    @Override
    public String convertResponse(d0_2 response) throws Throwable {
        String s = converter.convertResponse(response);
        // Closed only after the body has been read into the string.
        response.close();
        return s;
    }
}
