/*
 * Builds the whole screen in code as one centred TextView. The about_text string resource is
 * filled with the app's label and the version name that the package manager reports for this
 * package.
 */
package com.caldelix.ucontrol;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caldelix.ucontrol.library.R;

/**
 * The about screen: the application's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this package, the version is left empty and the
            // text is still shown.
            version = "";
        }

        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.about_text, getApplicationInfo().loadLabel(getPackageManager()), version));
        setContentView(text);
    }
}
