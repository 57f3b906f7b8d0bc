package com.mivivel.voice.base;

import c3.b_2;

/**
 * Keeps data as a raw string alongside error and message. error stays 0 unless it is set or
 * supplied.
 */
public class BaseItem extends BaseModel {

    @b_2(name = "data")
    private String data;
    @b_2(name = "error")
    private int error;
    @b_2(name = "message")
    private String message;

    public String getData() {
        return data;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }



}
