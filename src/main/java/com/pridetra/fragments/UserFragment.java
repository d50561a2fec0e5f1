/*
 * Builds a user's profile screen from the "uid" argument. It reads user/<uid> once, maps the data
 * with Gson into UserProfileData, and fills the name, the three counts and the picture. Below the
 * header, it embeds a UserFeaturedFragment, which receives the same uid and lists that user's
 * entries. The back arrow is passed on to the host activity through CommanListener, which onAttach
 * requires and onDetach clears.
 */
package com.pridetra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pridetra.R;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.listeners.CommanListener;
import com.pridetra.model.UserProfileData;
import com.pridetra.utility.NumberFormatutil;
import com.pridetra.utility.StringFormatter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class UserFragment extends Fragment implements View.OnClickListener {

    ImageView backArrow;
    Fragment fragment;
    FragmentManager fragmentManager;
    private TextView featuredCount, viewsCount, likesCount, name;
    String picUrl;
    private CommanListener commanListener;
    private ImageView profileImage;
    /**
     * Every read here uses a one-shot listener, so nothing stays attached after its callback.
     */
    FirebaseDatabase database=FirebaseDatabase.getInstance();
 private String uid=null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement CommanListener; otherwise attaching fails with a
            // ClassCastException that describes the context.
            commanListener = (CommanListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    public UserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
        }

        // The child manager ties the embedded list to this fragment, so the list goes away when
        // this screen does.
        fragmentManager=getChildFragmentManager();
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backArrow=view.findViewById(R.id.back_arrow);
        featuredCount=view.findViewById(R.id.featured_Count);
        viewsCount=view.findViewById(R.id.views_count);
        likesCount=view.findViewById(R.id.likes_count);
        name=view.findViewById(R.id.name);
        profileImage=view.findViewById(R.id.user_profile_image);
        backArrow.setOnClickListener(this);
        // A new list fragment is built each time the view is created, and replace swaps out any
        // earlier one in the frame rather than stacking them.
        fragment=new UserFeaturedFragment();
        Bundle bundle= new Bundle();
        // Without a uid, the bundle stays empty, the header is never filled, and the embedded list
        // only logs that uid is null.
        if(uid!=null) {
            bundle.putString("uid",uid);
            setData(uid);
        }

        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.like_saved_frame,fragment).commit();
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.back_arrow){
            commanListener.onBackArrowClick();
        }



    }
    private void setData(String uid) {


            // Gson converts the snapshot's value into UserProfileData by matching field names.
            database.getReference().child("user").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {


                        Gson gson = new Gson();
                        JsonElement jsonElement = gson.toJsonTree(dataSnapshot.getValue());
                        UserProfileData profileData = gson.fromJson(jsonElement, UserProfileData.class);

                        if (profileData != null) {
                            picUrl = profileData.getPic();
                            if (profileData.getPic() != null) {
                                // Glide is bound to the application context rather than to this
                                // fragment. A missing picture leaves the image view as laid out.
                                Glide.with(GlobalDataClass.getInstance().getApplicationContext()).load(profileData.getPic()).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
                            }
                            if (profileData.getName() != null) {

                                name.setText(StringFormatter.capitalizeWord(profileData.getName()));

                            }
                            // The counts are set whenever the profile object exists, even if the
                            // name or picture is missing.
                            featuredCount.setText(NumberFormatutil.formatNumber(profileData.getFeatured()));
                            likesCount.setText(NumberFormatutil.formatNumber(profileData.getLikes()));
                            viewsCount.setText(NumberFormatutil.formatNumber(profileData.getViews()));
                            Log.d("TAG", "is authenticated");
                        }


                    }

                }

                // A failed read is ignored, which leaves the header as laid out.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity it was attached to.
        commanListener=null;

    }

}
