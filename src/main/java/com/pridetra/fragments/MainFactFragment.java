/*
 * Shows facts one screen at a time in a vertical, snapping RecyclerView, fetching them in pages of
 * 16 from the Firebase "<language>/fact" node ordered by key. The list, its page cursors and
 * loading flags live in the GlobalDataClass singleton, so a rebuilt fragment reuses them. loadData
 * pages through the main key range and loadDataRemain pages backwards through older keys; both
 * append to the shared list, insert "fan" placeholder entries for native ads and prefetch images
 * with Glide. The scroll listener saves the reading position to shared preferences, requests the
 * next page near the list's end and asks NativeAdsManager for more ads as the reader passes the
 * loaded ones.
 */
package com.pridetra.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.pridetra.R;
import com.pridetra.adapter.FactAdapter;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.listeners.FactContentFragmentListener;
import com.pridetra.listeners.FactFragmentAdapterListener;
import com.pridetra.model.FactData;
import com.pridetra.utility.SharedPrefFirstStart;
import com.pridetra.utility.SharedPrefRated;
import com.pridetra.utility.SharedPrefShare;
import com.pridetra.utility.SharedPrefStartAt;
import com.pridetra.utility.SharedPrerfEndAt;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

/**
 * Receives like and unlike events from FactAdapter and ad results from NativeAdsManager; list
 * contents are read and changed through globalDataClass rather than held in a field here.
 */
public class MainFactFragment extends Fragment implements FactFragmentAdapterListener, NativeAdsManager.Listener {

    private static final String TAG = "TAG";

    /**
     * Net count of likes minus unlikes for this fragment instance; onLikeEvent inserts a rate card
     * when it reaches 7 and a share card when it reaches 15.
     */
    int liked;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private GlobalDataClass globalDataClass;
    private ProgressBar bottomProgress;
    private RecyclerView factRecyclerView;
    private FactContentFragmentListener factContentFragmentListener;
    private NativeAdsManager nativeAdsManager;
    /**
     * Number of distinct ads the current manager holds; with FactAdapter.ITEMS_PER_AD it sets how
     * far the reader may go before more ads are requested.
     */
    private int uniqueAdsCount;
    /**
     * Adapter position the reader was at when the last ad batch loaded; currentFactposition is
     * counted from here.
     */
    private int adLoadedAt;
    /**
     * Ad load errors so far; once it reaches 3 the scroll listener stops requesting ads.
     */
    private int adFailedcounter;
    FactAdapter factAdapter;
    /**
     * Items scrolled past since the last ad batch loaded, i.e. currentItemPosition minus
     * adLoadedAt.
     */
    private int currentFactposition;
    String placement_id = "YOUR_PLACEMENT_ID";
    private Context context;
    /**
     * Key of the fact named in a notification payload; it stays non-null only until that fact has
     * been fetched or the fetch has failed.
     */
    private String payLoadKey = null;
    /**
     * Set while an ad request is in flight so scrolling doesn't start a second one.
     */
    private boolean isAdLoading = false;
    /**
     * Last visible adapter position, refreshed on every onScrolled call and read by the idle
     * handler and onLikeEvent.
     */
    int currentItemPosition;
    /**
     * Page size. A full page uses one of its 16 children as the cursor for the next query and
     * drops it, so each full page adds 15 facts and the dropped one comes back as the first or
     * last child of the next page.
     */
    private final int mainLoadLimit = 16;

    @Override
    public void onAttach(Context context) {
        // Kept because the shared-preference helpers, the ad manager and the adapter all need a
        // Context, and they may be called from Firebase callbacks.
        this.context = context;
        try {
            // The host activity must implement FactContentFragmentListener; otherwise attaching
            // fails with a ClassCastException that names the activity.
            factContentFragmentListener = (FactContentFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FactContentFragmentListener");
        }
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "on create view");
        // The push fact comes with the first page only; a rebuilt view must not bring it again.
        if (getArguments() != null && GlobalDataClass.getInstance().getFactList() == null) {
            payLoadKey = getArguments().getString("payload");
        }
        return inflater.inflate(R.layout.fragment_fact_content, container, false);

    }

