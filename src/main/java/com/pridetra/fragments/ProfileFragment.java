/*
 * Shows the signed-in user's profile screen and switches between two child lists for that user.
 * The host must implement both listener interfaces, because taps on upload, settings and sign-in
 * are handed to it. Each time the fragment comes back on screen, updateUi resets the tabs and
 * chooses between the sign-in layout and the profile layout. For a signed-in account it first
 * fills the views from values cached in shared preferences. It then overwrites them with a single
 * database read of user/<uid>, whose result is also passed back to the host.
 */
package com.pridetra.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pridetra.R;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.listeners.CommanListener;
import com.pridetra.listeners.ProfileFragmentListener;
import com.pridetra.model.UserProfileData;
import com.pridetra.utility.NumberFormatutil;
import com.pridetra.utility.StringFormatter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * The two tab labels; the one whose list is showing is coloured red and the other black.
     */
    TextView saved, liked;
    ImageView setting;
    private ImageView profileImage;
    private TextView featuredCount, likesCount, viewsCount, name;
    ImageView backArrow;
    LinearLayout facebookButton, googleButton, loggedLayout, signInLayout, editAddLayout;
    private Context mContext;
    ProfileFragmentListener profileFragmentListener;
    private CommanListener commanListener;
    /**
     * Database handle used by setData for the one-off profile read.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Child fragment manager assigned in onCreateView; onClick and updateUi depend on it, so they
     * must not run before the view is created.
     */
    FragmentManager fragmentManager;
    Fragment currentFragment, fragment;
    String picUrl;

    /**
     * Fails fast with a ClassCastException unless the host implements both ProfileFragmentListener
     * and CommanListener, so later listener calls need no cast checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        try {
            profileFragmentListener = (ProfileFragmentListener) context;
            commanListener = (CommanListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Tab taps swap the fragment in like_saved_frame; every other tap is forwarded to the host
        // through a listener.
        switch (view.getId()) {
            case R.id.back_arrow:
                commanListener.onBackArrowClick();
                break;
            case R.id.saved_tab:
                currentFragment = fragmentManager.findFragmentById(R.id.like_saved_frame);
                // Nothing happens if the frame already holds this tab's fragment, so tapping the
                // active tab neither reloads the list nor changes the colours.
                if (!(currentFragment instanceof UserFeaturedFragment)) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    // With no user or an anonymous one, no list is shown, but the tab colours
                    // still switch below.
                    if (user != null) {
                        if (!user.isAnonymous()) {
                            fragment = new UserFeaturedFragment();
                            Bundle bundle = new Bundle();
                            // The child list gets the user's uid under the "uid" argument key.
                            bundle.putString("uid", user.getUid());
                            fragment.setArguments(bundle);
                            fragmentManager.beginTransaction().replace(R.id.like_saved_frame, fragment).commit();
                        }
                    }
                    saved.setTextColor(Color.RED);
                    liked.setTextColor(Color.BLACK);
                }
                break;
            case R.id.liked_tab:
                currentFragment = fragmentManager.findFragmentById(R.id.like_saved_frame);
                // Same pattern as the other tab: skip if already shown, load only for a
                // non-anonymous user, then swap the colours.
                if (!(currentFragment instanceof UserBookmarkFragment)) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        if (!user.isAnonymous()) {
                            fragment = new UserBookmarkFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("uid", user.getUid());
                            fragment.setArguments(bundle);
                            fragmentManager.beginTransaction().replace(R.id.like_saved_frame, fragment).commit();
                        }
                    }
                    saved.setTextColor(Color.BLACK);
                    liked.setTextColor(Color.RED);
                }
                break;
            case R.id.upload_fact:
                profileFragmentListener.onUploadFactClicked();
                break;
            case R.id.setting:
                profileFragmentListener.onSettingClicked();
                break;
            case R.id.facebook_button:
                profileFragmentListener.onFacebookSignIn();
                break;
            case R.id.google_button:
                profileFragmentListener.onGoogleSignIn();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A child manager keeps the tab fragments scoped to this fragment, so they are managed
        // together with its view.
        fragmentManager = getChildFragmentManager();
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("TAG", "onviewcreated");
        Button uploadFact = view.findViewById(R.id.upload_fact);
        saved = view.findViewById(R.id.saved_tab);
        liked = view.findViewById(R.id.liked_tab);
        backArrow = view.findViewById(R.id.back_arrow);
        setting = view.findViewById(R.id.setting);
        facebookButton = view.findViewById(R.id.facebook_button);
        googleButton = view.findViewById(R.id.google_button);
        loggedLayout = view.findViewById(R.id.logged_layout);
        editAddLayout = view.findViewById(R.id.add_edit_layout);
        signInLayout = view.findViewById(R.id.sign_in_layout);
        featuredCount = view.findViewById(R.id.featured_Count);
        viewsCount = view.findViewById(R.id.views_count);
        likesCount = view.findViewById(R.id.likes_count);
        name = view.findViewById(R.id.name);
        profileImage = view.findViewById(R.id.user_profile_image);
        uploadFact.setOnClickListener(this);
        saved.setOnClickListener(this);
        liked.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        setting.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        saved.setTextColor(Color.RED);
        liked.setTextColor(Color.BLACK);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first UI pass runs once the host activity exists; onResume runs it again.
        updateUi();
    }

    /**
     * Rebuilds the whole screen from the current auth state, so it can be called again after a
     * sign-in or sign-out.
     */
    public void updateUi() {
        saved.setTextColor(Color.RED);
        liked.setTextColor(Color.BLACK);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // Any list already in the frame is removed first. An anonymous user is therefore left
            // with an empty frame, and a signed-in user always starts again on the red tab's list.
            Fragment fragmentToRemove = fragmentManager.findFragmentById(R.id.like_saved_frame);
            if (fragmentToRemove != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragmentToRemove);
                fragmentTransaction.commit();
            }
            if (!user.isAnonymous()) {
                Fragment fragment = new UserFeaturedFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", user.getUid());
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.like_saved_frame, fragment).commit();
            }
        }
        // A null user only logs; the layouts keep whatever visibility they already had.
        if (user != null) {
            if (user.isAnonymous()) {
                loggedLayout.setVisibility(View.GONE);
                editAddLayout.setVisibility(View.GONE);
                signInLayout.setVisibility(View.VISIBLE);
                Log.d("TAG", "isananmynus");
            } else {
                signInLayout.setVisibility(View.GONE);
                loggedLayout.setVisibility(View.VISIBLE);
                editAddLayout.setVisibility(View.VISIBLE);
                // Cached values appear immediately, and setData replaces them when the database
                // read returns.
                setLocalSavedUser();
                setData(user.getUid());
            }
        } else {
            Log.d("TAG", "current user is null");
        }
    }

    @Override
    public void onResume() {
        updateUi();
        Log.d("TAG", "onResume fragment");
        super.onResume();
    }

    /**
     * Reads user/<uid> once rather than listening for changes, so later edits show only after the
     * next updateUi.
     */
    private void setData(String uid) {
        database.getReference().child("user").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Gson gson = new Gson();
                    // The snapshot value is a map; turning it into a Gson tree and back maps its
                    // keys onto UserProfileData fields.
                    JsonElement jsonElement = gson.toJsonTree(dataSnapshot.getValue());
                    UserProfileData data = gson.fromJson(jsonElement,
                            UserProfileData.class);
                    if (data != null) {
                        picUrl = data.getPic();
                        // A missing picture leaves the current image, such as the cached one, in
                        // place; a missing name likewise keeps the current text.
                        if (data.getPic() != null) {
                            Glide.with(GlobalDataClass.getInstance().getApplicationContext()).load(data.getPic()).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
                        }
                        if (data.getName() != null) {
                            name.setText(StringFormatter.capitalizeWord(data.getName()));
                        }
                        // The three counts are always overwritten with NumberFormatutil's
                        // formatted form.
                        featuredCount.setText(NumberFormatutil.formatNumber(data.getFeatured()));
                        likesCount.setText(NumberFormatutil.formatNumber(data.getLikes()));
                        viewsCount.setText(NumberFormatutil.formatNumber(data.getViews()));
                        Log.d("TAG", "is authenticated");
                        // The read can complete after onDetach has cleared the listener, so the
                        // hand-off to the host is skipped in that case.
                        if (profileFragmentListener != null) {
                            profileFragmentListener.onSaveUserShredPref(data);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Fills the profile views from the cached preferences without a network call; it returns if
     * the fragment has no activity.
     */
    private void setLocalSavedUser() {
        if(getActivity()!=null) {
            final SharedPreferences userSharePref = getActivity().getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
            if (userSharePref != null) {
                String userName = userSharePref.getString(getString(R.string.pref_user_name), null);
                String userPic = userSharePref.getString(getString(R.string.pref_user_pic), null);
                // Missing counts default to 0.
                int featured = userSharePref.getInt(getString(R.string.pref_user_featured), 0);
                int like = userSharePref.getInt(getString(R.string.pref_user_like), 0);
                int view = userSharePref.getInt(getString(R.string.pref_user_view), 0);
                Log.d("TAG", "onCreate: " + userPic);
                // Cached data is shown only when both the name and the picture URL exist;
                // otherwise the views wait for setData.
                if (userName != null && userPic != null) {
                    name.setText(StringFormatter.capitalizeWord(userName));
                    featuredCount.setText(NumberFormatutil.formatNumber(featured));
                    likesCount.setText(NumberFormatutil.formatNumber(like));
                    viewsCount.setText(NumberFormatutil.formatNumber(view));
                    Glide.with(GlobalDataClass.getInstance().getApplicationContext()).load(userPic).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
                }
            }
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        commanListener = null;
        profileFragmentListener = null;
    }
}
