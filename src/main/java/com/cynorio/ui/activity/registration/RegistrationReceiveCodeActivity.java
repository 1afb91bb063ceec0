/*
 * Runs the phone-check step of registration. The user types the code they received; after a length
 * check it is sent with the stored uuid, and answer code 0 opens RegistrationAddNameActivity. The
 * repeat button asks again for a code for the stored phone and company, saves the returned uuid
 * for the next check, and hides itself behind a 30 second countdown. Both requests share the
 * server index field: each failure moves it on and retries until it becomes -1. After that, the
 * next request starts again from 0.
 */
package com.cynorio.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.http.request.DriverRegistrationCodeRequest;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.RegistrationValidatePhoneRequest;
import com.cynorio.json.RegistrationUuid;
import com.cynorio.json.ValidatePhoneResponse;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.view.ViewOnClickListener;

import java.util.Objects;

public class RegistrationReceiveCodeActivity extends BaseActivity {

    /**
     * Wait in milliseconds before the repeat button comes back: 30000 ms is 30 seconds, counted
     * down in 1000 ms ticks.
     */
    private static final long COUNTER = 30000;

    /**
     * Set from every validation response, including null, and read only inside that callback.
     */
    private ValidatePhoneResponse validatePhoneResponse;

    private Button requestCodeRepeatButton;

    private TextView countDownTimerTextView;

    private EditText codeInputEditText;

    private Button verifyNumberButton;

