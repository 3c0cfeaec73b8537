/*
 * Imports a picked file as a new inventory. onCreate reads column positions, separator, quote and
 * header flag from the default shared preferences and checks them. It then shows either the import
 * form or an error page that leads to the settings; coming back from the settings recreates the
 * activity, so the values are checked again. Two document pickers fill datei and serdatei and
 * their display names through onActivityResult. The import button checks the inputs, opens the
 * chosen streams and hands everything to DBDataSource.insertInventur, whose result array decides
 * the message shown.
 */
package de.obroria.smartinventur;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

///////////////////////////////////////////////////////////////////////
// ListImport: Artikelliste als neue Inventur importieren. Eine .csv/.txt-
// Datei wird nach den Importeinstellungen gelesen, eine .fp3-Datei nach
// ihrem festen Format; dazu wahlweise eine Seriennummerndatei.
///////////////////////////////////////////////////////////////////////
public class ListImport extends AppCompatActivity {
    private final static String TAG = ListImport.class.getSimpleName();

    /**
     * These request codes tell the two file pickers and the settings screen apart in
     * onActivityResult.
     */
    private static final int RQ_DATEI = 31;
    private static final int RQ_SERDATEI = 32;
    private static final int RQ_SETTINGS = 33;

    /**
     * Set only in onActivityResult and null until a file is picked, which the import button checks
     * before opening a stream.
     */
    Uri datei = null;
    Uri serdatei = null;
    /**
     * The display name of the picked file; its lower-cased suffix chooses between FP3 and CSV/TXT
     * and is passed on to insertInventur.
     */
    String dateiName = "";
    String serdateiName = "";
    TextView dateiInfo = null;
    TextView serdateiInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Importspalten aus den Einstellungen: 1-basiert, 0 = nicht belegt
        SharedPreferences SettingPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored, EAN is column 1, description column 2 and the quantity column ist
        // column 3, and every other field is unused (0).
        final int ean = spalte(SettingPrefs, "setting_ean_import", 1);
        final int artnr = spalte(SettingPrefs, "setting_artnr_import", 0);
        final int bez = spalte(SettingPrefs, "setting_bezeichnung_import", 2);
        final int wgr = spalte(SettingPrefs, "setting_wgr_import", 0);
        final int ist = spalte(SettingPrefs, "setting_ist_import", 3);
        final int ek = spalte(SettingPrefs, "setting_ek_import", 0);
        final int vk = spalte(SettingPrefs, "setting_vk_import", 0);
        final int filiale = spalte(SettingPrefs, "setting_filiale_import", 0);
        final int regal = spalte(SettingPrefs, "setting_regal_import", 0);
        // Only the first character of each setting is used below. An empty separator makes the
        // settings unusable, while an empty quote setting falls back to the double quote.
        String trenner = SettingPrefs.getString("setting_trenn_import", ",");
        String quoteSetting = SettingPrefs.getString("setting_quote_import", "\"");
        // With nothing stored, the first line of the file is taken as a header.
        final boolean kopfzeile = SettingPrefs.getBoolean("setting_firstline_import", true);

        // insertInventur reads the EAN and description columns without a 0 check, and two fields
        // on one column would read the same cell.
        int[] positionen = {ean, artnr, bez, wgr, ist, ek, vk, filiale, regal};
        // Each pair is compared once. Example: ean 1, bez 2, ist 2 makes positions 2 and 2
        // collide, so verwendbar becomes false. Zeros are skipped, so any number of unused fields
        // may share 0.
        boolean verwendbar = ean > 0 && bez > 0 && trenner.length() > 0;
        for (int i = 0; i < positionen.length; i++) {
            for (int j = i + 1; j < positionen.length; j++) {
                if (positionen[i] > 0 && positionen[i] == positionen[j]) {
                    verwendbar = false;
                }
            }
        }
        if (!verwendbar) {
            Log.d(TAG, "=== Importeinstellungen nicht verwendbar: " + ean + " / " + bez + " / " + trenner);
            // The error page replaces the form, and the return skips all form setup, so the import
            // listeners are never attached while the settings are unusable.
            fehlerSeite();
            return;
        }
        // charAt(0) cannot fail here because the check above rejects an empty separator.
        final char trennzeichen = trenner.charAt(0);
        final char quote = (quoteSetting.length() > 0) ? quoteSetting.charAt(0) : '"';

