/*
 * Reads the phone mask from preferences, shows it as the field's hint, and on a tap rewrites the
 * typed text into the mask with applyMask. Text that doesn't fit the mask gets an error toast.
 * Otherwise the formatted phone replaces the field's text and is sent with the stored company
 * through DriverRegistrationCodeRequest. A non-null response stores that phone and the returned
 * uuid, then opens RegistrationReceiveCodeActivity. Exceptions resend the same phone on the index
 * updateServerIndex returns, until it gives -1.
 */
package com.cynorio.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.http.request.DriverRegistrationCodeRequest;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.json.RegistrationUuid;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.view.ViewOnClickListener;

import java.util.Objects;

/**
 * First step after the company: the driver's phone, typed in the company's mask. The server texts a
 * code to it; the phone and the registration uuid are stored for the next steps.
 */
public class RegistrationAddPhoneNumberActivity extends BaseActivity {

    /**
     * Carried across retries and taps, and reset to 0 when updateServerIndex gives -1.
     */
    private int index = 0;
    /**
     * Loaded once in onCreate; applyMask reads it on every tap.
     */
    private String mask;
    private EditText phoneEditText;
    private Button sendPhoneButton;

    private final View.OnClickListener sendPhoneClickListener = new ViewOnClickListener() {
        @Override
        public void onViewClick(View v) {
            String phone = applyMask(phoneEditText.getText().toString());
            if (phone == null) {
                Toast.makeText(app, R.string.enter_phone_error, Toast.LENGTH_LONG).show();
            } else {
                // Writes the formatted number back so the field shows exactly what is sent.
                phoneEditText.setText(phone);
                sendPhoneButton.setText(R.string.processing_request);
                requestCode(phone);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_registration_add_phone_number);

        mask = app.getPreferences().getPrefRegPhoneMask();
        phoneEditText = findViewById(R.id.registration_editText_phone);
        phoneEditText.setHint(mask);

        sendPhoneButton = findViewById(R.id.registration_button_send_phone);
        sendPhoneButton.setOnClickListener(sendPhoneClickListener);
    }

    /**
     * Puts the typed digits into the mask's X places, e.g. "912 345 67 89" in "+7 (XXX) XXX-XX-XX"
     * gives "+7 (912) 345-67-89". The mask's own leading digits may be typed too. Null unless the
     * digits fill the mask exactly.
     */
    private String applyMask(String text) {
        String digits = text.replaceAll("\\D", "");
        // These are the digits the mask shows before its first X. A mask without any X uses none,
        // because indexOf gives -1 and max turns that into 0.
        String headDigits = mask.substring(0, Math.max(mask.indexOf('X'), 0)).replaceAll("\\D", "");
        // The number of X places, for example 10 for "+7 (XXX) XXX-XX-XX".
        int places = mask.replaceAll("[^X]", "").length();
        // For that mask the head digit is "7". Typed "7 912 345 67 89" has 11 digits starting with
        // 7, so the 7 is dropped. "8 912 345 67 89" keeps all 11 digits and fails the next check.
        if (digits.length() == places + headDigits.length() && digits.startsWith(headDigits)) {
            digits = digits.substring(headDigits.length());
        }
        // Too few or too many digits both return null.
        if (digits.length() != places) {
            return null;
        }
        StringBuilder phone = new StringBuilder(mask);
        // d walks the digits in step with the X places. The length check above guarantees it never
        // runs past the end.
        for (int i = 0, d = 0; i < phone.length(); i++) {
            if (phone.charAt(i) == 'X') {
                phone.setCharAt(i, digits.charAt(d++));
            }
        }
        return phone.toString();
    }

    private void requestCode(String phone) {
        DriverRegistrationCodeRequest req = new DriverRegistrationCodeRequest(app, phone, index, app.getPreferences().getPrefRegCompany());

        req.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<RegistrationUuid>() {
            @Override
            public void onResponse(RegistrationUuid response) {
                sendPhoneButton.setText(R.string.button_further);
                // Unlike the name step, success here is any non-null response.
                if (response == null) {
                    Toast.makeText(app, R.string.sendingSMSError, Toast.LENGTH_LONG).show();
                } else {
                    // Stored only on success. The name step reads this uuid back from preferences.
                    app.getPreferences().setPrefDriverRegPhone(phone);
                    app.getPreferences().setPrefDriverUuid(response.getUuid());
                    startActivity(new Intent(RegistrationAddPhoneNumberActivity.this, RegistrationReceiveCodeActivity.class));
                }
            }

            @Override
            public void onException(Exception e) {
                // The same formatted phone is resent on each retry.
                index = req.updateServerIndex(index);
                if (index != -1) {
                    requestCode(phone);
                } else {
                    index = 0;
                    sendPhoneButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.error_connection_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
        req.execute();
    }
}
