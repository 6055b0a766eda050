/*
 * Reuses the login form's views, checks and save path, but prefills the fields from
 * USER_INFORMATION. After a save it shows a toast and goes back instead of opening MainActivity.
 */
package com.dramenex.kopend.Activities;

import android.view.MenuItem;
import android.widget.Toast;

import com.dramenex.kopend.R;

/**
 * The login form filled from USER_INFORMATION, saved back with the same checks.
 */
public class UserProfileEditingActivity extends LoginActivity {

    @Override
    void init() {
        // super.init must run first, because it finds the views and opens the userInformation
        // preferences used below.
        super.init();
        setTitle(getResources().getString(R.string.Profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btn_save.setText(R.string.save);
        // If nothing is stored yet, the empty default leaves the field blank.
        et_user_name.setText(userInformation.getString("user_name", ""));
        et_user_email.setText(userInformation.getString("user_email", ""));
    }

    @Override
    void onSaved() {
        Toast.makeText(this, getResources().getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
