/*
 * Stand-in for Google's APK expansion downloader library (not served by any registry): only the
 * members that the app calls. Client and service talk through Messengers.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * Base of the app's download service. The download's address comes only with a licence from
 * Google Play's licensing server, so the service asks for one when created and on each request to
 * continue, and reports the licence failure to its client when refused.
 */
public abstract class DownloaderService extends Service {
    private int mState = IDownloaderClient.STATE_CONNECTING;
    private Messenger mClient;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClient = msg.replyTo;
                sendState();
            } else if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD) {
                checkLicence();
            }
        }
    });

    /**
     * @return the app's base64 public key, which checks the licensing server's answers
     */
    public abstract String getPublicKey();

    @Override
    public void onCreate() {
        super.onCreate();
        checkLicence();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    private void checkLicence() {
        // A granted licence leaves the state at connecting and nothing is downloaded, where the
        // library would go on to fetch the file.
        if (!LicenseChecker.checkAccess(this, getPublicKey())) {
            mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
        }
        sendState();
    }

    private void sendState() {
        if (mClient == null) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
