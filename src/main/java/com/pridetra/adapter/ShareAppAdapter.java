/*
 * Lists the apps the user can share to, as rows with an icon and a label. On a tap, it hands the
 * chosen app's name and package name, plus the url and name given at construction, to the hosting
 * Context as a ShareAppItemClickListener.
 */
package com.pridetra.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridetra.R;
import com.pridetra.listeners.ShareAppItemClickListener;
import com.pridetra.model.ShareApp;

import java.util.ArrayList;

public class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.MyViewHOlder> {

    private ArrayList<ShareApp> shareAppArrayList;
    private ShareAppItemClickListener shareAppItemClickListener;
    /**
     * Passed unchanged to every click, whichever app is chosen.
     */
    private String url;
    private String name;


    public ShareAppAdapter(ArrayList<ShareApp> shareAppArrayList,Context context,String url,String name) {
        this.shareAppArrayList=shareAppArrayList;
        this.url=url;
        this.name=name;

        // The Context must implement ShareAppItemClickListener. Otherwise construction fails at
        // once with a ClassCastException that names the Context, not later on the first click.
        try {
            shareAppItemClickListener= (ShareAppItemClickListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString()+" must implement listener");
        }
    }

    @NonNull
    @Override
    public MyViewHOlder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.single_share_app,parent,false);
        return new MyViewHOlder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHOlder holder, int position) {
        holder.shareAppIcon.setImageDrawable(shareAppArrayList.get(position).getDrawable());
        holder.shareAppLable.setText(shareAppArrayList.get(position).getLable());
    }

    @Override
    public int getItemCount() {
        return shareAppArrayList.size();
    }

    public class MyViewHOlder extends RecyclerView.ViewHolder {
        ImageView shareAppIcon;
        TextView shareAppLable;

        public MyViewHOlder(@NonNull View itemView) {
            super(itemView);
            shareAppIcon=itemView.findViewById(R.id.share_app_icon);
            shareAppLable=itemView.findViewById(R.id.share_app_label);

            // The handler is attached once per holder and looks up the row by its current adapter
            // position at click time. A recycled holder therefore reports the app it now shows.
            itemView.findViewById(R.id.share_app_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareAppItemClickListener.onShareAppItemClick(shareAppArrayList.get(getAdapterPosition()).getName(),shareAppArrayList.get(getAdapterPosition()).getPackageName(),url,name);
                }
            });
        }
    }
}
