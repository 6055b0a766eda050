/*
 * Checks the fixtures screen against database entries. It must show the device's time-zone name in
 * its header, convert each ISO UTC datetime into local time and leave the time blank for a value
 * in another format. It must also track the fixtures ads flag as the database value changes,
 * including removal. The JVM default zone is switched for one test and restored after every test.
 */
package com.dramenex.kopend.Activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dramenex.kopend.AppTestBase;
import com.dramenex.kopend.R;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class FixturesActivityTest extends AppTestBase {
    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreZone can put it back and later tests format dates in the usual zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void fixturesShowTheZoneAndLocalTimesOrBlankForABadOne() {
        // Kolkata is UTC+5:30, so 14:00Z becomes 19:30, shown as 07:30 PM, and the header carries
        // that zone's display name.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        db.child("StaticText/Fixture/a/datetime").setValue("2018-08-11T14:00:00Z");
        db.child("StaticText/Fixture/a/teamhome").setValue("Reds");
        // This value is not in ISO form, so row b is expected to show an empty time instead of a
        // converted one.
        db.child("StaticText/Fixture/b/datetime").setValue("11/08/2018 14:00");
        MainActivity main = start(MainActivity.class);
        FixturesActivity screen = follow(main, main.findViewById(R.id.ll_fixtures), FixturesActivity.class);
        assertEquals("All Match Fixtures are in Your Local Time:(India Standard Time)", text(screen.getWindow().getDecorView(), R.id.tv_fixture_text));
        RecyclerView rows = screen.findViewById(R.id.rv_fixture_recycler_view);
        assertEquals("11 Aug 2018, 07:30 PM", text(rows.getChildAt(0), R.id.tv_fixture_dateTime));
        assertEquals("Reds", text(rows.getChildAt(0), R.id.tv_fixture_home_team));
        assertEquals("", text(rows.getChildAt(1), R.id.tv_fixture_dateTime));
    }

    @Test
    public void adsFlagFollowsTheDatabase() {
        db.child("showAds/fixtures").setValue(true);
        FixturesActivity screen = start(FixturesActivity.class);
        // A boolean true written to the database comes back on the screen as the string "true".
        assertEquals("true", screen.showFixturesAds);
        db.child("showAds/fixtures").setValue("false");
        idle();
        assertEquals("false", screen.showFixturesAds);
        // Set back to "true" first, so the following removal proves that a missing value alone
        // turns the flag to "false".
        db.child("showAds/fixtures").setValue("true");
        idle();
        db.child("showAds/fixtures").setValue(null);
        idle();
        assertEquals("false", screen.showFixturesAds);
    }
}
