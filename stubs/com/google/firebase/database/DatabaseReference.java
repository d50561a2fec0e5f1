// Stand-in for the Firebase Realtime Database's DatabaseReference: a location in the in-memory
// tree; writes apply at once and their Tasks complete later on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(Tree.join(this.path, path));
    }

    /** A new child whose key sorts after every earlier push. Nothing is written yet. */
    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    /** null deletes; a Map writes a node; ServerValue.TIMESTAMP becomes the current time. */
    public Task<Void> setValue(Object value) {
        Tree.write(path, value);
        return completed();
    }

    /** Writes only the given children (null deletes one); the others stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Tree.update(path, update);
        return completed();
    }

    private static Task<Void> completed() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
