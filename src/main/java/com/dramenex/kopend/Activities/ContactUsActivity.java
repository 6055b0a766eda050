/*
 * Collects a name, an email and a message and pushes them to Firebase as a ContactModel under the
 * contact path. onCreate checks the connection, binds the views and wires up the send button. The
 * button checks each field in order, checks the network again and then calls submitData, which
 * writes the record, clears the form and hides the spinner.
 */
package com.dramenex.kopend.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dramenex.kopend.Models.ContactModel;
import com.dramenex.kopend.R;

import calnebex.com.sportslayout.CustomClasses.URL;
import calnebex.com.sportslayout.CustomClasses.Utils;

public class ContactUsActivity extends AppCompatActivity {
    EditText et_user_name, et_user_msg, et_user_email;
    Button btn_send;
    ProgressBar pb_contact_us_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_contact_us);
        // The connection is checked again on every send.
        Utils.CheckInternet(this);
        changeStatusBarColor();
        init();
        functionality();
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
        }
    }

    private void init() {
        String contact = getResources().getString(R.string.Contact);
        setTitle(contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_user_email = (EditText) findViewById(R.id.et_user_email);
        et_user_msg = (EditText) findViewById(R.id.et_user_msg);
        btn_send = (Button) findViewById(R.id.btn_send);
        pb_contact_us_progress = (ProgressBar) findViewById(R.id.pb_contact_us_progress);

    }

    private void functionality() {
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are checked in order, and only the first empty one is marked. Only an
                // exact "" fails the check, so a field of spaces passes.
                if (et_user_name.getText().toString().equals("")) {
                    et_user_name.setError("Field can't be Null");
                } else if (et_user_email.getText().toString().equals("")) {
                    et_user_email.setError("Field can't be Null");
                } else if (et_user_msg.getText().toString().equals("")) {
                    et_user_msg.setError("Field can't be Null");
                } else {
                    // The spinner is shown before the network check, so the no-network branch has
                    // to hide it again.
                    pb_contact_us_progress.setVisibility(View.VISIBLE);
                    boolean isNetworkAvialable = Utils.CheckInternet(ContactUsActivity.this);
                    if (isNetworkAvialable) {
                        submitData(et_user_name.getText().toString(), et_user_email.getText().toString(), et_user_msg.getText().toString());
                    } else {
                        pb_contact_us_progress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void submitData(String name, String email, String msg) {
        // push() creates a new unique child key, so one submission never overwrites another.
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(URL.ContactUrl);
        String dev_id = Utils.Deviceinfo(ContactUsActivity.this);

        // Stores the device info and the time from Utils.localToIST alongside the three form
        // fields.
        ContactModel contactModel = new ContactModel(dev_id, email, msg, name, Utils.localToIST());
        // The write is not waited on, so the toast and the form reset run as soon as the write is
        // queued, whatever its outcome.
        ref.push().setValue(contactModel);
        String toastMsg = getResources().getString(R.string.querySumbitted);
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
        et_user_name.setText("");
        et_user_email.setText("");
        et_user_msg.setText("");
        et_user_name.setFocusable(true);
        pb_contact_us_progress.setVisibility(View.GONE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the Up arrow included, acts as Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
