/*
 * Lists entries from a Firebase Realtime Database node, each with a name and a description, and
 * lets the user open or share each entry's link. onCreate binds the views and attaches a live
 * listener to a separate note node, then reads the list node once. Only when that node has
 * children is a FirebaseUI adapter built and attached; otherwise a message replaces the spinner.
 * Opening or sharing a valid link also adds one to a per-entry counter in the database through a
 * transaction. onDestroy detaches the note listener and, if it was built, the adapter.
 */
package com.dramenex.kopend.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.dramenex.kopend.Models.MoreAppsModel;
import com.dramenex.kopend.R;

import calnebex.com.sportslayout.CustomClasses.URL;

public class MoreAppsActivity extends AppCompatActivity
{
    RecyclerView rv_more_apps_recycler_view;
    ProgressBar pb_more_apps_progress_bar;
    TextView  tv_child_not_exist  ,tv_live_video_note  , tv_live_video_refresh;
    /**
     * Kept with noteListener so onDestroy can detach exactly the listener that init attached.
     */
    DatabaseReference ref;
    ValueEventListener noteListener;
    /**
     * Built only when the list node has at least one child; otherwise it stays null, which is why
     * onDestroy checks it.
     */
    FirebaseRecyclerAdapter<MoreAppsModel,MoreAppsViewHolder> moreAppsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Enter animation for this screen; onBackPressed plays the matching exit pair.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_more_apps);
        changeStatusBarColor();
        // init must come before the existence check, because that check's callbacks use the
        // progress bar and message view that init looks up.
        init();
        checkWhetherChildExistOrNot();
        getAds();
    }

    /**
     * Reads the list node once. With at least one child it hands over to getMoreAppsData. With
     * none, or on a read error, it hides the spinner and shows either the not-exist text or the
     * error message.
     */
    private void checkWhetherChildExistOrNot() {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child(URL.more_apps_URL);
        // keepSynced keeps a local copy of this node current, so later reads of the same path, the
        // adapter's included, can be answered from the cache.
        rootRef.keepSynced(true);
        rootRef.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Any child at all passes. An empty or absent node has 0 children and takes the
                // else branch.
                if (dataSnapshot.getChildrenCount() >= 1)
                {
                    getMoreAppsData();
                }
                else
                {
                    pb_more_apps_progress_bar.setVisibility(View.GONE);
                    tv_child_not_exist.setVisibility(View.VISIBLE);
                    tv_child_not_exist.setText(getResources().getString(R.string.child_not_exist));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied read also ends the spinner, so it cannot keep spinning with
                // nothing to show.
                pb_more_apps_progress_bar.setVisibility(View.GONE);
                tv_child_not_exist.setVisibility(View.VISIBLE);
                tv_child_not_exist.setText(databaseError.getMessage());
            }
        });
    }

    /**
     * Colors the status bar only on API 21 and above, because setStatusBarColor does not exist
     * before Lollipop; older versions keep the theme's bar.
     */
    private void changeStatusBarColor()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();

            // The translucent flag must be cleared and system bar backgrounds enabled, or the
            // window does not apply the status bar color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));

        }
    }

    /**
     * Looks up the views, sets the title and the up arrow, and attaches the live note listener.
     */
    public void init()
    {
        tv_live_video_note = (TextView)findViewById(R.id.tv_live_video_note);
        tv_live_video_refresh = (TextView)findViewById(R.id.tv_live_video_refresh);
        // This screen sets no action on the refresh view, so it is hidden.
        tv_live_video_refresh.setVisibility(View.GONE);

        setTitle(getResources().getString(R.string.More_Apps));
        // Requires the theme to provide an action bar. The up arrow's press is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Change animations are turned off on the next line, so a row that is updated in place,
        // such as after a counter change, redraws without a cross-fade. The cast requires the
        // RecyclerView's default item animator.
        rv_more_apps_recycler_view = (RecyclerView) findViewById(R.id.rv_more_apps_recycler_view);
        ((DefaultItemAnimator) rv_more_apps_recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);
        pb_more_apps_progress_bar = (ProgressBar)findViewById(R.id.pb_more_apps_progress_bar);
        // Stays visible until the first row is bound or the existence check reports nothing to
        // show.
        pb_more_apps_progress_bar.setVisibility(View.VISIBLE);
        tv_child_not_exist = (TextView)findViewById(R.id.tv_child_not_exist);


        ref = FirebaseDatabase.getInstance().getReference().child(URL.staticTextURL)
                .child("MoreApps").child("more_apps_note");
        ref.keepSynced(true);
        // Stays attached while the activity runs, so an edited note shows up live. If the node is
        // removed, or can't be read, the note view is hidden.
        noteListener = ref.addValueEventListener(new ValueEventListener()
        {

            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                if (snapshot.exists()){
                    // Any stored value is shown as its text; a stored number 5 shows as "5".
                    tv_live_video_note.setText(snapshot.getValue().toString());
                    tv_live_video_note.setVisibility(View.VISIBLE);
                }else
                {
                    tv_live_video_note.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                tv_live_video_note.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Binds a FirebaseUI adapter to the list node. Each child becomes one row through
     * populateViewHolder, and the adapter keeps listening until cleanup.
     */
    private void getMoreAppsData() {

        // Same path as the existence check. It is final so the adapter and the row click handlers
        // can write counters under it.
        final DatabaseReference ref_moreAppsRef = FirebaseDatabase.getInstance().getReference().child(URL.more_apps_URL);
        ref_moreAppsRef.keepSynced(true);

        moreAppsAdapter = new FirebaseRecyclerAdapter<MoreAppsModel, MoreAppsViewHolder>
                (MoreAppsModel.class,R.layout.custom_more_apps_view,MoreAppsViewHolder.class,ref_moreAppsRef)
        {
            @Override
            protected void populateViewHolder(MoreAppsViewHolder viewHolder, MoreAppsModel model, int position)
            {
                // Key of the child shown at this position. The click handlers use it to address
                // that child's counters.
                final String groupKey = getRef(position).getKey();
                viewHolder.setContents(model.getApp_name(),model.getApp_description(),model.getApp_link(),ref_moreAppsRef,groupKey);
                // Runs on every bind; the first bind ends the loading state.
                pb_more_apps_progress_bar.setVisibility(View.GONE);
            }
        };


        rv_more_apps_recycler_view.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rv_more_apps_recycler_view.setAdapter(moreAppsAdapter);
    }

    /**
     * FirebaseUI creates rows from this class, so it is public and static with a public
     * constructor taking a View.
     */
    public static class MoreAppsViewHolder extends RecyclerView.ViewHolder
    {

        public MoreAppsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Runs on each bind and sets fresh click listeners that replace those from the row's
         * previous item, so a recycled row acts on the entry it now shows.
         */
        public void setContents(final String app_name, final String app_description, final String app_link,
                                final DatabaseReference ref_moreAppsRef, final String groupKey)
        {
            TextView tv_app_name = (TextView)itemView.findViewById(R.id.tv_app_name);
            TextView tv_app_description = (TextView)itemView.findViewById(R.id.tv_team_name);
            LinearLayout ll_rl_share_app = (LinearLayout)itemView.findViewById(R.id.rl_share_app);
            CardView cv_more_app_parent_layout =itemView.findViewById(R.id.cv_more_app_parent_layout);

            tv_app_name.setText(app_name);
            tv_app_description.setText(app_description);

            cv_more_app_parent_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (app_link != null && !app_link.equalsIgnoreCase("") && !app_link.equalsIgnoreCase(null)
                            && URLUtil.isValidUrl(app_link))
                    {
                        // Hands the link to whatever app handles ACTION_VIEW for it; the counter
                        // is updated after the launch call.
                        itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app_link)));
                        // A transaction reads the current count and writes it plus one. The
                        // database reruns it when the value changed meanwhile, so concurrent opens
                        // from different devices are all counted.
                        ref_moreAppsRef.child(groupKey).child("app_read_count").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {

                                // Null means the entry was never counted, so the first open stores
                                // 1. Later opens cast to long because the database returns whole
                                // numbers as Long; for example, 7 becomes 8.
                                if (mutableData.getValue() == null) {
                                    mutableData.setValue(1);
                                } else {
                                    mutableData.setValue((long) mutableData.getValue() + 1);
                                }
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                            }
                        });
                    }else {
                        Toast.makeText(itemView.getContext(),itemView.getContext().getResources().
                                getString(R.string.link_not_available),Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // Same link check as the card click. A link that fails it here does nothing and shows
            // no toast.
            ll_rl_share_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (app_link != null && !app_link.equalsIgnoreCase("") && !app_link.equalsIgnoreCase(null)
                            && URLUtil.isValidUrl(app_link))
                    {
                        Uri uri = Uri.parse(app_link);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT, app_name);
                        intent.putExtra(Intent.EXTRA_TEXT, app_description + "\n" + uri);
                        intent.setType("text/plain");
                        // A chooser is shown on each share, so the user picks the target app every
                        // time.
                        itemView.getContext().startActivity(Intent.createChooser(intent, "Send via"));

                        // Counted only when the link was shared.
                        ref_moreAppsRef.child(groupKey).child("app_share_count").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {

                                // Same increment as the open counter: null becomes 1, otherwise
                                // the Long value plus one.
                                if (mutableData.getValue() == null) {
                                    mutableData.setValue(1);
                                } else {
                                    mutableData.setValue((long) mutableData.getValue() + 1);
                                }
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Initialises the Mobile Ads SDK with the app id from resources and loads one banner. The
     * banner is hidden when loading fails and shown when it loads.
     */
    private void getAds()
    {
        String appId = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), appId);
        final AdView mAdView ;
        mAdView = (AdView) findViewById(R.id.ad_view_more_apps);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Only the failed and loaded callbacks change anything; the other overrides only call
        // super.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The failed banner is removed from the layout so it leaves no empty space.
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
            public void onAdLoaded()
            {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the live note listener, which would otherwise keep firing after the screen is
        // gone.
        ref.removeEventListener(noteListener);
        if (moreAppsAdapter != null) {
            // Stops the adapter's database listener. It is skipped when the list node was empty
            // and no adapter was built.
            moreAppsAdapter.cleanup();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, is treated as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The exit animation pair is set after super.onBackPressed, followed by finish.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
