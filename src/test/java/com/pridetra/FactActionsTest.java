/*
 * Drives MainActivity through the fact feed as a user would. Each test checks the effects in three
 * places: the visible rows, database values read back through read, and the local key lists in
 * preferences. Helpers walk the feed by position, tap buttons and run the looper after each step.
 * A sign-in helper completes a Google sign-in through the save dialog; the save tests need it
 * because the anonymous tap only opens the dialog. In these tests position 2 holds the fact with
 * the highest key.
 */
package com.pridetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.like.LikeButton;
import com.pridetra.activities.WebReadActivity;
import com.pridetra.fragments.ShareBottomSheet;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.FactData;
import com.pridetra.utility.SharedPrefBookmark;
import com.pridetra.utility.SharedPrefLike;
import com.pridetra.utility.SharedPrefRated;
import com.pridetra.utility.SharedPrefShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Like, multi-picture facts, bookmarks, read on the web. */
public class FactActionsTest extends AppTestSupport {

    /**
     * The test expects the pager page at index 1 to use PICS.get(1) when saving and sharing.
     */
    private static final List<String> PICS = Arrays.asList(
            "stubs/data/pics/fact2.png", "stubs/data/pics/fact3.png", "stubs/data/pics/fact4.png");

    /**
     * The tests treat a fact-list index as the feed row at the same position, inserted cards
     * included.
     */
    private static String format(int position) {
        return GlobalDataClass.getInstance().getFactList().get(position).getFormat();
    }

    private static List<String> formats() {
        List<String> formats = new ArrayList<>();
        for (FactData fact : GlobalDataClass.getInstance().getFactList()) {
            formats.add(fact.getFormat());
        }
        return formats;
    }

    /**
     * Running the looper lets database answers and view updates land before the caller asserts.
     */
    private static View tap(View row, int id) {
        View button = row.findViewById(id);
        button.performClick();
        idle();
        return button;
    }

    /** Scrolls past cards and ads to the next plain fact from position on, likes it, returns its position. */
    private static int likeNextFact(MainActivity activity, int position) {
        // Rows whose format is not "fact" are scrolled past one at a time. feedRow gets the old
        // position before the increment.
        while (!format(position).equals("fact")) {
            feedRow(activity, position++);
        }
        tap(feedRow(activity, position), R.id.like_fact);
        return position;
    }

    /** Unlike then like again: the net count falls back and reaches the same mark again. */
    private static void relike(MainActivity activity, int position) {
        View row = feedRow(activity, position);
        // Callers do this right after a card appeared, to check that reaching the same net count
        // again inserts no second card.
        tap(row, R.id.like_fact);
        tap(row, R.id.like_fact);
    }

