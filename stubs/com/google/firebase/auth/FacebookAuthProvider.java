// Stand-in for Firebase Auth's FacebookAuthProvider: wraps the Facebook Login stand-in's token.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook", accessToken);
    }
}
