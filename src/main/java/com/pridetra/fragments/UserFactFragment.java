/*
 * Shows the facts listed for a user under user-fact in the current language as a vertically
 * snapping feed of one item per page, loading them newest first in pages of 13 index entries as
 * the user nears the end. Each index entry starts its own lookup of the fact body, and a page is
 * published only after every lookup has returned, counted in the shared field i. Facebook native
 * ad placeholders are inserted every ITEMS_PER_AD positions, and new NativeAdsManager batches are
 * requested as the user scrolls past the ads already received. Likes can add rate and share cards
 * two positions ahead.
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

import java.util.ArrayList;
import java.util.Collections;

/**
 * The fragment receives the adapter's like callbacks and the ads manager's results, so both report
 * back into the same fields that the scroll listener reads.
 */
public class UserFactFragment extends Fragment implements FactFragmentAdapterListener, NativeAdsManager.Listener {
    private RecyclerView factRecyclerView;
    private ProgressBar bottomProgress;

    /**
     * Last visible position, shared by the scroll listener, onAdsLoaded and onLikeEvent.
     */
    int currentItemPosition;

    /**
     * adLoadedAt is the position the user had reached when the latest ad batch arrived; adAddedAt
     * is the index of the most recently inserted ad placeholder and sets where the next page's
     * placeholders start.
     */
    private int adLoadedAt, adAddedAt;

    public static final int ITEMS_PER_AD = 5;
    /**
     * Number of distinct ads in the latest batch; the next batch is requested only after the user
     * has moved more than uniqueAdsCount * ITEMS_PER_AD positions past adLoadedAt.
     */
    public int uniqueAdsCount;
    /**
     * Cursor built while a page is in flight; it is copied to userLastLoadedFact once that page is
     * published.
     */
    private String lastkey = null;

    /**
     * Index entries per query, and also the minimum number of items that must remain below the
     * current one before an ad batch is requested.
     */
    private final int userContentLoadLimit = 13;

    private Context context;
    private String userUid;

    FirebaseDatabase database;

    private GlobalDataClass globalDataClass;

    private RelativeLayout dotLoader;
    FactAdapter factAdapter;

    //Ad
    String placement_id = "YOUR_PLACEMENT_ID";
    private NativeAdsManager nativeAdsManager;
    /**
     * Counts failed ad batches; once it reaches three, scroll-driven ad requests stop.
     */
    private int adFailedcounter;
    /**
     * Counts this page's fact lookups that returned, found, missing or refused; reset at the start
     * of each page.
     */
    int i = 0;

    /**
     * Facts and card entries in display order (the formats set here are fan, rate and share); it
     * stays null until the first page is published.
     */
    private ArrayList<FactData> userFactDataList;

    private boolean userFactLoading;

    /**
     * Visible position measured from adLoadedAt, that is, the distance travelled since the latest
     * ad batch arrived.
     */
    private int currentFactPosition;
    /**
     * Inclusive end key for the next query, or "done" after a short page.
     */
    private String userLastLoadedFact;
    /**
     * True while a NativeAdsManager batch is in flight, so a second request is not started.
     */
    private boolean isAdLoading = false;
    /**
     * Key from the arguments at which the first page ends; the first query reads up to and
     * including it.
     */
    private String key;

