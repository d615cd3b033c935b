package stats;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import statistic.StatisticHelper;

/**
 * 事件上报: every event ends in the statistics SDK. The level tells the kind of event
 * (1 for an event, 4 for a count) and goes with it as "_level".
 */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    public static EventReporter getInstance() {
        return instance;
    }

    public static void reportEvent(String name, Map<String, Object> map, int level) {
        // Copied so the caller's map never gains "_level"; a null map throws.
        Map<String, Object> props = new HashMap<>(map);
        // Overwrites any "_level" key the caller put in.
        props.put("_level", level);
        StatisticHelper.recordEvent(name, new JSONObject(props).toString());
    }

    public static void reportCount(String name, int level) {
        reportEvent(name, new HashMap<String, Object>(), level);
    }

    public void reportEvent(Context context, String id, String label) {
        Map<String, Object> map = new HashMap<>();
        map.put("label", label);
        // Level 1: an event, with the label as its only property.
        reportEvent(id, map, 1);
    }
}
