/*
 * Shows the pictures of one fact as a row of swipeable pages, one page for each entry in the
 * fact's picture list. Every page reads the same FactData, so the author, link, like count and
 * bookmark and like states belong to the fact, not the picture. Only the image, and the picture
 * that is shared or bookmarked, follow the page. Taps and toggles go to the hosting Context as a
 * CommanListener, and like toggles also go to the fragment's FactFragmentAdapterListener. Each
 * bind also starts a download of the next page's picture, so it is already cached when the user
 * swipes to it.
 */
package com.pridetra.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.pridetra.R;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.listeners.CommanListener;
import com.pridetra.listeners.FactFragmentAdapterListener;
import com.pridetra.model.FactData;
import com.pridetra.utility.NumberFormatutil;
import com.pridetra.utility.SharedPrefBookmark;
import com.pridetra.utility.SharedPrefLike;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class MultiFactAdapter extends RecyclerView.Adapter<MultiFactAdapter.MyViewHolder> {
    private int position;
    private Context context;
    private CommanListener commanListener;
    private FactFragmentAdapterListener factFragmentAdapterListener;
    /**
     * The single fact behind every page: its picture list sets the page count, and its like count
     * is changed in place by the like button.
     */
    private FactData factData;
    private GlobalDataClass globalDataClass;

    public MultiFactAdapter(int position, Context context, FactData factData, FactFragmentAdapterListener factFragmentAdapterListener) {
        this.position=position;
        this.context=context;
        // The Context is cast here, so one that does not implement CommanListener fails with a
        // ClassCastException at construction.
        commanListener= (CommanListener) context;
        this.factFragmentAdapterListener= factFragmentAdapterListener;
        globalDataClass=GlobalDataClass.getInstance();
        this.factData=factData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_swipe_item,parent,false);
        Log.d("RECYCLE","oncreate: multifact"+viewType);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Log.d("RECYCLE","onbind: multifact"+position);
        // The first page shows the author and hides the command bar, and the other pages do the
        // reverse. With three pictures, page 0 shows the author while pages 1 and 2 show the bar.
        // Both branches set both views because holders are recycled between positions.
        if (position==0){
            holder.bottomCommand.setVisibility(View.GONE);
            holder.uploadBy.setVisibility(View.VISIBLE);
        }else {
            holder.bottomCommand.setVisibility(View.VISIBLE);
            holder.uploadBy.setVisibility(View.GONE);
        }

        // Loaded through the application context, so the request is not tied to an activity's
        // lifecycle. DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so
        // a picture fetched earlier or by the preload can be reused.
        Glide.with(globalDataClass.getApplicationContext()).load(factData.getPiclist().get(position)).placeholder(R.drawable.main_fact_loader).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.swipeFactImage);
        Log.d("TAG", "inside multifact fact position :" + position);

        // setClipToOutline exists only from API 21, so older devices show the image unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.swipeFactImage.setClipToOutline(true);
        }

        // The web-read row appears only when the fact has a link, and its click passes that link
        // on.
        if (factData.getLink()==null){
            holder.webReadSection.setVisibility(View.GONE);
        }else{
            holder.webReadSection.setVisibility(View.VISIBLE);
        }

        holder.uploadBy.setText(factData.getAuthor());
        holder.likeCountSwipe.setText(NumberFormatutil.formatNumber(factData.getLike()));

        // Preload the next picture in the background
        int nextPosition=position+1;
        // The last page has nothing to preload. On page 1 of 3, this fetches picture 2 at its
        // original size.
        if (nextPosition<factData.getPiclist().size()){
            final FutureTarget<File> futureTarget=Glide.with(GlobalDataClass.getInstance().getApplicationContext()).load(factData.getPiclist().get(nextPosition)).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            // futureTarget.get() blocks until the download ends, so it runs on AsyncTask's
            // background executor instead of the main thread. Its result is not used; the call
            // only fills Glide's cache.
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
        // If a stored key list is null, the matching button keeps whatever state the recycled
        // holder had. Otherwise a fact whose key is stored shows as bookmarked, or liked, on every
        // one of its pages.
        ArrayList<String> bookmarkedKeys=SharedPrefBookmark.getFavorites(context);
        if (bookmarkedKeys!=null){
            if (bookmarkedKeys.contains(factData.getKey())){
                holder.saveMultiFact.setLiked(true);
            }else{
                holder.saveMultiFact.setLiked(false);
            }
        }
        ArrayList<String> likedKeys=SharedPrefLike.getFavorites(context);
        if (likedKeys!=null){
            if (likedKeys.contains(factData.getKey())){
                holder.likeFactSwipe.setLiked(true);
            }else{
                holder.likeFactSwipe.setLiked(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return factData.getPiclist().size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout bottomCommand;
        ImageView swipeFactImage;
        TextView uploadBy;
        LikeButton likeFactSwipe;
        LikeButton saveMultiFact;
        LinearLayout shareMultiFact;
        TextView likeCountSwipe;
        LinearLayout webReadSection;


        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            bottomCommand=itemView.findViewById(R.id.bottom_command);
            swipeFactImage=itemView.findViewById(R.id.swipe_fact_image);
            uploadBy=itemView.findViewById(R.id.upload_by);
            likeFactSwipe=itemView.findViewById(R.id.like_fact_swipe);
            saveMultiFact=itemView.findViewById(R.id.save_fact);
            shareMultiFact=itemView.findViewById(R.id.share_fact);
            likeCountSwipe=itemView.findViewById(R.id.like_count_swipe);
            webReadSection =itemView.findViewById(R.id.web_read_section);

            uploadBy.setOnClickListener(this);
            shareMultiFact.setOnClickListener(this);
            webReadSection.setOnClickListener(this);

            likeFactSwipe.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // incrementLikecount changes the shared FactData and returns the new count,
                    // which is shown at once. The activity is given the fact's main picture, not
                    // this page's.
                    likeCountSwipe.setText(NumberFormatutil.formatNumber(factData.incrementLikecount()));
                    commanListener.onLikeSectionClick(factData.getPic(),factData.getKey(),factData.getUid(),factData.getFormat());
                    factFragmentAdapterListener.onLikeEvent();
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    likeCountSwipe.setText(NumberFormatutil.formatNumber(factData.decrementLikeCount()));
                    commanListener.onUnLikeClick(factData.getKey());
                    factFragmentAdapterListener.onUnLikeEvent();
                }
            });

            saveMultiFact.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Unlike the like, the bookmark stores the picture of the page being viewed,
                    // found by layout position, together with the fact key.
                    commanListener.onBookmark(factData.getPiclist().get(getLayoutPosition()),factData.getKey(),factData.getFormat());
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    commanListener.onUnBookmark(factData.getKey());
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.upload_by:
                    commanListener.onUploadByClick(factData.getUid());
                    break;
                case R.id.share_fact:
                    // The second argument joins the page index and the fact key as text, so page 2
                    // of key abc gives "2abc".
                    commanListener.onShareFactClick(factData.getPiclist().get(getLayoutPosition()),getLayoutPosition()+factData.getKey());
                    break;
                case R.id.web_read_section:
                    commanListener.onWebRead(factData.getLink());
                    break;
            }
        }
    }
}
