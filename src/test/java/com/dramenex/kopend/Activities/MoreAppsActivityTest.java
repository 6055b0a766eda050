/*
 * Checks the more-apps screen. It shows the stored note and app names. Tapping a row opens its
 * link and adds one to the stored read count, and tapping share opens a chooser and adds one to
 * the share count. Counts build on stored values, and a link without a scheme only toasts and
 * writes no count.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MoreAppsActivityTest extends AppTestBase {
    /**
     * A full web URL, in contrast to row b's bare "club.quiz" with no scheme, which the screen
     * rejects.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=club.quiz";

    @Test
    public void appRowsOpenAndShareTheirLinkAndCountIt() {
        db.child("StaticText/MoreApps/more_apps_note").setValue("Our other apps");
        db.child("more_apps/a/app_name").setValue("Club Quiz");
        db.child("more_apps/a/app_link").setValue(LINK);
        MainActivity main = start(MainActivity.class);
        MoreAppsActivity screen = follow(main, main.findViewById(R.id.ll_more_apps), MoreAppsActivity.class);
        // The note is read from a view whose id, tv_live_video_note, is shared with the live video
        // layout.
        assertEquals("Our other apps", ((TextView) screen.findViewById(R.id.tv_live_video_note)).getText().toString());
        View row = ((RecyclerView) screen.findViewById(R.id.rv_more_apps_recycler_view)).getChildAt(0);
        assertEquals("Club Quiz", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());

        tap(row.findViewById(R.id.cv_more_app_parent_layout));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(LINK, open.getDataString());
        // No count was seeded, so the first open writes 1.
        assertEquals(1L, stored("more_apps/a/app_read_count"));

        tap(row.findViewById(R.id.rl_share_app));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(1L, stored("more_apps/a/app_share_count"));
    }

    @Test
    public void countsAddToStoredOnesAndABadLinkOnlyToasts() {
        db.child("more_apps/a/app_link").setValue(LINK);
        // Seeded as 4 and 7, so one open and one share must give 5 and 8, which proves the counts
        // add to the stored values instead of restarting.
        db.child("more_apps/a/app_read_count").setValue(4);
        db.child("more_apps/a/app_share_count").setValue(7);
        db.child("more_apps/b/app_link").setValue("club.quiz");
        MoreAppsActivity screen = start(MoreAppsActivity.class);
        RecyclerView rows = screen.findViewById(R.id.rv_more_apps_recycler_view);
        tap(rows.getChildAt(0).findViewById(R.id.cv_more_app_parent_layout));
        tap(rows.getChildAt(0).findViewById(R.id.rl_share_app));
        assertEquals(5L, stored("more_apps/a/app_read_count"));
        assertEquals(8L, stored("more_apps/a/app_share_count"));

        // Drops the intents from row a's taps, so the null check below sees only what row b's tap
        // started.
        shadowOf(screen).clearNextStartedActivities();
        tap(rows.getChildAt(1).findViewById(R.id.cv_more_app_parent_layout));
        assertEquals(screen.getString(R.string.link_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(stored("more_apps/b/app_read_count"));
    }
}
