/*
 * Shows up to 30 news items from the Post/newsfeed node. Tapping an item opens its link in a
 * Custom Tab and adds one to its read count in the database. onCreate binds the views, attaches a
 * live listener to an ad-flag node, wires the refresh view, and reads the news node once before
 * building the FirebaseUI adapter. Each row also fetches its own date with a separate one-time
 * read. On back, the flag held in showNewsAds and whether an interstitial has loaded decide if
 * that interstitial is shown.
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dramenex.kopend.Models.NewsModel;
import com.dramenex.kopend.R;

import calnebex.com.sportslayout.CustomClasses.URL;
import calnebex.com.sportslayout.CustomClasses.Utils;

public class NewsActivity extends AppCompatActivity {


    /**
     * Static, so a single client is shared by every row of every instance. When it is not null, it
     * is warmed up before each launch.
     */
    private static CustomTabsClient mClient;
    RecyclerView rv_news;
    ProgressBar pb_news_progress;
    TextView tv_news_refresh , tv_child_not_exist , tv_go_to_top;
    /**
     * Text flag, compared case-insensitively with "true". It starts as "false", so no interstitial
     * is shown before the database answers.
     */
    String showNewsAds = "false";
    InterstitialAd mInterstitialAd;
    /**
     * Replaced on each refresh that finds news; getNews cleans up the previous one first.
     */
    FirebaseRecyclerAdapter<NewsModel,NewsBlogViewHolder> firebaseAdapter;
    DatabaseReference adsRef;
    /**
     * Kept with adsRef so onDestroy can detach exactly this listener.
     */
    ValueEventListener adsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_news);
        Utils.CheckInternet(this);
        setStatusBarColor();
        // init must come first: listeners needs the refresh view, and the existence check's
        // callbacks need the spinner and message view.
        init();
        checkAdStatusFromDataBase();
        listeners();
        checkWhetherNewsExistOrNot();
        getAds();
    }

    /**
     * Reads the whole news node once. Any child leads to getNews; none, or a read error, hides the
     * spinner and shows the message or error text.
     */
    private void checkWhetherNewsExistOrNot() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Post").child("newsfeed");
        ref.keepSynced(true);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Zero children, whether the node is empty or absent, takes the else branch.
                if (dataSnapshot.getChildrenCount() >= 1)
                {
                    getNews();
                }
                else
                {
                    tv_child_not_exist.setVisibility(View.VISIBLE);
                    tv_child_not_exist.setText(getResources().getString(R.string.child_not_exist));
                    pb_news_progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                pb_news_progress.setVisibility(View.GONE);
                tv_child_not_exist.setVisibility(View.VISIBLE);
                tv_child_not_exist.setText(databaseError.getMessage());
            }
        });
    }

    private void listeners() {

        tv_news_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the existence check. When news exist, this builds and attaches a new
                // adapter in place of the current one.
                checkWhetherNewsExistOrNot();
            }
        });

    }

    /**
     * Same status bar coloring as other screens, applied only from API 21, where setStatusBarColor
     * exists.
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));

        }
    }

    private void init() {

        setTitle(getResources().getString(R.string.News));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_news = (RecyclerView)findViewById(R.id.rv_news);
        // Takes the list out of nested scrolling with any enclosing scrolling parent.
        rv_news.setNestedScrollingEnabled(false);
        ((DefaultItemAnimator) rv_news.getItemAnimator()).setSupportsChangeAnimations(false);
        pb_news_progress = (ProgressBar)findViewById(R.id.pb_news_progress);
        pb_news_progress.setVisibility(View.VISIBLE);
        tv_news_refresh = (TextView)findViewById(R.id.tv_news_refresh);
        tv_child_not_exist = (TextView)findViewById(R.id.tv_child_not_exist);
        tv_go_to_top = (TextView)findViewById(R.id.tv_go_to_top);
        // Nothing in this class shows this view again.
        tv_go_to_top.setVisibility(View.GONE);

    }

    /**
     * Keeps showNewsAds in step with the database while the screen is open.
     */
    private void checkAdStatusFromDataBase()
    {
        adsRef = FirebaseDatabase.getInstance().getReference().child(URL.showAds_URL).child("newsfeed");
        adsListener = adsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The stored value's text is used, so a boolean true and the string "TRUE" both
                // pass the later check.
                if (snapshot.exists()){
                    showNewsAds = snapshot.getValue().toString();
                }else{
                    // A missing flag node turns interstitials off.
                    showNewsAds = "false";
                }
            }

            // On a read failure the last known flag value is kept.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    private void getNews()
    {
        // Without an orderBy, the query orders children by key and keeps the first 30; with 45
        // items, the first 30 keys are shown.
        Query newsRef = FirebaseDatabase.getInstance().getReference().child("Post").child("newsfeed").limitToFirst(30);
        newsRef.keepSynced(true);
        // The adapter it replaces stops listening.
        if (firebaseAdapter != null) {
            firebaseAdapter.cleanup();
        }
        firebaseAdapter = new FirebaseRecyclerAdapter<NewsModel, NewsBlogViewHolder>
                (NewsModel.class,R.layout.custom_news_view,NewsBlogViewHolder.class,newsRef) {
            @Override
            protected void populateViewHolder(NewsBlogViewHolder viewHolder, NewsModel model, int position)
            {
                // Records the adapter's item count at bind time, such as 30 once the limit is
                // reached.
                currentPosition = getItemCount();
                final String groupKey = getRef(position).getKey();
                viewHolder.setTitle(model.getNews_title());
                viewHolder.setClick(model.getNews_link(),groupKey);
                viewHolder.setReadCount(model.getNews_read_count());
                // The item's key is also used to look up its date under a separate path.
                viewHolder.setDateTime(groupKey);
                // Clears a message left by an earlier check that found no news or failed.
                tv_child_not_exist.setVisibility(View.GONE);
                pb_news_progress.setVisibility(View.GONE);
            }
        };


        rv_news.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rv_news.setAdapter(firebaseAdapter);

    }

    int currentPosition ;
    /**
     * FirebaseUI creates rows from this class, so it is public and static with a public
     * constructor taking a View.
     */
    public static class NewsBlogViewHolder extends RecyclerView.ViewHolder
    {
        public NewsBlogViewHolder(View itemView) {
            super(itemView);



        }

        public void setTitle(String title) {
            TextView tv_news_title = (TextView)itemView.findViewById(R.id.tv_news_title);
            tv_news_title.setText(title);


        }


        /**
         * Sets a fresh listener on each bind, replacing the one from the row's previous item.
         */
        public void setClick(final String content, final String groupKey) {

            CardView cv_news = (CardView)itemView.findViewById(R.id.cv_news);
            cv_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The link must be non-null, non-empty and have a scheme that
                    // URLUtil.isValidUrl accepts; otherwise the toast at the end is shown.
                    if (content != null && !content.equalsIgnoreCase("") && !content.equalsIgnoreCase(null)
                            && URLUtil.isValidUrl(content))
                    {
                        // The path is written out here rather than taken from the adapter's query,
                        // so it must match Post/newsfeed. The increment reaches this row through
                        // the live adapter, which updates the shown count.
                        FirebaseDatabase.getInstance().getReference().child("Post").child("newsfeed").child(groupKey)
                                .child("news_read_count").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {

                                // First read stores 1; afterwards the Long value is raised by one,
                                // so 12 becomes 13.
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
                        CustomTabsServiceConnection mConnection = new CustomTabsServiceConnection() {
                            @Override
                            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client)
                            {
                                mClient = client;
                                mClient.warmup(0L);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        };

                        // With no client yet, the tab opens without a warmup.
                        if (mClient != null)
                        {
                            mClient.warmup(0L);
                        }

                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        // The tab's toolbar takes the app's primary color, and setShowTitle shows
                        // the page title in it.
                        builder.setToolbarColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));

                        builder.setShowTitle(true);
                        CustomTabsIntent customTabsIntent = builder.build();
                        if (URLUtil.isValidUrl(content)){
                            // Requires the row's context to be an Activity, because of the cast.
                            customTabsIntent.launchUrl((Activity) itemView.getContext(), Uri.parse(content));
                        }else{
                            Toast.makeText(itemView.getContext(), "HAHAHAHA NO URL FOUND", Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        Toast.makeText(itemView.getContext(),itemView.getContext().getResources()
                                .getString(R.string.link_not_available),Toast.LENGTH_SHORT).show();
                    }



                }
            });
        }

        /**
         * Shows the count as plain text; 12 becomes "12".
         */
        public void setReadCount(int news_read_count)
        {
            TextView tv_news_read_count = (TextView)itemView.findViewById(R.id.tv_news_read_count);
            tv_news_read_count.setText(news_read_count+"");

        }

        /**
         * Fetches the item's date with a one-time read for each bind, so a row that is bound again
         * reads again.
         */
        public void setDateTime(final String groupKey)
        {
            final TextView tv_news_time = (TextView)itemView.findViewById(R.id.tv_news_time);
            // A recycled row gets a new key, and a late read for its old key then leaves it alone.
            tv_news_time.setTag(groupKey);

            DatabaseReference newsRef = FirebaseDatabase.getInstance().getReference().child(URL.NewsUrl).child(groupKey);
            newsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    if (!groupKey.equals(tv_news_time.getTag())) {
                        return;
                    }
                    // Without a date the text is cleared, so a recycled row does not keep the
                    // previous item's date.
                    if (dataSnapshot.child("news_date").exists()){
                        tv_news_time.setText(Utils.convertDate(dataSnapshot.child("news_date").getValue().toString()));
                    }else {
                        tv_news_time.setText("");
                    }

                }

                // A failed read leaves the row's time text as it was.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Loads a banner, hidden on failure and shown on load, and prepares an interstitial that
     * onBackPressed may show.
     */
    private void getAds()
    {
        String appId = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), appId);
        final AdView mAdView ;
        mAdView = (AdView) findViewById(R.id.ad_view_news);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Only the failed and loaded callbacks change the banner; the rest only call super.
        mAdView.setAdListener(new AdListener() {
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
            public void onAdLoaded()
            {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mInterstitialAd = new InterstitialAd(this);
        String  interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Once closed, a new interstitial starts loading so one can be ready for the next
                // show.
                requestNewInterstitial();
            }
        });
        // First interstitial load, so it may be ready by the time the user goes back.
        requestNewInterstitial();
    }
    public void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, goes through onBackPressed and its interstitial
        // check.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        try
        {
            // Both conditions must hold. If the flag is "True" and the ad has loaded, it is shown;
            // if the flag is "false" or the ad is still loading, the screen simply closes.
            if (mInterstitialAd.isLoaded() && showNewsAds.equalsIgnoreCase("true"))
            {
                mInterstitialAd.show();

            }
        }
        catch (Exception e)
        {
            // Any exception from the ad check or show is only logged, so the screen still closes.
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database listeners go with the screen.
        adsRef.removeEventListener(adsListener);
        if (firebaseAdapter != null) {
            firebaseAdapter.cleanup();
        }
    }

    @Override
    public void onResume() {
        // Only calls super; nothing is reloaded on resume.
        super.onResume();


    }
}
