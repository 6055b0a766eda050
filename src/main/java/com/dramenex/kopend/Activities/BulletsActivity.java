/*
 * Shows one news bullet at a time from the Firebase bullets node and lets the user move through a
 * shared list of ids with flings. onCreate reads the starting id and position from the intent,
 * init binds the views and database references and loads the first item, and each vertical fling
 * animates the card and, 300 ms later, steps pos through newsList, reloads the card with getNews
 * and bumps that item's read count. A right-to-left fling opens the item's link in a Custom Tab
 * and bumps its click count. newsListener is the one live listener on myRef; it is swapped on each
 * move and removed in onDestroy.
 */
package com.dramenex.kopend.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.dramenex.kopend.Models.AndroidCrashModel;
import com.dramenex.kopend.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import calnebex.com.sportslayout.CustomClasses.URL;
import calnebex.com.sportslayout.CustomClasses.Utils;

public class BulletsActivity extends AppCompatActivity {
    /**
     * Each card has two sets of views: the plain ones are filled as soon as data arrives, and the
     * ones ending in 1 are filled 500 ms later with the same values.
     */
    TextView news_title, news_title1, news_publish_time, news_read_count, news_description, news_description1, news_publish_time1, news_read_count1;
    CircleImageView news_img, news_img1;
    ProgressBar pb_bullets_progress;
    /**
     * Set in init; myRef points at the bullets node and is used by getNews, by the swipe
     * transactions and by onDestroy.
     */
    static DatabaseReference myRef, ref_crashes;
    Query news_query;
    /**
     * Replaced in init by inShortsActivity.newsList; pos indexes into it to find the id of the
     * item to show.
     */
    List<String> newsList = new ArrayList<>();
    String news_id, news_article_link, imgLink;
    private GestureDetector mGestureDetector;
    /**
     * pos is the index in newsList of the item on screen, and myPos is the starting index from the
     * intent. val records the last vertical fling: 1 for up, 2 for down.
     */
    int pos, val = 0, myPos;
    private ProgressBar news_img_progress, news_img_progress1;
    FrameLayout frame1, frame2;

    /**
     * Static, so a client from an earlier connection is still used for warmup when a later link is
     * opened.
     */
    private static CustomTabsClient mClient;

