/*
 * Shows the installed package's versionName in the about layout, keeping the version string
 * written in code when the package manager cannot find this package.
 */
package com.melvarel.windymarine;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Ime in verzija aplikacije.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        String verzija = "1.2.0";
        try {
            // Looks up its own package name; on NameNotFoundException the preset string is left as
            // is.
            verzija = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ostane verzija iz kode
        }
        ((TextView) findViewById(R.id.verzija)).setText(getString(R.string.about_version, verzija));
    }
}
