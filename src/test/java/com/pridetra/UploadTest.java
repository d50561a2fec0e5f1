/*
 * Covers the upload form a signed-in user opens from the profile tab, where the fact button sends
 * the fact, the link button the link and the combined button whatever is filled. Every test starts
 * with openUploadForm, which sets the activity and uid fields the other helpers read. submit fills
 * both fields and taps a button; a send is confirmed through the success dialog and read back from
 * hindi/request in key order, to compare with maps built by request. Refused forms are checked by
 * their toast and an empty request path, and the last tests cover clipboard paste, clearing and
 * picking a link from the search screen.
 */
package com.pridetra;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.pridetra.activities.LinkSearchActivity;
import com.pridetra.fragments.ProfileFragment;
import com.pridetra.fragments.UploadFactFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user sends a fact, a link or both from the profile tab's upload form. */
public class UploadTest extends ProfileTestSupport {

    /**
     * Set by openUploadForm and read by every helper below, so each test must call that first.
     */
    private MainActivity activity;
    /**
     * The signed-in uid, expected in every request record.
     */
    private String uid;

    /** Signs in with Google from the profile tab and opens the upload form. */
    private void openUploadForm() throws Exception {
        activity = startApp();
        openProfile(activity);
        uid = signInNewUser(activity, true, newAccount());
        activity.findViewById(R.id.upload_fact).performClick();
        idle();
        // Fails early if the upload button did not put the form in the main frame.
        assertTrue(current() instanceof UploadFactFragment);
    }

