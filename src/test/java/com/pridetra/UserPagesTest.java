package com.pridetra;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The uploader's page, their featured grid and their facts from a grid item. */
public class UserPagesTest extends AppTestSupport {

    /** Facts k01..kNN by u1 with likes 11, 12, ... and u1's user-fact entries for them. */
    private void seedUserFacts(int count) {
        for (int i = 1; i <= count; i++) {
            database.getReference("hindi").child("fact").child(key(i))
                    .setValue(fact("u1", "asha verma", 10 + i, "fact", null));
            Map<String, Object> entry = new HashMap<>();
            entry.put("pic", "stubs/data/pics/fact1.png");
            entry.put("format", "fact");
            entry.put("time", 1785000000 + i);
            database.getReference("user-fact").child("u1").child("hindi").child(key(i)).setValue(entry);
        }
    }

    /** Starts the app and taps the author of the newest fact. */
    private MainActivity openUploaderPage() {
        MainActivity activity = startApp();
        feedRow(activity, 2).findViewById(R.id.upload_by).performClick();
        idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View gridItem(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        idle();
        return grid.getLayoutManager().findViewByPosition(position);
    }

    /** The like counts of the fact rows shown (ad rows skipped), in list order. */
    static List<String> factLikes(MainActivity activity) {
        RecyclerView facts = activity.findViewById(R.id.fact_recycler_view);
        List<String> likes = new ArrayList<>();
        for (int i = 0; i < facts.getAdapter().getItemCount(); i++) {
            View row = feedRow(activity, i);
            TextView count = row.findViewById(R.id.like_fact_count);
            if (count != null && count.isShown()) {
                likes.add(count.getText().toString());
            }
        }
        return likes;
    }

    @Test
    public void authorOpensUploaderPageAndGridItemOpensTheirFactsEndingAtIt() {
        seedUserFacts(4);
        Map<String, Object> user = new HashMap<>();
        user.put("name", "asha verma");
        user.put("pic", "stubs/data/pics/fact1.png");
        user.put("featured", 1500);
        user.put("like", 999);
        user.put("view", 1999996);
        database.getReference("user").child("u1").setValue(user);

        MainActivity activity = openUploaderPage();

        assertEquals("Asha Verma", text(activity, R.id.name));
        assertEquals("1.5K", text(activity, R.id.featured_Count));
        assertEquals("999", text(activity, R.id.likes_count));
        // The feed's start counted its 4 loaded facts as views: 1999996 + 4.
        assertEquals("2M", text(activity, R.id.views_count));
        RecyclerView grid = activity.findViewById(R.id.featured_recyclerview);
        assertEquals(4, grid.getAdapter().getItemCount());

        // Newest first: position 1 is k03, so the facts shown end at k03, newest first.
        gridItem(grid, 1).findViewById(R.id.saved_image).performClick();
        idle();
        assertEquals(Arrays.asList("13", "12", "11"), factLikes(activity));
        assertTrue(texts(feedRow(activity, 0)).contains("Asha Verma"));
    }

    @Test
    public void featuredGridHoldsBackEachFullPagesOldestAndStopsAfterAShortPage() {
        seedUserFacts(12);
        MainActivity activity = openUploaderPage();
        RecyclerView grid = activity.findViewById(R.id.featured_recyclerview);

        // Pages of 10: k03..k12 shows 9 and keeps k03 as the end of the next, k01..k03 (short).
        for (int round = 0; round < 3; round++) {
            gridItem(grid, grid.getAdapter().getItemCount() - 1);
        }
        assertEquals(12, grid.getAdapter().getItemCount());
        gridItem(grid, 11).findViewById(R.id.saved_image).performClick();
        idle();
        assertEquals(Arrays.asList("11"), factLikes(activity));
    }

    @Test
    public void userFactsPageByThirteenFromTheTappedKeyWithAdRowsEveryFive() {
        seedUserFacts(20);
        MainActivity activity = openUploaderPage();
        RecyclerView grid = activity.findViewById(R.id.featured_recyclerview);
        gridItem(grid, 0).findViewById(R.id.saved_image).performClick();
        idle();

        // k08..k20 fetched, k08 held back: 12 facts and "fan" rows at 4 and 9.
        RecyclerView facts = activity.findViewById(R.id.fact_recycler_view);
        assertEquals(14, facts.getAdapter().getItemCount());
        assertFalse(texts(feedRow(activity, 4)).contains("Asha Verma"));
        // Four rows from the end the next page (k01..k08, short: all shown) is fetched.
        feedRow(activity, 10);
        List<String> expected = new ArrayList<>();
        for (int i = 20; i >= 1; i--) {
            expected.add(String.valueOf(10 + i));
        }
        assertEquals(expected, factLikes(activity));
    }

    @Test
    public void featuredGridKeepsItsEntriesWhenItsViewIsRebuilt() {
        seedUserFacts(4);
        MainActivity activity = openUploaderPage();
        // Back from a grid item makes UserFragment replace the grid, so the kept instance's view
        // is rebuilt here the way a host that keeps it does.
        rebuildKeptView(activity);
        RecyclerView grid = activity.findViewById(R.id.featured_recyclerview);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void userFactsSkipAMissingFactAndReleaseTheLoaderWhenNoEntriesAreLeft() {
        seedUserFacts(4);
        database.getReference("hindi").child("fact").child(key(3)).setValue(null);
        MainActivity activity = openUploaderPage();
        RecyclerView grid = activity.findViewById(R.id.featured_recyclerview);
        gridItem(grid, 0).findViewById(R.id.saved_image).performClick();
        idle();
        // k03's entry is kept but its fact is gone: the page still shows the other three.
        assertEquals(Arrays.asList("14", "12", "11"), factLikes(activity));

        activity.onBackPressed();
        idle();
        grid = activity.findViewById(R.id.featured_recyclerview);
        // The entries go after the grid showed them: the tapped item's page is empty.
        database.getReference("user-fact").setValue(null);
        gridItem(grid, 0).findViewById(R.id.saved_image).performClick();
        idle();
        assertFalse(activity.findViewById(R.id.dot_loader).isShown());
    }
}
