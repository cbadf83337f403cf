/*
 * Exercises GameBoxManager against a FakeCloudServer on a local URL: catalogue queries, applying
 * for a cloud device, queueing while the device is taken, and reopening a device by share token.
 * setUp clears the manager's static instance by reflection and starts a fresh server that refuses
 * 103, so each test gets a new singleton bound to a new base URL. tearDown leaves any queue and
 * stops the server. Results arrive through APICallback on other threads, so Heard records them and
 * await polls while idling the main looper. CloudRequester calls act as a second user competing
 * for the server's single device.
 */
package com.yd.elvetia.gameboxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import elvetia.gamebox.CloudRequester;
import elvetia.gamebox.SdkConfig;
import server.FakeCloudServer;

@RunWith(RobolectricTestRunner.class)
public class GameBoxManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private FakeCloudServer server;
    private GameBoxManager manager;

    /** Records what a callback hears. */
    static class Heard<T> implements APICallback<T> {
        /**
         * codes and results stay in step, with one entry per callback.
         */
        final List<Integer> codes = new ArrayList<>();
        final List<T> results = new ArrayList<>();

        @Override
        public void onAPICallback(T result, int code) {
            codes.add(code);
            results.add(result);
        }

        T last() {
            return results.get(results.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        // getInstance keeps the manager in this static field; setting it to null gives each test
        // an uninitialised manager.
        Field instance = GameBoxManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new FakeCloudServer(1, 101, 102, 103, 999).refuse(103);
        // start() returns the server's URL, which must be the SDK base URL before the manager is
        // created.
        SdkConfig.setBaseUrl(server.start());
        manager = GameBoxManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // exitQueue stops queue following that would otherwise outlive the server.
        manager.exitQueue();
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Applies once and returns only the first code heard.
     */
    private int apply(GameInfo game) throws InterruptedException {
        Heard<DeviceControl> heard = new Heard<>();
        manager.applyCloudDevice(game, heard);
        await(() -> !heard.codes.isEmpty());
        return heard.codes.get(0);
    }

    private static GameInfo game(int gid) {
        GameInfo info = new GameInfo();
        info.gid = gid;
        return info;
    }

    /** Another user of the server takes the one device; returns its share token. */
    private String occupy() throws Exception {
        return new CloudRequester(app).call("device/request", "gid", "102").getString("token");
    }

    @Test
    public void initSetsUpTheSdkAndEveryEarlierCallThrows() throws Exception {
        // Any call before init must throw IllegalStateException.
        try {
            manager.queryGameList(1, 10);
            fail();
        } catch (IllegalStateException expected) {
        }
        // Because the channel is empty, the first reported event carries "bdwm" as its channel.
        manager.init("app-1", "key-1", "");
        manager.setSubChannel("sub-1");
        assertEquals(1000, apply(manager.queryGame(101)));
        // A successful apply leads the server to record two events, and the first, "prpgp",
        // carries the values set above.
        await(() -> server.events().size() == 2);
        Map<String, String> event = server.events().get(0);
        assertEquals("prpgp", event.get("ev"));
        assertEquals("app-1", event.get("appId"));
        assertEquals("bdwm", event.get("channel"));
        assertEquals("sub-1", event.get("subChannel"));
    }

    @Test
    public void queriesAnswerFromTheCatalogue() {
        manager.init("app-1", "key-1", "ch");
        assertEquals("com.example.starrunner", manager.queryGame(101).pkgName);
        assertNull(manager.queryGame(555));
        List<GameInfo> page = manager.queryGameList(2, 2);
        assertEquals(2, page.size());
        assertEquals(103, page.get(0).gid);
        // Asking for a page past the end gives an empty list, not null or an error.
        assertTrue(manager.queryGameList(4, 2).isEmpty());
        // The upper-case query still finds two games, so matching ignores case.
        List<GameInfo> found = manager.queryGames("STAR");
        assertEquals(2, found.size());
        assertEquals(103, found.get(1).gid);
        GameInfo stale = game(102);
        // updateGameInfo fills the given object in place and returns it; an unknown gid leaves
        // downloadUrl null.
        assertSame(stale, manager.updateGameInfo(stale));
        assertEquals(600, stale.usedTime);
        assertEquals("http://cdn.example/games/102.apk", stale.downloadUrl);
        GameInfo unknown = game(555);
        manager.updateGameInfo(unknown);
        assertNull(unknown.downloadUrl);
    }

    @Test
    public void applyGrantsAFreeDeviceOnceAndReportsTheDuration() throws Exception {
        manager.init("app-1", "key-1", "ch");
        Heard<DeviceControl> heard = new Heard<>();
        manager.applyCloudDevice(manager.queryGame(101), heard);
        await(() -> !heard.codes.isEmpty());
        assertEquals(1000, (int) heard.codes.get(0));
        assertEquals("dev-1", heard.last().deviceId);
        // While the granted device is held, a second apply gets -1005. The later "gadt" event then
        // reports a non-negative duration in ms.
        assertEquals(-1005, apply(manager.queryGame(102)));
        await(() -> server.events().size() == 2);
        Map<String, String> duration = server.events().get(1);
        assertEquals("gadt", duration.get("ev"));
        assertTrue(Long.parseLong(duration.get("ms")) >= 0);
    }

    @Test
    public void applyQueuesWhenThePoolIsFullAndMapsFailures() throws Exception {
        manager.init("app-1", "key-1", "ch");
        // Each failure has its own code: -1001 for the unknown gid 104, -1003 for the refused 103,
        // and -1007 for 999 once the device is occupied. 101 is queued with 1003, and a second
        // apply while queued gets -1009.
        assertEquals(-1001, apply(game(104)));
        assertEquals(-1003, apply(game(103)));
        occupy();
        assertEquals(-1007, apply(game(999)));
        assertEquals(1003, apply(manager.queryGame(101)));
        assertEquals(-1009, apply(manager.queryGame(101)));
        server.stop();
        manager.exitQueue();
        // With the server stopped the apply fails with -1004; once the network is also removed it
        // fails with -1002.
        assertEquals(-1004, apply(manager.queryGame(101)));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-1002, apply(manager.queryGame(101)));
    }

    /**
     * Applies for 101 while the device is taken, so the apply is queued. It then joins the queue
     * at priority 0 and returns the queued DeviceControl.
     */
    private DeviceControl queueFor101(Heard<QueueRankInfo> ranks) throws Exception {
        Heard<DeviceControl> heard = new Heard<>();
        manager.applyCloudDevice(manager.queryGame(101), heard);
        await(() -> !heard.codes.isEmpty());
        assertTrue(manager.joinQueue(manager.queryGame(101), 0, ranks));
        return heard.last();
    }

    @Test
    public void aQueuedDeviceMovesUpAndIsGrantedWhenADeviceIsReleased() throws Exception {
        manager.init("app-1", "key-1", "ch");
        String holder = occupy();
        CloudRequester other = new CloudRequester(app);
        // The second requester joins first, so this manager starts at rank 2.
        JSONObject waiting = other.call("device/request", "gid", "102");
        other.call("queue/join", "key", waiting.getString("key"), "priority", "0");
        Heard<QueueRankInfo> ranks = new Heard<>();
        DeviceControl device = queueFor101(ranks);
        await(() -> ranks.codes.size() == 1);
        assertEquals(2, ranks.last().rank);
        // accelerateQueue moves it to rank 1 and reports QUEUE_RANK_CHANGED.
        manager.accelerateQueue(101);
        await(() -> ranks.codes.size() == 2);
        assertEquals(1, ranks.last().rank);
        assertEquals(APIConstants.QUEUE_RANK_CHANGED, (int) ranks.codes.get(1));
        // Releasing the held device grants it to this queue with code 1007: the queued device
        // becomes currentDevice and queueDevice is cleared.
        other.call("device/release", "token", holder);
        await(() -> ranks.codes.size() == 3);
        assertEquals(1007, (int) ranks.codes.get(2));
        assertSame(device, manager.currentDevice);
        assertNull(manager.queueDevice);
        assertEquals("dev-1", device.deviceId);
        assertEquals(-1005, apply(manager.queryGame(102)));
    }

    @Test
    public void exitQueueStopsFollowingTheQueue() throws Exception {
        manager.init("app-1", "key-1", "ch");
        String holder = occupy();
        Heard<QueueRankInfo> ranks = new Heard<>();
        queueFor101(ranks);
        await(() -> ranks.codes.size() == 1);
        // After exitQueue, a fresh apply takes the released device with 1000, and no further rank
        // callbacks arrive in the next 700 ms.
        manager.exitQueue();
        assertNull(manager.queueDevice);
        new CloudRequester(app).call("device/release", "token", holder);
        assertEquals(1000, apply(manager.queryGame(102)));
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ranks.codes.size());
    }

    @Test
    public void aLostServerEndsTheQueueAndDropsTheQueuedDevice() throws Exception {
        manager.init("app-1", "key-1", "ch");
        occupy();
        Heard<QueueRankInfo> ranks = new Heard<>();
        queueFor101(ranks);
        await(() -> ranks.codes.size() == 1);
        // Losing the server ends the queue with code 1008 and drops queueDevice.
        server.stop();
        await(() -> ranks.codes.size() == 2);
        assertEquals(1008, (int) ranks.codes.get(1));
        assertNull(manager.queueDevice);
    }

    @Test
    public void aShareTokenReopensTheReleasedDevice() throws Exception {
        manager.init("app-1", "key-1", "ch");
        Heard<DeviceControl> heard = new Heard<>();
        manager.applyCloudDevice(manager.queryGame(101), heard);
        await(() -> !heard.codes.isEmpty());
        DeviceControl first = heard.last();
        String token = first.getDeviceToken();
        Heard<DeviceControl> busy = new Heard<>();
        // While the first user still holds the device, the token is refused with -1005. The code
        // is read without waiting, so this answer comes back at once.
        manager.applyCloudDeviceWithToken(token, busy);
        assertEquals(-1005, (int) busy.codes.get(0));
        // stopGame releases the device asynchronously, and the token works only after isReleased.
        first.stopGame();
        await(first::isReleased);
        Heard<DeviceControl> shared = new Heard<>();
        manager.applyCloudDeviceWithToken(token, shared);
        await(() -> !shared.codes.isEmpty());
        assertEquals(1000, (int) shared.codes.get(0));
        assertEquals("dev-1", shared.last().deviceId);
        assertSame(shared.last(), manager.currentDevice);
        // Reopening the device issues a new token.
        assertFalse(shared.last().getDeviceToken().equals(token));
    }

    @Test
    public void unreadableOrExpiredTokensGiveMinus1010() {
        manager.init("app-1", "key-1", "ch");
        // Null, too few colon-separated parts, a non-numeric part and a well-formed expired token
        // all give -1010 at once, without waiting.
        for (String token : new String[]{null, "dev-1:101", "dev-1:abc:99:s", "dev-1:101:1000:s"}) {
            Heard<DeviceControl> heard = new Heard<>();
            manager.applyCloudDeviceWithToken(token, heard);
            assertEquals(-1010, (int) heard.codes.get(0));
        }
    }
}
