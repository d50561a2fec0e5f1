/*
 * Shows a user's saved facts as a vertical list that snaps one item per swipe, fetching them a
 * page at a time from Firebase and mixing in native ad slots and rate/share prompts. Each page
 * reads up to 13 saved entries under user-saved, uid and language, ending at a time cursor. It
 * then looks up each entry's fact under the language's fact node and publishes the page once the
 * lookups have all answered. Scrolling drives both the next page fetch and new ad requests, while
 * userFactLoading and isAdLoading gate the scroll-triggered requests. setupRecyclerView runs after
 * onViewCreated, whose views and database it uses.
 */
package com.pridetra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.pridetra.R;
import com.pridetra.adapter.FactAdapter;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.listeners.FactFragmentAdapterListener;
import com.pridetra.model.FactData;
import com.pridetra.model.UserContent;
import com.pridetra.utility.SharedPrefRated;
import com.pridetra.utility.SharedPrefShare;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;

public class BookmarkFactFragment extends Fragment implements FactFragmentAdapterListener,NativeAdsManager.Listener {
    private ProgressBar bottomProgress;
    private Context context;
    private GlobalDataClass globalDataClass;
    private ArrayList<FactData> userFactDataList;
    /**
     * Cursor for the next page: the time of the previous page's oldest entry, or "done" once a
     * short page showed there are no older entries; scroll loading and loadDataBookmark stop at
     * "done".
     */
    private String userLastLoadedFact;
    private RecyclerView factRecyclerView;
    private boolean userFactLoading;
    private String userUid;
    /**
     * Counts fact lookups finished for the page being loaded; each loadDataBookmark call resets it
     * to 0.
     */
    int i = 0;
    /**
     * Cursor produced by the page being loaded: the oldest entry's time when the page was full, or
     * "done" when it was the last page; it is copied into userLastLoadedFact on publish.
     */
    private String lastkey = null;
    /**
     * Page size for the saved-entry query; it is also the number of items that must remain ahead
     * before the idle handler requests more ads.
     */
    private final int userContentLoadLimit = 13;
    String placement_id = "YOUR_PLACEMENT_ID";
    FirebaseDatabase database;
    private NativeAdsManager nativeAdsManager;
    private boolean isAdLoading = false;
    /**
     * Index of the last ad placeholder inserted into the list; the next page's placeholders start
     * ITEMS_PER_AD after it.
     */
    private int lastAdAddedAt;
    /**
     * List position last visible when ads last arrived; it is subtracted from the scroll position
     * to measure progress through the current ad batch.
     */
    private int adLoadedAt;
    private int currentFactPosition;
    public int uniqueAdsCount;
    /**
     * Ad load failures so far; once it reaches 3, the idle handler requests no more ads.
     */
    private int adFailedcounter;
    int currentItemPosition;
    /**
     * Net like count, raised by likes and lowered by unlikes; the values 7 and 15 trigger prompts.
     */
    int liked;
    FactAdapter factAdapter;
    /**
     * Starting cursor from the arguments; it must be a decimal long string, because the first
     * query passes it through Long.parseLong, which throws otherwise.
     */
    private String time;


