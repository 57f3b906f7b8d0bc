package ui.background;

public final class TagIds {
    /**
     * Key for View.getTag. The background code expects a String request tag stored under it.
     */
    public static final int tagKey = 2131296332;
}
