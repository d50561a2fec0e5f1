// Stand-in for Facebook Login's LoginManager. logInWithReadPermissions starts the login intent
// for a result (request code 64206) carrying one fixed test account (extras id, name, email,
// photo, token); that intent returned with RESULT_OK gives the registered callback onSuccess
// with its token, any other result onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    /** The stand-in's test account. */
    static final String ACCOUNT_ID = "fb-2002";
    static final String ACCOUNT_NAME = "Ravi Kumar";
    static final String ACCOUNT_EMAIL = "ravi@example.com";
    static final String ACCOUNT_PHOTO = "stubs/data/account.png";

    private static LoginManager instance;
    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Any result other than RESULT_OK with a token gives onCancel; unlike the SDK, this stub never
     * calls onError.
     */
    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("token");
            if (resultCode == Activity.RESULT_OK && token != null) {
                currentAccessToken = new AccessToken(token);
                callback.onSuccess(new LoginResult(currentAccessToken));
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * No login screen is shown; the stub returns a fixed test account, where the SDK opens
     * Facebook's own login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String photo = Uri.fromFile(new File(ACCOUNT_PHOTO).getAbsoluteFile()).toString();
        String email = permissions.contains("email") ? ACCOUNT_EMAIL : null;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        intent.putExtra("id", ACCOUNT_ID);
        intent.putExtra("name", ACCOUNT_NAME);
        intent.putExtra("email", email);
        intent.putExtra("photo", photo);
        intent.putExtra("token", "facebook:" + ACCOUNT_ID + "|" + ACCOUNT_NAME + "|"
                + (email == null ? "" : email) + "|" + photo);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        currentAccessToken = null;
    }
}
