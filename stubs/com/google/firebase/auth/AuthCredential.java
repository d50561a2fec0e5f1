// Stand-in for Firebase Auth's AuthCredential: a provider name and the token the sign-in
// stand-in handed out ("<provider>:<id>|<name>|<email>|<photo>").
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
