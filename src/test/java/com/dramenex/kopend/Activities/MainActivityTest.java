/*
 * Checks the home screen. It builds its menu, hides the ad banner when the ad request returns
 * nothing, colours the status bar and prompts for an update when the stored app version is higher.
 * It uploads the push token under the version code and opens stored policy and terms links, or a
 * fallback when a link is missing, rejected or not yet loaded. It also covers logout online and
 * offline, the update, version and cache rows, and the back dialog. Preferences files and dialogs
 * are read directly so each flag the screen writes can be asserted.
 */
package com.dramenex.kopend.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dramenex.kopend.AppTestBase;
import com.dramenex.kopend.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Opens a private preferences file of the application by name; the tests use USER_INFORMATION,
     * RefreshToken and RefreshTokenSet.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Reads the platform message view of a dialog, where the alert's body text is shown.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeMenuShowsRowsAsksForABannerAndColoursTheStatusBar() {
        MainActivity activity = start(MainActivity.class);
        // The first child of the news row is its label.
        TextView newsLabel = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.ll_news)).getChildAt(0);
        assertEquals("News", newsLabel.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_logout).getVisibility());
        // The stand-in answers the banner's request with "no fill", and the screen hides the banner.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_main_activity).getVisibility());
        // Window.getStatusBarColor exists only from API 21, so the runtime must be at that level
        // or above.
        assertEquals(ContextCompat.getColor(activity, R.color.status_bar_color), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void newerStoredVersionPromptsAndUpdateNowOpensTheStore() {
        // "2" is above the app's version code, which is 1 as the token path in a later test shows,
        // so a prompt is expected.
        db.child("StaticText/Version/Appversion/currentapp").setValue("2");
        MainActivity activity = start(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).startsWith("A new version of app is available"));
        // The neutral button is the "update now" action.
        tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("market://details?id=com.dramenex.kopend", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterClosesThePromptAndAnEqualVersionShowsNone() {
        db.child("StaticText/Version/Appversion/currentapp").setValue("2");
        start(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is "later" and only dismisses the prompt.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());

        // The recorded dialog is cleared, so a non-null result below could only come from the
        // second launch.
        ShadowDialog.reset();
        db.child("StaticText/Version/Appversion/currentapp").setValue("1");
        start(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshedTokenIsUploadedUnderTheVersionCode() {
        // tokenExist "true" marks a refreshed token waiting to be sent; the screen must upload it
        // and flip the flag to "false" so it is not sent again.
        prefs("RefreshToken").edit().putString("tokenExist", "true").putString("refreshToken", "token-1")
                .putString("id", "device-1").commit();
        start(MainActivity.class);
        // The path is RegistrationToken, then the version code, then the saved id.
        assertEquals("token-1", stored("RegistrationToken/1/device-1"));
        assertEquals("false", prefs("RefreshToken").getString("tokenExist", ""));
    }

    @Test
    public void withoutARefreshedTokenTheInstanceTokenIsWrittenOnce() throws Exception {
        // With no RefreshToken entries the screen writes the instance's own token under its id and
        // records valueSet "true".
        FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
        start(MainActivity.class);
        assertEquals(iid.getToken(), stored("RegistrationToken/1/" + iid.getId()));
        assertEquals("true", prefs("RefreshTokenSet").getString("valueSet", ""));

        // The next launch, on an emptied database, writes nothing.
        emptyDatabase();
        start(MainActivity.class);
        assertNull(stored("RegistrationToken"));
    }

    @Test
    public void policyAndTermsOpenTheirStoredLinksOrTheAlternateLink() {
        db.child("StaticText/PrivacyPolicy/privacy_policy").setValue("https://club.example/policy");
        // A stored value that fails the link check must fall back to the alternate link as well.
        db.child("StaticText/TOS/terms_of_service").setValue("not a link");
        // Only create() runs, so listener callbacks have not delivered the stored links yet, and
        // the clicks are performed directly on the views.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
        for (int row : new int[]{R.id.ll_policy, R.id.ll_tos}) {
            // Tapped before the first callback has brought the stored links.
            early.findViewById(row).performClick();
            assertEquals(early.getString(R.string.alternateLink), shadowOf(early).getNextStartedActivity().getDataString());
        }
        MainActivity activity = start(MainActivity.class);
        tap(activity.findViewById(R.id.ll_policy));
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://club.example/policy", policy.getDataString());
        tap(activity.findViewById(R.id.ll_tos));
        assertEquals(activity.getString(R.string.alternateLink), shadowOf(activity).getNextStartedActivity().getDataString());

        // Removing the value must also bring back the alternate link, so the screen does not keep
        // the earlier policy link.
        db.child("StaticText/PrivacyPolicy/privacy_policy").setValue(null);
        idle();
        tap(activity.findViewById(R.id.ll_policy));
        assertEquals(activity.getString(R.string.alternateLink), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void confirmedLogoutClearsTheUserAndOpensLogin() {
        prefs("USER_INFORMATION").edit().putString("user_name", "Ann").commit();
        MainActivity activity = start(MainActivity.class);
        tap(activity.findViewById(R.id.ll_logout));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(prefs("USER_INFORMATION").getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutOfflineOnlyOffersTheNetworkSettings() {
        MainActivity activity = start(MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Written after start and before logout, to show that the offline path leaves the user
        // record untouched.
        prefs("USER_INFORMATION").edit().putString("user_name", "Ann").commit();
        tap(activity.findViewById(R.id.ll_logout));
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Offline, the positive button opens the wireless settings instead of logging out.
        tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("Ann", prefs("USER_INFORMATION").getString("user_name", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateVersionAndCacheRows() throws Exception {
        MainActivity activity = start(MainActivity.class);
        tap(activity.findViewById(R.id.ll_update));
        assertEquals("market://details?id=com.dramenex.kopend", shadowOf(activity).getNextStartedActivity().getDataString());

        tap(activity.findViewById(R.id.ll_version));
        assertEquals("Your Application Version is: 1.0", ShadowToast.getTextOfLatestToast());

        // A nested directory with a file is created, so the check below also covers subdirectories
        // of the cache.
        File cached = new File(activity.getCacheDir(), "images");
        // Both calls must return true, proving the directory was new and the file was made before
        // the tap.
        assertTrue(cached.mkdirs() && new File(cached, "a.png").createNewFile());
        tap(activity.findViewById(R.id.ll_refresh));
        // The cache directory must end with no entries at all, including the images directory.
        assertEquals(0, activity.getCacheDir().listFiles().length);
        assertEquals("App Cache Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOffersExitShareAndRate() {
        MainActivity activity = start(MainActivity.class);
        // Back shows one dialog whose three buttons are tested in turn: neutral shares, negative
        // rates, positive exits.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT, and its text must end with the
        // store web link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.dramenex.kopend"));

        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("market://details?id=com.dramenex.kopend", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
