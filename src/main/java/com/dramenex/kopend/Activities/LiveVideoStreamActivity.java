/*
 * Lists up to 30 live video entries from the Firebase node at URL.VideoUrl, with a note above the
 * list, a button for posting a video, a banner ad, and an interstitial ad on leaving that a
 * database flag can turn off. onCreate must call init first, because init creates the database
 * handle and the limited query that the later steps read. checkAdStatusFromDataBase and
 * getVideoNote attach lasting listeners that onDestroy removes. checkWhetherChildExistOrNot reads
 * the query once and calls getVideos only when it has children. Tapping a row with a valid link
 * opens VideoDisclamiarActivity with the link and its source as extras.
 */
package com.dramenex.kopend.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dramenex.kopend.Models.VideoModel;
import com.dramenex.kopend.R;

import calnebex.com.sportslayout.CustomClasses.URL;

public class LiveVideoStreamActivity extends AppCompatActivity {

    DatabaseReference ref_live_videos;
    DatabaseReference ref_live_videos_note;
    /**
     * One limited query, created in init, that is shared by the child check and every adapter
     * getVideos builds.
     */
    Query query_live_videos;
    FirebaseDatabase firebaseDatabase;
    ProgressBar pb_video_progress_bar;
    TextView tv_live_video_note;
    TextView tv_child_not_exist;
    RelativeLayout rl_refresh;
    RelativeLayout rl_post_video;
    RecyclerView rv_videos_recycler_view;
    SwipeRefreshLayout srl_video_refresh;
    AdView ad_view_live_videos;
    InterstitialAd liveInterstitialAd;
    FirebaseRecyclerAdapter<VideoModel, VideoBlogViewHolder> recyclerAdapter;
    DatabaseReference adsRef;
    /**
     * Kept so that onDestroy can detach exactly these two lasting listeners.
     */
    ValueEventListener adsListener, noteListener;
    /**
     * Starts as "true" and is reset to it when the flag node is missing; only "false", in any
     * letter case, stops the interstitial in onBackPressed.
     */
    String showliveAds = "true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_live_video_stream);

