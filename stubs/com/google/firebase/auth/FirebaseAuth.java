// Stand-in for Firebase Auth: a plain in-process account registry. Anonymous sign-in makes a
// new uid; a credential (a token from the Google/Facebook sign-in stand-ins) signs in the one
// account of that provider identity, created the first time. Tasks complete later on the main
// thread, as the real service's do.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** Account of each provider identity ("google:<id>" / "facebook:<id>"). */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    /**
     * Kept only in memory, so the current user and all accounts vanish with the process, whereas
     * Firebase persists the signed-in user.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInAnonymously() {
        return later(() -> {
            synchronized (FirebaseAuth.this) {
                // Always a fresh uid and a new user, even while an anonymous user is signed in;
                // Firebase returns that signed-in anonymous user instead.
                FirebaseUser user = new FirebaseUser(newUid());
                currentUser = user;
                return new AuthResult(user, true);
            }
        });
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return later(() -> {
            FirebaseUser.Profile profile = profileOf(credential);
            synchronized (FirebaseAuth.this) {
                FirebaseUser user = accounts.get(profile.identity);
                boolean isNew = user == null;
                if (isNew) {
                    user = new FirebaseUser(newUid());
                    accounts.put(profile.identity, user);
                }
                user.putProfile(profile);
                currentUser = user;
                return new AuthResult(user, isNew);
            }
        });
    }

    /** FirebaseUser.linkWithCredential: attaches the identity to user unless another account holds it. */
    Task<AuthResult> link(final FirebaseUser user, final AuthCredential credential) {
        return later(() -> {
            FirebaseUser.Profile profile = profileOf(credential);
            synchronized (FirebaseAuth.this) {
                FirebaseUser owner = accounts.get(profile.identity);
                // Only another account's hold fails here; relinking the user's own identity, or a
                // second identity of a provider it already links, succeeds, where Firebase refuses
                // both.
                if (owner != null && owner != user) {
                    throw new FirebaseAuthUserCollisionException(
                            "This credential is already associated with a different user account.");
                }
                accounts.put(profile.identity, user);
                user.putProfile(profile);
                return new AuthResult(user, false);
            }
        });
    }

    /** Reads the token "<provider>:<id>|<name>|<email>|<photo>" made by the sign-in stand-ins. */
    private static FirebaseUser.Profile profileOf(AuthCredential credential) throws Exception {
        String token = credential == null ? null : credential.token;
        String[] parts = token == null ? new String[0] : token.split("\\|", -1);
        String prefix = credential == null ? "" : credential.provider + ":";
        if (parts.length != 4 || !parts[0].startsWith(prefix) || parts[0].length() == prefix.length()) {
            throw new Exception("The supplied auth credential is malformed: " + token);
        }
        return new FirebaseUser.Profile(parts[0], emptyToNull(parts[1]), emptyToNull(parts[2]),
                parts[3].isEmpty() ? null : Uri.parse(parts[3]));
    }

    private static String emptyToNull(String s) {
        return s.isEmpty() ? null : s;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private static Task<AuthResult> later(final Callable<AuthResult> work) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
