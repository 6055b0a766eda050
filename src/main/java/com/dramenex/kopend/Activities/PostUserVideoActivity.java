/*
 * Collects a title, a cover image URL and an HLS (.m3u8) video URL from the user and writes them
 * as one new node under the Firebase video path, tagged with the user id read from shared
 * preferences. onCreate runs init, which binds the views and starts two live listeners that keep
 * the terms link and the know-more link current. It then runs getUid and functionality, which
 * wires the post button and the two link rows. The post button checks the fields in a fixed order
 * and only then calls setPostVideo, which writes the node and closes the screen. onDestroy
 * detaches the two listeners that init added.
 */
package com.dramenex.kopend.Activities;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dramenex.kopend.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calnebex.com.sportslayout.CustomClasses.URL;

public class PostUserVideoActivity extends AppCompatActivity {
    EditText et_videoTitle ,et_videoCoverImage,et_videoLink;
    DatabaseReference postVideoRef,ref_hls_tnc,ref_know_more_hls;
    String user_id;
    Button btn_post;
    CustomTabsClient mClient;
    RelativeLayout rl_know_more_about_hls, rl_hls_tnc;
    /**
     * Links filled by the listeners in init; each stays null until its listener's first callback,
     * a case the row click handlers cover with the alternateLink string.
     */
    String hls_tnc, hls_know_more_hls;
    ProgressBar pb_postVideoProgress;
    private String user_email;
    private String user_name;
    private SharedPreferences userInformation;
    /**
     * Kept so onDestroy can remove exactly the listeners that init registered.
     */
    ValueEventListener tncListener, knowMoreListener;

    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
        setContentView(R.layout.activity_post_user_video);
        changeStatusBarColor();
        init();
        getUid();
        functionality();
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
        setTitle(getResources().getString(R.string.post_video));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_videoTitle = (EditText) findViewById(R.id.et_video_title);
        et_videoLink = (EditText) findViewById(R.id.et_video_link);
        et_videoCoverImage = (EditText) findViewById(R.id.et_user_video_cover_link);
        rl_know_more_about_hls = (RelativeLayout) findViewById(R.id.rl_know_more_about_hls);
        rl_hls_tnc = (RelativeLayout) findViewById(R.id.rl_hls_tnc);
        pb_postVideoProgress = (ProgressBar)findViewById(R.id.pb_post_video_progress);
        pb_postVideoProgress.setVisibility(View.GONE);
        btn_post = (Button) findViewById(R.id.btn_post);
        // Each accepted post becomes one child of this reference, keyed in setPostVideo.
        postVideoRef = FirebaseDatabase.getInstance().getReference(URL.VideoUrl);

