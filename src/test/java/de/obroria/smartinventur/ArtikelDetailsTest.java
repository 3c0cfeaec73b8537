/*
 * Drives the article details screen along the app's own path with Robolectric, and checks both the
 * views and the stored article. oeffne imports an inventory with two articles and two serials for
 * the first one, then goes through the main menu, the inventory list, its context menu and the
 * article list to open the details. eingeben taps a field, types into the dialog that opens and
 * confirms it, then returns the restarted details activity; the tests take a restart as the sign
 * that the value was saved. haken and gehakt find a serial row by its text, and artikel reads the
 * stored article through DBDataSource.getArtikel so screen and database can be compared.
 */
package de.obroria.smartinventur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ArtikelDetailsTest {

    /**
     * Kept as a controller, not just the activity, so the edit test can pause, stop and restart
     * the article list afterwards.
     */
    private ActivityController<ShowArticles> artikelListe;

    private static ByteArrayInputStream datei(String inhalt) {
        return new ByteArrayInputStream(inhalt.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Tests index the returned array by column: 0 holds the EAN, 1 the ArtNr, 2 the name, 4 the EK
     * and 7 the Ist. The fixed id "1" relies on the inventory made in oeffne being the first one.
     */
    private static String[] artikel() {
        return new DBDataSource(RuntimeEnvironment.getApplication()).getArtikel("1", 1);
    }

    // Importiert eine Inventur (ohne Regal, mit Seriennummern für den Stift) und öffnet die Details
    // des ersten Artikels wie der Benutzer: Hauptmenü -> Inventuren -> Anzeigen -> Artikel antippen
    private ArtikelDetails oeffne() {
        DBDataSource ds = new DBDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        // Positions 1 to 7 map the CSV columns from EAN to VK. The 8 matches the Filiale column of
        // the header and the 0 after it gives no Regal column, which is why details_regal is GONE
        // later.
        long[] r = ds.insertInventur(new SpannableStringBuilder("Lager"),
                datei("EAN,ArtNr,Bez,WGr,Menge,EK,VK,Filiale\n4006381333931,A1,Stift,W1,3,1.5,2.5,F1\n"
                        + "12345678,A2,Block,W2,1,0.5,1,F1\n"),
                "x.csv", 1, 2, 3, 4, 5, 6, 7, ',', '"', true, 0, 8, 0, true,
                datei("EAN,Ser\n4006381333931,S1\n4006381333931,S2\n"), "s.csv");
        // r[0] is the new inventory id; artikel() and the rest of the test depend on it being 1.
        assertEquals(1, r[0]);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.invetur_anzeigen).performClick();
        ShowInventory inventuren = Robolectric.buildActivity(ShowInventory.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // A fixed AdapterContextMenuInfo for position 0 is handed to the menu item, so
        // onContextItemSelected acts on the first inventory without a long press.
        final AdapterView.AdapterContextMenuInfo zeile = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        inventuren.onContextItemSelected(new RoboMenuItem(R.id.cm_inventur_anzeigen) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return zeile;
            }
        });
        artikelListe = Robolectric.buildActivity(ShowArticles.class,
                shadowOf(inventuren).getNextStartedActivity()).setup();
        ListView liste = artikelListe.get().findViewById(R.id.artikel_line);
        // Row 0 is the Stift with EAN 4006381333931, the article that has serial numbers S1 and
        // S2.
        liste.performItemClick(liste.getChildAt(0), 0, 0);
        ArtikelDetails details = Robolectric.buildActivity(ArtikelDetails.class,
                shadowOf(artikelListe.get()).getNextStartedActivity()).setup().get();
        // die Rechteanfrage des Hauptmenüs
        shadowOf(details).clearNextStartedActivities();
        return details;
    }

    // Tippt das Feld an, gibt den Text in den Dialog ein und bestätigt. Liefert die neu gestartete
    // Details-Ansicht oder null, wenn die Ansicht nicht neu gestartet wurde.
    private static ArtikelDetails eingeben(ArtikelDetails details, int feld, String eingabe) {
        details.findViewById(feld).performClick();
        // Assumes the dialog just opened by the field's click is the latest one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is not looked up by id; it is found by walking the decor view
        // tree.
        EditText input = eingabefeld(dialog.getWindow().getDecorView());
        input.setText(eingabe);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted before the next started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return neuGestartet(details);
    }

    private static ArtikelDetails neuGestartet(ArtikelDetails details) {
        // No started intent means the screen was not relaunched, which the tests read as the input
        // being rejected.
        Intent intent = shadowOf(details).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // A relaunch must also finish the old details screen, or the test fails.
        assertTrue(details.isFinishing());
        return Robolectric.buildActivity(ArtikelDetails.class, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first EditText in tree order, or null when the subtree
     * has none; for a View that is not a ViewGroup the loop condition fails at once.
     */
    private static EditText eingabefeld(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = eingabefeld(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    // Hakt die Seriennummer in der angezeigten Liste an oder ab
    private static void haken(ArtikelDetails details, String seriennr) {
        ListView liste = details.findViewById(R.id.details_ser_line);
        // getChildAt covers only the rows the ListView has laid out, so a serial outside them is
        // not found.
        for (int i = 0; i < liste.getChildCount(); i++) {
            View zeile = liste.getChildAt(i);
            if (((TextView) zeile.findViewById(R.id.ser_item_nr)).getText().toString().equals(seriennr)) {
                zeile.findViewById(R.id.ser_item_scanned).performClick();
                return;
            }
        }
        throw new AssertionError("Seriennummer nicht angezeigt: " + seriennr);
    }

    /**
     * Boxed Boolean so null can mean not shown; assertFalse or assertTrue on null then fails with
     * a NullPointerException when unboxing, instead of passing.
     */
    private static Boolean gehakt(ArtikelDetails details, String seriennr) {
        ListView liste = details.findViewById(R.id.details_ser_line);
        for (int i = 0; i < liste.getChildCount(); i++) {
            View zeile = liste.getChildAt(i);
            if (((TextView) zeile.findViewById(R.id.ser_item_nr)).getText().toString().equals(seriennr)) {
                return ((CheckBox) zeile.findViewById(R.id.ser_item_scanned)).isChecked();
            }
        }
        return null;
    }

    @Test
    public void feldBearbeitenAusDerArtikelListe() {
        ArtikelDetails details = oeffne();
        // Felder nach den Merkmalen der Inventur: Filiale, Artikel-Nr., Warengruppe, Soll, EK, VK
        // zugeordnet, Regal nicht
        assertEquals("F1", text(details, R.id.details_filiale));
        assertEquals("A1", text(details, R.id.details_artnr));
        assertEquals("W1", text(details, R.id.details_wgr));
        assertEquals("3", text(details, R.id.details_soll));
        assertEquals("1,50 €", text(details, R.id.details_ek));
        assertEquals(View.GONE, details.findViewById(R.id.details_regal).getVisibility());
        // No change time is shown until a field has been edited; after the edit below it must
        // become visible.
        assertEquals(View.GONE, details.findViewById(R.id.details_geaendert).getVisibility());

        details = eingeben(details, R.id.details_bezeichnung, "Kuli");
        assertNotNull(details);
        assertEquals("Kuli", text(details, R.id.details_bezeichnung));
        assertEquals(View.VISIBLE, details.findViewById(R.id.details_geaendert).getVisibility());
        // Index 2 of the stored row is the name, so this proves the edit reached the database and
        // not only the view.
        assertEquals("Kuli", artikel()[2]);

        // Zurück in der Artikelliste: sie wird neu aufgebaut und zeigt den neuen Namen
        artikelListe.pause().stop().restart();
        ShowArticles neu = Robolectric.buildActivity(ShowArticles.class,
                shadowOf(artikelListe.get()).getNextStartedActivity()).setup().get();
        ListView liste = neu.findViewById(R.id.artikel_line);
        assertEquals("Kuli", ((TextView) liste.getChildAt(0).findViewById(R.id.artikel_bezeichnung)).getText().toString());
    }

    @Test
    public void abgelehnteEingabenSchreibenNichts() {
        ArtikelDetails details = oeffne();
        // EAN nur mit 8, 12 oder 13 Stellen; leere oder unveränderte Eingabe
        assertNull(eingeben(details, R.id.details_ean, "400638133"));
        assertNull(eingeben(details, R.id.details_ean, ""));
        // "A1" equals the current ArtNr, so it counts as unchanged and nothing is written.
        assertNull(eingeben(details, R.id.details_artnr, "A1"));
        assertEquals("4006381333931", text(details, R.id.details_ean));
        String[] gespeichert = artikel();
        assertEquals("4006381333931", gespeichert[0]);
        assertEquals("A1", gespeichert[1]);
        assertNull(gespeichert[9]);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void ekMitKommaWirdMitPunktGespeichert() {
        ArtikelDetails details = eingeben(oeffne(), R.id.details_ek, "1,25");
        assertNotNull(details);
        assertEquals("1.25", artikel()[4]);
        assertEquals("1,25 €", text(details, R.id.details_ek));
    }

    @Test
    public void seriennummerAnhakenZaehltNurMitZaehlung() {
        ArtikelDetails details = oeffne();
        // details_ser_info is shown while serial counting is on, which is the default, and must be
        // hidden after it is switched off below.
        assertEquals(View.VISIBLE, details.findViewById(R.id.details_ser_info).getVisibility());
        assertFalse(gehakt(details, "S1"));
        // With counting on, ticking S1 raises Ist from 0 to 1 on screen and in stored column 7;
        // the second click unticks it and brings both back to 0.
        haken(details, "S1");
        assertEquals("1", text(details, R.id.details_ist));
        assertEquals("1", artikel()[7]);
        assertEquals(View.VISIBLE, details.findViewById(R.id.details_gescannt).getVisibility());
        haken(details, "S1");
        assertEquals("0", text(details, R.id.details_ist));
        assertEquals("0", artikel()[7]);

        // Zählung über das Menü abschalten: Ist bleibt beim Anhaken stehen
        Menu menu = shadowOf(details).getOptionsMenu();
        assertTrue(menu.findItem(R.id.count_serial_yes).isChecked());
        // The menu action writes false to setting_scan_serial_count and restarts the screen, so
        // the next started intent is followed.
        menu.performIdentifierAction(R.id.count_serial_no, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(details)
                .getBoolean("setting_scan_serial_count", true));
        details = neuGestartet(details);
        assertNotNull(details);
        // The restarted screen reads the preference again, so the menu now marks "no".
        assertTrue(shadowOf(details).getOptionsMenu().findItem(R.id.count_serial_no).isChecked());
        assertEquals(View.GONE, details.findViewById(R.id.details_ser_info).getVisibility());
        // With counting off the tick is still stored, but Ist stays at 0 on screen and in the
        // database.
        haken(details, "S2");
        assertEquals("0", text(details, R.id.details_ist));
        assertEquals("0", artikel()[7]);
        // A fresh instance built from the same intent reloads the list, which shows that the tick
        // on S2 was saved.
        assertTrue(gehakt(neuGestartetOhneEingabe(details), "S2"));
    }

    /**
     * Rebuilds the details screen from its own launch intent without going through an input
     * dialog.
     */
    private static ArtikelDetails neuGestartetOhneEingabe(ArtikelDetails details) {
        return Robolectric.buildActivity(ArtikelDetails.class, details.getIntent()).setup().get();
    }

    @Test
    public void seriennummerHinzufuegen() {
        // After confirmation the screen restarts with S9 listed as ticked and Ist 1, so a newly
        // added serial counts as scanned while counting is on.
        ArtikelDetails details = eingeben(oeffne(), R.id.details_ser_add_button, "S9");
        assertNotNull(details);
        assertTrue(gehakt(details, "S9"));
        assertEquals("1", text(details, R.id.details_ist));
        assertEquals("1", artikel()[7]);
    }
}
