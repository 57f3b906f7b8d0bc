package com.mivivel.voice.business.ringtone.domain;

/** 铃声描述校验：the prompt must have text besides blanks and fit the input's 200-character limit. */
public final class RingtonePromptValidator {

    public static final int MAX_LENGTH = 200;

    private RingtonePromptValidator() {
    }

    /**
     * Null, empty or blank-only prompts are refused, and so is one longer than MAX_LENGTH.
     */
    public static boolean isValid(String prompt) {
        if (prompt == null) {
            return false;
        }
        String trimmed = prompt.trim();
        return !trimmed.isEmpty() && prompt.length() <= MAX_LENGTH;
    }
}
