/*
 * Stand-in for Google's APK expansion downloader library (not served by any registry): only the
 * members that the app calls. Client and service talk through Messengers.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 1;
    static final int MSG_REQUEST_CLIENT_UPDATE = 2;

    /**
     * @return the client's side of the service: each call becomes a message to the service
     */
    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                // The client's messenger rides in replyTo; the library puts it in the message's
                // data bundle instead.
                msg.replyTo = clientMessenger;
                send(msg);
            }

            private void send(Message msg) {
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
