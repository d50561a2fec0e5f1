// Stand-in for the Firebase Realtime Database: a small working in-memory replacement.
// It starts empty, or from the JSON file named by the system property firebase.database.file.
package com.google.firebase.database;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class FirebaseDatabase {
    static final String FILE_PROPERTY = "firebase.database.file";
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String file = System.getProperty(FILE_PROPERTY);
            if (file != null && !file.isEmpty()) {
                try {
                    Tree.load(new File(file));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + FILE_PROPERTY + "=" + file, e);
                }
            }
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Tree.join(Collections.<String>emptyList(), path));
    }
}
