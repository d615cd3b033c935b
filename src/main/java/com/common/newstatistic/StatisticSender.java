package com.common.newstatistic;

import android.content.Context;
import android.util.Log;

import com.common.newstatistic.utils.RemoteService;

import tracking.JsonMerger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps events in memory and sends them in batches on one daemon thread. Plain events and events
 * added with params ("v2") are queued and sent separately; a failed batch stays queued.
 */
public class StatisticSender {

    private static final String TAG = "NDStatisticSender";

    /**
     * This is used when the provider is missing, throws, or gives a value below 1.
     */
    private static final int DEFAULT_INTERVAL = 30000;

    private static final int DEFAULT_BATCH_SIZE = 30;

    private static StatisticSender instance;

    public interface IntervalProvider {
        /** Send interval in milliseconds. */
        int getInterval();
    }

    public interface TimeProvider {
        /** Event time, server-corrected. */
        long getTime();
    }

    public interface BatchSizeProvider {
        /** Maximum number of events per batch. */
        int getBatchSize();
    }

    public interface ParamsProvider {
        /** Common params of each batch. */
        JSONObject getParams();
    }

    private final Object lock = new Object();

    /**
     * Both queues are guarded by lock. Any thread appends to them, and only the sender thread
     * removes from them.
     */
    private final List<JSONObject> events = new ArrayList<>();

    private final List<JSONObject> v2Events = new ArrayList<>();

    /**
     * Providers and the service may be set from any thread at any time. Volatile makes the new
     * value visible to the sender thread.
     */
    private volatile IntervalProvider intervalProvider;

    private volatile TimeProvider timeProvider;

    private volatile BatchSizeProvider batchSizeProvider;

    private volatile ParamsProvider paramsProvider;

    private volatile RemoteService remoteService;

    private volatile ScheduledExecutorService executor;

    // only read and written on the sender thread
    private boolean lastWasV2;

    /**
     * The next round is scheduled in finally, so a send that throws does not end the periodic
     * rounds.
     */
    private final Runnable roundTask = new Runnable() {
        @Override
        public void run() {
            try {
                sendBatch();
            } finally {
                scheduleNextRound();
            }
        }
    };

    private StatisticSender() {
    }

    public static synchronized StatisticSender getInstance() {
        if (instance == null) {
            instance = new StatisticSender();
        }
        return instance;
    }

    public void setIntervalProvider(IntervalProvider provider) {
        intervalProvider = provider;
    }

    public void setTimeProvider(TimeProvider provider) {
        timeProvider = provider;
    }

    public void setBatchSizeProvider(BatchSizeProvider source) {
        batchSizeProvider = source;
    }

    /**
     * The context is not used. Until the service is set, sendBatch sends nothing and events stay
     * queued.
     */
    public void init(Context context, ParamsProvider provider, RemoteService service) {
        paramsProvider = provider;
        remoteService = service;
    }

