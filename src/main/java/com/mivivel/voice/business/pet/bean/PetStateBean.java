/*
 * Mutable snapshot of pet state, serialized with fastjson. Annotated fields map to snake_case JSON
 * keys, while hunger, mood, energy and foreground keep their property names. The nested FreeQuota
 * and VoucherCount objects are created on construction, so a new bean starts with zero counts
 * rather than null. The bean only stores values: it enforces no ranges and resets nothing.
 */
package com.mivivel.voice.business.pet.bean;

import com.mivivel.voice.business.pet.domain.PetStage;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 宠物状态快照：三属性 + 阶段、时间戳、每日窗口、当前角色、显示昵称与前台标记。
 */
public class PetStateBean {

    // —— 稳定状态 ——
    @JSONField(name = "pet_stage")
    private PetStage stage;
    /**
     * The setters store any int; this class applies no clamping to these three stats.
     */
    private int hunger;
    private int mood;
    private int energy;

    // —— 时间戳 ——
    @JSONField(name = "last_decay_ms")
    private long lastDecayMs;
    @JSONField(name = "last_recover_ms")
    private long lastRecoverMs;

    // —— 每日窗口 ——
    @JSONField(name = "quota_day")
    private int quotaDay;
    @JSONField(name = "free_quota")
    private FreeQuota freeQuota = new FreeQuota();
    @JSONField(name = "voucher_count")
    private VoucherCount voucherCount = new VoucherCount();
    @JSONField(name = "daily_gift")
    private int dailyGiftRemaining;

    // —— 当前角色 ——
    @JSONField(name = "current_role")
    private String currentRole;

    // —— 显示昵称 ——
    @JSONField(name = "pet_name")
    private String petName;

    // —— 前台标记 ——
    private boolean foreground;

    /** 每日免费次数：喂 / 清 / 拍。 */
    public static final class FreeQuota {
        /**
         * The JSON keys feed, clean and pet match the field names.
         */
        @JSONField(name = "feed")
        private int feed;
        @JSONField(name = "clean")
        private int clean;
        @JSONField(name = "pet")
        private int pet;

        public int getFeed() {
            return feed;
        }

        public int getClean() {
            return clean;
        }

        public int getPet() {
            return pet;
        }

        public void setFeed(int v) {
            feed = v;
        }

        public void setClean(int v) {
            clean = v;
        }

        public void setPet(int v) {
            pet = v;
        }
    }

    /** 加油券库存，按动作分别计数。 */
    public static final class VoucherCount {
        /**
         * The JSON keys add a _boost suffix in snake_case, one counter per action.
         */
        @JSONField(name = "feed_boost")
        private int feedBoost;
        @JSONField(name = "clean_boost")
        private int cleanBoost;
        @JSONField(name = "pet_boost")
        private int petBoost;

        public int getFeedBoost() {
            return feedBoost;
        }

        public int getCleanBoost() {
            return cleanBoost;
        }

        public int getPetBoost() {
            return petBoost;
        }

        public void setFeedBoost(int v) {
            feedBoost = v;
        }

        public void setCleanBoost(int v) {
            cleanBoost = v;
        }

        public void setPetBoost(int v) {
            petBoost = v;
        }
    }

    public PetStage getStage() {
        return stage;
    }

    public void setStage(PetStage stage) {
        this.stage = stage;
    }

    public int getHunger() {
        return hunger;
    }

    public void setHunger(int hunger) {
        this.hunger = hunger;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public long getLastDecayMs() {
        return lastDecayMs;
    }

    public void setLastDecayMs(long lastDecayMs) {
        this.lastDecayMs = lastDecayMs;
    }

    public long getLastRecoverMs() {
        return lastRecoverMs;
    }

    public void setLastRecoverMs(long lastRecoverMs) {
        this.lastRecoverMs = lastRecoverMs;
    }

    public int getQuotaDay() {
        return quotaDay;
    }

    public void setQuotaDay(int quotaDay) {
        this.quotaDay = quotaDay;
    }

    public FreeQuota getFreeQuota() {
        return freeQuota;
    }

    /**
     * Accepts null, after which getFreeQuota returns null.
     */
    public void setFreeQuota(FreeQuota freeQuota) {
        this.freeQuota = freeQuota;
    }

    public VoucherCount getVoucherCount() {
        return voucherCount;
    }

    /**
     * Accepts null, after which getVoucherCount returns null.
     */
    public void setVoucherCount(VoucherCount voucherCount) {
        this.voucherCount = voucherCount;
    }

    public int getDailyGiftRemaining() {
        return dailyGiftRemaining;
    }

    public void setDailyGiftRemaining(int dailyGiftRemaining) {
        this.dailyGiftRemaining = dailyGiftRemaining;
    }

    public String getCurrentRole() {
        return currentRole;
    }

    public void setCurrentRole(String currentRole) {
        this.currentRole = currentRole;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
