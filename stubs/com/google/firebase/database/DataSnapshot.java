// Part of the in-memory stand-in for the Firebase Realtime Database client (used because the real server can't be had here).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An unchanging view of the value at a location, taken when the event or read happened. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value; // immutable: null, a leaf, or an unmodifiable sorted map

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, Values.get(value, Values.split(path)));
    }

    public Object getValue() {
        return Values.copyOut(value);
    }

    public <T> T getValue(Class<T> type) {
        return Values.convert(value, type);
    }

    public long getChildrenCount() {
        return Values.children(value).size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : Values.children(value).entrySet()) {
            list.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        }
        return list;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
