/*
 * Works out where downloaded APK files are stored, and builds and launches the system install
 * intent for them. For storage, getDownloadPath goes through canUseSdcard or
 * getDownloadPathWithFallback to getStorageDir, which branches on API level, mount state and
 * storage permission. Every path it builds goes through buildDownloadDir. For installing,
 * createInstallIntent uses needsFileProvider to choose between a plain file URI and a content URI
 * from getApkUri; isDirWritable uses the same provider lookup as its writability test. All methods
 * are static, share only the enabled flag and mostly swallow failures, returning null, false or an
 * empty string.
 */
package com.baidu.mobads.container.download.install;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.baidu.mobads.container.SdkHelper;
import com.baidu.mobads.container.download.callback.DownloadCallback;
import com.baidu.mobads.container.download.manager.DownloadManager;
import com.baidu.mobads.container.download.manager.DownloadObserver;
import com.baidu.mobads.container.util.AdLogger;
import com.baidu.mobads.container.util.DeviceUtils;
import com.baidu.mobads.container.util.PermissionUtils;

import java.io.File;

/**
 * 目前主要用户调用系统传输安装包给用户安装
 */
public class ApkInstallHelper {
    /**
     * Decides whether createInstallIntent adds the return-result extra; nothing in this class
     * assigns it after initialisation.
     */
    private static boolean enabled =true;

    /**
     * Uses the provider registered under the app's package name plus a fixed suffix. Any
     * exception, including a failed cast in getUriForFile, gives null.
     */
    public static Uri getApkUri(Context context, File apkFile) {
        Uri uri = null;
        try {
            String authority = context.getPackageName() + ".bd.provider";
            uri = getUriForFile(context, authority, apkFile);
        } catch (Exception ignored) {
        }

        return uri;
    }

    /**
     * Resolves the provider class by name, or, if that class is absent, loads the fallback class
     * and takes its superclass. It then calls the static getUriForFile(Context, String, File)
     * reflectively; lookup or invocation failures are logged and yield null.
     */
    private static Uri getUriForFile(Context context, String authority, File apkFile) {
        Object result = null;
        try {
            final String providerClassName = "com.baidu.mobads.openad.FileProvider";
            final String fallbackProviderClassName = "com.baidu.mobads.openad.BdFileProvider";

            Class<?> clazz = null;

            try {
                 clazz = Class.forName(providerClassName);
            }catch (ClassNotFoundException e) {
                 clazz =Class.forName(fallbackProviderClassName).getSuperclass();
            }
            result = SdkHelper.invokeMethod(clazz, null,
                    "getUriForFile", new Class[]{Context
                                    .class,
                            String.class, File
                                    .class},
                    new Object[]{context, authority, apkFile});
        } catch (Throwable tr) {
            AdLogger.getInstance().d("XAdRemoteIOUtils", "getUriForFile exception.");
        }

        return (Uri) result;
    }

    /**
     * 获取 apk 安装文件存储目录
     */
    public static String getDownloadPath(Context context) {
        // Stays empty when any step throws, so callers must handle an empty path.
        String result = "";
        try {
            // Without a file provider the shared-storage path is used directly. With one, shared
            // storage is used only when canUseSdcard proves it usable; otherwise the app-specific
            // external files directory is used.
            if (!needsFileProvider(context)) {
                result = getDownloadPathWithFallback(context, "/mnt/sdcard");
            } else {
                if (canUseSdcard(context)) {
                    result = getDownloadPathWithFallback(context, "/mnt/sdcard");
                } else {
                    // If this directory is null, the NullPointerException from getPath is
                    // swallowed and the result stays empty.
                    File file = context.getExternalFilesDir(null);
                    result = buildDownloadDir(file.getPath());
                }
            }
        } catch (Throwable tr) {
        }
        return result;
    }

    public static String getDownloadPathWithFallback(Context context, String fallbackStoragePath) {
        String result;
        try {
            // getStorageDir can return null, and then file.getPath() throws; that is the normal
            // route to the fallback, giving for example /mnt/sdcard/bddownload/.
            File file = getStorageDir(context);
            result = buildDownloadDir((file.getPath()));
        } catch (Throwable throwable) {
            result = buildDownloadDir(fallbackStoragePath);
        }
        return result;
    }

    public static String buildDownloadDir(String path) {
        // Appends the subfolder with a trailing slash, so /storage/emulated/0 becomes
        // /storage/emulated/0/bddownload/ and a null path becomes the text null/bddownload/.
        return path + "/bddownload/";
    }

    /**
     * 处理下载的事件统一封装
     */
    public static void download(Context context,final File file, final DownloadCallback callback){
        try{
            // The install intent is fired before the observer is registered and the manager
            // started; a throw from these steps is logged, not rethrown.
            startInstall(context,file);
            final DownloadManager downloadManager= DownloadManager.getInstance();
            downloadManager.addObserver(new DownloadObserver(context,callback));
            downloadManager.start();
        }catch (Throwable tr){
            AdLogger.getInstance().i(tr);
        }
    }


