// Part of the in-memory stand-in for the Firebase Realtime Database client (used because the real server can't be had here).
package com.google.firebase.database;

import java.util.List;

/** A location plus an optional limitToFirst; its "view" is what its listeners see of the tree. */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final int limit; // -1: no limit

    Query(FirebaseDatabase db, List<String> path, int limit) {
        this.db = db;
        this.path = path;
        this.limit = limit;
    }

    Object view(Object root) {
        return Values.limit(Values.get(root, path), limit);
    }

    public Query limitToFirst(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer");
        }
        return new Query(db, path, n);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is local; nothing to keep in sync.
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(this, listener, false, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(this, listener, true, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(this, listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(this, listener, true);
    }
}
