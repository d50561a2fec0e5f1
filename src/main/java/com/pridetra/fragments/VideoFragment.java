/*
 * Shows a carousel of YouTube video entries and banner ads in a DiscreteScrollView. The scroll
 * callbacks blend each item's overlay colour to mark the centred one. The list, the paging cursor,
 * the loading flag and the carousel position are kept in GlobalDataClass rather than in this
 * fragment, so a rebuilt fragment reuses what was loaded and returns to the same item. Pages of 20
 * are read newest first from <language>/youtube, with a banner inserted every 5 rows. A new page
 * is requested when the carousel comes within 10 rows of the end. onDetach saves the position, and
 * onDestroyView rebuilds the banners and clears the loading flag.
 */
package com.pridetra.fragments;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eyalbira.loadingdots.LoadingDots;
import com.pridetra.R;
import com.pridetra.adapter.VideoAdapter;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.YoutubeVideoData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Collections;

public class VideoFragment extends Fragment implements DiscreteScrollView.ScrollListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {

    private ArgbEvaluator evaluator;
    /**
     * The centred item gets currentOverlayColor and the others get overlayColor. Items moving
     * between these states are blended by how far the scroll has gone.
     */
    private int currentOverlayColor, overlayColor;

    DiscreteScrollView videoRecyclerView;
    private GlobalDataClass globalDataClass;

