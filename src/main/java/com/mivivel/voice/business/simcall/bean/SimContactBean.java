/*
 * Describes one simulated-call contact: identity and display data, the bound call content, timing
 * and reminder settings, and three ringtone name and URI pairs. The three-argument constructor
 * derives id, creation time and initial letter, and a static helper picks a random avatar color.
 * The derived display name and ringtone Uri accessors are marked so the JSON layer skips them,
 * leaving only plain fields in storage.
 */
package com.mivivel.voice.business.simcall.bean;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.voice.business.simcall.util.PinyinUtils;

import java.io.Serializable;
import java.util.Random;

/**
 * 模拟来电联系人。Stored as JSON by ContactManager and handed between screens as a Serializable
 * extra, so ringtone URIs are kept as strings.
 */
public class SimContactBean implements Serializable {

    /**
     * Six fixed palette entries, parsed once when the class loads; randomAvatarColor picks among
     * them.
     */
    private static final int[] AVATAR_COLORS = {
            Color.parseColor("#FF7A59"), Color.parseColor("#4F8BFF"), Color.parseColor("#35C28B"),
            Color.parseColor("#A66BFF"), Color.parseColor("#FFB23F"), Color.parseColor("#FF5C8A")
    };

    private long contactId;
    private String name;
    private String phone;
    private String firstLetter;
    private int avatarColor;
    /**
     * Holds a CallContentBean id; CallContentManager.deleteCall passes that id to ContactManager
     * so contacts pointing at removed content can be unbound.
     */
    private long bindCallContentId;
    private String content;
    private long createTime;
    private boolean defaultContact;
    private int timeType;
    private int timeSeconds;
    private boolean timeIsCustom;
    private int remindType;
    private String ringtoneName;
    private String ringtoneUriStr;
    private String ringtoneNameRv;
    private String ringtoneUriStrRv;
    private String ringtoneNameRo;
    private String ringtoneUriStrRo;

    public SimContactBean() {
    }

    /**
     * Used for contacts the user creates; the no-argument constructor leaves id, creation time and
     * initial letter unset for the JSON parser to fill.
     */
    public SimContactBean(String name, String phone, int avatarColor) {
        // The current epoch milliseconds serve as both id and creation time, so a new contact's id
        // equals its createTime.
        this.contactId = System.currentTimeMillis();
        this.createTime = contactId;
        this.name = name;
        this.phone = phone;
        this.avatarColor = avatarColor;
        // Computed once here; setName does not refresh it, so code that renames a contact must
        // also set the first letter.
        this.firstLetter = PinyinUtils.getFirstLetter(name);
    }

    public static int randomAvatarColor() {
        // A new Random on each call draws an index from 0 to 5 with equal chance.
        return AVATAR_COLORS[new Random().nextInt(AVATAR_COLORS.length)];
    }

    /** The name shown for the contact; the phone number stands in when no name was given. */
    @JSONField(serialize = false)
    public String getDisplayName() {
        // TextUtils.isEmpty counts both null and "" as missing, so either one falls back to the
        // phone number.
        return TextUtils.isEmpty(name) ? phone : name;
    }

    public long getContactId() { return contactId; }
    public void setContactId(long contactId) { this.contactId = contactId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getFirstLetter() { return firstLetter; }
    public void setFirstLetter(String firstLetter) { this.firstLetter = firstLetter; }
    public int getAvatarColor() { return avatarColor; }
    public void setAvatarColor(int avatarColor) { this.avatarColor = avatarColor; }
    public long getBindCallContentId() { return bindCallContentId; }
    public void setBindCallContentId(long bindCallContentId) { this.bindCallContentId = bindCallContentId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public boolean isDefaultContact() { return defaultContact; }
    public void setDefaultContact(boolean defaultContact) { this.defaultContact = defaultContact; }
    public int getTimeType() { return timeType; }
    public void setTimeType(int timeType) { this.timeType = timeType; }
    public int getTimeSeconds() { return timeSeconds; }
    public void setTimeSeconds(int timeSeconds) { this.timeSeconds = timeSeconds; }
    public boolean isTimeIsCustom() { return timeIsCustom; }
    public void setTimeIsCustom(boolean timeIsCustom) { this.timeIsCustom = timeIsCustom; }
    public int getRemindType() { return remindType; }
    public void setRemindType(int remindType) { this.remindType = remindType; }
    public String getRingtoneName() { return ringtoneName; }
    public void setRingtoneName(String ringtoneName) { this.ringtoneName = ringtoneName; }
    public String getRingtoneUriStr() { return ringtoneUriStr; }
    public void setRingtoneUriStr(String ringtoneUriStr) { this.ringtoneUriStr = ringtoneUriStr; }

    /**
     * Excluded from serialization so the stored JSON keeps only ringtoneUriStr; an empty or null
     * string reads back as a null Uri.
     */
    @JSONField(serialize = false)
    public Uri getRingtoneUri() {
        return TextUtils.isEmpty(ringtoneUriStr) ? null : Uri.parse(ringtoneUriStr);
    }

    /**
     * Skipped when reading JSON, since the string field is restored directly; a null Uri is saved
     * as "", which getRingtoneUri turns back into null.
     */
    @JSONField(deserialize = false)
    public void setRingtoneUri(Uri uri) {
        this.ringtoneUriStr = uri == null ? "" : uri.toString();
    }

    /**
     * The two further name and URI pairs are plain strings with no Uri helpers, so callers parse
     * and format them themselves.
     */
    public String getRingtoneNameRv() { return ringtoneNameRv; }
    public void setRingtoneNameRv(String ringtoneNameRv) { this.ringtoneNameRv = ringtoneNameRv; }
    public String getRingtoneUriStrRv() { return ringtoneUriStrRv; }
    public void setRingtoneUriStrRv(String ringtoneUriStrRv) { this.ringtoneUriStrRv = ringtoneUriStrRv; }
    public String getRingtoneNameRo() { return ringtoneNameRo; }
    public void setRingtoneNameRo(String ringtoneNameRo) { this.ringtoneNameRo = ringtoneNameRo; }
    public String getRingtoneUriStrRo() { return ringtoneUriStrRo; }
    public void setRingtoneUriStrRo(String ringtoneUriStrRo) { this.ringtoneUriStrRo = ringtoneUriStrRo; }
}
