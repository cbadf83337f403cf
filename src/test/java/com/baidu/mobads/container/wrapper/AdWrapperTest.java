/*
 * Checks that AdWrapper reads any ad object by calling its methods through reflection, and that
 * Reflect.invokeInstanceAuto turns every failed lookup or call into null. NativeAd returns a fixed
 * value from each getter and carries an IXAdInstanceInfo built from JSON, so every wrapper result
 * has one expected answer. A plain Object has none of these methods, so the same getters must fall
 * back to their defaults. The tests share no state.
 */
package com.baidu.mobads.container.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.mobads.interfaces.IXAdInstanceInfo;

import host.FakeAdHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdWrapperTest {

    /**
     * Public and static with constant getters, so the first test can compare each wrapper result
     * with one known value.
     */
    public static class NativeAd {
        IXAdInstanceInfo info;
        public String getTitle() { return "T"; }
        public String getIconUrl() { return "icon"; }
        public List<String> getMultiPicUrls() { return List.of("a", "b", "c"); }
        public int getMainPicWidth() { return 640; }
        /**
         * The wrapper maps this string to MaterialType.VIDEO.
         */
        public String getAdMaterialType() { return "Video"; }
        /**
         * The mute flag is a string here, and "false" must come back as isMute() false.
         */
        public String getMute() { return "false"; }
        public boolean isAutoPlay() { return true; }
        public String echo(String s) { return s; }
        public String fail() { throw new IllegalStateException(); }
        public int twice(int n) { return 2 * n; }
    }

    @Test
    public void readsANativeAdByReflection() throws Exception {
        NativeAd ad = new NativeAd();
        // Setting auto_play_non_wifi to 0 is what makes isAutoPlayOnNonWifi() false below; with no
        // info, as in the next test, it is true.
        ad.info = new FakeAdHost.JsonAdInstance(new JSONObject().put("auto_play_non_wifi", 0));
        AdWrapper w = new AdWrapper(ad);
        assertEquals("T", w.getTitle());
        assertEquals("icon", w.getIconUrl());
        assertEquals(List.of("a", "b", "c"), w.getMultiPicUrls());
        assertEquals(640, w.getMainPicWidth());
        assertEquals(AdWrapper.MaterialType.VIDEO, w.getMaterialType());
        assertFalse(w.isMute());
        assertTrue(w.isAutoPlay());
        assertFalse(w.isAutoPlayOnNonWifi());
    }

    @Test
    public void missingMethodsGiveTheDefaults() {
        AdWrapper w = new AdWrapper(new Object());
        assertNull(w.getTitle());
        assertNull(w.getMultiPicUrls());
        // The defaults differ by getter: -1 for sizes, null for objects, true for mute and
        // non-Wi-Fi autoplay, false for autoplay and download.
        assertEquals(-1, w.getMainPicHeight());
        assertNull(w.getMaterialType());
        assertTrue(w.isMute());
        assertFalse(w.isAutoPlay());
        assertFalse(w.isDownloadApp());
        assertTrue(w.isAutoPlayOnNonWifi());
    }

    @Test
    public void reflectGivesNullForMissingUnmatchedOrThrowingMethods() {
        NativeAd ad = new NativeAd();
        assertEquals("x", Reflect.invokeInstanceAuto(ad, "echo", "x"));
        assertNull(Reflect.invokeInstanceAuto(ad, "nope"));
        // The boxed 3 does not match twice(int), so the lookup fails and gives null instead of 6.
        assertNull(Reflect.invokeInstanceAuto(ad, "twice", 3));
        // A thrown exception also becomes null.
        assertNull(Reflect.invokeInstanceAuto(ad, "fail"));
        // Even hashCode, which is inherited from Object, comes back null.
        assertNull(Reflect.invokeInstanceAuto(ad, "hashCode"));
    }
}
