/*
 * Drives the settings screen under Robolectric: each test starts the app, reaches the settings
 * fragment through the profile tab, taps one entry and checks the intent it starts, the dialog or
 * toast it shows, the record it writes or the local data it clears. The helpers chain together:
 * openSettings navigates and asserts the fragment, current reads whatever fills the main frame,
 * and click taps a view and returns the activity intent that tap started. Started activities are
 * not launched on their own, so tests that need a target screen build it from the captured intent.
 */
package com.pridetra;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.pridetra.activities.PrivacyPolicy;
import com.pridetra.activities.ProfileEditActivity;
import com.pridetra.fragments.ProfileFragment;
import com.pridetra.fragments.SettingsFragment;
import com.pridetra.utility.SharedPrefBookmark;
import com.pridetra.utility.SharedPrefLike;
import com.pridetra.utility.SharedPrefRated;
import com.pridetra.utility.SharedPrefShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the profile tab's settings icon. */
public class SettingsTest extends ProfileTestSupport {

    /**
     * Needs an activity from startApp; the final assertion fails fast if the settings icon did not
     * put the settings fragment in the main frame, so later id lookups never land on profile views
     * by mistake.
     */
    private static void openSettings(MainActivity activity) {
        openProfile(activity);
        activity.findViewById(R.id.setting).performClick();
        idle();
        assertTrue(current(activity) instanceof SettingsFragment);
    }

