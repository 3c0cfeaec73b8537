/*
 * One Robolectric test covers the first start of MainActivity. It checks the stored preferences
 * and the database file, then clicks each of the six buttons and compares its label and the
 * activity it starts. A second start then checks that stored values survive.
 */
package de.obroria.smartinventur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSixButtonsStoresDefaultsAndOpensEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        String uniqueId = prefs.getString("uniqueId", "");
        // The fallback is "", so a length of 36 proves an id was written on start.
        assertEquals(36, uniqueId.length());
        assertEquals(Color.parseColor("#cc67cc00"), prefs.getInt("setting_ok_stock", 0));
        assertEquals(Color.parseColor("#ccdb4e5c"), prefs.getInt("setting_over_stock", 0));
        assertEquals(Color.parseColor("#cc7189e5"), prefs.getInt("setting_less_stock", 0));
        assertEquals(Color.parseColor("#ccffffff"), prefs.getInt("setting_not_scanned", 0));
        // The database file exists after start even though it holds no inventories.
        File db = main.getDatabasePath("smartinventory.db");
        assertTrue(db.exists());
        assertEquals(0, new DBDataSource(main).getAllInventuren().size());

        // The three arrays are parallel and indexed by the same i, so their lengths and order must
        // match.
        int[] ids = {R.id.invetur_anzeigen, R.id.liste_importieren, R.id.inventur_erstellen,
                R.id.liste_exportieren, R.id.einstellungen, R.id.ueber};
        String[] labels = {"Inventuren anzeigen", "Liste importieren", "Inventur erstellen",
                "Liste exportieren", "Einstellungen", "Über"};
        Class<?>[] targets = {ShowInventory.class, ListImport.class, CreateInventory.class,
                ListExport.class, SettingsActivity.class, Ueber.class};
        for (int i = 0; i < ids.length; i++) {
            Button button = main.findViewById(ids[i]);
            assertEquals(labels[i], button.getText().toString());
            button.performClick();
            // `getNextStartedActivity` consumes the intent, so each pass sees only the activity
            // its own click started.
            assertEquals(targets[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // A second start keeps the stored id and a changed colour.
        prefs.edit().putInt("setting_ok_stock", Color.BLACK).commit();
        // A fresh activity on the same preferences must neither replace the id nor reset the
        // changed colour to its default.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(uniqueId, prefs.getString("uniqueId", ""));
        assertNotEquals(Color.parseColor("#cc67cc00"), prefs.getInt("setting_ok_stock", 0));
    }
}
