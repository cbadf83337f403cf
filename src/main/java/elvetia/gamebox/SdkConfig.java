/*
 * Process-wide static settings with no checks. init sets the identity and channel but leaves
 * subChannel and baseUrl untouched, so those keep their own setter's value or their defaults: null
 * and the local server address.
 */
package elvetia.gamebox;

/**
 * The SDK's settings: the app's identity and channels, and the base URL of the cloud server.
 */
public class SdkConfig {
    /**
     * All three are null until init is called.
     */
    private static String appId;
    private static String appKey;
    private static String channel;
    private static String subChannel;
    private static String baseUrl = "http://localhost:8080";

    public static void init(String appId, String appKey, String channel) {
        SdkConfig.appId = appId;
        SdkConfig.appKey = appKey;
        SdkConfig.channel = channel;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        SdkConfig.channel = channel;
    }

    public static String getSubChannel() {
        return subChannel;
    }

    public static void setSubChannel(String subChannel) {
        SdkConfig.subChannel = subChannel;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Points the SDK at a cloud server, e.g. "http://localhost:8080" (no trailing slash).
     */
    public static void setBaseUrl(String baseUrl) {
        SdkConfig.baseUrl = baseUrl;
    }
}
