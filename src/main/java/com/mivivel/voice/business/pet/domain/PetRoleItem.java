/*
 * Immutable description of one selectable voice role: id, title, avatar and sound URLs, an origin
 * flag and an optional language code. PetRolePolicy filters roles by the language code. originItem
 * builds the built-in origin entry, which assembleRoles puts first and which passes every category
 * filter.
 */
package com.mivivel.voice.business.pet.domain;

public final class PetRoleItem {
    private final String id;
    private final String title;
    private final String avatarUrl;
    private final String soundUrl;
    private final boolean origin;
    private final String languageCode;

    public PetRoleItem(String id, String title, String avatarUrl, String soundUrl, boolean origin) {
        // This form leaves the language code null. Such an item matches no category and appears
        // only when no category is selected.
        this(id, title, avatarUrl, soundUrl, origin, null);
    }

    public PetRoleItem(String id, String title, String avatarUrl, String soundUrl, boolean origin, String languageCode) {
        this.id = id;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.soundUrl = soundUrl;
        this.origin = origin;
        this.languageCode = languageCode;
    }

    public static PetRoleItem originItem(String displayTitle) {
        // The origin entry has no avatar or sound and uses the fixed id from PetRoles.
        return new PetRoleItem(PetRoles.ORIGIN_ID, displayTitle, null, null, true);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public boolean isOrigin() {
        return origin;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
