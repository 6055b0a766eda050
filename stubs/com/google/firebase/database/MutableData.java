// Part of the in-memory stand-in for the Firebase Realtime Database client (used because the real server can't be had here).
package com.google.firebase.database;

/** The value a transaction works on; setValue normalises like DatabaseReference.setValue. */
public class MutableData {
    Object value; // normalised tree value

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return Values.copyOut(value);
    }

    public void setValue(Object newValue) {
        value = Values.normalize(newValue);
    }
}
