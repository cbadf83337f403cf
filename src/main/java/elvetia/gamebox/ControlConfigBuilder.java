/*
 * Turns a control-configuration JSON object into a result object with resultCode 0 and a
 * resultInfo holding controlList, padList and videoList, copying only the known keys of each
 * entry. Control host names are resolved to addresses along the way. Entries that fail to resolve
 * are dropped, and each resolved address is appended to the shared IpRegistry.controlIps list.
 * buildResult is the entry point and calls the three list builders in order. After it returns,
 * getResolvedIp gives the result of the last resolution attempted and getPort the port of the last
 * entry kept.
 */
package elvetia.gamebox;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlConfigBuilder {
    /**
     * Created on the first getInstance call, so resolvedIp and port are shared by every
     * buildResult call made through it.
     */
    private static ControlConfigBuilder instance = null;
    /**
     * Holds the last resolveHost result, including the "Failed" marker when the last entry did not
     * resolve.
     */
    private String resolvedIp;
    /**
     * Overwritten for each kept entry, e.g. two resolving entries with ports 8001 and 8002 leave
     * 8002 here.
     */
    private int port;

    public static ControlConfigBuilder getInstance() {
        if (instance == null) {
            instance = new ControlConfigBuilder();
        }
        return instance;
    }

    /**
     * Throws ConfigException when no host of the entry resolves, and JSONException when a required
     * key is missing or controlList is empty, since index 0 is always read.
     */
    private JSONArray buildControlList(final JSONObject object)
        throws JSONException, ConfigException {
        JSONArray controlList = new JSONArray();
        final JSONArray objControlList = object.getJSONArray("controlList");
        // The shared list is created on first use and only appended to here, so addresses from
        // earlier calls stay in it.
        if (null == IpRegistry.controlIps) {
            IpRegistry.controlIps = new ArrayList<>();
        }
        // Only the first controlList entry is read; later entries are not copied into the result.
        for (int i = 0; i < 1; ++i) {
            final JSONObject objControl = objControlList.getJSONObject(i);
            final JSONObject control = new JSONObject();
            control.put("controlCode", objControl.getString("controlCode"));
            final JSONArray controlInfoList = new JSONArray();
            final JSONArray listControlInfo = objControl.getJSONArray("controlInfoList");
            for (int k = 0, lenControlInfo = listControlInfo.length(); k < lenControlInfo; ++k) {
                final JSONObject objControlInfo = listControlInfo.getJSONObject(k);
                final JSONObject controlInfo = new JSONObject();
                // The resolved address, not the configured controlIp text, is what goes into the
                // output entry.
                resolvedIp = NetworkInfoUtils.resolveHost(objControlInfo.getString("controlIp"));

                // 如果域名解析失败，记录日志，剔除域名解析失败的
                if (!TextUtils.isEmpty(resolvedIp) && resolvedIp.equals("Failed")) {
                    // A failed entry adds nothing to the registry or the output, and its port is
                    // not recorded.
                    Logger.info("域名解析失败:" + objControlInfo.getString("controlIp"));
                } else {
                    /* 记录 controlIp */
                    if (null != IpRegistry.controlIps) {
                        // The append is done under the list's own monitor because the list is
                        // static and reachable from other threads.
                        synchronized (IpRegistry.controlIps) {
                            IpRegistry.controlIps.add(resolvedIp);
                        }
                    }
                    /* 记录 controlPort */
                    port = objControlInfo.getInt("controlPort");
                    controlInfo.put("controlIp", resolvedIp);
                    controlInfo.put("controlPort", objControlInfo.getInt("controlPort"));
                    controlInfoList.put(controlInfo);
                }
            }

            /* 如果没有一个域名解析成功，抛出异常 */
            if (controlInfoList.length() == 0) {
                throw new ConfigException("控制节点所有域名解析失败");
            }

            control.put("controlInfoList", controlInfoList);
            controlList.put(control);
        }
        return controlList;
    }

    private JSONArray buildPadList(final JSONObject object) throws JSONException {
        JSONArray padList = new JSONArray();
        final JSONArray objPadList = object.getJSONArray("padList");
        for (int i = 0, lenPad = objPadList.length(); i < lenPad; ++i) {
            final JSONObject objPad = objPadList.getJSONObject(i);
            final JSONObject pad = new JSONObject();
            pad.put("controlCode", objPad.getString("controlCode"));
            pad.put("padCode", objPad.getString("padCode"));
            pad.put("padStatus", objPad.getString("padStatus"));
            pad.put("padType", objPad.getString("padType"));
            pad.put("videoCode", objPad.getString("videoCode"));
            padList.put(pad);
        }
        return padList;
    }

    private JSONArray buildVideoList(final JSONObject object) throws JSONException {
        JSONArray videoList = new JSONArray();
        final JSONArray objVideoList = object.getJSONArray("videoList");
        for (int i = 0, lenVideo = objVideoList.length(); i < lenVideo; ++i) {
            final JSONObject objVideo = objVideoList.getJSONObject(i);
            final JSONObject video = new JSONObject();
            video.put("videoCode", objVideo.getString("videoCode"));
            final JSONArray listVideoInfo = objVideo.getJSONArray("videoInfoList");
            final JSONArray videoInfoList = new JSONArray();
            for (int k = 0, lenVideoInfo = listVideoInfo.length(); k < lenVideoInfo; ++k) {
                final JSONObject objVideoInfo = listVideoInfo.getJSONObject(k);
                final JSONObject videoInfo = new JSONObject();
                videoInfo.put("videoContext", objVideoInfo.getString("videoContext"));
                videoInfo.put("videoDomain", objVideoInfo.getString("videoDomain"));
                videoInfo.put("videoPort", objVideoInfo.getInt("videoPort"));
                videoInfo.put("videoProtocol", objVideoInfo.getString("videoProtocol"));
                videoInfoList.put(videoInfo);
            }
            video.put("videoInfoList", videoInfoList);
            videoList.put(video);
        }
        return videoList;
    }

    /**
     * Reads the first pad's padCode straight from the input object, not from a built result; an
     * empty padList raises JSONException.
     */
    public String getPadCode(JSONObject object) throws JSONException {
        return object.getJSONArray("padList").getJSONObject(0).getString("padCode");
    }

    public String getResolvedIp() {
        return resolvedIp;
    }

    /**
     * Control entries are built first, so a resolution failure stops the build before pads and
     * videos are read.
     */
    public JSONObject buildResult(final JSONObject object) throws JSONException, ConfigException {
        JSONObject result = new JSONObject();
        result.put("resultCode", 0);
        JSONObject resultInfo = new JSONObject();
        resultInfo.put("controlList", buildControlList(object));
        resultInfo.put("padList", buildPadList(object));
        resultInfo.put("videoList", buildVideoList(object));
        result.put("resultInfo", resultInfo);
        return result;
    }

    public int getPort() {
        return port;
    }

    /**
     * Raised only when every host of the read control entry fails to resolve; its constructor is
     * package-private.
     */
    public static final class ConfigException extends Exception {
        ConfigException(String s) {
            super(s);
        }
    }
}
