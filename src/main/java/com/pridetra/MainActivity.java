/*
 * Hosts one content frame and swaps fragments into it when a bottom bar item is tapped or a hosted
 * fragment calls back through one of the listener interfaces. Startup picks one path: restore the
 * saved back stack, show a retry view when offline, sign in anonymously, or load the main fact
 * fragment with an optional payload key. A Facebook or Google sign-in result is exchanged for a
 * Firebase credential; profile data is then copied into shared preferences and the visible
 * fragment is refreshed if it matches. Likes, bookmarks, requests and feedback go to the Realtime
 * Database under paths keyed by fact language and user id, and local preference sets are updated
 * beside them. The `dialog` field holds the progress dialog opened before each sign-in or logout,
 * and the callback that finishes the work dismisses it.
 */
package com.pridetra;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pridetra.activities.LinkSearchActivity;
import com.pridetra.activities.PrivacyPolicy;
import com.pridetra.activities.ProfileEditActivity;
import com.pridetra.activities.WebReadActivity;
import com.pridetra.fragments.BookmarkFactFragment;
import com.pridetra.fragments.MainFactFragment;
import com.pridetra.fragments.ProfileFragment;
import com.pridetra.fragments.SettingsFragment;
import com.pridetra.fragments.ShareBottomSheet;
import com.pridetra.fragments.UploadFactFragment;
import com.pridetra.fragments.UserFactFragment;
import com.pridetra.fragments.UserFragment;
import com.pridetra.fragments.VideoFragment;
import com.pridetra.globaldata.GlobalDataClass;
import com.pridetra.listeners.CommanListener;
import com.pridetra.listeners.FactContentFragmentListener;
import com.pridetra.listeners.ProfileFragmentListener;
import com.pridetra.listeners.SettingFragmentListener;
import com.pridetra.listeners.ShareAppItemClickListener;
import com.pridetra.listeners.UploadFactListener;
import com.pridetra.model.UserProfileData;
import com.pridetra.utility.NetworkUtil;
import com.pridetra.utility.SharedPrefBookmark;
import com.pridetra.utility.SharedPrefFirstStart;
import com.pridetra.utility.SharedPrefLike;
import com.pridetra.utility.SharedPrefRated;
import com.pridetra.utility.SharedPrefShare;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements seven interfaces. It is its own click listener for the bottom bar and the retry
 * button (wired in setOnClick), and each other interface supplies callbacks from a hosted fragment
 * or from the share sheet.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        ProfileFragmentListener, UploadFactListener, SettingFragmentListener, CommanListener,
        FactContentFragmentListener, ShareAppItemClickListener {

    private LinearLayout videoBar;
    private LinearLayout factBar;
    private LinearLayout profileBar;
    /**
     * Loading overlay drawn over the frame. hideOverlap removes it, and the hideProgressOverlap
     * callback lets a fragment remove it once its content is ready.
     */
    private LinearLayout overLapView;
    /**
     * Shown only when startup finds no network; the retry button hides it again once a connection
     * is available.
     */
    private LinearLayout retryView;

    private FirebaseAuth mAuth;

    private FragmentManager fragmentManager;
    /**
     * Scratch holder for whatever fragment is in the frame. Each use assigns it fresh, so it
     * carries no state between calls.
     */
    private Fragment currentFragment;

    private GlobalDataClass globalDataClass;
    private CallbackManager callbackManager;
    /**
     * Refreshed from FirebaseAuth just before each request or feedback write, so it reflects the
     * user at the time of that write.
     */
    private FirebaseUser currentUser;

    /**
     * Request code for the Google sign-in intent, compared in onActivityResult. The storage
     * permission request also uses 0, but its result arrives in a different callback, so the two
     * do not clash.
     */
    private int RC_SIGN_IN = 0;

    private GoogleSignInClient mGoogleSignInClient;


    /**
     * Only onLogOut logs under this tag. Other calls use the literal tags "TAG" or "mainactivity".
     */
    private final String TAG = "mainactivity";
    /**
     * Value of the launching intent's "key" extra, or null when there is none. setUpFragment
     * passes it on to the main fact fragment as the "payload" argument.
     */
    private String payLoadKey = null;

    /**
     * Holds the latest progress dialog built by setProgressDialog. Every auth callback null-checks
     * it before dismissing, because it stays null until the first sign-in or logout starts.
     */
    AlertDialog dialog;

    /**
     * Resolved when the activity object is constructed, before onCreate. Every database path in
     * this class starts from it.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.d("TAG","Oncreate is called");
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");


        // Must run before anything below, because globalDataClass, mAuth, fragmentManager and the
        // views are first assigned there.
        initialize();

        // The first-start flag is reloaded from preferences only when no fact list is held yet.
        // When a list already exists, the in-memory flag is kept.
        if (globalDataClass.getFactList() == null){
            globalDataClass.setFirstStart(SharedPrefFirstStart.getFirstStart(MainActivity.this));
        }

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent. setUpFragment then adds the
        // fragment without arguments.
        if (intent != null){
            payLoadKey = intent.getStringExtra("key");
        }

        // Startup order matters. A recreated activity (e.g. on rotation) gets its back stack
        // back, the main fact fragment with its payload argument included, so nothing is set up
        // again; only that fragment hides the loading overlay, so it is hidden here when another
        // screen is on top. When offline, the retry view is shown and the loading overlay
        // dropped. When nobody is signed in, an anonymous account is created first and the
        // fragment is set up in its callback. Otherwise the fragment is set up at once.
        FirebaseUser user = mAuth.getCurrentUser();
        // A restored instance with an empty back stack does not take this branch. It falls through
        // to the network check and is set up like a fresh start.
        if (savedInstanceState != null && fragmentManager.getBackStackEntryCount() > 0){
            if (!(fragmentManager.findFragmentById(R.id.main_frame_main_activity) instanceof MainFactFragment)){
                hideOverlap();
            }
        }
        else if (!NetworkUtil.isNetworkAvailable(MainActivity.this)){
            retryView.setVisibility(View.VISIBLE);
            hideOverlap();
        }
        else if (user == null){
            signInAnonymously();
        }

        else {
            setUpFragment();
        }

        // Listeners are attached on every path, including the offline one, so the retry button
        // responds even though no fragment was loaded.
        setOnClick();



        // Registered against callbackManager, which onActivityResult feeds with every activity
        // result. On success the access token is exchanged for a Firebase credential. Cancel and
        // error close the progress dialog that facebookSignIn opened.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        firebaseAuthWithFacebook(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        if (dialog != null)
                            dialog.dismiss();
                        Log.d("TAG", "facebook:onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (dialog != null)
                            dialog.dismiss();
                        Log.d("TAG", error.getMessage());
                        Toast.makeText(getApplicationContext(), "Log In Failed", Toast.LENGTH_LONG).show();
                    }
                });

        /**
         * Configure Sign In to request the user's ID token and email
         * address on top of DEFAULT_SIGN_IN.
         */
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this,gso);

        // Runs on every onCreate, recreations included, and does not wait for or check the
        // subscription result.
        FirebaseMessaging.getInstance().subscribeToTopic("test");



    }

    /**
     * Replaces the frame with a new MainFactFragment and records it on the back stack as
     * "mainfactfragment". onClick and onBackPressed pop back to that name. When this is the only
     * entry, the count is 1, and onBackPressed finishes the activity instead of popping.
     */
    private void setUpFragment() {
        MainFactFragment mainFactFragment = new MainFactFragment();

        if (payLoadKey != null){
            Bundle b = new Bundle();
            b.putString("payload", payLoadKey);
            mainFactFragment.setArguments(b);
        }


        // commit is asynchronous, so the fragment appears only after the current main-thread work
        // returns. Code right after this call cannot find it in the frame yet.
        fragmentManager.beginTransaction().addToBackStack("mainfactfragment")
                .replace(R.id.main_frame_main_activity, mainFactFragment).commit();
    }

    private void setOnClick() {
        findViewById(R.id.retry_button).setOnClickListener(this);
        videoBar.setOnClickListener(this);
        factBar.setOnClickListener(this);
        profileBar.setOnClickListener(this);
    }

    /**
     * Resolves the views, the fragment manager, the Firebase auth instance, the global data
     * singleton and the Facebook callback manager in one place. onCreate calls it before any of
     * them is used.
     */
    private void initialize() {
        fragmentManager = getSupportFragmentManager();
        videoBar = findViewById(R.id.video_bar);
        factBar = findViewById(R.id.fact_bar);
        profileBar = findViewById(R.id.profile_bar);
        overLapView = findViewById(R.id.over_lap_view);
        retryView = findViewById(R.id.retry_view);
        mAuth = FirebaseAuth.getInstance();

        globalDataClass = GlobalDataClass.getInstance();

        callbackManager = CallbackManager.Factory.create();
    }

    private void hideOverlap(){
        overLapView.setVisibility(View.GONE);
    }

    private void showProgressOverlap(){
        overLapView.setVisibility(View.VISIBLE);
    }

    /**
     * Each bar item works the same way. A tap on the screen already shown does nothing. Otherwise,
     * popping to the named entry with flag 0 keeps that entry and removes everything above it.
     * Only when no such entry exists is a new fragment added under that name. Example: with the
     * stack main, video, userfact, tapping video pops userfact and shows video; tapping fact
     * afterwards leaves only main.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fact_bar:
                currentFragment = fragmentManager.findFragmentById(R.id.main_frame_main_activity);
                if (currentFragment instanceof MainFactFragment){

                }
                else {
                    // A successful pop already shows the target fragment, so the empty branch
                    // needs no further step.
                    if (fragmentManager.popBackStackImmediate("mainfactfragment", 0)) {

                    }
                    else {
                        // This main fact fragment gets no payload argument, unlike the one built
                        // in setUpFragment.
                        MainFactFragment mainFactFragment = new MainFactFragment();
                        fragmentManager.beginTransaction().addToBackStack("mainfactfragment")
                                .replace(R.id.main_frame_main_activity, mainFactFragment).commit();
                    }
                }
                break;

            case R.id.video_bar:

                currentFragment = fragmentManager.findFragmentById(R.id.main_frame_main_activity);
                if (currentFragment instanceof VideoFragment){

                }
                else {
                    if (fragmentManager.popBackStackImmediate("video", 0)) {

                    }
                    else {
                        VideoFragment videoFragment = new VideoFragment();
                        fragmentManager.beginTransaction().addToBackStack("video")
                                .replace(R.id.main_frame_main_activity, videoFragment).commit();
                    }
                }
                break;

            case R.id.profile_bar:

                currentFragment = fragmentManager.findFragmentById(R.id.main_frame_main_activity);
                if (currentFragment instanceof ProfileFragment){

                }
                else {
                    if (fragmentManager.popBackStackImmediate("profile", 0)) {

                    }
                    else {
                        ProfileFragment profileFragment = new ProfileFragment();
                        fragmentManager.beginTransaction().addToBackStack("profile")
                                .replace(R.id.main_frame_main_activity, profileFragment).commit();
                    }
                }
                break;

            // Repeats the startup decision from onCreate. Offline, the retry view stays and a
            // toast is shown. Online, the retry view is hidden and the overlay shown, and then the
            // user is either signed in anonymously or the fragment is set up directly.
            case R.id.retry_button:

                FirebaseUser user = mAuth.getCurrentUser();
                if (!NetworkUtil.isNetworkAvailable(MainActivity.this)){
                    Toast.makeText(MainActivity.this, "Check Internet Connection and Retry or Restart application", Toast.LENGTH_SHORT).show();

                }
                else {
                    retryView.setVisibility(View.GONE);
                    // The overlay stays until the new main fact fragment calls
                    // hideProgressOverlap.
                    overLapView.setVisibility(View.VISIBLE);
                    if (user == null){
                        signInAnonymously();
                    }

                    else {
                        setUpFragment();
                    }
                }
                break;
        }
    }

    @Override
    public void onUploadByClick(String uId) {
        if (uId != null){
            currentFragment = fragmentManager.findFragmentById(R.id.main_frame_main_activity);
            if (currentFragment instanceof UserFactFragment){
                fragmentManager.popBackStackImmediate();
            }
            else {
                Bundle b = new Bundle();
                b.putString("uid",uId);
                UserFragment userFragment = new UserFragment();
                userFragment.setArguments(b);
                fragmentManager.beginTransaction().replace(R.id.main_frame_main_activity, userFragment)
                        .addToBackStack("userfragment").commit();
            }

        }

    }


    @Override
    public void onShareFactClick(String imgUrl, String key) {
        Log.d("TAG","share fact inside");
        if (imgUrl != null && key != null) {
            Log.d("TAG","url != null && name != null");

            if(Build.VERSION.SDK_INT>=23){
                Log.d("TAG",">=23");
                if(checkPermission()) {
                    ShareBottomSheet bottomSheetDialogFragment = new ShareBottomSheet();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", imgUrl);
                    bundle.putString("name", key);
                    bottomSheetDialogFragment.setArguments(bundle);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

                }else{
                    requestStoragePermission();
                }
            }
            else{
                Log.d("TAG","<=23");

                ShareBottomSheet bottomSheetDialogFragment = new ShareBottomSheet();
                Bundle bundle = new Bundle();
                //Bundle has the value of ImageUrl and imageName to pass it to bottomSheetDialog
                bundle.putString("url", imgUrl);
                bundle.putString("name", key);
                bottomSheetDialogFragment.setArguments(bundle);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }

        }
        else {
            Log.d("TAG","null url != null && name != null");
        }

    }

    @Override
    public void onBookmark(String pic, String key, String format) {
        if (pic != null && key != null && format != null) {
            callBookmark(pic,key,format);
        }
    }

    /**
     * Writes pic, time and format under user-saved/<uid>/<language>/<key>, then adds the key to
     * the local bookmark set. setValue replaces any earlier node for that key, so bookmarking the
     * same fact twice only refreshes its time. Anonymous users get a login dialog and nothing is
     * saved. With no Firebase user at all, nothing happens.
     */
    private void callBookmark(String pic,String key, String format) {
        Map<String,Object> childUpdates = new HashMap<>();

        childUpdates.put("pic", pic);
        // A placeholder that the database server replaces with its own millisecond time when it
        // stores the node.
        childUpdates.put("time", ServerValue.TIMESTAMP);
        childUpdates.put("format", format);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){
            Log.d("TAG","onBookmark  :  " + pic + "  " + key + "    "+ user.getUid());
            if (!user.isAnonymous()) {
                database.getReference("user-saved").child(user.getUid()).
                        child(globalDataClass.getFactLanguage()).child(key).setValue(childUpdates);

                // The local set changes at once, without waiting for the database write to
                // succeed.
                SharedPrefBookmark.addFavorite(this, key);

            }
            else {
                // This local Dialog shadows the `dialog` field. Each button starts a sign-in,
                // which opens the progress dialog in the field, and then closes this one. The
                // bookmark is not retried after login, so the user taps it again.
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.log_in_dialog);
                LinearLayout fb = dialog.findViewById(R.id.facebook_button);
                LinearLayout google = dialog.findViewById(R.id.google_button);

                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        facebookSignIn();
                        dialog.dismiss();
                    }
                });

                google.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        googleSignIn();
                        dialog.dismiss();
                    }
                });


            }
        }

    }

    @Override
    public void onUnBookmark(String key) {
        if (key != null) {
            callUnBookmark(key);
        }
    }

    /**
     * Setting null deletes the node at user-saved/<uid>/<language>/<key>. The key is then dropped
     * from the local set. The anonymous and no-user cases behave as in callBookmark.
     */
    private void callUnBookmark(String key) {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){

            if (!user.isAnonymous()) {

                database.getReference("user-saved").child(user.getUid()).
                        child(globalDataClass.getFactLanguage()).child(key).setValue(null);

                SharedPrefBookmark.removeFavorite(this, key);



            }
            else {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.log_in_dialog);
                LinearLayout fb = dialog.findViewById(R.id.facebook_button);
                LinearLayout google = dialog.findViewById(R.id.google_button);

                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        facebookSignIn();
                        dialog.dismiss();
                    }
                });

                google.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        googleSignIn();
                        dialog.dismiss();
                    }
                });


            }
        }

    }

    /**
     * pic and format are not used. A null key or uid skips the like.
     */
    @Override
    public void onLikeSectionClick(String pic, String key, String uid, String format) {
        if (key != null && uid != null){
            callLike(key,uid);
        }
    }

    @Override
    public void onUnLikeClick(String key) {
        if (key != null){
            callUnLike(key);
        }
    }

    /**
     * Increments two counters: the fact's like count under <language>/fact/<key>/like, and
     * user/<uid>/like. Each is a read followed by a separate write. A missing value counts as 0,
     * so the first like stores 1. The cast needs the stored value to be a whole number, which the
     * database returns as Long; a decimal would throw ClassCastException. The local like flag is
     * set straight away.
     */
    private void callLike(String key, String uid) {

        // The user's total like counter, kept next to the per-fact counter below.
        final DatabaseReference myRefUser = database.getReference().child("user").child(uid)
                .child("like");
        final DatabaseReference myFactLikeRef = database.getReference(globalDataClass.getFactLanguage()).child("fact")
                .child(key).child("like");


        // The two single-read listeners run independently, and neither waits for the other before
        // writing.
        myFactLikeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                long count = 0;

                if (dataSnapshot.getValue() != null){
                    count = (long)dataSnapshot.getValue();
                }

                myFactLikeRef.setValue(count + 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        myRefUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                long count = 0;

                if (dataSnapshot.getValue() != null){
                    count = (long)dataSnapshot.getValue();
                }

                myRefUser.setValue(count + 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        SharedPrefLike.addFavorite(this,key);


    }

    /**
     * Only clears the local like flag. Neither database counter that callLike incremented is
     * changed here.
     */
    public void callUnLike(String key) {
        SharedPrefLike.removeFavorite(this,key);
    }



    /**
     * Builds a framed share image and sends it to one chosen app. Glide downloads the image, which
     * is then cropped and scaled. It is drawn onto a canvas with a border and a footer holding
     * text and a store badge, saved as JPEG on external storage, and passed by a FileProvider URI
     * in an ACTION_SEND aimed at activityToStart inside packName.
     */
    private void shareImageFromLocal(final String imageUrl, final String imageName, final String activityToStart,final String packName) {

        final File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/PrideTra");
        // The same file name is used for every share, so each share overwrites the previous image.
        final File file = new File(path,"share.jpg");


        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        Log.d("TAG","display" + width + "*" + height);


        Glide
                .with(MainActivity.this)
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        //Crop the top and bottom of the picture and scale it to 1080x1350
                        Bitmap factBitmap = Bitmap.createBitmap(bitmap,0,50,bitmap.getWidth(),bitmap.getHeight()-170);
                        factBitmap = Bitmap.createScaledBitmap(factBitmap, 1080, 1350, false);

                        //create bitmap of google download logo
                        Bitmap logoBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.googleplaybadge);
                        logoBitmap = Bitmap.createScaledBitmap(logoBitmap,180,90,false);


                        Paint paint = new Paint();
                        paint.setColor(Color.BLACK);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setTextSize(35);
                        paint.setTypeface(Typeface.DEFAULT_BOLD);

                        // With the 1080x1350 fact image, the canvas is 1086x1448. Drawing at (3,3)
                        // leaves a 3 pixel border on three sides and a 95 pixel strip beneath the
                        // image for the footer.
                        Bitmap img = Bitmap.createBitmap(factBitmap.getWidth() + 6, factBitmap.getHeight()+98,
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(img);
                        canvas.drawColor(ContextCompat.getColor
                                (MainActivity.this,R.color.canvasBacground));
                        canvas.drawBitmap(factBitmap, 3, 3, paint);
                        // On the 1086x1448 canvas, the text baseline sits at x 216, y 1412. The
                        // 180x90 badge is drawn at x 726, y 1356, so it ends at y 1446, inside the
                        // canvas height.
                        canvas.drawText("PrideTra App",img.getWidth()-870,img.getHeight()-36,paint);
                        canvas.drawBitmap(logoBitmap,img.getWidth()-360,img.getHeight()-92,paint);

                        // The canvas has already copied their pixels into img, so both source
                        // bitmaps can be released before saving.
                        logoBitmap.recycle();
                        factBitmap.recycle();

                        // Scales without keeping the aspect ratio: the 1086x1448 canvas is
                        // squeezed back to 1080x1350, shrinking the footer proportionally.
                        Bitmap bitmap2 = Bitmap.createScaledBitmap(img, 1080, 1350, false);


                        Log.d("TAG",bitmap.getWidth()+"  "+bitmap.getHeight());

                        FileOutputStream fOut = null;
                        try {
                            // The folder and the file are created on first use. If either creation
                            // fails, a toast is shown and nothing is sent.
                            if (!path.exists()) {
                                if (!path.mkdirs()) {
                                    Toast.makeText(MainActivity.this, "Unable To Create Folder", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            if (!file.exists()) {
                                if (!file.createNewFile()) {
                                    Toast.makeText(MainActivity.this, "Unable To Create File", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            // Opening the stream truncates any earlier share image before the new
                            // JPEG is written at quality 100.
                            fOut = new FileOutputStream(file);
                            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                            Log.d("TAG","saved complete");


                            bitmap2.recycle();

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");

                            // Naming the exact class skips the chooser. If that activity cannot be
                            // started, startActivity throws, and the catch below only logs it.
                            intent.setClassName(packName,activityToStart);
                            // The authority is the app package plus ".provider". It has to match a
                            // FileProvider in the manifest whose paths cover this folder,
                            // otherwise getUriForFile throws.
                            Uri fileUri = FileProvider.getUriForFile(MainActivity.this,
                                    MainActivity.this.getPackageName() + ".provider", file);

                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            intent.putExtra(Intent.EXTRA_TEXT, "More Fact\n"+  "http://link.example/share"  );

                            startActivity(intent);

                        } catch(Exception e) {
                            Log.d("TAG",e.getMessage() + "errorfalse");
                            e.printStackTrace();

                        } finally {
                            if (fOut != null){
                                try {
                                    fOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                });



    }


    /**
     * Reports whether WRITE_EXTERNAL_STORAGE is currently granted. It is used only on API 23 and
     * up before opening the share sheet.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    private void requestStoragePermission() {
        // Uses request code 0, the only code onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(MainActivity.this, "Permission Granted Click Again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Required Premission denied", Toast.LENGTH_SHORT).show();

                }
        }
    }

    @Override
    public void onWebRead(String url) {
        Intent i = new Intent(MainActivity.this, WebReadActivity.class);
        if (url != null) {
            i.putExtra("url",url);
            startActivity(i);

            overridePendingTransition(R.anim.right_in, R.anim.scale_to_center);
        }
    }


    /**
     * Tries the store app through a market URI first. If that launch throws, the web store page
     * opens instead. The rated flag is set only when the first launch returns without throwing,
     * not on an actual rating.
     */
    private void rate (){
        try {
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.pridetra"));
            startActivity(goToMarket);
            SharedPrefRated.setRated(this,true);
        }
        catch (Exception e){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pridetra"));
            startActivity(intent);
        }

    }

    @Override
    public void onBackArrowClick() {
        removeCurrentFragment();
    }

    @Override
    public void onSettingClicked() {
        SettingsFragment settingsFragment = new SettingsFragment();

        fragmentManager.beginTransaction().replace(R.id.main_frame_main_activity, settingsFragment)
                .addToBackStack("settings").commit();
    }

    @Override
    public void onEditProfileClicked() {
        editProfile();
    }

    public void editProfile(){
        startActivity(new Intent(MainActivity.this, ProfileEditActivity.class));
    }

    @Override
    public void onUploadFactClicked() {

        UploadFactFragment uploadFactFragment = new UploadFactFragment();

        fragmentManager.beginTransaction().replace(R.id.main_frame_main_activity, uploadFactFragment)
                .addToBackStack("uploadfact").commit();

    }

    @Override
    public void onFacebookSignIn() {
        facebookSignIn();

    }

    /**
     * Opens the progress dialog before the login screen. The callback registered in onCreate
     * closes it on cancel or error, and firebaseAuthWithFacebook closes it once Firebase answers.
     */
    private void facebookSignIn(){
        setProgressDialog("Logging In");
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "email"));

    }

    /**
     * The account comes back in onActivityResult under RC_SIGN_IN, which closes the dialog on
     * failure or goes on to firebaseAuthWithGoogle.
     */
    private void googleSignIn(){
        setProgressDialog("Logging In");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    @Override
    public void onGoogleSignIn() {
        googleSignIn();
    }

    @Override
    public void onSaveUserShredPref(UserProfileData userProfileData) {
        saveUserSharedPref(userProfileData);
    }



    @Override
    public void onFeaturedItemClick(String uid,String key) {
        UserFactFragment userFactFragment = new UserFactFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid",uid);
        bundle.putString("key",key);
        userFactFragment.setArguments(bundle);

        fragmentManager.beginTransaction().addToBackStack("userfact")
                .replace(R.id.main_frame_main_activity, userFactFragment).commit();
    }

    @Override
    public void onBookmarkItemClick(String uid, String time) {
        BookmarkFactFragment bookmarkFactFragment = new BookmarkFactFragment();
        Bundle b = new Bundle();
        b.putString("uid",uid);
        b.putString("time",time);
        bookmarkFactFragment.setArguments(b);

        fragmentManager.beginTransaction().addToBackStack("bookmarkfact")
                .replace(R.id.main_frame_main_activity, bookmarkFactFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() == 1){
            finish();
        }
        else {
            currentFragment = fragmentManager.findFragmentById(R.id.main_frame_main_activity);
            if (currentFragment != null) {
                if (currentFragment instanceof VideoFragment || currentFragment instanceof ProfileFragment) {
                    fragmentManager.popBackStackImmediate("mainfactfragment", 0);

                } else {
                    super.onBackPressed();
                }
            }
            else {
                super.onBackPressed();
            }
        }
    }

    /**
     * True only for MEDIA_MOUNTED. A read-only mount (MEDIA_MOUNTED_READ_ONLY) and every other
     * state return false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onAboutUs() {
        new AlertDialog.Builder(this).setMessage(R.string.about_us).show();
    }

    @Override
    public void onSearchLink() {
        Intent i = new Intent(MainActivity.this, LinkSearchActivity.class);
        // Request code 1. onActivityResult takes the "link" extra only when this activity returns
        // result code 2.
        MainActivity.this.startActivityForResult(i,1);
    }

    @Override
    public void onCFact(String fact) {
        // push creates a child with a unique, time-ordered key under <language>/request, so
        // requests never overwrite each other. Nothing is written when no user is signed in.
        DatabaseReference myRef = database.getReference(globalDataClass.getFactLanguage()).child("request");

        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null){
            Map<String, Object> data = new HashMap<>();
            data.put("fact",fact);
            data.put("uid",currentUser.getUid());
            data.put("name",getUserName());
            myRef.push().setValue(data);
        }
    }

    @Override
    public void onCLink(String link) {
        DatabaseReference myRef = database.getReference(globalDataClass.getFactLanguage()).child("request");

        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null){
            Map<String, Object> data = new HashMap<>();
            data.put("link",link);
            data.put("uid",currentUser.getUid());
            data.put("name",getUserName());
            myRef.push().setValue(data);
        }

    }

    @Override
    public void onCFactWithLink(String fact, String link) {
        DatabaseReference myRef = database.getReference(globalDataClass.getFactLanguage()).child("request");

        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null){
            if (link.trim().equalsIgnoreCase("")){
                Map<String, Object> data = new HashMap<>();
                data.put("uid",currentUser.getUid());
                data.put("name",getUserName());
                data.put("fact",fact);

                myRef.push().setValue(data);
            }
            else if (fact.trim().equalsIgnoreCase("")){
                Map<String, Object> data = new HashMap<>();
                data.put("uid",currentUser.getUid());
                data.put("name",getUserName());
                data.put("link",link);

                myRef.push().setValue(data);
            }
            else {
                Map<String, Object> data = new HashMap<>();
                data.put("uid",currentUser.getUid());
                data.put("name",getUserName());
                data.put("fact",fact);
                data.put("link",link);

                myRef.push().setValue(data);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On success the main fact fragment is set up, and that fragment later removes the overlay. On
     * failure only a toast is shown. The listener is tied to this activity, so it is dropped if
     * the activity stops before the task completes.
     */
    private void signInAnonymously() {
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("TAG", "signInAnonymously:success");
                            setUpFragment();

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.d("TAG", "signInAnonymously:failure", task.getException());
                            Toast.makeText(MainActivity.this, "Authentication failed. Restart the App",
                                    Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }

    /**
     * Used after logout in place of signInAnonymously, so the current screen stays. On success it
     * refreshes the settings logout button, which also shows the logged-out toast, and closes the
     * progress dialog.
     */
    private void signInAnonymouslyWithoutLoad() {
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("TAG", "signInAnonymously:success");
                            updateLogOutButton();
                            if (dialog != null)
                                dialog.dismiss();

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.d("TAG", "signInAnonymously:failure", task.getException());
                            Toast.makeText(MainActivity.this, "Authentication failed. Restart the App",
                                    Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("TAG","onactivity started");

        // Every result is passed to the Facebook callback manager first, whatever its request
        // code, so the Facebook login callback registered in onCreate can fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG",resultCode+"");
        if (requestCode == RC_SIGN_IN) {
            Log.d("TAG","rc sign in");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);

            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                if (dialog != null)
                    dialog.dismiss();
                Log.w("TAG", "Google sign in failed", e);
                Toast.makeText(MainActivity.this, "Log In Failed", Toast.LENGTH_SHORT).show();

            }
        }

        if (data != null){
            // Only the link search activity launched by onSearchLink uses request code 1. Result
            // code 2 means a link was chosen, and it goes to the upload fragment if that is
            // showing.
            if (requestCode == 1 && resultCode == 2){
                Bundle b = data.getExtras();

                if (b != null){

                   String link = b.getString("link");
                   updateLinkUploadPage(link);

                }
            }
        }

    }

    private void onLoginSuccess(){

    }

    /**
     * Links the Google credential to the current anonymous user, so its uid and data stay, and
     * then writes a fresh profile for that uid. It needs a signed-in current user, otherwise
     * getCurrentUser returns null and the call throws.
     */
    private void AnonymousAuthWithGoogle(final GoogleSignInAccount account) {

        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        Log.d("TAG","AnonymousAuthWithGoogle started");

        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("TAG","AnonymousAuthWithGoogle is complete");

                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            if (dialog != null)
                                dialog.dismiss();

                            Toast.makeText(MainActivity.this, "Log In Successful", Toast.LENGTH_SHORT).show();

                            Log.d("TAG", "linkWithCredential:success");
                            FirebaseUser user = task.getResult().getUser();
                            writeNewUser(user.getUid());


                        } else {
                            Log.d("TAG", " AnonymousAuthWithGoogle is not successfull");

                            if (dialog != null)
                                dialog.dismiss();


                            // A collision means the Google account already belongs to another
                            // Firebase user. Linking cannot proceed, so that user is signed in
                            // instead, which switches the uid.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                // Handle linking errors.
                                firebaseAuthWithGoogle(account);
                                Log.d("TAG"," firebase auth started");

                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (dialog != null)
                    dialog.dismiss();
                Log.d("TAG"," AnonymousAuthWithGoogle is failed");
            }
        }).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                Log.d("TAG","anonymounus auth with google is sucess");
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.d("TAG","oncanceled");
            }
        });
    }

    /**
     * Same linking flow as AnonymousAuthWithGoogle, using a Facebook access token. A collision
     * falls back to firebaseAuthWithFacebook.
     */
    private void AnonymousAuthWithFacebook(final AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    if (dialog != null)
                        dialog.dismiss();

                    Toast.makeText(MainActivity.this, "Log In Successful", Toast.LENGTH_SHORT).show();

                    Log.d("TAG", "linkWithCredential:success");
                    FirebaseUser user = task.getResult().getUser();
                    // Update UI
                    writeNewUser(user.getUid());
                } else {
                    if (dialog != null)
                        dialog.dismiss();

                    Log.w("TAG", "linkWithCredential:failure", task.getException());
                    if (task.getException() instanceof FirebaseAuthUserCollisionException) {

                        firebaseAuthWithFacebook(token);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (dialog != null)
                    dialog.dismiss();

            }
        });

    }

    /**
     * Signs in with the Google credential, which replaces the anonymous user as the current one. A
     * returning user's stored profile is loaded into preferences and the remote bookmarks are
     * merged locally. A new user gets a profile built from provider data. Both outcomes close the
     * progress dialog.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("TAG", "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();

                            // isNewUser is true only on the first sign-in with this credential,
                            // which decides between loading the stored profile and writing a new
                            // one.
                            if (!task.getResult().getAdditionalUserInfo().isNewUser())
                            {
                                // The read is asynchronous, so the updateProfilePage call just
                                // after it still sees the preferences as they were before this
                                // load.
                                saveUserToDevice(user.getUid());
                                //change user detail
                                updateProfilePage();
                                // Only bookmarks for the current fact language are merged.
                                saveBookmarkPref(user.getUid());
                            }
                            else {
                                writeNewUser(user.getUid());
                            }
                            if (dialog != null)
                                dialog.dismiss();
                            Toast.makeText(MainActivity.this, "Log In Successful", Toast.LENGTH_SHORT).show();

                        } else {
                            if (dialog != null)
                                dialog.dismiss();
                            Toast.makeText(MainActivity.this, "Log In Failed", Toast.LENGTH_SHORT).show();

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (dialog != null)
                    dialog.dismiss();

                Toast.makeText(MainActivity.this, "Log In Failed", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Same flow as firebaseAuthWithGoogle, starting from a Facebook access token instead of a
     * Google account.
     */
    private void firebaseAuthWithFacebook(AccessToken token) {

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = task.getResult().getUser();

                            if (!task.getResult().getAdditionalUserInfo().isNewUser())
                            {
                                saveUserToDevice(user.getUid());
                                //change user detail
                                updateProfilePage();
                                saveBookmarkPref(user.getUid());
                            }
                            else {
                                writeNewUser(user.getUid());
                            }
                            if (dialog != null)
                            dialog.dismiss();

                            Toast.makeText(MainActivity.this, "Log In Successful", Toast.LENGTH_SHORT).show();

                        } else {
                            // If sign in fails, display a message to the user.
                            if (dialog != null)
                                dialog.dismiss();

                            Toast.makeText(MainActivity.this, "Log In Failed", Toast.LENGTH_SHORT).show();

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (dialog != null)
                    dialog.dismiss();

                Toast.makeText(MainActivity.this, "Log In Failed", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * The cast throws unless the frame holds a ProfileFragment, and the empty catch turns that
     * into a no-op. So the page refreshes only when the profile screen is showing, and an empty
     * frame just logs.
     */
    public void updateProfilePage(){

        try {
            ProfileFragment profileFragment = (ProfileFragment)fragmentManager.findFragmentById(R.id.main_frame_main_activity);
            if (profileFragment != null){
                profileFragment.updateUi();
            }
            else
                Log.d("mainactivity","updateProfilePage:  is null");
        } catch (ClassCastException e) {

        }
    }

    /**
     * Same cast-or-ignore pattern as updateProfilePage, for SettingsFragment. The logged-out toast
     * therefore appears only when settings is on screen.
     */
    public void updateLogOutButton(){
        try {
            SettingsFragment settingsFragment = (SettingsFragment)fragmentManager.findFragmentById(R.id.main_frame_main_activity);
            if (settingsFragment != null){
                settingsFragment.updateLogOutButton();
                Toast.makeText(MainActivity.this, "Logged Out Successfully", Toast.LENGTH_SHORT).show();

            }
            else
                Log.d("mainactivity","setting fragment :  is null");
        } catch (ClassCastException e) {

        }
    }

    /**
     * Hands the chosen link to the upload page when it is in the frame. Any other fragment there
     * makes the cast throw, and the catch ignores it.
     */
    private void updateLinkUploadPage(String link){
        try {
            UploadFactFragment uploadFactFragment = (UploadFactFragment)fragmentManager.findFragmentById(R.id.main_frame_main_activity);
            if (uploadFactFragment != null){
                uploadFactFragment.updateLink(link);
            }
            else
                Log.d("mainactivity","uploadFactFragment:  is null");

        } catch (ClassCastException e) {

        }
    }

    /**
     * Builds a name, email and pic map from the current user and fills gaps from linked providers
     * in list order. A null value takes the first non-null provider value, while an empty string
     * is replaced by the next provider's value, even a null one. Example: name "" with providers
     * giving null then "A" ends as "A". The map is returned even when no user is signed in, with
     * all three values null.
     */
    private Map<String,Object> getUserDetail() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String name = null;
        String email = null;
        String pic = null;
        if (user != null) {

            name = user.getDisplayName();
            email = user.getEmail();
            for (UserInfo proUser : user.getProviderData()) {
                // Name, email address, and profile photo Url
                if (name == null && proUser.getDisplayName() != null){
                    name = proUser.getDisplayName();
                }
                else if (name != null){
                    if (name.equalsIgnoreCase("")){
                        name = proUser.getDisplayName();
                    }
                    else {
                        Log.d("TAG","data is not collected");
                    }
                }

                if (email == null && proUser.getEmail() != null){
                    email = proUser.getEmail();
                }
                else if (email != null){
                    if (email.equalsIgnoreCase("")){
                        email = proUser.getEmail();
                    }
                    else {
                        Log.d("TAG","data is not collected");
                    }
                }
                if (pic == null && proUser.getPhotoUrl() != null){
                    Uri photo = proUser.getPhotoUrl();

                    // Only the first provider photo found is used, and the suffix is appended to
                    // its URL string as it stands.
                    pic = photo.toString() + "?height=500";
                }
            }
        }

        Map<String, Object> data = new HashMap<>();
        data.put("name",name);
        data.put("email",email);
        data.put("pic",pic);
        Log.d("TAG","getUserDetail: " + pic);
        return data;

    }

    /**
     * Reads the stored display name from the user preference file. It returns null when none is
     * stored, as after logout clears that file.
     */
    private String getUserName(){
        SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences
                (getString(R.string.pref_user), Context.MODE_PRIVATE);

        String userName = null;
        if (sharedPreferences != null){
            userName = sharedPreferences.getString(getString(R.string.pref_user_name), null);
        }

        return userName;
    }

    @Override
    public void onPrivacyPolicy() {
        startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
    }

    @Override
    public void onRateUs() {
        rate();
    }

    /**
     * Outside taps do not close this dialog. Blank text shows a toast and keeps it open. Trimmed
     * text is pushed to <language>/feedback with the uid and name, and only then does the dialog
     * close. With no current user, nothing is written and the dialog stays open.
     */
    @Override
    public void onFeedback() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.feeddback_dialog);
        final EditText editText = dialog.findViewById(R.id.feedback_text);
        Button feedback = dialog.findViewById(R.id.feedback_submit);
        Button cancel = dialog.findViewById(R.id.feedback_cancel);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedbackText = editText.getText().toString();
                if (!feedbackText.trim().equalsIgnoreCase("")) {
                    DatabaseReference myRef = database.getReference(globalDataClass.getFactLanguage()).child("feedback");

                    currentUser = FirebaseAuth.getInstance().getCurrentUser();

                    if (currentUser != null){
                        Map<String, Object> data = new HashMap<>();
                        data.put("feedback",feedbackText.trim());
                        data.put("uid",currentUser.getUid());
                        data.put("name",getUserName());
                        myRef.push().setValue(data);

                        dialog.dismiss();

                        Toast.makeText(MainActivity.this, "Thanks For Your Feedback", Toast.LENGTH_SHORT).show();

                    }
                }
                else {
                    Toast.makeText(MainActivity.this, "Feedback Text is Empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onLogOut() {

        //Logging Out The User

        mAuth = FirebaseAuth.getInstance();

        // The order is fixed. The Facebook, Google and Firebase sessions end first, then a new
        // anonymous account is requested. Local bookmarks, the user profile and likes are cleared
        // right after the request is sent, without waiting for it. The dialog is closed only when
        // that sign-in succeeds or this block throws.
        try {
            setProgressDialog("Logging Out");

            LoginManager.getInstance().logOut();
            mGoogleSignInClient.signOut();
            mAuth.signOut();
            signInAnonymouslyWithoutLoad();

            SharedPrefBookmark.clearFavourites(GlobalDataClass.getInstance().getApplicationContext());
            // Removes every key in the user preference file, so getUserName returns null until a
            // new sign-in saves a name again.
            clearUser();
            SharedPrefLike.clearFavourites(GlobalDataClass.getInstance().getApplicationContext());
        }
        catch (Exception e){
            if (dialog != null)
                dialog.dismiss();

            Log.e(TAG, "onClick: Exception " + e.getMessage(), e );
        }

    }

    @Override
    public void onBackSetting() {
        removeCurrentFragment();
    }

    @Override
    public void onContactUs() {
        // ACTION_SENDTO with a mailto URI matches only apps that handle that scheme, so the
        // chooser lists email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
        startActivity(Intent.createChooser(intent, "Choose an Email client :"));
    }

    @Override
    public void onShareApp() {

        shareApp();

    }

    @Override
    public void onGoBack() {
        removeCurrentFragment();
    }

    /**
     * popBackStackImmediate pops the top entry synchronously. On an empty stack it returns false,
     * and that result is not checked.
     */
    private void removeCurrentFragment(){
        fragmentManager.popBackStackImmediate();
    }

    @Override
    protected void onPause() {
        Log.d("TAG","onPause: main activity");
        super.onPause();
    }

    private void shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "I am Learning daily New Facts In Hindi with This App\n" +
                "https://play.google.com/store/apps/details?id=com.pridetra");
        startActivity(Intent.createChooser(sendIntent, "Share With"));

        // The shared flag is set as soon as the chooser opens, whether or not the user finishes
        // sharing.
        SharedPrefShare.setShared(MainActivity.this,true);
    }


    /**
     * First saves the provider details to preferences, so the profile page can refresh at once.
     * Then the photo is downloaded, scaled to 500x500 and compressed as JPEG at quality 50. It is
     * uploaded to profile/pic/<uid>.jpg, and its download URL replaces "pic" before the map is
     * written to user/<uid>; if the upload fails, the map is written with the provider's photo
     * link. Without a photo, nothing is written to the database here.
     */
    private void writeNewUser(final String uid) {

        final Map<String, Object> data = getUserDetail();
        if (data != null) {

            //change user detail
            saveUserToDeviceWithMap(data);
            updateProfilePage();
            final String pic =  (String)data.get("pic");
            if (pic != null){
                 Glide
                        .with(MainActivity.this)
                        .load(pic)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                final StorageReference ref = FirebaseStorage.getInstance().getReference().
                                        child("profile/pic/" + uid + ".jpg");
                                // Scaled to 500x500 without keeping the aspect ratio, and then
                                // compressed into memory for upload.
                                Bitmap bitmap = Bitmap.createScaledBitmap(resource,500,500,false);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                                byte[] byteArray = stream.toByteArray();
                                ref.putBytes(byteArray)
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                database.getReference().child("user").child(uid)
                                                        .updateChildren(data);
                                            }
                                        }).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                        // This complete listener runs after both success and
                                        // failure of the upload. The URL write below depends only
                                        // on getDownloadUrl succeeding.
                                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {

                                                String url = uri.toString();

                                                if (url != null){
                                                    data.put("pic",url);
                                                    // Replaces the provider photo link saved in
                                                    // preferences a moment earlier with the uploaded
                                                    // copy's URL.
                                                    updateUserPicUrl(url);
                                                    // updateChildren merges only name, email and pic
                                                    // into user/<uid>, leaving other children such as
                                                    // the like and view counters untouched.
                                                    database.getReference().child("user").child(uid)
                                                            .updateChildren(data)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {

                                                                }
                                                            });
                                                }

                                            }
                                        });

                                    }
                                });

                            }
                        });
            }
        }
    }

    private void updateUserPicUrl(String url){
        SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences
                (getString(R.string.pref_user), Context.MODE_PRIVATE).edit();
        editor.putString(getString(R.string.pref_user_pic),url);
        editor.apply();
    }



    /**
     * Reads user/<uid> once and converts the returned map to the profile model through a Gson tree
     * round-trip. When the node is missing, the value is null, Gson yields a null model, and
     * saveUserSharedPref writes nothing.
     */
    private void saveUserToDevice(String uid){
        database.getReference().child("user").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        //change user detail
                        Gson gson = new Gson();
                        UserProfileData userProfileData = gson.fromJson(gson.
                                toJsonTree(dataSnapshot.getValue()), UserProfileData.class);
                        Log.d("TAG",""+dataSnapshot.getValue());
                        saveUserSharedPref(userProfileData);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }


    /**
     * Same Gson conversion as saveUserToDevice, applied to the provider map from getUserDetail
     * instead of a database snapshot.
     */
    private void saveUserToDeviceWithMap(Map<String,Object> data) {
            //change user detail
            Gson gson = new Gson();
            UserProfileData userProfileData = gson.fromJson(gson.
                    toJsonTree(data), UserProfileData.class);
            Log.d("TAG",""+data);
            saveUserSharedPref(userProfileData);
    }


    /**
     * Name and pic are written only when non-null, so an earlier value survives a missing one. The
     * three counters are written from the model every time. A null model changes nothing, and
     * apply saves asynchronously.
     */
    private void saveUserSharedPref(UserProfileData data){
        SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences
                (getString(R.string.pref_user), Context.MODE_PRIVATE).edit();

        if (data != null){
            if (data.getName() != null) {
                editor.putString(getString(R.string.pref_user_name), data.getName());

            }
            if (data.getPic() != null) {
                editor.putString(getString(R.string.pref_user_pic), data.getPic());
            }

            editor.putInt(getString(R.string.pref_user_featured), data.getFeatured());
            editor.putInt(getString(R.string.pref_user_like), data.getLikes());
            editor.putInt(getString(R.string.pref_user_view), data.getViews());

            editor.apply();
        }
    }

    /**
     * Uses the application context from the global singleton. clear removes every key in the user
     * preference file, not only the ones saved above.
     */
    public void clearUser(){
        Context context = GlobalDataClass.getInstance().getApplicationContext();

        SharedPreferences.Editor editor = context.getSharedPreferences
                (getString(R.string.pref_user), Context.MODE_PRIVATE).edit();

        editor.clear();
        editor.apply();

    }


    /**
     * Collects only the keys of the saved nodes under the current language and merges them into
     * the local bookmark set. An empty result skips the merge, so the local set is left as it is.
     */
    private void saveBookmarkPref(String uid){


        database.getReference("user-saved").child(uid).
                child(globalDataClass.getFactLanguage()).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                ArrayList<String> list = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()){
                    list.add(ds.getKey());
                }

                if (list.size() > 0) {
                    SharedPrefBookmark.mergeFavourites(MainActivity.this, list);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    /**
     * Builds a row with an indeterminate spinner and the message, and shows it in a new dialog.
     * Each call overwrites the field, so later dismiss calls reach only the latest dialog.
     */
    public void setProgressDialog(String message) {

        LinearLayout llPadding = new LinearLayout(MainActivity.this);
        llPadding.setOrientation(LinearLayout.HORIZONTAL);
        llPadding.setPadding(15, 15, 15, 15);
        llPadding.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        llPadding.setLayoutParams(llParam);

        ProgressBar progressBar = new ProgressBar(MainActivity.this);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 15, 0);
        progressBar.setLayoutParams(llParam);

        llParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        TextView tvText = new TextView(MainActivity.this);
        tvText.setText(message);
        tvText.setTextColor(Color.parseColor("#000000"));
        tvText.setTextSize(15);
        tvText.setLayoutParams(llParam);

        llPadding.addView(progressBar);
        llPadding.addView(tvText);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // The back key can close the dialog, but outside taps cannot, because
        // setCanceledOnTouchOutside(false) follows.
        builder.setCancelable(true);
        builder.setView(llPadding);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Window attributes are changed after show, once the window exists, so the dialog shrinks
        // to its content instead of the default width.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }

    }

    /**
     * Counts how often each uid appears and calls updateView once, after the last id. Example: ids
     * a, b, a give a=2, b=1. An empty list never enters the loop, so nothing is written.
     */
    private void updateViews(ArrayList<String> ids){
        Map<String,Integer> map = new HashMap<>();
        int count = 0;
        for (String uid : ids){
            int value = map.containsKey(uid) ? map.get(uid) : 0;
            map.put(uid,value + 1);
            count++;

            if (count == ids.size()){
                updateView(map);
            }

        }
    }

    /**
     * For each uid, reads user/<uid>/view once and writes the old value plus that uid's count. The
     * cast needs the stored value to be a whole number, returned as Long.
     */
    private void updateView(final Map<String,Integer> map){

        final DatabaseReference myRef = database.getReference().child("user");
        for (final Map.Entry<String,Integer> entry : map.entrySet()){

            myRef.child(entry.getKey()).child("view").addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null){
                                long value = (long)dataSnapshot.getValue();
                                myRef.child(entry.getKey()).child("view").
                                        setValue(value + entry.getValue());
                            }
                            else {
                                // Adding 0L widens the Integer count to long, so a missing counter
                                // starts at that count. Example: two views of a new uid store 2.
                                myRef.child(entry.getKey()).child("view").
                                        setValue(entry.getValue() + 0L);

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    }
            );




        }
    }

    @Override
    protected void onResume() {
        Log.d("TAG","onResume is called");
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("TAG","on new intent");
    }

    @Override
    public void hideProgressOverlap() {
        hideOverlap();
    }

    @Override
    public void updateUserView(ArrayList<String> ids) {
        updateViews(ids);
    }

    @Override
    public void onShareAppItemClick(String activityToStart,String packageName, String imgUrl, String key) {
        shareImageFromLocal(imgUrl,key,activityToStart,packageName);
    }
}
