/*
 * Robolectric tests for ControlRequester.download, DomainResolveTask and NetworkInfoUtils.
 * Callbacks append to heard in arrival order, and await(count) sleeps and drains the main looper
 * until that many entries exist. await asserts nothing, so a timeout shows up only in the final
 * list comparison.
 */
package elvetia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlRequesterTest {
    final List<String> heard = new ArrayList<>();

    /**
     * Gives up silently after 300 rounds, about 3 s.
     */
    void await(int count) throws InterruptedException {
        for (int i = 0; i < 300 && heard.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void downloadSavesTheFileOrReportsTheHttpError() throws Exception {
        // Port 0 lets the OS choose a free loopback port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/control.so", exchange -> {
            // Without a query the server answers 200 with a 5-byte body. With any query it answers
            // 404, and -1 tells HttpServer to send no body.
            boolean found = exchange.getRequestURI().getQuery() == null;
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 5 : -1);
            if (found) {
                exchange.getResponseBody().write("ELF01".getBytes());
            }
            exchange.close();
        });
        server.start();
        try {
            // The lib folder does not exist yet, so the success case also shows that download
            // creates it.
            File file = new File(Files.createTempDirectory("so").toFile(), "lib/control.so");
            ControlRequester.DownloadCallback callback = new ControlRequester.DownloadCallback() {
                public void onSuccess(String result) { heard.add(result); }
                public void onError(int errCode, String errMsg) { heard.add(errCode + " " + errMsg); }
            };
            String url = "http://localhost:" + server.getAddress().getPort() + "/control.so";
            ControlRequester.getInstance().download(url, file.getPath(), callback);
            await(1);
            // Same target path, failing request: the file must still hold "ELF01" afterwards, so a
            // 404 neither overwrites nor deletes it.
            ControlRequester.getInstance().download(url + "?v=2", file.getPath(), callback);
            await(2);
            assertEquals(List.of("download success", "-2 download error, responseCode: 404"), heard);
            assertEquals("ELF01", new String(Files.readAllBytes(file.toPath())));
        } finally {
            server.stop(0);
        }
    }

    DomainResolveTask.Callback listener() {
        return new DomainResolveTask.Callback() {
            public void onSuccess(String data) { heard.add(data); }
            public void onError(String errMsg) { heard.add(errMsg); }
        };
    }

    @Test
    public void aControlConfigWithNoResolvableHostOrBadJsonIsAnError() throws Exception {
        // The .invalid top-level domain never resolves, so this config should give the resolution
        // error message.
        new DomainResolveTask(listener()).execute("{controlList:[{controlCode:c1,controlInfoList:"
                + "[{controlIp:nowhere.invalid,controlPort:1}]}],padList:[],videoList:[]}");
        await(1);
        // A control entry without controlInfoList should give the JSON format message instead.
        new DomainResolveTask(listener()).execute("{controlList:[{controlCode:c1}]}");
        await(2);
        assertEquals(List.of("域名解析异常", "Json格式异常"), heard);
    }

    @Test
    public void networkTypeAndIpChecks() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(179, NetworkInfoUtils.getNetworkType(context));
        assertFalse(NetworkInfoUtils.isNetworkConnecting(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertEquals(178, NetworkInfoUtils.getNetworkType(context));
        assertTrue(NetworkInfoUtils.isNetworkConnecting(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(177, NetworkInfoUtils.getNetworkType(context));
        assertTrue(NetworkInfoUtils.isIpAddress("10.0.0.1"));
        assertFalse(NetworkInfoUtils.isIpAddress("localhost"));
        assertFalse(NetworkInfoUtils.isIpAddress("1.2.3"));
    }
}
