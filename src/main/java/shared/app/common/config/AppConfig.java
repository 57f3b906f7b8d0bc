package shared.app.common.config;

/**
 * Switches read at application start: enabled turns the analytics SDK on.
 */
public class AppConfig {

    public static boolean enabled;
}
