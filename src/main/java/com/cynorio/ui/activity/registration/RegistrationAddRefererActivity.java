/*
 * Registration step that takes a referrer's phone number and checks it on the server before moving
 * on to driver group selection. The field's hint comes from the stored registration phone mask. A
 * number passes the local check only if no 'X' placeholder is left in it. It is then posted
 * together with the driver UUID and the stored company id. A positive referrer id opens
 * RegistrationChooseDriverGroupActivity, and so does the skip button, without any request. A
 * failed request is rebuilt with the next index from updateServerIndex until that returns -1.
 */
package com.cynorio.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.activeandroid.Cache;
import com.cynorio.R;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.RegistrationReferralRequest;
import com.cynorio.json.RegistrationReferrerResponse;
import com.cynorio.ui.activity.BaseActivity;

import java.util.Objects;

public class RegistrationAddRefererActivity extends BaseActivity {

    /**
     * Index handed to each RegistrationReferralRequest; after an exception it is replaced by
     * updateServerIndex, and -1 ends the retries.
     */
    private int index = 0;
    private EditText refNumberEditText;
    private Button rAddRefDriverButton;
    RegistrationReferrerResponse driverIdResponse;
    /**
     * Read from preferences in onCreate and sent with every referral request.
     */
    private int companyId;

    private final View.OnClickListener rAddRefDriverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button text changes to processing only after validation passes; each final
            // outcome of the request sets it back to button_further, while a retry leaves it
            // showing processing.
            boolean isRefNumberValid = validateRefNumber();
            if (isRefNumberValid) {
                rAddRefDriverButton.setText(R.string.processing_request);
                requestReferer();
            }
        }
    };

    /**
     * Skipping sends no request and does not finish this screen, so back returns here.
     */
    private final View.OnClickListener rRegWithoutReferrerClickListener = view -> startActivity(new Intent(RegistrationAddRefererActivity.this, RegistrationChooseDriverGroupActivity.class));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_registration_add_referer);

        refNumberEditText = findViewById(R.id.referrerPhoneEditText);

        // Done hides the keyboard and consumes the event; any other action returns false so the
        // default editor handling still runs.
        refNumberEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE){
                InputMethodManager manager = (InputMethodManager) Cache.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(refNumberEditText.getWindowToken(), 0);
                return true;
            } else {
                return false;
            }
        });

        rAddRefDriverButton = findViewById(R.id.registration_button_add_ref_number);
        rAddRefDriverButton.setOnClickListener(rAddRefDriverClickListener);

        Button rRegWithoutReferrerButton = findViewById(R.id.reg_without_referrer_button);
        rRegWithoutReferrerButton.setOnClickListener(rRegWithoutReferrerClickListener);

        companyId = app.getPreferences().getPrefRegCompany();
        setPhoneMask();
    }

    private void setPhoneMask(){
        String mask = app.getPreferences().getPrefRegPhoneMask();
        // Removes '+', digits, parentheses and hyphens, so for example "+7(XXX)XXX-XX-XX" becomes
        // the hint "XXXXXXXXXX"; the text is cleared so that hint shows.
        mask = mask.replaceAll("[+1234567890()-]","");
        refNumberEditText.setHint(mask);
        refNumberEditText.setText("");
    }

    /**
     * Valid only when the trimmed text has no uppercase 'X'; empty text counts zero and passes,
     * and lowercase 'x' is not counted, e.g. "555XX12" fails and "5551212" passes.
     */
    private boolean validateRefNumber(){
        boolean isRefNumberValid = false;
        String refNumber = Objects.requireNonNull(refNumberEditText.getText()).toString().trim();
        char [] refNumberCh = refNumber.toCharArray();
        int countX = 0;
        for (char ch : refNumberCh) {
            if (ch == 'X'){
                countX++;
            }
        }
        if (countX != 0){
            Toast.makeText(app, getResources().getString(R.string.enter_phone_error), Toast.LENGTH_LONG).show();
        } else {
            isRefNumberValid = true;
        }
        return isRefNumberValid;
    }

    private void requestReferer() {
        // Built anew on every attempt, so a retry picks up the updated index and the field's
        // current text.
        RegistrationReferralRequest req = new RegistrationReferralRequest(app, index, app.getPreferences().getPrefDriverUuid(), companyId, Objects.requireNonNull(refNumberEditText.getText()).toString().trim());

        req.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<RegistrationReferrerResponse>() {

            @Override
            public void onResponse(RegistrationReferrerResponse response) {
                driverIdResponse = response;
                Log.d("ANSWER", "" + driverIdResponse.getReferrerId());

                // Only a positive referrer id counts as found; zero or a negative id restores the
                // button and shows request_referrer_error, leaving the user on this screen.
                if (response.getReferrerId() > 0) {
                    Log.d("ANSWER", "" + driverIdResponse.getReferrerId());
                    Intent intent = new Intent(RegistrationAddRefererActivity.this, RegistrationChooseDriverGroupActivity.class);

                    rAddRefDriverButton.setText(R.string.button_further);

                    startActivity(intent);
                } else {
                    rAddRefDriverButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.request_referrer_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(Exception e) {
                // Any result other than -1 starts a fresh request with the new index; -1 restores
                // the button and shows the connection error.
                index = req.updateServerIndex(index);

                if (index != -1)
                    requestReferer();
                else {
                    rAddRefDriverButton.setText(R.string.button_further);
                    Toast.makeText(app, getText(R.string.error_connection_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
        req.execute();
    }
}
