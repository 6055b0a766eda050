/*
 * Checks the news screen reached from the home menu. Each row shows its title, read count and
 * date. A tap adds one to the read count and opens the link, while a link that fails the check
 * only toasts and writes no count. An empty node shows its notice until refresh, and the
 * interstitial flag follows showAds/newsfeed, turning to "false" when the value is removed.
 */
package com.dramenex.kopend.Activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dramenex.kopend.AppTestBase;
import com.dramenex.kopend.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewsActivityTest extends AppTestBase {

    private NewsActivity open() {
        MainActivity main = start(MainActivity.class);
        return follow(main, main.findViewById(R.id.ll_news), NewsActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newsShowsRowsAndATapCountsTheReadAndOpensTheLink() {
        db.child("Post/newsfeed/-1/news_title").setValue("Derby won");
        db.child("Post/newsfeed/-1/news_link").setValue("https://club.example/derby");
        db.child("Post/newsfeed/-1/news_read_count").setValue(9);
        // The date is stored as a string of seconds, while the video feed stores a number; both
        // must format the same way, multiplied by 1000 below.
        db.child("Post/newsfeed/-1/news_date").setValue("1500000000");
        NewsActivity news = open();
        View row = ((RecyclerView) news.findViewById(R.id.rv_news)).getChildAt(0);
        assertEquals("Derby won", text(row, R.id.tv_news_title));
        assertEquals("9", text(row, R.id.tv_news_read_count));
        assertEquals(new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(1500000000000L)), text(row, R.id.tv_news_time));
        tap(row.findViewById(R.id.cv_news));
        // The read count seeded as 9 must become 10 after one tap.
        assertEquals(10L, stored("Post/newsfeed/-1/news_read_count"));
        Intent tab = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://club.example/derby", tab.getDataString());
    }

    @Test
    public void noNewsSaysSoAndABadLinkOnlyToasts() {
        NewsActivity news = open();
        assertEquals(View.VISIBLE, news.findViewById(R.id.tv_child_not_exist).getVisibility());
        // Written after the empty screen opened, so the row exists only after the refresh tap
        // below.
        db.child("Post/newsfeed/-1/news_link").setValue("not a link");
        tap(news.findViewById(R.id.tv_news_refresh));
        tap(((RecyclerView) news.findViewById(R.id.rv_news)).getChildAt(0).findViewById(R.id.cv_news));
        assertEquals(news.getString(R.string.link_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(news).getNextStartedActivity());
        // A rejected link writes no read count.
        assertNull(stored("Post/newsfeed/-1/news_read_count"));
    }

    @Test
    public void interstitialFlagFollowsShowAdsNewsfeed() {
        db.child("showAds/newsfeed").setValue("true");
        NewsActivity news = open();
        assertEquals("true", news.showNewsAds);
        // Removing the value must turn the flag from "true" to "false".
        db.child("showAds/newsfeed").setValue(null);
        idle();
        assertEquals("false", news.showNewsAds);
    }
}
