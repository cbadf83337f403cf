/*
 * Stand-in for the host ad SDK's file provider of this name (outside code, found by
 * ApkInstallHelper by reflection): only its static getUriForFile. Like a FileProvider configured
 * with the app's external files dir and the external storage root, it maps a file under one of
 * them to content://<authority>/<root>/<path> and refuses any other file.
 */
package com.baidu.mobads.openad;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = file.getAbsolutePath();
        // Roots are fixed here, while FileProvider reads them from its paths XML and compares
        // canonical paths, not absolute ones.
        File[] roots = {context.getExternalFilesDir(null), Environment.getExternalStorageDirectory()};
        String[] names = {"ext_files", "sdcard"};
        for (int i = 0; i < roots.length; i++) {
            String root = roots[i] == null ? null : roots[i].getAbsolutePath() + "/";
            if (root != null && path.startsWith(root)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(names[i]).appendEncodedPath(path.substring(root.length())).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }
}
