// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: the credential already
// belongs to another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
