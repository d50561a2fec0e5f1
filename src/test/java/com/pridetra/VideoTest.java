/*
 * Robolectric tests of the video tab. They seed videos under hindi/youtube in the test database,
 * open MainActivity and switch tabs with the bottom bars, then check two things: the shared
 * GlobalDataClass video list (titles plus AdView banner slots), which the app fills, and the
 * RecyclerView that shows it. YoutubeActivity is checked through the text its player view shows.
 * Each click is followed by idle() before anything is read, and the singleton list outlives
 * activities, which the rotation test relies on.
 */
package com.pridetra;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pridetra.activities.YoutubeActivity;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.YoutubeVideoData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video carousel, its paging and the player screen. */
public class VideoTest extends AppTestSupport {

    /**
     * Keys are zero-padded so string order matches number order (v09 before v10); for example i=7
     * gives key "v07", title "title 7" and link ".../id7?t=1m35s".
     */
    private void seedVideos(int count) {
        for (int i = 1; i <= count; i++) {
            Map<String, Object> video = new HashMap<>();
            video.put("l", "https://youtu.be/id" + i + "?t=1m35s");
            video.put("t", "title " + i);
            database.getReference("hindi").child("youtube").child(String.format("v%02d", i)).setValue(video);
        }
    }

    /**
     * Opens the app on its default tab, then switches to videos through the same bar click a user
     * makes.
     */
    private static MainActivity openVideoTab() {
        MainActivity activity = startApp();
        tap(activity, R.id.video_bar);
        return activity;
    }

    private static void tap(MainActivity activity, int bar) {
        activity.findViewById(bar).performClick();
        idle();
    }

    /**
     * Gives the loader's visibility constant, so View.GONE means the load finished or was given
     * up.
     */
    private static int loader(MainActivity activity) {
        return activity.findViewById(R.id.video_fragment_loader).getVisibility();
    }

    /** The carousel's items: each video's title, "ad" for a banner slot. */
    private static List<String> carousel() {
        List<String> items = new ArrayList<>();
        // Reads the shared list rather than the adapter, so the order and the banner slots are
        // checked exactly as loaded, whatever is on screen.
        for (Object item : GlobalDataClass.getInstance().getYoutubeVideoList()) {
            items.add(item instanceof AdView ? "ad" : ((YoutubeVideoData) item).getTitle());
        }
        return items;
    }

