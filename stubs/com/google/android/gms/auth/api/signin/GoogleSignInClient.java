// Stand-in for Google Sign-In's GoogleSignInClient. The sign-in intent carries one fixed test
// account (extras id, name, email, photo and idToken); started for a result and returned with
// RESULT_OK it signs that account in (see GoogleSignIn.getSignedInAccountFromIntent).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    static final String EXTRA_ID = "id";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_PHOTO = "photo";
    static final String EXTRA_ID_TOKEN = "idToken";

    /** The stand-in's test account. */
    static final String ACCOUNT_ID = "g-1001";
    static final String ACCOUNT_NAME = "Asha Verma";
    static final String ACCOUNT_EMAIL = "asha@example.com";
    static final String ACCOUNT_PHOTO = "stubs/data/account.png";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        String photo = Uri.fromFile(new File(ACCOUNT_PHOTO).getAbsoluteFile()).toString();
        String email = options.requestEmail ? ACCOUNT_EMAIL : null;
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID, ACCOUNT_ID);
        intent.putExtra(EXTRA_NAME, ACCOUNT_NAME);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_PHOTO, photo);
        if (options.serverClientId != null) {
            // The id token carries the account: "google:<id>|<name>|<email>|<photo>".
            intent.putExtra(EXTRA_ID_TOKEN, "google:" + ACCOUNT_ID + "|" + ACCOUNT_NAME + "|"
                    + (email == null ? "" : email) + "|" + photo);
        }
        return intent;
    }

    /** Ends the Google session. The stand-in keeps no signed-in account, so nothing is cleared. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
