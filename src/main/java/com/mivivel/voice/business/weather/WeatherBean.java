/*
 * Holds one weather entry: a day number, an image URL and a temperature text. It is filled through
 * the two constructors or the setters.
 */
package com.mivivel.voice.business.weather;

import com.mivivel.voice.base.BaseModel;

public class WeatherBean extends BaseModel {

    private int day;
    private String imgUrl;
    private String temText;

    public int getDay() {
        return day;
    }

    public String getImgUrl() {
        // A null URL or text reads back as "", so callers can pass the value on without a null
        // check.
        return imgUrl == null ? "" : imgUrl;
    }

    public String getTemText() {
        return temText == null ? "" : temText;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTemText(String temText) {
        this.temText = temText;
    }

    public WeatherBean(int day, String imgUrl, String temText) {
        this.day = day;
        this.imgUrl = imgUrl;
        this.temText = temText;
    }

    public WeatherBean() {
    }

}