    /**
     * Resets the ad pacing counters each time a view is built, so ad requests restart from zero
     * while the fact list itself is kept in the singleton.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uniqueAdsCount = 0;
        adLoadedAt = 0;
        currentFactposition = 0;
        adFailedcounter = 0;
        factRecyclerView = view.findViewById(R.id.fact_recycler_view);
        bottomProgress = view.findViewById(R.id.bottom_progress);
        globalDataClass = GlobalDataClass.getInstance();
        Log.d(TAG, "on view created");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        Log.d(TAG, "on activity created");
    }

    /**
     * Covers three cases: if a list already exists, the adapter is rebuilt on it and the saved
     * position is restored; if there is no list and no load is running, the first page is fetched;
     * if a load is already running, nothing is started here.
     */
    private void setupRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        factRecyclerView.setLayoutManager(linearLayoutManager);

        // Makes each scroll settle on a single item, so one fact fills the screen at a time.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(factRecyclerView);

        if (globalDataClass.getFactList() != null) {
            // The ad manager must exist before the adapter is built, because the adapter receives
            // nativeAdsManager at construction and it would otherwise be null.
            loadFbNativeAd(10);
            factAdapter = new FactAdapter(globalDataClass.getFactList(), context, this, nativeAdsManager);
            factRecyclerView.setAdapter(factAdapter);
            factContentFragmentListener.hideProgressOverlap();
            // Returns the reader to the position last saved by the idle handler below.
            factRecyclerView.scrollToPosition(globalDataClass.getFactPosition());
        } else if (!globalDataClass.isFactLoading()) {
            loadData();
        }


        factRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles, remember the reading position and request more ads if needed
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only the settled position is saved, so a rebuilt fragment reopens where
                    // scrolling stopped.
                    globalDataClass.setFactPosition(currentItemPosition);
                    // Only positions past the furthest one reached are processed, so scrolling
                    // back up never rewrites the saved start or end key.
                    if (currentItemPosition > globalDataClass.getLastSceneFactPosition()) {

                        // Only fact and multifact entries have database keys; the intro, fan, rate
                        // and share entries built in this class carry only a format.
                        String format = globalDataClass.getFactList().get(currentItemPosition).getFormat();
                        if (format.equalsIgnoreCase("fact") || format.equalsIgnoreCase("multifact")) {

                            if (globalDataClass.isRemainIsLoaded()) {
                                Log.d(TAG, "remain is loaded");
                                // Reaching the first fact of the older block switches saving from
                                // the start key to the end key.
                                if (globalDataClass.getFactList().get(currentItemPosition).getKey().equals(globalDataClass.getFirstRemainkey())) {
                                    globalDataClass.setRemainKeyLoaded(true);
                                }
                            }

                            // After this, a position counts as new only if it lies further down
                            // than this one.
                            globalDataClass.setLastSceneFactPosition(currentItemPosition);
                            // Without a notification fact, the position is saved as it is. With
                            // one, the fact at position 0 is matched by key and skipped, so it
                            // never becomes the saved reading point.
                            if (globalDataClass.getNotificationKey() == null) {
                                // On a first start facts run from newest to older, so progress is
                                // stored as the end key. Later sessions store the start key while
                                // in the forward pages and the end key once inside the older
                                // block.
                                if (globalDataClass.isFirstStart()) {
                                    SharedPrerfEndAt.setEndtAt(context, globalDataClass.getFactList().get(currentItemPosition).getKey());
                                } else {
                                    if (!globalDataClass.isRemainKeyLoaded()) {
                                        SharedPrefStartAt.setStartAt(context, globalDataClass.getFactList().get(currentItemPosition).getKey());
                                    } else {
                                        SharedPrerfEndAt.setEndtAt(context, globalDataClass.getFactList().get(currentItemPosition).getKey());
                                    }
                                }

                            } else {
                                if (!globalDataClass.getNotificationKey().equalsIgnoreCase(globalDataClass.getFactList().get(currentItemPosition).getKey())) {
                                    if (globalDataClass.isFirstStart()) {
                                        SharedPrerfEndAt.setEndtAt(context, globalDataClass.getFactList().get(currentItemPosition).getKey());
                                    } else {
                                        if (!globalDataClass.isRemainKeyLoaded()) {
                                            SharedPrefStartAt.setStartAt(context, globalDataClass.getFactList().get(currentItemPosition).getKey());
                                        } else {
                                            SharedPrerfEndAt.setEndtAt(context, globalDataClass.getFactList().get(currentItemPosition).getKey());
                                        }
                                    }
                                }
                            }
                            // Ads are refilled only if fewer than 3 errors have occurred and the
                            // reader is more than uniqueAdsCount × ITEMS_PER_AD items past
                            // adLoadedAt, i.e. past the slots the loaded ads can fill.
                            if (adFailedcounter < 3) {
                                if (currentFactposition > uniqueAdsCount * FactAdapter.ITEMS_PER_AD) {

                                    if (!isAdLoading) {
                                        // At least 15 items must remain below the reader so the
                                        // new ads have placeholders to fill.
                                        if ((globalDataClass.getFactList().size() - currentItemPosition) >= 15) {
                                            Log.d(TAG, globalDataClass.getFactList().size() + "-" + currentItemPosition);
                                            loadFbNativeAd(10);
                                        } else {
                                            Log.d(TAG, "fact list size test" + globalDataClass.getFactList().size() + "-" + currentItemPosition + "< 15");

                                        }
                                    } else {
                                        Log.d(TAG, "ad is loading");
                                    }
                                } else {
                                    Log.d(TAG, "currentFact postion is test" + currentFactposition + "<" + uniqueAdsCount + "* 5");
                                }
                            }

                        }
                    }


                }


            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible item counts as current, so an item becomes current as soon as
                // its top edge appears.
                currentItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Example: the ads loaded at position 20 and the reader is at 33, so
                // currentFactposition is 13.
                currentFactposition = currentItemPosition - adLoadedAt;

                String format = globalDataClass.getFactList().get(currentItemPosition).getFormat();
                if (format.equalsIgnoreCase("fact") || format.equalsIgnoreCase("multifact")) {

                    if (globalDataClass.isRemainIsLoaded()) {


                        if (globalDataClass.getFactList().get(currentItemPosition).getKey().equals(globalDataClass.getFirstRemainkey())) {
                            globalDataClass.setRemainKeyLoaded(true);
                        }
                    }
                }
                // At the very last item, with the forward pages done and no load running, the
                // older block is fetched.
                if (currentItemPosition == globalDataClass.getFactList().size() - 1 && globalDataClass.getLastLoadedFact().equalsIgnoreCase("done") && !globalDataClass.isFactLoading()) {
                    loadDataRemain();
                }

                if (globalDataClass.getFactList() != null) {
                    // The next page is requested when exactly 7 items remain below the current
                    // one. This is forward data while lastLoadedFact isn't "done" and the older
                    // block afterwards.
                    if ((globalDataClass.getFactList().size() - currentItemPosition) == 7) {
                        if (!globalDataClass.getLastLoadedFact().equalsIgnoreCase("done")) {
                            if (!globalDataClass.isFactLoading()) {
                                bottomProgress.setVisibility(View.VISIBLE);
                                loadData();
                            }
                        } else {
                            if (!globalDataClass.isFactLoading()) {
                                loadDataRemain();
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Loads facts with keys at or before a cursor, newest first, and appends them below everything
     * already shown. The first call ends at the saved end key and later calls end at the stored
     * remain cursor. On a first start it does nothing, because loadData already pages backwards
     * then.
     */
    private void loadDataRemain() {
        if (globalDataClass.isFirstStart()) {
            return;
        }
        Log.d(TAG, "load data remain");
        final ArrayList<FactData> factDataList = new ArrayList<>();
        final ArrayList<String> keysList = new ArrayList<>();
        bottomProgress.setVisibility(View.VISIBLE);
        // Set before the query so the scroll listener won't start a second load while this one
        // runs.
        globalDataClass.setFactLoading(true);
        // "done" means the oldest fact has already been reached, so no query is made and the
        // spinner is hidden.
        if (globalDataClass.getRemainLastKeyLaoded() != null && globalDataClass.getRemainLastKeyLaoded().equalsIgnoreCase("done")) {
            bottomProgress.setVisibility(View.GONE);
        } else {
            DatabaseReference databaseReference = database.getReference(globalDataClass.getFactLanguage()).child("fact");
            Query query;
            if (globalDataClass.isRemainIsLoaded()) {
                // Later pages end at the cursor from the previous page, inclusive, so the child
                // skipped as the cursor last time is fetched again here as a fact.
                query = databaseReference.orderByKey().limitToLast(mainLoadLimit).endAt(globalDataClass.getRemainLastKeyLaoded());
            } else {
                // The first page of the older block ends at the end key saved in shared
                // preferences.
                query = databaseReference.orderByKey().limitToLast(mainLoadLimit).endAt(SharedPrerfEndAt.getEndAt(context));
            }

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        String lastKey = null;
                        int index = 0;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Log.d(TAG, snapshot.getValue() + "");

                            if (index == 0) {
                                // Children come in ascending key order. On a full page the oldest
                                // child becomes the cursor and is skipped; on a shorter page there
                                // is nothing older left, so the cursor becomes "done" and that
                                // child is kept.
                                if (dataSnapshot.getChildrenCount() >= mainLoadLimit) {
                                    // The first child only marks where the next page ends
                                    lastKey = snapshot.getKey();
                                    index++;
                                    continue;
                                } else {
                                    lastKey = "done";
                                    index++;
                                }

                            }
                            Gson gson = new Gson();
                            JsonElement jsonElement = gson.toJsonTree(snapshot.getValue());
                            FactData factData = gson.fromJson(jsonElement, FactData.class);
                            factData.setKey(snapshot.getKey());
                            factDataList.add(factData);
                            keysList.add(factData.getUid());

                        }

                        // On the first page of the older block, the newest child is the fact at
                        // the saved end key itself, so it is dropped. On later pages the newest
                        // child is the previous cursor, which was skipped before, so it stays.
                        if (!globalDataClass.isRemainIsLoaded()) {

                            if (factDataList.size() != 0) {
                                factDataList.remove(factDataList.size() - 1);
                            }

                        }
                        // Reversed to newest-first so that scrolling down moves to older facts.
                        Collections.reverse(factDataList);

                        for (int loop = 0; loop < factDataList.size(); loop++) {
                            final FutureTarget<File> futureTarget;
                            // downloadOnly fetches each picture into Glide's cache ahead of
                            // display. The blocking get() runs on an AsyncTask thread so the main
                            // thread isn't held, and its result is not used.
                            futureTarget = Glide.with(GlobalDataClass.getInstance().getApplicationContext()).load(factDataList.get(loop).getPic()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        futureTarget.get();

                                    } catch (InterruptedException | ExecutionException e) {

                                    }
                                }
                            });
                        }

                        globalDataClass.getFactList().addAll(factDataList);

                        // Recorded only for the first page of the older block; the scroll handlers
                        // compare against this key to know when the reader has entered that block.
                        if (!factDataList.isEmpty() && !globalDataClass.isRemainIsLoaded()) {
                            globalDataClass.setFirstRemainkey(factDataList.get(0).getKey());
                            Log.d(TAG, "first remain key is set to" + factDataList.get(0).getKey());

                        }

                        if (globalDataClass.isRemainIsLoaded()) {
                            // Fan placeholders continue one ad step after the last one inserted,
                            // across the newly appended facts.
                            addFbNativeAd(globalDataClass.getLastAdAddedAt() + FactAdapter.ITEMS_PER_AD);
                        } else {
                            addFbNativeAd(globalDataClass.getLastAdAddedAt() + FactAdapter.ITEMS_PER_AD);
                        }

                        // Set after the first remain key is recorded, so that key comes only from
                        // the first page of the older block.
                        globalDataClass.setRemainIsLoaded(true);
                        factAdapter.notifyDataSetChanged();
                        globalDataClass.setFactLoading(false);
                        bottomProgress.setVisibility(View.GONE);
                        // Either the next page's cursor or "done", which stops further older-block
                        // queries.
                        globalDataClass.setRemainLastKeyLaoded(lastKey);
                        Log.d(TAG, "remain last key loaded" + lastKey);


                        if (factContentFragmentListener != null) {
                            // Passes the uid of each fetched fact to the host activity.
                            factContentFragmentListener.updateUserView(keysList);
                        }

                    } else {
                        bottomProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d(TAG, databaseError.getMessage());
                    globalDataClass.setFactLoading(false);
                    bottomProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Loads the main range of facts. A resumed session pages forward from the saved start key in
     * ascending order. A first start pages backward from the newest key, and its first page also
     * prepends the intro cards and saves the starting keys. The first page creates the shared list
     * and the adapter, and later pages append to that list.
     */
    private void loadData() {
        final ArrayList<FactData> factDataList = new ArrayList<>();
        final ArrayList<String> keysList = new ArrayList<>();
        // Once the cursor is "done" there is nothing more to fetch, so only the overlay is hidden.
        if (globalDataClass.getLastLoadedFact() != null && globalDataClass.getLastLoadedFact().equalsIgnoreCase("done")) {
            factContentFragmentListener.hideProgressOverlap();
        } else {
            Log.d(TAG, "load data is called");
            globalDataClass.setFactLoading(true);


            DatabaseReference databaseReference = database.getReference(globalDataClass.getFactLanguage()).child("fact");


            Query query;
            if (!globalDataClass.isFirstStart()) {
                if (globalDataClass.getFactList() == null) {
                    // The first page of a resumed session starts at the saved start key,
                    // inclusive.
                    query = databaseReference.orderByKey().limitToFirst(mainLoadLimit).startAt(SharedPrefStartAt.getStartAt(context));
                } else {
                    // Later pages start at the previous page's cursor, inclusive, so the fact held
                    // back as the cursor is shown first on this page.
                    query = databaseReference.orderByKey().limitToFirst(mainLoadLimit).startAt(globalDataClass.getLastLoadedFact());
                }
            } else {
                if (globalDataClass.getFactList() == null) {
                    // A first start begins with the 16 newest keys.
                    query = databaseReference.orderByKey().limitToLast(mainLoadLimit);
                } else {
                    // Then older pages end at the cursor, inclusive.
                    query = databaseReference.orderByKey().limitToLast(mainLoadLimit).endAt(globalDataClass.getLastLoadedFact());
                }
            }


            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A first page that arrives after detach is dropped: its views are gone, and
                    // the fragment that replaced this one (e.g. after rotation) fetches it again.
                    if (factContentFragmentListener == null && globalDataClass.getFactList() == null) {
                        return;
                    }
                    if (dataSnapshot.exists()) {

                        String lastKey = null;
                        int index = 0;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {


                            // On a first start the oldest child of a full page is the cursor and
                            // is skipped, as in loadDataRemain.
                            if (globalDataClass.isFirstStart()) {
                                if (index == 0) {
                                    if (dataSnapshot.getChildrenCount() >= mainLoadLimit) {
                                        // The first child only marks where the next page ends
                                        lastKey = snapshot.getKey();
                                        index++;
                                        continue;
                                    } else {
                                        lastKey = "done";
                                        index++;
                                    }
                                }
                            } else {
                                // Going forward, the newest child is the cursor instead. Example:
                                // 16 children, so the child at index 15 becomes the cursor and is
                                // removed below; 10 children, so the cursor is "done" and all 10
                                // are kept.
                                if (index == dataSnapshot.getChildrenCount() - 1) {
                                    if (dataSnapshot.getChildrenCount() < mainLoadLimit) {
                                        lastKey = "done";
                                    } else {
                                        lastKey = snapshot.getKey();

                                    }
                                }
                                index++;
                            }

                            Gson gson = new Gson();
                            JsonElement jsonElement = gson.toJsonTree(snapshot.getValue());
                            FactData factData = gson.fromJson(jsonElement, FactData.class);
                            factData.setKey(snapshot.getKey());
                            factDataList.add(factData);
                            keysList.add(factData.getUid());
                        }


                        // Before the list is reversed, the last element is the newest fact
                        // fetched. On the first page of a first start, both saved keys point at
                        // it, and the stored first-start flag is cleared for later launches, while
                        // this session still reads globalDataClass.isFirstStart().
                        if (globalDataClass.isFirstStart() && globalDataClass.getFactList() == null) {
                            SharedPrefStartAt.setStartAt(context, factDataList.get(factDataList.size() - 1).getKey());
                            SharedPrerfEndAt.setEndtAt(context, factDataList.get(factDataList.size() - 1).getKey());

                            SharedPrefFirstStart.setFirstStart(context, false);

                        }


                        // On a full forward page the cursor fact is removed here; the next page
                        // fetches it again as its first child.
                        if (!globalDataClass.isFirstStart()) {
                            if (lastKey != null) {

                                if (!lastKey.equalsIgnoreCase("done")) {

                                    if (factDataList.size() != 0) {
                                        factDataList.remove(factDataList.size() - 1);
                                    }
                                }
                            }


                        }


                        // First-start pages arrive oldest-first and are reversed so that the
                        // reader moves from newer to older facts.
                        if (globalDataClass.isFirstStart()) {
                            Collections.reverse(factDataList);
                        }
                        for (int loop = 0; loop < factDataList.size(); loop++) {
                            final FutureTarget<File> futureTarget;
                            futureTarget = Glide.with(GlobalDataClass.getInstance().getApplicationContext()).load(factDataList.get(loop).getPic()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        futureTarget.get();

                                    } catch (InterruptedException | ExecutionException e) {

                                    }
                                }
                            });
                        }

                        // Each card is added at index 0, so the final order is intro, then intro2,
                        // then the facts.
                        if (globalDataClass.isFirstStart() && globalDataClass.getFactList() == null) {
                            FactData factData2 = new FactData();
                            FactData factData1 = new FactData();
                            factData2.setFormat("intro2");
                            factDataList.add(0, factData2);

                            factData1.setFormat("intro");
                            factDataList.add(0, factData1);

                        }

                        // The first page becomes the shared list. Fan placeholders start at
                        // position 4, and a batch of 10 ads is requested for them.
                        if (globalDataClass.getFactList() == null) {


                            globalDataClass.setLastLoadedFact(lastKey);


                            globalDataClass.setFactList(factDataList);

                            addFbNativeAd(4);


                            loadFbNativeAd(10);


                        } else {
                            globalDataClass.setLastLoadedFact(lastKey);
                            globalDataClass.getFactList().addAll(factDataList);
                            // Later pages continue the placeholders one ad step after the last one
                            // inserted, across the appended facts.
                            addFbNativeAd(globalDataClass.getLastAdAddedAt() + FactAdapter.ITEMS_PER_AD);

                        }

                        // Cleared only after the list is updated, so the scroll listener never
                        // requests a page against a half-updated list.
                        globalDataClass.setFactLoading(false);

                        // The adapter is built only once. When a notification fact is pending, the
                        // overlay and toast wait for its fetch below.
                        if (factAdapter == null) {
                            factAdapter = new FactAdapter(globalDataClass.getFactList(), context, MainFactFragment.this, nativeAdsManager);
                            factRecyclerView.setAdapter(factAdapter);
                            if (payLoadKey == null) {
                                if (factContentFragmentListener != null) {
                                    factContentFragmentListener.hideProgressOverlap();
                                }
                                customToast();
                            }
                        }
                        bottomProgress.setVisibility(View.GONE);

                        // Needed on every page, because the facts and fan placeholders are
                        // inserted directly into the list the adapter holds.
                        factAdapter.notifyDataSetChanged();
                        if (factContentFragmentListener != null) {
                            factContentFragmentListener.updateUserView(keysList);
                        }


                        // The notification fact is fetched by key and put above everything at
                        // position 0. Its key is kept so scroll tracking skips it. The overlay and
                        // toast wait for this fetch, whatever its outcome.
                        if (payLoadKey != null) {
                            database.getReference(globalDataClass.getFactLanguage()).child("fact").child(payLoadKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        Gson gson = new Gson();

                                        JsonElement jsonElement = gson.toJsonTree(dataSnapshot.getValue());
                                        FactData factData = gson.fromJson(jsonElement, FactData.class);
                                        Log.d(TAG, dataSnapshot.getValue() + "");

                                        factData.setKey(dataSnapshot.getKey());


                                        globalDataClass.setNotificationKey(dataSnapshot.getKey());

                                        globalDataClass.getFactList().add(0, factData);
                                        factAdapter.notifyItemInserted(0);
                                        factAdapter.notifyDataSetChanged();
                                        payLoadKey = null;

                                        if (factContentFragmentListener != null) {
                                            factContentFragmentListener.hideProgressOverlap();
                                        }
                                        customToast();
                                    } else {
                                        payLoadKey = null;
                                        if (factContentFragmentListener != null) {
                                            factContentFragmentListener.hideProgressOverlap();
                                        }
                                        customToast();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Log.d(TAG, "pay load key data canceled");
                                    payLoadKey = null;
                                    if (factContentFragmentListener != null) {
                                        factContentFragmentListener.hideProgressOverlap();
                                    }
                                    customToast();
                                }
                            });
                        }
                    } else {
                        // An empty result still removes the overlay so the screen isn't stuck
                        // behind it.
                        if (factContentFragmentListener != null) {
                            factContentFragmentListener.hideProgressOverlap();
                        }
                    }


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A failed query clears the flag so scrolling can try again, and it hides both
                    // progress indicators.
                    Log.d(TAG, "onDataChange: fact : Error " + databaseError.getMessage());
                    globalDataClass.setFactLoading(false);
                    bottomProgress.setVisibility(View.GONE);
                    if (factContentFragmentListener != null) {
                        factContentFragmentListener.hideProgressOverlap();
                    }
                }
            });
        }

    }

    /**
     * The argument is the number of ads requested from NativeAdsManager, not a list position. Each
     * call replaces the manager; the adapter only receives the new one in onAdsLoaded, except when
     * setupRecyclerView builds the adapter with it right away.
     */
    private void loadFbNativeAd(int position) {
        isAdLoading = true;
        nativeAdsManager = new NativeAdsManager(context, placement_id, position);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        Log.d(TAG, "ad request is sent");
    }

    /**
     * Inserts a fan entry at addLocation and then every ITEMS_PER_AD positions while below the
     * list size, which grows by one with each insert. Example with a step of 5 on 17 entries: fans
     * go at 4, 9, 14 and 19, the size ends at 21, and lastAdAddedAt becomes 19.
     */
    private void addFbNativeAd(int addLocation) {
        for (int counter = addLocation; counter < globalDataClass.getFactList().size(); counter += FactAdapter.ITEMS_PER_AD) {
            FactData factData = new FactData();
            factData.setFormat("fan");
            globalDataClass.getFactList().add(counter, factData);
            globalDataClass.setLastAdAddedAt(counter);
        }
    }

    @Override
    public void onAdsLoaded() {
        // Together with adLoadedAt, this count sets how far the reader may scroll before the idle
        // handler asks for the next batch.
        uniqueAdsCount = nativeAdsManager.getUniqueNativeAdCount();
        Log.d(TAG, "unique ads loaded by native ads manager" + nativeAdsManager.getUniqueNativeAdCount());
        isAdLoading = false;
        // From here on, currentFactposition counts from the position the reader was at when these
        // ads arrived.
        adLoadedAt = currentItemPosition;
        if (factAdapter != null) {
            // The adapter may not exist yet when the first batch arrives; in that case it gets the
            // manager when it is built.
            factAdapter.updateNativeAdmanager(nativeAdsManager);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        isAdLoading = false;
        // After the third error the scroll listener requests no more ads. The direct calls in
        // setupRecyclerView and loadData are not gated by this count.
        adFailedcounter++;
        Log.d(TAG, "ads manager failed to load ad in Main Fact Fragment");
    }

    @Override
    public void onAdFailedToLoad(int code) {


    }


    @Override
    public void onLikeEvent() {
        Log.d(TAG, "Onlike called");

        if (currentItemPosition < (globalDataClass.getFactList().size() - 2)) {

            liked++;
            if (liked == 7) {
                if (!SharedPrefRated.getRated(context)) {
                    FactData factData = new FactData();
                    factData.setFormat("rate");
                    globalDataClass.getFactList().add(currentItemPosition + 2, factData);
                    factAdapter.notifyItemInserted(currentItemPosition + 2);
                }

            }
            if (liked == 15) {
                if (!SharedPrefShare.getShared(context)) {
                    FactData factData = new FactData();
                    factData.setFormat("share");
                    globalDataClass.getFactList().add(currentItemPosition + 2, factData);
                    factAdapter.notifyItemInserted(currentItemPosition + 2);
                }

            }

        }
    }

    @Override
    public void onUnLikeEvent() {
        Log.d(TAG, "OnUnlike called");
        // Unlikes lower the same count, so the card thresholds count net likes.
        liked--;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set to null so callbacks that arrive later skip host calls and the first-page drop check
        // in loadData can tell the fragment has gone.
        factContentFragmentListener = null;
        // A running first fetch is dropped when it arrives (see loadData), so the flag is
        // released for the fragment that takes this one's place to fetch again.
        if (GlobalDataClass.getInstance().getFactList() == null) {
            GlobalDataClass.getInstance().setFactLoading(false);
        }
    }

    /**
     * Called from Firebase callbacks that can arrive after the fragment has left its activity;
     * isAdded guards the inflater and toast use. The toast uses a custom layout and sits 200
     * pixels above the bottom edge.
     */
    private void customToast() {
        if (isAdded()) {
            View layout = getLayoutInflater().inflate(R.layout.custom_toast, null, false);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

    }


}