        setContentView(R.layout.list_import);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Spalten in ihrer Reihenfolge anzeigen, z.B. "1 EAN, 2 Bezeichnung, 3 Soll"
        int[] namen = {R.string.inventur_speichern_ean, R.string.inventur_speichern_artikelnummer,
                R.string.inventur_speichern_bezeichnung, R.string.inventur_speichern_wgr,
                R.string.inventur_speichern_soll, R.string.inventur_speichern_ek, R.string.inventur_speichern_vk,
                R.string.inventur_speichern_filiale, R.string.inventur_speichern_regal};
        // letzte is the highest column in use. The loop walks columns 1 to letzte and appends
        // every field set to that column, so the text follows the file's column order, not the
        // order of positionen. Example: ean 3, bez 1, ist 2 lists the description label first,
        // then the quantity label, then the EAN label.
        int letzte = 0;
        for (int p : positionen) {
            letzte = Math.max(letzte, p);
        }
        StringBuilder felder = new StringBuilder();
        for (int sp = 1; sp <= letzte; sp++) {
            for (int k = 0; k < positionen.length; k++) {
                if (positionen[k] == sp) {
                    felder.append(felder.length() > 0 ? ", " : "").append(sp).append(' ').append(getString(namen[k]));
                }
            }
        }
        TextView felderInfo = findViewById(R.id.liste_importieren_felder);
        // Besides the columns, the summary names the separator character and whether a header line
        // is expected.
        felderInfo.setText(getString(R.string.liste_importieren_felder, felder.toString(), String.valueOf(trennzeichen),
                getString(kopfzeile ? R.string.inventur_speichern_headline : R.string.inventur_speichern_no_headline)));

        final EditText beschreibung = findViewById(R.id.liste_importieren_name);
        final CheckBox serCheck = findViewById(R.id.liste_importieren_ser);
        final Button serdateiButton = findViewById(R.id.liste_importieren_serdatei_button);
        final TextView meldung = findViewById(R.id.liste_importieren_meldung);
        Button dateiButton = findViewById(R.id.liste_importieren_datei_button);
        Button importButton = findViewById(R.id.liste_importieren_button);
        // Kept in fields so onActivityResult can write the picked file names into them later.
        dateiInfo = findViewById(R.id.liste_importieren_datei);
        serdateiInfo = findViewById(R.id.liste_importieren_serdatei);

        dateiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateiWaehlen(RQ_DATEI);
            }
        });
        serdateiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateiWaehlen(RQ_SERDATEI);
            }
        });
        // The serial file button and its name are shown only while the box is ticked; their
        // starting visibility comes from the layout.
        serCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serdateiButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                serdateiInfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // insertInventur tells the formats apart by the lower or upper case suffix
                String name = dateiName.toLowerCase(Locale.ROOT);
                boolean fp3 = name.endsWith(".fp3");
                // An FP3 file carries its own serials, so the serial file is only read for CSV.
                boolean mitSer = serCheck.isChecked() && !fp3;
                // The checks run in this order and stop at the first failure: description, picked
                // file, file type, then the serial file only when it is needed.
                if (beschreibung.getText().toString().trim().length() == 0) {
                    meldung.setText(R.string.liste_importieren_keine_beschreibung);
                    return;
                }
                if (datei == null) {
                    meldung.setText(R.string.liste_importieren_keine_datei);
                    return;
                }
                if (!fp3 && !name.endsWith(".csv") && !name.endsWith(".txt")) {
                    meldung.setText(getString(R.string.liste_importieren_dateityp, dateiName));
                    return;
                }
                if (mitSer && serdatei == null) {
                    meldung.setText(R.string.liste_importieren_keine_serdatei);
                    return;
                }
                long[] ergebnis;
                // try-with-resources closes both streams once insertInventur returns, also on an
                // exception; a null serial stream is allowed there and is simply not closed.
                try (InputStream artikelDaten = getContentResolver().openInputStream(datei);
                     InputStream serDaten = mitSer ? getContentResolver().openInputStream(serdatei) : null) {
                    DBDataSource dataSource = new DBDataSource(ListImport.this);
                    dataSource.open();
                    ergebnis = dataSource.insertInventur(beschreibung.getText(), artikelDaten, name, ean, artnr, bez,
                            wgr, ist, ek, vk, trennzeichen, quote, kopfzeile, 0, filiale, regal, mitSer,
                            serDaten, serdateiName);
                    dataSource.close();
                } catch (IOException e) {
                    Log.e(TAG, "=== Datei nicht lesbar: " + e.getMessage());
                    // A stream that cannot be opened or closed is reported like a failed insert,
                    // with -1 in the first slot, so the same error message appears.
                    ergebnis = new long[]{-1, 0, 0};
                }
                Log.d(TAG, "=== Import: " + ergebnis[0] + " / " + ergebnis[1] + " / " + ergebnis[2]);
                // On success the second and third result values go into the confirmation text,
                // together with the description.
                if (ergebnis[0] == -1) {
                    meldung.setText(R.string.liste_importieren_fehler);
                } else {
                    meldung.setText(getString(R.string.liste_importieren_ok, beschreibung.getText().toString(),
                            ergebnis[1], ergebnis[2]));
                }
            }
        });
    }

    // A setting that is not a number keeps the default, as on the export side.
    private int spalte(SharedPreferences prefs, String key, int vorgabe) {
        // Column settings are stored as strings, so " 4 " gives 4 after trim and "x" falls back to
        // the default.
        try {
            return Integer.parseInt(prefs.getString(key, String.valueOf(vorgabe)).trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, key + " not numeric");
            return vorgabe;
        }
    }

    private void dateiWaehlen(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, requestCode);
    }

    // Display name of a picked file; the Uri's last path segment when the provider has none
    private String anzeigeName(Uri uri) {
        String name = null;
        // Only DISPLAY_NAME is requested, so it is column 0 of the first row.
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // An empty name has none of the accepted suffixes, so the import button rejects such a
        // file with the file-type message.
        return (name == null) ? "" : name;
    }

    private void fehlerSeite() {
        setContentView(R.layout.list_import_error);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView errmsg = findViewById(R.id.import_errmsg);
        Button importEinstellungen = findViewById(R.id.import_einstellungen);
        Button hauptmenueButton = findViewById(R.id.hauptmenue);

        // The texts of the error layout are set here in code. The settings button waits for a
        // result, so onActivityResult can rebuild the page.
        errmsg.setText(R.string.liste_importieren_errmsg);
        importEinstellungen.setText(R.string.import_einstellungen);
        hauptmenueButton.setText(R.string.hauptmenue);

        importEinstellungen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent importSettings = new Intent(ListImport.this, SettingsActivity.class);
                startActivityForResult(importSettings, RQ_SETTINGS);
            }
        });
        hauptmenueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // MainActivity is started on top; this activity is not finished.
                Intent hauptmenue = new Intent(ListImport.this, MainActivity.class);
                startActivity(hauptmenue);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the settings the import settings are read and checked anew.
        if (requestCode == RQ_SETTINGS) {
            // recreate runs onCreate again, which rereads the settings and shows either the form
            // or the error page; this happens whatever result the settings screen returns.
            recreate();
            return;
        }
        // A cancelled picker leaves the earlier choice unchanged.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String name = anzeigeName(uri);
        Log.d(TAG, "=== Datei gewählt: " + uri + " / " + name);
        // The new file and its name replace the previous choice, and the name is shown under its
        // button.
        if (requestCode == RQ_DATEI) {
            datei = uri;
            dateiName = name;
            dateiInfo.setText(name);
        } else if (requestCode == RQ_SERDATEI) {
            serdatei = uri;
            serdateiName = name;
            serdateiInfo.setText(name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
