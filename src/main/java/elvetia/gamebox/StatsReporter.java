/*
 * Each public method turns an event into alternating name/value pairs (ev and pkg, plus cat, err
 * or ms where given). send then runs one fetch on the TaskExecutor, with a new CloudRequester for
 * the given context.
 */
package elvetia.gamebox;

import android.content.Context;

/**
 * Sends the SDK's events to the server's "stats" path in the background. A failure to send is
 * only logged.
 */
public class StatsReporter {
    public static void reportEvent(Context context, String event, String pkgName) {
        send(context, "ev", event, "pkg", pkgName);
    }

    public static void reportFailure(Context context, String category, String event, String pkgName, int err) {
        send(context, "cat", category, "ev", event, "pkg", pkgName, "err", String.valueOf(err));
    }

    public static void reportDuration(Context context, String event, String pkgName, long millis) {
        send(context, "ev", event, "pkg", pkgName, "ms", String.valueOf(millis));
    }

    private static void send(Context context, String... params) {
        // Returns at once, and nothing about the send reaches the caller.
        TaskExecutor.getInstance().execute(() -> new CloudRequester(context).fetch("stats", params));
    }
}