    /**
     * Server index shared by both requests. A failure replaces it with the value from
     * updateServerIndex, and -1 ends the retries. Each request maps -1 back to 0, so a new attempt
     * after an exhausted round starts from the first server.
     */
    private int index = 0;
    private int companyId;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestFeature before setContentView and throws if the order is
        // reversed.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // requireNonNull throws at once if the theme gives no support action bar, instead of
        // failing later.
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_registration_receive_code);

        codeInputEditText = findViewById(R.id.registration_editText_code);
        countDownTimerTextView = findViewById(R.id.textView_countdown_timer);

        verifyNumberButton = findViewById(R.id.registration_button_verify);
        verifyNumberButton.setOnClickListener(verifyNumberButtonClickListener);

        requestCodeRepeatButton = findViewById(R.id.button_repeat_request_code);
        requestCodeRepeatButton.setOnClickListener(repeatRequestCodeClickListener);

        // Read once when the screen is created. A companyId of 0 makes requestCodeRepeat refuse to
        // send anything.
        companyId = app.getPreferences().getPrefRegCompany();
        phone = app.getPreferences().getPrefDriverRegPhone();
    }

    /**
     * Checks only the length of the trimmed text: " 123 " trims to 3 characters and is rejected,
     * while "1234" passes. There is no upper limit and no digit check.
     */
    private boolean validateCode() {
        String code = codeInputEditText.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(app, R.string.enter_code, Toast.LENGTH_LONG).show();
            return false;
        }
        if (code.length() < 4) {
            Toast.makeText(app, R.string.code_length, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void requestValidatePhoneCode() {
        // The code is trimmed the same way as in validateCode. The uuid comes from preferences,
        // where requestCodeRepeat also writes it.
        RegistrationValidatePhoneRequest registrationValidatePhoneRequest =
            new RegistrationValidatePhoneRequest(app, (index == -1 ? 0 : index),
                app.getPreferences().getPrefDriverUuid(),
                codeInputEditText.getText().toString().trim());
        registrationValidatePhoneRequest.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<ValidatePhoneResponse>() {
            @Override
            public void onResponse(ValidatePhoneResponse data) {
                validatePhoneResponse = data;

                // Answer code 0 is the only success value. Any other value, or no answer, keeps the
                // user on this screen.
                if (validatePhoneResponse != null && validatePhoneResponse.getAnswerCode() == 0) {
                    Log.d("UUID", validatePhoneResponse.getUuid() + "  " + validatePhoneResponse.getAnswerCode());
                    Intent intent = new Intent(RegistrationReceiveCodeActivity.this, RegistrationAddNameActivity.class);
                    // Both branches restore the label that the click handler changed to the
                    // processing text.
                    verifyNumberButton.setText(R.string.step_two_verify_phone);
                    startActivity(intent);
                } else {
                    verifyNumberButton.setText(R.string.step_two_verify_phone);
                    Toast.makeText(app, R.string.request_code_validation_exeption, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onException(Exception e) {
                // On a failure the call repeats itself with the next index and rebuilds the
                // request, so the code text is read again on each try. The label is restored only
                // when the index reaches -1.
                index = registrationValidatePhoneRequest.updateServerIndex(index);
                if(index != -1) {
                    requestValidatePhoneCode();
                }
                else {
                    verifyNumberButton.setText(R.string.step_two_verify_phone);
                    Toast.makeText(app, getText(R.string.error_connection_failed), Toast.LENGTH_LONG).show();
                }
            }
        });

        registrationValidatePhoneRequest.execute();
    }

    private final View.OnClickListener verifyNumberButtonClickListener = new ViewOnClickListener() {

        @Override
        public void onViewClick(View v) {

            // The label change and the request happen only for a code that passed the length
            // check.
            if (validateCode()) {

                verifyNumberButton.setText(R.string.processing_request);

                requestValidatePhoneCode();

            }
        }
    };

    private final View.OnClickListener repeatRequestCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The countdown starts straight after the request is sent, whatever its outcome,
            // including when companyId is 0.
            requestCodeRepeat();

            countDownTimerTextView.setVisibility(View.VISIBLE);
            // Disabling as well as hiding the button blocks a second request during the 30
            // seconds. onFinish undoes both.
            requestCodeRepeatButton.setEnabled(false);
            requestCodeRepeatButton.setVisibility(View.INVISIBLE);

            new CountDownTimer(COUNTER, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    updateTimer(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    countDownTimerTextView.setVisibility(View.GONE);
                    requestCodeRepeatButton.setEnabled(true);
                    requestCodeRepeatButton.setVisibility(View.VISIBLE);
                }
            }.start();
        }
    };

    /**
     * Sends the phone and company read in onCreate. A null response means no uuid came back, so
     * the stored uuid stays unchanged.
     */
    public void requestCodeRepeat() {
        if (companyId != 0) {
            DriverRegistrationCodeRequest driverRegistrationCodeRequest =
                new DriverRegistrationCodeRequest(app, phone,
                    (index == -1 ? 0 : index), companyId);
            driverRegistrationCodeRequest.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<RegistrationUuid>() {

                @Override
                public void onResponse(RegistrationUuid data) {
                    if (data == null) {
                        Toast.makeText(app, R.string.sendingSMSError, Toast.LENGTH_LONG).show();
                    } else {
                        // The uuid saved here is the one requestValidatePhoneCode sends with the
                        // code.
                        app.getPreferences().setPrefDriverUuid(data.getUuid());
                    }
                }

                @Override
                public void onException(Exception e) {
                    // Same retry scheme as the validation request, sharing the same index field.
                    index = driverRegistrationCodeRequest.updateServerIndex(index);
                    if(index != -1) {
                        requestCodeRepeat();
                    }
                    else {
                        Toast.makeText(app, getText(R.string.error_connection_failed), Toast.LENGTH_LONG).show();
                    }
                }
            });

            driverRegistrationCodeRequest.execute();
        } else {
            Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
        }
    }

    private void updateTimer(long millisUntilFinished) {
        // The cast applies before the division, so 9400 ms becomes 9400 / 1000 = 9 seconds, which
        // is padded to "09" below.
        int second = (int) millisUntilFinished / 1000;
        String secondFormat;
        if (second < 10) {
            secondFormat = "0" + second;
        } else {
            secondFormat = String.valueOf(second);
        }
        // The two-digit seconds value is put into the counter text from the string resource.
        countDownTimerTextView.setText(String.format(getResources().getString(R.string.request_code_repeat_counter), secondFormat));
    }

}
