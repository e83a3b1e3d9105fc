/*
 * Stand-in for Google's APK expansion zip library (not served by any registry): finds the app's
 * main expansion file in the shared storage's obb folder.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Opens {@code <external storage>/Android/obb/<package>/main.<mainVersion>.<package>.obb}.
     * A patch file is not looked for.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        String obbFolder = Environment.getExternalStorageDirectory() + "/Android/obb/" + ctx.getPackageName();
        // A missing file throws here; the library skips it and returns null.
        return new ZipResourceFile(obbFolder + "/" + Helpers.getExpansionAPKFileName(ctx, true, mainVersion));
    }
}
