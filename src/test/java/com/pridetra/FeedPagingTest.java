package com.pridetra;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.FactData;
import com.pridetra.utility.SharedPrefFirstStart;
import com.pridetra.utility.SharedPrefStartAt;
import com.pridetra.utility.SharedPrerfEndAt;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Paging of the fact feed and the saved reading position, on a first and a later start. */
public class FeedPagingTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The feed's items: a fact's key, else the card's format ("intro", "fan", ...). */
    private static List<String> items() {
        List<String> items = new ArrayList<>();
        for (FactData fact : GlobalDataClass.getInstance().getFactList()) {
            items.add(fact.getKey() != null ? fact.getKey() : fact.getFormat());
        }
        return items;
    }

    private static List<String> factKeys() {
        List<String> keys = items();
        keys.removeAll(Arrays.asList("intro", "intro2", "fan"));
        return keys;
    }

    private static List<String> keys(int from, int to) {
        List<String> keys = new ArrayList<>();
        for (int i = from; from <= to ? i <= to : i >= to; i += from <= to ? 1 : -1) {
            keys.add(key(i));
        }
        return keys;
    }

    /** Scrolls the way a swipe does, so the feed settles (idle scroll state) on that row. */
    private static void settleOn(MainActivity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.fact_recycler_view)).smoothScrollToPosition(position);
        idle();
    }

    /** A later start with count facts, after a previous run read from k10 down to k08. */
    private MainActivity laterStart(int count) {
        seedFacts(count);
        SharedPrefFirstStart.setFirstStart(context, false);
        SharedPrefStartAt.setStartAt(context, "k10");
        SharedPrerfEndAt.setEndtAt(context, "k08");
        return startApp();
    }

    @Test
    public void firstStartSavesNewestKeyMovesEndAtAndPagesOlderFacts() {
        seedFacts(20);
        MainActivity activity = startApp();

        assertFalse(SharedPrefFirstStart.getFirstStart(context));
        assertEquals("k20", SharedPrefStartAt.getStartAt(context));
        assertEquals("k20", SharedPrerfEndAt.getEndAt(context));

        // intro, intro2, k20, k19, fan, k18: settling on a fact moves only end-at; going back
        // (to a row already passed) rewrites nothing.
        assertEquals("k18", items().get(5));
        settleOn(activity, 5);
        assertEquals("k18", SharedPrerfEndAt.getEndAt(context));
        settleOn(activity, 3);
        assertEquals("k18", SharedPrerfEndAt.getEndAt(context));
        assertEquals("k20", SharedPrefStartAt.getStartAt(context));

        // Seven rows from the end the next page is fetched backwards from the held-back k05:
        // a short page, so it is the last, and nothing more is fetched at the end.
        feedRow(activity, items().size() - 7);
        assertEquals(keys(20, 1), factKeys());
        feedRow(activity, items().size() - 1);
        assertEquals(keys(20, 1), factKeys());
    }

    @Test
    public void laterStartPagesForwardFromStartAtThenOlderFactsFromEndAt() {
        // A previous run read from k10 (its newest) down to k08; k11..k30 arrived since.
        MainActivity activity = laterStart(30);

        // limitToFirst(16).startAt(k10): k10..k25, the full page's last (k25) held back; no intros.
        assertEquals(keys(10, 24), factKeys());
        assertEquals(Arrays.asList("k10", "k11", "k12", "k13", "fan", "k14"), items().subList(0, 6));

        // Next page from k25 is short (k25..k30): shown whole and forward paging is done.
        feedRow(activity, items().size() - 7);
        assertEquals(keys(10, 30), factKeys());

        // Then older facts end at the saved k08 (already read, so dropped), newest first.
        feedRow(activity, items().size() - 7);
        List<String> expected = keys(10, 30);
        expected.addAll(keys(7, 1));
        assertEquals(expected, factKeys());
        assertEquals(Arrays.asList("k30", "k07", "k06", "k05", "fan", "k04"),
                items().subList(items().indexOf("k30"), items().indexOf("k04") + 1));

        // Reading the forward part moves start-at; from the first older fact on, end-at moves.
        int k30 = items().indexOf("k30");
        settleOn(activity, k30);
        assertEquals("k30", SharedPrefStartAt.getStartAt(context));
        assertEquals("k08", SharedPrerfEndAt.getEndAt(context));
        settleOn(activity, k30 + 1);
        assertEquals("k07", SharedPrerfEndAt.getEndAt(context));
        settleOn(activity, k30 + 3);
        assertEquals("k05", SharedPrerfEndAt.getEndAt(context));
        assertEquals("k30", SharedPrefStartAt.getStartAt(context));
    }

    @Test
    public void deniedOlderFactsHideBottomProgressAndLoadOnTheNextTry() {
        MainActivity activity = laterStart(20);
        assertEquals(keys(10, 20), factKeys());

        // Forward paging is done: at the last row older facts are asked for, and refused.
        System.setProperty("firebase.database.denied", "hindi/fact");
        feedRow(activity, items().size() - 1);
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_progress).getVisibility());
        assertEquals(keys(10, 20), factKeys());

        System.clearProperty("firebase.database.denied");
        feedRow(activity, 0);
        feedRow(activity, items().size() - 1);
        List<String> expected = keys(10, 20);
        expected.addAll(keys(7, 1));
        assertEquals(expected, factKeys());
    }
}
