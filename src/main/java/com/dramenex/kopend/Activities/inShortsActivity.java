/*
 * Reads up to 30 children of URL.bullets_URL through a live query and lists their titles. Each
 * data change refills two parallel lists in the same loop: the static newsList of keys and the
 * titles shown through the ArrayAdapter. As a result, a row's position indexes the same item in
 * both, and a tap passes both the key and that position on. The progress bar shows until the first
 * callback, which then shows or hides the empty-state text. The query and listener are kept so
 * that onDestroy detaches them.
 */
package com.dramenex.kopend.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dramenex.kopend.R;

import java.util.ArrayList;
import java.util.List;

import calnebex.com.sportslayout.CustomClasses.URL;

/**
 * Lists the titles of the first 30 bullets. A tapped title opens BulletsActivity on that item.
 */
public class inShortsActivity extends AppCompatActivity {
    /**
     * The keys of the listed bullets in list order. BulletsActivity shares this very list, so it
     * is refilled in place, never replaced.
     */
    public static List<String> newsList = new ArrayList<>();
    /**
     * Backing list of the adapter. It is changed in place and then notified, since the adapter
     * holds this very instance.
     */
    List<String> titles = new ArrayList<>();
    ArrayAdapter<String> adapter;
    ListView lv_in_shorts;
    ProgressBar pb_in_shorts_progress;
    TextView tv_child_not_exist;
    /**
     * Kept with bulletsListener so that onDestroy removes the listener from the same query it was
     * added to.
     */
    Query query;
    ValueEventListener bulletsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_in_shorts);
        changeStatusBarColor();
        init();
        getBullets();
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
        setTitle(getResources().getString(R.string.bullets));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lv_in_shorts = (ListView) findViewById(R.id.lv_in_shorts);
        pb_in_shorts_progress = (ProgressBar) findViewById(R.id.pb_in_shorts_progress);
        tv_child_not_exist = (TextView) findViewById(R.id.tv_child_not_exist);
        // This stays visible until the first onDataChange. onCancelled does nothing, so a
        // cancelled read leaves it showing.
        pb_in_shorts_progress.setVisibility(View.VISIBLE);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        lv_in_shorts.setAdapter(adapter);
        lv_in_shorts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(inShortsActivity.this, BulletsActivity.class);
                // Position indexes newsList, which lines up with titles because both are filled
                // together. For example, with keys k10 to k39 listed, row 1 sends k11.
                intent.putExtra("NEWS_ID", newsList.get(position));
                intent.putExtra("POSITION", position);
                startActivity(intent);
            }
        });
    }

    private void getBullets() {
        // Without an orderBy, limitToFirst takes the first 30 children in key order.
        query = FirebaseDatabase.getInstance().getReference().child(URL.bullets_URL).limitToFirst(30);
        // keepSynced keeps a local copy of this query's data up to date.
        query.keepSynced(true);
        bulletsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both lists are cleared first, so each update replaces the rows instead of
                // appending to them.
                newsList.clear();
                titles.clear();
                for (DataSnapshot bullet : dataSnapshot.getChildren()) {
                    // Keys arrive in query order. With 31 children k10 to k40, only k10 to k39
                    // arrive and k40 is left out.
                    newsList.add(bullet.getKey());
                    // A bullet with no title child is listed as "N/A". Any other value is shown
                    // through toString.
                    titles.add(bullet.child("title").exists() ? bullet.child("title").getValue().toString() : "N/A");
                }
                // Notifying once after the loop redraws the list with the complete new data.
                adapter.notifyDataSetChanged();
                pb_in_shorts_progress.setVisibility(View.GONE);
                // A missing path has no children, so it also takes this branch and shows the
                // empty-state text.
                if (newsList.isEmpty()) {
                    tv_child_not_exist.setVisibility(View.VISIBLE);
                    tv_child_not_exist.setText(getResources().getString(R.string.child_not_exist));
                } else {
                    tv_child_not_exist.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so the query stops calling into a destroyed screen.
        query.removeEventListener(bulletsListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