    private VideoAdapter videoAdapter;
    private LoadingDots videoFragmentLoader;
    /**
     * Sets the page size. One extra child per page becomes the cursor, so a full page adds 19
     * videos.
     */
    private final int itemToLoad =20;
    public static final int ITEMS_PER_AD = 5;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private FirebaseDatabase database;
    /**
     * Holds the adapter position of the centred item. It is saved in onDetach and restored with
     * scrollToPosition when the view is rebuilt.
     */
    private int lastPosition;
    /**
     * The host activity is used for the adapter and for banners that are created while the view is
     * live.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        this.activity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        globalDataClass = GlobalDataClass.getInstance();
        database = FirebaseDatabase.getInstance();
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        evaluator = new ArgbEvaluator();
        currentOverlayColor = ContextCompat.getColor(globalDataClass.getApplicationContext(), R.color.galleryCurrentItemOverlay);
        overlayColor = ContextCompat.getColor(globalDataClass.getApplicationContext(), R.color.galleryItemOverlay);

        videoRecyclerView = view.findViewById(R.id.video_recycler_view);
        videoFragmentLoader = view.findViewById(R.id.video_fragment_loader);
        videoRecyclerView.addScrollListener(this);
        videoRecyclerView.addOnItemChangedListener(this);
        videoRecyclerView.setItemTransitionTimeMillis(150);
        videoRecyclerView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());

        // If a list is already loaded, it is shown at once at the saved position instead of being
        // fetched again.
        if(globalDataClass.getYoutubeVideoList()!=null){
            videoAdapter= new VideoAdapter(activity,getFragmentManager(), globalDataClass.getYoutubeVideoList());
            videoRecyclerView.setAdapter(videoAdapter);
            videoRecyclerView.scrollToPosition(globalDataClass.getVideoPosition());
        }

        if(globalDataClass.getYoutubeVideoList()==null) {
            // If the list is absent and a load is already flagged, none is started here and the
            // loader stays visible.
            if(!globalDataClass.isVideoLoading()) {
                loadData();
            }
        }
        else {
            videoFragmentLoader.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // Records the centred position. Holders of other classes keep their look.
        lastPosition=adapterPosition;
        if (viewHolder != null) {
            try {
                ((VideoAdapter.VideoViewHolder) viewHolder).setOverlayColor(currentOverlayColor);
            } catch (ClassCastException ignored) {

            }
        }
    }

    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {
        if (currentHolder != null && newCurrent != null) {

            // scrollPosition runs from -1 to 1 depending on direction, and its absolute value is
            // the fraction moved. At 0.5, both items show the halfway blend of the two colours.
            float newPositionOffset = Math.abs(scrollPosition);
            try {
                ((VideoAdapter.VideoViewHolder) currentHolder).setOverlayColor(interpolate(newPositionOffset, currentOverlayColor, overlayColor));
                ((VideoAdapter.VideoViewHolder) newCurrent).setOverlayColor(interpolate(newPositionOffset, overlayColor, currentOverlayColor));
            } catch (ClassCastException ignored) {

            }
        }


        // Prefetches the next page. For example, with 30 rows including banners, the next page is
        // requested when currentPosition reaches 20. Because the test is an equality, only that
        // exact position triggers it, and only while the cursor is not "done" and no load is
        // running.
        if (globalDataClass.getYoutubeVideoList() != null && ((globalDataClass.getYoutubeVideoList().size() - currentPosition) == 10)&&!globalDataClass.getLastLoadedVideo().equalsIgnoreCase("done")&& !globalDataClass.isVideoLoading()) {
            Log.d("TAG", "load data is called");
            loadData();
        }

    }

    private int interpolate(float fraction, int startValue, int endValue) {
        // ArgbEvaluator blends each ARGB channel separately: fraction 0 gives startValue and 1
        // gives endValue.
        return (int) evaluator.evaluate(fraction, startValue, endValue);
    }


    @Override
    public void onDetach() {
        // Saved here so the next instance can scroll back to the same item.
        globalDataClass.setVideoPosition(lastPosition);
        super.onDetach();

    }

    private void loadData() {

        globalDataClass.setVideoLoading(true);
        // The answer is dropped if this view is gone by then; onDestroyView lets the next one load.
        final View shownView = getView();

        // Videos are read from the youtube child of the node named by the current fact language.
        DatabaseReference videoRef = database.getReference(globalDataClass.getFactLanguage()).child("youtube");
        Query query;
        if (globalDataClass.getYoutubeVideoList() == null) {

            query =videoRef.orderByKey().limitToLast(itemToLoad);

        }
         else if (globalDataClass.getLastLoadedVideo().equalsIgnoreCase("done")) {
            return;
        } else {
            // Later pages end at the stored cursor key. That child comes back as the newest of the
            // page and is shown then, having been skipped as the cursor before.
            query = videoRef.orderByKey().limitToLast(itemToLoad).endAt(globalDataClass.getLastLoadedVideo());
        }
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (shownView != getView()) {
                    return;
                }
                // A node with no children changes nothing but ends the load and hides the loader.
                if (dataSnapshot.exists()) {

                    ArrayList<Object> videoArrayList = new ArrayList<>();

                    int i = 0;

                    String lastKey = null;
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // On a full page the oldest child is only kept as the cursor for the next page
                        if (i == 0) {
                            // Fewer than 20 children means the end has been reached: the cursor
                            // becomes "done" and every child is kept, the oldest included.
                            if (dataSnapshot.getChildrenCount() >= itemToLoad) {
                                i++;
                                lastKey = snapshot.getKey();
                                continue;
                            } else {
                                i++;
                                lastKey = "done";
                            }

                        }

                        Gson gson = new Gson();
                        JsonElement element = gson.toJsonTree(snapshot.getValue());

                        YoutubeVideoData youtubeVideoData = gson.fromJson(element, YoutubeVideoData.class);

                        videoArrayList.add(youtubeVideoData);

                    }
                    // Children arrive in ascending key order, so reversing makes the newest first.
                    Collections.reverse(videoArrayList);
                    if (globalDataClass.getYoutubeVideoList() == null) {
                        globalDataClass.setLastLoadedVideo(lastKey);
                        globalDataClass.setYoutubeVideoList(videoArrayList);

                          // Banners start at index 1, so the newest video stays first. With 19
                          // videos, they land at 1, 6, 11, 16 and 21, leaving 24 rows.
                          addBannerAds(1);


                    } else {
                        globalDataClass.setLastLoadedVideo(lastKey);
                        int previousListSize = globalDataClass.getYoutubeVideoList().size();
                        globalDataClass.getYoutubeVideoList().addAll(videoArrayList);

                            // Only the appended range is scanned, from the old size onward, so
                            // earlier banners are not spaced again.
                            addBannerAds(previousListSize);

                    }
                    globalDataClass.setVideoLoading(false);

                    // The adapter is created here only when the view opened before any list had
                    // been loaded.
                    if (videoAdapter == null) {
                        videoAdapter= new VideoAdapter(activity,getFragmentManager(),globalDataClass.getYoutubeVideoList());
                        videoRecyclerView.setAdapter(videoAdapter);
                        videoRecyclerView.scrollToPosition(globalDataClass.getVideoPosition());
                    }
                    videoAdapter.notifyDataSetChanged();
                    videoFragmentLoader.setVisibility(View.GONE);


                } else {
                    globalDataClass.setVideoLoading(false);
                    videoFragmentLoader.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("TAG", "onDataChange: video fragment : Error "+databaseError.getMessage() );
                if (shownView == getView()) {
                    globalDataClass.setVideoLoading(false);
                    videoFragmentLoader.setVisibility(View.GONE);
                }
            }
        });

    }
    private void loadBannerAds(int position){

    }
    /**
     * Inserts MEDIUM_RECTANGLE banners from startIndex every ITEMS_PER_AD positions. The size is
     * read again after each insert, so the positions count earlier banners as well.
     */
    private void addBannerAds(int startIndex) {
            for (int i = startIndex; i <  globalDataClass.getYoutubeVideoList().size(); i=i + ITEMS_PER_AD) {
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(AD_UNIT_ID);

                globalDataClass.getYoutubeVideoList().add(i, adView);
            }

    }
/**
 * Inserts one banner at startIndex and refreshes the adapter, so videoAdapter must already exist
 * when this is called.
 */
private void addSingleBannerAd(int startIndex){
    AdView adView = new AdView(activity);
    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
    adView.setAdUnitId(AD_UNIT_ID);

    globalDataClass.getYoutubeVideoList().add(startIndex, adView);
    videoAdapter.notifyDataSetChanged();
}

