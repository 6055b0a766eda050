/*
 * Shows the source text passed in ORIGINAL_VIDEO_SOURCE and, on a button tap, sends VIDEO_LINK in
 * an ACTION_VIEW intent so that another app can open it. Both extras are read once in init from
 * the intent that started this screen. Back and up both leave with the slide-out animation.
 */
package com.dramenex.kopend.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dramenex.kopend.R;

/**
 * Shown before a live video plays: the disclaimer and the video's original source. The button
 * hands VIDEO_LINK to a player app.
 */
public class VideoDisclamiarActivity extends AppCompatActivity {
    TextView tv_original_video_source;
    Button btn_play_video;
    String video_link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_video_disclamiar);
        changeStatusBarColor();
        init();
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
        setTitle(getResources().getString(R.string.Disclaimer));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Kept in a field because the click listener reads it later. It is null when the extra is
        // absent.
        video_link = getIntent().getStringExtra("VIDEO_LINK");
        tv_original_video_source = (TextView) findViewById(R.id.tv_original_video_source);
        // A missing extra gives null, which TextView shows as empty text.
        tv_original_video_source.setText(getIntent().getStringExtra("ORIGINAL_VIDEO_SOURCE"));
        btn_play_video = (Button) findViewById(R.id.btn_play_video);
        btn_play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse does not validate the text. If no installed app handles the intent,
                // startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video_link)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including up, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
