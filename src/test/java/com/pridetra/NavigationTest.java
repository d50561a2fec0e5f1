/*
 * Drives MainActivity's bottom tab bars and the back button, and checks which fragment fills the
 * main frame and how deep the fragment back stack is. After start the fact tab is at depth 1, and
 * the video and profile tabs each add one entry. A tab already on the stack is returned to rather
 * than added again, and back from video or profile goes straight to the fact tab. Back on the fact
 * tab finishes the activity, and a recreated activity keeps its stack.
 */
package com.pridetra;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.pridetra.fragments.MainFactFragment;
import com.pridetra.fragments.ProfileFragment;
import com.pridetra.fragments.VideoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tab bars and the back button. */
public class NavigationTest extends AppTestSupport {

    /**
     * Each tap and each back is followed by idle(), so fragment transactions and any feed loading
     * finish before the asserts run.
     */
    private static void tap(MainActivity activity, int bar) {
        activity.findViewById(bar).performClick();
        idle();
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        idle();
    }

    /**
     * Both the fragment class in the frame and the stack depth are checked, because a tab pushed
     * twice would pass the class check but raise the count.
     */
    private static void assertShown(MainActivity activity, Class<? extends Fragment> tab, int stacked) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(tab.isInstance(fragments.findFragmentById(R.id.main_frame_main_activity)));
        assertEquals(stacked, fragments.getBackStackEntryCount());
    }

    @Test
    public void tabBarsNeverStackATabTwice() {
        seedFacts(3);
        MainActivity activity = startApp();
        assertShown(activity, MainFactFragment.class, 1);

        tap(activity, R.id.fact_bar);
        assertShown(activity, MainFactFragment.class, 1);
        tap(activity, R.id.video_bar);
        assertShown(activity, VideoFragment.class, 2);
        tap(activity, R.id.video_bar);
        assertShown(activity, VideoFragment.class, 2);
        tap(activity, R.id.profile_bar);
        // The stack now holds fact, video and profile: depth 3.
        assertShown(activity, ProfileFragment.class, 3);
        // Video is already stacked: the stack returns to it, dropping the profile.
        tap(activity, R.id.video_bar);
        assertShown(activity, VideoFragment.class, 2);
        tap(activity, R.id.fact_bar);
        assertShown(activity, MainFactFragment.class, 1);
        assertTrue(texts(feedRow(activity, 2)).contains("Asha Verma"));
    }

    @Test
    public void backFromVideoOrProfileReturnsToFactTabAndBackOnFeedFinishes() {
        seedFacts(3);
        MainActivity activity = startApp();

        tap(activity, R.id.video_bar);
        tap(activity, R.id.profile_bar);
        // From depth 3 (fact, video, profile), one back lands on the fact tab at depth 1, skipping
        // the video tab.
        back(activity);
        assertShown(activity, MainFactFragment.class, 1);
        assertFalse(activity.isFinishing());

        tap(activity, R.id.video_bar);
        back(activity);
        assertShown(activity, MainFactFragment.class, 1);
        assertTrue(texts(feedRow(activity, 2)).contains("Asha Verma"));

        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityKeepsItsBackStackAndBackStillFinishes() {
        seedFacts(3);
        // setup() runs the whole create-to-resume cycle before the video tab is tapped.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        tap(controller.get(), R.id.video_bar);
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        assertShown(activity, VideoFragment.class, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.over_lap_view).getVisibility());

        back(activity);
        // After back the stack is at depth 1. Recreating here checks that the restored fact tab
        // still loads the feed and that back still finishes the activity.
        controller.recreate();
        idle();
        activity = controller.get();
        assertShown(activity, MainFactFragment.class, 1);
        assertTrue(texts(feedRow(activity, 2)).contains("Asha Verma"));
        back(activity);
        assertTrue(activity.isFinishing());
    }
}
