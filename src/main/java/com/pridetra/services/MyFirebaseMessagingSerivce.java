/*
 * Handles incoming push messages, and only while AppState.numStart equals 0 turns the data payload
 * into a notification with a custom layout. A "goto" message needs key, title and pic. It opens
 * MainActivity with the key as an extra and then prefetches the picture through Glide. A
 * "standard" message needs only a title and opens MainActivity without extras. Both kinds post
 * notification id 0 on the channel CHANNEL_ID, which is created first on API 26 and above. Any
 * other type, an empty payload or a missing required field shows nothing.
 */
package com.pridetra.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.pridetra.MainActivity;
import com.pridetra.R;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.utility.AppState;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class MyFirebaseMessagingSerivce extends FirebaseMessagingService {
    /**
     * The same id is used to create the channel and to build each notification; on API 26 and
     * above the system does not show a notification whose channel was never created.
     */
    String CHANNEL_ID = "id0";
    /**
     * Replaced on every shown message and only used within that one call.
     */
    NotificationCompat.Builder mBuilder;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("TAG", "From: " + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();
        // When numStart is anything other than 0, the message is only logged and no notification
        // is built.
        if (AppState.numStart == 0) {
            Log.d("TAG", "numstart" + AppState.numStart);
            // Only the data map is read; a message that has no data entries does nothing.
            if (data.size() > 0) {
                String key = data.get("key");
                String title = data.get("title");
                String imageUri = data.get("pic");
                String type = data.get("type");
                // Runs before the type check, so the channel exists before any notify call;
                // creating a channel with an id that already exists does not create a second
                // channel.
                createNotificationChannel();

                // Calling equalsIgnoreCase on the literal means a missing type is simply not
                // matched, and "GOTO" is matched too.
                if ("goto".equalsIgnoreCase(type)) {
                    // If any of key, title or pic is missing, neither the notification nor the
                    // image prefetch happens.
                    if (key != null && title != null && imageUri != null) {
                        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.push_notification_layout);
                        remoteViews.setTextViewText(R.id.title, title);

                        Intent intent = new Intent(this, MainActivity.class);
                        // If MainActivity is already on top of the task, these flags deliver the
                        // intent to that instance instead of starting another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("key", key);

                        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier
                        // PendingIntent, so tapping opens MainActivity with the key from the
                        // newest message and not an older one.
                        mBuilder
                                = new NotificationCompat.Builder(this, CHANNEL_ID)
                                .setSmallIcon(R.drawable.splashicon)
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setAutoCancel(true)

                                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

                        // From API 24 the layout goes through setCustomContentView so the
                        // decorated style can frame it; older versions take the RemoteViews
                        // through setContent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mBuilder.setCustomContentView(remoteViews);
                        } else {
                            mBuilder.setContent(remoteViews);
                        }

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        if (notificationManager != null) {
                            // Posting with the fixed id 0 replaces any earlier notification from
                            // this service instead of adding another.
                            notificationManager.notify(0, mBuilder.build());
                        }

                        // Downloads the full-size picture into Glide's cache after the
                        // notification is already posted; futureTarget.get() blocks this
                        // callback's background thread until the download ends, and the returned
                        // file is not used here.
                        FutureTarget<File> futureTarget = Glide.with(GlobalDataClass.getInstance().getApplicationContext())
                                .load(imageUri)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        // A failed or interrupted download is swallowed, so the notification that
                        // is already shown is unaffected.
                        try {
                            futureTarget.get();
                        } catch (InterruptedException | ExecutionException ex) {
                        }
                    }
                } else if ("standard".equalsIgnoreCase(type)) {
                    // Only the title is required here; the intent carries no key, so tapping opens
                    // MainActivity with no extra.
                    if (title != null) {
                        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.push_notification_layout);
                        remoteViews.setTextViewText(R.id.title, title);

                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        mBuilder
                                = new NotificationCompat.Builder(this, CHANNEL_ID)
                                .setSmallIcon(R.drawable.splashicon)
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setAutoCancel(true)

                                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mBuilder.setCustomContentView(remoteViews);
                        } else {
                            mBuilder.setContent(remoteViews);
                        }

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        if (notificationManager != null) {
                            notificationManager.notify(0, mBuilder.build());
                        }
                    }
                }
            }
        } else {
            // Messages that arrive while numStart is not 0 are only logged.
            Log.d("TAG", "numstart" + AppState.numStart);
        }
    }

    /**
     * Does nothing below API 26, where notifications need no channel.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // If the system service is unavailable the channel is not created.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
