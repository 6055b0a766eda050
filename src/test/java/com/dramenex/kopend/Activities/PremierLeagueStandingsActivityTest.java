/*
 * Fills pl_ranking in the database, opens the standings screen, and checks that the league caption
 * becomes the screen title and that each standing row shows its team name and points. The second
 * test binds rows directly through the screen's adapter and checks the background colour given to
 * chosen positions.
 */
package com.dramenex.kopend.Activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dramenex.kopend.AppTestBase;
import com.dramenex.kopend.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PremierLeagueStandingsActivityTest extends AppTestBase {

    @Test
    public void tableShowsTheCaptionAndTeamRows() {
        db.child("pl_ranking/leagueCaption").setValue("Premier League 2018/19");
        db.child("pl_ranking/standing/0/team").setValue("Reds");
        db.child("pl_ranking/standing/0/points").setValue("97");
        MainActivity main = start(MainActivity.class);
        // The screen is reached from its tile on the home screen, so the tile's intent is checked
        // too.
        PremierLeagueStandingsActivity screen = follow(main, main.findViewById(R.id.ll_pl_standing), PremierLeagueStandingsActivity.class);
        assertEquals("Premier League 2018/19", screen.getTitle().toString());
        RecyclerView rows = screen.findViewById(R.id.rv_premier_league);
        assertEquals("Reds", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_premier_league_team_name)).getText().toString());
        assertEquals("97", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_premier_league_points)).getText().toString());
    }

    @Test
    public void rowsAreBandedByPosition() {
        // Eighteen rows make every position up to 17 bindable.
        for (int i = 0; i < 18; i++) {
            db.child("pl_ranking/standing/" + i + "/team").setValue("T" + i);
        }
        RecyclerView rows = start(PremierLeagueStandingsActivity.class).findViewById(R.id.rv_premier_league);
        // The two arrays are parallel: position 3 expects #F0E68C, and positions 5 and 16 both
        // expect white.
        int[] positions = {3, 4, 5, 16, 17};
        String[] colours = {"#F0E68C", "#EBFF58", "#FFFFFF", "#FFFFFF", "#FFFFCC"};
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; i < positions.length; i++) {
            // A fresh holder for each position means no background from an earlier bind carries
            // over.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(0));
            adapter.bindViewHolder(holder, positions[i]);
            ColorDrawable band = (ColorDrawable) holder.itemView.findViewById(R.id.ll_premier_league).getBackground();
            // The message names the position when a colour differs.
            assertEquals("position " + positions[i], Color.parseColor(colours[i]), band.getColor());
        }
    }
}
