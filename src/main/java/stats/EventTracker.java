/*
 * Gate and sink for network request events: isEnabled needs both the online switch and the label
 * in the configured list, and track sends the map as "dbt_network_request" at level 1.
 */
package stats;

import java.util.Map;

import report.NetworkReporter;

/**
 * Network request events: a label is tracked when NetworkReporter reports it.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public boolean isEnabled(String label) {
        NetworkReporter reporter = NetworkReporter.getInstance();
        return reporter.isReportEnabled() && reporter.getReportLabels().contains(label);
    }

    public void track(Map<String, Object> map) {
        EventReporter.reportEvent("dbt_network_request", map, 1);
    }
}