    LinearLayout ll_header_layout;
    /**
     * getNews removes this before it adds a new one, so only the item on screen refreshes the
     * card.
     */
    ValueEventListener newsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry transition; onBackPressed plays the reverse pair on exit.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_bullets);
        changeStatusBarColor();
        // Must run before init, because init passes news_id and myPos to getNews.
        getIntentValue();
        init();

        getAds();
    }

    private void getIntentValue() {
        Intent intent = getIntent();
        news_id = intent.getStringExtra("NEWS_ID");
        // POSITION defaults to 0 when the extra is missing.
        myPos = intent.getIntExtra("POSITION", 0);
    }

    /**
     * Each call puts a value listener on the whole bullets node in place of the previous item's,
     * and reads only the news_id child. The card is refilled whenever that node changes.
     */
    private void getNews(final int pos, final String news_id) {
        if (newsListener != null) {
            myRef.removeEventListener(newsListener);
        }
        // addValueEventListener returns the listener it registers, which is kept so it can be
        // removed later.
        newsListener = myRef.addValueEventListener(new ValueEventListener() {
            // Hold the values from the latest snapshot. A second change can overwrite them before
            // the delayed runnable runs, so that runnable uses final copies.
            String title, news_desc, pub_time, read_count, img;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each missing field gets a fallback: "N/A" for the text fields, the image and the
                // link, and "1" for the read count. swiptFromRightToLeft treats the "N/A" link as
                // having no link.
                if (dataSnapshot.child(news_id).child("title").exists()) {
                    title = dataSnapshot.child(news_id).child("title").getValue().toString();
                    news_title.setText(title);
                } else {
                    title = "N/A";
                    news_title.setText("N/A");
                }

                if (dataSnapshot.child(news_id).child("description").exists()) {
                    news_desc = dataSnapshot.child(news_id).child("description").getValue().toString();
                } else {
                    news_desc = "N/A";
                }

                if (dataSnapshot.child(news_id).child("imglink").exists()) {
                    img = dataSnapshot.child(news_id).child("imglink").getValue().toString();
                } else {
                    img = "N/A";
                }
                imgLink = img;

                // String.valueOf turns a missing date into the text "null", and that text is what
                // Utils.convertDate receives.
                String date = String.valueOf(dataSnapshot.child(news_id).child("date").getValue());
                pub_time = Utils.convertDate(date);

                if (dataSnapshot.child(news_id).child("news_read_count").exists()) {
                    read_count = dataSnapshot.child(news_id).child("news_read_count").getValue().toString();
                } else {
                    read_count = "1";
                }

                if (dataSnapshot.child(news_id).child("link").exists()) {
                    news_article_link = dataSnapshot.child(news_id).child("link").getValue().toString();
                } else {

                    news_article_link = "N/A";
                }


                news_description.setText(news_desc);
                // Both callbacks hide the image spinner whichever way the load ends. Returning
                // false lets Glide go on to set the bitmap or the error into the view itself.
                Glide.with(getApplicationContext()).load(img).asBitmap().listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        news_img_progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        news_img_progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.noti_icon)
                        .into(news_img);


                news_publish_time.setText(pub_time);
                news_read_count.setText(read_count);
                // The anonymous Runnable can only capture final locals. The copies also fix this
                // snapshot's values for the second set of views.
                final String title1, desc1, time1, img1, read_count1;
                title1 = title;
                desc1 = news_desc;
                time1 = pub_time;
                img1 = img;
                read_count1 = read_count;

                // A Handler built with no argument uses the current thread's looper. Here that is
                // the main thread, so the delayed view updates run on the UI thread.
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        news_title1.setText(title1);
                        news_description1.setText(desc1);
                        Glide.with(getApplicationContext()).load(img1).asBitmap().listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                news_img_progress1.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                news_img_progress1.setVisibility(View.GONE);
                                return false;
                            }
                        })
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.noti_icon)
                                .into(news_img1);


                        news_publish_time1.setText(time1);
                        news_read_count1.setText(read_count1);

                    }
                }, 500);

                // The main spinner is hidden as soon as the first set of views is filled, without
                // waiting for the delayed set.
                pb_bullets_progress.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed or denied read, the spinner is still hidden and the database error
                // text is shown in a toast.
                pb_bullets_progress.setVisibility(View.GONE);
                Toast.makeText(BulletsActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void changeStatusBarColor() {
        // setStatusBarColor only exists from Lollipop. The translucent flag is cleared and the
        // system-bar flag added so that the colour actually shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
        }
    }

    private void init() {
        setTitle(getResources().getString(R.string.bullets));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The views are bound before getNews runs, because its callback writes straight into them.
        news_img = (CircleImageView) findViewById(R.id.civ_news_image);
        news_img1 = (CircleImageView) findViewById(R.id.news_image1);

        news_title = (TextView) findViewById(R.id.tv_news_title);
        news_title1 = (TextView) findViewById(R.id.news_title1);

        news_publish_time = (TextView) findViewById(R.id.tv_content_time);
        news_publish_time1 = (TextView) findViewById(R.id.news_time1);

        news_read_count = (TextView) findViewById(R.id.tv_content_news_count);
        news_read_count1 = (TextView) findViewById(R.id.news_read_count1);

        news_description = (TextView) findViewById(R.id.news_description);
        news_description1 = (TextView) findViewById(R.id.news_description1);

        pb_bullets_progress = (ProgressBar) findViewById(R.id.pb_bullets_progress);
        pb_bullets_progress.setVisibility(View.VISIBLE);

        news_img_progress = (ProgressBar) findViewById(R.id.pb_news_image_progress);
        news_img_progress1 = (ProgressBar) findViewById(R.id.news_img_progress1);

        ll_header_layout = (LinearLayout) findViewById(R.id.ll_header_layout);

        frame1 = (FrameLayout) findViewById(R.id.frame1);
        frame2 = (FrameLayout) findViewById(R.id.frame2);

        CustomGestureDetector customGestureDetector = new CustomGestureDetector();
        // Gets its events from onTouchEvent, which forwards every touch to it.
        mGestureDetector = new GestureDetector(BulletsActivity.this, customGestureDetector);


        // Reference to the exception path. The fling handler builds its own reference to the same
        // path when it logs a crash.
        ref_crashes = FirebaseDatabase.getInstance().getReference().child(URL.exceptionURL);

        myRef = FirebaseDatabase.getInstance().getReference().child(URL.bullets_URL); // Initial node
        // keepSynced keeps a local copy of this node up to date, so later listeners and
        // transactions start from cached data.
        myRef.keepSynced(true);

        // Covers only the first 30 children, indices 0 to 29. swipeFromDownToUp stops at index 29.
        news_query = myRef.limitToFirst(30);
        news_query.keepSynced(true);

        // The swipes read ids from this list by pos. If the list is empty or too short, those
        // reads throw, and the swipe methods catch the error and show a toast instead.
        newsList = inShortsActivity.newsList;
        getNews(myPos, news_id);
        // Swipes move pos up or down by one from the position given in the intent.
        pos = myPos;

    }

    private void getAds() {
        String appID = getResources().getString(R.string.admob_app_ID);
        // The SDK is initialized with the app ID before the banner request is built and loaded.
        MobileAds.initialize(getApplicationContext(), appID);

        final AdView mAdView = (AdView) findViewById(R.id.ad_view_bullets);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load hides the banner so it takes no space; a later successful load
                // shows it again.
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
    }


    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // The larger of the horizontal and vertical distances decides the axis, and a tie
                // counts as vertical. For example, a fling from (100,500) to (300,520) gives
                // |diffx| 200 > |diffy| 20, and since e2.x > e1.x it calls swipeFromLeftToRight.
                float diffx = e1.getX() - e2.getX();
                float diffy = e1.getY() - e2.getY();
                if (Math.abs(diffx) > Math.abs(diffy)) {
                    if (e2.getX() > e1.getX()) {
                        swipeFromLeftToRight();
                    } else {
                        swiptFromRightToLeft();
                    }
                } else {
                    // The finger moved up the screen, which asks for the next item.
                    if (e2.getY() < e1.getY()) {
                        // With an empty list, size() - 1 is -1 and never matches pos. The swipe
                        // then goes ahead, and the out-of-range get() is caught in
                        // swipeFromDownToUp.
                        if (pos == (newsList.size() - 1)) {
                            Toast.makeText(BulletsActivity.this, "End of feed", Toast.LENGTH_SHORT).show();
                        } else {
                            // The slide starts at once, and the item switch is delayed 300 ms so
                            // the animation plays before the content changes.
                            final Animation slideInAnimation = AnimationUtils.loadAnimation(BulletsActivity.this, R.anim.slide_up);
                            frame1.setAnimation(slideInAnimation);
                            Handler handle = new Handler();
                            handle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeFromDownToUp();
                                }
                            }, 300);
                            val = 1;
                        }
                    } else {
                        // Index 0 is the first item, so there is nothing before it.
                        if (pos == 0) {
                            Toast.makeText(BulletsActivity.this, "Feed up to date", Toast.LENGTH_SHORT).show();
                        } else {
                            final Animation slideInAnimation1 = AnimationUtils.loadAnimation(BulletsActivity.this, R.anim.slide_down_1);
                            frame1.setAnimation(slideInAnimation1);

                            Handler handle = new Handler();
                            handle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeFromUpToDown();
                                }
                            }, 300);
                            val = 2;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while the fling is handled is pushed as an
                // AndroidCrashModel under the exception path, with device info and the exception
                // text.
                final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(URL.exceptionURL);
                String excep = String.valueOf(e);
                // The key is the time in whole seconds; for example, 12345678 ms gives "12345".
                long tsLong = System.currentTimeMillis() / 1000;
                String key = String.valueOf(tsLong);
                AndroidCrashModel crashModel = new AndroidCrashModel(Utils.Deviceinfo(BulletsActivity.this), "BulletsActivity.class", excep, key);
                ref.push().setValue(crashModel);
            }

            // SimpleOnGestureListener's onFling returns false, so the fling is never reported as
            // consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * A left-to-right fling does nothing.
     */
    private void swipeFromLeftToRight() {
    }

    private void swiptFromRightToLeft() {

        // Opens only a real URL. The "N/A" marker, malformed links and a link not read yet get a
        // toast instead.
        if ("N/A".equalsIgnoreCase(news_article_link) || !URLUtil.isValidUrl(news_article_link)) {
            Toast.makeText(this, getResources().getString(R.string.link_not_available), Toast.LENGTH_SHORT).show();
        } else {
            // With no network, Utils.showSettingsAlert is shown, and the click is neither counted
            // nor opened.
            boolean netAva = Utils.isNetworkAvailable(getApplicationContext());
            if (netAva) {

                // Adds one to link_clicked_count, starting at 1 when the field is absent. Firebase
                // reruns doTransaction on a conflict, so clicks from several devices at once are
                // all counted.
                myRef.child(news_id).child("link_clicked_count").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        if (mutableData.getValue() == null) {
                            mutableData.setValue(1);
                        } else {
                            long newValue = (long) mutableData.getValue() + 1;
                            mutableData.setValue(newValue);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    }
                });


                CustomTabsServiceConnection mConnection = new CustomTabsServiceConnection() {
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
                // Warms up the browser early with a client saved from an earlier connection.
                if (mClient != null) {
                    mClient.warmup(0L);
                }

                // Builder for the CustomTabsIntent
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                // Set the toolbar color
                builder.setToolbarColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                // set title of tab
                builder.setShowTitle(true);
                //Define Transition animation when CustomTab opens
                builder.setStartAnimations(getApplicationContext(), R.anim.right_in, R.anim.no_change);
                //Define Transition Animation when CustomTab Closes
                builder.setExitAnimations(getApplicationContext(), R.anim.left_out, R.anim.no_change);
                // The tab uses the primary colour, shows the page title, slides in from the right
                // and uses left_out when it closes.
                CustomTabsIntent customTabsIntent = builder.build();
                // Launch a Chrome Custom Tab.
                customTabsIntent.launchUrl(this, Uri.parse(news_article_link));
            } else {
                Utils.showSettingsAlert(this);
            }
        }

    }

    private void swipeFromDownToUp() {
        // 29 is the last index of the 30-item range.
        if (pos == 29) {
            Toast.makeText(this, "End of feed", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // pos is advanced before the lookup. When the index passes the end of the list,
                // get throws and the catch shows "End of feed".
                pos = pos + 1;
                news_id = newsList.get(pos);
                getNews(pos, news_id);

                // The read count is bumped for the item just moved to. Because the write is under
                // myRef, the listener that getNews just added redraws the card with the new count.
                myRef.child(news_id).child("news_read_count").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        if (mutableData.getValue() == null) {
                            mutableData.setValue(1);
                        } else {
                            long newValue = (long) mutableData.getValue() + 1;
                            mutableData.setValue(newValue);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    }
                });

            } catch (Exception e) {
                Toast.makeText(BulletsActivity.this, "End of feed", Toast.LENGTH_SHORT).show();
            }
            // The image spinner is shown again for the new image; the Glide callbacks in getNews
            // hide it.
            news_img_progress.setVisibility(View.VISIBLE);
        }
    }

    private void swipeFromUpToDown() {
        if (pos == 0) {
            Toast.makeText(this, "Feed up to date", Toast.LENGTH_SHORT).show();

        } else {
            try {
                // Same flow as swipeFromDownToUp, one step back; a failed lookup shows "Feed up to
                // date".
                pos = pos - 1;
                news_id = newsList.get(pos);
                getNews(pos, news_id);

                myRef.child(news_id).child("news_read_count").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        if (mutableData.getValue() == null) {
                            mutableData.setValue(1);
                        } else {
                            long newValue = (long) mutableData.getValue() + 1;
                            mutableData.setValue(newValue);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    }
                });
            } catch (Exception e) {

                Toast.makeText(this, "Feed up to date", Toast.LENGTH_SHORT).show();

            }
            news_img_progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes to the gesture detector, and its result is returned as
        // the activity's own.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the Up arrow included, acts as Back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener for the current item so that no callback touches the views after
        // destroy.
        myRef.removeEventListener(newsListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse of the entry transition; finish then closes the activity.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
