/*
 * Checks RingtonePromptValidator.isValid on null, empty and whitespace-only input, on a prompt one
 * character past MAX_LENGTH, and on an ordinary description.
 */
package com.mivivel.voice.business.ringtone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivivel.voice.business.ringtone.domain.RingtonePromptValidator;

import org.junit.Test;

/** The rules CreateRingtoneActivity relies on before it starts a generation. */
public class RingtonePromptValidatorTest {

    @Test
    public void refusesEmptyAndBlankPrompts() {
        assertFalse(RingtonePromptValidator.isValid(null));
        assertFalse(RingtonePromptValidator.isValid(""));
        assertFalse(RingtonePromptValidator.isValid("   \n\t"));
    }

    @Test
    public void refusesAPromptPastTheInputLimit() {
        StringBuilder sb = new StringBuilder();
        // Because the loop uses <=, it runs MAX_LENGTH + 1 times, so the string is one past the
        // limit; dropping its first character leaves exactly MAX_LENGTH, which must still pass, so
        // the limit itself is allowed.
        for (int i = 0; i <= RingtonePromptValidator.MAX_LENGTH; i++) {
            sb.append('a');
        }
        assertFalse(RingtonePromptValidator.isValid(sb.toString()));
        assertTrue(RingtonePromptValidator.isValid(sb.substring(1)));
    }

    @Test
    public void acceptsADescription() {
        assertTrue(RingtonePromptValidator.isValid("soft piano with birds in the morning"));
    }
}
