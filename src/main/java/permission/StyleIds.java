/*
 * Exposes a single fixed integer as the static constant styleId.
 */
package permission;

public final class StyleIds {

    public static final int styleId = 2131820780;

}
