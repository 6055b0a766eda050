/*
 * Exercises the contact form, once opened from the home menu and once started directly. A filled
 * form must push exactly one query record holding the three field texts plus a device id and a
 * time, show the submitted toast and empty the name and message fields. An incomplete form must
 * mark only its first empty field and leave the query node absent.
 */
package com.dramenex.kopend.Activities;

import android.widget.EditText;

import com.dramenex.kopend.AppTestBase;
import com.dramenex.kopend.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContactUsActivityTest extends AppTestBase {

    /**
     * The generic findViewById infers EditText from the return type, so callers can set and read
     * text without casting.
     */
    private static EditText field(ContactUsActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void aQueryIsPushedAndTheFormCleared() {
        MainActivity main = start(MainActivity.class);
        ContactUsActivity screen = follow(main, main.findViewById(R.id.ll_contact), ContactUsActivity.class);
        field(screen, R.id.et_user_name).setText("Ann");
        field(screen, R.id.et_user_email).setText("ann@club.example");
        field(screen, R.id.et_user_msg).setText("Great app");
        tap(screen.findViewById(R.id.btn_send));
        Map<?, ?> queries = (Map<?, ?>) stored("UserQuery/QueryData");
        assertEquals(1, queries.size());
        Map.Entry<?, ?> pushed = queries.entrySet().iterator().next();
        // Keys created by a database push begin with "-", so this prefix shows the record was
        // pushed under a generated key and not set at a fixed one.
        assertTrue(pushed.getKey().toString().startsWith("-"));
        Map<?, ?> query = (Map<?, ?>) pushed.getValue();
        assertEquals("Ann", query.get("name"));
        assertEquals("ann@club.example", query.get("email"));
        assertEquals("Great app", query.get("msg"));
        assertNotNull(query.get("dev_id"));
        assertNotNull(query.get("time"));
        assertEquals(screen.getString(R.string.querySumbitted), ShadowToast.getTextOfLatestToast());
        // Only the name and message fields are checked for clearing; the email field is not
        // asserted either way.
        assertEquals("", field(screen, R.id.et_user_name).getText().toString());
        assertEquals("", field(screen, R.id.et_user_msg).getText().toString());
    }

    @Test
    public void theFirstEmptyFieldGetsTheErrorAndNothingIsSent() {
        ContactUsActivity screen = start(ContactUsActivity.class);
        int[] ids = {R.id.et_user_name, R.id.et_user_email, R.id.et_user_msg};
        // Each pass taps send, then expects an error only on field i among the fields not yet
        // filled, and finally fills field i so the next pass moves on; on pass 0 the name has an
        // error while email and message have none.
        for (int i = 0; i < ids.length; i++) {
            tap(screen.findViewById(R.id.btn_send));
            for (int j = i; j < ids.length; j++) {
                assertEquals(j == i, field(screen, ids[j]).getError() != null);
            }
            field(screen, ids[i]).setText("x");
        }
        // The whole node is absent, so none of the three rejected taps pushed a partial query.
        assertNull(stored("UserQuery"));
    }
}
