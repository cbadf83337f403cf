/*
 * Holds the in-memory list of monitored app entries, which is built from a JSON array string and
 * written back as one. getApps exposes the live list, which the monitor reads and changes
 * directly. addApp rejects a second entry with the same package name. toJson serializes each entry
 * while holding the list's lock. The nested AppInfo carries each entry's package, ad fields,
 * expiry and the two report flags, and only some of those fields are saved.
 */
package com.baidu.mobads.container.activate;

import com.baidu.mobads.interfaces.download.activate.IXAppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoStore {
    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

    /**
     * If parsing fails partway, for example on an element that is not an object, the entries added
     * before the failure are kept and the rest are dropped.
     */
    public AppInfoStore(String jsonStr) {
        try {
            JSONArray ja = new JSONArray(jsonStr);
            for (int i = 0; i < ja.length(); i++) {
                apps.add(new AppInfo(ja.getJSONObject(i)));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Returns the backing list itself, so callers' removals and flag changes show up in later
     * toJson calls.
     */
    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    /**
     * Returns true only when the entry was added. Example: if "a.b" is already in the list, adding
     * another "a.b" returns false and leaves the list unchanged. A stored entry with a null
     * package name throws inside equals, and the catch makes the loop skip it instead of blocking
     * the add.
     */
    public boolean addApp(IXAppInfo ai) {
        synchronized (apps) {
            boolean canAdd = true;
            for (int i = 0; i < apps.size(); i++) {
                try {
                    if (apps.get(i).getPackageName().equals(ai.getPackageName())) {
                        canAdd = false;
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
            if (canAdd) {//如果检测不重复出现才能继续往下走
                // The argument must be an AppInfo; any other IXAppInfo throws ClassCastException
                // here.
                apps.add((AppInfo) ai);
                return true;
            } else {
                return false;
            }
        }
    }

    public String toJson() {
        JSONArray ja = new JSONArray();
        synchronized (apps) {
            for (int i = 0; i < apps.size(); i++) {
                ja.put(apps.get(i).convertToJsonObject());
            }
        }
        return ja.toString();
    }

    /**
     * An entry's install and activate flags record whether each report has already been made.
     */
    public static class AppInfo implements IXAppInfo {
        private String packageName;
        private String adId;
        private String prod;
        private String qk;
        private long expireTimestamp;
        private long clickTime;
        private long appSize;
        private boolean tooLarge;
        private boolean installLogged = false;
        private boolean activateLogged = false; //是否已回调过激活

        public AppInfo() {
            //默认过期时间设置为从现在开始到7天之后
            this.expireTimestamp = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7;
        }

        /**
         * Missing keys default to false, "" or 0. An expire of 0 makes the entry expired at once,
         * so the next startMonitor removes it. appSize and tooLarge are not stored and come back
         * as 0 and false.
         */
        public AppInfo(JSONObject jo) {
            this.installLogged = jo.optBoolean("install_log");
            this.activateLogged = jo.optBoolean("activate_log");
            this.qk = jo.optString("qk");
            this.packageName = jo.optString("packageName");
            this.adId = jo.optString("adid");
            this.expireTimestamp = jo.optLong("expire");
            this.prod = jo.optString("prod");
            this.clickTime = jo.optLong("click_time");
        }

        public void setInstallLogged(boolean installLogged) {
            this.installLogged = installLogged;
        }

        public boolean isInstallLogged() {
            return installLogged;
        }

        public void setActivateLogged(boolean activateLogged) {
            this.activateLogged = activateLogged;
        }

        public boolean isActivateLogged() {
            return activateLogged;
        }


        /**
         * The keys match the ones read by the JSONObject constructor, so an entry survives a save
         * and load with the same values.
         */
        public JSONObject convertToJsonObject() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("install_log", installLogged);
                jo.put("activate_log", activateLogged);
                jo.put("qk", qk);
                jo.put("packageName", packageName);
                jo.put("adid", adId);
                jo.put("expire", expireTimestamp);
                jo.put("prod", prod);
                jo.put("click_time", clickTime);
            } catch (Exception ignored) {
            }
            return jo;
        }


        public String getAdId() {
            return adId;
        }

        public long getAppSize() {
            return appSize;
        }

        public long getClickTime() {
            return clickTime;
        }

        public long getExpireTimestamp() {
            return expireTimestamp;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        public String getProd() {
            return prod;
        }

        public String getQk() {
            return qk;
        }

        @Override
        public boolean isExpired() {
            // An entry is expired only once the current time is strictly past expireTimestamp.
            return this.expireTimestamp < System.currentTimeMillis();
        }

        public boolean isTooLarge() {
            return tooLarge;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setAppSize(long appSize) {
            this.appSize = appSize;
        }

        public void setClickTime(long clickTime) {
            this.clickTime = clickTime;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setProd(String prod) {
            this.prod = prod;
        }

        public void setQk(String qk) {
            this.qk = qk;
        }

        public void setTooLarge(boolean tooLarge) {
            this.tooLarge = tooLarge;
        }

    }

}
