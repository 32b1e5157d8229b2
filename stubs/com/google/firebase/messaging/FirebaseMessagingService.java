// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService:
// a plain Service that turns each delivered Intent into a RemoteMessage for onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A delivered message is an Intent whose string extras are the message data and whose
     * "gcm.notification.body" extra, when present, is the notification body.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
