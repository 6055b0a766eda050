// Part of the in-memory stand-in for the Firebase Realtime Database client (used because the real server can't be had here).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
