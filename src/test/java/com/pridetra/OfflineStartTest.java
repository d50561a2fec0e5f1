/*
 * Starts the app while the shadowed connectivity service reports no network, and checks that only
 * the retry view is up: no signed-in user, no fragment in the main frame, and the overlay hidden.
 * A Retry tap while still offline only shows a toast. Once the network is reported connected,
 * Retry hides the view, signs in anonymously and loads the feed.
 */
package com.pridetra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A start without a connection shows the retry view; Retry works once online. */
public class OfflineStartTest extends AppTestSupport {

    /**
     * Installs a Wi-Fi NetworkInfo whose detailed state and coarse state are both CONNECTED or
     * both DISCONNECTED, so any connectivity check in the app gets the same answer.
     */
    private static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void offlineStartShowsRetryWhichToastsUntilOnlineThenLoadsFeed() {
        seedFacts(3);
        setConnected(false);
        MainActivity activity = startApp();
        View retry = activity.findViewById(R.id.retry_view);

        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.over_lap_view).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_main_activity));

        activity.findViewById(R.id.retry_button).performClick();
        idle();
        // The offline tap leaves the user unset and the retry view visible, so no sign-in is
        // attempted while there is no connection.
        assertEquals("Check Internet Connection and Retry or Restart application", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        setConnected(true);
        activity.findViewById(R.id.retry_button).performClick();
        idle();
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(View.GONE, activity.findViewById(R.id.over_lap_view).getVisibility());
        assertTrue(texts(feedRow(activity, 2)).contains("Asha Verma"));
    }
}