        ref_hls_tnc = FirebaseDatabase.getInstance().getReference().child(URL.staticTextURL).child("HlsTnC").child("hls_tnc");
        // keepSynced keeps a local copy of this node current, so the listener can deliver a value
        // from the cache as well as from the server.
        ref_hls_tnc.keepSynced(true);
        // A value listener fires once with the current value and again on every change, so hls_tnc
        // follows edits to the node while the screen is open.
        tncListener = ref_hls_tnc.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node or a value that is not a valid URL both fall back to the
                // alternateLink string, as a tap before this first callback does.
                if (dataSnapshot.exists()){
                    if (URLUtil.isValidUrl(dataSnapshot.getValue().toString())){
                        hls_tnc = dataSnapshot.getValue().toString();
                    }else {
                        hls_tnc = getResources().getString(R.string.alternateLink);
                    }
                }else {
                    hls_tnc = getResources().getString(R.string.alternateLink);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        ref_know_more_hls = FirebaseDatabase.getInstance().getReference().child(URL.staticTextURL).child("KnowMoreHls").child("know_more_hls_link");
        ref_know_more_hls.keepSynced(true);
        // Same pattern as the terms link: a missing node or an invalid URL both leave
        // alternateLink in hls_know_more_hls.
        knowMoreListener = ref_know_more_hls.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    if (URLUtil.isValidUrl(dataSnapshot.getValue().toString())){
                        hls_know_more_hls = dataSnapshot.getValue().toString();
                    }else {
                        hls_know_more_hls = getResources().getString(R.string.alternateLink);
                    }
                }else {
                    hls_know_more_hls = getResources().getString(R.string.alternateLink);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    private void functionality() {
        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run top to bottom and stop at the first failure, so only one field
                // gets an error per tap and nothing is posted. Comparing with "" only catches
                // empty text, so a title of spaces passes.
                if (et_videoTitle.getText().toString().equalsIgnoreCase("")){
                    et_videoTitle.setError("Enter video title ");
                }else if (et_videoCoverImage.getText().toString().equalsIgnoreCase("")){
                    et_videoCoverImage.setError("Enter image link");
                } else if (!URLUtil.isValidUrl(et_videoCoverImage.getText().toString())){
                    et_videoCoverImage.setError("Enter a valid image link");
                }else if (et_videoLink.getText().toString().equalsIgnoreCase("")){
                    et_videoLink.setError("Enter video lnk");
                }else if (!URLUtil.isValidUrl(et_videoLink.getText().toString())){
                    et_videoLink.setError("Enter a valid video link");
                }else {
                    String video_last_five_chars = et_videoLink.getText().toString().substring(et_videoLink.length()-5);
                    Log.e("Video last 5 chars",video_last_five_chars);
                   if (!video_last_five_chars.equalsIgnoreCase(".m3u8")){
                    et_videoLink.setError("Enter valid video m3u8 link only");
                    }else {
                       pb_postVideoProgress.setVisibility(View.VISIBLE);
                       // Seconds since the epoch as text; setPostVideo turns it into the node key,
                       // so 1234567 ms gives "1234".
                       String time = String.valueOf(System.currentTimeMillis()/1000);
                       setPostVideo(time,et_videoTitle.getText().toString(),et_videoCoverImage.getText().toString(),et_videoLink.getText().toString());
                   }
                }
            }
        });

        rl_know_more_about_hls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsServiceConnection mConnection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name,
                                                             CustomTabsClient client) {
                        mClient = client;
                        mClient.warmup(0L);
                    }
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                if (mClient != null) {
                    mClient.warmup(0L);
                }
                // Opens the link in a Custom Tab with the primary colour toolbar and the page
                // title shown.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                builder.setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();
                // A link that is still null, before the first callback, opens the alternateLink
                // string.
                customTabsIntent.launchUrl(PostUserVideoActivity.this, Uri.parse(hls_know_more_hls != null ? hls_know_more_hls : getResources().getString(R.string.alternateLink)));
            }
        });

        rl_hls_tnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsServiceConnection mConnection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name,
                                                             CustomTabsClient client) {
                        mClient = client;
                        mClient.warmup(0L);
                    }
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                if (mClient != null) {
                    mClient.warmup(0L);
                }
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                builder.setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();
                // Same null fallback as the know-more row, for the terms link.
                customTabsIntent.launchUrl(PostUserVideoActivity.this, Uri.parse(hls_tnc != null ? hls_tnc : getResources().getString(R.string.alternateLink)));
            }
        });
    }
    private void getUid() {
        userInformation = getSharedPreferences("USER_INFORMATION",MODE_PRIVATE);
        // Absent keys read as a single space, so a missing user id is written to UId as " ".
        user_id = userInformation.getString("user_id"," ");
        user_email = userInformation.getString("user_email"," ");
        user_name = userInformation.getString("user_name"," ");
    }
    private void setPostVideo(String time, String title, String img, String video) {
        // The key is "-" plus the seconds value, e.g. "-1234". Two posts in the same second target
        // the same node, and the later values replace the earlier ones.
        String key = "-"+time;
        // Each setValue is a separate write that completes later. OriginalVideoSource and
        // VideoLink both get the same video URL.
        postVideoRef.child(key).child("OriginalVideoSource").setValue(video);
        postVideoRef.child(key).child("VideoImage").setValue(img);
        postVideoRef.child(key).child("VideoLink").setValue(video);
        postVideoRef.child(key).child("VideoTitle").setValue(title);
        postVideoRef.child(key).child("UId").setValue(user_id);
        // The progress bar, toast and exit run right after the writes are issued, without waiting
        // for them to finish.
        pb_postVideoProgress.setVisibility(View.GONE);
        Toast.makeText(this, "Video submitted successfully", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow, leads back.
        onBackPressed();
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the two listeners from init so they no longer update this activity's fields after
        // it is gone.
        ref_hls_tnc.removeEventListener(tncListener);
        ref_know_more_hls.removeEventListener(knowMoreListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide, matching the left-in animation set in onCreate.
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
        finish();
    }

}
