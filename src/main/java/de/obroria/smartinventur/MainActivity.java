/*
 * Start screen of the app. onCreate requests storage permission and prepares the shared
 * preferences: it resets the filter menu flag, creates a random unique id once and stores default
 * status colours where they are missing. It then wires six buttons, each of which starts one other
 * activity: inventory display, list import, inventory creation, list export, settings and the
 * about screen. The data source is opened and closed once during start-up.
 */
package de.obroria.smartinventur;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.UUID;

///////////////////////////////////////////////////////////////////////
// MainActivity: Hauptfenster.
// =====================================================================
///////////////////////////////////////////////////////////////////////
public class MainActivity extends AppCompatActivity {
    private final static String TAG = MainActivity.class.getSimpleName();

    /**
     * Used only for the open/close pair in onCreate.
     */
    private DBDataSource dataSource;
    /**
     * The buttons are looked up after setContentView; each gets its label from resources and a
     * listener that starts one screen.
     */
    private Button inventurAnzeigen;
    private Button listeImportieren;
    private Button inventurErstellen;
    private Button listeExportieren;
    private Button einstellungen;
    private Button ueber;

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    // permissions array
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    ///////////////////////////////////////////////////////////////////////
    // onCreate: Programmeinstieg
    ///////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before the layout is set; the permission dialog is asynchronous, so onCreate
        // continues without waiting for the answer.
        verifyStoragePermissions(this);

        // Schreibe Default-Filterwerte, wenn leer
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String uId = sharedPref.getString("uniqueId", "");
            SharedPreferences.Editor prefEditor = sharedPref.edit();           // Editor
            // The filter flag is reset to 0 on every launch, while uniqueId is written only when
            // it is empty, so the generated id stays the same across launches.
            prefEditor.putInt("filtermenu_set", 0);
            if (uId.length() == 0) {
                // A random UUID, stored in its string form.
                UUID idOne = UUID.randomUUID();
                prefEditor.putString("uniqueId", idOne.toString());
            }
            // commit writes synchronously; any exception in this block is only logged and start-up
            // continues.
            prefEditor.commit();
        } catch (Exception e) {
            Log.e(TAG, "=== Write Filter-default failes");
        }

        // Set after the preference work and before the findViewById calls below.
        setContentView(R.layout.activity_main);

        // Label von Buttons
         inventurAnzeigen = findViewById(R.id.invetur_anzeigen);               // Inventur Anzeigen
         listeImportieren = findViewById(R.id.liste_importieren);               // BarcodeNr Importieren
         inventurErstellen = findViewById(R.id.inventur_erstellen);             // Eine Inventur erstellen
         listeExportieren = findViewById(R.id.liste_exportieren);                       // Liste exportieren
         einstellungen = findViewById(R.id.einstellungen);        // Einstellungen für Inventur
         ueber = findViewById(R.id.ueber);                                      // Ueber

        // Labels come from string resources, so they follow the app's language.
        inventurAnzeigen.setText(getString(R.string.inventur_anzeigen));
        listeImportieren.setText(getString(R.string.liste_importieren));
        inventurErstellen.setText(getString(R.string.inventur_erstellen));
        listeExportieren.setText(getString(R.string.liste_exportieren));
        einstellungen.setText(getString(R.string.einstellungen));
        ueber.setText(getString(R.string.ueber));

        // Neuer Intent: Bestehende Inventuren anzeigen
        inventurAnzeigen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ShowInventory.class);
                startActivity(intent);
            }
        });
        // Neuer Intent: Inventurliste importieren
        listeImportieren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ListImport.class);
                startActivity(intent);
            }
        });
        // Neuer Intent: Inventur anlegen
        inventurErstellen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CreateInventory.class);
                startActivity(intent);
            }
        });
        // Neuer Intent: Liste exportieren
        listeExportieren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ListExport.class);
                startActivity(intent);
            }
        });
        // Neuer Intent: Einstellungen
        einstellungen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
        // Neuer Intent: Ueber
        ueber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Ueber.class);
                startActivity(intent);
            }
        });

        dataSource = new DBDataSource(this);            // DataSource = Tabellen, ... von Main
        Log.d(TAG, "=== Datenquelle \u00f6ffnen ===");
        // Opened and closed again right away, with no query in between.
        dataSource.open();
        Log.d(TAG, "=== Datenquelle schliessen ===");
        dataSource.close();
        // 0 is the default for a missing key and marks a colour as not yet set.
        int okStock = sharedPref.getInt("setting_ok_stock", 0);
        int overStock = sharedPref.getInt("setting_over_stock", 0);
        int lessStock = sharedPref.getInt("setting_less_stock", 0);
        int notScanned = sharedPref.getInt("setting_not_scanned", 0);
        // Standardfarben setzen, wenn noch nicht vorhanden
        if (okStock == 0 || overStock == 0 || lessStock == 0 || notScanned == 0) {
            try {
                SharedPreferences.Editor prefEditor = sharedPref.edit();           // Editor
                if (okStock == 0) {
                    // parseColor reads the hex string with alpha first and throws
                    // IllegalArgumentException on a malformed string, which the catch below logs.
                    prefEditor.putInt("setting_ok_stock", Color.parseColor("#cc67cc00"));   // Bestand ok
                }
                if (overStock == 0) {
                    prefEditor.putInt("setting_over_stock", Color.parseColor("#ccdb4e5c")); // Bestand plus
                }
                if (lessStock == 0) {
                    prefEditor.putInt("setting_less_stock", Color.parseColor("#cc7189e5")); // Bestand minus
                }
                if (notScanned == 0) {
                    prefEditor.putInt("setting_not_scanned", Color.parseColor("#ccffffff")); // Bestand leer
                }
                prefEditor.commit();
            } catch (Exception e) {
                Log.e(TAG, "=== Write Settings failes");
            }
        }


    }
    // =====================================================================
    // verifyStoragePermissions: Prueft, ob Speicherberechtigungen (WRITE_EXTERNAL_STORAGE)
    //                           vorhanden sind.
    //                           -> (Ubergabe: Kontext)
    // =====================================================================
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only write permission is checked, but read and write are requested together under
        // request code REQUEST_EXTERNAL_STORAGE.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
}
