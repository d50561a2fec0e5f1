/*
 * Delivers push data messages to the messaging service and checks the notifications it posts
 * through the shadow NotificationManager. It checks the title drawn in the custom content view and
 * the intent that opens MainActivity, which carries the fact key for a "goto" push. Launching the
 * activity with that intent must put the pushed fact first, ahead of the intro cards, and later
 * pages must continue from that list. Pushes that lack a needed field or have an unknown type post
 * nothing, and nothing is posted while an activity is started.
 */
package com.pridetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.FactData;
import com.pridetra.services.MyFirebaseMessagingSerivce;
import com.pridetra.utility.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages become notifications that open the app (on a given fact). */
public class PushTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Delivers a data message as the push service does, on a background thread; the main looper
     * runs meanwhile, so the picture download the service waits for can finish.
     */
    private static void push(String... data) throws InterruptedException {
        // The bundle mirrors one from the push service: a "from" topic plus the given strings
        // taken as key, value pairs, so data must have an even length.
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/test");
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        final MyFirebaseMessagingSerivce service = Robolectric.setupService(MyFirebaseMessagingSerivce.class);
        final RemoteMessage message = new RemoteMessage(bundle);
        final Throwable[] failure = new Throwable[1];
        // onMessageReceived runs off the main thread because it waits for the picture download,
        // which needs the main looper to keep running. Any throwable is kept and rethrown
        // afterwards, so the test fails with it.
        Thread delivery = new Thread(() -> {
            try {
                service.onMessageReceived(message);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        delivery.setDaemon(true);
        delivery.start();
        // Up to 200 rounds of 50 ms on the looper plus a 50 ms join give the delivery roughly 20 s
        // before the assert reports it as blocked.
        for (int i = 0; i < 200 && delivery.isAlive(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            delivery.join(50);
        }
        assertFalse("delivery still blocked", delivery.isAlive());
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private String title(Notification notification) {
        // The title is read by inflating the notification's custom view into a throwaway
        // FrameLayout.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void gotoPushOpensTheAppOnThatFact() throws InterruptedException {
        seedFacts(20);
        database.getReference("hindi/fact/k03/author").setValue("ravi kumar");
        push("type", "goto", "key", "k03", "title", "Ek naya tathya", "pic", "stubs/data/pics/fact1.png");

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Ek naya tathya", title(notification));
        Intent intent = opened(notification);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("k03", intent.getStringExtra("key"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.over_lap_view).getVisibility());
        // With the key, the pushed fact comes first in the list, and the author written above
        // shows title-cased on its card; the intro card follows at position 1.
        assertEquals("k03", GlobalDataClass.getInstance().getFactList().get(0).getKey());
        assertTrue(texts(feedRow(activity, 0)).contains("Ravi Kumar"));
        assertEquals("intro", GlobalDataClass.getInstance().getFactList().get(1).getFormat());

        // Back on the fact tab after the video tab, the next page does not bring that fact again.
        activity.findViewById(R.id.video_bar).performClick();
        idle();
        activity.findViewById(R.id.fact_bar).performClick();
        idle();
        // Seven rows from the end the next page is fetched. The last item being k01 shows that
        // paging reached the oldest fact, and intro staying at position 1 shows that the list was
        // kept when the tab came back.
        feedRow(activity, GlobalDataClass.getInstance().getFactList().size() - 7);
        List<FactData> feed = GlobalDataClass.getInstance().getFactList();
        assertEquals("k01", feed.get(feed.size() - 1).getKey());
        assertEquals("intro", feed.get(1).getFormat());
    }

    @Test
    public void standardPushOpensTheAppAndOthersPostNothing() throws InterruptedException {
        push("type", "standard", "title", "Aaj ka tathya");
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Aaj ka tathya", title(notification));
        Intent intent = opened(notification);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("key"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // Each of these lacks something the service needs or has an unknown type: a goto without a
        // picture, a standard push without a title, a "news" type, and no type at all.
        push("type", "goto", "key", "k01", "title", "No picture");
        push("type", "standard");
        push("type", "news", "title", "Unknown type");
        push("title", "No type");
        assertEquals(0, notifications().size());

        // While the app is in front (an activity started), no notification is shown.
        startApp();
        // Once an activity is started, AppState.numStart is above zero, and the service then posts
        // nothing.
        assertTrue(AppState.numStart > 0);
        push("type", "standard", "title", "Aaj ka tathya");
        assertEquals(0, notifications().size());
    }

    @Test
    public void deniedPushFactStillHidesOverlayAndShowsFeed() {
        seedFacts(3);
        // Reads of the pushed fact itself are refused. The launch must still hide the overlay and
        // fall back to the normal feed, with the intro card first.
        System.setProperty("firebase.database.denied", "hindi/fact/k03");
        Intent intent = new Intent(context, MainActivity.class).putExtra("key", "k03");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.over_lap_view).getVisibility());
        assertEquals("intro", GlobalDataClass.getInstance().getFactList().get(0).getFormat());
    }
}
