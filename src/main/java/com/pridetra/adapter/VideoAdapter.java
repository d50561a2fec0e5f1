/*
 * Shows a mixed list of video entries and banner ads in a RecyclerView, choosing each row's kind
 * from the runtime class of its list element. When the adapter is attached, it computes one row
 * height from the screen, and every row created afterwards uses that height. Video rows show a
 * title and a thumbnail derived from the video URL, and tapping the thumbnail opens a player
 * activity. Ad rows host the AdView object stored in the list itself, and swap in a Facebook
 * rectangle ad if the AdMob load fails.
 */
package com.pridetra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.pridetra.R;
import com.pridetra.activities.YoutubeActivity;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.model.YoutubeVideoData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

/**
 * The backing list is shared by reference with the caller. Binding, view-type lookup and click
 * handling all index it directly, so it must stay in step with adapter notifications.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIDEO_VIEW_TYPE = 0;
    private FragmentManager fragmentManager;
    private Activity activity;
    /**
     * Holds YoutubeVideoData and AdView elements; any other element type makes getItemViewType
     * throw.
     */
    private ArrayList<Object> arrayList;
    private static final int BANNER_AD_VIEW_TYPE = 1;
    //Defining video view height as 60% of screen height at runtime  - read the item view size from the parent    onAttachedToRecyclerView

    private int itemHeight;

    /**
     * The activity is the context used to launch the player and to build Facebook ads.
     */
    public VideoAdapter(Activity activity, FragmentManager fragmentManager, ArrayList<Object> arrayList) {
        this.fragmentManager = fragmentManager;

        this.activity = activity;
        this.arrayList = arrayList;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The ad type and the fallback both inflate the banner layout. Every row gets MATCH_PARENT
        // width and itemHeight, which stays zero until onAttachedToRecyclerView has run.
        switch (viewType) {

            case VIDEO_VIEW_TYPE:
                Log.d("RECYCLE", "oncreate video adapter" + viewType);
                View videoItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_video, parent, false);
                videoItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                return new VideoViewHolder(videoItem);
            case BANNER_AD_VIEW_TYPE:
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_in_video_list, parent, false);
                adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                return new AdViewHolder(adView);
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_in_video_list, parent, false);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                return new AdViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {

            case VIDEO_VIEW_TYPE:
                Log.d("RECYCLE", "onbind video adapter" + position);

                // The id is the last path segment with any query cut off. For example, a last
                // segment of abc123?t=5 is split on the escaped question mark, giving abc123.
                String videoUrl = ((YoutubeVideoData)arrayList.get(position)).getUrl();
                String urlSegments[] = videoUrl.split("/");

                String videoId = urlSegments[urlSegments.length - 1];

                if (videoId.contains("?")) {
                    String idAndQuery[] = videoId.split("\\?");
                    videoId = idAndQuery[0];
                }

                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                videoViewHolder.videoTitle.setText(((YoutubeVideoData) arrayList.get(position)).getTitle());

                // Loads the hqdefault thumbnail image for the extracted id through the application
                // context.
                Glide.with(GlobalDataClass.getInstance().getApplicationContext())
                        .load("https://i1.ytimg.com/vi/" + videoId + "/hqdefault.jpg")
                        .into(videoViewHolder.videoThumbnail);


                // A new random color is picked on every bind, so a title can change color when its
                // row scrolls away and back.
                int[] rainbow = GlobalDataClass.getInstance().getApplicationContext().getResources().getIntArray(R.array.androidcolors);
                int androidColor = rainbow[new Random().nextInt(rainbow.length)];
                videoViewHolder.videoTitle.setTextColor(androidColor);

                break;
            case BANNER_AD_VIEW_TYPE:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // The list holds the AdView itself, so one AdView instance can move between
                // recycled containers.
                final AdView adView = (AdView) arrayList.get(position);

                final ViewGroup adCardView = (ViewGroup) adViewHolder.itemView;
                if (adView != null) {
                    // If the AdMob request fails while this ad still fills the container, the
                    // container's contents are replaced with a newly created Facebook rectangle ad.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // The container was since rebound to another row's ad: leave it.
                            if (adView.getParent() != adCardView) {
                                return;
                            }

                            // Instantiate an AdView view
                            com.facebook.ads.AdView fAdView = new com.facebook.ads.AdView(activity, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);
                            // The Facebook ad is created with the activity as context and starts
                            // loading before it is attached.
                            fAdView.loadAd();

                            if (adCardView != null) {
                                // Removes whatever the container holds, usually the failed AdMob
                                // view, so only the Facebook ad remains.
                                if (adCardView.getChildCount() > 0) {
                                    adCardView.removeAllViews();
                                }

                                //Add the AdView to the ad container.
                                if (fAdView.getParent() != null) {
                                    ((ViewGroup) fAdView.getParent()).removeView(fAdView);
                                }
                                adCardView.addView(fAdView);

                            }

                        }
                    });

                    adView.loadAd(new AdRequest.Builder().build());
                    // Clears the container and detaches the ad from its current parent, because
                    // Android throws when a view that already has a parent is added elsewhere.
                    // Without this step, a recycled container would also keep a previous row's ad.
                    if (adCardView.getChildCount() > 0) {
                        adCardView.removeAllViews();
                    }

                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adCardView.addView(adView);

                } else {
                    Log.d("TAG", "adview is null");

                }
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {

        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = arrayList.get(position);

        if (recyclerViewItem instanceof YoutubeVideoData) {
            return VIDEO_VIEW_TYPE;
        } else if (recyclerViewItem instanceof AdView) {
            return BANNER_AD_VIEW_TYPE;
        }
        // Because onBindViewHolder switches on this method, an unknown element type fails here
        // during both creation and binding.
        throw new ClassCastException("Expected item at index " + position + " matched with no type");
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView videoTitle;
        ImageView videoThumbnail;
        View overlay;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoTitle = itemView.findViewById(R.id.video_title);
            videoThumbnail = itemView.findViewById(R.id.video_thumbnail);
            overlay = itemView.findViewById(R.id.overlay);
            // Only the thumbnail opens the video; the title and the overlay get no click listener.
            videoThumbnail.setOnClickListener(this);
        }

        public void setOverlayColor(@ColorInt int color) {
            overlay.setBackgroundColor(color);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition indexes the backing list, and that entry's full URL is passed as
            // the "url" extra. A fade transition then replaces the default activity animation.
            Intent intent = new Intent(activity, YoutubeActivity.class);
            intent.putExtra("url", ((YoutubeVideoData) arrayList.get(getLayoutPosition())).getUrl());
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        CardView cardViewAdContainer;

        /**
         * Binding adds ads to itemView, the root of the banner layout, rather than to this field.
         */
        AdViewHolder(View itemView) {
            super(itemView);
            cardViewAdContainer = itemView.findViewById(R.id.card_view_ad_container);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView's context is cast to Activity, so the adapter must be attached inside
        // an activity. The row height is the display height in pixels times 0.6, rounded; for
        // example, 1920 gives 1152.
        Activity activity = (Activity) recyclerView.getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int height = point.y;
        itemHeight = Math.round(height * 0.6F);
    }
}
