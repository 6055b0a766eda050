// Stand-in for Firebase Authentication, a sign-in service that can't be had here: nobody is ever
// signed in on the server side, so signing out only has to be callable.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
