/*
 * Stand-in for Google Play's licensing server, which gives an expansion file's download address
 * and can't be reached from here: it always refuses.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    /**
     * @return whether the licensing server grants the app a licence; never, here
     */
    public static boolean checkAccess(Context context, String base64PublicKey) {
        return false;
    }
}
