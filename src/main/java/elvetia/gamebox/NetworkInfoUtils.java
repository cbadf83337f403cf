/*
 * Reads the active network from ConnectivityManager to report its kind as a code or as a name, or
 * whether it is still connecting. It also offers an IPv4 syntax check, which resolveHost uses to
 * skip DNS for literal addresses. Each Context-taking method falls back to a default (177, false
 * or "Unknown") when the context, the manager or the active network is missing.
 */
package elvetia.gamebox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * android.permission.ACCESS_NETWORK_STATE
 *  android.permission.INTERNET
 */
public class NetworkInfoUtils {

    /**
     * 获取当前的网络类型
     * 177: 无网络, 178: WIFI, 179: 移动网络, 180: 其他
     *
     * @param context 上下文
     * @return 对应的网络类型
     */
    public static int getNetworkType(Context context) {
        // Starts as 177 (no network) and stays so on every early return.
        int netType = 177;
        if (context == null) {
            return netType;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        } else {
            int nType = networkInfo.getType();
            // Any type that is neither mobile nor Wi-Fi gives 180.
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = 179;
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 178;
            } else {
                netType = 180;
            }
        }
        return netType;
    }

    /**
     * 解析域名
     * @param host 域名
     * @return 对应的IP
     */
    public static String resolveHost(String host) {
        // A literal IPv4 address is returned as given. Anything else goes to a DNS lookup, which
        // blocks the calling thread.
        String sourceIp = host;

        // 本身就是IP，不需解析
        if(isIpAddress(host)) {
            return sourceIp;
        } else {
            try {
                // 获取域名解析后的IP
                sourceIp = InetAddress.getByName(host).getHostAddress();

            } catch (UnknownHostException e) {
                // 解析失败
                e.printStackTrace();
                // Callers get the text "Failed" instead of an address, so they must compare
                // against it rather than expect null.
                sourceIp = "Failed";
            }
        }

        return sourceIp;
    }

    /**
     * 网络是否正在连接但尚未连上
     * @param context 上下文
     */
    public static boolean isNetworkConnecting(Context context) {
        boolean res = false;
        if (context == null) {
            return res;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return res;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return res;
        } else {
            // True only while the network is connecting but not yet connected. A connected network
            // gives false.
            res = networkInfo.isConnectedOrConnecting() ? !networkInfo.isConnected() : false;
        }

        return res;
    }

    /**
     * 判断IP是否正确
     * @param ipAddr 待判定的IP
     */
    public static boolean isIpAddress(String ipAddr) {
        final String REGEX_IP = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        if (ipAddr.length() < 7 || ipAddr.length() > 15 || "".equals(ipAddr)) {
            return false;
        }

        Pattern pat = Pattern.compile(REGEX_IP);
        Matcher mat = pat.matcher(ipAddr);

        return mat.matches();
    }

    /**
     * 获取当前的网络类型
     *
     * @param context      上下文
     * @return 对应的网络类型
     */
    public static String getNetworkTypeName(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Unlike getNetworkType, a network that is only connecting reports "No network"
                // here.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    return "No network";
                } else {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "WIFI";
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Subtype numbers are the TelephonyManager network types named beside
                        // them. 13 (LTE) is the only one mapped to 4G, so any type not listed
                        // falls to the default.
                        switch (networkInfo.getSubtype()) {
                            case 1: // TelephonyManager.NETWORK_TYPE_GPRS
                            case 2: // TelephonyManager.NETWORK_TYPE_EDGE
                            case 4: // TelephonyManager.NETWORK_TYPE_CDMA
                            case 7: // TelephonyManager.NETWORK_TYPE_1xRTT
                            case 11: // TelephonyManager.NETWORK_TYPE_IDEN
                                return "2G";
                            case 3: // TelephonyManager.NETWORK_TYPE_UMTS
                            case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0
                            case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A
                            case 8: // TelephonyManager.NETWORK_TYPE_HSDPA
                            case 9: // TelephonyManager.NETWORK_TYPE_HSUPA
                            case 10: // TelephonyManager.NETWORK_TYPE_HSPA
                            case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
                            case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
                            case 15: // TelephonyManager.NETWORK_TYPE_HSPAP
                                return "3G";
                            case 13: // TelephonyManager.NETWORK_TYPE_LTE
                                return "4G";
                            default:
                                // A subtype with no case above is still called 3G when its subtype
                                // name is one of these three, ignoring case.
                                if (networkInfo.getSubtypeName().equalsIgnoreCase("TD-SCDMA")
                                        || networkInfo.getSubtypeName().equalsIgnoreCase("WCDMA")
                                        || networkInfo.getSubtypeName().equalsIgnoreCase("CDMA2000")) {
                                    return "3G";
                                } else {
                                    return "Unknown";
                                }
                        }
                    }
                }
            }
        }

        // Reached when the context or manager is missing, or the network is neither Wi-Fi nor
        // mobile.
        return "Unknown";
    }
}
