/*
 * Covers the inventory list screen and what its context menu leads to. That includes the article
 * list with colours, search and filters, as well as start, end, continue, reset, delete, rename
 * and statistics. importiere imports like ListImport, with a header line and fixed column
 * positions; gezaehlt then adds counts so the four DATEN articles are equal, under, over and
 * uncounted. menue taps a row and optionally one dialog entry, knopf presses a dialog button, and
 * weiter builds whatever activity was started last. zeile flattens a view tree into its visible
 * texts joined by "|", plus any solid background colour, so one string assertion can check a whole
 * screen. The last test pins what getAllArtikel's filter numbers 0 to 7 return.
 */
package de.obroria.smartinventur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class InventoryListTest {

    // EAN,ArtNr,Bez,WGr,Menge(->Soll),EK,VK; gezählt werden Stift 5 (=Soll), Heft 1 (<3), Block 7 (>2), Mappe nicht
    static final String DATEN = "4006381333931,A1,Stift,W1,5,1.5,2.5\n4006381333948,A2,Heft,W1,3,2,4\n"
            + "4006381333955,A3,Block,W2,2,1,2\n4006381333962,A4,Mappe,W2,1,3,5\n";

    MainActivity main;
    DBDataSource ds;

    @Before
    public void start() {
        // Every media source gets a 100 ms duration and no preparation delay, so the MediaPlayer
        // shadow can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // One MainActivity per test starts every navigation and serves as the context for ds.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ds = new DBDataSource(main);
    }

    // wie ListImport: Kopfzeile, Menge -> Soll (mengePos 0: ohne Soll)
    String importiere(String name, String daten, int mengePos, String serien) {
        ds.open();
        long[] r = ds.insertInventur(new SpannableStringBuilder(name),
                new ByteArrayInputStream(("EAN,ArtNr,Bez,WGr,Menge,EK,VK\n" + daten).getBytes()), "x.csv",
                1, 2, 3, 4, mengePos, 6, 7, ',', '"', true, 0, 0, 0, serien != null,
                serien == null ? null : new ByteArrayInputStream(("EAN,SerNr\n" + serien).getBytes()), "s.csv");
        // Returned as a string because the DBDataSource calls here take inventory ids as strings.
        return String.valueOf(r[0]);
    }

    String gezaehlt(String name, String serien) {
        String id = importiere(name, DATEN, 5, serien);
        // Ids 1 to 3 are taken as the first three DATEN rows, so Stift, Heft and Block get Ist 5,
        // 1 and 7, and Mappe stays uncounted.
        ds.setArtikelWert(id, 1, "Ist", "5");
        ds.setArtikelWert(id, 2, "Ist", "1");
        ds.setArtikelWert(id, 3, "Ist", "7");
        return id;
    }

    ActivityController<ShowInventory> liste() {
        main.findViewById(R.id.invetur_anzeigen).performClick();
        // Returns the controller so a test can pause and restart the list.
        return Robolectric.buildActivity(ShowInventory.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Tippt die Zeile an und im aufgehenden Kontextmenü den Eintrag itemId (0: keinen); liefert die Titel
    static List<String> menue(ShowInventory si, int zeile, int itemId) {
        ListView lv = si.findViewById(R.id.inventory_line);
        // A plain tap opens the context dialog; the row index is passed as both position and id.
        lv.performItemClick(lv.getChildAt(zeile), zeile, zeile);
        ListView m = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titel = new ArrayList<>();
        for (int i = 0; i < m.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) m.getAdapter().getItem(i);
            titel.add(item.getTitle().toString());
            // An itemId of 0 matches no entry, so all titles are collected without a click;
            // otherwise collecting stops at the clicked entry.
            if (item.getItemId() == itemId) {
                m.performItemClick(null, i, i);
                idle();
                return titel;
            }
        }
        return titel;
    }

    static void knopf(int welcher) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(welcher).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T weiter(Activity a) throws Exception {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The class comes from the started intent, so a caller expecting another type gets a
        // ClassCastException at the assignment.
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    // Sichtbare Texte mit "|" verbunden, dahinter die Hintergrundfarbe
    static String zeile(View v) {
        // Hidden or gone views add nothing, which is how the tests see that a column is left out.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += zeile(((ViewGroup) v).getChildAt(i));
        }
        // Only a ColorDrawable background is added, as hex after its children's texts; a TextView
        // returns earlier, so its own background never shows up.
        return v.getBackground() instanceof ColorDrawable
                ? s + Integer.toHexString(((ColorDrawable) v.getBackground()).getColor()) : s;
    }

    static TreeSet<String> zeilen(ListView lv) {
        TreeSet<String> z = new TreeSet<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with a null convertView builds every row, not only the visible ones; the
            // TreeSet sorts them and merges identical rows.
            z.add(zeile(lv.getAdapter().getView(i, null, lv)));
        }
        return z;
    }

    @Test
    public void listeZeigtInventurenUndMenueJeZustand() {
        importiere("Lager", DATEN, 5, null);
        String gestartet = importiere("Laden", DATEN, 5, null);
        String beendet = importiere("Keller", DATEN, 5, null);
        ds.setInventoryDate(gestartet, "inventur_start");
        ds.setInventoryDate(beendet, "inventur_start");
        ds.setInventoryDate(beendet, "inventur_ende");
        List<InventurListe> inv = ds.getAllInventuren();
        ShowInventory si = liste().get();

        // No start date shows "noch nicht gestartet"; a start without an end adds "noch nicht
        // beendet".
        assertEquals("Inventuren|Erstellt|Beschreibung|" + inv.get(0).getDate() + "|Lager|noch nicht gestartet|"
                + inv.get(1).getDate() + "|Laden|gestartet: " + inv.get(1).getInventurstart() + "|noch nicht beendet|"
                + inv.get(2).getDate() + "|Keller|gestartet: " + inv.get(2).getInventurstart()
                + "|beendet: " + inv.get(2).getInventurend() + "|", zeile(si.findViewById(android.R.id.content)));

        // The menu depends on the state: reset and end appear only while an inventory is started
        // but not finished, and a finished one offers continue instead of start.
        assertEquals(List.of("Artikel anzeigen", "Inventur starten", "Statistik", "Umbenennen", "Löschen"),
                menue(si, 0, 0));
        assertEquals(List.of("Artikel anzeigen", "Inventur fortsetzen", "Inventur beenden", "Statistik",
                "Umbenennen", "Zurücksetzen", "Löschen"), menue(si, 1, 0));
        assertEquals(List.of("Artikel anzeigen", "Inventur fortsetzen", "Statistik", "Umbenennen", "Löschen"),
                menue(si, 2, 0));
    }

    @Test
    public void anzeigenZeigtArtikelMitFarbenSucheUndFilter() throws Exception {
        String id = gezaehlt("Lager", null);
        // mengePos 0 imports without Soll, so the empty Menge field is not read.
        importiere("Ohne Soll", "4006381333931,A1,Stift,W1,,1.5,2.5\n", 0, null);
        ShowInventory si = liste().get();

        menue(si, 0, R.id.cm_inventur_anzeigen);
        ShowArticles sa = weiter(si);
        ListView lv = sa.findViewById(R.id.artikel_line);
        // The "\n" joins EAN and article number in one cell, in the header and in each row.
        assertTrue(zeile(sa.findViewById(android.R.id.content)).startsWith("Lager|EAN\nArtikel-Nr.|Bezeichnung|Soll|Ist|"));
        // Farben, die MainActivity beim ersten Start ablegt
        assertEquals(new TreeSet<>(List.of("4006381333931\nA1|Stift|5|5|cc67cc00",
                "4006381333948\nA2|Heft|3|1|cc7189e5", "4006381333955\nA3|Block|2|7|ccdb4e5c",
                "4006381333962\nA4|Mappe|1|0|ccffffff")), zeilen(lv));

        Menu menu = shadowOf(sa).getOptionsMenu();
        assertTrue(menu.findItem(R.id.filtermenu_false_stock).isVisible() && !menu.findItem(R.id.filtermenu_wgr).isVisible()
                && !menu.findItem(R.id.filtermenu_store).isVisible() && !menu.findItem(R.id.filtermenu_rack).isVisible());
        assertTrue(menu.findItem(R.id.filtermenu_all).isChecked());
        // Less stock keeps Heft (1 < 3) and Mappe (0 < 1), so two rows remain.
        shadowOf(sa).clickMenuItem(R.id.filtermenu_less_stock);
        idle();
        assertEquals(2, zeilen(lv).size());
        // The checked mark is set when the menu is prepared, so that is called by hand before
        // reading it.
        sa.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.filtermenu_less_stock).isChecked());

        View suchzeile = sa.findViewById(R.id.search_line);
        assertEquals(View.GONE, suchzeile.getVisibility());
        sa.findViewById(R.id.search_button).performClick();
        assertEquals(View.VISIBLE, suchzeile.getVisibility());
        ((EditText) sa.findViewById(R.id.search_eingabe)).setText("Heft");
        idle();
        // Searching "Heft" inside the less-stock filter leaves one row.
        assertEquals("[4006381333948\nA2|Heft|3|1|cc7189e5]", zeilen(lv).toString());
        sa.findViewById(R.id.search_clear).performClick();
        idle();
        assertEquals("", ((EditText) sa.findViewById(R.id.search_eingabe)).getText().toString());
        // After clearing the search, the filter's two rows come back, not all four.
        assertEquals(2, lv.getCount());   // der gewählte Filter gilt auch für die Suche
        sa.findViewById(R.id.search_button).performClick();
        assertEquals(View.GONE, suchzeile.getVisibility());

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        ArtikelDetails details = weiter(sa);
        assertEquals(id, details.getIntent().getStringExtra("inventurId"));
        // The details screen gets the inventory id as a string extra and the article id as an int
        // extra.
        assertEquals(((ArtikelListe) lv.getItemAtPosition(0)).getId(), details.getIntent().getIntExtra("artikelId", -1));

        // ohne Soll: keine Soll-Spalte, keine Farben
        menue(si, 1, R.id.cm_inventur_anzeigen);
        // Without Soll the Soll header is blank, rows have no Soll cell and no colour, and an
        // uncounted Ist shows as 0.
        assertEquals("Ohne Soll|EAN\nArtikel-Nr.|Bezeichnung||Ist|4006381333931\nA1|Stift|0|",
                zeile(weiter(si).findViewById(android.R.id.content)));
    }

    @Test
    public void startenBeendenFortsetzen() throws Exception {
        importiere("Lager", DATEN, 5, null);
        ActivityController<ShowInventory> c = liste();
        ShowInventory si = c.get();
        ListView lv = si.findViewById(R.id.inventory_line);

        menue(si, 0, R.id.cm_inventur_starten);
        ScanArtikel scan = weiter(si);
        assertEquals("start", scan.getIntent().getStringExtra("inventoryAction"));
        // Coming back from ScanArtikel is played by pausing and restarting the list; the row then
        // shows the saved start date.
        c.pause().stop().restart().resume();
        idle();
        String start = ds.getAllInventuren().get(0).getInventurstart();
        assertTrue(zeile(lv.getChildAt(0)).endsWith("|gestartet: " + start + "|noch nicht beendet|"));

        menue(si, 0, R.id.cm_inventur_beenden);
        String ende = ds.getAllInventuren().get(0).getInventurend();
        assertTrue(zeile(lv.getChildAt(0)).endsWith("|beendet: " + ende + "|"));

        // Continuing a finished inventory asks first; only the positive button clears the end date
        // and starts ScanArtikel with "continue".
        menue(si, 0, R.id.cm_inventur_fortsetzen);
        assertTrue(zeile(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Inventur fortsetzen|"));
        knopf(DialogInterface.BUTTON_POSITIVE);
        assertNull(ds.getAllInventuren().get(0).getInventurend());
        Intent weiterZaehlen = shadowOf(si).getNextStartedActivity();
        assertEquals(ScanArtikel.class.getName(), weiterZaehlen.getComponent().getClassName());
        assertEquals("continue", weiterZaehlen.getStringExtra("inventoryAction"));
    }

    @Test
    public void zuruecksetzenLeertZaehlungenOhneArtikelFehler() {
        String id = gezaehlt("Lager", null);
        // An inventory with no articles; resetting it must show an error dialog and keep its start
        // date.
        String leer = importiere("Leer", "", 5, null);
        ds.setInventoryDate(id, "inventur_start");
        ds.setInventoryDate(leer, "inventur_start");
        ShowInventory si = liste().get();

        menue(si, 0, R.id.cm_inventur_reset);
        knopf(DialogInterface.BUTTON_POSITIVE);
        // Filter 5 lists counted articles, so none remain after the reset.
        assertEquals(0, ds.getAllArtikel(id, 5, null, null).size());    // nichts mehr gezählt
        assertEquals(4, ds.getAllArtikel(id, 1, null, null).size());    // Ist 0 überall unter Soll
        assertTrue(zeile(si.findViewById(R.id.inventory_line)).contains("|Lager|noch nicht gestartet|"));

        menue(si, 1, R.id.cm_inventur_reset);
        knopf(DialogInterface.BUTTON_POSITIVE);
        assertTrue(zeile(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Fehler|Die Inventur konnte nicht zurückgesetzt werden.|"));
        assertTrue(ds.getAllInventuren().get(1).getInventurstart() != null);
    }

    @Test
    public void loeschenEntferntInventurUndTabelle() {
        String id = gezaehlt("Lager", null);
        importiere("Laden", DATEN, 5, null);
        ShowInventory si = liste().get();

        menue(si, 0, R.id.cm_inventur_loeschen);
        knopf(DialogInterface.BUTTON_POSITIVE);
        // No articles are left under the deleted id, and the list shows only Laden.
        assertEquals(0, ds.getAnzahlArtikel(id));
        assertTrue(zeile(si.findViewById(R.id.inventory_line)).matches("[^|]*\\|Laden\\|[^|]*\\|"));
    }

    @Test
    public void umbenennenSchreibtNurNeueNamen() throws Exception {
        importiere("Lager", DATEN, 5, null);
        ShowInventory si = liste().get();

        menue(si, 0, R.id.cm_inventur_umbenennen);
        // An empty name is ignored and the list stays open; a new name is written and the list
        // restarts itself.
        knopf(DialogInterface.BUTTON_POSITIVE);        // leer: nichts geschrieben
        assertFalse(si.isFinishing());
        menue(si, 0, R.id.cm_inventur_umbenennen);
        ((EditText) ShadowDialog.getLatestDialog().getCurrentFocus()).setText("Keller");
        knopf(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Keller", ds.getAllInventuren().get(0).getDescription());
        assertTrue(si.isFinishing());
        assertTrue(zeile(weiter(si).findViewById(R.id.inventory_line)).contains("|Keller|"));
    }

    @Test
    public void statistikZeigtZahlenUndWarenwerte() throws Exception {
        String id = gezaehlt("Lager", "4006381333931,S1\n4006381333931,S2\n4006381333948,S3\n");
        // S1 is ticked with counting off, so the Ist values set by gezaehlt stay as they are.
        DBDataSource.setSerienNrStatus(id, "S1", "4006381333931", "", 0, true, false);
        // S9 is added to article 2 as a further serial, which makes four serials in total.
        ds.addSerienNr(id, 2, "S9", "4006381333948", "", 0, false);
        ds.setInventoryDate(id, "inventur_start");
        ShowInventory si = liste().get();

        menue(si, 0, R.id.cm_inventur_statisktik);
        InventurStatistik st = weiter(si);
        String start = ds.getAllInventuren().get(0).getInventurstart();
        // Worked values: Ist EK 5×1.5 + 1×2 + 7×1 = 16.50 and VK 5×2.5 + 1×4 + 7×2 = 30.50. Soll
        // EK 5×1.5 + 3×2 + 2×1 + 1×3 = 18.50 and VK 12.5 + 12 + 4 + 5 = 33.50. Plus stock is
        // Block, minus is Heft and Mappe, and correct is Stift.
        assertEquals("Statistik: Lager|Gestartet:|" + start + "|Beendet:|nicht beendet|"
                + "Artikel|Gesamt:|4|Gezählt:|3|Nicht gezählt:|1|Plusbestand:|1|Minusbestand:|2|Korrekter Bestand:|1|"
                + "Warenwert|Ist:|EK 16,50 €|VK 30,50 €|Soll:|EK 18,50 €|VK 33,50 €|"
                + "Seriennummern|Artikel mit Seriennummern:|2|Seriennummern gesamt:|4|Seriennummern gezählt:|2|"
                + "Seriennummern erfasst:|1|", zeile(st.findViewById(android.R.id.content)));
    }

    @Test
    public void filterNummernVonGetAllArtikel() {
        String id = gezaehlt("Lager", null);
        // The table pins the filters for this data: 0 all, 1 below Soll, 2 above it, 3 equal, 4
        // uncounted, 5 counted, 6 not equal, and 7 returns nothing here.
        String[] erwartet = {"[Stift, Heft, Block, Mappe]", "[Heft, Mappe]", "[Block]", "[Stift]", "[Mappe]",
                "[Stift, Heft, Block]", "[Heft, Block, Mappe]", "[]"};
        for (int filter = 0; filter <= 7; filter++) {
            List<String> namen = new ArrayList<>();
            for (ArtikelListe a : ds.getAllArtikel(id, filter, "rowid", "")) {
                namen.add(a.getBezeichnung());
            }
            assertEquals("Filter " + filter, erwartet[filter], namen.toString());
        }
    }
}
