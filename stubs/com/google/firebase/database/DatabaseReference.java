// Part of the in-memory stand-in for the Firebase Realtime Database client (used because the real server can't be had here).
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, -1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, Values.append(path, pathString));
    }

    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public void setValue(Object value) {
        db.write(path, Values.normalize(value));
    }

    /** Runs the handler once against the current value; a successful result is written like setValue. */
    public void runTransaction(Transaction.Handler handler) {
        boolean committed;
        DataSnapshot result;
        synchronized (db) {
            MutableData data = new MutableData(db.read(path));
            Transaction.Result r = handler.doTransaction(data);
            committed = r != null && r.success;
            if (committed) {
                db.write(path, r.data == null ? null : r.data.value);
            }
            result = new DataSnapshot(this, db.read(path));
        }
        db.postCallback(() -> handler.onComplete(null, committed, result));
    }
}
