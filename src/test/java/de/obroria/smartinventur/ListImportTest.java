/*
 * Robolectric tests drive the ListImport screen the way a user would. Each test picks a file
 * through a faked document picker, types a description and presses import. It then reads the
 * status message and checks the stored inventory and its articles through DBDataSource. The
 * helpers share the app's default preferences and database, so settings written before `oeffne`
 * shape the next screen, and inventories created earlier in a test stay visible to later lookups.
 */
package de.obroria.smartinventur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application context is used for both preferences and DBDataSource, so they
     * are the same stores the activity under test reads.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static void setze(String key, String wert) {
        // `commit()` writes synchronously, so the value is already stored when the activity is
        // built on the next line of a test.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putString(key, wert).commit();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListImport oeffne() {
        // `setup()` runs the activity through create, start and resume, so its views exist and can
        // be clicked at once.
        return Robolectric.buildActivity(ListImport.class).setup().get();
    }

    // Tippt den Wählen-Knopf und gibt die Datei so zurück, wie der Dateiauswahldialog sie liefert
    private void waehle(ListImport a, int knopf, String name, String inhalt) throws IOException {
        // `TemporaryFolder.newFile` throws if the name already exists, so each file name may be
        // used only once per test.
        File f = tmp.newFile(name);
        Files.write(f.toPath(), inhalt.getBytes(StandardCharsets.UTF_8));
        a.findViewById(knopf).performClick();
        // The click must have started an activity for a result. The picker intent taken here is
        // consumed, and its action must be `ACTION_OPEN_DOCUMENT`.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Passing the same intent back lets the shadow match the pending request. The result's
        // data is a file Uri pointing into the temporary folder.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Idling the main looper runs any work the result posted, so the chosen file name is shown
        // before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message view is read both on success and on refusal, so callers compare it with either
     * an error string or the import summary.
     */
    private static String importiere(ListImport a, String beschreibung) {
        ((EditText) a.findViewById(R.id.liste_importieren_name)).setText(beschreibung);
        a.findViewById(R.id.liste_importieren_button).performClick();
        return text(a, R.id.liste_importieren_meldung);
    }

    /**
     * This is a linear search by description, and it returns the first match. It returns null when
     * no inventory has that description.
     */
    private static InventurListe inventur(String beschreibung) {
        for (InventurListe i : new DBDataSource(ctx()).getAllInventuren()) {
            if (i.getDescription().equals(beschreibung)) {
                return i;
            }
        }
        return null;
    }

    // Artikel der Inventur nach EAN (ohne EAN nach ArtNr)
    private static Map<String, ArtikelListe> artikel(InventurListe inv) {
        Map<String, ArtikelListe> m = new HashMap<>();
        for (ArtikelListe a : new DBDataSource(ctx()).getAllArtikel(inv.getId(), 0, null, null)) {
            // Articles without an EAN are keyed by ArtNr, so in csvRegeln the row `;Ohne
            // EAN;2;A-3` is found under "A-3". Two articles with the same key would overwrite each
            // other.
            m.put(a.getEan().isEmpty() ? a.getArtnr() : a.getEan(), a);
        }
        return m;
    }

    @Test
    public void importiertCsvVomHauptmenue() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test starts from the main menu and builds ListImport from the intent MainActivity
        // actually started.
        main.findViewById(R.id.liste_importieren).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListImport.class.getName(), intent.getComponent().getClassName());
        ListImport a = Robolectric.buildActivity(ListImport.class, intent).setup().get();
        // With untouched settings, the field hint shows the default column layout.
        assertTrue(text(a, R.id.liste_importieren_felder).contains("1 EAN, 2 Bezeichnung, 3 Soll"));

        // The header row, the quoted field holding a comma and a zero quantity are all exercised
        // in one file.
        waehle(a, R.id.liste_importieren_datei_button, "artikel.csv",
                "EAN,Bezeichnung,Menge\n4006381333931,Kugelschreiber,12\n4001234567890,\"Kabel, 3 m\",5\n4009876543210,Lampe,0\n");
        assertEquals("artikel.csv", text(a, R.id.liste_importieren_datei));
        String meldung = importiere(a, "Lager Ost");

        // The header counts as a read line: 1 header plus 3 data rows gives "4 Zeilen gelesen",
        // and only the 3 data rows become articles.
        assertTrue(meldung, meldung.contains("4 Zeilen gelesen, 3 Artikel importiert"));
        InventurListe inv = inventur("Lager Ost");
        assertEquals(1, inv.getSoll());
        // Ser is 0 here because no serial file was chosen. The seriennummern test shows it becomes
        // 1 once serials come in.
        assertEquals(0, inv.getSer());
        Map<String, ArtikelListe> art = artikel(inv);
        assertEquals(3, art.size());
        assertEquals(12, art.get("4006381333931").getSoll());
        assertEquals("Kabel, 3 m", art.get("4001234567890").getBezeichnung());
        assertEquals(0, art.get("4009876543210").getSoll());
    }

    // Ohne Kopfzeile, ';' als Trenner, ArtNr in Spalte 4: Quotes, BOM, leere Zeilen, übersprungene Zeilen
    @Test
    public void csvRegeln() throws IOException {
        setze("setting_trenn_import", ";");
        setze("setting_artnr_import", "4");
        // Without a header line, every non-empty line counts as data.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("setting_firstline_import", false).commit();
        ListImport a = oeffne();
        // The file starts with a BOM and contains a doubled quote inside a quoted field. Row 2 has
        // an empty name, row 3 has an ArtNr but no EAN, row 4 has neither, then comes a blank
        // line. The last row has a bare quote and the quantity "x".
        waehle(a, R.id.liste_importieren_datei_button, "LISTE.TXT", "\uFEFF4006381333931;\"Stecker \"\"Euro\"\"\";7;A-1\n"
                + "4001234567890;;3;A-2\n;Ohne EAN;2;A-3\n;Ohne alles;2;\n\n4009876543210;12\" Monitor;x;A-5\n");
        String meldung = importiere(a, "Regeln");

        // There are 6 lines, and the blank one is not counted, giving 5 read. Only rows 1, 3 and 6
        // are stored: the empty name and the row without any code are skipped.
        assertTrue(meldung, meldung.contains("5 Zeilen gelesen, 3 Artikel importiert"));
        Map<String, ArtikelListe> art = artikel(inventur("Regeln"));
        assertEquals(3, art.size());
        assertEquals("Stecker \"Euro\"", art.get("4006381333931").getBezeichnung());
        assertEquals(7, art.get("4006381333931").getSoll());
        assertEquals("Ohne EAN", art.get("A-3").getBezeichnung());
        assertEquals("12\" Monitor", art.get("4009876543210").getBezeichnung());
        // The non-numeric quantity "x" is stored as 0 rather than rejecting the row.
        assertEquals(0, art.get("4009876543210").getSoll());
        // The inventory's Artnr flag is 1 because an ArtNr column was configured.
        assertEquals(1, inventur("Regeln").getArtnr());
    }

    @Test
    public void hoechstens200Artikel() throws IOException {
        StringBuilder csv = new StringBuilder("EAN,Bezeichnung,Menge\n");
        // This writes 250 data rows with distinct 13-digit EANs.
        for (int i = 0; i < 250; i++) {
            csv.append(4000000000000L + i).append(",Artikel ").append(i).append(",1\n");
        }
        ListImport a = oeffne();
        waehle(a, R.id.liste_importieren_datei_button, "gross.csv", csv.toString());
        String meldung = importiere(a, "Gross");

        // 1 header plus 250 rows gives 251 read, but the import stops storing articles at 200.
        assertTrue(meldung, meldung.contains("251 Zeilen gelesen, 200 Artikel importiert"));
        assertEquals(200, artikel(inventur("Gross")).size());
    }

    @Test
    public void seriennummern() throws IOException {
        // FP3 bringt die Seriennummern mit, ohne Haken; EK/VK der CSV-Einstellungen gelten nicht
        setze("setting_ek_import", "4");
        // These EK/VK column settings would apply to a CSV. The assertion on inventory EK+VK
        // checks that they are ignored for this format.
        setze("setting_vk_import", "5");
        ListImport a = oeffne();
        // The A lines give ArtNr, name, EAN and quantity in that order, as the assertions below
        // show. The S lines give an EAN and a serial, and `#` starts a line that is not imported.
        waehle(a, R.id.liste_importieren_datei_button, "scanner.fp3", "A;100;Kugelschreiber;4006381333931;12\n"
                + "A;101;Kabel;4001234567890;5\nS;4006381333931;SN-1\nS;4006381333931;SN-2\n# Ende\n");
        String meldung = importiere(a, "FP3");
        // Only the two A lines count as read lines. The S and `#` lines do not.
        assertTrue(meldung, meldung.contains("2 Zeilen gelesen, 2 Artikel importiert"));
        InventurListe inv = inventur("FP3");
        assertEquals(1, inv.getSer());
        assertEquals(1, inv.getArtnr());
        assertEquals(0, inv.getEk() + inv.getVk());
        Map<String, ArtikelListe> art = artikel(inv);
        // Only the article that received S lines is marked as having serials.
        assertEquals(1, art.get("4006381333931").getHatser());
        assertEquals(0, art.get("4001234567890").getHatser());
        assertEquals("100", art.get("4006381333931").getArtnr());
        assertEquals(12, art.get("4006381333931").getSoll());
        assertEquals(2, new DBDataSource(ctx()).getAnzahlSerials(inv.getId(), null));

        // CSV mit Haken und eigener Seriennummerndatei (Kopfzeile wie die Artikeldatei)
        a = oeffne();
        waehle(a, R.id.liste_importieren_datei_button, "mitser.csv", "EAN,Bezeichnung,Menge\n4001234567890,Kabel,1\n");
        // Ticking the serial box requires a second file, which is picked through its own button.
        a.findViewById(R.id.liste_importieren_ser).performClick();
        waehle(a, R.id.liste_importieren_serdatei_button, "ser.csv", "EAN,SerienNr\n4001234567890,S-9\n");
        importiere(a, "CSV-Ser");
        inv = inventur("CSV-Ser");
        assertEquals(1, inv.getSer());
        assertEquals(1, artikel(inv).get("4001234567890").getHatser());
        // The single serial row after the header is stored.
        assertEquals(1, new DBDataSource(ctx()).getAnzahlSerials(inv.getId(), null));
    }

    @Test
    public void unbrauchbareEinstellungenZeigenFehlerseite() {
        // Each case breaks one setting of an otherwise usable layout. The first makes ArtNr share
        // column 2 with Bezeichnung, the second leaves neither EAN nor ArtNr set, and the third
        // leaves Bezeichnung at 0.
        String[][] falsch = {{"setting_artnr_import", "2"}, {"setting_ean_import", "0"}, {"setting_bezeichnung_import", "0"}};
        for (String[] f : falsch) {
            // The baseline is reset on every pass, so only the one override differs between cases.
            setze("setting_ean_import", "1");
            setze("setting_artnr_import", "0");
            setze("setting_bezeichnung_import", "2");
            setze(f[0], f[1]);
            ListImport a = oeffne();
            // The setting key is used as the assertion message, so a failure names the case. A
            // missing import button shows the error layout replaced the form.
            assertNull(f[0], a.findViewById(R.id.liste_importieren_button));
            assertEquals(ctx().getString(R.string.liste_importieren_errmsg), text(a, R.id.import_errmsg));
            a.findViewById(R.id.import_einstellungen).performClick();
            // The error page offers a way to the settings and a way back to the main menu.
            assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            a.findViewById(R.id.hauptmenue).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void verweigertUnvollstaendigeEingabenUndMeldetFehler() throws IOException {
        ListImport a = oeffne();
        // A blank-only description counts as missing, and it is checked before the file.
        assertEquals(ctx().getString(R.string.liste_importieren_keine_beschreibung), importiere(a, " "));
        assertEquals(ctx().getString(R.string.liste_importieren_keine_datei), importiere(a, "X"));
        waehle(a, R.id.liste_importieren_datei_button, "artikel.xlsx", "egal");
        // A file that is not accepted is refused with a message naming it.
        assertTrue(importiere(a, "X").contains("artikel.xlsx"));
        waehle(a, R.id.liste_importieren_datei_button, "kurz.csv", "EAN\n4006381333931\n");
        a.findViewById(R.id.liste_importieren_ser).performClick();
        // With the serial box ticked but no serial file chosen, the import is refused and nothing
        // is written to the database.
        assertEquals(ctx().getString(R.string.liste_importieren_keine_serdatei), importiere(a, "X"));
        assertTrue(new DBDataSource(ctx()).getAllInventuren().isEmpty());

        // Zeile ohne Bezeichnungsspalte: insertInventur bricht ab und nimmt alles zurück
        a.findViewById(R.id.liste_importieren_ser).performClick();
        assertEquals(ctx().getString(R.string.liste_importieren_fehler), importiere(a, "X"));
        // The failed import leaves no inventory behind.
        assertTrue(new DBDataSource(ctx()).getAllInventuren().isEmpty());
    }
}
