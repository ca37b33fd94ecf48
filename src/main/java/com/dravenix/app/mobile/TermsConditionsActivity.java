package com.dravenix.app.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.dravenix.app.R;
import com.dravenix.app.mobile.util.Constants;

/**
 * Shows the terms and conditions. Accepting stores the installed versionCode, which the splash
 * compares on each launch, and opens the main screen.
 */
public class TermsConditionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        setTitle(R.string.terms_conditions_title);

        Button acceptButton = (Button) findViewById(R.id.terms_conditions_accept_btn);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 when the package lookup fails, the same value the splash then compares.
                long version = 0;
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                PreferenceManager.getDefaultSharedPreferences(TermsConditionsActivity.this).edit()
                        .putLong(Constants.TERMS_CONDITIONS_PREFERENCES_KEY, version).apply();

                Intent mainActivity = new Intent(TermsConditionsActivity.this, MainActivity.class);
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
                finish();
            }
        });
    }
}
