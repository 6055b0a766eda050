/*
 * Shows a scrolling list of up to 30 video entries read from the Firebase node at
 * URL.video_feed_URL, with a banner ad and an interstitial ad shown on leaving. onCreate binds
 * views and ads in init, then checkChildExistOrNot reads the node once: with at least one child it
 * calls getLiveVideos, which builds a FirebaseRecyclerAdapter over the first 30 children; with
 * none, or on a read error, it hides the progress bar and shows a message. Each row is filled by
 * LiveFeedBlogViewHolder, which does a separate read for the row's date. Tapping a row raises a
 * shared read counter in a transaction and opens the link in a Custom Tab. onDestroy stops the
 * current adapter's listeners.
 */
package com.dramenex.kopend.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.dramenex.kopend.Models.LiveFeedModel;
import com.dramenex.kopend.R;

import de.hdodenhof.circleimageview.CircleImageView;

import calnebex.com.sportslayout.CustomClasses.URL;
import calnebex.com.sportslayout.CustomClasses.Utils;

public class LiveFeedActivity extends AppCompatActivity {

    FirebaseDatabase firebaseDatabase;
    RecyclerView rv_live_recycler_view;
    ProgressBar pb_live_progress;
    AdView ad_view_live_feed;
    TextView tv_live_note;
    TextView tv_live_refresh;
    TextView tv_child_not_exist;
    TextView tv_go_to_top;
    InterstitialAd liveInterstitialAd;
    /**
     * The one live adapter: getLiveVideos cleans up and replaces it, onDestroy cleans it up, and
     * it stays null until the node is found to have children.
     */
    FirebaseRecyclerAdapter<LiveFeedModel, LiveFeedBlogViewHolder> recyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation for this screen; onBackPressed plays the reverse pair on the way out.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_live_feed);

        // Must run before checkChildExistOrNot, whose callbacks use pb_live_progress and
        // tv_child_not_exist, which are bound here.
        init();

        changeStatusBarColor();

        firebaseDatabase = FirebaseDatabase.getInstance();

        checkChildExistOrNot();

        tv_live_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each refresh with children calls getLiveVideos again, which builds a new adapter,
                // replaces the current one and stops the old one listening.
                checkChildExistOrNot();
            }
        });
    }

    public void checkChildExistOrNot() {
        DatabaseReference ref = firebaseDatabase.getReference().child(URL.video_feed_URL);
        // keepSynced keeps a local copy of this node up to date even with no listener attached, so
        // this read and the list's query can be answered from the cache.
        ref.keepSynced(true);
        // A single read of the whole node, not only the first 30 children, used just to decide
        // between building the list and showing the empty message.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long total_child = dataSnapshot.getChildrenCount();
                // For example, 0 children shows the child_not_exist text, while 1 or more builds
                // the list; the progress bar then stays until the first row is bound.
                if (total_child >= 1) {
                    getLiveVideos();
                } else {
                    pb_live_progress.setVisibility(View.GONE);
                    tv_child_not_exist.setVisibility(View.VISIBLE);
                    tv_child_not_exist.setText(LiveFeedActivity.this.getResources().getString(R.string.child_not_exist));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the database's own error text takes the place of the empty
                // message.
                pb_live_progress.setVisibility(View.GONE);
                tv_child_not_exist.setVisibility(View.VISIBLE);
                tv_child_not_exist.setText(databaseError.getMessage());
            }
        });
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21; the translucent flag is cleared and the
        // bar-background flag set so the color is actually drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, is handled as a back press.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown only if a load has already finished; otherwise the screen
        // closes without it.
        if (liveInterstitialAd.isLoaded()) {
            liveInterstitialAd.show();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the node had no children or the read failed, since the adapter is then never
        // built.
        if (recyclerAdapter != null) {
            recyclerAdapter.cleanup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.videos);

        tv_live_note = (TextView) findViewById(R.id.tv_live_video_note);
        tv_live_note.setVisibility(View.GONE);

        ad_view_live_feed = (AdView) findViewById(R.id.ad_view_live_feed);

        tv_live_refresh = (TextView) findViewById(R.id.tv_live_refresh);
        tv_child_not_exist = (TextView) findViewById(R.id.tv_child_not_exist);
        tv_go_to_top = (TextView) findViewById(R.id.tv_go_to_top);
        tv_go_to_top.setVisibility(View.GONE);

        rv_live_recycler_view = (RecyclerView) findViewById(R.id.rv_live_recycler_view);
        // Nested scrolling is turned off, and on the next line change animations are turned off,
        // so a row rebound after a live update, such as a new read count, is redrawn in place
        // without a cross-fade.
        rv_live_recycler_view.setNestedScrollingEnabled(false);
        ((DefaultItemAnimator) rv_live_recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);
        // Tells the RecyclerView that adapter changes don't change its own size, so it skips a
        // layout pass on each change.
        rv_live_recycler_view.setHasFixedSize(true);
        // The list takes focus only if none of its rows wants it.
        rv_live_recycler_view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        pb_live_progress = (ProgressBar) findViewById(R.id.pb_live_progress);
        pb_live_progress.setVisibility(View.VISIBLE);

        String APP_ID = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), APP_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad_view_live_feed.loadAd(adRequest);
        // The banner is shown only once an ad loads and is hidden if loading fails, so no empty
        // space is left.
        ad_view_live_feed.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ad_view_live_feed.setVisibility(View.GONE);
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
                ad_view_live_feed.setVisibility(View.VISIBLE);
            }
        });

        String App_ID = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), App_ID);

        String interstitial_ad_unit_ID = getResources().getString(R.string.interstitial_ad_unit_id);
        liveInterstitialAd = new InterstitialAd(this);
        liveInterstitialAd.setAdUnitId(interstitial_ad_unit_ID);
        // Loads a new interstitial each time one is closed, so a later back press can show
        // another.
        liveInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        liveInterstitialAd.loadAd(adRequest);
    }

    private void getLiveVideos() {

        // With no orderBy, limitToFirst(30) takes the 30 children with the lowest keys; a node
        // with 45 children shows the first 30.
        Query query = firebaseDatabase.getReference().child(URL.video_feed_URL).limitToFirst(30);
        query.keepSynced(true);
        // Stops the old adapter's listeners before it is replaced, so a refresh leaves only one
        // query attached.
        if (recyclerAdapter != null) {
            recyclerAdapter.cleanup();
        }
        recyclerAdapter = new FirebaseRecyclerAdapter<LiveFeedModel, LiveFeedBlogViewHolder>(LiveFeedModel.class, R.layout.custom_live_view, LiveFeedBlogViewHolder.class, query) {
            @Override
            protected void populateViewHolder(LiveFeedBlogViewHolder liveFeedBlogViewHolder, final LiveFeedModel liveFeedModel, final int i) {
                // The child's database key, used as the path for the row's date read and its read
                // counter.
                final String key = getRef(i).getKey();
                liveFeedBlogViewHolder.setTitle(liveFeedModel.getVideo_title());
                liveFeedBlogViewHolder.setPic(liveFeedModel.getVideo_image());
                liveFeedBlogViewHolder.setReadCount(liveFeedModel.getLive_feed_read_count());
                liveFeedBlogViewHolder.setTime(key);
                liveFeedBlogViewHolder.openCardAndComment(key, liveFeedModel.getVideo_link());
                // Hidden on every row bind, so a message left over from an earlier empty or failed
                // check goes away once data arrives.
                tv_child_not_exist.setVisibility(View.GONE);
                pb_live_progress.setVisibility(View.GONE);
            }
        };

        rv_live_recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_live_recycler_view.setAdapter(recyclerAdapter);
    }


    /**
     * Static, with a public constructor taking a View, because the adapter is given this class and
     * creates the holders itself.
     */
    public static class LiveFeedBlogViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set only when a Custom Tabs service connection reports its client; warmup is called on
         * it when present.
         */
        private CustomTabsClient mClient;

        public LiveFeedBlogViewHolder(View itemView) {
            super(itemView);

        }


        public void setTitle(String title_value) {
            TextView tv_live_title = (TextView) itemView.findViewById(R.id.tv_live_title);
            tv_live_title.setText(title_value);
        }

        public void setPic(String image_value) {
            CircleImageView iv_image = (CircleImageView) itemView.findViewById(R.id.civ_image);
            // DiskCacheStrategy.ALL caches both the downloaded image and the resized result, so
            // recycled rows reload from disk.
            Glide.with(itemView.getContext()).load(image_value).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_image);
        }

        public void setReadCount(int read_count) {
            TextView tv_live_count = (TextView) itemView.findViewById(R.id.tv_live_count);
            // Concatenation with an empty string turns the int into text, for example 42 into
            // "42".
            tv_live_count.setText(read_count + "");
        }

        public void openCardAndComment(final String feed_key, final String videoLink) {
            final CardView cardView = (CardView) itemView.findViewById(R.id.cv_parent_image_card);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link must be non-null, non-empty and pass URLUtil.isValidUrl before the
                    // counter changes or the page opens; any other value gets only the toast.
                    if (videoLink != null && !videoLink.equalsIgnoreCase("") && !videoLink.equalsIgnoreCase(null) && URLUtil.isValidUrl(videoLink)) {
                        DatabaseReference read_count_ref = FirebaseDatabase.getInstance().getReference().child(URL.video_feed_URL).child(feed_key).child("live_feed_read_count");
                        // The counter path is video feed, then this entry's key, then
                        // live_feed_read_count. Firebase may call doTransaction again with fresh
                        // data if another client wrote first, so taps on two devices both count.
                        read_count_ref.runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                // A missing counter starts at 1; an existing one, for example 41,
                                // becomes 42. Stored numbers come back as Long, hence the cast.
                                if (mutableData.getValue() == null) {
                                    mutableData.setValue(1);
                                } else {
                                    mutableData.setValue((Long) (mutableData.getValue()) + 1);
                                }
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                            }
                        });

                        CustomTabsServiceConnection mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                            @Override
                            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                                //Pre-warming
                                mClient = client;
                                mClient.warmup(0L);


                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        };


                        //SHOW PAGE INSIDE THE APP
                        if (mClient != null) {
                            mClient.warmup(0L);
                        }
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                        builder.setShowTitle(true);
                        CustomTabsIntent customTabsIntent = builder.build();
                        // Opens the link in a Custom Tab with the primary color as toolbar color
                        // and the page title shown, using the row's context as the Activity.
                        customTabsIntent.launchUrl((Activity) itemView.getContext(), Uri.parse(videoLink));

                    } else {
                        // Reached for a null, empty or malformed link.
                        Toast.makeText(itemView.getContext(), itemView.getContext().getResources().getString(R.string.link_not_available), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }


        /**
         * Reads the entry node once more just for its video_time field, apart from the adapter's
         * own data.
         */
        public void setTime(final String key_id) {
            final TextView tv_live_time = (TextView) itemView.findViewById(R.id.tv_live_time);
            // A recycled row gets a new key, and a late read for its old key then leaves it alone.
            tv_live_time.setTag(key_id);
            DatabaseReference time_live_ref = FirebaseDatabase.getInstance().getReference().child(URL.video_feed_URL).child(key_id);
            time_live_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!key_id.equals(tv_live_time.getTag())) {
                        return;
                    }
                    // A missing video_time sets empty text, so a recycled row does not keep the
                    // previous entry's date.
                    if (dataSnapshot.child("video_time").exists()) {
                        // The stored value is turned into a string and passed through
                        // Utils.convertDate before display.
                        String unformatted_time = dataSnapshot.child("video_time").getValue().toString();
                        String converted_time = Utils.convertDate(unformatted_time);
                        tv_live_time.setText(converted_time);
                    } else {
                        tv_live_time.setText("");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }


}
