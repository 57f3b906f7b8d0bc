/*
 * Plain data holder for one voice joke with no logic beyond its accessors. Besides the content
 * fields, it carries two client-side flags, isSelected and isLiked. MyJokeGridAdapter uses id as
 * the identity when carrying selection across refreshes and when removing saved jokes. It passes
 * soundJokesBgId to Glide as the background and shows userLike as the like count.
 */
package com.mivivel.voice.business.joke.bean;

import com.mivivel.voice.base.BaseItem;

public class JokeBean extends BaseItem {
    /**
     * A primitive long compared with ==, so two beans count as the same joke exactly when these
     * values are equal.
     */
    private long id;
    private String soundUrl;
    private String userId;
    private String tag;
    private String imgUrl;
    private String soundContext;
    /**
     * Handed as an int straight to Glide's load, which treats an Integer as an Android resource
     * id.
     */
    private int soundJokesBgId;
    private int soundJokesTagId;
    private int status;
    private long createTime;
    /**
     * The grid reads this for its like label only after JokeUtils.calculateLikeCount has been
     * called on the same bean.
     */
    private long userLike;
    private String userName;
    private String languageCode;
    private String countryCode;
    private int soundJokesBgIndex;
    
    private boolean isSelected;  // 用于编辑模式选择
    private boolean isLiked;     // 是否已点赞
    
    public long getId() {
        return id;
    }
    
    public String getSoundUrl() {
        return soundUrl;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public String getTag() {
        return tag;
    }
    
    public String getImgUrl() {
        return imgUrl;
    }
    
    public String getSoundContext() {
        return soundContext;
    }
    
    public int getSoundJokesBgId() {
        return soundJokesBgId;
    }
    
    public int getSoundJokesTagId() {
        return soundJokesTagId;
    }
    
    public int getStatus() {
        return status;
    }
    
    public long getCreateTime() {
        return createTime;
    }
    
    public long getUserLike() {
        return userLike;
    }
    
    public String getUserName() {
        return userName;
    }
    
    public String getLanguageCode() {
        return languageCode;
    }
    
    public String getCountryCode() {
        return countryCode;
    }
    
    public int getSoundJokesBgIndex() {
        return soundJokesBgIndex;
    }
    
    public boolean isSelected() {
        return isSelected;
    }
    
    public boolean isLiked() {
        return isLiked;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    
    public void setSoundContext(String soundContext) {
        this.soundContext = soundContext;
    }
    
    public void setSoundJokesBgId(int soundJokesBgId) {
        this.soundJokesBgId = soundJokesBgId;
    }
    
    public void setSoundJokesTagId(int soundJokesTagId) {
        this.soundJokesTagId = soundJokesTagId;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    
    public void setUserLike(long userLike) {
        this.userLike = userLike;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
    
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    
    public void setSoundJokesBgIndex(int soundJokesBgIndex) {
        this.soundJokesBgIndex = soundJokesBgIndex;
    }
    
    /**
     * Written by the adapter from checkbox changes, item taps, setData, setEditMode and
     * deleteSelectedJokes; the value lives on the bean, so it survives view recycling.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
    
    public void setLiked(boolean liked) {
        isLiked = liked;
    }
}
