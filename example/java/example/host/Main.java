package example.host;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.StandInServer;

/**
 * Starts the stand-in server on this machine, then runs the example app under Robolectric.
 * System properties: standin.port, standin.params (the online params the server hands out),
 * standin.oss (a folder whose files the server hands out as OSS files).
 */
public class Main {
    public static void main(String[] args) {
        int port = Integer.getInteger("standin.port", 8765);
        String params = System.getProperty("standin.params", "");
        // An unset or empty property falls back to a single greeting param, which ExampleRun
        // prints.
        if (params.isEmpty()) {
            params = "{\"greeting\":\"hello from the stand-in\"}";
        }
        String oss = System.getProperty("standin.oss", "");
        // An unset or empty standin.oss property passes null, so no folder is handed out.
        StandInServer server = StandInServer.start(port, params, "{\"example_ab\":\"{\\\"group\\\":\\\"B\\\"}\"}", "CN",
                oss.isEmpty() ? null : new File(oss));
        Result result = JUnitCore.runClasses(ExampleRun.class);
        // The server is stopped before exit whether or not the run passed.
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println("example failed: " + failure.getTrace());
        }
        // The exit code is 0 only when every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