    public BookmarkFactFragment() {

    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getArguments()!=null)
        {
            userUid = getArguments().getString("uid");
            time = getArguments().getString("time");
        }
        return inflater.inflate(R.layout.fragment_bookmark_fact, container, false);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adLoadedAt=0;
        lastAdAddedAt=0;
        factRecyclerView = view.findViewById(R.id.fact_recycler_view);
        bottomProgress = view.findViewById(R.id.bottom_progress);
        globalDataClass = GlobalDataClass.getInstance();
        database = FirebaseDatabase.getInstance();
        dotLoader=view.findViewById(R.id.dot_loader);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // setup user fact recycler view
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        factRecyclerView.setLayoutManager(linearLayoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(factRecyclerView);

        // When the list survived a view recreation, it is reused with a fresh adapter and ad
        // request instead of being fetched again; otherwise a first page is fetched unless one is
        // already in flight.
        if (userFactDataList != null) {
            loadFbNativeAd(10);
            factAdapter = new FactAdapter(userFactDataList, context, this,nativeAdsManager);
            factRecyclerView.setAdapter(factAdapter);
            hideDotLoader();

        } else if (!userFactLoading) {
            loadDataBookmark(userUid,time);
        }

        factRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Items scrolled since the last ad batch arrived, e.g. last visible 30 with ads
                // loaded at 22 gives 8.
                currentFactPosition = currentItemPosition - adLoadedAt;
                // The next page is requested only when exactly 4 items remain from the last
                // visible one, e.g. size 17 at position 13, and not after "done" or while a load
                // runs.
                if (userFactDataList != null && userFactDataList.size() - currentItemPosition == 4 && !userLastLoadedFact.equalsIgnoreCase("done") && !userFactLoading) {
                    bottomProgress.setVisibility(View.VISIBLE);
                    loadDataBookmark(userUid,time);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On each scroll stop over a fact or multifact item, more ads are requested only
                // if all of these hold: fewer than 3 failures have occurred, and the reader has
                // moved past the items the loaded unique ads cover (uniqueAdsCount times
                // ITEMS_PER_AD). In addition, no request may be pending, and at least 13 items
                // must remain ahead.
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    FactData factData=userFactDataList.get(currentItemPosition);
                    String format=factData.getFormat();
                    if(format.equalsIgnoreCase("fact") || format.equalsIgnoreCase("multifact")) {
                        if (adFailedcounter < 3) {
                            if (currentFactPosition > uniqueAdsCount * FactAdapter.ITEMS_PER_AD) {
                                if (!isAdLoading) {
                                    if (userFactDataList.size() - currentItemPosition >= userContentLoadLimit) {
                                        loadFbNativeAd(10);
                                    } else {
                                        Log.d("TAG", "size comparison" + userFactDataList.size() + "-" + currentItemPosition + "<" + userContentLoadLimit);
                                    }
                                } else {
                                    Log.d("TAG", "ad  is loading");
                                }
                            } else {
                                Log.d("TAG", "position comparison" + currentFactPosition + "<" + uniqueAdsCount + "*5");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches one page, resetting the per-page counter and cursor, and keeps userFactLoading true
     * until the page is published, comes back empty, or the query fails.
     */
    private void loadDataBookmark(final String userUid, String time) {
        Log.d("TAG","time"+time);
        lastkey = null;
        i = 0;
        userFactLoading = true;
        Query query;
        // Saved entries live under user-saved, then uid, then the current fact language; their
        // keys double as fact keys under the language's fact node.
        DatabaseReference databaseReference = database.getReference("user-saved").child(userUid).child(globalDataClass.getFactLanguage());

        if (userFactDataList == null) {
            // limitToLast with endAt returns the up to 13 newest entries whose time is at or
            // before the cursor, in ascending order; the first page uses the time argument as that
            // cursor.
            query = databaseReference.orderByChild("time").limitToLast(userContentLoadLimit).endAt(Long.parseLong(time));
            this.userUid = userUid;
        } else {
            if(userLastLoadedFact.equalsIgnoreCase("done"))
            {
                return;
            }

            // Later pages end at the previous page's oldest time, and because endAt is inclusive,
            // that held-back entry comes back as this page's newest. Example: 13 entries return,
            // 12 are shown and the oldest time T is kept; the next query endAt(T) shows T.
            query = databaseReference.orderByChild("time").limitToLast(userContentLoadLimit).endAt(Long.parseLong(userLastLoadedFact));
        }

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    final ArrayList<FactData> moreDataList = new ArrayList<>();
                    // Entries arrive ascending by time, so the first one is the oldest saved entry.
                    final String oldestKey = dataSnapshot.getChildren().iterator().next().getKey();
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        if (data.getValue() != null) {
                            // Gson turns the snapshot's value tree into UserContent, and the
                            // snapshot key is copied in so the matching fact can be looked up.
                            Gson gson = new Gson();
                            JsonElement jsonElement = gson.toJsonTree(data.getValue());
                            final UserContent userContent = gson.fromJson(jsonElement, UserContent.class);
                            userContent.setKey(data.getKey());
                            database.getReference(globalDataClass.getFactLanguage()).child("fact").child(userContent.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@Nullable DataSnapshot snapshot) {
                                    // snapshot is null when the lookup was refused (onCancelled).
                                    boolean shown = snapshot != null && snapshot.exists();
                                    // i counts finished fact lookups for the current page,
                                    // missing or refused facts included. The oldest saved entry
                                    // decides whether the page is full, and the page is
                                    // published only once i equals the number of saved
                                    // entries returned.
                                    if (userContent.getKey().equals(oldestKey)) {
                                        if (dataSnapshot.getChildrenCount() >= userContentLoadLimit) {
                                            // full page: this entry becomes the cursor for the next page and is not shown now
                                            i++;
                                            lastkey = userContent.getTime();
                                            shown = false;
                                        } else {
                                            i++;
                                            // A short page means no older entries exist, so the
                                            // cursor becomes "done" and further loads stop.
                                            lastkey = "done";
                                        }
                                    } else {
                                        i++;
                                    }

                                    if (shown) {
                                        Gson gson = new Gson();
                                        JsonElement jsonElement = gson.toJsonTree(snapshot.getValue());

                                        FactData factData = gson.fromJson(jsonElement, FactData.class);
                                        Log.d("TAG", "" + snapshot.getValue());
                                        // The fact's database key is stored on FactData so each
                                        // adapter item carries it.
                                        factData.setKey(snapshot.getKey());
                                        moreDataList.add(factData);
                                    }
                                    Log.d("TAG", "this call done loading" + userContentLoadLimit + "  " + i + lastkey);
                                    // Lookups can finish in any order, so only the call that
                                    // brings i to the entry count publishes the page; reversing
                                    // then puts the newest fact first.
                                    if (i == dataSnapshot.getChildrenCount()) {
                                        Log.d("TAG", "this call done loading" + userContentLoadLimit + "  " + i);
                                        Collections.reverse(moreDataList);
                                        if (userFactDataList == null) {
                                            userLastLoadedFact = lastkey;
                                            userFactDataList = moreDataList;
                                            // The first page gets ad placeholders from index 4
                                            // plus a batch request for 10 ads; later pages
                                            // continue the ad spacing from the last placeholder.
                                            addFbNativeAd(4);
                                            loadFbNativeAd(10);
                                        } else {
                                            userLastLoadedFact = lastkey;
                                            userFactDataList.addAll(moreDataList);
                                            addFbNativeAd(lastAdAddedAt + FactAdapter.ITEMS_PER_AD);
                                        }
                                        hideDotLoader();
                                        // The adapter is created on the first published page when
                                        // setupRecyclerView found no list; later pages only notify
                                        // it of the change.
                                        if (factAdapter == null) {
                                            factAdapter = new FactAdapter(userFactDataList, context, BookmarkFactFragment.this,nativeAdsManager);
                                            factRecyclerView.setAdapter(factAdapter);
                                        }

                                        factAdapter.notifyDataSetChanged();
                                        bottomProgress.setVisibility(View.GONE);
                                        userFactLoading = false;

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    // A refused lookup still counts toward the page, as a missing fact does.
                                    onDataChange(null);
                                }
                            });

                        }

                    }
                } else {
                    // No saved entries: nothing to look up, so the loaders are released here.
                    hideDotLoader();
                    bottomProgress.setVisibility(View.GONE);
                    userFactLoading = false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A refused saved-entry query releases the loaders and clears the loading flag so
                // that scrolling can try again.
                Log.d("TAG", "onDataChange: video fragment : Error " + databaseError.getMessage());
                hideDotLoader();
                bottomProgress.setVisibility(View.GONE);
                userFactLoading = false;
            }
        });

    }

