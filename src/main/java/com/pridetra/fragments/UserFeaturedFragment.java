/*
 * Shows one user's entries from the Firebase path user-fact/<uid>/<language> in a grid and pages
 * backwards through them by key as the user scrolls. Each answer is turned into UserContent
 * objects with Gson and put newest first. On wide screens, banner AdViews are inserted into the
 * same list. The uid arrives as an argument in onCreateView, the views are bound in onViewCreated,
 * and onActivityCreated sets up the grid and the scroll listener that calls loadData. The
 * isLoading flag and the lastLoadedContentKey cursor are shared between the listener and the query
 * callback, so only one page is requested at a time.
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

import com.pridetra.R;
import com.pridetra.adapter.UserSavedAdapter;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.UserContent;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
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

public class UserFeaturedFragment extends Fragment  {


    /**
     * These views are bound again each time the view is rebuilt, while the list, adapter and
     * cursor below stay with the fragment instance.
     */
    RecyclerView recyclerView;
    /**
     * This is the owner whose entries are read. It is set only from the "uid" argument, and while
     * it is null loadData only logs.
     */
    String  uid;
    UserSavedAdapter userSavedAdapter;
    RelativeLayout featuredProgress;
    ProgressBar featuredProgressBottom;

    /**
     * Holds the key of the oldest child of the latest page, which endAt uses for the next page. It
     * is "done" once a page came back short and null before the first page or after an empty one.
     * The scroll listener loads more only while it is neither.
     */
    private String lastLoadedContentKey;

    private int currentItemPosition;

    /**
     * Sets the spacing of inserted banners. The 15 is overwritten in onActivityCreated with the
     * same resource count that is used as the page size.
     */
    public int ITEMS_PER_AD = 15;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Holds the grid rows, a mix of UserContent entries and AdView banners in newest-first order.
     * It stays null until the first page arrives.
     */
    private ArrayList<Object> userContentArrayList;
    /**
     * Is true from the moment a query is built until its answer is handled, so scroll events
     * cannot start a second request meanwhile.
     */
    private boolean isLoading;
    private GlobalDataClass globalDataClass;



    public UserFeaturedFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
             uid = getArguments().getString("uid");
        }
        globalDataClass=GlobalDataClass.getInstance();
        return inflater.inflate(R.layout.fragment_user_featured, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        featuredProgress=view.findViewById(R.id.featured_progress);
        featuredProgressBottom=view.findViewById(R.id.featured_progress_bottom);
        recyclerView=view.findViewById(R.id.featured_recyclerview);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ITEMS_PER_AD=globalDataClass.getApplicationContext().getResources().getInteger(R.integer.load_item_count_user);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), globalDataClass.getApplicationContext().getResources().getInteger(R.integer.user_saved_grid_count));
                recyclerView.setLayoutManager(layoutManager);

        FirebaseAuth.getInstance().getCurrentUser();



        // A rebuilt view gets the list already loaded; otherwise the first page is requested
        // unless it is already on its way.
        if(userSavedAdapter!=null){
            recyclerView.setAdapter(userSavedAdapter);
            featuredProgress.setVisibility(View.GONE);
        }
        else if(!isLoading){
            loadData();
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItemPosition=layoutManager.findLastVisibleItemPosition();
                Log.d("TAG", "OnScrolled"+ currentItemPosition+"  /  "+(userContentArrayList.size()-1));

                // A page is requested only when the last visible position equals the last index of
                // the combined list, banners included. For example, with 24 rows, index 23 is the
                // trigger.
                if(currentItemPosition==userContentArrayList.size()-1){
                    Log.d("TAG", "Readhed to end"+ currentItemPosition);
                    if(lastLoadedContentKey!=null && !lastLoadedContentKey.equalsIgnoreCase("done") && !isLoading) {
                        featuredProgressBottom.setVisibility(View.VISIBLE);
                        loadData();
                    }
                }
            }
        });

    }
    private void loadData(){
        FirebaseDatabase database=FirebaseDatabase.getInstance();

        if(uid!=null){
            DatabaseReference userFactRef= database.getReference("user-fact").child(uid).child(globalDataClass.getFactLanguage());
            Query query = null;
            isLoading=true;
            if(userContentArrayList==null){
                // The first page is the newest N children by key, where N is load_item_count_user.
                query=userFactRef.orderByKey().limitToLast(globalDataClass.getApplicationContext().getResources().getInteger(R.integer.load_item_count_user));
            }
            else if (lastLoadedContentKey==null){


            }
            else if(lastLoadedContentKey.equalsIgnoreCase("done")){
                return;
            }
            else if(!lastLoadedContentKey.equalsIgnoreCase(null)) {
                // Later pages are the N children at or before the cursor key, so the cursor child
                // comes back as the newest of them.
                query=userFactRef.orderByKey().limitToLast(globalDataClass.getApplicationContext().getResources().getInteger(R.integer.load_item_count_user)).endAt(lastLoadedContentKey);
            }
            if(query!=null){


                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ArrayList<Object> factArrayList=new ArrayList<>();
                        int i=0;String  lastKey=null;
                        for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // On a full page the oldest child is only kept as the cursor for the next page
                            if(i==0){
                                // Example with N = 10 and keys k1..k10 returned in ascending
                                // order: k1 becomes the cursor and k2..k10 are shown. The next
                                // query, endAt(k1), returns k1 as its newest child, so k1 is shown
                                // then and nothing is repeated. A short page keeps every child and
                                // stores "done".
                                if(dataSnapshot.getChildrenCount()>=globalDataClass.getApplicationContext().getResources().getInteger(R.integer.load_item_count_user)){
                                    i++;
                                    lastKey = snapshot.getKey();
                                    Log.d("TAG", "Last key"+lastKey);
                                    continue;
                                }
                                else {
                                    i++;
                                    lastKey="done";
                                }

                            }
                            Gson gson=new Gson();
                            JsonElement element = gson.toJsonTree(snapshot.getValue());

                            UserContent userContent = gson.fromJson(element, UserContent.class);

                            userContent.setKey(snapshot.getKey());
                            factArrayList.add(userContent);

                        }
                        // Children arrive in ascending key order, so reversing puts the newest
                        // first.
                        Collections.reverse(factArrayList);
                        if(userContentArrayList==null){
                            lastLoadedContentKey=lastKey;
                            userContentArrayList=factArrayList;
                            if(isAdded()&& displayAd()){
                                // The banner pass for the first page starts at index 1, so the
                                // newest entry stays on top.
                                addBannerAds(1);
                            }

                        }
                        else {
                            lastLoadedContentKey=lastKey;
                            int previousListSize=userContentArrayList.size();
                            userContentArrayList.addAll(factArrayList);
                            if(isAdded()&& displayAd()){
                                // Only the appended range is scanned, starting at the old size, so
                                // banners that are already placed are not spaced again.
                                addBannerAds(previousListSize);
                            }
                        }
                        if(userSavedAdapter==null){
                            userSavedAdapter=new UserSavedAdapter(getContext(),factArrayList,uid,1);
                            recyclerView.setAdapter(userSavedAdapter);
                        }
                        // The adapter is notified on every page, including the first, after the
                        // list has been extended.
                        userSavedAdapter.notifyDataSetChanged();
                        featuredProgress.setVisibility(View.GONE);
                        featuredProgressBottom.setVisibility(View.GONE);
                        isLoading=false;

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A failed page hides the progress views and lets a later scroll try again.
                        Log.d("TAG", databaseError.getMessage());
                        featuredProgress.setVisibility(View.GONE);
                        featuredProgressBottom.setVisibility(View.GONE);
                        isLoading=false;
                    }
                });

            }
        }
        else {
            Log.d("TAG", "uid is null");
        }

    }

    /**
     * Inserts banners from startIndex every ITEMS_PER_AD positions. The size is read again after
     * each insert, so the positions count the banners too. For example, with ITEMS_PER_AD = 10,
     * startIndex 1 and 25 entries, banners land at 1, 11 and 21, and the list grows to 28. An
     * empty list gets a single banner.
     */
    private void addBannerAds(int startIndex) {
        if(userContentArrayList.size()==0){
            AdView adView = new AdView(globalDataClass.getApplicationContext());
            adView.setAdSize(new AdSize(120, 120));
            adView.setAdUnitId(AD_UNIT_ID);

            userContentArrayList.add(adView);

        }
        else {
            for (int i = startIndex; i <  userContentArrayList.size(); i=i + ITEMS_PER_AD) {
                AdView adView = new AdView(globalDataClass.getApplicationContext());
                adView.setAdSize(new AdSize(120, 120));
                adView.setAdUnitId(AD_UNIT_ID);
                userContentArrayList.add(i, adView);
            }
        }

    }


    /**
     * Shows banners based on the display's real width in pixels: a screen 1080 pixels wide shows
     * them, one 480 pixels wide does not. With no window service, no ads are shown.
     */
    private boolean displayAd(){
        boolean value=false;
        WindowManager wm = (WindowManager) globalDataClass.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point=new Point();
            display.getRealSize(point);
            if(point.x>=600){
                value=true;
            }
        }
        return value;
    }
    }
