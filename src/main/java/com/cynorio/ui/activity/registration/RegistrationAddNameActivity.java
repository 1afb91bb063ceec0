/*
 * Takes the driver's name and posts it through RegistrationNameRequest. A tap first checks the
 * trimmed name, switches the button to its processing text and sends. The response handler
 * restores the button text and either opens RegistrationAddRefererActivity or shows an error
 * toast. On an exception, updateServerIndex gives the next index to retry with, and -1 ends the
 * retries.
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
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.RegistrationNameRequest;
import com.cynorio.json.ValidatePhoneResponse;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.view.ViewOnClickListener;

import java.util.Objects;

/**
 * The step after the code check: the driver's name, sent with the registration uuid. Then the
 * referrer step follows.
 */
public class RegistrationAddNameActivity extends BaseActivity {

    /**
     * Index handed to each request. It survives between taps and is set back to 0 once the retries
     * run out, so the next tap starts from the first.
     */
    private int index = 0;
    private EditText nameEditText;
    private Button addNameButton;

    private final View.OnClickListener addNameClickListener = new ViewOnClickListener() {
        @Override
        public void onViewClick(View v) {
            // Whitespace-only text counts as empty, and the trimmed text is what requestName
            // sends.
            if (nameEditText.getText().toString().trim().isEmpty()) {
                Toast.makeText(app, R.string.enter_name_error, Toast.LENGTH_LONG).show();
            } else {
                // The button keeps this text until a response arrives or the retries give up; both
                // paths restore it.
                addNameButton.setText(R.string.processing_request);
                requestName();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView adds content, and the
        // bar is hidden right after.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_registration_add_name);

        nameEditText = findViewById(R.id.registration_editText_name);
        addNameButton = findViewById(R.id.registration_button_add_name);
        addNameButton.setOnClickListener(addNameClickListener);
    }

    private void requestName() {
        // The name is read from the field again on each retry. The uuid is the one the phone step
        // stored in preferences.
        RegistrationNameRequest req = new RegistrationNameRequest(app, index, app.getPreferences().getPrefDriverUuid(),
                nameEditText.getText().toString().trim());

        req.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<ValidatePhoneResponse>() {
            @Override
            public void onResponse(ValidatePhoneResponse response) {
                addNameButton.setText(R.string.button_further);
                // A null response is handled the same way as a nonzero answer code.
                if (response != null && response.getAnswerCode() == 0) {
                    startActivity(new Intent(RegistrationAddNameActivity.this, RegistrationAddRefererActivity.class));
                } else {
                    Toast.makeText(app, R.string.request_name_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(Exception e) {
                index = req.updateServerIndex(index);
                if (index != -1) {
                    requestName();
                } else {
                    index = 0;
                    addNameButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.error_connection_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
        req.execute();
    }
}
