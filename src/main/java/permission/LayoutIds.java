package permission;

public final class LayoutIds {

    /**
     * A compile-time constant, used as is and never looked up by name.
     */
    public static final int layoutId = 2131493199;

}
