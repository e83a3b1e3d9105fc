/*
 * Stand-in for Google's APK expansion downloader library (not served by any registry): only the
 * members that the app calls. Client and service talk through Messengers.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers {

    /**
     * @return the expansion file's name, e.g. main.3.com.example.app.obb
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }
}
