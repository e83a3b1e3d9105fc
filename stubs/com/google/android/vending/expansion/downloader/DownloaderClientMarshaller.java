/*
 * Stand-in for Google's APK expansion downloader library (not served by any registry): only the
 * members that the app calls. Client and service talk through Messengers.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int DOWNLOAD_REQUIRED = 2;
    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * Starts the download service; the app asks only once it has found its expansion file
     * missing, so a download is always required.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
        // The notification PendingIntent is dropped; the library puts it in the start intent for
        // the service's notification.
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /**
     * @return the client's end: connect binds to the service and hands the client its messenger;
     * the service's messages become the client's calls on the main thread
     */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            private Context mBoundContext;

            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only state changes are passed on, so onDownloadProgress is never called; the
                    // library also forwards progress and connection messages.
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            @Override
            public void connect(Context c) {
                if (mBoundContext == null && c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE)) {
                    mBoundContext = c;
                }
            }

            @Override
            public void disconnect(Context c) {
                if (mBoundContext != null) {
                    mBoundContext.unbindService(mConnection);
                    mBoundContext = null;
                }
            }
        };
    }
}
