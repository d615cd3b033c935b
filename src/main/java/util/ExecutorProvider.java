/*
 * Registry keyed by name; the first request for a name creates its executor and later requests
 * reuse it.
 */
package util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared executor per name.
 */
public class ExecutorProvider {
    private static final Map<String, ExecutorProvider> providers = new HashMap<>();
    private final ExecutorService executor;

    private ExecutorProvider(String name) {
        // A cached pool makes threads on demand, reuses idle ones and ends threads that stay idle
        // for 60 seconds.
        executor = Executors.newCachedThreadPool(new NamedThreadFactory(name));
    }

    /**
     * synchronized because the HashMap is not thread-safe and two callers must not make two pools
     * for one name.
     */
    public static synchronized ExecutorProvider getInstance(String name) {
        ExecutorProvider provider = providers.get(name);
        if (provider == null) {
            provider = new ExecutorProvider(name);
            providers.put(name, provider);
        }
        return provider;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
