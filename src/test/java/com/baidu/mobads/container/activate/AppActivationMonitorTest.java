/*
 * Tests the app-activation monitor with Robolectric. Packages are queued with addAppInfoForMonitor
 * and saved as a JSON array in shared preferences. ActivationMonitorTask runs check them, report
 * install and then activation to the listener at most once each, and open a registered deep link.
 * The monitor is a singleton holding static maps, so each test clears them first and cancels the
 * timer so it can drive the task by hand.
 */
package com.baidu.mobads.container.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;


import com.baidu.mobads.container.util.AdLogger;
import com.baidu.mobads.container.util.DeepLinkRegistry;
import com.baidu.mobads.interfaces.download.activate.IXActivateListener;
import com.baidu.mobads.interfaces.download.activate.IXAppInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivationMonitorTest {
    private static final String PKG = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks in arrival order, written as "installed <pkg>" or "activated <pkg>".
     */
    private final List<String> heard = new ArrayList<String>();
    private final IXActivateListener listener = new IXActivateListener() {
        @Override public void onAppInstalled(IXAppInfo a) { heard.add("installed " + a.getPackageName()); }
        @Override public void onAppActivation(IXAppInfo a) { heard.add("activated " + a.getPackageName()); }
    };
    private AppActivationMonitor monitor;

    /**
     * Clears the singleton and the static package and deep-link maps so the next getInstance
     * builds a fresh monitor. Shared preferences are left alone, which is what lets the first test
     * read its saved list back after calling this mid-test.
     */
    @Before
    public void reset() throws Exception {
        Field f = AppActivationMonitor.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AppActivationMonitor.packageStates.clear();
        DeepLinkRegistry.deepLinks.clear();
    }

    /**
     * Cancels any scheduled timer so it cannot fire into a later test.
     */
    @After
    public void stop() {
        if (monitor != null) monitor.cancelTimer();
    }

    /**
     * Keeps the monitor in the field too, so stop() can cancel its timer.
     */
    private AppActivationMonitor monitor() {
        monitor = (AppActivationMonitor) AppActivationMonitor.getInstance(app, AdLogger.getInstance());
        monitor.setIXActivateListener(listener);
        return monitor;
    }

    private static AppInfoStore.AppInfo appInfo(String pkg) {
        AppInfoStore.AppInfo a = new AppInfoStore.AppInfo();
        a.setPackageName(pkg);
        return a;
    }

    private JSONArray saved() throws Exception {
        return new JSONArray(app.getSharedPreferences("baidu_mobads_activate", Context.MODE_PRIVATE)
                .getString("baidu_mobads_activate_arr", ""));
    }

    /**
     * Reads the private timer field so a test can see whether one is scheduled.
     */
    private static Object timer(AppActivationMonitor m) throws Exception {
        Field f = AppActivationMonitor.class.getDeclaredField("timer");
        f.setAccessible(true);
        return f.get(m);
    }

    @Test
    public void reportsInstallThenActivationOnceAndOpensTheDeepLink() throws Exception {
        DeepLinkRegistry.deepLinks.put(PKG, "game://open");
        AppActivationMonitor m = monitor();
        m.addAppInfoForMonitor(appInfo(PKG));
        // Adding the same package twice keeps one entry, so the saved array below has length 1.
        m.addAppInfoForMonitor(appInfo(PKG));
        assertNotNull(timer(m));
        // Stops the scheduled task so the runs below happen only when the test calls them.
        m.cancelTimer();
        assertEquals(1, saved().length());
        ActivationMonitorTask task = new ActivationMonitorTask(m);
        // Nothing is installed yet, so this run reports nothing.
        task.run();

        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = PKG;
        ri.activityInfo.name = PKG + ".Main";
        // Makes the deep link resolve to an activity of the installed package, so it can be
        // opened.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")), ri);
        // Two runs after the install report it only once, and the deep link is not started right
        // away.
        task.run();
        task.run();
        assertEquals(Collections.singletonList("installed " + PKG), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The deep link opens only after the main looper moves on by a second, and exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("game://open", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A new monitor reads the saved list back: the install is not told again.
        reset();
        AppActivationMonitor m2 = monitor();
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
        proc.processName = PKG;
        // A running process named after the package lets the next runs report activation, once
        // across both runs.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
        ActivationMonitorTask task2 = new ActivationMonitorTask(m2);
        task2.run();
        task2.run();
        assertEquals(Arrays.asList("installed " + PKG, "activated " + PKG), heard);
        // After startMonitor, a run with the package already reported both ways leaves no timer
        // behind.
        m2.startMonitor();
        task2.run();
        assertNull(timer(m2));
    }

    @Test
    public void storeRoundTripsThroughJsonAndKeepsPackagesUnique() {
        AppInfoStore.AppInfo a = appInfo(PKG);
        a.setAdId("ad1");
        a.setInstallLogged(true);
        AppInfoStore store = new AppInfoStore("");
        assertTrue(store.addApp(a));
        // Rebuilding from toJson keeps the package, ad id, both logged flags and the expiry time.
        // A fresh entry is not yet expired.
        AppInfoStore back = new AppInfoStore(store.toJson());
        AppInfoStore.AppInfo b = back.getApps().get(0);
        assertEquals(PKG, b.getPackageName());
        assertEquals("ad1", b.getAdId());
        assertTrue(b.isInstallLogged());
        assertFalse(b.isActivateLogged());
        assertEquals(a.getExpireTimestamp(), b.getExpireTimestamp());
        assertFalse(b.isExpired());
        // addApp refuses a package already in the store and accepts a new one.
        assertFalse(back.addApp(appInfo(PKG)));
        assertTrue(back.addApp(appInfo("com.example.other")));
        // An entry saved without an expiry counts as expired.
        assertTrue(new AppInfoStore("[{\"packageName\":\"p\"}]").getApps().get(0).isExpired());
    }

    @Test
    public void dropsExpiredAppsAndCapsTheListAtFifty() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < 50; i++) {
            AppInfoStore.AppInfo a = appInfo("p" + i);
            JSONObject jo = a.convertToJsonObject();
            if (i == 7) jo.put("expire", 1L);
            list.put(jo);
        }
        app.getSharedPreferences("baidu_mobads_activate", Context.MODE_PRIVATE).edit()
                .putString("baidu_mobads_activate_arr", list.toString()).commit();
        monitor().addAppInfoForMonitor(appInfo("new"));
        monitor.cancelTimer();
        JSONArray now = saved();
        // Fifty saved entries with p7's expire set to 1. Adding "new" leaves 45: p7 is dropped and
        // p0 to p4 go from the front. p5, p6 and p8 to p49 stay in order, with "new" last.
        assertEquals(45, now.length());
        assertEquals("p5", now.getJSONObject(0).getString("packageName"));
        assertEquals("p8", now.getJSONObject(2).getString("packageName"));
        assertEquals("new", now.getJSONObject(44).getString("packageName"));
    }
}
