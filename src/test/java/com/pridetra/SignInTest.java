/*
 * Checks signing in from the profile tab with both providers, each scenario written once as a
 * helper taking a google flag so Google and Facebook face identical assertions. checkNewUser signs
 * a fresh account in and expects the provider's name and email plus an uploaded photo saved in the
 * user record, in local preferences and on screen. checkReturningUser seeds a stored profile and
 * saved items for an account, signs out, restarts and signs the same account in, expecting the
 * stored data to be loaded and kept. The last test covers a cancelled picker for each provider and
 * a Google result without an id token.
 */
package com.pridetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.pridetra.utility.SharedPrefBookmark;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google and Facebook sign-in from the profile tab. */
public class SignInTest extends ProfileTestSupport {

    @Test
    public void googleSignInOfNewUserSavesProviderProfileAndUploadedPhoto() throws Exception {
        checkNewUser(true, "Asha Verma", "asha@example.com");
    }

    @Test
    public void facebookSignInOfNewUserSavesProviderProfileAndUploadedPhoto() throws Exception {
        checkNewUser(false, "Ravi Kumar", "ravi@example.com");
    }

    /**
     * name and email are the values the chosen provider's account is expected to report.
     */
    private void checkNewUser(boolean google, String name, String email) throws Exception {
        MainActivity activity = startApp();
        openProfile(activity);
        // Before sign-in the sign-in layout shows and the signed-in layout is hidden; the two swap
        // after.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_edit_layout).getVisibility());

        String uid = signInNewUser(activity, google, newAccount());

        assertEquals("Log In Successful", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        // The photo is uploaded under profile/pic/ with the uid as file name, and its file URI is
        // exactly the pic value expected in the record and in preferences.
        File photo = new File(storage.getRoot(), "profile/pic/" + uid + ".jpg");
        assertTrue(photo.length() > 0);
        String photoUrl = Uri.fromFile(photo.getAbsoluteFile()).toString();

        // Whole maps are compared, so the record must hold these three keys and no others.
        Map<String, Object> expected = new HashMap<>();
        expected.put("name", name);
        expected.put("email", email);
        expected.put("pic", photoUrl);
        assertEquals(expected, read("user/" + uid));
        assertEquals(name, cachedName(activity));
        assertEquals(photoUrl, userPrefs(activity).getString(activity.getString(R.string.pref_user_pic), null));
        // The profile tab now shows the signed-in user.
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_edit_layout).getVisibility());
        assertTrue(texts(activity.findViewById(R.id.logged_layout)).contains(name));
    }

    @Test
    public void googleSignInOfReturningUserLoadsStoredProfileAndBookmarks() throws Exception {
        checkReturningUser(true);
    }

    @Test
    public void facebookSignInOfReturningUserLoadsStoredProfileAndBookmarks() throws Exception {
        checkReturningUser(false);
    }

    private void checkReturningUser(boolean google) throws Exception {
        // One account string serves both sign-ins, so the second resolves to the same uid.
        String account = newAccount();
        MainActivity activity = startApp();
        openProfile(activity);
        String uid = signInNewUser(activity, google, account);

        Map<String, Object> stored = new HashMap<>();
        stored.put("name", "meera singh");
        stored.put("pic", "stubs/data/pics/fact2.png");
        stored.put("featured", 3);
        stored.put("like", 7);
        stored.put("view", 40);
        // The stored profile differs from the provider's so the test can tell which one was
        // loaded; the featured, like and view counts must also reach local preferences.
        database.getReference("user").child(uid).setValue(stored);
        Map<String, Object> saved = new HashMap<>();
        saved.put("pic", "stubs/data/pics/fact1.png");
        saved.put("format", "fact");
        // The two keys saved in the database must merge with the locally bookmarked k01.
        database.getReference("user-saved").child(uid).child("hindi").child("k02").setValue(saved);
        database.getReference("user-saved").child(uid).child("hindi").child("k05").setValue(saved);
        SharedPrefBookmark.addFavorite(activity, "k01");

        // Signing out and building a new activity makes the second sign-in meet an existing record
        // for this uid.
        FirebaseAuth.getInstance().signOut();
        activity = startApp();
        openProfile(activity);
        // signIn returns no uid, so the current user's uid is compared with the first one instead.
        signIn(activity, google, account);

        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Log In Successful", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = userPrefs(activity);
        assertEquals("meera singh", cachedName(activity));
        assertEquals("stubs/data/pics/fact2.png", prefs.getString(activity.getString(R.string.pref_user_pic), null));
        assertEquals(3, prefs.getInt(activity.getString(R.string.pref_user_featured), 0));
        assertEquals(7, prefs.getInt(activity.getString(R.string.pref_user_like), 0));
        assertEquals(40, prefs.getInt(activity.getString(R.string.pref_user_view), 0));
        // Local bookmarks come first, then the saved keys from the database, with no duplicates.
        assertEquals(Arrays.asList("k01", "k02", "k05"), SharedPrefBookmark.getFavorites(activity));
        // The stored profile is kept, not overwritten by the provider's.
        assertEquals("meera singh", read("user/" + uid + "/name"));
        // The name is shown capitalised word by word while the stored value stays as written.
        assertTrue(texts(activity.findViewById(R.id.logged_layout)).contains("Meera Singh"));
    }

    @Test
    public void cancelledOrRefusedSignInClosesDialogAndStaysAnonymous() throws Exception {
        MainActivity activity = startApp();
        openProfile(activity);
        // Kept to prove every failed attempt leaves this same anonymous user in place.
        String anonymousUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Google picker cancelled.
        ShadowActivity.IntentForResult started = startSignIn(activity, true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(progress.isShowing());
        assertEquals("Log In Failed", ShadowToast.getTextOfLatestToast());

        // Facebook login cancelled: the dialog closes without a toast.
        started = startSignIn(activity, false);
        progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The toast count is compared because a latest-text check would still see the earlier
        // failure toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(progress.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A Google account without an id token: Firebase refuses the credential.
        started = startSignIn(activity, true);
        progress = ShadowDialog.getLatestDialog();
        // A copy of the request without idToken is returned as RESULT_OK, so the failure comes
        // from Firebase refusing the credential, not from a cancel.
        Intent noToken = new Intent(started.intent);
        noToken.removeExtra("idToken");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, noToken);
        idle();
        assertFalse(progress.isShowing());
        assertEquals("Log In Failed", ShadowToast.getTextOfLatestToast());

        assertEquals(anonymousUid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_layout).getVisibility());
    }
}
