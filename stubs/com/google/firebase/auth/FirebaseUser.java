// Stand-in for Firebase Auth's FirebaseUser: a uid and the provider profiles linked to it;
// a user with no linked provider is anonymous.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final List<Profile> providerData = new ArrayList<>();

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return providerData.isEmpty();
    }

    public String getDisplayName() {
        return providerData.isEmpty() ? null : providerData.get(0).name;
    }

    public String getEmail() {
        return providerData.isEmpty() ? null : providerData.get(0).email;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.unmodifiableList(new ArrayList<>(providerData));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    /** Adds the profile, or replaces the one of the same provider identity. */
    void putProfile(Profile profile) {
        for (int i = 0; i < providerData.size(); i++) {
            if (providerData.get(i).identity.equals(profile.identity)) {
                providerData.set(i, profile);
                return;
            }
        }
        providerData.add(profile);
    }

    /** One provider identity ("google:<id>", "facebook:<id>") with its name, email and photo. */
    static class Profile implements UserInfo {
        final String identity;
        final String name;
        final String email;
        final Uri photo;

        Profile(String identity, String name, String email, Uri photo) {
            this.identity = identity;
            this.name = name;
            this.email = email;
            this.photo = photo;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public Uri getPhotoUrl() {
            return photo;
        }
    }
}
