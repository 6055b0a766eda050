/*
 * Covers the list and text screens reached from the home menu: squad rows, help questions with
 * answers, the about text and the empty-node message. It also checks database listener
 * bookkeeping. Closing each screen must leave no listeners attached, and refreshing a list must
 * not add more listeners than it had.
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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ListScreensTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Starts the home screen, taps the given row and returns the screen that tap launched, so each
     * test reaches its screen as a user would.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        MainActivity main = start(MainActivity.class);
        return follow(main, main.findViewById(row), screen);
    }

    @Test
    public void squadShowsEachPlayer() {
        // The keys, values and view ids below share one order, so values[i] is the text expected
        // in the view ids[i].
        String[] keys = {"name", "jerseyNumber", "age", "nationality", "position"};
        String[] values = {"Mo Salah", "11", "26", "Egypt", "Forward"};
        for (int i = 0; i < keys.length; i++) {
            db.child("first_team_players/p1/" + keys[i]).setValue(values[i]);
        }
        CurrentSquadsActivity screen = open(R.id.ll_squads, CurrentSquadsActivity.class);
        View row = ((RecyclerView) screen.findViewById(R.id.rv_current_squads)).getChildAt(0);
        int[] ids = {R.id.tv_current_squads_name, R.id.tv_current_squads_jersey_no, R.id.tv_current_squads_age,
                R.id.tv_current_squads_nationality, R.id.tv_current_squads_position};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(row, ids[i]));
        }
    }

    @Test
    public void helpShowsQuestionsWithAnswers() {
        db.child("StaticText/Issue/Help/q1/question").setValue("No videos?");
        db.child("StaticText/Issue/Help/q1/answer").setValue("Check your connection.");
        HelpMeActivity screen = open(R.id.ll_help, HelpMeActivity.class);
        View row = ((RecyclerView) screen.findViewById(R.id.rv_help_recycler_view)).getChildAt(0);
        assertEquals("No videos?", text(row, R.id.tv_help_me_question));
        assertEquals("Check your connection.", text(row, R.id.tv_help_me_answer));
    }

    @Test
    public void aboutShowsTheStoredText() {
        db.child("StaticText/About/Community").setValue("Fans of the Kop.");
        AboutUsActivity screen = open(R.id.ll_about, AboutUsActivity.class);
        assertEquals("Fans of the Kop.", text(screen.getWindow().getDecorView(), R.id.tv_about_us));
    }

    @Test
    public void closedScreensLeaveNoDatabaseListeners() {
        // Every list node gets one child, so every list screen has a row to bind and its adapters
        // attach to real data before the screen is closed.
        for (String row : new String[]{"Post/newsfeed/n", "video_feed/v", "video/v", "StaticText/Issue/Help/q",
                "more_apps/a", "pl_ranking/standing/t", "StaticText/Fixture/f", "first_team_players/p", "news_inshort/b"}) {
            db.child(row + "/title").setValue("x");
        }
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, NewsActivity.class,
                LiveFeedActivity.class, LiveVideoStreamActivity.class, HelpMeActivity.class, MoreAppsActivity.class,
                PremierLeagueStandingsActivity.class, PostUserVideoActivity.class, FixturesActivity.class,
                CurrentSquadsActivity.class, BulletsActivity.class, inShortsActivity.class, AboutUsActivity.class)) {
            // The same intent is used for every screen, and its NEWS_ID of "b" matches the
            // news_inshort/b child seeded above; the assertion message is the screen's class name,
            // so a failure names the screen that leaked.
            close(start(screen, new Intent().putExtra("NEWS_ID", "b")));
            assertEquals(screen.getSimpleName(), 0, listeners());
        }
    }

    @Test
    public void refreshingOrRecheckingAListKeepsOneAdapterListening() {
        db.child("Post/newsfeed/n/news_title").setValue("x");
        db.child("video_feed/v/video_title").setValue("x");
        db.child("StaticText/Issue/Help/q/question").setValue("x");
        // Baseline taken after the home-free writes above, so only what the Help screen adds is
        // measured.
        int attached = listeners();
        start(HelpMeActivity.class);
        // One adapter: it listens to the children and to the value of its node.
        assertEquals(attached + 2, listeners());
        for (Activity list : new Activity[]{start(NewsActivity.class), start(LiveFeedActivity.class)}) {
            attached = listeners();
            // The count before and after the refresh tap must match, so refreshing must not leave
            // the earlier listeners attached next to new ones.
            tap(list.findViewById(list instanceof NewsActivity ? R.id.tv_news_refresh : R.id.tv_live_refresh));
            assertEquals(attached, listeners());
        }
    }

    @Test
    public void emptyNodesShowChildNotExist() {
        // Nothing is seeded in this test, so both screens read empty nodes and must show the
        // child-not-exist state.
        Activity table = start(PremierLeagueStandingsActivity.class);
        assertEquals(View.VISIBLE, table.findViewById(R.id.tv_child_not_exist).getVisibility());
        Activity about = start(AboutUsActivity.class);
        assertEquals(about.getString(R.string.child_not_exist), text(about.getWindow().getDecorView(), R.id.tv_about_us));
    }
}
