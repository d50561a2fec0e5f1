package com.pridetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the profile-tab tests (sign-in, settings, upload): storage in a fresh folder per test,
 * the profile tab opened, and a Google or Facebook sign-in through the tab's buttons.
 */
public abstract class ProfileTestSupport extends AppTestSupport {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void useFreshStorage() {
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
    }

    @After
    public void restoreStorage() {
        System.clearProperty("firebase.storage.dir");
    }

    protected static void openProfile(MainActivity activity) {
        activity.findViewById(R.id.profile_bar).performClick();
        idle();
    }

    /** A provider account never signed in before in this JVM, so the sign-in makes a new user. */
    protected static String newAccount() {
        return "acct-" + UUID.randomUUID();
    }

    /** Signs a new user in and waits (up to ~15 s) until the uploaded photo's URL is stored. */
    protected String signInNewUser(MainActivity activity, boolean google, String accountId)
            throws InterruptedException {
        signIn(activity, google, accountId);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        for (int i = 0; i < 5 && read("user/" + uid + "/pic") == null; i++) {
            idleWithThreads();
        }
        return uid;
    }

    /**
     * Taps the profile tab's Google or Facebook button and hands the started sign-in intent back
     * with the chosen account (the stand-in's account under another id), as the picker does.
     */
    protected static void signIn(MainActivity activity, boolean google, String accountId)
            throws InterruptedException {
        ShadowActivity.IntentForResult started = startSignIn(activity, google);
        Intent result = new Intent(started.intent).putExtra("id", accountId);
        String tokenExtra = google ? "idToken" : "token";
        // "<provider>:<id>|<name>|<email>|<photo>"
        result.putExtra(tokenExtra, result.getStringExtra(tokenExtra).replaceFirst(":[^|]*", ":" + accountId));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idleWithThreads();
    }

    protected static ShadowActivity.IntentForResult startSignIn(MainActivity activity, boolean google) {
        activity.findViewById(google ? R.id.google_button : R.id.facebook_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(google ? "com.google.android.gms.auth.SIGN_IN" : "com.facebook.LOGIN",
                started.intent.getAction());
        assertEquals(google ? 0 : 64206, started.requestCode);
        return started;
    }

    protected static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.pref_user), Context.MODE_PRIVATE);
    }

    protected static String cachedName(Context context) {
        return userPrefs(context).getString(context.getString(R.string.pref_user_name), null);
    }
}
