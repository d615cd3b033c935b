package tracking;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMerger {

    private JsonMerger() {
    }

    /**
     * Copies every key of from into into, replacing existing values. A null from copies nothing.
     */
    public static void merge(JSONObject from, JSONObject into) throws JSONException {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Existing keys are overwritten; nested objects and arrays are shared, not copied.
            into.put(key, from.get(key));
        }
    }
}
