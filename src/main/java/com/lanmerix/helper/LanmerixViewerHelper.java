/*
 * Static native methods with no Java body; a native library must provide them before any call, or
 * UnsatisfiedLinkError is thrown.
 */
package com.lanmerix.helper;

public class LanmerixViewerHelper {

    public native static void nativeSetBookSize(int width, int height);

    public native static void detectedBlow();

    public native static void goFirstPage();

    public native static void exitBook();

}
