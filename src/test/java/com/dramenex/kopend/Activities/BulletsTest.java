/*
 * Drives the bullets flow under Robolectric: the list reached from MainActivity, the card opened
 * from a list row, and flings on the card that page through the feed, open links and record a
 * thrown exception. Each test seeds items under news_inshort with bullet, opens screens through
 * the base class helpers, and checks views, toasts, started intents and stored values. fling calls
 * the card's gesture detector directly with built motion events, then advances the main looper by
 * 600 ms so delayed work runs before the asserts.
 */
package com.dramenex.kopend.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dramenex.kopend.AppTestBase;
import com.dramenex.kopend.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import calnebex.com.sportslayout.CustomClasses.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BulletsTest extends AppTestBase {

    /**
     * Each bullet gets a title, a description, the fixed date 1500000000, a read count and a link.
     * The key decides where it falls in list order.
     */
    private void bullet(String key, String title, long reads, String link) {
        db.child("news_inshort/" + key + "/title").setValue(title);
        db.child("news_inshort/" + key + "/description").setValue(title + " text");
        db.child("news_inshort/" + key + "/date").setValue(1500000000L);
        db.child("news_inshort/" + key + "/news_read_count").setValue(reads);
        db.child("news_inshort/" + key + "/link").setValue(link);
    }

    private inShortsActivity list() {
        MainActivity main = start(MainActivity.class);
        return follow(main, main.findViewById(R.id.ll_bullets), inShortsActivity.class);
    }

    /**
     * Taps row p of a freshly opened list, then starts BulletsActivity with the very intent the
     * list sent, so NEWS_ID and POSITION are what the app passes.
     */
    private BulletsActivity card(int p) {
        inShortsActivity list = list();
        ListView lv = list.findViewById(R.id.lv_in_shorts);
        lv.performItemClick(lv.getChildAt(p), p, p);
        idle();
        return start(BulletsActivity.class, shadowOf(list).getNextStartedActivity());
    }

    private static String text(BulletsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void fling(BulletsActivity a, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // A negative x1 means no down event: the first argument becomes null, which
        // aFlingThatThrowsIsReportedAsACrash relies on to make onFling throw.
        a.new CustomGestureDetector().onFling(x1 < 0 ? null : MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0), 0, 0);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        idle();
    }

    @Test
    public void listShowsTheFirst30AndATapOpensThatItem() {
        // i from 10 to 40 makes 31 keys. Two-digit numbers keep string order equal to numeric
        // order, so the first 30 are k10 to k39.
        for (int i = 10; i <= 40; i++) bullet("k" + i, "Title " + i, 0, "");
        inShortsActivity list = list();
        assertEquals(30, inShortsActivity.newsList.size());
        assertEquals(Arrays.asList("k10", "k11"), inShortsActivity.newsList.subList(0, 2));
        ListView lv = list.findViewById(R.id.lv_in_shorts);
        // Row 1 shows the second key's title, matching the index into newsList.
        assertEquals("Title 11", ((TextView) lv.getChildAt(1)).getText().toString());
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        idle();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BulletsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("k11", intent.getStringExtra("NEWS_ID"));
        assertEquals(1, intent.getIntExtra("POSITION", -1));
    }

    @Test
    public void cardShowsTheItemAndVerticalFlingsMoveThroughTheFeed() {
        bullet("a", "First", 3, "");
        bullet("b", "Second", 7, "");
        BulletsActivity card = card(0);
        // Recorded once the card is open, so the last assert can show the flings left listeners()
        // unchanged.
        int attached = listeners();
        assertEquals("First", text(card, R.id.tv_news_title));
        assertEquals("First text", text(card, R.id.news_description));
        // The expected text comes from the same helper with the same input, so it holds in any
        // time zone.
        assertEquals(Utils.convertDate("1500000000"), text(card, R.id.tv_content_time));
        assertEquals("3", text(card, R.id.tv_content_news_count));

        // y moving from 300 up to 50 is an upward fling: it moves to b and raises b's stored count
        // from 7 to 8, which the card then shows.
        fling(card, 100, 300, 100, 50);
        assertEquals("Second", text(card, R.id.tv_news_title));
        assertEquals(8L, stored("news_inshort/b/news_read_count"));
        assertEquals("8", text(card, R.id.tv_content_news_count));
        fling(card, 100, 300, 100, 50);
        // An upward fling on the last item only toasts and stays on b.
        assertEquals("End of feed", ShadowToast.getTextOfLatestToast());

        // A downward fling returns to a and raises its count from 3 to 4. Opening the card on a
        // did not count.
        fling(card, 100, 50, 100, 300);
        assertEquals("First", text(card, R.id.tv_news_title));
        assertEquals(4L, stored("news_inshort/a/news_read_count"));
        fling(card, 100, 50, 100, 300);
        // A downward fling on the first item toasts instead of moving.
        assertEquals("Feed up to date", ShadowToast.getTextOfLatestToast());
        assertEquals(attached, listeners());
    }

    @Test
    public void flingLeftCountsAndOpensTheLinkUnlessBadOrOffline() {
        bullet("a", "First", 3, "https://club.example/a");
        bullet("b", "Second", 3, "not a link");
        BulletsActivity card = card(0);
        // x moving from 300 to 50 with little change in y is a left fling: a's click count becomes
        // 1 and an ACTION_VIEW for its link starts.
        fling(card, 300, 100, 50, 120);
        assertEquals(1L, stored("news_inshort/a/link_clicked_count"));
        Intent tab = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://club.example/a", tab.getDataString());

        // With no active network, isNetworkAvailable is false, so the settings alert shows, the
        // count stays at 1 and no activity starts.
        shadowOf((ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fling(card, 300, 100, 50, 120);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1L, stored("news_inshort/a/link_clicked_count"));
        assertNull(shadowOf(card).getNextStartedActivity());

        // The card moves up to b while still offline. b's link is not a URL, so the toast shows
        // and no click count is written for b.
        fling(card, 100, 300, 100, 50);
        fling(card, 300, 100, 50, 120);
        assertEquals(card.getString(R.string.link_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(stored("news_inshort/b/link_clicked_count"));
    }

    @Test
    public void aFlingThatThrowsIsReportedAsACrash() {
        bullet("a", "First", 3, "");
        BulletsActivity card = card(0);
        // Taken in seconds before the fling, so the stored timestamp must fall within 5 seconds of
        // it.
        long now = System.currentTimeMillis() / 1000;
        fling(card, -1, 0, 100, 50);
        // Exactly one entry is expected, holding the screen name, the device text, the exception
        // and the time.
        Map<?, ?> crashes = (Map<?, ?>) stored("bugs/android_crashes");
        assertEquals(1, crashes.size());
        Map<?, ?> crash = (Map<?, ?>) crashes.values().iterator().next();
        assertEquals("BulletsActivity.class", crash.get("activityCrash"));
        assertEquals(Utils.Deviceinfo(card), crash.get("device_info"));
        assertTrue(String.valueOf(crash.get("reason")).contains("NullPointerException"));
        assertTrue(Long.parseLong((String) crash.get("timestamp")) - now < 5);
    }
}
