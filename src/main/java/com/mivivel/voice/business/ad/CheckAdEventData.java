/*
 * Holds a set of device, build, locale, OS, user-agent, install-referrer and click or advertising
 * identifier strings as one Serializable object. Each field has a plain getter and setter with no
 * checks or derived values, so the object only carries what callers put in it.
 */
package com.mivivel.voice.business.ad;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class's shape;
 * adding, removing or retyping a field changes it.
 */
public class CheckAdEventData implements Serializable {
    /**
     * Every field starts as null and stays null until its setter is called.
     */
    private String build;
    private String device;
    private String gbraid;
    private String gaid;
    private String gclid;
    private String idfa;
    private String install_referrer;
    private String locale;
    private String os_and_version;
    private String os_version;
    private String ua;

    public String getBuild() {
        return build;
    }

    public String getDevice() {
        return device;
    }

    public String getGaid() {
        return gaid;
    }

    public String getGbraid() {
        return gbraid;
    }

    public String getGclid() {
        return gclid;
    }

    public String getIdfa() {
        return idfa;
    }

    /**
     * Accessor names keep the fields' underscore spelling exactly, so renaming a field means
     * renaming its getter and setter to match.
     */
    public String getInstall_referrer() {
        return install_referrer;
    }

    public String getLocale() {
        return locale;
    }

    public String getOs_and_version() {
        return os_and_version;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getUa() {
        return ua;
    }

    /**
     * Setters store the argument as given, including null or empty strings.
     */
    public void setBuild(String build) {
        this.build = build;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setGbraid(String gbraid) {
        this.gbraid = gbraid;
    }

    public void setGclid(String gclid) {
        this.gclid = gclid;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setInstall_referrer(String install_referrer) {
        this.install_referrer = install_referrer;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOs_and_version(String os_and_version) {
        this.os_and_version = os_and_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }
}
