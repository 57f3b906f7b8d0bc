/*
 * Data holder for one float-window favorite entry, read through public fields by the adapters.
 */
package com.mivivel.voice.business.floatwindow;

public class FloatListItem {
    public int id;
    public String title;
    public String url;
    /**
     * Both flags are boxed; adapters unbox them, so null throws.
     */
    public Boolean isAnchor;
    public Boolean isOrder;

    public FloatListItem(int id, String title, String url, Boolean isAnchor, Boolean isOrder) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.isAnchor = isAnchor;
        this.isOrder = isOrder;
    }

}
