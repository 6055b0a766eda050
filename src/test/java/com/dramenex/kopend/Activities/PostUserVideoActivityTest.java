/*
 * Opens the video-posting form by tapping through the home screen and the live-stream screen, then
 * checks what a tap on post does: which field gets an error, what is written under the video node,
 * the toast and whether the form closes. It also checks which links the know-more and terms rows
 * open, and the email rule. open() navigates once, and post() can be called again on the same form
 * because it clears old errors before each tap. setLinks() idles the main looper so the database
 * events reach the form before its rows are tapped.
 */
package com.dramenex.kopend.Activities;

import android.content.Context;
import android.widget.EditText;

import com.dramenex.kopend.AppTestBase;
import com.dramenex.kopend.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostUserVideoActivityTest extends AppTestBase {
    private static final String COVER = "https://club.example/cover.png";
    private static final String HLS = "https://club.example/live.m3u8";

    private static PostUserVideoActivity open() {
        MainActivity main = start(MainActivity.class);
        LiveVideoStreamActivity live = follow(main, main.findViewById(R.id.ll_live), LiveVideoStreamActivity.class);
        return follow(live, live.findViewById(R.id.rl_post_video), PostUserVideoActivity.class);
    }

    /** Fills and posts the form; gives which of title, cover, video got an error, e.g. "-E-". */
    private static String post(PostUserVideoActivity form, String... values) {
        // The order of the ids matches the order of the values and of the letters in the result.
        int[] ids = {R.id.et_video_title, R.id.et_user_video_cover_link, R.id.et_video_link};
        EditText[] fields = new EditText[3];
        for (int i = 0; i < 3; i++) {
            fields[i] = (EditText) form.findViewById(ids[i]);
            fields[i].setText(values[i]);
            // Clearing first makes each letter describe only this tap, not an error left from an
            // earlier post on the same form.
            fields[i].setError(null);
        }
        tap(form.findViewById(R.id.btn_post));
        String errors = "";
        for (EditText field : fields) {
            // For example, an empty title with the other two fields still unchecked gives "E--".
            errors += field.getError() == null ? "-" : "E";
        }
        return errors;
    }

    private void setLinks(String knowMore, String terms) {
        db.child("StaticText/KnowMoreHls/know_more_hls_link").setValue(knowMore);
        db.child("StaticText/HlsTnC/hls_tnc").setValue(terms);
        idle();
    }

    /** The links the know-more and T&C rows open. */
    private static String links(PostUserVideoActivity form) {
        String links = "";
        for (int row : new int[]{R.id.rl_know_more_about_hls, R.id.rl_hls_tnc}) {
            tap(form.findViewById(row));
            // getNextStartedActivity consumes the intent, so the second row reads its own. The
            // result keeps a trailing space, as in "a b ".
            links += shadowOf(form).getNextStartedActivity().getDataString() + " ";
        }
        return links;
    }

    @Test
    public void goodInputWritesTheVideoUnderItsTimeAndCloses() {
        // commit() writes synchronously, so the user id is stored before the form starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFORMATION", Context.MODE_PRIVATE)
                .edit().putString("user_id", "u1").commit();
        PostUserVideoActivity form = open();
        // Times are taken before and after the post, which brackets the time held in the key.
        long before = System.currentTimeMillis() / 1000;
        assertEquals("---", post(form, "Fan cam", COVER, HLS));
        Map<?, ?> videos = (Map<?, ?>) stored("video");
        assertEquals(1, videos.size());
        String key = (String) videos.keySet().iterator().next();
        // The key is the negated posting time in seconds. For example, the key "-1000" parses to
        // -1000, which gives 1000.
        long seconds = -Long.parseLong(key);
        assertTrue(seconds >= before && seconds <= System.currentTimeMillis() / 1000);
        // The TreeMap sorts the keys, so the expected string does not depend on map order. The
        // video link is stored twice, as OriginalVideoSource and as VideoLink.
        assertEquals("{OriginalVideoSource=" + HLS + ", UId=u1, VideoImage=" + COVER + ", VideoLink=" + HLS
                + ", VideoTitle=Fan cam}", new TreeMap<Object, Object>((Map) videos.get(key)).toString());
        assertEquals("Video submitted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void formChecksTheFieldsInOrderAndWritesNothing() {
        PostUserVideoActivity form = open();
        // Only one field is flagged per tap: the first failing one in the order title, cover,
        // video.
        assertEquals("E--", post(form, "", "", ""));
        assertEquals("-E-", post(form, "T", "", ""));
        // A cover without a scheme is rejected, and so are video links with no scheme or with an
        // mp4 ending.
        assertEquals("-E-", post(form, "T", "cover.png", ""));
        assertEquals("--E", post(form, "T", COVER, ""));
        assertEquals("--E", post(form, "T", COVER, "live.m3u8"));
        assertEquals("--E", post(form, "T", COVER, "https://club.example/live.mp4"));
        // None of the rejected posts writes a video node.
        assertNull(stored("video"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void knowMoreAndTermsOpenTheirStoredLinksOrTheAlternateLink() {
        setLinks("https://club.example/hls", "https://club.example/tnc");
        // create() without idle() leaves the database events posted to the main looper
        // undelivered.
        PostUserVideoActivity early = Robolectric.buildActivity(PostUserVideoActivity.class).create().get();
        for (int row : new int[]{R.id.rl_know_more_about_hls, R.id.rl_hls_tnc}) {
            // Tapped before the first callbacks have brought the stored links.
            early.findViewById(row).performClick();
            assertEquals(early.getString(R.string.alternateLink), shadowOf(early).getNextStartedActivity().getDataString());
        }
        PostUserVideoActivity form = open();
        assertEquals("https://club.example/hls https://club.example/tnc ", links(form));
        String alternates = form.getString(R.string.alternateLink) + " " + form.getString(R.string.alternateLink) + " ";
        // A removed value and a non-URL value each fall back to the alternate link.
        setLinks(null, "not a link");
        assertEquals(alternates, links(form));
        // Good values are restored first, so the next call gives each row the other kind of bad
        // value: an unparsable know-more link and a removed terms link.
        setLinks("https://club.example/hls", "https://club.example/tnc");
        setLinks("not a link", null);
        assertEquals(alternates, links(form));
    }

    @Test
    public void emailRuleWantsADottedDomain() {
        // "a@b" fails because its domain has no dot.
        assertTrue(PostUserVideoActivity.isEmailValid("a@b.co"));
        assertFalse(PostUserVideoActivity.isEmailValid("a@b"));
    }
}
