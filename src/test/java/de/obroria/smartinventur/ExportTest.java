/*
 * Tests the three export paths started from the main menu's export list: saving to the Downloads
 * folder, sending by mail and printing. The @Before method imports an inventory with two articles
 * and two serials, then sets Ist 3 on the first article. kontextmenue opens ListExport, taps the
 * inventory, picks one entry from the dialog and returns the intent that entry starts; ausgabe
 * builds SaveInventory from it. Column positions, separator, file name and serial export come from
 * default SharedPreferences, which each test writes before opening the screen. For printing, the
 * DruckAuftrag shadow replaces PrintManager.print, so the job name can be checked without a print
 * service.
 */
package de.obroria.smartinventur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private Context ctx;
    private SharedPreferences prefs;
    private String inventurId;

    // Eine Inventur "Lager <Nord>" mit zwei Artikeln und zwei Seriennummern, wie ListImport sie anlegt;
    // gezählt: 3 Schrauben, keine Mutter.
    @Before
    public void inventurAnlegen() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Marks external storage as mounted so the save path can write to the public Downloads
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBDataSource ds = new DBDataSource(ctx);
        ds.open();
        String artikel = "EAN;ArtNr;Bezeichnung;WGr;Menge;EK;VK;Filiale;Regal\n"
                + "4006381333931;A1;\"Schraube; verzinkt\";Eisen;5;2.00;2.50;F1;R1\n"
                + "4012345678901;A2;Mutter <M8>;Eisen;2;0;0;F1;R2\n";
        String serien = "EAN;SerienNr\n4006381333931;SN-2\n4006381333931;SN-1\n";
        // Here positions 8 and 9 map Filiale and Regal, and the serial file goes in through the
        // last three arguments.
        long[] r = ds.insertInventur(new SpannableStringBuilder("Lager <Nord>"), strom(artikel), "artikel.csv",
                1, 2, 3, 4, 5, 6, 7, ';', '"', true, 0, 8, 9, true, strom(serien), "serien.csv");
        inventurId = String.valueOf(r[0]);
        // The import must report 2 in its third slot; the test stops early if that changes.
        assertEquals(2, r[2]);
        ArrayList<ArtikelListe> liste = ds.getAllArtikel(inventurId, 0, null, null);
        // Row 0 of the unfiltered list is the screw. Its Ist becomes 3 while the nut stays
        // uncounted, which gives the filled and empty Ist fields in the expected files.
        assertTrue(ds.setArtikelWert(inventurId, liste.get(0).getId(), "Ist", "3"));
    }

    private static InputStream strom(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        // Dialogs and list clicks post work to the main looper; idling runs it before the next
        // dialog or intent is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Hauptmenü -> "Liste exportieren" -> Tipp auf die Inventur -> Eintrag im Kontextmenü;
    // gibt das gestartete Intent zurück
    private Intent kontextmenue(int itemId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.liste_exportieren).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ListExport export = Robolectric.buildActivity(ListExport.class, intent).setup().get();
        idle();
        ListView zeilen = export.findViewById(R.id.inventory_line);
        // A plain tap on row 0 opens the action dialog.
        zeilen.performItemClick(zeilen.getChildAt(0), 0, 0);
        idle();
        AlertDialog menue = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView eintraege = menue.getListView();
        // Entries are matched by id, not by position. With no match nothing is clicked and the
        // method returns null.
        for (int i = 0; i < eintraege.getAdapter().getCount(); i++) {
            if (((MenuItem) eintraege.getAdapter().getItem(i)).getItemId() == itemId) {
                eintraege.performItemClick(null, i, i);
            }
        }
        idle();
        return shadowOf(export).getNextStartedActivity();
    }

    private SaveInventory ausgabe(int itemId) {
        Intent intent = kontextmenue(itemId);
        // Saving and sending both run in SaveInventory, so the component is checked before the
        // activity is built.
        assertEquals(SaveInventory.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SaveInventory.class, intent).setup().get();
    }

    private static String lesen(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // Speichern nach den Exporteinstellungen: Spalten auf ihren Positionen, Kopfzeile, Quotes um Felder
    // mit Trennzeichen, 0 als leeres Feld, Gewinn und Gewinn in Prozent; mit Haken eine zweite Datei
    // für die Seriennummern; ein vorhandener Name wird abgelehnt.
    @Test
    public void speichernNachEinstellungen() throws Exception {
        // The numbers are 1-based output columns, and 0 leaves a column out, so the Warengruppe
        // column is missing from the expected header.
        prefs.edit().putString("setting_trenn_export", ";").putString("setting_ean_export", "1")
                .putString("setting_bezeichnung_export", "2").putString("setting_wgr_export", "0")
                .putString("setting_ist_export", "3").putString("setting_soll_export", "4")
                .putString("setting_ek_export", "5").putString("setting_vk_export", "6")
                .putString("setting_gewinn_export", "7").putString("setting_gewinn_prozent_export", "8").commit();
        SaveInventory speichern = ausgabe(R.id.cm_inventur_speichern);

        ((EditText) speichern.findViewById(R.id.inventur_speichern_name)).setText("bestand.txt");
        // Turns on the serials box; the choice is saved as export_serials, which is read back
        // after saving.
        speichern.findViewById(R.id.inventur_speichern_serials).performClick();   // Haken setzen
        speichern.findViewById(R.id.inventur_speichern_button).performClick();

        TextView meldung = speichern.findViewById(R.id.inventur_speichern_meldung);
        assertEquals(speichern.getString(R.string.inventur_speichern_meldung_ok), meldung.getText().toString());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The screw name holds the separator, so it is quoted. Profit is 2.50 − 2.00 = 0.50 and
        // 0.50 / 2.00 = 25.0%. The nut's 0 and unset values come out as empty fields.
        assertEquals("EAN;Bezeichnung;Ist;Soll;EK;VK;Gewinn;Gewinn %\n"
                        + "4006381333931;\"Schraube; verzinkt\";3;5;2.00;2.50;0.50;25.0%\n"
                        + "4012345678901;Mutter <M8>;;2;;;;\n",
                lesen(new File(downloads, "bestand.txt")));
        // Serials come out sorted, SN-1 before SN-2, although the import listed SN-2 first; the
        // second file is named with _serials before the extension.
        assertEquals("EAN;Seriennummer\n4006381333931;SN-1\n4006381333931;SN-2\n",
                lesen(new File(downloads, "bestand_serials.txt")));
        assertTrue(prefs.getBoolean("export_serials", false));

        // derselbe Name noch einmal: abgelehnt, die Datei bleibt
        speichern.findViewById(R.id.inventur_speichern_button).performClick();
        // A second save under the same name is refused and the first file stays unchanged.
        assertEquals(speichern.getString(R.string.inventur_speichern_meldung_fe), meldung.getText().toString());
        assertTrue(lesen(new File(downloads, "bestand.txt")).contains("Schraube"));
    }

    // Senden mit uniqueId als Dateiname (ohne Eingabe) und Seriennummern: beide Dateien im externen Cache,
    // über den FileProvider als content-URIs an die Mail-Auswahl, Empfänger aus den Einstellungen.
    @Test
    public void sendenPerMail() throws Exception {
        // With setting_uniqueId on, no name is typed and the generated uniqueId names the files.
        // Only EK is given a position (4), so EAN, name and Ist keep their default columns 1 to 3.
        prefs.edit().putBoolean("setting_uniqueId", true).putBoolean("export_serials", true)
                .putString("setting_email", "lager@example.com").putString("setting_ek_export", "4").commit();
        DBDataSource ds = new DBDataSource(ctx);
        ds.open();
        // An EK of 1234.5 is formatted with a thousands comma, the same as the default separator,
        // so that field must be quoted.
        ds.setArtikelWert(inventurId, ds.getAllArtikel(inventurId, 0, null, null).get(0).getId(), "EK", "1234.5");
        SaveInventory senden = ausgabe(R.id.cm_inventur_senden);
        // Read only after the screen has opened, and it must not be empty by then.
        String uid = prefs.getString("uniqueId", "");
        assertFalse(uid.isEmpty());

        senden.findViewById(R.id.inventur_speichern_button).performClick();

        Intent chooser = shadowOf(senden).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and ACTION_SEND_MULTIPLE carries both files in one
        // message.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("lager@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Lager <Nord>", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both files are shared as content URIs to the external cache, in the order main file,
        // then serials.
        assertEquals("content://de.example.smartinventur.free.provider/cache/" + uid + ".csv", uris.get(0).toString());
        assertEquals("content://de.example.smartinventur.free.provider/cache/" + uid + "_serials.csv", uris.get(1).toString());
        // Voreinstellung: EAN, Bezeichnung, Ist mit Komma; ein EK ab 1000 mit Tausenderkomma steht in Quotes
        File cache = senden.getExternalCacheDir();
        // With the comma separator, the screw name and its semicolon need no quotes, while
        // "1,234.50" is quoted because of its thousands comma.
        assertEquals("EAN,Bezeichnung,Ist,EK\n4006381333931,Schraube; verzinkt,3,\"1,234.50\"\n4012345678901,Mutter <M8>,,\n",
                lesen(new File(cache, uid + ".csv")));
        assertEquals("EAN,Seriennummer\n4006381333931,SN-1\n4006381333931,SN-2\n", lesen(new File(cache, uid + "_serials.csv")));
    }

    // Zwei Exportfelder auf derselben Position: Fehlerseite statt Export, ihr Knopf öffnet die Einstellungen
    @Test
    public void doppeltePositionZeigtFehlerseite() {
        // Position 1 for the name collides with EAN's default position 1, so the export setup is
        // rejected.
        prefs.edit().putString("setting_bezeichnung_export", "1").commit();
        SaveInventory speichern = ausgabe(R.id.cm_inventur_speichern);

        assertEquals(speichern.getString(R.string.export_errmsg),
                ((TextView) speichern.findViewById(R.id.import_errmsg)).getText().toString());
        // The error page's button opens SettingsActivity for a result, so the clash can be fixed
        // there.
        speichern.findViewById(R.id.import_einstellungen).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(speichern).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // Der Druckdienst ist der Geräteteil: er wird hier durch einen Schatten ersetzt, der den Auftrag festhält
    @Implements(PrintManager.class)
    public static class DruckAuftrag {
        /**
         * Static because Robolectric creates the shadow instance itself; the test sets and reads
         * the field through the class.
         */
        static String jobName;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobName = name;
            return null;
        }
    }

    // Drucken: Seite mit den Artikeln (Spalten nach den Merkmalen der Inventur, Daten HTML-maskiert) und den
    // Seriennummern; ist sie geladen, geht der Auftrag an den PrintManager.
    @Test
    @Config(shadows = DruckAuftrag.class)
    public void druckenUebergibtSeite() {
        // Reset first, since a static field keeps its value beyond a single test.
        DruckAuftrag.jobName = null;
        Intent intent = kontextmenue(R.id.cm_inventur_drucken);
        assertEquals(PrintInventory.class.getName(), intent.getComponent().getClassName());
        PrintInventory drucken = Robolectric.buildActivity(PrintInventory.class, intent).setup().get();

        // The WebView is the first child of the content view; the page is taken from its last
        // loadDataWithBaseURL call.
        WebView seite = (WebView) ((ViewGroup) drucken.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView schatten = shadowOf(seite);
        String html = schatten.getLastLoadDataWithBaseURL().data;
        // The html is passed as the failure message so a failing run prints the page; the title
        // must be HTML-escaped.
        assertTrue(html, html.contains("Lager &lt;Nord&gt;"));
        // R1 is printed because this inventory maps a Regal column; Soll 5 and Ist 3 sit in cells
        // of class "z".
        assertTrue(html.contains("<td>4006381333931<br>A1</td><td>Schraube; verzinkt</td><td>Eisen</td><td>F1</td>"
                + "<td>R1</td><td class=\"z\">5</td><td class=\"z\">3</td><td class=\"z\">"));
        assertTrue(html.contains("Mutter &lt;M8&gt;"));
        assertTrue(html.contains("<td>4006381333931</td><td>SN-1</td>"));
        assertNull(DruckAuftrag.jobName);   // erst die geladene Seite wird gedruckt

        // Calling onPageFinished by hand plays the WebView's load-complete callback, which must
        // hand the job to PrintManager.
        schatten.getWebViewClient().onPageFinished(seite, null);   // die WebView meldet: Seite geladen
        // The job name is the heading resource filled with the unescaped inventory name.
        assertEquals(drucken.getString(R.string.inventur_drucken_ueberschrift, "Lager <Nord>"), DruckAuftrag.jobName);
    }
}
