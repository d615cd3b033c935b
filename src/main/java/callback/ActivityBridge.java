package callback;

/**
 * A bridge to the host, handed to ActivityDelegate.setBridge.
 */
public interface ActivityBridge {
}
