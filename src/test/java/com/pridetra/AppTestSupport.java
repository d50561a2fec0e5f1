package com.pridetra;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridetra.utility.AppState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: a fresh stand-in database and no signed-in user before each test,
 * facts seeded through the public Firebase calls, MainActivity built as the system starts it,
 * the main looper run as time passes, and the views read back as a user sees them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected final FirebaseDatabase database = FirebaseDatabase.getInstance();

    @Before
    public void resetServices() {
        database.getReference().setValue(null);
        System.clearProperty("firebase.database.denied");
        FirebaseAuth.getInstance().signOut();
        AppState.numStart = 0;
        idle();
    }

    /** Runs the main looper while a second of (fake) time passes, letting posted answers arrive. */
    protected static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Also gives background threads (Glide, AsyncTask) real time to finish. */
    protected static void idleWithThreads() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    protected static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** A fact as the feed stores it under hindi/fact/key. */
    protected static Map<String, Object> fact(String uid, String author, int like, String format, String link) {
        Map<String, Object> fact = new HashMap<>();
        fact.put("pic", "stubs/data/pics/fact1.png");
        fact.put("uid", uid);
        fact.put("author", author);
        fact.put("like", like);
        fact.put("format", format);
        fact.put("link", link);
        fact.put("time", 1785000000);
        return fact;
    }

    /** Seeds count plain facts with keys k01, k02, ... by uid u1, authored "asha verma", 10 likes. */
    protected void seedFacts(int count) {
        for (int i = 1; i <= count; i++) {
            database.getReference("hindi").child("fact").child(key(i))
                    .setValue(fact("u1", "asha verma", 10, "fact", null));
        }
    }

    protected static String key(int i) {
        return String.format("k%02d", i);
    }

    /** Reads a value back through the public database calls. */
    protected Object read(String path) {
        final Object[] value = new Object[1];
        database.getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Rebuilds the view of the grid fragment kept in the shown screen's like_saved_frame. */
    protected static void rebuildKeptView(MainActivity activity) {
        FragmentManager child = activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_frame_main_activity).getChildFragmentManager();
        Fragment kept = child.findFragmentById(R.id.like_saved_frame);
        child.beginTransaction().detach(kept).commitNow();
        child.beginTransaction().attach(kept).commitNow();
        idle();
    }

    /** Scrolls the fact feed to a row and returns that row's view once it is laid out. */
    protected static View feedRow(MainActivity activity, int position) {
        RecyclerView feed = activity.findViewById(R.id.fact_recycler_view);
        feed.scrollToPosition(position);
        idle();
        return feed.getLayoutManager().findViewByPosition(position);
    }
}
