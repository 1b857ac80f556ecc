// Stand-in for Firebase Realtime Database: nodes of keyed children, each child a map of values, read
// through one pluggable Source. The default source keeps the children in memory (written with
// DatabaseReference.setChild); a run can plug in another with setSource and call
// DatabaseReference.changed() when its data changes.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    /** Where the children of a node come from: key to the child's values. */
    public interface Source {
        Map<String, Map<String, Object>> read(String path);
    }

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Map<String, Map<String, Object>>> memory = new HashMap<>();
    final Map<String, List<Runnable>> watchers = new HashMap<>();
    private Source source = new Source() {
        @Override
        public Map<String, Map<String, Object>> read(String path) {
            synchronized (memory) {
                Map<String, Map<String, Object>> children = memory.get(path);
                return children == null ? new LinkedHashMap<String, Map<String, Object>>() : new LinkedHashMap<>(children);
            }
        }
    };

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public void setSource(Source source) {
        this.source = source;
    }

    Source getSource() {
        return source;
    }

    List<Runnable> watchersOf(String path) {
        synchronized (watchers) {
            List<Runnable> list = watchers.get(path);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                watchers.put(path, list);
            }
            return list;
        }
    }
}
