/*
 * Shows question-and-answer help entries stored under URL.HelpUrl. onCreate attaches a live
 * adapter right away through getHelp, and also starts a one-time read. If that read finds
 * children, it calls getHelp again, which releases the first adapter and attaches a new one. If
 * the node is empty or the read fails, the read hides the progress bar and shows a message
 * instead. A banner ad is requested and the adapter is released in onDestroy.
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
import com.dramenex.kopend.Models.HelpMeModel;
import com.dramenex.kopend.R;

import calnebex.com.sportslayout.CustomClasses.URL;
import calnebex.com.sportslayout.CustomClasses.Utils;

public class HelpMeActivity extends AppCompatActivity {
    RecyclerView rv_help_recycler_view;
    ProgressBar pb_help_me_progress;
    TextView tv_child_not_exist;
    FirebaseRecyclerAdapter firebaseRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_help_me);
        //Check internet
        Utils.CheckInternet(HelpMeActivity.this);

        changeStatusBarColor();
        init();
        //checkChildExistOrNot
        checkChildExistOrNot();
        // This runs before the asynchronous read's callback, so when the node has children, the
        // callback's getHelp replaces this adapter.
        getHelp();
        //Ads
        getAds();
    }

    private void checkChildExistOrNot() {
        // This node is not marked keepSynced, unlike the squads and fixtures nodes.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(URL.HelpUrl);

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // With zero children, the adapter attached in onCreate stays in place with no
                // rows, and the message below covers the empty list.
                if (dataSnapshot.getChildrenCount() >= 1) {
//Child exist
                    getHelp();

                } else {
// child Doesnt exist
                    tv_child_not_exist.setVisibility(View.VISIBLE);
                    tv_child_not_exist.setText(getResources().getString(R.string.child_not_exist));
                    pb_help_me_progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shows the database's error text and ends loading, while the adapter from
                // onCreate stays attached.
                pb_help_me_progress.setVisibility(View.GONE);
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
        setTitle(getResources().getString(R.string.Help));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_help_recycler_view = (RecyclerView) findViewById(R.id.rv_help_recycler_view);

        // Disabling change animations avoids row flashes when an entry is edited in the database.
        DefaultItemAnimator animator = (DefaultItemAnimator) rv_help_recycler_view.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        pb_help_me_progress = (ProgressBar) findViewById(R.id.pb_help_me_progress);
        tv_child_not_exist = (TextView) findViewById(R.id.tv_child_not_exist);
        // Hidden by the first row bind, or by either branch of the one-time read.
        pb_help_me_progress.setVisibility(View.VISIBLE);
    }


    /**
     * Live adapter, so rows follow database changes while the screen is open. Each bind hides the
     * empty message and the loading bar. An adapter made by an earlier call stops listening.
     */
    private void getHelp() {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(URL.HelpUrl);
        if (firebaseRecyclerAdapter != null) {
            firebaseRecyclerAdapter.cleanup();
        }
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<HelpMeModel, HelpMeViewHolder>(
                HelpMeModel.class, R.layout.custom_help_me_view, HelpMeViewHolder.class, reference) {
            @Override
            protected void populateViewHolder(HelpMeViewHolder viewHolder, HelpMeModel model, int position) {
                // The answer is passed first and the question second, matching the parameter order
                // of setContent.
                viewHolder.setContent(model.getAnswer(), model.getQuestion());
                tv_child_not_exist.setVisibility(View.GONE);
                pb_help_me_progress.setVisibility(View.GONE);
            }
        };
        rv_help_recycler_view.setLayoutManager(new LinearLayoutManager(HelpMeActivity.this, LinearLayoutManager.VERTICAL, false));
        rv_help_recycler_view.setAdapter(firebaseRecyclerAdapter);

    }

    private void getAds() {
        //Ad
        String app_admob_id = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), app_admob_id);
        // The banner is requested on every launch, whatever the connectivity check above found.
        final AdView mAdView = (AdView) findViewById(R.id.ad_view_help_me);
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
                // A failed load removes the banner from layout, and a later successful load shows
                // it again.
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
        // No null check is needed, since getHelp runs unconditionally in onCreate and sets this
        // field before the screen can be destroyed.
        firebaseRecyclerAdapter.cleanup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, behaves as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide pairs with the left_in/left_out animation set in onCreate.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    public static class HelpMeViewHolder extends RecyclerView.ViewHolder {

        public HelpMeViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Both TextViews are looked up on each bind, and the strings are shown unchanged.
         */
        public void setContent(String answer, String question) {
            TextView tv_question = (TextView) itemView.findViewById(R.id.tv_help_me_question);
            TextView tv_answer = (TextView) itemView.findViewById(R.id.tv_help_me_answer);

            tv_answer.setText(answer);
            tv_question.setText(question);

        }
    }
}
