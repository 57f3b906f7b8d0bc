/*
 * Holds one category entry: a numeric id, a display title, a selection flag and a language-codes
 * string, with plain getters and setters; it extends BaseItem so it can be passed wherever that
 * type is expected.
 */
package com.mivivel.voice.business.solnevia.bean;

import com.mivivel.voice.base.BaseItem;

public class CategoryBean extends BaseItem {

    private int id;
    private String title;
    /**
     * Defaults to false, and only the no-argument constructor keeps that default; the other two
     * constructors overwrite it.
     */
    private boolean isSelect = false;
    private String languageCodes;

    public CategoryBean(int id, String title, boolean select, String languageCode) {
        this.id = id;
        this.title = title;
        this.isSelect = select;
        this.languageCodes = languageCode;
    }

    /**
     * Leaves languageCodes null.
     */
    public CategoryBean(int id, String title, boolean select) {
        this.id = id;
        this.title = title;
        this.isSelect = select;
    }

    public int getId() {
        return id;
    }

    public String getLanguageCodes() {
        return languageCodes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguageCodes(String languageCodes) {
        this.languageCodes = languageCodes;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CategoryBean() {
    }
}
