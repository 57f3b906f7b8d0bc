/*
 * Holds one tracked app event as a mutable, serializable bean: an event name and a long timestamp,
 * plus nested objects for app identity, user details and purchase-style properties. The properties
 * hold a contents list that carries a price and quantity for each item. Callers build an event by
 * creating the nested static classes, filling them through setters and attaching them with setApp,
 * setUser and setProperties. Getter and setter names keep the snake_case field names, so
 * bean-property mappers derive keys such as app_id and event_time.
 */
package com.mivivel.voice.data.tiktok;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization walks the whole object graph, so every nested type implements Serializable
 * too. The concrete List objects passed in must also be serializable, as ArrayList is. No
 * serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * renaming fields makes earlier serialized copies unreadable.
 */
public class TiktokEvent implements Serializable {
    private TkApp app;
    private String event;
    /**
     * This field is primitive, so an unset time reads as 0 rather than null; the same holds for
     * num_items, value, price and quantity below.
     */
    private long event_time;
    private TkProperty properties;
    private TkUser user;


    /**
     * Static nested classes keep no reference to an enclosing TiktokEvent, so each can be created
     * and serialized on its own.
     */
    public static class TkApp implements Serializable {
        private String app_id;
        private String app_name;
        private String app_version;


        public String getApp_id() {
            return app_id;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getApp_version() {
            return app_version;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }
    }


    public static class TkUser implements Serializable {
        private String att_status;
        private String gaid;
        private String locale;
        public String getAtt_status() {
            return att_status;
        }

        public String getGaid() {
            return gaid;
        }

        public String getLocale() {
            return locale;
        }

        public void setAtt_status(String att_status) {
            this.att_status = att_status;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }
    }

    public static class TkProperty implements Serializable {
        /**
         * These ids are kept apart from contents, and nothing here keeps them in step with the
         * content_id of each TkContent, so callers must fill both.
         */
        private List<String> content_ids;
        private String content_type;
        private List<TkContent> contents;
        private String currency;
        private String description;
        private int num_items;
        private double value;

        public List<String> getContent_ids() {
            return content_ids;
        }

        public String getContent_type() {
            return content_type;
        }

        public List<TkContent> getContents() {
            return contents;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDescription() {
            return description;
        }

        public int getNum_items() {
            return num_items;
        }

        public double getValue() {
            return value;
        }

        /**
         * The setter stores the caller's list reference as is, and the getter hands back that same
         * reference, so later changes to the list show up in the event.
         */
        public void setContent_ids(List<String> content_ids) {
            this.content_ids = content_ids;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public void setContents(List<TkContent> contents) {
            this.contents = contents;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setNum_items(int num_items) {
            this.num_items = num_items;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }


    /**
     * One line item, whose price and quantity are stored as given with no total computed here. For
     * example, two items at 4.5 yield no derived 9.0 unless a caller sets the TkProperty value to
     * it.
     */
    public static class TkContent implements Serializable {
        private String brand;
        private String content_category;
        private String content_id;
        private String content_name;
        private double price;
        private int quantity;

        public String getBrand() {
            return brand;
        }

        public String getContent_category() {
            return content_category;
        }

        public String getContent_id() {
            return content_id;
        }

        public String getContent_name() {
            return content_name;
        }

        public double getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setContent_category(String content_category) {
            this.content_category = content_category;
        }

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public void setContent_name(String content_name) {
            this.content_name = content_name;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    public TkApp getApp() {
        return app;
    }

    public String getEvent() {
        return event;
    }

    public long getEvent_time() {
        return event_time;
    }

    public TkProperty getProperties() {
        return properties;
    }

    public TkUser getUser() {
        return user;
    }

    public void setApp(TkApp app) {
        this.app = app;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEvent_time(long event_time) {
        this.event_time = event_time;
    }

    public void setProperties(TkProperty properties) {
        this.properties = properties;
    }

    public void setUser(TkUser user) {
        this.user = user;
    }
}
