/*
 * Checks the video feed screen reached from the home menu. Each card shows its title, read count
 * and formatted time. Tapping a card raises the stored count by one, or writes 1 when none is
 * stored, and opens the link in a VIEW intent. A link that fails the screen's check only toasts
 * and writes nothing, and an empty feed shows its notice until a refresh loads new cards.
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

public class LiveFeedActivityTest extends AppTestBase {

    private LiveFeedActivity open() {
        MainActivity main = start(MainActivity.class);
        return follow(main, main.findViewById(R.id.ll_videos), LiveFeedActivity.class);
    }

    /**
     * Returns the i-th laid-out row of the feed, so index 0 is the first card bound.
     */
    private static View card(LiveFeedActivity feed, int i) {
        return ((RecyclerView) feed.findViewById(R.id.rv_live_recycler_view)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsCardsAndATapCountsTheViewAndOpensTheLink() {
        db.child("video_feed/-1/video_title").setValue("Goals of the week");
        db.child("video_feed/-1/video_link").setValue("https://club.example/goals");
        db.child("video_feed/-1/live_feed_read_count").setValue(41);
        // video_time is in seconds; the expected text below multiplies it by 1000 and formats it
        // in the JVM's default zone and locale, the same defaults the screen uses.
        db.child("video_feed/-1/video_time").setValue(1500000000);
        LiveFeedActivity feed = open();
        View row = card(feed, 0);
        assertEquals("Goals of the week", text(row, R.id.tv_live_title));
        assertEquals("41", text(row, R.id.tv_live_count));
        assertEquals(new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(1500000000000L)), text(row, R.id.tv_live_time));
        tap(row.findViewById(R.id.cv_parent_image_card));
        // The count seeded as 41 must read back as 42 after one tap; database numbers come back as
        // Long.
        assertEquals(42L, stored("video_feed/-1/live_feed_read_count"));
        Intent tab = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://club.example/goals", tab.getDataString());
    }

    @Test
    public void emptyFeedSaysSoUntilRefreshShowsNewCards() {
        LiveFeedActivity feed = open();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.tv_child_not_exist).getVisibility());
        // Written after the screen opened, so the card appears only because of the refresh tap
        // that follows.
        db.child("video_feed/-1/video_title").setValue("New");
        tap(feed.findViewById(R.id.tv_live_refresh));
        assertEquals("New", text(card(feed, 0), R.id.tv_live_title));
        assertEquals(View.GONE, feed.findViewById(R.id.tv_child_not_exist).getVisibility());
    }

    @Test
    public void aBadLinkOnlyToastsAndAMissingCountBecomesOne() {
        // The test relies on child -a being laid out at index 0 and -b at index 1.
        db.child("video_feed/-a/video_link").setValue("not a link");
        db.child("video_feed/-b/video_link").setValue("https://club.example/v");
        LiveFeedActivity feed = open();
        tap(card(feed, 0).findViewById(R.id.cv_parent_image_card));
        assertEquals(feed.getString(R.string.link_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feed).getNextStartedActivity());
        // A rejected link writes no count, so the node stays absent.
        assertNull(stored("video_feed/-a/live_feed_read_count"));
        tap(card(feed, 1).findViewById(R.id.cv_parent_image_card));
        // With no stored count, one tap writes 1 rather than failing.
        assertEquals(1L, stored("video_feed/-b/live_feed_read_count"));
    }
}
