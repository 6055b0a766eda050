/*
 * Shows match fixtures from URL.FixturesUrl, under a header naming the device's time zone. It uses
 * the same one-time existence read and then a live FirebaseRecyclerAdapter, converting each row's
 * UTC time to local time. Ads come in two forms: a banner, and an interstitial that is kept
 * preloaded and shown on back only when it has loaded and the live flag at showAds_URL/fixtures
 * reads "true". onDestroy removes the flag listener and, if it exists, the adapter.
 */
package com.dramenex.kopend.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dramenex.kopend.Models.FixtureModel;
import com.dramenex.kopend.R;

import java.util.TimeZone;

import calnebex.com.sportslayout.CustomClasses.URL;
import calnebex.com.sportslayout.CustomClasses.Utils;

public class FixturesActivity extends AppCompatActivity {

    RecyclerView rv_fixture_recycler_view;
    ProgressBar pb_fixtures_progress_bar;
    TextView tv_fixture_text, tv_child_not_exist;
    InterstitialAd mInterstitialAd;
    /**
     * Starts as "false" and changes only when the flag listener delivers a value; onBackPressed
     * compares it with "true" ignoring case.
     */
    String showFixturesAds = "false";
    FirebaseRecyclerAdapter adapter;
    DatabaseReference adsRef;
    /**
     * Kept with adsRef so onDestroy can remove exactly this listener from exactly this node.
     */
    ValueEventListener adsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_fixtures);

        //Check internet
        Utils.CheckInternet(FixturesActivity.this);

        changeStatusBarColor();
        init();
        checkAdStatusFromDataBase();
        // Depends on init having looked up tv_fixture_text.
        functionality();
        checkWhetherChildExistOrNot();
        getAds();
    }

    private void checkAdStatusFromDataBase() {

        // Live listener, so a change to the flag while the screen is open applies on the next back
        // press. toString() makes a stored boolean true and the string "true" read the same. A
        // missing node resets the flag to "false". It goes with the screen in onDestroy.
        adsRef = FirebaseDatabase.getInstance().getReference().child(URL.showAds_URL).child("fixtures");
        adsListener = adsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    showFixturesAds = dataSnapshot.getValue().toString();
                } else {
                    showFixturesAds = "false";
                }

            }

            // Leaves the flag at its last value, so a failed read keeps ads off unless "true" had
            // already arrived.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void checkWhetherChildExistOrNot() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(URL.FixturesUrl);
        reference.keepSynced(true);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // Same rule as elsewhere: at least one fixture child builds the live adapter, and
                // zero or a missing node shows child_not_exist.
                if (dataSnapshot.getChildrenCount() >= 1) {
                    //Child exist

                    getFixturesData();


                } else {
//Child doesnt exist
                    pb_fixtures_progress_bar.setVisibility(View.GONE);
                    tv_child_not_exist.setVisibility(View.VISIBLE);
                    tv_child_not_exist.setText(getResources().getString(R.string.child_not_exist));

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Ends loading and shows the database error text where the list would be.
                pb_fixtures_progress_bar.setVisibility(View.GONE);
                tv_child_not_exist.setVisibility(View.VISIBLE);
                tv_child_not_exist.setText(databaseError.getMessage());
            }
        });
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
        }


    }

    private void init() {
        setTitle(getResources().getString(R.string.Fixture));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_fixture_text = (TextView) findViewById(R.id.tv_fixture_text);
        tv_child_not_exist = (TextView) findViewById(R.id.tv_child_not_exist);
        rv_fixture_recycler_view = (RecyclerView) findViewById(R.id.rv_fixture_recycler_view);

        // Disabling change animations stops rows flashing when a score or time is updated live.
        DefaultItemAnimator animator = (DefaultItemAnimator) rv_fixture_recycler_view.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        pb_fixtures_progress_bar = (ProgressBar) findViewById(R.id.pb_fixtures_progress_bar);
        pb_fixtures_progress_bar.setVisibility(View.VISIBLE);


        // The list takes focus only if none of its rows wants it.
        rv_fixture_recycler_view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

    }


    /**
     * Builds the header from the device's default zone. Passing false to getDisplayName gives the
     * standard-time name even while daylight saving is in effect.
     */
    private void functionality() {

        // Looking the zone up again by its own ID gives the same zone as TimeZone.getDefault().
        TimeZone tz = TimeZone.getTimeZone(TimeZone.getDefault().getID());
        String timeZoneName = tz.getDisplayName(false, TimeZone.LONG);
        System.out.println("Your TimeZone: " + timeZoneName);

        tv_fixture_text.setText("All Match Fixtures are in Your Local Time:(" + timeZoneName + ")");
    }


    private void getFixturesData() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(URL.FixturesUrl);
        reference.keepSynced(true);

        // Each bind passes the raw stored values; only the date and time are transformed, inside
        // the view holder.
        adapter = new FirebaseRecyclerAdapter<FixtureModel, FixtureViewHolder>(
                FixtureModel.class, R.layout.custom_fixture_layout, FixtureViewHolder.class, reference) {
            @Override
            protected void populateViewHolder(FixtureViewHolder viewHolder, FixtureModel model, int position) {
                viewHolder.setFixturesData(model.getDatetime(), model.getLeaguename(), model.getScore(), model.getTeamaway(), model.getTeamhome());

                // As on the other lists, the first bound row clears the empty text and the
                // progress bar.
                tv_child_not_exist.setVisibility(View.GONE);
                pb_fixtures_progress_bar.setVisibility(View.GONE);

            }
        };
        rv_fixture_recycler_view.setLayoutManager(new LinearLayoutManager(FixturesActivity.this, LinearLayoutManager.VERTICAL, false));
        rv_fixture_recycler_view.setAdapter(adapter);

    }

    private void getAds() {
        //Ad
        String app_admob_id = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), app_admob_id);
        final AdView mAdView = (AdView) findViewById(R.id.ad_view_fixtures);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        //AD

        //Interstitial
        String interstitial_ad_id = getResources().getString(R.string.interstitial_ad_unit_id);
        // The interstitial is separate from the banner and is created here, so mInterstitialAd is
        // null until getAds runs at the end of onCreate.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitial_ad_id);
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one is closed, so a later back press can
                // find a loaded ad.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    /**
     * Builds a fresh request each time; the load completes asynchronously, so isLoaded stays false
     * until it finishes.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adsRef and adsListener are set unconditionally in onCreate, so they are non-null here.
        adsRef.removeEventListener(adsListener);
        if (adapter != null) {
            adapter.cleanup();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        try {

            // Both conditions must hold. For example, a loaded ad with the flag "TRUE" is shown,
            // while the flag "false" or an ad still loading is skipped.
            if (mInterstitialAd.isLoaded() && showFixturesAds.equalsIgnoreCase("true")) {
                mInterstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }


    public static class FixtureViewHolder extends RecyclerView.ViewHolder {

        public FixtureViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Unlike the other holders, this one converts the date and time before showing it.
         */
        public void setFixturesData(String datetime, String leaguename, String score, String teamaway, String teamhome) {
            TextView tv_datetime = (TextView) itemView.findViewById(R.id.tv_fixture_dateTime);
            TextView tv_teamhome = (TextView) itemView.findViewById(R.id.tv_fixture_home_team);
            TextView tv_score = (TextView) itemView.findViewById(R.id.tv_fixture_score);
            TextView tv_teamaway = (TextView) itemView.findViewById(R.id.tv_fixture_away_team);
            TextView tv_league_name = (TextView) itemView.findViewById(R.id.tv_fixtures_league_name);
            tv_teamaway.setText(teamaway);
            tv_teamhome.setText(teamhome);
            tv_score.setText(score);
            tv_league_name.setText(leaguename);


            try {

                // Utils.convertUTCtoLocal turns the stored UTC value into local time. If it
                // throws, the date field is left blank rather than showing the raw string.
                tv_datetime.setText(Utils.convertUTCtoLocal(datetime));
            } catch (Exception e) {

                tv_datetime.setText("");
            }


        }


    }
}
