/*
 * Holds one package entry: an id, an icon URL, a package name and a count text. All four are set
 * by the constructor and changed through setters.
 */
package com.mivivel.voice.business.favorite;

public class FavoritePackageItem {

    private int id;

    private String iconUrl;

    private String packageName;

    private String numContent;

    public FavoritePackageItem(int id, String iconUrl, String packageName, String numContent) {
        this.id = id;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
        this.numContent = numContent;
    }

    /**
     * This getter and its setter below read and write the iconUrl field.
     */
    public String getIconId() {
        return iconUrl;
    }

    public void setIconId(String iconId) {
        this.iconUrl = iconId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumContent() {
        return numContent;
    }

    public void setNumContent(String numContent) {
        this.numContent = numContent;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
