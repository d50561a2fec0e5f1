/*
 * Shows a user's saved items for the current fact language in a grid, newest first, and loads them
 * from Firebase one page at a time as the user scrolls to the end. loadData owns the shared list
 * userContentArrayList and the paging cursor lastLoadedContentKey. Each result appends a page, may
 * insert banner placeholders through addBannerAds, and refreshes the single adapter. onCreateView
 * must run first, because it reads the uid argument and the GlobalDataClass singleton that later
 * steps use. onActivityCreated then sets up the grid, starts the first load and registers the
 * scroll listener that requests older pages.
 */
package com.pridetra.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.pridetra.R;
import com.pridetra.adapter.UserSavedAdapter;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.UserContent;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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
 * The loaded list and adapter live in fields, so when only the view is rebuilt, the existing data
 * is shown again without a new query.
 */
public class UserBookmarkFragment extends Fragment implements NativeAdListener {
    private RecyclerView bookmarkRecyclerView;
    private RelativeLayout bookmarkProgress;
    /**
     * Owner whose saved items are read; when it is null, loadData only logs and no query runs.
     */
    private String uid;
    /**
     * Holds UserContent entries and AdView placeholders in display order; it stays null until the
     * first page arrives, and loadData uses that to tell a first load from a later one.
     */
    private ArrayList<Object> userContentArrayList;
    UserSavedAdapter userSavedAdapter;

    /**
     * Last visible grid position, updated on every scroll; paging starts when it equals the final
     * index of the list.
     */
    private int currentItemPosition;

    /**
     * Time value of the entry held back from the last full page, used as the inclusive end of the
     * next query, or "done" once a page came back shorter than the page size.
     */
    private String lastLoadedContentKey;

    private ProgressBar bookmarkProgressBottom;
    /**
     * True from the start of a query until its result or error comes back, so overlapping page
     * requests are blocked.
     */
    private boolean isLoading;

    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Spacing between banner placeholders; onActivityCreated overwrites it with the same resource
     * value used as the page size.
     */
    public int ITEMS_PER_AD = 15;

