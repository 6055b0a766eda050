// Part of the in-memory stand-in for the Firebase Realtime Database client (used because the real server can't be had here).
package com.google.firebase.database;

/** Never produced by the stand-in itself (no server, no permissions); kept for the callbacks' signatures. */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
