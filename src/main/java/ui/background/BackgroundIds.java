/*
 * Exposes one fixed integer identifier as a public constant.
 */
package ui.background;

public final class BackgroundIds {
    public static final int backgroundId = 2131099830;
}