    /**
     * Replaces the ads manager with a new one asking for adCount ads; isAdLoading stays true until
     * onAdsLoaded or onAdError runs on this fragment.
     */
    private void loadFbNativeAd(int adCount) {
        isAdLoading = true;
        nativeAdsManager = new NativeAdsManager(context, placement_id, adCount);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        Log.d("TAG","ad request is sent from bookmark fact fragment");
    }

    /**
     * Inserts a "fan" placeholder at index and then every ITEMS_PER_AD positions while inside the
     * list, measured against the growing size. Example with a spacing of 5 and 12 facts: it
     * inserts at 4 (size 13) and at 9 (size 14), then stops at 14, leaving lastAdAddedAt at 9.
     */
    private void addFbNativeAd(int index) {
        for(int i=index;i<userFactDataList.size();i=i+FactAdapter.ITEMS_PER_AD)
        {
            FactData factData=new FactData();
            factData.setFormat("fan");
            userFactDataList.add(i,factData);
            lastAdAddedAt=i;
        }
    }


    @Override
    public void onAdsLoaded() {
        uniqueAdsCount=nativeAdsManager.getUniqueNativeAdCount();
        Log.d("TAG","unique ads loaded by native ads manager"+nativeAdsManager.getUniqueNativeAdCount());
        Log.d("TAG","ad loaded");
        isAdLoading = false;
        adLoadedAt = currentItemPosition;
        if (factAdapter != null) {
            factAdapter.updateNativeAdmanager(nativeAdsManager);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        // Each failure frees the next request and counts toward the limit of 3.
        isAdLoading = false;
        adFailedcounter++;
        Log.d("TAG","ads manager failed to load ad in Bookmark Fact Fragment");
    }

    @Override
    public void onLikeEvent() {
        // Prompts go two items past the last visible one, so the guard keeps that index inside the
        // list; the 7th net like adds a rate card unless rating was recorded, and the 15th adds a
        // share card unless sharing was recorded.
        if(currentItemPosition<userFactDataList.size()-2) {
            liked = liked + 1;
            if (liked == 7 && !SharedPrefRated.getRated(context)) {
                FactData factData = new FactData();
                factData.setFormat("rate");
                userFactDataList.add(currentItemPosition + 2, factData);
                factAdapter.notifyItemInserted(currentItemPosition + 2);
            }
            if (liked == 15 && !SharedPrefShare.getShared(context)) {
                FactData factData = new FactData();
                factData.setFormat("share");
                userFactDataList.add(currentItemPosition + 2, factData);
                factAdapter.notifyItemInserted(currentItemPosition + 2);

            }
        }

    }

    @Override
    public void onUnLikeEvent() {
        // Unlikes lower the same count, so the 7 and 15 thresholds apply to likes minus unlikes.
        liked=liked-1;
    }

    private RelativeLayout dotLoader;
    /**
     * Called after a page is published, when no saved entries exist, and when the saved-entry
     * query fails.
     */
    private void hideDotLoader() {

        dotLoader.setVisibility(View.GONE);
    }

    @Override
    public void onAdFailedToLoad(int code) {

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
