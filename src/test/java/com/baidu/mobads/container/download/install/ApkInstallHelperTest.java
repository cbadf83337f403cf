/*
 * Tests the APK install helper under Robolectric. It checks the install intent's URI and type, and
 * that download() starts the installer and calls its callback. It also checks how the download
 * folder depends on SDK level, external storage, the storage permission and the SDK's storage
 * switch. The SDK level and the switch are static, so each test restores them afterwards.
 */
package com.baidu.mobads.container.download.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.baidu.mobads.container.SdkHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The real SDK level, saved so restore() can put it back after a test overrides it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        SdkHelper.setPermissionAllowed("permission_storage", true);
    }

    /**
     * Writes a two-byte file named game.apk; the tests need only that it exists.
     */
    private static File apk(File dir) throws Exception {
        File f = new File(dir, "game.apk");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{'P', 'K'});
        }
        return f;
    }

    @Test
    public void downloadStartsTheInstallAndTellsTheCallback() throws Exception {
        List<Context> heard = new ArrayList<Context>();
        ApkInstallHelper.download(app, apk(app.getExternalFilesDir(null)), heard::add);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // A file under the external files dir gets a content URI with path ext_files, and read
        // permission is granted to the installer.
        assertEquals("content://org.robolectric.default.bd.provider/ext_files/game.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(1, heard.size());
        // A second download calls only its own callback, so the first list stays at one.
        ApkInstallHelper.download(app, apk(app.getExternalFilesDir(null)), c -> { });
        assertEquals(1, heard.size());
    }

    @Test
    public void installIntentUsesAFileUriBelowTarget24AndNeedsAFileAndAUri() throws Exception {
        // At the default target level a file in the cache dir gets no intent, and neither does a
        // missing file.
        assertNull(ApkInstallHelper.createInstallIntent(app, apk(app.getCacheDir())));
        assertNull(ApkInstallHelper.createInstallIntent(app, new File(app.getExternalFilesDir(null), "none.apk")));
        // Starting an install for a missing file starts no activity.
        ApkInstallHelper.startInstall(app, new File(app.getExternalFilesDir(null), "none.apk"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With target 23 the intent uses a plain file URI, even for the cache dir.
        app.getApplicationInfo().targetSdkVersion = 23;
        File f = apk(app.getCacheDir());
        assertEquals("file://" + f.getPath(), ApkInstallHelper.createInstallIntent(app, f).getDataString());
    }

    @Test
    public void downloadPathFollowsSdkLevelPermissionAndSwitch() {
        String appDir = app.getExternalFilesDir(null).getPath() + "/bddownload/";
        assertEquals(appDir, ApkInstallHelper.getDownloadPath(app));
        // SDK 28 alone still gives the app folder. Mounted storage and the write permission are
        // also needed before the public folder is used. Turning the permission_storage switch off
        // goes back to the app folder.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        assertEquals(appDir, ApkInstallHelper.getDownloadPath(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/bddownload/", ApkInstallHelper.getDownloadPath(app));
        SdkHelper.setPermissionAllowed("permission_storage", false);
        assertEquals(appDir, ApkInstallHelper.getDownloadPath(app));
    }
}