    /**
     * Starts the periodic sending. Calling it again does nothing.
     */
    public synchronized void start(Context context) {
        // This method is synchronized, so two concurrent callers cannot create two executors.
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "NDStatisticSender");
                // A daemon thread does not keep the process alive at exit.
                thread.setDaemon(true);
                return thread;
            }
        });
        scheduleNextRound();
    }

    public void addEvent(String name, JSONObject payload) {
        enqueue(events, name, payload);
    }

    public void addEventWithParams(String name, JSONObject payload) {
        enqueue(v2Events, name, payload);
    }

    /**
     * Sends batch after batch on the sender thread until the queues are empty or a send fails.
     * Returns the Future of that work, or null while the sender is not started.
     */
    public Future<?> flush() {
        ScheduledExecutorService ex = executor;
        if (ex == null) {
            return null;
        }
        return ex.submit(new Runnable() {
            @Override
            public void run() {
                // The loop stops at the first false: queues empty, no service, or a failed send. A
                // failed batch waits for a later round.
                while (sendBatch()) {
                    // keep sending
                }
            }
        });
    }

    /**
     * Sends one batch now on the sender thread.
     */
    public void triggerSend() {
        ScheduledExecutorService ex = executor;
        if (ex == null) {
            return;
        }
        // This runs on the same single thread as the rounds, so sends never overlap.
        ex.execute(new Runnable() {
            @Override
            public void run() {
                sendBatch();
            }
        });
    }

    private void scheduleNextRound() {
        // The interval is read again each round, so a provider change applies from the next round.
        executor.schedule(roundTask, currentInterval(), TimeUnit.MILLISECONDS);
    }

    private int currentInterval() {
        IntervalProvider provider = intervalProvider;
        int interval = 0;
        try {
            interval = provider != null ? provider.getInterval() : 0;
        } catch (RuntimeException e) {
            // a failing provider must not stop the rounds
            Log.w(TAG, "interval unavailable: " + e);
        }
        // Zero, a negative value, or a throwing provider all give 30000 ms.
        return interval > 0 ? interval : DEFAULT_INTERVAL;
    }

    private int batchSize() {
        BatchSizeProvider source = batchSizeProvider;
        int size = source != null ? source.getBatchSize() : 0;
        // Zero or a negative value gives 30.
        return size > 0 ? size : DEFAULT_BATCH_SIZE;
    }

    private long currentTime() {
        TimeProvider provider = timeProvider;
        return provider != null ? provider.getTime() : System.currentTimeMillis();
    }

    private void enqueue(List<JSONObject> queue, String name, JSONObject payload) {
        JSONObject item = new JSONObject();
        try {
            // The payload is merged first, so the name and time written afterwards replace any
            // same keys it carries.
            JsonMerger.merge(payload, item);
            item.put("name", name);
            item.put("time", currentTime());
        } catch (JSONException e) {
            // A failed merge or put drops the event, and nothing is queued.
            Log.w(TAG, "dropping event " + name + ": " + e.getMessage());
            return;
        }
        // Only the append holds the lock. The item is built outside it.
        synchronized (lock) {
            queue.add(item);
        }
    }

    /**
     * Sends one batch of one kind, alternating kinds when both have events. Returns true when a
     * batch was sent, false when there was nothing to send or the send failed.
     */
    private boolean sendBatch() {
        RemoteService service = remoteService;
        if (service == null) {
            return false;
        }
        // The batch size is read before taking the lock.
        int maxSize = batchSize();
        boolean v2;
        List<JSONObject> batch;
        synchronized (lock) {
            if (events.isEmpty() && v2Events.isEmpty()) {
                return false;
            }
            // When both queues hold events, the kinds take turns, so a busy queue cannot starve
            // the other. Example: after a plain batch, the next batch is v2.
            if (events.isEmpty()) {
                v2 = true;
            } else if (v2Events.isEmpty()) {
                v2 = false;
            } else {
                v2 = !lastWasV2;
            }
            List<JSONObject> queue = v2 ? v2Events : events;
            // Up to maxSize events are copied from the head, and the copy stays usable after the
            // lock is released. Example: with 45 queued and a size of 30, the rounds send 30 and
            // then 15.
            batch = new ArrayList<>(queue.subList(0, Math.min(maxSize, queue.size())));
        }
        // This is set before the send, so a failed batch still counts as a turn and the other kind
        // goes next.
        lastWasV2 = v2;
        try {
            // The request runs outside the lock, so adding events never waits on the network.
            service.request("", buildParam(batch), v2, null, "event");
        } catch (RemoteService.ServiceUnavailableException | IOException | JSONException | RuntimeException e) {
            Log.w(TAG, "send failed, " + batch.size() + " events stay queued: " + e);
            // Nothing is removed, so the same events head the next batch of this kind.
            return false;
        }
        // only this thread removes events and new ones are appended, so the batch is still at the head
        synchronized (lock) {
            List<JSONObject> queue = v2 ? v2Events : events;
            queue.subList(0, batch.size()).clear();
        }
        return true;
    }

    private String buildParam(List<JSONObject> batch) throws JSONException {
        JSONObject params = new JSONObject();
        ParamsProvider provider = paramsProvider;
        if (provider != null) {
            // Common params go in first. An events key among them is replaced by the batch.
            JsonMerger.merge(provider.getParams(), params);
        }
        JSONArray array = new JSONArray();
        for (JSONObject item : batch) {
            array.put(item);
        }
        params.put("events", array);
        return params.toString();
    }
}