    private GlobalDataClass globalDataClass;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read here, before onActivityCreated calls loadData, which needs uid.
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
        }
        // Fetched here because onActivityCreated and loadData read resources and the fact language
        // through it.
        globalDataClass = GlobalDataClass.getInstance();
        return inflater.inflate(R.layout.fragment_user_bookmark, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bookmarkRecyclerView = view.findViewById(R.id.bookmark_recyclerview);
        bookmarkProgress = view.findViewById(R.id.bookmark_progress);
        bookmarkProgressBottom = view.findViewById(R.id.bookmark_progress_bottom);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ITEMS_PER_AD = globalDataClass.getApplicationContext().getResources().getInteger(R.integer.load_item_count_user);
        // The column count comes from a resource, so the grid width can differ per device
        // configuration.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), globalDataClass.getApplicationContext().getResources().getInteger(R.integer.user_saved_grid_count));
        bookmarkRecyclerView.setLayoutManager(gridLayoutManager);

        // The first page is requested before the scroll listener exists; scroll paging stays
        // blocked until a result sets lastLoadedContentKey. A rebuilt view gets the list already
        // loaded instead.
        if (userSavedAdapter != null) {
            bookmarkRecyclerView.setAdapter(userSavedAdapter);
            bookmarkProgress.setVisibility(View.GONE);
        } else if (!isLoading) {
            loadData();
        }
        // Added on every call, after the first request; it asks for another page only when the
        // last item is visible, a cursor exists and is not "done", and no load is running.
        bookmarkRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                // Equality with the last index means the request fires when the last visible
                // position is exactly the final item; an ad placeholder at the end counts as an
                // item too.
                if (currentItemPosition == userContentArrayList.size()-1) {
                    Log.d("TAG", "Readhed to end"+currentItemPosition);
                    if (lastLoadedContentKey != null && !lastLoadedContentKey.equalsIgnoreCase("done")) {
                        if (!isLoading) {
                            bookmarkProgressBottom.setVisibility(View.VISIBLE);
                            loadData();
                        }

                    }
                }
            }
        });
    }

    /**
     * Chooses the query from the list state: with no list, the newest page ordered by time; with a
     * list, the page ending at lastLoadedContentKey, parsed as a long time value. The result comes
     * once through a single-value listener, which updates the shared list, cursor, placeholders
     * and adapter.
     */
    private void loadData() {
        Query query = null;
        if (uid != null) {
            DatabaseReference bookmarkRef = FirebaseDatabase.getInstance().getReference("user-saved").child(uid).child(GlobalDataClass.getInstance().getFactLanguage());
            isLoading = true;

            if (userContentArrayList == null) {
                query = bookmarkRef.orderByChild("time").limitToLast(globalDataClass.getApplicationContext().getResources().getInteger(R.integer.load_item_count_user));
            }else {
                if (lastLoadedContentKey != null) {
                    if (lastLoadedContentKey.equalsIgnoreCase("done")) {

                        return;
                    }
                    // endAt is inclusive, so the entry held back last time comes back as the
                    // newest item of this page.
                    query = bookmarkRef.orderByChild("time").limitToLast(globalDataClass.getApplicationContext().getResources().getInteger(R.integer.load_item_count_user)).endAt(Long.parseLong(lastLoadedContentKey));

                }
            }


            if (query != null) {
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        int i = 0;
                        final ArrayList<Object> bookmarkArrayList = new ArrayList<>();
                        String lastKey = null;
                        // Children come in ascending time order, so the first one is the oldest of
                        // the page.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Gson gson = new Gson();

                            // Converts the raw map value to UserContent by round-tripping it
                            // through a Gson JSON tree.
                            UserContent userContent = gson.fromJson(gson.toJsonTree(snapshot.getValue()), UserContent.class);
                            userContent.setKey(snapshot.getKey());
                            if (i == 0) {// on a full page the first value is only the last loaded key
                                // Example with a page size of 15: 15 children keep 14 items and
                                // store the oldest one's time as the cursor, while 9 children keep
                                // all 9 and end paging.
                                if (dataSnapshot.getChildrenCount() >= globalDataClass.getApplicationContext().getResources().getInteger(R.integer.load_item_count_user)) {
                                    lastKey = userContent.getTime();
                                    i++;
                                    continue;
                                }else {
                                    lastKey ="done";
                                    i++;
                                }
                            }
                            bookmarkArrayList.add(userContent);
                            Log.d("TAG", "llllast key" + lastKey);

                        }
                        Collections.reverse(bookmarkArrayList);// latest item will be at top
                        if (userContentArrayList == null) {// first time when list is created
                            lastLoadedContentKey = lastKey;

                            // The page list becomes the shared list itself, so it is the same
                            // object that is handed to the adapter below.
                            userContentArrayList = bookmarkArrayList;
                            if (isAdded()) {
                                if (displayAd()) {
                                    // Placeholders start at index 1, so the newest item stays
                                    // first; an empty page gets one placeholder as its only entry.
                                    addBannerAds(1);
                                }

                            }

                        }else {// older items are appended to the list
                            lastLoadedContentKey = lastKey;
                            // Taken before appending, so the first placeholder lands at the start
                            // of the new page.
                            int previousListSize = userContentArrayList.size();
                            userContentArrayList.addAll(bookmarkArrayList);
                            if (isAdded()) {
                                if (displayAd()) {
                                    addBannerAds(previousListSize);
                                }

                            }
                        }


                        if (userSavedAdapter == null) {
                            // Created only once; on the first load bookmarkArrayList is the shared
                            // list, so later appends reach the adapter through
                            // notifyDataSetChanged.
                            userSavedAdapter = new UserSavedAdapter(getContext(), bookmarkArrayList, uid, 2);
                            bookmarkRecyclerView.setAdapter(userSavedAdapter);
                        }
                        userSavedAdapter.notifyDataSetChanged();
                        // Both spinners are hidden, since this result may be the first page or a
                        // scrolled one.
                        bookmarkProgress.setVisibility(View.GONE);
                        bookmarkProgressBottom.setVisibility(View.GONE);
                        isLoading = false;
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        Log.d("TAG", databaseError.getMessage());
                        bookmarkProgress.setVisibility(View.GONE);
                        bookmarkProgressBottom.setVisibility(View.GONE);
                        isLoading = false;
                    }
                });
            }
        }else {
            Log.d("TAG","uid is null");

        }
    }

    /**
     * Inserts an AdView placeholder at previousListSize and then every ITEMS_PER_AD positions
     * while the index is inside the list, whose size grows with each insert. Example with
     * ITEMS_PER_AD 15 and 20 items, starting at 1: inserts at 1 (size 21) and at 16 (size 22); 31
     * is past the end, so there are two placeholders.
     */
    private void addBannerAds(int previousListSize) {
        if (userContentArrayList.size() == 0) {// if banner is first item
            AdView adView = new AdView(globalDataClass.getApplicationContext());
            // Each placeholder is a 120 by 120 AdView with the fixed unit id; no ad load is
            // requested here.
            adView.setAdSize(new AdSize(120, 120));
            adView.setAdUnitId(AD_UNIT_ID);
            userContentArrayList.add(adView);
        }else {
            for (int i = previousListSize; i < userContentArrayList.size(); i+= ITEMS_PER_AD) {

                final AdView adView = new AdView(globalDataClass.getApplicationContext());
                adView.setAdSize(new AdSize(120, 120));
                adView.setAdUnitId(AD_UNIT_ID);
                userContentArrayList.add(i,adView);

            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d("TAG","error in loading native banner ad"+adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("TAG","Gird Native banner ad loaded");
        if (userSavedAdapter != null) {
            userSavedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }
    private boolean displayAd() {// ads are shown only on devices at least 600 pixels wide
        WindowManager wm = (WindowManager) globalDataClass.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        if(wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // getRealSize gives the full display size in pixels, so the 600 threshold is compared
            // with the raw pixel width, not density-independent units.
            display.getRealSize(size);
            return size.x >= 600;
        } else
            return false;
    }
}
