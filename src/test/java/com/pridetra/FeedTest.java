package com.pridetra;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.FactData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the start signs in anonymously and shows the fact feed. */
public class FeedTest extends AppTestSupport {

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
        assertEquals(15 + 2 + 4, items.size());

        List<String> row = texts(feedRow(activity, 2));
        assertTrue(row.toString(), row.contains("Asha Verma"));
        assertTrue(row.toString(), row.contains("10"));
        // Each uploader's view counter grows by the facts of theirs that were loaded.
        assertEquals(15L, read("user/u1/view"));
    }
}