    public static boolean isEnabled() {
        return enabled;
    }

    public static Class<?> findActivityClass() {
        Object result = null;
        try {
            // Asks the class for the activity class through its static getActivityClass. If that
            // yields null or fails, the class itself is returned, and null if it cannot be loaded
            // at all.
            Class<?> appActivityClass = Class.forName("com.baidu.mobads.AppActivity");
            result = SdkHelper.invokeMethod(appActivityClass, null,
                    "getActivityClass",null,null);
        } catch (Exception e) {
            AdLogger.getInstance().d("XAdRemoteIOUtils", "getActivityClass exception.");
        }
        if (result == null) {
            try {
                return Class.forName("com.baidu.mobads.AppActivity");
            } catch (ClassNotFoundException e) {
                AdLogger.getInstance().d("XAdRemoteIOUtils", "getActivityClass ClassNotFoundException.");
            }
        }
        return (Class<?>) result;
    }

    /**
     * 优先走 sdcard 路径安装、无sdcard 情况下再使用私有相对应目录
     */
    public static String getSdcardDownloadPath(Context context) {
        // Same as getDownloadPathWithFallback with the /mnt/sdcard fallback; the choice between
        // shared and private directories is made inside getStorageDir.
        return getDownloadPathWithFallback(context, "/mnt/sdcard");
    }

    public static void startInstall(Context context, final File apkFile) {
        try {
            Intent intent = createInstallIntent(context, apkFile);
            // createInstallIntent returns null when no URI can be built; startActivity then
            // throws, so nothing is launched and the failure is silent.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    private static boolean isDirWritable(Context context, String path) {
        boolean result = true;
        // Only checked when a file provider is needed; otherwise the path counts as writable. The
        // test creates a child directory named t under the path and counts the path usable only if
        // the provider maps that directory to a URI. mkdir does not create missing parents.
        if (needsFileProvider(context)) {
            try {
                File dir = new File(path + "t");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                Uri packageUri = getApkUri(context, dir);
                if (packageUri == null) {
                    result = false;
                }
            } catch (Exception e) {
                AdLogger.getInstance().e(e);
                result = false;
            }
        }
        return result;
    }

    public static Intent createInstallIntent(Context context, File apkFile) {
        Intent intent = null;

        try {
            // Null is returned for a null or missing file, for a URI that cannot be built, and for
            // any exception.
            if (apkFile != null && apkFile.exists()) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri uri;
                if (!needsFileProvider(context)) {
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    uri = Uri.fromFile(apkFile);
                } else {
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = getApkUri(context, apkFile);

                }
                // 获取不到 uri 时返回 null
                if (uri != null){
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    if (isEnabled()){
                        // Asks the installer to report its outcome back to the caller.
                        installIntent.putExtra(Intent.EXTRA_RETURN_RESULT,true);
                    }
                    intent = installIntent;
                }
            }
        } catch (Exception ignored) {
        }
        return intent;
    }


    private static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getStorageDir(Context context) {
        File file = null;
        try {
            // API 29 and above always use the app-specific external files directory, which needs
            // no storage permission.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                file = context.getExternalFilesDir(null);
            } else {
                String storageState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                    // The public storage root needs both the runtime permission and the SDK's own
                    // storage switch. Without them, KitKat and later fall back to the app-specific
                    // external directory and older versions to internal storage.
                    if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && SdkHelper.isPermissionAllowed("permission_storage")) {
                        file = getExternalStorageDir();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        file = context.getExternalFilesDir(null);
                    } else {
                        file = context.getFilesDir();
                    }
                } else {
                    file = context.getFilesDir();
                }
            }
        } catch (Exception e) {
            // Errors are logged and null is returned, which getDownloadPathWithFallback turns into
            // its fallback path.
            AdLogger.getInstance().e("XAdRemoteIOUtils", e.getMessage());
        }
        return file;
    }

    public static boolean needsFileProvider(Context context) {
        // True only when both the device and the app's target SDK are API 24 or higher; for
        // example, device 28 with target 23 gives false, so a file URI is used.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DeviceUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.N);
    }


    public static boolean canUseSdcard(Context context) {
        boolean isCanUse = false;
        // Only API 28 and below can qualify. The permission check, the SDK storage switch, a
        // non-null root and isDirWritable on root/bddownload/ must all pass.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (SdkHelper.getPermissionChecker().checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && SdkHelper.isPermissionAllowed("permission_storage")) {
                File dir = Environment.getExternalStorageDirectory();
                if (dir != null) {
                    String path = ApkInstallHelper.buildDownloadDir(dir.getPath());
                    if (isDirWritable(context, path)) {
                        isCanUse = true;
                    }
                }
            }
        }
        return isCanUse;
    }
}
