/*
 * First registration screen, which loads employment settings and picks the company the driver
 * registers with. Loading runs on every onStart and keeps the returned phone mask. With exactly
 * one company, that company is written to preferences at once and the phone number screen opens.
 * Otherwise the companies go into a VirtualCompanyAdapter list, and the button stores whichever
 * one the user selected. Failed loads retry with the next server index, and once that gives -1 the
 * user is sent back to AuthActivity.
 */
package com.cynorio.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.http.request.EmploymentRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.EmploymentSettings;
import com.cynorio.ui.activity.AuthActivity;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.adapter.VirtualCompanyAdapter;

import java.util.Objects;

public class RegistrationChooseCompanyActivity extends BaseActivity {

    private RecyclerView companiesRecyclerView;
    /**
     * Self reference used by the anonymous listener to start AuthActivity and finish this screen.
     */
    private final RegistrationChooseCompanyActivity activity = this;
    private int index = 0;
    private VirtualCompanyAdapter adapter;
    private EmploymentSettings employmentSettings;
    /**
     * Phone mask from the last successful response, saved with the chosen company for the next
     * screens.
     */
    private String companyPhoneMask;

    private final View.OnClickListener rChooseCompanyButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Until a list of companies arrives there is no adapter and so no choice.
            int companyId = adapter != null ? adapter.getCompanyId() : 0;
            String companyLogo = adapter != null ? adapter.getCompanyLogo() : null;

            // companyId is positive only when the adapter exists, so the short-circuit keeps the
            // second check from touching a null adapter.
            if ((companyId > 0) && (adapter.getLastSelectedPosition() != RecyclerView.NO_POSITION)){
                //устанавливаем значения в префы, для того что бы их взять на ближайшей активити
                app.getPreferences().setRegistrationValues(companyId, companyLogo, companyPhoneMask);

                Intent nextActivityIntent = new Intent(RegistrationChooseCompanyActivity.this, RegistrationAddPhoneNumberActivity.class);
                startActivity(nextActivityIntent);
            } else {
                Toast.makeText(app, R.string.registration_choose_company_warning, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Runs on every start, so coming back from the phone screen reloads the list and builds a new
     * adapter, dropping the earlier selection.
     */
    @Override
    protected void onStart() {
        super.onStart();
        requestCarInfoAndEmpSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_registration_choose_company);

        companiesRecyclerView = findViewById(R.id.companies_recyclerview);

        Button rChooseCompanyButton = findViewById(R.id.registration_button_choose_company);
        rChooseCompanyButton.setOnClickListener(rChooseCompanyButtonClickListener);
    }

    private void initViews() {
        // Each call replaces the previous adapter and its selection state.
        adapter = new VirtualCompanyAdapter(employmentSettings.companyInfo);
        companiesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        companiesRecyclerView.setAdapter(adapter);
    }

    private void requestCarInfoAndEmpSettings() {

        EmploymentRequest req = new EmploymentRequest(app, index);

        req.setOnResponseListener(new HttpRequest.OnResponseListener<EmploymentSettings>() {
            @Override
            public void onResponse(EmploymentSettings response) {
                employmentSettings = response;

                // A null response leaves no adapter, so the button can only show its warning.
                if (employmentSettings == null) {
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else {
                    companyPhoneMask = employmentSettings.getPhoneMask();
                    // A single company skips the list and is stored exactly as a manual choice
                    // would be; this screen is finished, so back from phone entry does not come
                    // here to skip again. Zero companies fall through to an empty list.
                    if (response.companyInfo.length == 1) {
                        int companyId = response.companyInfo[0].getCompanyId();
                        String companyLogo = response.companyInfo[0].getCompanyLogo();

                        app.getPreferences().setRegistrationValues(companyId, companyLogo, companyPhoneMask);

                        Intent nextActivityIntent = new Intent(RegistrationChooseCompanyActivity.this, RegistrationAddPhoneNumberActivity.class);
                        startActivity(nextActivityIntent);
                        finish();
                    } else {
                        initViews();
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                // On -1 this screen finishes and opens AuthActivity, instead of showing an error
                // here.
                index = req.updateServerIndex(index);

                if (index != -1)
                    requestCarInfoAndEmpSettings();
                else {
                    startActivity(new Intent(activity, AuthActivity.class));
                    activity.finish();
                }
            }
        });
        // Handed to the app's request manager, where the other registration screens call execute
        // on the request themselves.
        app.getRequestManager().execute(req);
    }

}
