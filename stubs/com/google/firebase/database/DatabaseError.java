// Stand-in for the Firebase Realtime Database's DatabaseError (the in-memory database never
// cancels a listener, so none is made today).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
