// Stand-in for Firebase Messaging's FirebaseMessagingService: a plain android.app.Service whose
// onMessageReceived the app overrides; a push is delivered as onMessageReceived(new RemoteMessage(extras)).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
