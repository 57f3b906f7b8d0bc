/*
 * Immutable event carrying a single unread flag set at construction.
 */
package com.mivivel.voice.business.message;

public class MessageUnreadEvent {
    private final boolean unread;

    public MessageUnreadEvent(boolean unread) {
        this.unread = unread;
    }

    public boolean isUnread() {
        return unread;
    }
}
