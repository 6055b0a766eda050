/*
 * Saves the current Firebase token and instance id to the private shared-preferences file
 * "RefreshToken" each time the token is refreshed, so other code can read them later.
 */
package com.dramenex.kopend.Services;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * *MyFirebaseInstanceIDService.java*
 * <p/>
 * When the Firebase token is refreshed, the new token and instance id
 * are saved in the device's shared preferences.
 */

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private SharedPreferences sharedPreferences;

    public MyFirebaseInstanceIDService() {
    }


    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        System.out.println("Refreshed token received");
        String instanceRefreshedToken = FirebaseInstanceId.getInstance().getId();
        sharedPreferences = getApplicationContext().getSharedPreferences("RefreshToken", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is stored as the string "true", not as a boolean, so readers must fetch it with
        // getString.
        editor.putString("tokenExist", "true");
        editor.putString("refreshToken", refreshedToken);
        editor.putString("id", instanceRefreshedToken);
        // commit writes the values synchronously before the callback returns.
        editor.commit();
    }


}
