package util;

/**
 * The Google advertising id. It comes from Google Play services, an ad service this library does
 * not carry, so there is none to read: it is always "".
 */
public class AdIdProvider {
    private static final AdIdProvider instance = new AdIdProvider();

    public static AdIdProvider getInstance() {
        return instance;
    }

    public String getGaid() {
        // Callers must accept an empty id.
        return "";
    }
}
