package callback;

/**
 * Calls the host Activity's own (super) implementation of a callback.
 */
public interface SuperCall<T> {
    /**
     * Void callbacks use SuperCall<Object> and return null. Others pass back the super result.
     */
    T call();
}