    /**
     * Walks the banners ITEMS_PER_AD apart. Once the banner at index reports that it loaded or
     * failed, its listener moves on to index + ITEMS_PER_AD, and the walk stops past the end of
     * the list. The item at index must be an AdView; otherwise a ClassCastException is thrown.
     */
    private void loadBannerAd(final int index) {
        if (index >= globalDataClass.getYoutubeVideoList().size()) {
            return;
        }

        Object item = globalDataClass.getYoutubeVideoList().get(index);
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
        }

        final AdView adView = (AdView) item;

// Set an AdListener on the AdView that moves on to the next banner ad
// in the items list once this one has loaded or failed.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("TAG", "banner ad loaded"+index);
                loadBannerAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous banner ad failed to load. Attempting to"
                        + " load the next banner ad in the items list.");
                loadBannerAd(index + ITEMS_PER_AD);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The list outlives this view: its banners are built anew on the application context so
        // they keep neither this Activity nor its views.
        if (globalDataClass.getYoutubeVideoList() != null) {
            for (int i = 0; i < globalDataClass.getYoutubeVideoList().size(); i++) {
                if (globalDataClass.getYoutubeVideoList().get(i) instanceof AdView) {
                    AdView adView = new AdView(globalDataClass.getApplicationContext());
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView.setAdUnitId(AD_UNIT_ID);
                    // Each banner is replaced in place, so the positions and the list size stay
                    // the same for the next adapter and for the saved position.
                    globalDataClass.getYoutubeVideoList().set(i, adView);
                }
            }
        }
        // A load for this view is dropped when it answers.
        globalDataClass.setVideoLoading(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