    /**
     * Returned as Object because callers only test it with instanceof; null if no fragment fills
     * the frame.
     */
    private static Object current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_main_activity);
    }

    /**
     * Posted work is settled before the intent is read. getNextStartedActivity consumes what it
     * returns, so each call sees only activities started since the previous call, or null if the
     * tap started none.
     */
    private static Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsEntriesOpenStoreShareMailPolicyAboutAndBack() {
        MainActivity activity = startApp();
        openSettings(activity);
        // An anonymous user has nothing to edit or log out of.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_profile).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.log_out).getVisibility());

        // The default package manager lets the store-scheme intent start, and the rated flag is
        // set; the next test shows the flag staying false when only the web page resolves.
        Intent rate = click(activity, R.id.rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.pridetra"), rate.getData());
        assertTrue(SharedPrefRated.getRated(activity));

        // Share is wrapped in a chooser, so the real send intent comes from EXTRA_INTENT; only the
        // text's ending is checked, leaving any leading message free.
        Intent share = click(activity, R.id.share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.pridetra"));
        assertTrue(SharedPrefShare.getShared(activity));

        Intent contact = click(activity, R.id.contact_us);
        assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());

        Intent policy = click(activity, R.id.privacy_policy);
        assertEquals(PrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        // The captured intent is turned into a real screen here to prove it carries what the
        // policy screen needs to show its text.
        PrivacyPolicy policyScreen = Robolectric.buildActivity(PrivacyPolicy.class, policy).setup().get();
        TextView policyText = policyScreen.findViewById(R.id.privacy_policy_text);
        assertTrue(policyText.isShown());
        assertEquals(activity.getString(R.string.privacy_policy), policyText.getText().toString());

        activity.findViewById(R.id.about_us).performClick();
        idle();
        // The text is read from android.R.id.message, the message view of an alert-style dialog.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.about_us),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        about.dismiss();

        activity.findViewById(R.id.back_arrow).performClick();
        idle();
        assertTrue(current(activity) instanceof ProfileFragment);
    }

    @Test
    public void rateWithoutStoreAppOpensStorePageAndLeavesRatedUnset() {
        // With checkActivities on, startActivity throws for an intent nothing resolves, which is
        // how a missing store app is simulated; only the web store page is given a resolving
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pridetra"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        MainActivity activity = startApp();
        openSettings(activity);

        // The web fallback is the first recorded start, so the failed store intent left no trace,
        // and the rated flag stays false on this path.
        Intent rate = click(activity, R.id.rate_us);
        assertEquals(web.getData(), rate.getData());
        assertFalse(SharedPrefRated.getRated(activity));
    }

    @Test
    public void feedbackRefusesBlankTextAndPushesTheTrimmedText() {
        MainActivity activity = startApp();
        // commit writes synchronously, so the cached name is in place before the feedback entry
        // copies it into the record.
        userPrefs(activity).edit().putString(activity.getString(R.string.pref_user_name), "meera singh").commit();
        openSettings(activity);
        activity.findViewById(R.id.feedback).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.feedback_text);

        // Whitespace-only text counts as blank: the dialog stays open and nothing is written under
        // the feedback path.
        text.setText("   ");
        dialog.findViewById(R.id.feedback_submit).performClick();
        idle();
        assertEquals("Feedback Text is Empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(read("hindi/feedback"));

        // The text is trimmed before the push, and the dialog closes only after a successful send.
        text.setText("  Great app ");
        dialog.findViewById(R.id.feedback_submit).performClick();
        idle();
        assertEquals("Thanks For Your Feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        Map<?, ?> feedback = (Map<?, ?>) read("hindi/feedback");
        // One child means the blank attempt pushed nothing; the push key is not known ahead, so
        // the entry is taken through the map's iterator.
        assertEquals(1, feedback.size());
        Map<?, ?> entry = (Map<?, ?>) feedback.values().iterator().next();
        assertEquals("Great app", entry.get("feedback"));
        // No sign-in happened, so this is the anonymous user the app starts with.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), entry.get("uid"));
        assertEquals("meera singh", entry.get("name"));
    }

    @Test
    public void editProfileSavesTheNewNameAndRefusesABlankOne() throws Exception {
        MainActivity activity = startApp();
        openProfile(activity);
        String uid = signInNewUser(activity, true, newAccount());
        openSettings(activity);

        Intent edit = click(activity, R.id.edit_profile);
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        ProfileEditActivity editScreen = Robolectric.buildActivity(ProfileEditActivity.class, edit).setup().get();
        EditText name = editScreen.findViewById(R.id.profile_edit_name);
        assertEquals("Asha Verma", name.getText().toString());

        // A blank name keeps the edit screen open and leaves the database name untouched.
        name.setText("  ");
        editScreen.findViewById(R.id.profile_edit_save).performClick();
        idle();
        assertEquals("Name can not be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(editScreen.isFinishing());
        assertEquals("Asha Verma", read("user/" + uid + "/name"));

        // The trimmed name is written both to the user record and to the locally cached name
        // before the screen finishes.
        name.setText(" Asha V ");
        editScreen.findViewById(R.id.profile_edit_save).performClick();
        idle();
        assertTrue(editScreen.isFinishing());
        assertEquals("Asha V", read("user/" + uid + "/name"));
        assertEquals("Asha V", cachedName(activity));
    }

    @Test
    public void logOutStartsAFreshAnonymousAccountAndClearsLocalData() throws Exception {
        MainActivity activity = startApp();
        openProfile(activity);
        // Bookmarks and likes are filled after a Facebook sign-in so the log-out can be seen to
        // clear them.
        String signedIn = signInNewUser(activity, false, newAccount());
        SharedPrefBookmark.addFavorite(activity, "k01");
        SharedPrefLike.addFavorite(activity, "k02");
        openSettings(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_profile).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.log_out).getVisibility());

        // The progress dialog is checked before idle(), since the click shows it at once and it is
        // gone only after the log-out work has run.
        activity.findViewById(R.id.log_out).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idle();

        assertEquals("Logged Out Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(user.isAnonymous());
        // Log-out does not leave the app without a user: a new anonymous account with a different
        // uid replaces it, and the edit and log-out entries hide again.
        assertNotEquals(signedIn, user.getUid());
        assertEquals(Collections.emptyList(), SharedPrefBookmark.getFavorites(activity));
        assertEquals(Collections.emptyList(), SharedPrefLike.getFavorites(activity));
        assertTrue(userPrefs(activity).getAll().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_profile).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.log_out).getVisibility());
    }
}
