/*
 * Exercises the profile tab. It covers the sign-in layout for an anonymous user, the header and
 * featured grid of a Google-signed-in user read from the database, the cached header shown before
 * the stored one arrives, and the bookmark grid with the fact pages it opens. Data is written
 * after sign-in because the user, user-fact and user-saved paths are keyed by the signed-in uid.
 * Each bookmark pairs a fact under hindi/fact with a user-saved entry, and that entry's time sets
 * the grid's order.
 */
package com.pridetra;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab, anonymous and signed in with Google, its grids and bookmarks. */
public class ProfileTest extends AppTestSupport {

    /**
     * The app is started first, and the tab is then reached through its bar like a user tap.
     */
    private static MainActivity openProfile() {
        MainActivity activity = startApp();
        activity.findViewById(R.id.profile_bar).performClick();
        idle();
        return activity;
    }

    /** Signs in through the profile's "Log in with Google" button. */
    private static MainActivity signIn(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.google_button).performClick();
        // The sign-in screen itself is not run. The intent it was started with is handed straight
        // back as a successful result, and idleWithThreads lets the sign-in work on other threads
        // finish.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        idleWithThreads();
        return activity;
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Grid entries carry a picture path, a format and a save time, and the time orders the
     * bookmarks.
     */
    private static Map<String, Object> entry(String format, long time) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("pic", "stubs/data/pics/fact1.png");
        entry.put("format", format);
        entry.put("time", time);
        return entry;
    }

    /** Bookmarks b01..bNN saved at times 100, 200, ... of facts liked 21, 22, ... */
    private void seedBookmarks(String uid, int count) {
        for (int i = 1; i <= count; i++) {
            // %02d keeps keys two digits wide (b01..b12), so they sort in number order as strings.
            String key = String.format("b%02d", i);
            database.getReference("hindi").child("fact").child(key)
                    .setValue(fact("u1", "asha verma", 20 + i, "fact", null));
            database.getReference("user-saved").child(uid).child("hindi").child(key).setValue(entry("fact", 100 * i));
        }
    }

    /** Goes to the fact tab and back to a new profile tab, its fragment created but no answer in. */
    private static void reopenProfile(MainActivity activity) {
        activity.findViewById(R.id.fact_bar).performClick();
        idle();
        activity.findViewById(R.id.profile_bar).performClick();
        // executePendingTransactions creates the fragment without idling, so the header shows what
        // the cache held before any database answer is delivered.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> header(MainActivity activity) {
        return Arrays.asList(text(activity, R.id.name), text(activity, R.id.featured_Count),
                text(activity, R.id.likes_count), text(activity, R.id.views_count));
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static RecyclerView bookmarks(MainActivity activity) {
        activity.findViewById(R.id.liked_tab).performClick();
        idle();
        return activity.findViewById(R.id.bookmark_recyclerview);
    }

    @Test
    public void profileShowsSignInThenCachedAndStoredProfileGridsAndBookmarkedFacts() throws InterruptedException {
        MainActivity activity = openProfile();
        assertEquals(View.VISIBLE, visibility(activity, R.id.sign_in_layout));
        assertEquals(View.GONE, visibility(activity, R.id.logged_layout));
        assertEquals(View.GONE, visibility(activity, R.id.add_edit_layout));

        signIn(activity);
        assertEquals(View.GONE, visibility(activity, R.id.sign_in_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.logged_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.add_edit_layout));

        String uid = uid();
        Map<String, Object> user = new HashMap<>();
        user.put("name", "asha verma");
        user.put("pic", "stubs/data/pics/fact1.png");
        user.put("featured", 1500);
        user.put("like", 25000);
        user.put("view", 2000000);
        database.getReference("user").child(uid).setValue(user);
        for (int i = 1; i <= 2; i++) {
            database.getReference("user-fact").child(uid).child("hindi").child(key(i)).setValue(entry("fact", i));
        }
        seedBookmarks(uid, 4);

        reopenProfile(activity);
        idle();
        // Stored counts are shortened and the lowercase name is title-cased: 1500 shows as 1.5K,
        // 25000 as 25K and 2000000 as 2M. The two user-fact entries give two featured items.
        assertEquals(Arrays.asList("Asha Verma", "1.5K", "25K", "2M"), header(activity));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.featured_recyclerview)).getAdapter().getItemCount());

        // The stored profile was cached: shown first on the next visit, then the stored one.
        database.getReference("user").child(uid).child("name").setValue("ravi kumar");
        database.getReference("user").child(uid).child("like").setValue(7);
        reopenProfile(activity);
        assertEquals(Arrays.asList("Asha Verma", "1.5K", "25K", "2M"), header(activity));
        idle();
        // A count under a thousand, such as 7, shows unchanged.
        assertEquals(Arrays.asList("Ravi Kumar", "1.5K", "7", "2M"), header(activity));

        // Bookmarks newest first: position 1 was saved at 300, so b03, b02, b01 show.
        RecyclerView grid = bookmarks(activity);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The grid must still hold its four items after the kept view is rebuilt.
        rebuildKeptView(activity);
        grid = activity.findViewById(R.id.bookmark_recyclerview);
        assertEquals(4, grid.getAdapter().getItemCount());
        UserPagesTest.gridItem(grid, 1).findViewById(R.id.saved_image).performClick();
        idle();
        assertEquals(Arrays.asList("23", "22", "21"), UserPagesTest.factLikes(activity));
    }

    @Test
    public void bookmarkGridPagesByTimeHoldingBackEachFullPagesOldest() throws InterruptedException {
        MainActivity activity = signIn(openProfile());
        seedBookmarks(uid(), 12);
        RecyclerView grid = bookmarks(activity);

        // Pages of 10 by time: 300..1200 shows 9 and ends the next at 300; 100..300 is short.
        for (int round = 0; round < 3; round++) {
            // Each request for the last item pulls the next page. Newest first, positions 0..11
            // end up as b12..b01.
            UserPagesTest.gridItem(grid, grid.getAdapter().getItemCount() - 1);
        }
        assertEquals(12, grid.getAdapter().getItemCount());
        // Position 10 is b02 (saved at 200), so the page opened from it lists b02 and b01, liked
        // 22 and 21.
        UserPagesTest.gridItem(grid, 10).findViewById(R.id.saved_image).performClick();
        idle();
        assertEquals(Arrays.asList("22", "21"), UserPagesTest.factLikes(activity));
    }

    @Test
    public void bookmarkedFactsShowWithoutADeletedFactAndNoneLeftReleasesTheLoader() throws InterruptedException {
        MainActivity activity = signIn(openProfile());
        seedBookmarks(uid(), 4);
        // b02's fact is deleted but its bookmark stays, so opening from position 1 (b03) lists
        // only b03 and b01.
        database.getReference("hindi/fact/b02").setValue(null);
        UserPagesTest.gridItem(bookmarks(activity), 1).findViewById(R.id.saved_image).performClick();
        idle();
        assertEquals(View.GONE, visibility(activity, R.id.dot_loader));
        assertEquals(Arrays.asList("23", "21"), UserPagesTest.factLikes(activity));

        // The bookmarks were removed (e.g. on another device) after the grid showed them.
        activity.onBackPressed();
        idle();
        RecyclerView grid = bookmarks(activity);
        // With every saved entry removed after the grid loaded, the tap finds nothing to show, and
        // the loader must still be hidden.
        database.getReference("user-saved").child(uid()).setValue(null);
        UserPagesTest.gridItem(grid, 1).findViewById(R.id.saved_image).performClick();
        idle();
        assertEquals(View.GONE, visibility(activity, R.id.dot_loader));
    }
}
