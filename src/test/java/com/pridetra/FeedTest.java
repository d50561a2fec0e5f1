/*
 * Starts the app on seeded facts and checks the fact feed's first page: anonymous sign-in, the
 * loading overlay hidden, intro cards and "fan" cards mixed among the facts, and the uploader's
 * view counter raised for the loaded facts. Two further cases check that a refused first fetch is
 * retried when the fact tab is shown again, and that recreating the activity while the first fetch
 * is pending shows one copy of the feed. The list is read from the shared GlobalDataClass
 * instance, so each check sees what the feed holds.
 */
package com.pridetra;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.FactData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start signs in anonymously and shows the fact feed. */
public class FeedTest extends AppTestSupport {

    /**
     * Facts are reported by key and keyless cards by their format, which is how "intro", "intro2"
     * and "fan" appear in the list.
     */
    private static List<String> formatsAndKeys() {
        List<String> items = new ArrayList<>();
        for (FactData fact : GlobalDataClass.getInstance().getFactList()) {
            items.add(fact.getKey() != null ? fact.getKey() : fact.getFormat());
        }
        return items;
    }

    @Test
    public void firstStartShowsIntroCardsThenNewestFactsWithAdSlots() {
        seedFacts(20);
        MainActivity activity = startApp();

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(View.GONE, activity.findViewById(R.id.over_lap_view).getVisibility());
        assertTrue(texts(feedRow(activity, 0)).contains("Welcome to PrideTra"));

        // 16 newest fetched, the oldest of them held back as the next page's end: k20..k06.
        List<String> items = formatsAndKeys();
        assertEquals("intro", items.get(0));
        assertEquals("intro2", items.get(1));
        assertEquals("k20", items.get(2));
        assertEquals("fan", items.get(4));
        assertEquals("fan", items.get(9));
        assertEquals("k06", items.get(items.size() - 1));
        // With the 15 facts k20..k06, the list reads intro, intro2, k20, k19, fan, and then a fan
        // after each further four facts (indices 9, 14 and 19), ending with k06 at index 20: 15 +
        // 2 + 4 = 21 items.
        assertEquals(15 + 2 + 4, items.size());

        List<String> row = texts(feedRow(activity, 2));
        assertTrue(row.toString(), row.contains("Asha Verma"));
        assertTrue(row.toString(), row.contains("10"));
        // Each uploader's view counter grows by the facts of theirs that were loaded.
        assertEquals(15L, read("user/u1/view"));
    }

    @Test
    public void deniedFirstLoadHidesOverlayAndLoadsWhenTheFactTabIsShownAgain() {
        seedFacts(3);
        // Reads under hindi/fact are refused while this property is set, so the first load fails,
        // and the overlay must still be hidden.
        System.setProperty("firebase.database.denied", "hindi/fact");
        MainActivity activity = startApp();
        assertEquals(View.GONE, activity.findViewById(R.id.over_lap_view).getVisibility());

        System.clearProperty("firebase.database.denied");
        // Leaving for the video tab and returning to the fact tab is what triggers the new load.
        activity.findViewById(R.id.video_bar).performClick();
        idle();
        activity.findViewById(R.id.fact_bar).performClick();
        idle();
        assertTrue(texts(feedRow(activity, 2)).contains("Asha Verma"));
    }

    @Test
    public void rotationDuringFirstLoadShowsTheFeedOnceInTheNewActivity() {
        seedFacts(20);
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        // Started but not idled: the first fetch is still unanswered when the activity is recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        // The recreated activity must take over the pending answer. The size check catches a feed
        // added twice, and the view counter staying at 15 catches facts that were counted twice.
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.over_lap_view).getVisibility());
        assertTrue(texts(feedRow(activity, 2)).contains("Asha Verma"));
        assertEquals(15 + 2 + 4, formatsAndKeys().size());
        assertEquals(15L, read("user/u1/view"));
    }
}
