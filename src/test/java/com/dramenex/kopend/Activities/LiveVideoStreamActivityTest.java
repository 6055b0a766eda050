/*
 * Checks the live stream list reached from the home menu. It shows the stored note and video
 * titles. Tapping a card opens the disclaimer screen with the video's source, and the play button
 * there starts a VIEW intent for the stream link. With no videos the empty notice shows, and a
 * card whose link fails the check only toasts.
 */
package com.dramenex.kopend.Activities;

import android.app.Activity;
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

public class LiveVideoStreamActivityTest extends AppTestBase {

    private LiveVideoStreamActivity open() {
        MainActivity main = start(MainActivity.class);
        return follow(main, main.findViewById(R.id.ll_live), LiveVideoStreamActivity.class);
    }

    /**
     * Only the first row's card is ever tapped, so the helper returns the cv_live_video view
     * inside row 0.
     */
    private static View card(LiveVideoStreamActivity live) {
        return ((RecyclerView) live.findViewById(R.id.rv_videos_recycler_view)).getChildAt(0).findViewById(R.id.cv_live_video);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void liveVideosShowWithTheNoteAndATapGoesThroughTheDisclaimerToThePlayer() {
        db.child("StaticText/VideoNote/live_video_note").setValue("Streams start at kick-off");
        db.child("video/-1/VideoTitle").setValue("Match day");
        db.child("video/-1/VideoLink").setValue("https://club.example/live.m3u8");
        db.child("video/-1/OriginalVideoSource").setValue("Club TV");
        LiveVideoStreamActivity live = open();
        assertEquals("Streams start at kick-off", text(live, R.id.tv_live_video_note));
        assertEquals("Match day", text(live, R.id.tv_video_title));
        // Tapping the card must launch the disclaimer screen, which follow returns so its views
        // can be read.
        VideoDisclamiarActivity disclaimer = follow(live, card(live), VideoDisclamiarActivity.class);
        assertEquals(disclaimer.getString(R.string.disclaimer_text), text(disclaimer, R.id.tv_disclaimer));
        // The OriginalVideoSource value written above must reach the disclaimer screen through the
        // tap.
        assertEquals("Club TV", text(disclaimer, R.id.tv_original_video_source));
        tap(disclaimer.findViewById(R.id.btn_play_video));
        Intent play = shadowOf(disclaimer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://club.example/live.m3u8", play.getDataString());
    }

    @Test
    public void noVideosSaysSoAndABadLinkOnlyToasts() {
        LiveVideoStreamActivity live = open();
        assertEquals(View.VISIBLE, live.findViewById(R.id.tv_child_not_exist).getVisibility());
        // Added after the screen opened with no videos; the rl_refresh tap reloads the list so
        // this card exists to tap.
        db.child("video/-1/VideoLink").setValue("not a link");
        tap(live.findViewById(R.id.rl_refresh));
        tap(card(live));
        assertEquals(live.getString(R.string.link_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(live).getNextStartedActivity());
    }
}