        init();
        // Attached early, so the flag is usually known before the user can leave the screen.
        checkAdStatusFromDataBase();
        changeStatusBarColor();
        functionality();
        getVideoNote();
        checkWhetherChildExistOrNot();
        // A refresh repeats the one-time check, and with children getVideos replaces the adapter.
        rl_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkWhetherChildExistOrNot();
            }
        });
    }

    private void functionality() {
        // Opens the screen for posting a video; nothing comes back to this screen from it.
        rl_post_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveVideoStreamActivity.this, PostUserVideoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void checkAdStatusFromDataBase() {
        // A persistent listener, not a single read, so a change made while this screen is open
        // affects the next back press. It goes with the screen in onDestroy.
        adsRef = FirebaseDatabase.getInstance().getReference().child(URL.showAds_URL).child("live");
        adsListener = adsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Any stored value is compared as text, for example a boolean false gives
                    // "false" and suppresses the ad, while "no" does not.
                    showliveAds = dataSnapshot.getValue().toString();
                } else {
                    showliveAds = "true";
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void checkWhetherChildExistOrNot() {
        // Reads the same limited query the list uses, so the count is at most 30; zero leads to
        // the child_not_exist text.
        query_live_videos.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long total_child = dataSnapshot.getChildrenCount();
                if (total_child >= 1) {
                    getVideos();
                } else {
                    pb_video_progress_bar.setVisibility(View.GONE);
                    tv_child_not_exist.setVisibility(View.VISIBLE);
                    tv_child_not_exist.setText(LiveVideoStreamActivity.this.getResources().getString(R.string.child_not_exist));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the database's own error text is shown in place of the list.
                pb_video_progress_bar.setVisibility(View.GONE);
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


    private void getVideoNote() {
        // The note path is the static text node, then VideoNote, then live_video_note.
        ref_live_videos_note = firebaseDatabase.getReference().child(URL.staticTextURL).child("VideoNote").child("live_video_note");
        ref_live_videos_note.keepSynced(true);
        // A lasting listener, so the note text changes on screen whenever the stored value
        // changes, and it is hidden while the node is missing.
        noteListener = ref_live_videos_note.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    String video_note = dataSnapshot.getValue().toString();
                    tv_live_video_note.setText(video_note);
                    tv_live_video_note.setVisibility(View.VISIBLE);
                } else {
                    tv_live_video_note.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.live);
        rl_refresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        rl_post_video = (RelativeLayout) findViewById(R.id.rl_post_video);
        tv_live_video_note = (TextView) findViewById(R.id.tv_live_video_note);
        tv_child_not_exist = (TextView) findViewById(R.id.tv_child_not_exist);
        rv_videos_recycler_view = (RecyclerView) findViewById(R.id.rv_videos_recycler_view);
        rv_videos_recycler_view.setNestedScrollingEnabled(false);
        ((DefaultItemAnimator) rv_videos_recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);
        rv_videos_recycler_view.setHasFixedSize(true);
        pb_video_progress_bar = (ProgressBar) findViewById(R.id.pb_video_progress_bar);
        // Stays visible until a row is bound or the check ends empty or in error.
        pb_video_progress_bar.setVisibility(View.VISIBLE);

        firebaseDatabase = FirebaseDatabase.getInstance();
        ref_live_videos = firebaseDatabase.getReference().child(URL.VideoUrl);
        // With no orderBy, the 30 children with the lowest keys are listed.
        query_live_videos = ref_live_videos.limitToFirst(30);
        query_live_videos.keepSynced(true);

        ad_view_live_videos = (AdView) findViewById(R.id.ad_view_live_videos);
        // The list takes focus only if none of its rows wants it.
        rv_videos_recycler_view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);


        String APP_ID = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), APP_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad_view_live_videos.loadAd(adRequest);
        // The banner is shown once an ad loads and hidden if loading fails.
        ad_view_live_videos.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ad_view_live_videos.setVisibility(View.GONE);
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
                ad_view_live_videos.setVisibility(View.VISIBLE);
            }
        });

        String App_ID = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), App_ID);

        String interstitial_ad_unit_ID = getResources().getString(R.string.interstitial_ad_unit_id);
        liveInterstitialAd = new InterstitialAd(this);
        liveInterstitialAd.setAdUnitId(interstitial_ad_unit_ID);
        // Loads a new interstitial each time one is closed, so a later back press can show
        // another.
        liveInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private void getVideos() {
        // A refresh replaces the adapter, and the old one stops listening.
        if (recyclerAdapter != null) {
            recyclerAdapter.cleanup();
        }
        recyclerAdapter = new FirebaseRecyclerAdapter<VideoModel, VideoBlogViewHolder>(VideoModel.class, R.layout.custom_videos_view, VideoBlogViewHolder.class, query_live_videos) {
            @Override
            protected void populateViewHolder(VideoBlogViewHolder videoBlogViewHolder, VideoModel videoModel, int i) {
                final String key = getRef(i).getKey();
                videoBlogViewHolder.setTitle(videoModel.getVideoTitle());
                videoBlogViewHolder.setPic(videoModel.getVideoImage());
                videoBlogViewHolder.openCardAndComment(key, videoModel.getVideoLink(), videoModel.getOriginalVideoSource());
                // Hidden on every row bind, so an earlier empty or error message disappears once
                // data arrives.
                tv_child_not_exist.setVisibility(View.GONE);
                pb_video_progress_bar.setVisibility(View.GONE);
            }
        };

        rv_videos_recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_videos_recycler_view.setAdapter(recyclerAdapter);
    }

    /**
     * Static, with a public constructor taking a View, because the adapter is given this class and
     * creates the holders itself.
     */
    public static class VideoBlogViewHolder extends RecyclerView.ViewHolder {

        public VideoBlogViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitle(String title_value) {
            TextView tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
            tv_video_title.setText(title_value);
        }

        public void setPic(String image_value) {
            ImageView iv_video_image = (ImageView) itemView.findViewById(R.id.iv_video_image);
            // DiskCacheStrategy.ALL keeps both the download and the resized image, so recycled
            // rows reload from disk.
            Glide.with(itemView.getContext()).load(image_value).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_video_image);
        }

        public void openCardAndComment(final String adapter_position_id, final String videoLink, final String originalVideoSource) {
            final CardView cardView = (CardView) itemView.findViewById(R.id.cv_live_video);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link must be non-null, non-empty and pass URLUtil.isValidUrl; any other
                    // value gets only the link_not_available toast.
                    if (videoLink != null && !videoLink.equalsIgnoreCase("") && !videoLink.equalsIgnoreCase(null) && URLUtil.isValidUrl(videoLink)) {
                        Intent intent = new Intent(itemView.getContext(), VideoDisclamiarActivity.class);
                        // The extras use the keys VIDEO_LINK and ORIGINAL_VIDEO_SOURCE; the source
                        // is passed without any check and may be null.
                        intent.putExtra("VIDEO_LINK", videoLink);
                        intent.putExtra("ORIGINAL_VIDEO_SOURCE", originalVideoSource);
                        itemView.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(itemView.getContext(), itemView.getContext().getResources().getString(R.string.link_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    /**
     * Also called from the interstitial's onAdClosed, so one ad is kept loading or ready.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        liveInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, is handled as a back press.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. After that the ad shows only if it has loaded and
        // the flag is not "false", and any exception is printed so that the transition and finish
        // still run.
        super.onBackPressed();
        try {
            if (liveInterstitialAd.isLoaded() && !showliveAds.equalsIgnoreCase("false")) {
                liveInterstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both references are assigned during onCreate, in checkAdStatusFromDataBase and
        // getVideoNote, so these removals depend on those steps having run.
        adsRef.removeEventListener(adsListener);
        ref_live_videos_note.removeEventListener(noteListener);
        // Null when the query had no children or the read failed, since no adapter was then built.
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

}
