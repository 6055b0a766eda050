/*
 * Covers sign-in and profile editing backed by the USER_INFORMATION preferences. Login, reached
 * after a confirmed logout, must save name, email and instance id and then open home and finish.
 * Bad input must mark a field, save nothing and stay open. The profile screen goes through the
 * same save helper, prefills the stored values, rejects an empty email and on success saves,
 * toasts and finishes.
 */
package com.dramenex.kopend.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dramenex.kopend.AppTestBase;
import com.dramenex.kopend.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Read through the application context, so the test sees the same private file the screens
     * write.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFORMATION", Context.MODE_PRIVATE);
    }

    private static EditText field(LoginActivity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Takes a LoginActivity, and the profile test passes a UserProfileEditingActivity to it, which
     * the compiler only allows if the profile screen is a LoginActivity.
     */
    private static void save(LoginActivity a, String name, String email) {
        field(a, R.id.et_user_name).setText(name);
        field(a, R.id.et_user_email).setText(email);
        tap(a.findViewById(R.id.btn_save));
    }

    @Test
    public void loginAfterLogoutSavesTheUserAndOpensHome() {
        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.ll_logout));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The intent the home screen started after the confirmed logout is used to start login, so
        // login opens exactly as the app asked.
        LoginActivity login = start(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        save(login, "Ann", "ann@club.co");
        assertEquals("Ann", user().getString("user_name", null));
        assertEquals("ann@club.co", user().getString("user_email", null));
        assertEquals(FirebaseInstanceId.getInstance().getId(), user().getString("user_id", null));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyNameOrABadEmailIsMarkedAndNothingSaved() {
        LoginActivity login = start(LoginActivity.class);
        // With an empty name and a bad email only the name is marked, so the email is not checked
        // while the name is empty.
        save(login, "", "bad");
        assertNotNull(field(login, R.id.et_user_name).getError());
        assertNull(field(login, R.id.et_user_email).getError());
        // An address with nothing after the domain name's dot, here no dot at all, is also
        // rejected.
        save(login, "Ann", "ann@club");
        assertNotNull(field(login, R.id.et_user_email).getError());
        // After both rejected attempts the file must still hold no keys.
        assertTrue(user().getAll().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void profileShowsTheUserChecksAndSavesTheEdit() {
        // commit writes synchronously, so the profile screen reads these values when it builds its
        // fields.
        user().edit().putString("user_name", "Ann").putString("user_email", "ann@club.co").commit();
        MainActivity main = start(MainActivity.class);
        UserProfileEditingActivity profile = follow(main, main.findViewById(R.id.ll_profile), UserProfileEditingActivity.class);
        assertEquals("Ann", field(profile, R.id.et_user_name).getText().toString());
        assertEquals("ann@club.co", field(profile, R.id.et_user_email).getText().toString());

        // The name changes but the empty email is rejected, so the stored name must still be the
        // old one.
        save(profile, "Bob", "");
        assertNotNull(field(profile, R.id.et_user_email).getError());
        assertEquals("Ann", user().getString("user_name", null));

        save(profile, "Bob", "bob@club.co");
        assertEquals("Bob", user().getString("user_name", null));
        assertEquals("bob@club.co", user().getString("user_email", null));
        assertEquals(profile.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
    }
}
