/*
 * Last registration screen, which shows the new call sign and password and the company logo. Both
 * values arrive as int intent extras, and a missing extra shows as 0. The button writes them to
 * preferences as login and password and then opens AuthActivity.
 */
package com.cynorio.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cynorio.R;
import com.cynorio.ui.activity.AuthActivity;
import com.cynorio.ui.activity.BaseActivity;

import java.util.Objects;

public class RegistrationEndActivity extends BaseActivity {

    private ImageView companyImageView;
    /**
     * Decimal string of the call sign extra, e.g. 1234 becomes "1234"; saved only when the button
     * is pressed.
     */
    private String login;
    private String password;

    private final View.OnClickListener rEndRegistrationButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            app.getPreferences().setLogin(login);
            app.getPreferences().setPassword(password);
            startActivity(new Intent(RegistrationEndActivity.this, AuthActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_registration_end);

        TextView stepNineDriverId = findViewById(R.id.step_eight_driver_id);
        TextView stepNineDriverPassword = findViewById(R.id.step_eight_driver_auth_pass);
        companyImageView = findViewById(R.id.logo_imageView);

        Button rEndRegistrationButton = findViewById(R.id.registration_button_end_registration);
        rEndRegistrationButton.setOnClickListener(rEndRegistrationButtonClickListener);
        setCompanyLogo();

        Intent intent = getIntent();
        int callSign = intent.getIntExtra("callSign", 0);
        int callSignPassword = intent.getIntExtra("callSignPassword", 0);
        // The resource strings are formatted with the int values, so they must take a single
        // integer argument.
        String stringStepNineDriverID = String.format(getResources().getString(R.string.step_nine_driver_id), callSign);
        String stringStepNineDriverPassword = String.format(getResources().getString(R.string.step_nine_auth_pass), callSignPassword);
        stepNineDriverId.setText(stringStepNineDriverID);
        stepNineDriverPassword.setText(stringStepNineDriverPassword);

        login = String.valueOf(callSign);
        password = String.valueOf(callSignPassword);
    }

    private void setCompanyLogo(){
        // Logo stored with the chosen company on the company screen; the test logo drawable shows
        // while it loads and if it fails, and the image is scaled to fit within 300 by 200 pixels.
        String companyLogo = app.getPreferences().getPrefRegCompanyLogo();

        Picasso.get()
                .load(companyLogo)
                .placeholder(R.drawable.ic_taxi_logo_test_1024)
                .error(R.drawable.ic_taxi_logo_test_1024)
                .resize(300, 200)
                .centerInside()
                .into(companyImageView);
    }

}
