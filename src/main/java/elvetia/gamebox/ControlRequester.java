/*
 * Sends form-style POST requests to a control check endpoint and downloads files over HTTP, each
 * on AsyncTask's shared thread pool, reporting the outcome to a caller's callback on the main
 * thread. The endpoint is static and built by setBaseUrl from the static device and scene codes,
 * so those setters must run before setBaseUrl. post turns a sorted parameter map into a request
 * body and runs PostTask, which tries up to three times. download runs DownloadTask, which streams
 * the response body into a local file. Both tasks carry the HTTP status or a negative error code,
 * plus a message, in a Message that onPostExecute maps to onSuccess or onError.
 */
package elvetia.gamebox;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ControlRequester {
    private static ControlRequester instance;
    private static final String TAG = ControlRequester.class.getSimpleName();

    /**
     * Default endpoint used by post until setBaseUrl replaces it; it carries no dc or sc query.
     */
    private static String checkUrl = "http://control.example/command/control/checkControlSo.html";
    private static String deviceCode;
    private static String sceneCode;

    /**
     * Creation is locked on the class, so concurrent first callers get the same instance.
     */
    public static ControlRequester getInstance() {
        synchronized (ControlRequester.class) {
            if (instance == null) {
                instance = new ControlRequester();
            }
            return instance;
        }
    }

    /**
     * Joins entries as key=value pairs with & in the TreeMap's sorted key order, writing keys and
     * values as given; e.g. {b=2, a=1} gives "a=1&b=2". A null map gives null and an empty map an
     * empty string, and either makes PostTask send no body.
     */
    private static String buildQuery(TreeMap<String, String> params) {
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    public static void setBaseUrl(String baseUrl) {
        // deviceCode and sceneCode are read at this moment, so later calls to their setters do not
        // change the URL; if they are unset, the text null is placed in the query.
        checkUrl = baseUrl + "/command/control/checkControlSo.html?dc=" + deviceCode + "&sc=" + sceneCode;
    }

    /**
     * Concatenates lines with the line breaks dropped. A null stream, which getErrorStream can
     * return, yields null, and the callback then receives the text "null".
     */
    private static String readStream(InputStream inStrm) throws IOException {
        if (inStrm == null) {
            return null;
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(inStrm));
        StringBuilder sb = new StringBuilder();
        String tmp;
        try {
            while ((tmp = br.readLine()) != null) {
                sb.append(tmp);
            }
        } finally {
            IoUtils.closeQuietly(br);
        }
        return sb.toString();
    }

    public static void setDeviceCode(String deviceCode) {
        ControlRequester.deviceCode = deviceCode;
    }

    public static void setSceneCode(String sceneCode) {
        ControlRequester.sceneCode = sceneCode;
    }

    /**
     * Returns at once; the callback runs later on the main thread.
     */
    public void download(String url, String localPath, DownloadCallback callback) {
        DownloadTask task = new DownloadTask(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, localPath);
    }

    /**
     * Always posts to the current checkUrl; the map only supplies the request body.
     */
    public void post(TreeMap<String, String> params, RequestCallback callback) {
        PostTask task = new PostTask(callback);
        String query = buildQuery(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkUrl, query);
    }

    public interface DownloadCallback {

        void onSuccess(String result);

        void onError(int errCode, String errMsg);
    }

    public interface RequestCallback {

        void onSuccess(String result);

        void onError(int errCode, String errMsg);
    }

    /**
     * params[0] is the source URL and params[1] the target file path.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, Message> {

        private DownloadCallback callback;

        private DownloadTask(DownloadCallback callbackParam) {
            callback = callbackParam;
        }

        @Override
        protected Message doInBackground(String... params) {
            Message result = new Message();
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) (new URL(params[0])).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                // what starts as the real status so that a 200 reaches onPostExecute unchanged;
                // every other outcome is turned into -2.
                int responseCode = connection.getResponseCode();
                result.what = responseCode;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    File resultFile = new File(params[1]);
                    // An existing file is deleted before the new one is written; otherwise missing
                    // parent directories are created so the FileOutputStream can open.
                    if (resultFile.exists()) {
                        resultFile.delete();
                    } else {
                        File parentFile = resultFile.getParentFile();
                        if ((parentFile != null) && !parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                    }
                    outputStream = new FileOutputStream(params[1]);
                    inputStream = connection.getInputStream();
                    byte[] buffer = new byte[20480];
                    int recvSize;
                    // Copies in chunks of up to 20480 bytes until read returns -1 at end of
                    // stream.
                    while ((recvSize = inputStream.read(buffer, 0, 20480)) != -1) {
                        outputStream.write(buffer, 0, recvSize);
                    }
                    result.obj = "download success";
                } else {
                    result.what = -2;
                    result.obj = "download error, responseCode: " + responseCode;
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL, a timeout or a write error, is reported as
                // -2 with the exception message, which may itself be null.
                e.printStackTrace();
                result.what = -2;
                result.obj = e.getMessage();
            } finally {
                // Runs on every path; either stream may still be null here if the failure came
                // before it was opened.
                IoUtils.closeQuietly(outputStream);
                IoUtils.closeQuietly(inputStream);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Message message) {
            super.onPostExecute(message);
            // Only a 200 counts as success, and the message passed on is then the fixed success
            // text.
            if (message.what == HttpURLConnection.HTTP_OK) {
                if (callback != null) {
                    callback.onSuccess(String.valueOf(message.obj));
                }
            } else {
                if (callback != null) {
                    callback.onError(message.what, String.valueOf(message.obj));
                }
            }
        }
    }

    /**
     * params[0] is the URL and params[1] the request body, possibly null.
     */
    public static class PostTask extends AsyncTask<String, Integer, Message> {

        private RequestCallback callback;

        private PostTask(RequestCallback callbackParam) {
            callback = callbackParam;
        }

        @Override
        protected Message doInBackground(String... params) {
            Message result = new Message();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // Up to three attempts; the loop leaves early only on a 200 response.
            int retry = 3;
            while (retry > 0) {
                try {
                    Log.d(TAG, "hostUrl : " + params[0]);
                    HttpURLConnection connection = (HttpURLConnection) (new URL(params[0])).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    // A null or empty body is not written, so the POST goes out without a payload.
                    if (!TextUtils.isEmpty(params[1])) {
                        outputStream = connection.getOutputStream();
                        // The body is sent as UTF-8 bytes.
                        byte[] paramBytes = params[1].getBytes("UTF-8");
                        outputStream.write(paramBytes);
                        outputStream.flush();
                        outputStream.close();
                    }
                    int responseCode = connection.getResponseCode();
                    // Statuses of 400 and above carry their body in the error stream, so the
                    // server's error text still reaches the callback.
                    inputStream = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                            ? connection.getErrorStream() : connection.getInputStream();
                    result.what = responseCode;
                    result.obj = readStream(inputStream);

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        /* 一切顺利返回 */
                        break;
                    } else {
                        retry--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 marks an attempt that ended with no HTTP status; a later attempt can
                    // still overwrite result.
                    result.what = -1;
                    result.obj = e.getMessage();

                    retry--;
                } finally {
                    IoUtils.closeQuietly(outputStream);
                    IoUtils.closeQuietly(inputStream);
                }
            }

            // Reports only the last attempt: e.g. 500, then an exception, then 503 ends with 503
            // and that response's body.
            return result;
        }

        @Override
        protected void onPostExecute(Message message) {
            super.onPostExecute(message);
            // With a null callback the outcome is dropped.
            if (callback != null) {
                int responseCode = message.what;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(String.valueOf(message.obj));
                } else {
                    callback.onError(responseCode, String.valueOf(message.obj));
                }
            }
        }
    }
}