    /**
     * Starts the player directly with only a "url" extra, the same extra the thumbnail click
     * sends, so link parsing is tested without the carousel.
     */
    private static YoutubeActivity play(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class).putExtra("url", url);
        YoutubeActivity player = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
        idle();
        return player;
    }

    /**
     * The first child's text has the form "Video <id> from <seconds> s", which exposes the parsed
     * id and start time.
     */
    private static String screen(YoutubeActivity player) {
        ViewGroup view = player.findViewById(R.id.youtube_player_view);
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    @Test
    public void videoTabShowsNewestFirstWithBannersAndThumbnailPlaysFromTheLinkTime() {
        seedVideos(3);
        MainActivity activity = openVideoTab();

        // Three videos newest first, with a banner slot after the first video.
        assertEquals(Arrays.asList("title 3", "ad", "title 2", "title 1"), carousel());
        RecyclerView shown = activity.findViewById(R.id.video_recycler_view);
        View first = shown.getLayoutManager().findViewByPosition(0);
        assertTrue(texts(first).contains("title 3"));

        first.findViewById(R.id.video_thumbnail).performClick();
        // The click only records the intent; the test then builds the player from that same
        // intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://youtu.be/id3?t=1m35s", started.getStringExtra("url"));

        YoutubeActivity player = Robolectric.buildActivity(YoutubeActivity.class, started).setup().get();
        idle();
        // The link's "1m35s" is read as 60 + 35 = 95 seconds.
        assertEquals("Video id3 from 95 s", screen(player));
        player.findViewById(R.id.youtube_fullscreen).performClick();
        assertEquals("Video id3 from 95 s (fullscreen)", screen(player));
        player.findViewById(R.id.youtube_cancel).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerReadsMinutesOrSecondsOrNoStartTime() {
        // Minutes alone give 2 × 60 = 120; seconds alone give 35; no query gives 0.
        assertEquals("Video a1 from 120 s", screen(play("https://youtu.be/a1?t=2m")));
        assertEquals("Video a2 from 35 s", screen(play("https://youtu.be/a2?t=35s")));
        assertEquals("Video a3 from 0 s", screen(play("https://youtu.be/a3")));
        // A query without "=" gives no start time.
        assertEquals("Video a4 from 0 s", screen(play("https://youtu.be/a4?t")));
        assertEquals("Video a5 from 0 s", screen(play("https://youtu.be/a5?")));
    }

    @Test
    public void refusedOrEmptyLoadStopsTheLoaderAndTheTabLoadsOnANextVisit() {
        // Reads of hindi/youtube are refused while this property is set, and the loader must still
        // end hidden.
        System.setProperty("firebase.database.denied", "hindi/youtube");
        MainActivity activity = openVideoTab();
        assertEquals(View.GONE, loader(activity));
        System.clearProperty("firebase.database.denied");
        // After leaving and coming back, the tab loads again; nothing is seeded yet, so this empty
        // answer must also hide the loader.
        tap(activity, R.id.fact_bar);
        tap(activity, R.id.video_bar);
        assertEquals(View.GONE, loader(activity));
        tap(activity, R.id.fact_bar);
        // Seeded only now, so the carousel filling on this third visit proves that each visit
        // fetches afresh.
        seedVideos(2);
        tap(activity, R.id.video_bar);
        assertEquals(Arrays.asList("title 2", "ad", "title 1"), carousel());
    }

    @Test
    public void reopeningWhileLoadingShowsTheVideosOnceAndRotatingLetsTheOldActivityGo() {
        seedVideos(2);
        // Built with a controller so the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        // Back and to the video tab again before the first answer arrives: a new instance shows.
        activity.findViewById(R.id.video_bar).performClick();
        // Committed at once so the fragment is attached before back is pressed; idle() runs only
        // after the second open, so the first answer arrives after the reopen.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        activity.findViewById(R.id.video_bar).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        // Two loads were started, yet each video appears once.
        assertEquals(Arrays.asList("title 2", "ad", "title 1"), carousel());
        assertTrue(texts(activity.findViewById(R.id.video_recycler_view)).contains("title 2"));

        // A recreate stands in for rotation: banners left in the shared list must not keep the old
        // activity as their context.
        controller.recreate();
        idle();
        for (Object item : GlobalDataClass.getInstance().getYoutubeVideoList()) {
            if (item instanceof AdView) {
                assertNotSame(activity, ((AdView) item).getContext());
            }
        }
    }

    @Test
    public void carouselPagesByTwentyHoldingBackTheOldestUntilAShortPage() {
        // With 45 videos and pages of 20, the first page is v26..v45; v26 is held back as the
        // start of the next page.
        seedVideos(45);
        MainActivity activity = openVideoTab();
        RecyclerView shown = activity.findViewById(R.id.video_recycler_view);

        // v26..v45 fetched, v26 held back: 19 videos with banners at 1, 6, 11, 16 and 21.
        List<String> items = carousel();
        // 19 videos plus 5 banners make 24 items, since a banner follows every fourth video.
        assertEquals(24, items.size());
        for (int i = 1; i < 24; i += 5) {
            assertEquals("ad", items.get(i));
        }
        // Swiping on from the item 10 before the end fetches the next page, twice; the third
        // page (v01..v07) is short, so a further swipe fetches nothing.
        for (int round = 0; round < 3; round++) {
            // For example, with 24 items the scroll starts at 14 and moves smoothly to 15; moving
            // onward from 10 before the end triggers the next page.
            int from = carousel().size() - 10;
            shown.scrollToPosition(from);
            idle();
            shown.smoothScrollToPosition(from + 1);
            idle();
        }
        List<String> titles = new ArrayList<>();
        for (String item : carousel()) {
            if (!item.equals("ad")) {
                titles.add(item);
            }
        }
        // Titles 45 down to 1 with no gap or repeat show that each held-back video appears exactly
        // once, when its next page arrives.
        List<String> expected = new ArrayList<>();
        for (int i = 45; i >= 1; i--) {
            expected.add("title " + i);
        }
        assertEquals(expected, titles);
    }
}
