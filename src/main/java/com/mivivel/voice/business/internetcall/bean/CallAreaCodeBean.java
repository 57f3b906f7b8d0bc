package com.mivivel.voice.business.internetcall.bean;

/** One row of the area-code picker: the country's shown name and its dialing code label. */
public class CallAreaCodeBean {

    private final String name;
    private final String code;

    public CallAreaCodeBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
