/*
 * Exposes two fixed integer identifiers as public constants.
 */
package ui.background;

public final class ViewIds {
    public static final int firstId = 2131034289;
    public static final int secondId = 2131034290;
}