    private Object current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_main_activity);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Both fields are always set, so an empty string clears what an earlier submit left behind.
     */
    private void submit(int button, String fact, String link) {
        field(R.id.fact_text).setText(fact);
        field(R.id.link_text).setText(link);
        activity.findViewById(button).performClick();
        idle();
    }

    /** The requests in push (time) order. */
    private List<Object> requests() {
        Map<?, ?> stored = (Map<?, ?>) read("hindi/request");
        // Push keys sort in creation order, so a TreeMap yields requests oldest first; a missing
        // path gives an empty list instead of null.
        return stored == null ? new ArrayList<>() : new ArrayList<Object>(new TreeMap<>(stored).values());
    }

    /**
     * A null fact or link leaves that key out, as a record does when its field was not sent; the
     * name is the one the new Google account was stored with.
     */
    private Map<String, Object> request(String fact, String link) {
        Map<String, Object> request = new HashMap<>();
        if (fact != null) request.put("fact", fact);
        if (link != null) request.put("link", link);
        request.put("uid", uid);
        request.put("name", "Asha Verma");
        return request;
    }

    /** Taps a button of the success dialog, which must be showing. */
    private void answerSuccessDialog(int button) {
        // The dialog is recognised by its text on the decor view, and either button must close it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Thank you! Your fact was sent."));
        dialog.findViewById(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signedInUserSendsAFactThenALinkAndGoesBack() throws Exception {
        openUploadForm();

        submit(R.id.c_fact, "Honey never spoils", "");
        answerSuccessDialog(R.id.upload_one_more);
        // Uploading one more keeps the form open with the fact field cleared.
        assertEquals("", field(R.id.fact_text).getText().toString());

        submit(R.id.c_link, "", "https://example.com/honey");
        // Going back from the dialog returns to the profile fragment.
        answerSuccessDialog(R.id.go_back_upload_fact);
        assertTrue(current() instanceof ProfileFragment);

        // The form's back arrow goes back too.
        activity.findViewById(R.id.upload_fact).performClick();
        idle();
        activity.findViewById(R.id.back_arrow).performClick();
        idle();
        assertTrue(current() instanceof ProfileFragment);

        List<Object> expected = new ArrayList<>();
        expected.add(request("Honey never spoils", null));
        expected.add(request(null, "https://example.com/honey"));
        assertEquals(expected, requests());
    }

    /**
     * Only the toast is checked here; the caller then asserts the form is still showing and
     * nothing was sent.
     */
    private void assertRefused(int button, String fact, String link, String toast) {
        submit(button, fact, link);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidFormsAreRefusedWithToastsAndSendNothing() throws Exception {
        openUploadForm();
        // Each button validates what it sends: the fact button needs a non-blank fact even when a
        // link is given, the link button a non-blank valid link, and the combined button refuses
        // an all-blank form as missing a fact and any filled but invalid link.
        assertRefused(R.id.c_fact, "  ", "https://example.com", "No fact is given");
        assertRefused(R.id.c_link, "a fact", " ", "No Link is given");
        assertRefused(R.id.c_link, "", "not a link", "Link is not valid");
        assertRefused(R.id.c_factlink, " ", "", "No fact is given");
        assertRefused(R.id.c_factlink, "a fact", "not a link", "Link is not valid");
        assertTrue(current() instanceof UploadFactFragment);
        assertEquals(0, requests().size());
    }

    @Test
    public void factAndLinkButtonSendsWhateverIsFilled() throws Exception {
        openUploadForm();
        submit(R.id.c_factlink, "Honey never spoils", "");
        answerSuccessDialog(R.id.upload_one_more);
        // A link without a scheme passes and is stored exactly as typed.
        submit(R.id.c_factlink, "", "example.com/honey");
        answerSuccessDialog(R.id.upload_one_more);
        submit(R.id.c_factlink, "Honey never spoils", "https://example.com/honey");
        answerSuccessDialog(R.id.upload_one_more);

        List<Object> expected = new ArrayList<>();
        expected.add(request("Honey never spoils", null));
        expected.add(request(null, "example.com/honey"));
        expected.add(request("Honey never spoils", "https://example.com/honey"));
        assertEquals(expected, requests());
    }

    @Test
    public void pasteFillsFieldsFromClipboardAndClearEmptiesThem() throws Exception {
        openUploadForm();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Nothing copied yet: pasting leaves the field as it is.
        field(R.id.fact_text).setText("draft");
        activity.findViewById(R.id.paste_fact).performClick();
        assertEquals("draft", field(R.id.fact_text).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("fact", "Honey never spoils"));
        activity.findViewById(R.id.paste_fact).performClick();
        assertEquals("Honey never spoils", field(R.id.fact_text).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", "not a link"));
        // A pasted link is checked at once: the text still goes in, but a toast says it is not
        // valid.
        activity.findViewById(R.id.paste_link).performClick();
        assertEquals("not a link", field(R.id.link_text).getText().toString());
        assertEquals("Link is not valid", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.clear_fact).performClick();
        activity.findViewById(R.id.clear_link).performClick();
        assertEquals("", field(R.id.fact_text).getText().toString());
        assertEquals("", field(R.id.link_text).getText().toString());
    }

    @Test
    public void searchLinkReturnsTheOpenedPageIntoTheLinkField() throws Exception {
        openUploadForm();
        activity.findViewById(R.id.search_link).performClick();
        // Request code 1 is the one the form expects when the search result comes back below.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(LinkSearchActivity.class.getName(), started.intent.getComponent().getClassName());

        LinkSearchActivity search = Robolectric.buildActivity(LinkSearchActivity.class, started.intent).setup().get();
        EditText query = search.findViewById(R.id.link_search_query);
        WebView web = search.findViewById(R.id.link_search_web_view);

        // Using a link before any page is open is refused and the screen stays open.
        search.findViewById(R.id.link_search_use).performClick();
        assertEquals("Open a page first", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        // Words are searched for; an address is opened as it is.
        query.setText("honey facts");
        // Words become a search URL with spaces encoded as %20, while address-like text gets an
        // http scheme added and opens directly.
        search.findViewById(R.id.link_search_go).performClick();
        assertEquals("https://www.google.com/search?q=honey%20facts", web.getUrl());
        query.setText("example.com/honey");
        search.findViewById(R.id.link_search_go).performClick();
        assertEquals("http://example.com/honey", web.getUrl());

        search.findViewById(R.id.link_search_use).performClick();
        assertTrue(search.isFinishing());
        // Result code 2 carries the open page in the link extra, which the upload form copies into
        // its link field.
        assertEquals(2, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("http://example.com/honey", result.getStringExtra("link"));

        // The search screen's result is handed to the form by hand, against the original request
        // intent, because the two activities are built separately here.
        shadowOf(activity).receiveResult(started.intent, shadowOf(search).getResultCode(), result);
        idle();
        assertEquals("http://example.com/honey", field(R.id.link_text).getText().toString());
    }
}
