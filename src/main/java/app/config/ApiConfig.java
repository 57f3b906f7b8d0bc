package app.config;

/**
 * Where the app's server is: the system property "voice.api.url", read once when this class is
 * first used, defaulting to a server on this machine.
 */
public class ApiConfig {

    public static final String API_URL = System.getProperty("voice.api.url", "http://127.0.0.1:8976");

    /** Host of the event log; the same server. */
    public static final String hostUrl = API_URL;
}
