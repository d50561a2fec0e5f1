/*
 * Feeds a RecyclerView in which each FactData entry's format string picks one of seven view types,
 * and the integers 0 to 6 tie getItemViewType, onCreateViewHolder and onBindViewHolder together.
 * Fact cards load their picture with Glide and restore like and bookmark states from two
 * shared-preference stores, while multifact cards nest a horizontally paging RecyclerView. User
 * actions go to the context as CommanListener, and likes also to the fragment as
 * FactFragmentAdapterListener. Entries with format "fan" show a Facebook native ad cached per
 * slot, and fall back to an AdMob banner when no native ad is available.
 */
package com.pridetra.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.pridetra.R;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.listeners.CommanListener;
import com.pridetra.listeners.FactFragmentAdapterListener;
import com.pridetra.model.FactData;
import com.pridetra.utility.NumberFormatutil;
import com.pridetra.utility.SharedPrefBookmark;
import com.pridetra.utility.SharedPrefLike;
import com.pridetra.utility.StringFormatter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class FactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held by reference; ad, intro, rate and share cards are entries in it
     * like facts, so positions count them too.
     */
    private ArrayList<FactData> factListDataArrayList;
    private Context context;
    /**
     * Cast from the context in the constructor; receives share, like, unlike, bookmark, web-read,
     * author, rate and share-app events.
     */
    private CommanListener commanListener;
    /**
     * Cast from the fragment argument; it only hears about like and unlike, after the counter text
     * has been updated.
     */
    private FactFragmentAdapterListener factFragmentAdapterListener;


    //dynamic ad load;
    private NativeAdsManager nativeAdsManager;
    /**
     * Indexed by ad slot (position / ITEMS_PER_AD), not by position; a null entry means no native
     * ad has been obtained for that slot yet.
     */
    private List<NativeAd> mAdItems;
    // Number of list positions per native ad slot.
    public static final int ITEMS_PER_AD = 5;



    public FactAdapter(ArrayList<FactData> factListDataArrayList, Context context, Object fragment, NativeAdsManager nativeAdsManager) {
        this.factListDataArrayList = factListDataArrayList;
        this.context = context;
        this.nativeAdsManager = nativeAdsManager;
        this.mAdItems = new ArrayList<>();
        // Both casts are checked here, so a host that does not implement the listener interfaces
        // fails at construction rather than on the first click; the rethrown message names the
        // context even when the fragment cast failed.
        try {
            commanListener = (CommanListener) context;
            factFragmentAdapterListener = (FactFragmentAdapterListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement listener");
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Log.d("RECYCLE", "oncreate" + viewType);
        RecyclerView.ViewHolder viewHolder = null;
        // Each value getItemViewType returns has a case here; 3 and 4 share one holder class but
        // inflate different layouts.
        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_fact_image, parent, false);
                viewHolder = new MyFactImageViewHolder(v);

                break;
            case 1:
                View MultiFactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_horizontal_swipe, parent, false);
                viewHolder = new MyFactSwipeViewholder(MultiFactView);
                break;
            case 2:
                View rateUs = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_us_layout, parent, false);
                viewHolder = new RateUsViewHolder(rateUs);

                break;
            case 3:
                View introCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_intro_first_card, parent, false);
                viewHolder = new AppIntroViewHolder(introCard);
                break;
            case 4:
                View Intro2Card = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_intro_second_card, parent, false);
                viewHolder = new AppIntroViewHolder(Intro2Card);
                break;
            case 5:
                View appShare = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_share_layout, parent, false);
                viewHolder = new AppShareViewholder(appShare);

                break;
            case 6:
                View nativeAdView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fan_ad_view_layout, parent, false);
                viewHolder = new FanNativeAdViewHolder(nativeAdView);

                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Log.d("RECYCLE", "view binded at" + position);
        // Switches on the holder's own type, which is the type it was created for in
        // onCreateViewHolder, so the casts below match the inflated layout.
        switch (holder.getItemViewType()) {
            case 0:
                //bind fact data
                DrawableRequestBuilder<String> glideBuilder = Glide.with(GlobalDataClass.getInstance().getApplicationContext()).load(
                        factListDataArrayList.get(position).getPic()
                ).placeholder(R.drawable.main_fact_loader).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate();

                // The Glide request uses the application context from GlobalDataClass, so it
                // follows the application lifecycle rather than the activity's;
                // DiskCacheStrategy.ALL caches both the source and the resized image, and
                // dontAnimate skips the crossfade.
                MyFactImageViewHolder factHolder = (MyFactImageViewHolder) holder;
                glideBuilder.into(factHolder.factImage);
                // Outline clipping exists only from API 21, so older devices show the image
                // unclipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    factHolder.factImage.setClipToOutline(true);
                }
                // The web-read section shows only for facts that carry a link; it is set both ways
                // because the holder may be recycled from another fact.
                if (factListDataArrayList.get(position).getLink() == null) {
                    factHolder.webReadSection.setVisibility(View.GONE);
                } else {
                    factHolder.webReadSection.setVisibility(View.VISIBLE);
                }

                factHolder.uploadBy.setText(StringFormatter.capitalizeWord(factListDataArrayList.get(position).getAuthor()));
                factHolder.likeCounter.setText(NumberFormatutil.formatNumber(factListDataArrayList.get(position).getLike()));

                // get the data from bookmark if exit.
                ArrayList<String> fav = SharedPrefBookmark.getFavorites(context);
                // Membership is checked by the fact's key; when the stored list is null, the save
                // button keeps whatever state it already had.
                if (fav != null) {
                    if (fav.contains(factListDataArrayList.get(position).getKey())) {
                        factHolder.saveFact.setLiked(true);
                    } else {
                        factHolder.saveFact.setLiked(false);
                    }
                }

                //get the data is already in like move or not
                ArrayList<String> likeKey = SharedPrefLike.getFavorites(context);
                // The like button's state comes from this store, while the counter beside it comes
                // from the fact's own like count.
                if (likeKey != null) {
                    if (likeKey.contains(factListDataArrayList.get(position).getKey())) {
                        factHolder.likeButton.setLiked(true);
                    } else {
                        factHolder.likeButton.setLiked(false);

                    }
                }
                break;
            case 1:
                MyFactSwipeViewholder myFactSwipeViewholder = (MyFactSwipeViewholder) holder;
                // A new MultiFactAdapter is built on every bind from this position's data, and the
                // indicator is attached only after the inner list has an adapter.
                myFactSwipeViewholder.swipeScrollView.setAdapter(new MultiFactAdapter(position, context, factListDataArrayList.get(position), factFragmentAdapterListener));
                myFactSwipeViewholder.multifactIndicator.attachToRecyclerView(myFactSwipeViewholder.swipeScrollView);
                Log.d("TAG", "call multifact");
                break;
            // Rate, intro and share cards carry no per-item data; their click handlers are set
            // once in the holder constructors.
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                // Stays null when there is no manager or the manager yields no ad, which sends
                // this slot down the AdMob branch below.
                NativeAd nativeAd = null;
                if (nativeAdsManager != null) {
                    // Reuses the ad already fetched for this slot; otherwise the next ad from the
                    // manager is stored at the slot's index (a null one is asked for again later).
                    if (mAdItems.size() > position / ITEMS_PER_AD && mAdItems.get(position / ITEMS_PER_AD) != null) {
                        nativeAd = mAdItems.get(position / ITEMS_PER_AD);
                    } else {
                        nativeAd = nativeAdsManager.nextNativeAd();
                        // Example: with an empty cache and an ad at position 12, the slot is 12 /
                        // 5 = 2, so three nulls are added and index 2 then gets the ad; positions
                        // 10 to 14 all map to that one cached entry.
                        while (mAdItems.size() <= position / ITEMS_PER_AD) {
                            mAdItems.add(null);
                        }
                        mAdItems.set(position / ITEMS_PER_AD, nativeAd);

                    }
                }

                final FanNativeAdViewHolder adHolder = (FanNativeAdViewHolder) holder;
                // A recycled holder may still contain the AdChoices view of an earlier ad;
                // clearing it first keeps a single one per bind.
                adHolder.adChoicesContainer.removeAllViews();
                if (nativeAd != null) {
                    // Both containers are set on every bind because a recycled holder may last
                    // have shown the other kind of ad.
                    adHolder.admobAdViewLayout.setVisibility(View.GONE);
                    adHolder.fanNativeAdContainer.setVisibility(View.VISIBLE);
                    adHolder.tvAdTitle.setText(nativeAd.getAdvertiserName());
                    adHolder.tvAdBody.setText(nativeAd.getAdBodyText());
                    adHolder.tvAdSocialContext.setText(nativeAd.getAdSocialContext());
                    adHolder.btnAdCallToAction.setText(nativeAd.getAdCallToAction());
                    // Invisible rather than gone keeps the button's space in the layout when the
                    // ad has no call to action.
                    adHolder.btnAdCallToAction.setVisibility(
                            nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                    adHolder.adChoicesContainer.addView(adChoicesView, 0);

                    // Register the ad views to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adHolder.ivAdIcon);
                    clickableViews.add(adHolder.mvAdMedia);
                    clickableViews.add(adHolder.btnAdCallToAction);
                    clickableViews.add(adHolder.tvAdSocialContext);
                    clickableViews.add(adHolder.tvAdBody);
                    clickableViews.add(adHolder.tvAdTitle);
                    // The whole item view is registered, but only the listed children respond to
                    // clicks; the media and icon views are passed in so the ad library can fill
                    // them.
                    nativeAd.registerViewForInteraction(adHolder.itemView, adHolder.mvAdMedia, adHolder.ivAdIcon, clickableViews);
                } else {
                    // The background and failure text are hidden before the request, so a recycled
                    // holder does not keep showing an earlier banner result while this one loads.
                    adHolder.fanNativeAdContainer.setVisibility(View.GONE);
                    adHolder.admobAdViewBackground.setVisibility(View.GONE);
                    adHolder.adFailedText.setVisibility(View.GONE);
                    adHolder.admobAdViewLayout.setVisibility(View.VISIBLE);
                    AdRequest request = new AdRequest.Builder().build();
                    adHolder.admobAdView.loadAd(request);
                    //set the ad listener when fan ad failed to load
                    adHolder.admobAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adHolder.admobAdViewBackground.setVisibility(View.VISIBLE);
                            Log.d("TAG", "banner ad instead of fan ad loaded");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (adHolder != null) {
                                adHolder.admobAdViewBackground.setVisibility(View.VISIBLE);
                                adHolder.adFailedText.setVisibility(View.VISIBLE);
                            }
                            Log.d("TAG", "banner ad instead of fan ad failed to loaded");
                        }
                    });
                    Log.d("TAG", "admob ad set to visible");
                }
                break;

        }

    }


    @Override
    public int getItemCount() {
        // No extra rows are inserted for ads, so ITEMS_PER_AD affects only cache indexing, never
        // the count.
        return factListDataArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Unrecognised formats fall back to the fact card, while a null format makes the String
        // switch throw NullPointerException.
        String format = factListDataArrayList.get(position).getFormat();
        switch (format) {
            case "fact":
                return 0;
            case "multifact":
                return 1;
            case "rate":
                return 2;
            case "intro":
                return 3;
            case "intro2":
                return 4;
            case "share":
                return 5;
            case "fan":
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Listeners are attached once per holder and look up the current item by position when the
     * event fires, so they follow whatever fact the holder is bound to.
     */
    private class MyFactImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView factImage;
        TextView uploadBy, likeCounter;
        LinearLayout shareFact, webReadSection;
        LikeButton saveFact, likeButton;

        private MyFactImageViewHolder(@NonNull View itemView) {
            super(itemView);
            factImage = itemView.findViewById(R.id.fact_image);
            uploadBy = itemView.findViewById(R.id.upload_by);
            shareFact = itemView.findViewById(R.id.share_fact_section);
            saveFact = itemView.findViewById(R.id.save_fact_section);
            likeButton = itemView.findViewById(R.id.like_fact);
            webReadSection = itemView.findViewById(R.id.web_read_section);
            likeCounter = itemView.findViewById(R.id.like_fact_count);

            uploadBy.setOnClickListener(this);
            shareFact.setOnClickListener(this);
            webReadSection.setOnClickListener(this);


            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // The model's count is changed first and its returned value is formatted into
                    // the counter before the host is told; the count uses getAdapterPosition,
                    // while the callback arguments use getLayoutPosition.
                    Log.d("TAG", factListDataArrayList.size() + "inside liked");
                    //update the like count textview first
                    String count = NumberFormatutil.formatNumber(factListDataArrayList.get(getAdapterPosition()).incrementLikecount());
                    likeCounter.setText(count);
                    //notify the listener about the like
                    commanListener.onLikeSectionClick(factListDataArrayList.get(getLayoutPosition()).getPic(),
                            factListDataArrayList.get(getLayoutPosition()).getKey(),
                            factListDataArrayList.get(getLayoutPosition()).getUid(),
                            factListDataArrayList.get(getLayoutPosition()).getFormat()
                    );
                    // The fragment is told last, after the host listener has received the picture,
                    // key, uid and format.
                    factFragmentAdapterListener.onLikeEvent();
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    Log.d("TAG", factListDataArrayList.size() + "inside liked");
                    // Mirrors liked: the model's count is decremented and shown, then the host
                    // gets only the key and the fragment is told.
                    String dislikeCount = NumberFormatutil.formatNumber(factListDataArrayList.get(getAdapterPosition()).decrementLikeCount());
                    likeCounter.setText(dislikeCount);
                    commanListener.onUnLikeClick(factListDataArrayList.get(getLayoutPosition()).getKey());
                    factFragmentAdapterListener.onUnLikeEvent();
                }
            });

            // The bookmark control is also a LikeButton; its liked and unliked states map to
            // bookmark and unbookmark of the fact's key.
            saveFact.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    commanListener.onBookmark(
                            factListDataArrayList.get(getLayoutPosition()).getPic(),
                            factListDataArrayList.get(getLayoutPosition()).getKey(),
                            factListDataArrayList.get(getLayoutPosition()).getFormat()
                    );

                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    commanListener.onUnBookmark(factListDataArrayList.get(getLayoutPosition()).getKey());

                }
            });


        }


        @Override
        public void onClick(View v) {
            // Dispatches on view id; each branch reads the item at getLayoutPosition at the moment
            // of the click.
            switch (v.getId()) {
                case R.id.share_fact_section:
                    commanListener.onShareFactClick(factListDataArrayList.get(getLayoutPosition()).getPic(),
                            factListDataArrayList.get(getLayoutPosition()).getKey()
                    );
                    break;
                case R.id.web_read_section:
                    commanListener.onWebRead(factListDataArrayList.get(getLayoutPosition()).getLink());
                    break;
                case R.id.upload_by:
                    commanListener.onUploadByClick(factListDataArrayList.get(getLayoutPosition()).getUid());
                    break;

            }
        }
    }

    /**
     * Multifact View Holder
     */
    private class MyFactSwipeViewholder extends RecyclerView.ViewHolder {
        RecyclerView swipeScrollView;
        IndefinitePagerIndicator multifactIndicator;

        /**
         * A horizontal LinearLayoutManager plus PagerSnapHelper makes the inner list settle on one
         * page per swipe; the indicator is attached later in onBindViewHolder, once an adapter
         * exists.
         */
        private MyFactSwipeViewholder(@NonNull View itemView) {
            super(itemView);
            //for multifact data
            swipeScrollView = itemView.findViewById(R.id.swipe_scroll_view);
            LinearLayoutManager horizontalManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            swipeScrollView.setLayoutManager(horizontalManager);

            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(swipeScrollView);
            multifactIndicator = itemView.findViewById(R.id.multifact_indicator);
        }

    }

    /**
     * RateUsViewHolder
     */

    private class RateUsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button alreadyRated, rateNow;
        RelativeLayout rateLayout;

        private RateUsViewHolder(@NonNull View itemView) {
            super(itemView);
            alreadyRated = itemView.findViewById(R.id.already_rated);
            rateNow = itemView.findViewById(R.id.rate_now);
            rateLayout = itemView.findViewById(R.id.rate_layout);

            alreadyRated.setOnClickListener(this);
            rateNow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only rate_now forwards to the host; a click on already_rated reaches this switch and
            // triggers no action.
            switch (v.getId()) {
                case R.id.already_rated:
                    break;
                case R.id.rate_now:
                    commanListener.onRateUs();
                    break;
            }
        }
    }

    /**
     * AppIntroViewHolder
     */
    private class AppIntroViewHolder extends RecyclerView.ViewHolder {
        public AppIntroViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /*
     *AppShareViewholder class
     */
    private class AppShareViewholder extends RecyclerView.ViewHolder {
        Button shareNoew;

        public AppShareViewholder(@NonNull View itemView) {
            super(itemView);
            shareNoew = itemView.findViewById(R.id.share_now);
            shareNoew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //share app
                    commanListener.onShareApp();
                }
            });

        }
    }

    /**
     * Holds both ad renderings from one layout, the Facebook native views and the AdMob banner
     * with its background and failure text, and onBindViewHolder decides which ones show.
     */
    private class FanNativeAdViewHolder extends RecyclerView.ViewHolder {
        MediaView mvAdMedia;
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        Button btnAdCallToAction;
        AdIconView ivAdIcon;
        LinearLayout adChoicesContainer;
        AdView admobAdView;
        RelativeLayout admobAdViewLayout, fanNativeAdContainer;
        TextView adFailedText;
        RelativeLayout admobAdViewBackground;

        FanNativeAdViewHolder(View view) {
            super(view);
            // Create native UI using the ad metadata.
            mvAdMedia = view.findViewById(R.id.native_ad_media);
            tvAdTitle = view.findViewById(R.id.native_ad_title);
            tvAdBody = view.findViewById(R.id.native_ad_body);
            tvAdSocialContext = view.findViewById(R.id.native_ad_social_context);
            btnAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
            ivAdIcon = view.findViewById(R.id.native_ad_icon);
            adChoicesContainer = view.findViewById(R.id.ad_choices_container);
            admobAdView = view.findViewById(R.id.admob_adView);
            admobAdViewLayout = view.findViewById(R.id.admob_adView_layout);
            /**
             * banner ad failed to load texts;
             */
            fanNativeAdContainer = view.findViewById(R.id.fan_native_Ad_container);
            adFailedText = view.findViewById(R.id.ad_failed_text);
            admobAdViewBackground = view.findViewById(R.id.admob_adView_background);
            /**
             * end of banner ad failed to load texts;
             */
        }
    }

    /**
     * Swaps the ad source without clearing mAdItems or refreshing the list; ads already cached
     * keep their slots, and slots with no cached ad ask the new manager at their next bind.
     */
    public void updateNativeAdmanager(NativeAdsManager nativeAdsManager){
        this.nativeAdsManager=nativeAdsManager;
    }


}
