// Stand-in for Firebase Storage's StorageReference: a path in the local store. Uploads and URL
// look-ups complete later on the main thread, as the real service's do.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path.isEmpty() ? pathString : path + "/" + pathString;
        return new StorageReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public UploadTask putBytes(final byte[] bytes) {
        final UploadTask task = new UploadTask();
        // Writes the bytes to local disk on the main thread, whereas Firebase uploads them over
        // the network off the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = file();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
                task.source.setResult(new UploadTask.TaskSnapshot());
            } catch (IOException e) {
                task.source.setException(e);
            }
        });
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = file();
            if (file.isFile()) {
                // Gives a local file URI, where Firebase gives an https download URL.
                source.setResult(Uri.fromFile(file.getAbsoluteFile()));
            } else {
                source.setException(new FileNotFoundException(
                        "Object does not exist at location: " + path));
            }
        });
        return source.getTask();
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }
}
