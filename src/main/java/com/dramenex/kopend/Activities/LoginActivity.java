/*
 * Collects a name and an email, checks them, and stores them with the Firebase instance id in
 * USER_INFORMATION. onCreate builds the form in init and wires the button so that onSaved runs
 * only after saveUserInformation succeeds. init and onSaved are package-private hooks that
 * UserProfileEditingActivity overrides to relabel and prefill the form and to change what follows
 * a save. The email check uses PostUserVideoActivity.isEmailValid.
 */
package com.dramenex.kopend.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dramenex.kopend.R;

/**
 * Signs the user in with a name and an email, kept in the USER_INFORMATION preferences that the
 * other screens read, then opens the home menu.
 */
public class LoginActivity extends AppCompatActivity {
    EditText et_user_name, et_user_email;
    Button btn_save;
    SharedPreferences userInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_login);
        changeStatusBarColor();
        // init must run before the listener is set, because it assigns btn_save.
        init();
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure the error is already on the field and the screen stays open.
                if (saveUserInformation()) {
                    onSaved();
                }
            }
        });
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
        }
    }

    void init() {
        setTitle(getResources().getString(R.string.Login));
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_user_email = (EditText) findViewById(R.id.et_user_email);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setText(R.string.Login);
        // MODE_PRIVATE limits the preferences file to this app. Subclasses read it in their init
        // after super.init.
        userInformation = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
    }

    /**
     * Only the first bad field gets an error, in the order name, email. The user id is the
     * Firebase instance id.
     */
    boolean saveUserInformation() {
        String name = et_user_name.getText().toString();
        String email = et_user_email.getText().toString();
        // Only an exactly empty name is rejected, so a name made of spaces passes.
        if (name.equals("")) {
            et_user_name.setError("Field can't be Null");
            return false;
        }
        if (!PostUserVideoActivity.isEmailValid(email)) {
            et_user_email.setError("Enter a valid email");
            return false;
        }
        // commit writes synchronously, so the values are stored before onSaved opens the next
        // screen or returns.
        userInformation.edit()
                .putString("user_name", name)
                .putString("user_email", email)
                .putString("user_id", FirebaseInstanceId.getInstance().getId())
                .commit();
        return true;
    }

    void onSaved() {
        // finish removes this screen from the back stack, so back from MainActivity does not
        // return to the login form.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }
}
