package de.obroria.smartinventur;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

// Einstellungen: die Einträge stehen in res/xml/preferences.xml und werden direkt in den
// Default-SharedPreferences gespeichert, aus denen die anderen Seiten lesen.
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ActionBar mit Zurück/Home Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Nach einer Drehung stellt der FragmentManager das Fragment selbst wieder her.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new EinstellungenFragment())
                    .commit();
        }
    }

    public static class EinstellungenFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    // Zurück button in ActionBar behandeln - Standardverhalten verwenden
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
