// Stand-in for Firebase Realtime Database's DatabaseReference: one node, read through the database's
// Source; readers watch it and are told on the main thread when it changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The node's children now. */
    public Map<String, Map<String, Object>> read() {
        return database.getSource().read(path);
    }

    /** Writes a child to the in-memory store (null removes it) and tells the watchers. */
    public void setChild(String key, Map<String, Object> value) {
        synchronized (database.memory) {
            Map<String, Map<String, Object>> children = database.memory.get(path);
            if (children == null) {
                children = new LinkedHashMap<>();
                database.memory.put(path, children);
            }
            if (value == null) {
                children.remove(key);
            } else {
                children.put(key, value);
            }
        }
        changed();
    }

    public void addWatcher(Runnable watcher) {
        database.watchersOf(path).add(watcher);
    }

    public void removeWatcher(Runnable watcher) {
        database.watchersOf(path).remove(watcher);
    }

    /** Tells the watchers, on the main thread, that the node's data has changed. */
    public void changed() {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable watcher : database.watchersOf(path)) {
            handler.post(watcher);
        }
    }
}
