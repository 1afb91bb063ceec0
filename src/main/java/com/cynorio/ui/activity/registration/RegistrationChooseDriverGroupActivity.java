/*
 * Registration step that loads the driver groups and driver rate for the stored company and
 * completes the registration. The groups fill a spinner through DriverGroupAdapter, and picking
 * one sets driverGroupId. The button posts the driver UUID, company, rate and group, and only does
 * so once a positive group id has been picked. The returned call sign and password go to
 * RegistrationEndActivity as intent extras. Both requests share one retry index advanced by
 * updateServerIndex after each exception.
 */
package com.cynorio.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.http.request.DriverGroupAndRateRequest;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.RegistrationCompleteRequest;
import com.cynorio.json.DriverGroup;
import com.cynorio.json.DriverGroupResponse;
import com.cynorio.json.NewCallSignResponse;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.adapter.DriverGroupAdapter;

import java.util.Objects;

public class RegistrationChooseDriverGroupActivity extends BaseActivity {

    /**
     * Shared by both requests; while it is -1, any new request is built with 0, so a later attempt
     * starts over from the first index.
     */
    private int index = 0;
    private int companyId;
    private DriverGroupAdapter driverGroupAdapter;
    private DriverGroup[] driverGroups;
    private Button completeRegistrationButton;
    /**
     * Stays 0 until the spinner reports a selection, which blocks completion.
     */
    private int driverGroupId;
    /**
     * Taken from the groups response; it keeps its default of 0 if completion is requested before
     * that response arrives.
     */
    private int driverRateId;
    private final View.OnClickListener completeRegistrationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (driverGroupId > 0) {
                completeRegistrationButton.setText(R.string.processing_request);
                requestCompleteRegistration();
            } else {
                Toast.makeText(app, R.string.registration_add_driver_group_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        requestDriverGroupsAndRate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_registration_choose_driver_group);

        completeRegistrationButton = findViewById(R.id.registration_button_complete);
        completeRegistrationButton.setOnClickListener(completeRegistrationOnClickListener);

        companyId = app.getPreferences().getPrefRegCompany();
        init();
    }

    private void init () {
        driverGroupAdapter = new DriverGroupAdapter(this);

        Spinner groupSpinner = findViewById(R.id.registration_spinner_driver_group);
        groupSpinner.setAdapter(driverGroupAdapter);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes driverGroups, so the array must be the same one given to the
                // adapter, as done together in onResponse.
                driverGroupId = driverGroups[position].getDriverGroupId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void requestDriverGroupsAndRate() {

        // Rebuilt on every onStart, so the groups and rate are reloaded whenever the screen
        // becomes visible again.
        DriverGroupAndRateRequest req = new DriverGroupAndRateRequest(app, index == -1 ? 0 : index, companyId);

        req.setOnResponseListener(new HttpRequest.OnResponseListener<DriverGroupResponse>() {
            @Override
            public void onResponse(DriverGroupResponse response) {
                driverGroups = response.driverGroups;
                driverRateId = response.driverRate.getId();
                driverGroupAdapter.setData(driverGroups);
            }

            @Override
            public void onException(Exception e) {
                // When retries run out only a toast is shown; the spinner keeps whatever data it
                // had.
                index = req.updateServerIndex(index);

                if (index != -1)
                    requestDriverGroupsAndRate();
                else
                    Toast.makeText(app, getText(R.string.error_connection_failed), Toast.LENGTH_LONG).show();
            }
        });
        req.execute();
    }

    private void requestCompleteRegistration() {
        RegistrationCompleteRequest req = new RegistrationCompleteRequest(app, index != -1 ? index : 0, app.getPreferences().getPrefDriverUuid(), companyId, driverRateId, driverGroupId);

        req.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<NewCallSignResponse>() {
            @Override
            public void onResponse(NewCallSignResponse response) {
                if (response == null) {
                    completeRegistrationButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else {
                    Log.d("ANSWER", "" + response.getNewCallSign());
                    Intent intent = new Intent(RegistrationChooseDriverGroupActivity.this, RegistrationEndActivity.class);
                    // RegistrationEndActivity reads these keys with getIntExtra, which yields 0
                    // when an extra is missing or is not an int.
                    intent.putExtra("callSign", response.getNewCallSign());
                    intent.putExtra("callSignPassword", response.getNewCallSignPassword());

                    // The button is restored before leaving, and this screen stays on the back
                    // stack.
                    completeRegistrationButton.setText(R.string.button_further);
                    startActivity(intent);
                }
            }

            @Override
            public void onException(Exception e) {
                index = req.updateServerIndex(index);

                if(index != -1)
                    requestCompleteRegistration();
                else {
                    // Failure after the last retry restores the button text so another attempt can
                    // be made.
                    completeRegistrationButton.setText(R.string.button_further);
                    Toast.makeText(app, getText(R.string.error_connection_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
        req.execute();
    }
}
