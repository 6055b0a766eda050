/*
 * Shows football league standings from Firebase in a RecyclerView, with a banner ad and an
 * interstitial ad. onCreate binds the views and starts a live listener on a remote flag that
 * decides whether the interstitial may be shown. It then checks once whether the standings node
 * has children, builds the list adapter and loads both ads. getLeagueData sets the title from the
 * leagueCaption node and installs a FirebaseRecyclerAdapter over the "standing" node; it runs from
 * onCreate and again when the child check finds rows. The interstitial is shown on back press only
 * when it has loaded and the flag reads "true" ignoring case. onDestroy removes the flag listener
 * and cleans up the adapter.
 */
package com.dramenex.kopend.Activities;

import android.graphics.Color;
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
import android.widget.LinearLayout;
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
import com.dramenex.kopend.Models.PremierLeagueModel;
import com.dramenex.kopend.R;

import calnebex.com.sportslayout.CustomClasses.URL;
import calnebex.com.sportslayout.CustomClasses.Utils;

public class PremierLeagueStandingsActivity extends AppCompatActivity {

    RecyclerView rv_premier_league;
    TextView tv_child_not_exist;
    InterstitialAd mInterstitialAd ;
    ProgressBar pb_pl_progress;
    /**
     * Starts as "false" and only the text "true", in any case, lets onBackPressed show the
     * interstitial, so until the flag arrives no interstitial is shown.
     */
    String showPlStandingsAds="false";
    /**
     * Replaced on each getLeagueData call; the current one is cleaned up in onDestroy.
     */
    FirebaseRecyclerAdapter<PremierLeagueModel,PremierLeagueStandingsViewHolder> premierLeagueStandingsAdapter;
    DatabaseReference shouldShowPremierLeagueStandingsAds;
    ValueEventListener adsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
        setContentView(R.layout.activity_premier_league_standings);
        Utils.CheckInternet(PremierLeagueStandingsActivity.this);
        changeStatusBarColor();
        init();
        checkAdStatusFromDataBase();
        chechkWhetherChildExistOrNot();
        getLeagueData();
        getAds();
    }

    private void checkAdStatusFromDataBase() {
        shouldShowPremierLeagueStandingsAds = FirebaseDatabase.getInstance().getReference().child(URL.showAds_URL).child("pl_standings");
        // The node value is stored through toString, so a stored boolean true and the string
        // "true" both give "true". A missing node resets the flag to "false".
        adsListener = shouldShowPremierLeagueStandingsAds.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    showPlStandingsAds = dataSnapshot.getValue().toString();
                }else {
                    showPlStandingsAds="false";
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void chechkWhetherChildExistOrNot() {
        // A single read: it fires once, and if no team rows exist it hides the progress bar and
        // shows the not-exist message instead of the list.
        DatabaseReference ref_pl_standing_URL = FirebaseDatabase.getInstance().getReference().child(URL.pl_standing_URL).child("standing");
        ref_pl_standing_URL.keepSynced(true);
        ref_pl_standing_URL.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When at least one team row exists, getLeagueData runs again, installing a fresh
                // adapter on the same node in place of the one onCreate made.
                if (dataSnapshot.getChildrenCount()>=1){
                    getLeagueData();
                }else {
                    // This path is the only one that hides the progress bar when there are no
                    // rows, since populateViewHolder never runs for an empty list.
                    pb_pl_progress.setVisibility(View.GONE);
                    tv_child_not_exist.setVisibility(View.VISIBLE);
                    tv_child_not_exist.setText(getResources().getString(R.string.child_not_exist));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //  set the Statusbar color
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.status_bar_color));
        }
    }

    private void init() {
        setTitle(getResources().getString(R.string.PL_Standings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_premier_league = (RecyclerView)findViewById(R.id.rv_premier_league);
        // Change animations are turned off so rows that live updates rewrite in place redraw
        // without a cross-fade. The cast relies on RecyclerView's default item animator being a
        // DefaultItemAnimator.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator)rv_premier_league.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        tv_child_not_exist = (TextView)findViewById(R.id.tv_child_not_exist);
        pb_pl_progress= (ProgressBar)findViewById(R.id.pb_pl_progress);
        // Stays visible until the first row is bound or the empty check hides it.
        pb_pl_progress.setVisibility(View.VISIBLE);
    }

    private void getLeagueData(){
        // The parent node is read once for its caption, while its "standing" child is the list
        // source.
        DatabaseReference ref_pl_standing_URL = FirebaseDatabase.getInstance().getReference().child(URL.pl_standing_URL);
        ref_pl_standing_URL.keepSynced(true);
        final DatabaseReference ref_leagueData = FirebaseDatabase.getInstance().getReference().child(URL.pl_standing_URL).child("standing");
        ref_leagueData.keepSynced(true);
        ref_pl_standing_URL.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // With no caption the title falls back to the string resource that init also used.
                if (dataSnapshot.child("leagueCaption").exists()){
                    String leagueC = dataSnapshot.child("leagueCaption").getValue().toString();
                    setTitle(leagueC);
                }else {
                    setTitle(getResources().getString(R.string.PL_Standings));
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Each child of "standing" becomes one row, bound as a PremierLeagueModel. The adapter
        // follows live changes to that node; the one it replaces stops listening.
        if (premierLeagueStandingsAdapter != null) {
            premierLeagueStandingsAdapter.cleanup();
        }
        premierLeagueStandingsAdapter =
                new FirebaseRecyclerAdapter<PremierLeagueModel, PremierLeagueStandingsViewHolder>(
                        PremierLeagueModel.class,
                        R.layout.custom_premier_league_view,
                        PremierLeagueStandingsViewHolder.class,
                        ref_leagueData
                ) {
                    // Runs for each row as it is bound and copies the model's string fields into
                    // the row. Each bind also hides the empty message and the progress bar, so the
                    // first row shown clears both.
                    @Override
                    protected void populateViewHolder(PremierLeagueStandingsViewHolder premierLeagueStandingsViewHolder, PremierLeagueModel premierLeagueModel, int position) {
                        premierLeagueStandingsViewHolder.setGoalDiffrences(premierLeagueModel.getGoalDifference());
                        premierLeagueStandingsViewHolder.setGoals(premierLeagueModel.getGoals());
                        premierLeagueStandingsViewHolder.setGoalAgainst(premierLeagueModel.getGoalsAgainst());
                        premierLeagueStandingsViewHolder.setPoints(premierLeagueModel.getPoints());
                        premierLeagueStandingsViewHolder.setRank(premierLeagueModel.getRank());
                        premierLeagueStandingsViewHolder.setTeam(premierLeagueModel.getTeam());
                        // The position is the zero-based row index, which picks the background
                        // band in setBackColor.
                        premierLeagueStandingsViewHolder.setBackColor(position);
                        premierLeagueStandingsViewHolder.setPlayedGames(premierLeagueModel.getPlayedGames());
                        tv_child_not_exist.setVisibility(View.GONE);
                        pb_pl_progress.setVisibility(View.GONE);
                    }
                };
        // A fresh vertical layout manager is set each time an adapter is installed.
        rv_premier_league.setLayoutManager(new LinearLayoutManager(PremierLeagueStandingsActivity.this,LinearLayoutManager.VERTICAL,false));
        rv_premier_league.setAdapter(premierLeagueStandingsAdapter);
    }

    /**
     * Banner visibility follows its load result: shown when it loads, gone when loading fails. The
     * interstitial is requested up front and again after each close, so one can be ready for the
     * next back press.
     */
    private void getAds() {
        String app_ID = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(),app_ID);
        final AdView mAdView = (AdView) findViewById(R.id.ad_view_premier_league);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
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
        String interstitial_ad_unit_id = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitial_ad_unit_id);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /**
     * Each call issues a new load request for the single interstitial object.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public  static class PremierLeagueStandingsViewHolder extends RecyclerView.ViewHolder{
        public PremierLeagueStandingsViewHolder(View itemView) {
            super(itemView);
        }
        /**
         * Picks the background by zero-based position: 0 to 3 get the first colour, 4 the second,
         * 17 and above the third, and 5 to 16 plain white. With 20 rows, positions 17, 18 and 19
         * fall in the third band.
         */
        public void setBackColor(int position){
            LinearLayout ll_pl = (LinearLayout)itemView.findViewById(R.id.ll_premier_league);
            if (position < 4){
                ll_pl.setBackgroundColor(Color.parseColor("#F0E68C"));
            }else if (position ==4){
                ll_pl.setBackgroundColor(Color.parseColor("#EBFF58"));
            }else if (position>=17){
                ll_pl.setBackgroundColor(Color.parseColor("#FFFFCC"));
            }else{
                ll_pl.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }
        /**
         * Each setter looks up its TextView in itemView on every call and sets the text exactly as
         * given.
         */
        public void setTeam(String team){
            TextView tv_premier_league_team_name = (TextView) itemView.findViewById(R.id.tv_premier_league_team_name);
            tv_premier_league_team_name.setText(team);
        }
        public void setRank(String rank){
            TextView tv_premier_league_rank = (TextView)itemView.findViewById(R.id.tv_premier_league_rank);
            tv_premier_league_rank.setText(rank);
        }

        public void setPoints(String points){
            TextView tv_premier_league_points = (TextView) itemView.findViewById(R.id.tv_premier_league_points);
            tv_premier_league_points.setText(points);
        }
        public void setGoalAgainst(String goalAgainst){
            TextView tv_premier_league_ga = (TextView)itemView.findViewById(R.id.tv_premier_league_ga);
            tv_premier_league_ga.setText(goalAgainst);
        }
        public void setGoals(String goals){
            TextView tv_premier_league_gf = (TextView)itemView.findViewById(R.id.tv_premier_league_gf);
            tv_premier_league_gf.setText(goals);
        }
        public void setGoalDiffrences(String goalDiffs){
            TextView tv_premier_league_gd = (TextView)itemView.findViewById(R.id.tv_premier_league_gd);
            tv_premier_league_gd.setText(goalDiffs);
        }
        public void setPlayedGames(String playedGames){
            TextView tv_premier_league_played_matches = (TextView) itemView.findViewById(R.id.tv_premier_league_played_matches);
            tv_premier_league_played_matches.setText(playedGames);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the flag listener and calling cleanup stop both live Firebase listeners that
        // belong to this screen.
        shouldShowPremierLeagueStandingsAds.removeEventListener(adsListener);
        premierLeagueStandingsAdapter.cleanup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; the interstitial, the reverse slide and finish follow
        // it.
        super.onBackPressed();
        // Any exception from the ad check or show is printed, and the method still goes on to the
        // transition and finish.
        try {
            if (mInterstitialAd.isLoaded() && showPlStandingsAds.equalsIgnoreCase("true")) {
                mInterstitialAd.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
        finish();
    }
}
