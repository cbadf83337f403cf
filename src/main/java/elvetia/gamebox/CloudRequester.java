/*
 * Turns the server's answers to form POSTs into QueueTicket results. call does one blocking
 * exchange, and fetch turns its IO or JSON failures into null. answer maps the result field of the
 * JSON to the granted, queued or failed callback. requestSharedDevice alone runs all of this on
 * the caller's thread.
 */
package elvetia.gamebox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks HTTP to the cloud server at SdkConfig's base URL. Each call is a form POST to
 * base URL + "/" + path (appId, channel and subChannel are added to every call), answered by a
 * JSON object. The asynchronous methods work on TaskExecutor and answer on the main thread.
 */
public class CloudRequester {
    /**
     * onFail code when the server could not be reached or its answer read.
     */
    public static final int FAIL_NO_ANSWER = -1;
    private static final int TIMEOUT_MILLIS = 20000;

    /**
     * No field is set, so requesters carry no state between calls and can be made per call, as
     * CloudDevice does.
     */
    public CloudRequester(Context context) {
    }

    /**
     * answer calls exactly one of these per request: onSuccess for granted, onQueue for queued,
     * onFail for anything else.
     */
    public interface RequestCallback {
        void onFail(int err);

        void onQueue(QueueTicket ticket);

        void onSuccess(QueueTicket ticket);
    }

    /**
     * Asks for a device for the game: granted, queued, or failed with the server's code.
     */
    public void requestDevice(QueueTicket.RequestType type, String gid, boolean userDefault,
                              RequestCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            // gid goes into the request and, as given, into the ticket built from the answer.
            JSONObject answer = fetch("device/request", "type", type.name(), "gid", gid,
                    "userDefault", String.valueOf(userDefault));
            new Handler(Looper.getMainLooper()).post(() -> answer(answer, gid, callback));
        });
    }

    /**
     * Asks for the device a share token names. Blocks and answers on the calling thread, so it
     * runs off the main thread.
     */
    public void requestSharedDevice(ShareToken token, RequestCallback callback) {
        // The token's gid, as text, becomes the ticket's gid, since ticket reads no gid from the
        // answer.
        answer(fetch("device/share", "token", token.toString()), String.valueOf(token.getGid()), callback);
    }

    /**
     * Gives the device back to the server; done runs on the main thread once the server took it.
     */
    void releaseDevice(String deviceId, String token, Runnable done) {
        TaskExecutor.getInstance().execute(() -> {
            // Any failure makes fetch return null, so done never runs and the caller stays not
            // released.
            if (fetch("device/release", "deviceId", deviceId, "token", token) != null) {
                new Handler(Looper.getMainLooper()).post(done);
            }
        });
    }

    private static void answer(JSONObject answer, String gid, RequestCallback callback) {
        // A null answer becomes the empty result, which falls through to onFail with
        // FAIL_NO_ANSWER.
        String result = answer == null ? "" : answer.optString("result");
        if ("granted".equals(result)) {
            callback.onSuccess(ticket(answer, gid));
        } else if ("queued".equals(result)) {
            callback.onQueue(ticket(answer, gid));
        } else {
            // An answer with no numeric code also fails with FAIL_NO_ANSWER; e.g.
            // {"result":"x","code":42} calls onFail(42).
            callback.onFail(answer == null ? FAIL_NO_ANSWER : answer.optInt("code", FAIL_NO_ANSWER));
        }
    }

    /**
     * Missing keys give null fields rather than failing, so a granted answer without a token
     * yields a ticket whose token is null.
     */
    static QueueTicket ticket(JSONObject answer, String gid) {
        return new QueueTicket(gid, answer.optString("deviceId", null),
                answer.optString("token", null), answer.optString("key", null));
    }

    /**
     * call, or null (logged) when it fails.
     */
    JSONObject fetch(String path, String... params) {
        try {
            return call(path, params);
        } catch (IOException | JSONException e) {
            Logger.error(path + " failed: " + e);
            return null;
        }
    }

    /**
     * One blocking exchange with the server: params are name, value pairs.
     */
    public JSONObject call(String path, String... params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder("appId=").append(encode(SdkConfig.getAppId()))
                .append("&channel=").append(encode(SdkConfig.getChannel()))
                .append("&subChannel=").append(encode(SdkConfig.getSubChannel()));
        // Pairs are read two at a time, and a trailing name without a value is skipped; names are
        // appended as given, values URL-encoded.
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getBaseUrl() + "/" + path).openConnection();
        BufferedReader reader = null;
        try {
            connection.setRequestMethod("POST");
            // Connecting and reading each give up after 20 seconds with an IOException, which
            // fetch turns into null.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200 fails as an IOException naming the status, without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            // Lines are joined without their line breaks, which the JSON parser does not need.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                text.append(line);
            }
            return new JSONObject(text.toString());
        } finally {
            // Runs on success and failure alike; reader is still null when the call failed before
            // the body was opened.
            IoUtils.closeQuietly(reader);
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // A null value is sent empty; e.g. a null subChannel gives "subChannel=".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
