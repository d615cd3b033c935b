package callback;

/**
 * The object that hosts the delegate, handed to ActivityDelegate.setHost.
 */
public interface ActivityHost {
}
