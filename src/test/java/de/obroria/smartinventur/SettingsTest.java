/*
 * Robolectric tests that drive the settings screen the way a user does: open it from the main
 * screen's button, tap rows to open preference dialogs, pick list entries or type colour text,
 * then check the stored shared preferences, the preference summaries and how SaveInventory reacts
 * to the export settings. oeffneEinstellungen stores the main activity in main and hands the
 * started intent to baue, which builds SettingsActivity and returns its fragment. tippe finds a
 * row by key and returns the dialog that row opened, and waehle and farbeEingeben build on it. The
 * main looper is idled after each simulated click so that posted work and dialogs exist before the
 * next check.
 */
package de.obroria.smartinventur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set only by oeffneEinstellungen, so each test must call that before using main for strings
     * or the default shared preferences.
     */
    private MainActivity main;

    /**
     * Runs the tasks queued on the main looper, so clicks, dialog shows and preference writes
     * posted there have taken effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Hauptmenü -> "Einstellungen" -> SettingsActivity, wie der Benutzer sie öffnet
    private PreferenceFragment oeffneEinstellungen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.einstellungen).performClick();
        // The click must start SettingsActivity, and the assertion fails here if the button leads
        // elsewhere.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return baue(intent);
    }

    private static PreferenceFragment baue(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling first lets the fragment transaction finish, otherwise the lookup in
        // android.R.id.content could still return null.
        idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    // Tippt die Zeile des Eintrags in der Liste an und gibt den geöffneten Dialog zurück
    private static AlertDialog tippe(PreferenceFragment f, String key) {
        // PreferenceFragment shows its entries in the list with the standard id android.R.id.list.
        ListView liste = f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = liste.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Adapter rows can also be categories, so only a Preference with a matching key
            // counts, and the first match wins.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                liste.performItemClick(null, i, adapter.getItemId(i));
                idle();
                // If the tap opened no dialog, this is whatever dialog was shown before, or null.
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("kein Eintrag " + key);
    }

    // Wählt in einer Liste den Eintrag mit dem Wert
    private static void waehle(PreferenceFragment f, String key, String wert) {
        AlertDialog dialog = tippe(f, key);
        // The dialog lists the entries in the order of the entry values, so the index of the value
        // is the row to click, e.g. ";" for setting_trenn_export.
        CharSequence[] werte = ((android.preference.ListPreference) f.findPreference(key)).getEntryValues();
        for (int i = 0; i < werte.length; i++) {
            if (werte[i].toString().equals(wert)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("kein Wert " + wert + " in " + key);
    }

    private static void farbeEingeben(PreferenceFragment f, String key, String text) {
        AlertDialog dialog = tippe(f, key);
        ((EditText) dialog.findViewById(R.id.col_sel_pref_text)).setText(text);
        // The positive button commits the typed text, and the preference accepts or rejects it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Job: doppelte Exportspalte -> Fehlerseite -> deren Einstellungen-Knopf -> korrigiert, und das
    // gewählte Trennzeichen erscheint in der Spaltenübersicht der Exportseite.
    @Test
    public void exportEinstellungenWirkenInSaveInventory() {
        PreferenceFragment einstellungen = oeffneEinstellungen();
        // The default for setting_ean_export is also "1", so two exported fields now share column
        // 1.
        waehle(einstellungen, "setting_artnr_export", "1");   // dieselbe Spalte wie EAN
        waehle(einstellungen, "setting_trenn_export", ";");

        // The extra names must match what SaveInventory reads, exactly as spelled.
        Intent speichern = new Intent(main, SaveInventory.class)
                .putExtra("invetoryId", "1").putExtra("inventoryDescription", "Lager")
                .putExtra("inventoryAction", "save").putExtra("inventoryHasSer", 0);
        SaveInventory fehler = Robolectric.buildActivity(SaveInventory.class, speichern).setup().get();
        // With the duplicate column, SaveInventory shows the export error text instead of the
        // export page.
        assertEquals(main.getString(R.string.export_errmsg),
                ((TextView) fehler.findViewById(R.id.import_errmsg)).getText().toString());

        fehler.findViewById(R.id.import_einstellungen).performClick();
        // The error page's settings button starts SettingsActivity for a result.
        ShadowActivity.IntentForResult zuDenEinstellungen = shadowOf(fehler).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), zuDenEinstellungen.intent.getComponent().getClassName());
        // A second settings screen built from that intent sets setting_artnr_export back to "0",
        // which leaves it out of the export.
        waehle(baue(zuDenEinstellungen.intent), "setting_artnr_export", "0");
        // Delivering RESULT_CANCELED, as the back key would, makes the error page start
        // SaveInventory again, which the next step picks up.
        shadowOf(fehler).receiveResult(zuDenEinstellungen.intent, Activity.RESULT_CANCELED, null);

        SaveInventory export = Robolectric.buildActivity(SaveInventory.class,
                shadowOf(fehler).getNextStartedActivity()).setup().get();
        String spalten = ((TextView) export.findViewById(R.id.inventur_speichern_felder)).getText().toString();
        // The labels for ean, bezeichnung and ist (columns 1, 2 and 3) must be joined by the
        // chosen ";" and a space.
        assertTrue(spalten, spalten.contains(main.getString(R.string.inventur_speichern_ean) + "; "
                + main.getString(R.string.inventur_speichern_bezeichnung) + "; "
                + main.getString(R.string.inventur_speichern_ist)));
    }

    // Farbe im Dialog wählen, ungültigen Text ablehnen, dann mit "Standardfarben" alle vier zurück
    @Test
    public void farbeWaehlenUndStandardfarben() {
        PreferenceFragment einstellungen = oeffneEinstellungen();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The Preference object is kept so that its summary can be checked after each dialog.
        Preference ok = einstellungen.findPreference("setting_ok_stock");

        farbeEingeben(einstellungen, "setting_ok_stock", "#ff112233");
        assertEquals(0xff112233, prefs.getInt("setting_ok_stock", 0));
        // The valid text "#ff112233" is stored as the int 0xff112233, and the summary shows it in
        // upper case.
        assertEquals("#FF112233", ok.getSummary().toString());

        farbeEingeben(einstellungen, "setting_ok_stock", "grünlich");
        // Text that does not parse as a colour leaves both the stored value and the summary
        // unchanged.
        assertEquals(0xff112233, prefs.getInt("setting_ok_stock", 0));
        assertEquals("#FF112233", ok.getSummary().toString());

        // A second colour is changed so that the reset has more than one value to restore.
        farbeEingeben(einstellungen, "setting_less_stock", "#ff000000");
        AlertDialog zuruecksetzen = tippe(einstellungen, "setting_col_default");
        zuruecksetzen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The four colour keys with their default ARGB text, in the upper case the summaries use.
        String[][] standard = {{"setting_ok_stock", "#CC67CC00"}, {"setting_over_stock", "#CCDB4E5C"},
                {"setting_less_stock", "#CC7189E5"}, {"setting_not_scanned", "#CCFFFFFF"}};
        for (String[] s : standard) {
            assertEquals(s[0], Color.parseColor(s[1]), prefs.getInt(s[0], 0));
            assertEquals(s[0], s[1], einstellungen.findPreference(s[0]).getSummary().toString());
        }
    }

    // Jeder Schlüssel, den der Code liest, steht auf der Seite; nach dem Öffnen gilt der Vorgabewert,
    // den der Code beim Lesen annimmt (die Seite darf nichts anderes speichern).
    @Test
    public void alleSchluesselMitDenVorgabenDesCodes() {
        // Insertion order is kept, so failing keys are listed in the order they are declared here.
        Map<String, Object> vorgabe = new LinkedHashMap<>();
        // Key stem and default column: ean, bezeichnung and ist get "1", "2" and "3", the rest
        // "0", all as strings because list preferences store strings.
        String[][] export = {{"ean", "1"}, {"artnr", "0"}, {"bezeichnung", "2"}, {"wgr", "0"}, {"ist", "3"},
                {"soll", "0"}, {"ek", "0"}, {"vk", "0"}, {"gewinn", "0"}, {"gewinn_prozent", "0"},
                {"datum_erfasst", "0"}, {"datum_geaendert", "0"}, {"datum_gescannt", "0"},
                {"filiale", "0"}, {"regal", "0"}};
        // For example, {"ean", "1"} becomes setting_ean_export -> "1".
        for (String[] e : export) vorgabe.put("setting_" + e[0] + "_export", e[1]);
        vorgabe.put("setting_trenn_export", ",");
        vorgabe.put("setting_firstline_export", true);
        vorgabe.put("setting_email", "");
        vorgabe.put("setting_uniqueId", false);
        vorgabe.put("setting_autocount", true);
        vorgabe.put("setting_autoadd", false);
        vorgabe.put("setting_beep", true);
        vorgabe.put("setting_use_scanner", true);
        vorgabe.put("setting_scan_serial", false);
        vorgabe.put("setting_scan_serial_count", true);
        vorgabe.put("setting_waehrung", "\u20AC");
        vorgabe.put("setting_setbgcolors", true);
        // Colours are expected as Integer, the type getInt returns, not as text.
        vorgabe.put("setting_ok_stock", Color.parseColor("#cc67cc00"));
        vorgabe.put("setting_over_stock", Color.parseColor("#ccdb4e5c"));
        vorgabe.put("setting_less_stock", Color.parseColor("#cc7189e5"));
        vorgabe.put("setting_not_scanned", Color.parseColor("#ccffffff"));
        // The import columns follow the same pattern and end in _import.
        String[][] imp = {{"ean", "1"}, {"artnr", "0"}, {"bezeichnung", "2"}, {"wgr", "0"}, {"ist", "3"},
                {"ek", "0"}, {"vk", "0"}, {"filiale", "0"}, {"regal", "0"}};
        for (String[] e : imp) vorgabe.put("setting_" + e[0] + "_import", e[1]);
        vorgabe.put("setting_trenn_import", ",");
        vorgabe.put("setting_quote_import", "\"");
        vorgabe.put("setting_firstline_import", true);

        PreferenceFragment einstellungen = oeffneEinstellungen();
        // Read only after the page has opened, so any value the page wrote on opening is seen.
        Map<String, ?> gespeichert = PreferenceManager.getDefaultSharedPreferences(main).getAll();
        StringBuilder fehler = new StringBuilder();
        for (Map.Entry<String, Object> e : vorgabe.entrySet()) {
            // A key that is not stored counts as its default. A stored value must equal the
            // default in type too, so the String "1" does not match the Integer 1.
            Object wert = gespeichert.containsKey(e.getKey()) ? gespeichert.get(e.getKey()) : e.getValue();
            // A key also fails if no preference on the page carries it.
            if (einstellungen.findPreference(e.getKey()) == null || !e.getValue().equals(wert)) {
                fehler.append(e.getKey()).append('=').append(wert).append(' ');
            }
        }
        // Comparing with "" makes the failure message list every wrong key=value at once.
        assertEquals("", fehler.toString());
        // The reset entry stores no value, so only its presence on the page is checked.
        assertNotNull(einstellungen.findPreference("setting_col_default"));
    }
}
