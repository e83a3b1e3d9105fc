/*
 * Stand-in for Google's APK expansion downloader library (not served by any registry): only the
 * members that the app calls. Client and service talk through Messengers.
 */
package com.google.android.vending.expansion.downloader;

/**
 * Not Parcelable, unlike the library's class.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining; // milliseconds
    public float mCurrentSpeed; // kilobytes per millisecond
}