    /** Taps save as an anonymous user: the sign-in dialog; Google in it; the sign-in returns. */
    private static void signInThroughSaveDialog(MainActivity activity, View save) {
        save.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the other provider button's visibility is checked; the Google one is the path
        // completed.
        assertTrue(dialog.findViewById(R.id.facebook_button).isShown());
        dialog.findViewById(R.id.google_button).performClick();
        // The Google button starts the sign-in for result with request code 0. Handing that intent
        // back with RESULT_OK plays a successful sign-in.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.SIGN_IN", signIn.intent.getAction());
        assertEquals(0, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        idle();
        // From here on uid() returns the signed-in user's uid.
        assertFalse(dialog.isShowing());
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    private static String uid() {
        // Right after startApp this gives the anonymous user's uid, as the bookmark test relies
        // on.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void likeRaisesCountersAndUnlikeOnlyClearsTheLocalList() {
        seedFacts(3);
        MainActivity activity = startApp();
        View row = feedRow(activity, 2);
        TextView count = row.findViewById(R.id.like_fact_count);

        // Liking raises the shown count from 10 to 11. It writes 11 to the fact's like node and 1
        // to its author's counter (seeded uid u1).
        tap(row, R.id.like_fact);
        assertEquals("11", count.getText().toString());
        assertEquals(11L, read("hindi/fact/k03/like"));
        assertEquals(1L, read("user/u1/like"));
        assertTrue(SharedPrefLike.getFavorites(activity).contains("k03"));

        // The second tap unlikes. Only the shown count and the local list go back; both database
        // counters stay at 11 and 1.
        tap(row, R.id.like_fact);
        assertEquals("10", count.getText().toString());
        assertEquals(11L, read("hindi/fact/k03/like"));
        assertEquals(1L, read("user/u1/like"));
        assertFalse(SharedPrefLike.getFavorites(activity).contains("k03"));
    }

    @Test
    public void seventhNetLikeInsertsRateCardAndFifteenthShareCard() {
        seedFacts(40);
        MainActivity activity = startApp();
        int position = 2;
        // Six likes on successive plain facts, each search starting one past the last liked row.
        for (int i = 0; i < 6; i++) {
            position = likeNextFact(activity, position) + 1;
        }
        // An unlike takes one back: the next like is the 6th net like, not the 7th.
        tap(feedRow(activity, position - 1), R.id.like_fact);
        // This like restores six net likes, so no rate card exists yet.
        position = likeNextFact(activity, position) + 1;
        assertFalse(formats().contains("rate"));

        // The seventh net like inserts the rate card two rows below the liked fact.
        int seventh = likeNextFact(activity, position);
        assertEquals("rate", format(seventh + 2));
        View rate = feedRow(activity, seventh + 2);
        assertTrue(texts(rate).contains("Rate now"));
        tap(rate, R.id.rate_now);
        // Rate now opens the store page for this package and sets the rated flag.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.pridetra", market.getDataString());
        assertTrue(SharedPrefRated.getRated(activity));
        relike(activity, seventh);
        assertEquals(1, Collections.frequency(formats(), "rate"));

        position = seventh + 3;
        // i counts net likes: seven more, eighth through fourteenth, on top of the seven already
        // held.
        for (int i = 8; i < 15; i++) {
            position = likeNextFact(activity, position) + 1;
        }
        assertFalse(formats().contains("share"));
        // The fifteenth net like inserts the share card, again two rows below.
        int fifteenth = likeNextFact(activity, position);
        assertEquals("share", format(fifteenth + 2));
        tap(feedRow(activity, fifteenth + 2), R.id.share_now);
        // Share now opens a chooser wrapping a text/plain intent and sets the shared flag.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertTrue(SharedPrefShare.getShared(activity));
        relike(activity, fifteenth);
        assertEquals(1, Collections.frequency(formats(), "share"));
    }

    @Test
    public void multiPictureFactPagesWithIndicatorAndActsPerPage() {
        seedFacts(1);
        Map<String, Object> multi = fact("u1", "asha verma", 10, "multifact", null);
        multi.put("piclist", PICS);
        database.getReference("hindi/fact/k02").setValue(multi);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = startApp();
        View row = feedRow(activity, 2);
        RecyclerView pager = row.findViewById(R.id.swipe_scroll_view);
        View indicator = row.findViewById(R.id.multifact_indicator);

        // The pager holds one page per piclist entry, and the indicator's content description
        // follows the shown page.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals("Page 1 of 3", indicator.getContentDescription());
        View first = pager.findViewHolderForAdapterPosition(0).itemView;
        // Only the first page shows the author; later pages show "More pictures" instead.
        assertTrue(texts(first).toString(), texts(first).contains("asha verma"));
        assertFalse(texts(first).contains("More pictures"));

        pager.scrollToPosition(1);
        idle();
        assertEquals("Page 2 of 3", indicator.getContentDescription());
        View second = pager.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(texts(second).contains("More pictures"));
        assertFalse(texts(second).contains("asha verma"));

        // A like from a later page counts for the whole fact k02, with the same counters as a
        // plain like.
        tap(second, R.id.like_fact_swipe);
        assertEquals("11", ((TextView) second.findViewById(R.id.like_count_swipe)).getText().toString());
        assertEquals(11L, read("hindi/fact/k02/like"));
        assertEquals(1L, read("user/u1/like"));
        assertTrue(SharedPrefLike.getFavorites(activity).contains("k02"));

        // The anonymous tap leaves the heart filled; after sign-in a tap empties it, the next saves.
        LikeButton save = second.findViewById(R.id.save_fact);
        signInThroughSaveDialog(activity, save);
        tap(second, R.id.save_fact);
        tap(second, R.id.save_fact);
        assertTrue(save.isLiked());
        // The saved entry records the picture of the shown page (index 1), not the first one,
        // along with the fact's format.
        assertEquals(PICS.get(1), read("user-saved/" + uid() + "/hindi/k02/pic"));
        assertEquals("multifact", read("user-saved/" + uid() + "/hindi/k02/format"));

        tap(second, R.id.share_fact);
        ShareBottomSheet sheet = null;
        // If no sheet was shown, sheet stays null and the argument check below throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareBottomSheet) {
                sheet = (ShareBottomSheet) fragment;
            }
        }
        // The sheet gets the shown page's picture too; its name here is "1k02" for page 1 of k02.
        assertEquals(PICS.get(1), sheet.getArguments().getString("url"));
        assertEquals("1k02", sheet.getArguments().getString("name"));
    }

