/*
 * Holds four fixed integer IDs in ICON_IDS, with the INDEX constants naming positions 0 to 3 in
 * that array.
 */
package app.res.icons;

public final class IconIds
{
    public static final int[] ICON_IDS;
    public static final int INDEX_ONE = 1;
    public static final int INDEX_THREE = 3;
    public static final int INDEX_TWO = 2;
    public static final int INDEX_ZERO = 0;
    
    static {
        ICON_IDS = new int[] { 2130903341, 2130903342, 2130903343, 2130903863 };
    }
}
