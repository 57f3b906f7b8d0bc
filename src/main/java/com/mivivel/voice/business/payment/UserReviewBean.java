/*
 * Holds one review card's data for UserReviewAdapter: a drawable resource id for the avatar, a
 * star count drawn against five star slots, and the review text. Every field can be changed
 * through setters, and no value is checked.
 */
package com.mivivel.voice.business.payment;

public class UserReviewBean {

    private int avatarResId; // 头像资源ID
    private int starCount; // 星星数量
    private String reviewText; // 评论文案

    public UserReviewBean(int avatarResId, int starCount, String reviewText) {
        this.avatarResId = avatarResId;
        this.starCount = starCount;
        this.reviewText = reviewText;
    }

    public int getAvatarResId() {
        return avatarResId;
    }

    public String getReviewText() {
        return reviewText;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setAvatarResId(int avatarResId) {
        this.avatarResId = avatarResId;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }
}