    @Test
    public void bookmarkNeedsSignInThenWritesAndUnbookmarkDeletes() {
        seedFacts(3);
        MainActivity activity = startApp();
        View row = feedRow(activity, 2);
        // Taken before sign-in, so the test can confirm afterwards that nothing was saved for the
        // anonymous uid.
        String anonymous = uid();
        signInThroughSaveDialog(activity, row.findViewById(R.id.save_fact_section));
        // The tap that opened the dialog wrote nothing, and the local bookmark list was never
        // stored, so it is null.
        assertNull(read("user-saved/" + anonymous));
        assertNull(SharedPrefBookmark.getFavorites(activity));

        // The anonymous tap left the heart filled: a tap empties it, the next one saves.
        tap(row, R.id.save_fact_section);
        // Taken just before the saving tap; the stored server time must fall within a minute of
        // it.
        long before = System.currentTimeMillis();
        tap(row, R.id.save_fact_section);
        Map<?, ?> saved = (Map<?, ?>) read("user-saved/" + uid() + "/hindi/k03");
        assertEquals("stubs/data/pics/fact1.png", saved.get("pic"));
        assertEquals("fact", saved.get("format"));
        long time = (Long) saved.get("time");
        assertTrue(time + " vs " + before, Math.abs(time - before) < 60_000);
        assertTrue(SharedPrefBookmark.getFavorites(activity).contains("k03"));

        // A third tap unbookmarks: the database node is deleted and the key leaves the local list.
        tap(row, R.id.save_fact_section);
        assertNull(read("user-saved/" + uid() + "/hindi/k03"));
        assertFalse(SharedPrefBookmark.getFavorites(activity).contains("k03"));
    }

    @Test
    public void webReadShowsOnlyWithLinkAndOpensItInTheWebView() {
        seedFacts(1);
        // Only k02 carries a link; the other fact has null.
        database.getReference("hindi/fact/k02").setValue(fact("u1", "asha verma", 10, "fact", "https://example.com/fact"));
        MainActivity activity = startApp();
        View linked = feedRow(activity, 2);
        // The web read button shows only on rows whose fact has a link. Tapping it starts
        // WebReadActivity with the link in the "url" extra.
        assertEquals(View.VISIBLE, linked.findViewById(R.id.web_read_section).getVisibility());
        tap(linked, R.id.web_read_section);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebReadActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/fact", web.getStringExtra("url"));
        // Row 3 holds the fact without a link, so its button is GONE and takes no space.
        assertEquals(View.GONE, feedRow(activity, 3).findViewById(R.id.web_read_section).getVisibility());

        // Building the page from the captured intent checks the receiving side: the WebView loads
        // the extra as given.
        WebReadActivity page = Robolectric.buildActivity(WebReadActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.web_read_view);
        assertEquals("https://example.com/fact", shadowOf(webView).getLastLoadedUrl());
    }
}
