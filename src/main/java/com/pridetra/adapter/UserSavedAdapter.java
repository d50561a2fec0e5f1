/*
 * Shows a grid of a user's saved items with ads mixed in, all from one list. The list holds
 * UserContent entries, AdMob AdView objects and Facebook NativeBannerAd objects. getItemViewType
 * picks the row kind from each entry's class, and onCreateViewHolder inflates either a saved-item
 * cell or a plain ad container. onBindViewHolder then loads the picture or places the ad's view in
 * the container. Taps on a picture go to the hosting Context as a CommanListener, with the type
 * passed at construction choosing featured or bookmark handling.
 */
package com.pridetra.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.pridetra.R;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.listeners.CommanListener;
import com.pridetra.model.UserContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class UserSavedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private CommanListener commanListener;
    private ArrayList<Object> arrayList;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch
     * on the same values.
     */
    private static final int SAVED_ITEM_VIEW_TYPE=0;
    private static final int BANNER_AD_VIEW_TYPE=1;
    private static final int FAN_NATIVE_BANNER_AD_VIEW_TYPE=2;
    private String uid;
    /**
     * Selects the click action: 1 opens a featured item by key, 2 opens a bookmark by its saved
     * time, and any other value makes taps do nothing.
     */
    private int type;

    public UserSavedAdapter(Context context, ArrayList<Object> arrayList, String uid, int type) {
        this.commanListener= (CommanListener) context;
        this.arrayList=arrayList;
        this.uid=uid;
        this.type=type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case SAVED_ITEM_VIEW_TYPE:
                View savedItemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.single_saved_tiem,parent,false);
                return new MyViewHolder(savedItemView);
            // Both ad kinds, and any unknown code, get the same empty container layout; the ad's
            // own view is added at bind time.
            case BANNER_AD_VIEW_TYPE:
                View admobadView= LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_in_grid_container,parent,false);
                return new admobAdViewHolder(admobadView);
            case FAN_NATIVE_BANNER_AD_VIEW_TYPE:
                View fannativebanneradview= LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_in_grid_container,parent,false);
                return new admobAdViewHolder(fannativebanneradview);
            default:
                View defaultview= LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_in_grid_container,parent,false);
                return new admobAdViewHolder(defaultview);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case SAVED_ITEM_VIEW_TYPE:
                // The casts rely on getItemViewType having matched this entry as UserContent.
                DrawableRequestBuilder<String> builder = Glide.with(GlobalDataClass.getInstance().getApplicationContext()).load(((UserContent) arrayList.get(position)).getPic()).placeholder(R.drawable.spinner_of_dots_resized).diskCacheStrategy(DiskCacheStrategy.ALL);
                builder.into(((MyViewHolder) holder).imageView);

                // A null format hides the indicator, as any format other than multifact does.
                if (((UserContent) arrayList.get(position)).getFormat() != null) {
                    if (((UserContent) arrayList.get(position)).getFormat().equalsIgnoreCase("multifact")) {
                        ((MyViewHolder) holder).multiple_fact_indicator.setVisibility(View.VISIBLE);
                    } else {
                        ((MyViewHolder) holder).multiple_fact_indicator.setVisibility(View.GONE);
                    }
                } else {
                    ((MyViewHolder) holder).multiple_fact_indicator.setVisibility(View.GONE);
                }
                break;
            case BANNER_AD_VIEW_TYPE:
                // The AdView object lives in the list, so the same view is reused each time this
                // position is bound, and a new ad request is made on every bind.
                AdView adView=(AdView) arrayList.get(position);
                final ViewGroup viewContainer=(ViewGroup) ((admobAdViewHolder)holder).itemView;
                if (adView!=null){
                    final AdRequest request = new AdRequest.Builder().build();
                    adView.loadAd(request);

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d("TAG", "grid container admob ad failed to load"+errorCode);
                        }
                    });
                    // A View can have only one parent. The container is cleared of any earlier ad,
                    // and the AdView is detached from any container it joined at an earlier bind.
                    // Without both steps, addView would throw IllegalStateException.
                    if (viewContainer.getChildCount()>0) {
                        viewContainer.removeAllViews();
                    }
                    if (adView.getParent()!=null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }

                    viewContainer.addView(adView);
                }
                break;
            case FAN_NATIVE_BANNER_AD_VIEW_TYPE:
                NativeBannerAd nativeBannerAd=(NativeBannerAd) arrayList.get(position);
                final ViewGroup nativeBannerContainer=(ViewGroup) ((admobAdViewHolder)holder).itemView;

                // An ad that has not finished loading is only logged, so the container keeps
                // whatever a recycled holder left in it, or stays empty.
                if (nativeBannerAd.isAdLoaded()){
                    // A new view of fixed height is rendered from the loaded ad on each bind,
                    // using the application context.
                    View nativeBannerView = NativeBannerAdView.render(GlobalDataClass.getInstance().getApplicationContext(), nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                    if (nativeBannerContainer.getChildCount() > 0) {
                        nativeBannerContainer.removeAllViews();
                    }
                    if (nativeBannerView.getParent() != null) {
                        ((ViewGroup) nativeBannerView.getParent()).removeView(nativeBannerView);
                    }

                    nativeBannerContainer.addView(nativeBannerView);

                }else {
                    Log.d("TAG", "native banner ad not loaded ");
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided by class alone, checked in order. An entry of any other class, such
        // as a String, throws ClassCastException naming its index.
        Object recyclerViewItem=arrayList.get(position);
        if (recyclerViewItem instanceof UserContent){
            return SAVED_ITEM_VIEW_TYPE;
        }
        if (recyclerViewItem instanceof AdView){
            return BANNER_AD_VIEW_TYPE;
        }
        if (recyclerViewItem instanceof NativeBannerAd){
            return FAN_NATIVE_BANNER_AD_VIEW_TYPE;
        }
        throw new ClassCastException("Expected item at index "+position+" matched with nothing");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        ImageView multiple_fact_indicator;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.saved_image);
            multiple_fact_indicator=itemView.findViewById(R.id.multiple_fact_indicator);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.saved_image:
                    // The position is read at tap time, so the item acted on is the one shown now.
                    // Featured items are identified by key and bookmarks by their saved time.
                    if (type==1){
                        commanListener.onFeaturedItemClick(uid, ((UserContent) arrayList.get(getLayoutPosition())).getKey());
                    }else if (type==2){
                        commanListener.onBookmarkItemClick(uid,((UserContent) arrayList.get(getLayoutPosition())).getTime());
                    }

                    break;
            }
        }
    }
    public class admobAdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds no views of its own; binding adds the ad view straight into itemView, which the
         * binder casts to ViewGroup.
         */
        public admobAdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
