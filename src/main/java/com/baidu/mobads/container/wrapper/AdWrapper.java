/*
 * Wraps an ad object of unknown type and reads its properties by calling methods by name through
 * Reflect, so getters return fallbacks instead of throwing. Integer getters fall back to -1.
 * isDownloadApp and isAutoPlay fall back to false, while isAutoPlayOnNonWifi and isMute default to
 * true. String getters return null when the method is missing. The material-type string is mapped
 * to the nested enum, and isAutoPlayOnNonWifi caches an info object found by scanning the ad's
 * fields.
 */
package com.baidu.mobads.container.wrapper;

import android.text.TextUtils;
import android.view.View;

import com.baidu.mobads.interfaces.IXAdInstanceInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdWrapper {
    Class<?> adClass = null;
    Object adInstance = null;
    /**
     * Set by isAutoPlayOnNonWifi after its first successful field scan; if no matching field
     * exists it stays null and the scan repeats on every call.
     */
    Object instanceInfo = null;
    public static enum MaterialType {
        NORMAL("normal"),
        VIDEO("video"),
        HTML("html"),
        GIF("gif");

        private final String label;
        MaterialType(String label) {
            this.label = label;
        }

        public static MaterialType[] getValues() {
            return values().clone();
        }

        /**
         * Matches labels case-insensitively, so Video gives VIDEO; unknown or null labels give
         * null.
         */
        public static MaterialType fromValue(String label) {
            for (MaterialType type : getValues()) {
                if (type.label.equalsIgnoreCase(label)) {
                    return type;
                }
            }
            return null;
        }
    }

    public AdWrapper(Object ad) {
        // A null ad throws NullPointerException here, so adInstance is non-null in every
        // constructed wrapper.
        this.adClass = ad.getClass();
        this.adInstance = ad;
    }

    private int invokeInt(String methodName, Object... paramValues) {
        int value = -1;
        try {
            // A null result fails unboxing and a non-Integer result fails the cast; both are
            // caught and leave -1.
            value = (int) Reflect.invokeInstanceAuto(adInstance, methodName, paramValues);
        } catch (Exception ex) {
        }
        return value;
    }

    private String invokeString(String methodName) {
        String value = "";
        try {
            // A missing method yields null, which casts without error, so callers get null rather
            // than the empty string; the empty string comes only from a non-String result.
            value = (String) Reflect.invokeInstanceAuto(adInstance, methodName);
        } catch (Exception ex) {
        }
        return value;
    }

    public String getTitle() {
        return invokeString("getTitle");
    }

    public void reportImpression(View view) {
        // Parameter types are given explicitly, so a View subclass argument still matches
        // recordImpression(View).
        Reflect.invokeInstance(adInstance, "recordImpression", new Class[] {View.class}, new Object[] {view});
    }

    public String getIconUrl() {
        return invokeString("getIconUrl");

    }

    public void performClick(View view) {
        try {
            Reflect.invokeInstance(adInstance, "handleClick", new Class[] {View.class}, new Object[] {view});
        } catch (Exception ex) {
        }
    }

    public String getImageUrl() {
        return invokeString("getImageUrl");

    }

    public int getMainPicWidth() {
        return invokeInt("getMainPicWidth");

    }

    public int getMainPicHeight() {
        return invokeInt("getMainPicHeight");
    }

    public String getBrandName() {
        return invokeString("getBrandName");
    }

    public String getAdLogoUrl() {
        return invokeString("getAdLogoUrl");
    }
    
    public boolean isDownloadApp() {
    	Object isDownloadApp = Reflect.invokeInstanceAuto(adInstance, "isDownloadApp");
    	// A missing method or null result reads as false.
    	return isDownloadApp != null && (boolean)isDownloadApp;
    }

    /**
     * 多图
     */
    public List<String> getMultiPicUrls() {
        List<String> multiPicUrlList;
        try {
            // Returns null when the method is missing; the empty list is produced only when the
            // result is not a List.
            multiPicUrlList = (List<String>) Reflect.invokeInstanceAuto(adInstance, "getMultiPicUrls");
        } catch (Exception e) {
            multiPicUrlList = new ArrayList<String>();
        }
        return multiPicUrlList;
    }

    public String getVideoUrl() {
        return invokeString("getVideoUrl");

    }

    public boolean isAutoPlay() {
        boolean isAutoPlay = false;
        try {
            Object obj = Reflect.invokeInstanceAuto(adInstance, "isAutoPlay");
            if (obj != null) {
                isAutoPlay = (boolean)obj;
            }
        } catch (Throwable throwable) {

        }
        return isAutoPlay;
    }

    public boolean isAutoPlayOnNonWifi() {
        boolean autoPlayOnNonWifi = true;
        try {
             if (instanceInfo == null) {
                // Takes the value of a field whose declared type is exactly the info interface,
                // the last one if several match. Only the ad's own class is scanned, not its
                // superclasses.
                for (Field field : adInstance.getClass().getDeclaredFields()) {
                        if (field.getType() == IXAdInstanceInfo.class) {
                            field.setAccessible(true);
                            instanceInfo = field.get(adInstance);
                        }

                }
            }
            if (instanceInfo instanceof IXAdInstanceInfo) {
                IXAdInstanceInfo adInstanceInfo = (IXAdInstanceInfo) instanceInfo;
                // An absent key counts as 1, so auto-play off Wi-Fi is allowed unless the ad data
                // sets another value; any failure also leaves true.
                autoPlayOnNonWifi = adInstanceInfo.getOriginJsonObject().optInt("auto_play_non_wifi", 1) == 1;
            }
        } catch (Throwable throwable) {

        }
        return autoPlayOnNonWifi;
    }
    
    public boolean isMute() {
        String mute = invokeString("getMute");
        // A missing or empty value means muted; otherwise only the text true, in any letter case,
        // means muted.
        return TextUtils.isEmpty(mute) ? true : "true".equalsIgnoreCase(mute);
    }

    public int getStyleType() {
        return invokeInt("getStyleType");
    }

    public int getContainerWidth() {
        return invokeInt("getContainerWidth");
    }

    public int getContainerHeight() {
        return invokeInt("getContainerHeight");
    }

    public MaterialType getMaterialType() {
        MaterialType materialType = null;
        try {
            if (adInstance != null) {
                String label = (String) Reflect.invokeInstanceAuto(adInstance, "getAdMaterialType");
                materialType = MaterialType.fromValue(label);
            }
        } catch (Exception e) {

        }
        return materialType;
    }

    public Object getAdInstance() {
        return adInstance;
    }
}
