/*
 * Robolectric tests of the ScanArtikel counting screen. Each test stores a list directly with
 * `DBDataSource.insertInventur`, then reaches the screen like a user through the main menu,
 * ShowInventory and its context menu. It types codes or delivers a camera result and reads the Ist
 * column from the screen's list adapter. Preferences written inside a test (autocount, autoadd,
 * scan_serial) decide whether a scan counts +1, opens a quantity dialog or adds unknown codes.
 * Dialogs are found with ShadowDialog and confirmed through their positive button.
 */
package de.obroria.smartinventur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ScanArtikelTest {

    private Context ctx;
    private SharedPreferences prefs;
    private DBDataSource ds;

    // Zwei Artikel mit Sollmenge, ohne Artikelnummern: Codes müssen 8, 12 oder 13 Zeichen haben.
    private static final String LISTE = "EAN,Bezeichnung,Menge\n4006381333931,Schraube,5\n96385074,Mutter,2\n";

    @Before
    public void setUp() {
        // Every media source gets a 100 ms duration and no preparation delay, so the sounds the
        // screen plays can run under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        ds = new DBDataSource(ctx);
    }

    /**
     * The column positions follow the CSV headers used here. Without ArtNr the layout is EAN 1,
     * name 2, quantity 3. With artnrPos 2 it is EAN 1, ArtNr 2, name 3, quantity 4. A serial
     * stream is passed only when one is given. Element 0 of the result is the new inventory's id,
     * which `starte` looks up.
     */
    private String importiere(String csv, int artnrPos, String serien) {
        ds.open();
        long[] r = ds.insertInventur(new SpannableStringBuilder("Lager"), strom(csv), "x.csv", 1, artnrPos,
                artnrPos == 0 ? 2 : 3, 0, artnrPos == 0 ? 3 : 4, 0, 0, ',', '"', true, 0, 0, 0,
                serien != null, serien == null ? null : strom(serien), "s.csv");
        return String.valueOf(r[0]);
    }

    private static InputStream strom(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    // Wie der Nutzer: Hauptmenü -> Inventuren -> Eintrag -> "Inventur starten".
    private ScanArtikel starte(String inventurId) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.invetur_anzeigen).performClick();
        ShowInventory liste = Robolectric.buildActivity(ShowInventory.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = liste.findViewById(R.id.inventory_line);
        int pos = 0;
        // The loop walks the list until the id matches, so the inventory must already be listed.
        while (!((InventurListe) lv.getItemAtPosition(pos)).getId().equals(inventurId)) {
            pos++;
        }
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos, 0);
        // The subclass hands back the menu info carrying the list position, which
        // `onContextItemSelected` reads to know which inventory to start.
        assertTrue(liste.onContextItemSelected(new RoboMenuItem(R.id.cm_inventur_starten) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        }));
        return neuGestartet(liste);
    }

    private static ScanArtikel neuGestartet(Activity von) {
        Intent i = shadowOf(von).getNextStartedActivity();
        assertEquals(ScanArtikel.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ScanArtikel.class, i).setup().get();
    }

    private static void tippe(Activity scan, String code) {
        EditText feld = scan.findViewById(R.id.artikel_ean_scan_eingabe);
        feld.setText(code);
        // The Done action submits the typed code as a confirmed entry, and idling the looper lets
        // the resulting update finish.
        feld.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Ist des Codes, wie die Liste des Bildschirms ihn zeigt; null wenn der Artikel nicht gelistet ist.
    private static String ist(Activity scan, String code) {
        ListView lv = scan.findViewById(R.id.artikel_line);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            ArtikelListe a = (ArtikelListe) lv.getAdapter().getItem(i);
            if (code.equals(a.getEan()) || code.equals(a.getArtnr())) {
                // The row view is built from the adapter to read the text as displayed. A null
                // result means the article is filtered out or absent.
                View zeile = lv.getAdapter().getView(i, null, lv);
                return ((TextView) zeile.findViewById(R.id.artikel_ist)).getText().toString();
            }
        }
        return null;
    }

    private static void ok(Dialog d, String eingabe) {
        if (eingabe != null) {
            // When the dialog has no text field, `erstesFeld` returns null, so callers pass null
            // to press OK without typing anything.
            erstesFeld(d.getWindow().getDecorView()).setText(eingabe);
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This is a depth-first search that returns the first EditText in the view tree.
     */
    private static EditText erstesFeld(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = erstesFeld(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    // Die Aufgabe: Inventur aus der Liste starten, Codes eintippen und bestätigen, Ist in der Liste folgt.
    @Test
    public void getippteCodesZaehlenIstHoch() {
        String id = importiere(LISTE, 0, null);
        ScanArtikel scan = starte(id);
        assertEquals("0", ist(scan, "4006381333931"));
        tippe(scan, "4006381333931");
        // Ein gewählter Filter gilt auch nach dem nächsten Zählen.
        shadowOf(scan).clickMenuItem(R.id.filtermenu_not_scanned);
        assertNull(ist(scan, "4006381333931"));
        tippe(scan, "96385074");
        assertNull(ist(scan, "4006381333931"));
        shadowOf(scan).clickMenuItem(R.id.filtermenu_all);
        tippe(scan, "4006381333931");
        // 4006381333931 was typed twice and 96385074 once, which gives 2 and 1.
        assertEquals("2", ist(scan, "4006381333931"));
        assertEquals("1", ist(scan, "96385074"));
        // With default settings each entry counts +1 without any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ohneAutocountFragtDerDialogDieAnzahl() {
        prefs.edit().putBoolean("setting_autocount", false).commit();
        ScanArtikel scan = starte(importiere(LISTE, 0, null));
        tippe(scan, "4006381333931");
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d.findViewById(R.id.input_anzahl));
        ok(d, "7");
        assertEquals("7", ist(scan, "4006381333931"));
        // über 10000 wird nichts gespeichert
        tippe(scan, "4006381333931");
        // A quantity above 10000 is not saved, so the earlier 7 remains.
        ok(ShadowDialog.getLatestDialog(), "10001");
        assertEquals("7", ist(scan, "4006381333931"));
        // ein einzelnes Minus ist keine Zahl: nichts gespeichert, kein Absturz
        tippe(scan, "4006381333931");
        ok(ShadowDialog.getLatestDialog(), "-");
        assertEquals("7", ist(scan, "4006381333931"));
    }

    // Importierte Inventur: abgelehnt; selbst erstellte Inventur oder setting_autoadd: als "Neuer Artikel" angelegt.
    @Test
    public void unbekannterCodeNurInAppInventurOderMitAutoadd() {
        ScanArtikel scan = starte(importiere(LISTE, 0, null));
        tippe(scan, "4012345678901");
        assertNull(ist(scan, "4012345678901"));
        ds.open();
        // A null stream creates an empty inventory made in the app, and unknown codes are accepted
        // there.
        long leer = ds.insertInventur(new SpannableStringBuilder("Neu"), null, "", 0, 0, 0, 0, 0, 0, 0,
                ',', '"', false, 1, 0, 0, false, null, "")[0];
        scan = starte(String.valueOf(leer));
        tippe(scan, "4012345678901");
        assertEquals("1", ist(scan, "4012345678901"));
        // An article added this way gets the `scan_new` string as its name.
        assertEquals(ctx.getString(R.string.scan_new), ds.getArtikelName(String.valueOf(leer), "4012345678901")[2]);
        prefs.edit().putBoolean("setting_autoadd", true).commit();
        scan = starte(importiere(LISTE, 0, null));
        tippe(scan, "4012345678901");
        assertEquals("1", ist(scan, "4012345678901"));
    }

    @Test
    public void filialeAusDemMenueGiltFuerNeueArtikel() {
        prefs.edit().putBoolean("setting_autoadd", true).commit();
        String id = importiere("EAN,Bezeichnung,Menge,Filiale\n4006381333931,Schraube,5,F1\n", 0, null);
        ScanArtikel scan = starte(id);
        shadowOf(scan).clickMenuItem(R.id.filtermenu_store);
        ok(ShadowDialog.getLatestDialog(), "F2");
        // Choosing a store restarts the screen, so the new instance is taken from the started
        // intent.
        scan = neuGestartet(scan);
        tippe(scan, "4012345678901");
        assertEquals("1", ist(scan, "4012345678901"));
        // The article added after choosing the store carries "F2", not the list's "F1".
        assertEquals("F2", ds.getAllArtikel(id, 0, null, "4012345678901").get(0).getStore());
    }

    @Test
    public void falscheLaengeNurMitArtikelnummern() {
        String id = importiere(LISTE, 0, null);
        ScanArtikel scan = starte(id);
        // The 14-character and 4-character codes are ignored when the list has no ArtNr column:
        // Ist stays 0 and the article count stays 2.
        tippe(scan, "40063813339312");
        tippe(scan, "4006");
        assertEquals("0", ist(scan, "4006381333931"));
        assertEquals(2, ds.getAnzahlArtikel(id));
        scan = starte(importiere("EAN,ArtNr,Bezeichnung,Menge\n4006381333931,A-17,Schraube,5\n", 2, null));
        // When the list has ArtNr, a code of any length is matched against it.
        tippe(scan, "A-17");
        assertEquals("1", ist(scan, "A-17"));
    }

    // Bei 200 Artikeln kein neuer mehr (Hinweisdialog), in beiden Zählarten und per Kamera; bekannte zählen weiter.
    @Test
    public void limitVon200Artikeln() {
        StringBuilder csv = new StringBuilder("EAN,Bezeichnung,Menge\n");
        for (int i = 0; i < 200; i++) {
            // The codes run from 10000000 to 10000199, all 8 digits, so each is a valid length.
            csv.append(10000000 + i).append(",Artikel ").append(i).append(",1\n");
        }
        String id = importiere(csv.toString(), 0, null);
        prefs.edit().putBoolean("setting_autoadd", true).commit();
        ScanArtikel scan = starte(id);
        tippe(scan, "4012345678901");
        Dialog d = ShadowDialog.getLatestDialog();
        // Even with autoadd on, the 201st article is refused with a notice.
        assertTrue(d.isShowing());
        assertEquals(200, ds.getAnzahlArtikel(id));
        d.dismiss();
        // A known code still counts while the list is full.
        tippe(scan, "10000007");
        assertEquals("1", ist(scan, "10000007"));
        prefs.edit().putBoolean("setting_autocount", false).commit();
        scan = starte(id);
        tippe(scan, "4012345678901");
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Without autocount the notice replaces the quantity dialog, so no quantity field is
        // shown.
        assertNull(d.findViewById(R.id.input_anzahl));
        assertEquals(200, ds.getAnzahlArtikel(id));
        d.dismiss();
        // The camera path keeps the limit too.
        kamera(scan, "4012345678901");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.input_anzahl));
        assertEquals(200, ds.getAnzahlArtikel(id));
    }

    // Eine Seriennummer zählt ihren Artikel einmal; dieselbe Nummer noch einmal ändert nichts.
    @Test
    public void seriennummerZaehltIhrenArtikel() {
        prefs.edit().putBoolean("setting_scan_serial", true).commit();
        ScanArtikel scan = starte(importiere(LISTE, 0, "EAN,SerienNr\n4006381333931,SN-1\n"));
        // The typed serial is resolved to its article, which is counted.
        tippe(scan, "SN-1");
        assertEquals("1", ist(scan, "4006381333931"));
        // Scanning the same serial again leaves the count at 1.
        tippe(scan, "SN-1");
        assertEquals("1", ist(scan, "4006381333931"));
    }

    // Das Symbol startet ZXing; das Ergebnis zählt +1 bzw. öffnet nach Neustart den Anzahl-Dialog.
    @Test
    public void kameraErgebnisZaehlt() {
        ScanArtikel scan = starte(importiere(LISTE, 0, null));
        // The camera path counts +1 just like typing when autocount is on.
        kamera(scan, "4006381333931");
        assertEquals("1", ist(scan, "4006381333931"));
        prefs.edit().putBoolean("setting_autocount", false).commit();
        scan = starte(importiere(LISTE, 0, null));
        kamera(scan, "4006381333931");
        // Without autocount, the camera result restarts ScanArtikel, and the new instance opens
        // the quantity dialog.
        ActivityController<ScanArtikel> neu = Robolectric.buildActivity(ScanArtikel.class,
                shadowOf(scan).getNextStartedActivity()).setup();
        ok(ShadowDialog.getLatestDialog(), "3");
        assertEquals("3", ist(neu.get(), "4006381333931"));
        // App verlassen und zurück: der schon gezählte Scan wird nicht noch einmal angeboten
        neu.pause().stop().restart();
        ScanArtikel wieder = neuGestartet(neu.get());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3", ist(wieder, "4006381333931"));
    }

    private static void kamera(ScanArtikel scan, String code) {
        scan.findViewById(R.id.artikel_ean_scan_icon).performClick();
        // The icon must start the ZXing CaptureActivity for a result.
        Intent i = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
        shadowOf(scan).receiveResult(i, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
