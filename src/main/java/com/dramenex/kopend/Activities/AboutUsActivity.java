/*
 * Shows one text value from the Firebase Realtime Database on a screen with an up button. onCreate
 * plays the slide-in animation, colours the status bar, finds the view and then attaches a value
 * listener to URL.AboutUsUrl, which fires once with the current value and again on every change.
 * The reference and listener are kept in fields so that onDestroy detaches the same listener it
 * added. Back and up both leave through onBackPressed with the slide-out animation.
 */
package com.dramenex.kopend.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dramenex.kopend.R;

import calnebex.com.sportslayout.CustomClasses.URL;

/**
 * Shows the text stored at URL.AboutUsUrl, following edits while the screen is open.
 */
public class AboutUsActivity extends AppCompatActivity {
    TextView tv_about_us;
    DatabaseReference ref;
    ValueEventListener aboutUsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_about_us);
        changeStatusBarColor();
        init();
        // This must come after init, because the listener writes into tv_about_us, which init
        // assigns.
        getAboutUs();
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the theme's
        // bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The bar colour takes effect only if the window draws the system bar backgrounds and
            // is not translucent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
        }
    }

    private void init() {
        setTitle(getResources().getString(R.string.About_Us));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_about_us = (TextView) findViewById(R.id.tv_about_us);
    }

    private void getAboutUs() {
        ref = FirebaseDatabase.getInstance().getReference().child(URL.AboutUsUrl);
        // keepSynced keeps a local copy of this path up to date, so the text can show again from
        // cache.
        ref.keepSynced(true);
        aboutUsListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Any stored value is shown through toString, so a node with children would
                    // appear as a map's text form.
                    tv_about_us.setText(dataSnapshot.getValue().toString());
                } else {
                    tv_about_us.setText(getResources().getString(R.string.child_not_exist));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the listener would keep firing after the screen closes and would keep a
        // reference to this activity.
        ref.removeEventListener(aboutUsListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home/up arrow included, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the exit uses the right-hand animations.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
