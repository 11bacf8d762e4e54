/*
 * onCreate fills the text fields, spinners and check boxes from the stored preferences. The
 * Dropbox button either unlinks or starts OAuth. onResume stores a token returned from that flow
 * and refreshes the button text. onPause writes every field back in a single commit.
 */
package com.melvarel.windymarine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dropbox.core.android.Auth;

/**
 * Uporabniske nastavitve v "UporabniskeNastavitve", pod kljuci in s tipi, s katerimi jih bere
 * MainActivity. Shranijo se ob odhodu z zaslona; prazno ali neveljavno stevilo ne prepise
 * shranjene vrednosti.
 */
public class SettingsActivity extends Activity {

    private SharedPreferences nastavitve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nastavitve);
        nastavitve = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);

        // Where nothing is stored, wsFac defaults to 30 and tempFac to 6, the middle of their
        // 0..60 and 0..12 save ranges; the others default to 0.
        nastaviStevilo(R.id.ws_add, "WS_add", 0);
        nastaviStevilo(R.id.wd_add, "WD_add", 0);
        nastaviStevilo(R.id.alarm_v, "AlarmV", 0);
        nastaviStevilo(R.id.ws_fac, "wsFac", 30);
        nastaviStevilo(R.id.wd_fac, "wdFac", 0);
        nastaviStevilo(R.id.temp_fac, "tempFac", 6);
        ((Spinner) findViewById(R.id.sp_unit)).setSelection(nastavitve.getInt("SP_unit", 0));
        ((Spinner) findViewById(R.id.bspd_unit)).setSelection(nastavitve.getInt("BSPD_unit", 0));
        ((Spinner) findViewById(R.id.t_unit)).setSelection(nastavitve.getInt("T_unit", 0));
        ((Spinner) findViewById(R.id.avg_int)).setSelection(nastavitve.getInt("Avg_int", 0));
        ((Spinner) findViewById(R.id.log_dest)).setSelection(nastavitve.getInt("LogDest", 0));
        ((CheckBox) findViewById(R.id.alarm_on)).setChecked(nastavitve.getBoolean("AlarmON", false));
        ((CheckBox) findViewById(R.id.disp_auto_off)).setChecked(nastavitve.getBoolean("DispAutoOff", true));
        ((CheckBox) findViewById(R.id.log_on)).setChecked(nastavitve.getBoolean("LogON", false));
        ((CheckBox) findViewById(R.id.cloud_live)).setChecked(nastavitve.getBoolean("cloudLive", false));

        // Toggles the link. When a token exists, it logs out and relabels the button at once;
        // otherwise it starts the Dropbox OAuth flow, whose result onResume picks up.
        findViewById(R.id.dropbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DropboxClient.isLinked()) {
                    MainActivity.logOut(SettingsActivity.this);
                    prikaziDropbox();
                } else {
                    // Set before leaving for the login, so onResume knows to ask Auth for a token
                    // on return.
                    MainActivity.poskusPovezave = true;
                    Auth.startOAuth2Authentication(SettingsActivity.this, getString(R.string.dropbox_app_key));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // po vrnitvi iz prijave v Dropbox shranimo zeton
        if (MainActivity.poskusPovezave) {
            // The token is null when the login was not completed, and then nothing is stored.
            String zeton = Auth.getOAuth2Token();
            if (zeton != null) {
                nastavitve.edit().putString("access-token", zeton).commit();
                // Also set in the static field, so isLinked sees the link without rereading
                // preferences.
                MainActivity.ACCESS_TOKEN = zeton;
            }
        }
        // Runs on every resume, so the label matches the link state after the login or any other
        // return.
        prikaziDropbox();
    }

    @Override
    protected void onPause() {
        // All fields go through one editor and a single commit, so a rejected number leaves only
        // its own key unchanged.
        SharedPreferences.Editor editor = nastavitve.edit();
        // Device addresses are accepted from 0 to 511, the alarm value up to 300, and wdFac from
        // −180 to 180.
        shraniStevilo(editor, R.id.ws_add, "WS_add", 0, 511);
        shraniStevilo(editor, R.id.wd_add, "WD_add", 0, 511);
        shraniStevilo(editor, R.id.alarm_v, "AlarmV", 0, 300);
        shraniStevilo(editor, R.id.ws_fac, "wsFac", 0, 60);
        shraniStevilo(editor, R.id.wd_fac, "wdFac", -180, 180);
        shraniStevilo(editor, R.id.temp_fac, "tempFac", 0, 12);
        // Spinner positions are stored as their int index, which onCreate feeds back to
        // setSelection.
        editor.putInt("SP_unit", ((Spinner) findViewById(R.id.sp_unit)).getSelectedItemPosition());
        editor.putInt("BSPD_unit", ((Spinner) findViewById(R.id.bspd_unit)).getSelectedItemPosition());
        editor.putInt("T_unit", ((Spinner) findViewById(R.id.t_unit)).getSelectedItemPosition());
        editor.putInt("Avg_int", ((Spinner) findViewById(R.id.avg_int)).getSelectedItemPosition());
        editor.putInt("LogDest", ((Spinner) findViewById(R.id.log_dest)).getSelectedItemPosition());
        editor.putBoolean("AlarmON", ((CheckBox) findViewById(R.id.alarm_on)).isChecked());
        editor.putBoolean("DispAutoOff", ((CheckBox) findViewById(R.id.disp_auto_off)).isChecked());
        editor.putBoolean("LogON", ((CheckBox) findViewById(R.id.log_on)).isChecked());
        editor.putBoolean("cloudLive", ((CheckBox) findViewById(R.id.cloud_live)).isChecked());
        editor.commit();
        super.onPause();
    }

    private void nastaviStevilo(int id, String kljuc, int privzeto) {
        ((EditText) findViewById(id)).setText(String.valueOf(nastavitve.getInt(kljuc, privzeto)));
    }

    /** Shrani samo celo stevilo v dovoljenem obmocju; sicer ostane shranjena vrednost. */
    private void shraniStevilo(SharedPreferences.Editor editor, int id, String kljuc, int min, int max) {
        try {
            // Whitespace is trimmed, so " 45 " stores 45. "70" for wsFac is outside 0..60 and
            // leaves the old value, and empty text throws NumberFormatException and changes
            // nothing.
            int vrednost = Integer.parseInt(((EditText) findViewById(id)).getText().toString().trim());
            if (vrednost >= min && vrednost <= max) {
                editor.putInt(kljuc, vrednost);
            }
        } catch (NumberFormatException e) {
            // prazno ali ni stevilo
        }
    }

    private void prikaziDropbox() {
        ((Button) findViewById(R.id.dropbox)).setText(
                DropboxClient.isLinked() ? R.string.dropbox_odklopi : R.string.dropbox_povezi);
    }
}