    @Override
    public void onAttach(Context context) {
        // Stored for the layout manager, adapter and ads manager, which are created later.
        this.context = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            userUid = getArguments().getString("uid");
            key = getArguments().getString("key");
        }
        return inflater.inflate(R.layout.fragment_user_fact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both ad position markers restart at zero whenever the view is created.
        adLoadedAt = 0;
        adAddedAt = 0;
        factRecyclerView = view.findViewById(R.id.fact_recycler_view);
        bottomProgress = view.findViewById(R.id.bottom_progress);
        globalDataClass = GlobalDataClass.getInstance();
        database = FirebaseDatabase.getInstance();

        dotLoader = view.findViewById(R.id.dot_loader);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    /**
     * Snapping makes each item fill one page. A kept list is shown again with a new adapter and a
     * new ad batch request; otherwise the first page is requested. The scroll listener then drives
     * both paging and ad requests.
     */
    private void setupRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        factRecyclerView.setLayoutManager(linearLayoutManager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(factRecyclerView);

        if (userFactDataList != null) {

            // The new manager is created before the adapter so the adapter is built with it; its
            // ads arrive later through onAdsLoaded, which hands the manager to the adapter again.
            loadFbNativeAd(10);


            factAdapter = new FactAdapter(userFactDataList, context, this, nativeAdsManager);
            factRecyclerView.setAdapter(factAdapter);
            hideDotLoader();

        }else {
            if (!userFactLoading) {
                loadDataUser(userUid, key);
            }

        }
        factRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                currentFactPosition = currentItemPosition - adLoadedAt;


                if (userFactDataList != null) {


                    // Equality means a page is requested when exactly four items remain counted
                    // from the last visible one: with 20 items, at position 16.
                    if (userFactDataList.size() - currentItemPosition == 4) {
                        if (!userLastLoadedFact.equalsIgnoreCase("done")) {
                            if (!userFactLoading) {
                                bottomProgress.setVisibility(View.VISIBLE);
                                loadDataUser(userUid,key);
                            }

                        }


                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //loading ad on scroll state changed
                if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Only resting on a fact or multifact item can trigger an ad request.
                        String format = userFactDataList.get(currentItemPosition).getFormat();
                        if (format.equalsIgnoreCase("fact") || format.equalsIgnoreCase("multifact")) {
                            if (adFailedcounter < 3) {
                                // Example: with 3 unique ads, the user must be more than 15
                                // positions past where that batch arrived.
                                if (currentFactPosition > (uniqueAdsCount * ITEMS_PER_AD)) {
                                    if (isAdLoading == false) {
                                        if (userFactDataList.size() - currentItemPosition >= userContentLoadLimit) {
                                            Log.d("TAG", userFactDataList.size() + "-" + currentItemPosition);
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
            }
        });
        
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so one must
     * exist.
     */
    public UserFactFragment() {

    }

    /**
     * Resets the page counter and cursor, then reads up to userContentLoadLimit index entries by
     * key. The read ends at endKey on the first load and at userLastLoadedFact afterwards. endAt
     * is inclusive, so the entry held back from the previous page returns as the newest one of
     * this page.
     */
    private void loadDataUser(String uid, final String endKey) {
        Log.d("TAG","time"+endKey);
        lastkey = null;
        i = 0;
        userFactLoading = true;
        DatabaseReference factRef = database.getReference("user-fact").child(uid).child(globalDataClass.getFactLanguage());
        Query query =null;
        if (userFactDataList == null) {// when it is first time load

            query = factRef.orderByKey().limitToLast(userContentLoadLimit).endAt(endKey);
            userUid = uid;


        }else {
            if (userLastLoadedFact.equalsIgnoreCase("done")) {
                return;// no older facts left
            }
            query = factRef.orderByKey().limitToLast(userContentLoadLimit).endAt(userLastLoadedFact);
        }

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshotUser) {
                if (dataSnapshotUser.exists()) {
                    final ArrayList<FactData> moreDataList = new ArrayList<>();
                    // Entries arrive ascending by key, so the first one is the oldest.
                    final String oldestKey = dataSnapshotUser.getChildren().iterator().next().getKey();
                    for (DataSnapshot snapshotUser : dataSnapshotUser.getChildren()) {
                        if (snapshotUser.getValue() != null) {
                            Gson gson = new Gson();
                            // The value is round-tripped through a Gson JSON tree, but only the
                            // key taken from the snapshot is used after this.
                            UserContent userContent = gson.fromJson(gson.toJsonTree(snapshotUser.getValue()), UserContent.class);
                            userContent.setKey(snapshotUser.getKey());
                            // Each entry needs its own fact lookup, and the lookups may return in
                            // any order. The oldest entry, not the first lookup to return, decides
                            // the next page's end point.
                            database.getReference(globalDataClass.getFactLanguage()).child("fact").child(userContent.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@Nullable DataSnapshot dataSnapshot) {
                                    // dataSnapshot is null when the lookup was refused (onCancelled).
                                    boolean shown = dataSnapshot != null && dataSnapshot.exists();
                                    if (userContent.getKey().equals(oldestKey)) {// to initialize last loaded key
                                        // On a full page the oldest entry is held back and its key
                                        // becomes the next page's end point. On a short page it is
                                        // kept, and "done" ends paging.
                                        if (dataSnapshotUser.getChildrenCount() >= userContentLoadLimit) {
                                            // Example: with 13 entries, the oldest key becomes the
                                            // cursor and its fact is not added, so at most 12
                                            // facts are published; with 8 entries, all found facts
                                            // are kept and paging ends.
                                            lastkey= userContent.getKey();
                                            i++;
                                            shown = false;
                                        }else {
                                            lastkey ="done";
                                            i++;
                                        }

                                    }else {
                                        i++;
                                    }
                                    if (shown) {
                                        Gson gson = new Gson();
                                        // Parsed only when the lookup found a value; the fact
                                        // takes its key from the lookup snapshot.
                                        FactData factData = gson.fromJson(gson.toJsonTree(dataSnapshot.getValue()), FactData.class);
                                        Log.d("TAG",""+dataSnapshot.getValue());
                                        factData.setKey(dataSnapshot.getKey());

                                        moreDataList.add(factData);
                                    }
                                    Log.d("TAG","this call done loading"+userContentLoadLimit +"  "+i+ lastkey);
                                    // A page is published once every entry's lookup has
                                    // returned; each lookup, found, missing or refused, held
                                    // back or not, counts once in i.
                                    if (i == dataSnapshotUser.getChildrenCount()) {
                                        Log.d("TAG","this call done loading"+userContentLoadLimit +"  "+i);
                                        Collections.reverse(moreDataList);//final array list that will be added to main data list
                                        if (userFactDataList == null) {//if it is first time
                                            userLastLoadedFact = lastkey;

                                            userFactDataList = moreDataList;

                                            // Placeholders on the first page start at index 4 and
                                            // then follow every ITEMS_PER_AD: with 12 facts, they
                                            // go in at 4 (size 13) and 9 (size 14), leaving
                                            // adAddedAt at 9.
                                            addFbNativeAd(4);
                                            // The first ad batch is requested only after the first
                                            // page exists.
                                            loadFbNativeAd(10);


                                        }else {
                                            userLastLoadedFact = lastkey;

                                            userFactDataList.addAll(moreDataList);

                                            // Continues the spacing from the last placeholder:
                                            // after the example above, 12 more facts bring the
                                            // size to 26, and placeholders go in at 14, 19 and 24.
                                            addFbNativeAd(adAddedAt + ITEMS_PER_AD);

                                        }
                                        hideDotLoader();
                                        // Created once and given the shared list object, so later
                                        // appends need only a notify.
                                        if (factAdapter == null) {
                                            factAdapter = new FactAdapter(userFactDataList, context, UserFactFragment.this, nativeAdsManager);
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
                    // No entries: nothing to look up, so the loaders are released here.
                    hideDotLoader();
                    bottomProgress.setVisibility(View.GONE);
                    userFactLoading = false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("TAG", "onDataChange: video fragment : Error " + databaseError.getMessage());
                hideDotLoader();
                bottomProgress.setVisibility(View.GONE);
                userFactLoading = false;
            }
        });
    }

    /**
     * Replaces the previous manager with a new one for adCount ads; onAdsLoaded later records its
     * unique count and passes it to the adapter.
     */
    private void loadFbNativeAd(int adCount) {
        isAdLoading = true;
        nativeAdsManager = new NativeAdsManager(context, placement_id, adCount);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        Log.d("TAG","ad request is sent from user fact fragment");

    }

    /**
     * Inserts a FactData with format "fan" as an ad slot at startIndex and then every ITEMS_PER_AD
     * positions while the index stays inside the list, which grows with each insert; returns how
     * many slots were inserted.
     */
    private int addFbNativeAd(int startIndex) {

        int counter = 0;
        int index = startIndex;
        while (index < userFactDataList.size()) {

            FactData factData = new FactData();
            factData.setFormat("fan");
            userFactDataList.add(index, factData);
            counter++;
            adAddedAt = index;// it will always have value of index where the ad is inserted recently
            index+=ITEMS_PER_AD;
        }
        return counter;
    }
    @Override
    public void onAdsLoaded() {
        // Records the batch size and the position at which the batch arrived, which restarts the
        // distance that currentFactPosition measures.
        uniqueAdsCount = nativeAdsManager.getUniqueNativeAdCount();
        Log.d("TAG", "unique ads loaded by native ads manager" + nativeAdsManager.getUniqueNativeAdCount());

        Log.d("TAG","ad loaded");
        isAdLoading = false;
        adLoadedAt = currentItemPosition;

        if (factAdapter != null) {
            factAdapter.updateNativeAdmanager(nativeAdsManager);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        // A failure frees the request flag and counts toward the three-failure stop.
        isAdLoading = false;
        adFailedcounter++;
        Log.d("TAG", "ads manager failed to load ad"+adError.getErrorMessage()+adError.getErrorCode() +" in User Fact Fragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAdFailedToLoad(int code) {
    }

    /**
     * Running count of likes minus unlikes; its exact values choose when the rate and share cards
     * are inserted.
     */
    int liked;



    @Override
    public void onLikeEvent() {
        // The card goes two positions below the last visible item, so the list must reach that
        // far: with 10 items, only positions up to 7 count a like.
        if (currentItemPosition < userFactDataList.size()-2) {
            liked++;
            // Exact match: the rate card is offered each time the count becomes 7, unless
            // SharedPrefRated reports true.
            if (liked == 7 ) {
                if (!SharedPrefRated.getRated(context)) {
                    FactData factData = new FactData();
                    factData.setFormat("rate");
                    userFactDataList.add(currentItemPosition+2, factData);
                    factAdapter.notifyItemInserted(currentItemPosition+2);
                    if (currentItemPosition+2 <= adAddedAt) {// the last placeholder moved down one
                        adAddedAt++;
                    }
                }

            }
            // The share card uses the same placement when the count becomes 15, unless
            // SharedPrefShare reports true.
            if (liked == 15) {
                if (!SharedPrefShare.getShared(context)){
                    FactData factData = new FactData();
                    factData.setFormat("share");
                    userFactDataList.add(currentItemPosition+2, factData);
                    factAdapter.notifyItemInserted(currentItemPosition+2);
                    if (currentItemPosition+2 <= adAddedAt) {// the last placeholder moved down one
                        adAddedAt++;
                    }
                }

            }
        }

    }

    @Override
    public void onUnLikeEvent() {
        // Decrements without the position check that likes go through.
        liked--;
    }



    /**
     * Hides the dot loader once a page, an empty result or an error has come back, or when a kept
     * list is shown again.
     */
    private void hideDotLoader() {
        dotLoader.setVisibility(View.GONE);

    }

}
