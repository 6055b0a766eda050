/*
 * Robolectric tests for the shared helpers: that ImageViewPefectSquare measures as a square, and
 * the three date helpers of Utils. The date results depend on the JVM's default time zone and
 * locale, so each date test pins both through setZone. After each test, restore puts back the
 * values captured when the test instance was built.
 */
package calnebex.com.sportslayout.CustomClasses;

import android.view.View.MeasureSpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomClassesTest {
    /**
     * JUnit creates a new instance for each test, so these hold the defaults from just before that
     * test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    private void setZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        // Locale.US fixes the month and AM/PM words, for example "Jul" and "AM", whatever the
        // machine's locale.
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void squareButtonTakesTheSmallerSide() {
        ImageViewPefectSquare square = new ImageViewPefectSquare(RuntimeEnvironment.getApplication());
        square.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        // An exact 300 by 200 measure gives 200 by 200, the smaller side.
        assertEquals(200, square.getMeasuredWidth());
        assertEquals(200, square.getMeasuredHeight());
    }

    @Test
    public void convertDateShowsEpochSecondsLocallyAndNonNumbersAsBlank() {
        setZone("UTC");
        assertEquals("14 Jul 2017, 02:40 AM", Utils.convertDate("1500000000"));
        // The text "null" fails Long.parseLong, and the caught NumberFormatException becomes "".
        assertEquals("", Utils.convertDate("null"));
        assertEquals("", Utils.convertDate("abc"));
    }

    @Test
    public void convertUTCtoLocalShiftsToTheDeviceZoneAndRejectsBadText() throws Exception {
        setZone("Asia/Kolkata");
        // Kolkata is UTC+5:30, so 02:40Z becomes 08:10 AM in the 12-hour display form.
        assertEquals("14 Jul 2017, 08:10 AM", Utils.convertUTCtoLocal("2017-07-14T02:40:00Z"));
        // The missing T, seconds and Z do not fit the pattern.
        assertThrows(ParseException.class, () -> Utils.convertUTCtoLocal("2017-07-14 02:40"));
        // February 30 is rejected because the parser is not lenient. A lenient one would roll it
        // into March.
        assertThrows(ParseException.class, () -> Utils.convertUTCtoLocal("2017-02-30T02:40:00Z"));
    }

    @Test
    public void localToISTIsTheTimeInKolkata() throws Exception {
        setZone("America/New_York");
        SimpleDateFormat ist = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ist.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // The result is parsed back as Kolkata time. Had it been written in the New York default,
        // the skew would be hours; under a minute confirms Kolkata, with seconds resolution.
        long skew = ist.parse(Utils.localToIST()).getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(skew) < 60000);
    }
}
