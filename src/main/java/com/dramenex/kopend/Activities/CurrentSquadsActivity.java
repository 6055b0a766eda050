/*
 * Shows the squad list stored under URL.SquadsUrl in the Firebase Realtime Database. onCreate sets
 * up the views in init. A one-time read in checkWhetherChildExistOrNot then chooses a path: either
 * it attaches a live FirebaseRecyclerAdapter through getCurrentSquads, or it shows the empty or
 * error text. The progress bar stays visible until one of those paths hides it. Each row is a
 * CurrentSquadsModel bound through CurrentSquadsViewHolder.setContents. A banner ad is requested
 * only when Utils.CheckInternet returns false, and onDestroy releases the adapter if one was made.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dramenex.kopend.Models.CurrentSquadsModel;
import com.dramenex.kopend.R;

import calnebex.com.sportslayout.CustomClasses.URL;
import calnebex.com.sportslayout.CustomClasses.Utils;

public class CurrentSquadsActivity extends AppCompatActivity {
    RecyclerView rv_current_squads;
    ProgressBar pb_current_squads_progress;
    TextView tv_child_not_exist;
    /**
     * Stays null unless the one-time read finds at least one child, which is why onDestroy checks
     * it before cleanup.
     */
    FirebaseRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter slide; onBackPressed plays the matching right_in/right_out pair on exit.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_current_squads);
        changeSTatusBarColor();
        // Must run before the database read, because both read callbacks and the adapter write to
        // the progress bar and text view that init looks up.
        init();
        checkWhetherChildExistOrNot();
        //Get Ad
        if (!Utils.CheckInternet(CurrentSquadsActivity.this)) {
            // Reached only when Utils.CheckInternet returns false; otherwise no ad is requested
            // and the ad view keeps its layout state.
            getAds();
        }
    }

    private void checkWhetherChildExistOrNot() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(URL.SquadsUrl);
        // keepSynced keeps this node cached locally, so the read below and the later adapter can
        // both be served from the synced copy.
        reference.keepSynced(true);
        // Fires once and then detaches; it only decides which path to take and never fills the
        // list itself.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // Any child at all counts. A node with zero children, or a missing node (which
                // reports zero), goes to the empty branch; for example 0 children shows
                // child_not_exist, and 3 children builds the adapter.
                if (dataSnapshot.getChildrenCount() >= 1) {
                    //Child exist

                    getCurrentSquads();


                } else {
//Child doesnt exist
                    pb_current_squads_progress.setVisibility(View.GONE);
                    tv_child_not_exist.setVisibility(View.VISIBLE);
                    tv_child_not_exist.setText(getResources().getString(R.string.child_not_exist));

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, such as one the database rules deny, ends loading and shows
                // the database's own error message in place of the list.
                pb_current_squads_progress.setVisibility(View.GONE);
                tv_child_not_exist.setVisibility(View.VISIBLE);
                tv_child_not_exist.setText(databaseError.getMessage());
            }
        });
    }

    private void changeSTatusBarColor() {

        // setStatusBarColor exists only from API 21. The translucent flag is cleared and the
        // system-bar-backgrounds flag is set because without them the colour is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
        }


    }


    private void init() {
        setTitle(getResources().getString(R.string.Current_Squads));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_current_squads = (RecyclerView) findViewById(R.id.rv_current_squads);
        // The cast assumes the RecyclerView still uses its default animator. Turning off change
        // animations keeps rows from cross-fading each time the live adapter reports an updated
        // item.
        DefaultItemAnimator animator = (DefaultItemAnimator) rv_current_squads.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        pb_current_squads_progress = (ProgressBar) findViewById(R.id.pb_current_squads_progress);
        tv_child_not_exist = (TextView) findViewById(R.id.tv_child_not_exist);
        // Shown from the start and hidden by the first row bind, the empty branch or the error
        // branch.
        pb_current_squads_progress.setVisibility(View.VISIBLE);
    }

    private void getCurrentSquads() {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(URL.SquadsUrl);
        reference.keepSynced(true);


        // The adapter listens to the node for as long as it lives. It maps each child to a
        // CurrentSquadsModel and inflates custom_current_squads_view for each row.
        adapter = new FirebaseRecyclerAdapter<CurrentSquadsModel, CurrentSquadsViewHolder>(
                CurrentSquadsModel.class, R.layout.custom_current_squads_view, CurrentSquadsViewHolder.class, reference) {
            @Override
            protected void populateViewHolder(CurrentSquadsViewHolder viewHolder, CurrentSquadsModel model, int position) {
                getRef(position).getKey();
                viewHolder.setContents(model.getName(), model.getJerseyNumber(), model.getAge(), model.getNationality(), model.getPosition());
                // Runs on every bind rather than once, so the first row to appear clears the
                // loading state.
                tv_child_not_exist.setVisibility(View.GONE);
                pb_current_squads_progress.setVisibility(View.GONE);


            }
        };
        rv_current_squads.setLayoutManager(new LinearLayoutManager(CurrentSquadsActivity.this, LinearLayoutManager.VERTICAL, false));
        rv_current_squads.setAdapter(adapter);

    }

    private void getAds() {
        //Ad
        String app_admob_id = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), app_admob_id);
        // The listener is set after loadAd. The view is shown when an ad arrives and removed from
        // layout on failure; the other overrides only pass through to the base class.
        final AdView mAdView = (AdView) findViewById(R.id.ad_view_current_squads);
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Stops the adapter's database listener so it no longer calls back into a destroyed
            // screen.
            adapter.cleanup();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not just the up arrow, is treated as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    public static class CurrentSquadsViewHolder extends RecyclerView.ViewHolder {

        public CurrentSquadsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the five TextViews on each bind instead of caching them in the holder; each
         * value is set as text unchanged.
         */
        public void setContents(String name, String jerseyNo, String age, String nationality, String position) {
            TextView tv_jerseyNo = (TextView) itemView.findViewById(R.id.tv_current_squads_jersey_no);
            TextView tv_name = (TextView) itemView.findViewById(R.id.tv_current_squads_name);
            TextView tv_nationality = (TextView) itemView.findViewById(R.id.tv_current_squads_nationality);
            TextView tv_position = (TextView) itemView.findViewById(R.id.tv_current_squads_position);
            TextView tv_age = (TextView) itemView.findViewById(R.id.tv_current_squads_age);


            tv_jerseyNo.setText(jerseyNo);
            tv_name.setText(name);
            tv_nationality.setText(nationality);
            tv_position.setText(position);
            tv_age.setText(age);


        }
    }
}
