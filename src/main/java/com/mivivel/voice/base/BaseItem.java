/*
 * Serializable response envelope that fastjson fills from the JSON keys data, error and message;
 * data is kept as a raw String, and error stays 0 when the key is absent.
 */
package com.mivivel.voice.base;

import com.alibaba.fastjson.annotation.JSONField;

public class BaseItem extends BaseModel {

    @JSONField(name = "data")
    private String data;
    @JSONField(name = "error")
    private int error;
    @JSONField(name = "message")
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
