package com.dramenex.kopend.Activities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dramenex.kopend.AppTestBase;
import com.dramenex.kopend.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ListScreensTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T open(int row, Class<T> screen) {
        MainActivity main = start(MainActivity.class);
        return follow(main, main.findViewById(row), screen);
    }

    @Test
    public void squadShowsEachPlayer() {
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
    public void emptyNodesShowChildNotExist() {
        Activity table = start(PremierLeagueStandingsActivity.class);
        assertEquals(View.VISIBLE, table.findViewById(R.id.tv_child_not_exist).getVisibility());
        Activity about = start(AboutUsActivity.class);
        assertEquals(about.getString(R.string.child_not_exist), text(about.getWindow().getDecorView(), R.id.tv_about_us));
    }
}
