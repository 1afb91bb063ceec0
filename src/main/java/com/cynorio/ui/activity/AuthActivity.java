package com.cynorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cynorio.R;
import com.cynorio.driver.DriverEvents;
import com.cynorio.service.MainService;
import com.cynorio.ui.activity.registration.RegistrationChooseCompanyActivity;
import com.cynorio.ui.view.ViewOnClickListener;
import com.cynorio.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * The launcher: logs in with the stored call sign and password, or starts the registration.
 */
public class AuthActivity extends BaseActivity {

    private EditText loginEditText;
    private EditText passwordEditText;

    /** True from a tap on log-in until the session opens or the connection closes. */
    private boolean loggingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        loginEditText = findViewById(R.id.auth_editText_login);
        passwordEditText = findViewById(R.id.auth_editText_password);
        loginEditText.setText(app.getPreferences().getLogin());
        passwordEditText.setText(app.getPreferences().getPassword());

        findViewById(R.id.auth_button_login).setOnClickListener(new ViewOnClickListener() {
            @Override
            public void onViewClick(View view) {
                app.getPreferences().setLogin(loginEditText.getText().toString().trim());
                app.getPreferences().setPassword(passwordEditText.getText().toString());
                loggingIn = true;
                MainActivity.Inbox.listen();
                startService(new Intent(AuthActivity.this, MainService.class));
            }
        });
        findViewById(R.id.auth_button_register).setOnClickListener(new ViewOnClickListener() {
            @Override
            public void onViewClick(View view) {
                startActivity(new Intent(AuthActivity.this, RegistrationChooseCompanyActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(DriverEvents.SessionOpened event) {
        if (loggingIn) {
            loggingIn = false;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void onEventMainThread(DriverEvents.ConnectionClosed event) {
        if (loggingIn) {
            loggingIn = false;
            stopService(new Intent(this, MainService.class));
            Utils.makeToast(this, getString(R.string.login_refused));
        }
    }
}
