/*
 * Shows a read-only statistics screen for one inventory. onCreate reads the inventory identifier
 * and option flags from the launching intent's extras and the currency symbol from the default
 * shared preferences. It then asks DBDataSource for counts and stock values and writes them into
 * the layout's text views. Each section (dates, product counts, comparison with target stock,
 * stock value, serial numbers) is either filled or hidden with GONE, depending on those flags and
 * on whether the queried value exists. roundTwoDecimals formats the value strings for display, and
 * the action bar's up arrow leaves the screen.
 */
package de.obroria.smartinventur;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

///////////////////////////////////////////////////////////////////////
// InventurStatistik: Zeigen der InventurStatistik.
// =====================================================================
///////////////////////////////////////////////////////////////////////
public class InventurStatistik extends AppCompatActivity {
    /**
     * Log tag, the simple class name.
     */
    private final static String TAG = InventurStatistik.class.getSimpleName();
    DBDataSource dataSource = null;                                         // Datenbank
    /**
     * Currency suffix for the value lines; the euro sign is only the initial value, since onCreate
     * replaces it with the "setting_waehrung" preference.
     */
    String waehrung = "\u20AC";

    /**
     * Locale captured when the activity object is built; roundTwoDecimals uses it only as the base
     * for its format symbols and then overrides both separators.
     */
    Locale currentLocale = Locale.getDefault();

    ///////////////////////////////////////////////////////////////////////
    // onCreate: Wird beim Start der Activity aufgerufen.
    ///////////////////////////////////////////////////////////////////////

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG,"=== Statistik gestartet");
        // Created before any query below; every count and value shown in onCreate comes from this
        // instance.
        dataSource = new DBDataSource(this);                                // Datenquelle

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this) ;

        // Falls back to the euro sign when the preference has never been stored.
        waehrung = sharedPref.getString("setting_waehrung", "\u20AC");

        // getExtras is dereferenced directly below, so this screen relies on being started with an
        // intent that carries extras.
        Bundle extras = getIntent().getExtras();                     // Extras aktuelle Activity
        // Keys must match the sender exactly, e.g. "invetoryId" as ListExport writes it; getString
        // yields null and getInt yields 0 for an absent key, so a missing flag behaves like a
        // disabled option.
        String inventoryId = extras.getString("invetoryId");                // ID der Inventur
        String inventoryDescription = extras.getString("inventoryDescription"); // Beschreibung Inventur
        String inventoryStart = extras.getString("inventoryStart");         // Beginn Inventur
        String inventoryEnde = extras.getString("inventoryEnde");           // Ende Inventur
        int inventoryWgr = extras.getInt("inventoryWgr");                   // Warengruppe Inventur
        int inventorySoll = extras.getInt("inventorySoll");                 // Sollbestände Inventur
        int inventoryEK = extras.getInt("inventoryEK");                     // EK vorhanden
        int inventoryVK = extras.getInt("inventoryVK");                     // VK enthalten
        int inventoryHasSer = extras.getInt("inventuryHasSer");             // Seriennummern vorhanden

        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.inventory_statistik);                       // Layout setzen
        // Shows the up arrow; its click arrives in onOptionsItemSelected as android.R.id.home.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tv;
        TextView tv2;

        tv = findViewById(R.id.statistik_header);
        // The description is passed as a format argument into the heading string.
        tv.setText(getString(R.string.statistik_ueberschrift, inventoryDescription));

        tv = findViewById(R.id.statistik_gestartet_text);
        TextView tvGestartet = findViewById(R.id.statistik_gestartet_wert);

        tv.setText(R.string.statistik_gestartet);

        tv = findViewById(R.id.statistik_beendet_text);
        tv2 = findViewById(R.id.statistik_beendet_wert);

        // Three cases: without a start date the "not started" text is shown and the end label and
        // value are hidden; a start without an end shows the "not finished" text; when both exist,
        // both dates are shown as received.
        if (inventoryStart != null) {
            tvGestartet.setText(inventoryStart);
            tv.setText(R.string.statistik_beendet);
            if (inventoryEnde != null) {
                tv2.setText(inventoryEnde);
            } else {
                tv2.setText(getString(R.string.statistik_nicht_beendet));
            }
        } else {
            tvGestartet.setText(getString(R.string.statistik_nicht_gestartet));
            tv.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
        }

        tv = findViewById(R.id.statistik_produkte_text);
        tv.setText(getString(R.string.statistik_produkte));

        tv = findViewById(R.id.statistik_gesamt_text);
        tv2 = findViewById(R.id.statistik_gesamt_wert);
        tv.setText(getString(R.string.statistik_produkte_gesamt));
        // Total number of articles of this inventory, shown as a plain number.
        tv2.setText(String.valueOf(dataSource.getAnzahlArtikel(inventoryId)));

        tv = findViewById(R.id.statistik_gescannt_text);
        tv2 = findViewById(R.id.statistik_gescannt_wert);
        tv.setText(getString(R.string.statistik_produkte_gescannt));
        // getAnzahlGescannt receives a condition on the article columns; this count and the next
        // one use "scanned is not null" and "scanned is null", which are exact complements on that
        // column.
        tv2.setText(String.valueOf(dataSource.getAnzahlGescannt(inventoryId, "scanned is not null")));

        tv = findViewById(R.id.statistik_ngescannt_text);
        tv2 = findViewById(R.id.statistik_ngescannt_wert);
        tv.setText(getString(R.string.statistik_produkte_nicht_gescannt));
        tv2.setText(String.valueOf(dataSource.getAnzahlGescannt(inventoryId, "scanned is null")));

        TextView tv3 = findViewById(R.id.statistik_plusbestand_text);
        TextView tv4 = findViewById(R.id.statistik_plusbestand_wert);
        TextView tv5 = findViewById(R.id.statistik_minusbestand_text);
        TextView tv6 = findViewById(R.id.statistik_minusbestand_wert);
        TextView tv7 = findViewById(R.id.statistik_korrbestand_text);
        TextView tv8 = findViewById(R.id.statistik_korrbestand_wert);

        // The comparison block appears only when the target-stock flag is 1. Over: ist above soll,
        // or a positive ist with no soll. Under: ist below soll among scanned articles, plus every
        // unscanned article. Correct: ist equal to soll. Example: ist 5 with soll null counts as
        // over, and an unscanned article with soll 3 counts as under.
        if (inventorySoll == 1) {
            tv3.setText(getString(R.string.statistik_produkte_plusbestand));
            tv4.setText(String.valueOf(dataSource.getAnzahlGescannt(inventoryId, "((ist > soll) or ((ist > 0) and (soll is null)))")));
            tv5.setText(getString(R.string.statistik_produkte_minusbestand));
            tv6.setText(String.valueOf(dataSource.getAnzahlGescannt(inventoryId, "(((ist < soll) and (scanned is not null)) or (scanned is null))")));
            tv7.setText(getString(R.string.statistik_produkte_korrekter_bestand));
            tv8.setText(String.valueOf(dataSource.getAnzahlGescannt(inventoryId, "ist = soll")));
        } else {
            tv3.setVisibility(View.GONE);
            tv4.setVisibility(View.GONE);
            tv5.setVisibility(View.GONE);
            tv6.setVisibility(View.GONE);
            tv7.setVisibility(View.GONE);
            tv8.setVisibility(View.GONE);
        }

        TextView tw1 = findViewById(R.id.statistik_warenwert_text);
        tw1.setText(getString(R.string.statistik_warenwert));
        TextView tw1_1 = findViewById(R.id.statistik_warenwert_ist_ek_text);
        TextView tw1_2 = findViewById(R.id.statistik_warenwert_ist_ek_wert);
        TextView tw2_1 = findViewById(R.id.statistik_warenwert_ist_vk_text);
        TextView tw2_2 = findViewById(R.id.statistik_warenwert_ist_vk_wert);
        TextView tw3_1 = findViewById(R.id.statistik_warenwert_soll_ek_text);
        TextView tw3_2 = findViewById(R.id.statistik_warenwert_soll_ek_wert);
        TextView tw4_1 = findViewById(R.id.statistik_warenwert_soll_vk_text);
        TextView tw4_2 = findViewById(R.id.statistik_warenwert_soll_vk_wert);
        // null here means either that the value was not requested or that no value came back; each
        // flag must be 1 for its fetch, and the target values also need the target-stock flag.
        String warenwertIstEk = null;
        String warenwertIstVk = null;
        String warenwertSollEk = null;
        String warenwertSollVk = null;

        if (inventoryEK == 1) {
            warenwertIstEk = dataSource.getWarenwert(inventoryId, "EK", "Ist");
            if (inventorySoll == 1) {
                warenwertSollEk = dataSource.getWarenwert(inventoryId, "EK", "Soll");
            }
        }
        if (inventoryVK == 1) {
            warenwertIstVk = dataSource.getWarenwert(inventoryId, "VK", "Ist");
            if (inventorySoll == 1) {
                warenwertSollVk = dataSource.getWarenwert(inventoryId, "VK", "Soll");
            }
        }

        // If nothing was fetched, or every fetch returned null, the whole value block disappears,
        // heading included.
        if (warenwertIstEk == null && warenwertIstVk == null && warenwertSollEk == null && warenwertSollVk == null) {
            tw1.setVisibility(View.GONE);
            tw1_1.setVisibility(View.GONE);
            tw1_2.setVisibility(View.GONE);
            tw2_1.setVisibility(View.GONE);
            tw2_2.setVisibility(View.GONE);
            tw3_1.setVisibility(View.GONE);
            tw3_2.setVisibility(View.GONE);
            tw4_1.setVisibility(View.GONE);
            tw4_2.setVisibility(View.GONE);
        } else {
            // Rows come in pairs that share a label. When the first row of a pair shows its "Ist"
            // or "Soll" label, the second row's label is set INVISIBLE, so the text is not
            // repeated but the column keeps its width. Example: with EK and VK both 1 and both
            // actual values present, the rows read "Ist | EK …" and "(blank) | VK …".
            if (inventoryEK == 1) {
                tw1_1.setText(R.string.statistik_warenwert_ist);
                if (warenwertIstEk != null) {
                    // Value line made of the EK label, the number from roundTwoDecimals and the
                    // currency; "1234.5" with "€" ends as "… 1.234,50 €".
                    tw1_2.setText(getString(R.string.statistik_warenwert_ek) + " " + roundTwoDecimals(warenwertIstEk) + " " + waehrung);
                    tw2_1.setVisibility(View.INVISIBLE);
                } else {
                    tw1_1.setVisibility(View.GONE);
                    tw1_2.setVisibility(View.GONE);
                }
            } else {
                tw1_1.setVisibility(View.GONE);
                tw1_2.setVisibility(View.GONE);
            }

            if (inventoryVK == 1) {
                // Without an actual EK value, the VK row shows the visible "Ist" label itself.
                if (warenwertIstEk == null) {
                    tw2_1.setVisibility(View.VISIBLE);
                }
                tw2_1.setText(R.string.statistik_warenwert_ist);
                if (warenwertIstVk != null) {
                    tw2_2.setText(getString(R.string.statistik_warenwert_vk) + " " + roundTwoDecimals(warenwertIstVk) + " " + waehrung);
                } else {
                    tw2_1.setVisibility(View.GONE);
                    tw2_2.setVisibility(View.GONE);
                }
            } else {
                tw2_1.setVisibility(View.GONE);
                tw2_2.setVisibility(View.GONE);
            }

            // Target EK row, shown only when both the EK flag and the target-stock flag are 1 and
            // a value came back.
            if (inventoryEK == 1 && inventorySoll == 1) {
                tw3_1.setText(R.string.statistik_warenwert_soll);
                if (warenwertSollEk != null) {
                    tw3_2.setText(getString(R.string.statistik_warenwert_ek) + " " + roundTwoDecimals(warenwertSollEk) + " " + waehrung);
                    tw4_1.setVisibility(View.INVISIBLE);
                } else {
                    tw3_1.setVisibility(View.GONE);
                    tw3_2.setVisibility(View.GONE);
                }
            } else {
                tw3_1.setVisibility(View.GONE);
                tw3_2.setVisibility(View.GONE);
            }

            if (inventoryVK == 1 && inventorySoll == 1) {
                // The same rule for target values: without a target EK value, the VK row carries
                // the "Soll" label.
                if (warenwertSollEk == null) {
                    tw4_1.setVisibility(View.VISIBLE);
                }
                tw4_1.setText(R.string.statistik_warenwert_soll);
                if (warenwertSollVk != null) {
                    tw4_2.setText(getString(R.string.statistik_warenwert_vk) + " " + roundTwoDecimals(warenwertSollVk) + " " + waehrung);
                } else {
                    tw4_1.setVisibility(View.GONE);
                    tw4_2.setVisibility(View.GONE);
                }
            } else {
                tw4_1.setVisibility(View.GONE);
                tw4_2.setVisibility(View.GONE);
            }

        }

        TextView tb1 = findViewById(R.id.statistik_serial_text);
        TextView tb2_1 = findViewById(R.id.statistik_ser_prod_gesamt_text);
        TextView tb2_2 = findViewById(R.id.statistik_ser_prod_gesamt_wert);
        TextView tb3_1 = findViewById(R.id.statistik_ser_gesamt_text);
        TextView tb3_2 = findViewById(R.id.statistik_ser_gesamt_wert);
        TextView tb4_1 = findViewById(R.id.statistik_ser_gescannt_text);
        TextView tb4_2 = findViewById(R.id.statistik_ser_gescannt_wert);
        TextView tb5_1 = findViewById(R.id.statistik_ser_erfasst_text);
        TextView tb5_2 = findViewById(R.id.statistik_ser_erfasst_wert);

        // The serial-number block is filled only when the serial flag is 1; otherwise all nine of
        // its views are hidden.
        if (inventoryHasSer == 1) {
            tb1.setText(R.string.statistik_ser_header);
            long anzProdGesamt;
            // Counts articles with hatSer = 1, using the same article-count query as the product
            // counts above.
            anzProdGesamt = dataSource.getAnzahlGescannt(inventoryId, "hatSer = 1");
            tb2_1.setText(R.string.statistik_ser_prod);
            tb2_2.setText(String.valueOf(anzProdGesamt));
            long anzSerGesamt;
            // The total passes an empty condition; the next two counts pass conditions on scanned
            // and on imported = 0.
            anzSerGesamt = dataSource.getAnzahlSerials(inventoryId, "");
            tb3_1.setText(R.string.statistik_ser_gesamt);
            tb3_2.setText(String.valueOf(anzSerGesamt));
            long anzSerGescannt;
            anzSerGescannt = dataSource.getAnzahlSerials(inventoryId, "scanned is not null");
            tb4_1.setText(R.string.statistik_ser_gescannt);
            tb4_2.setText(String.valueOf(anzSerGescannt));
            long anzSerErfasst;
            anzSerErfasst = dataSource.getAnzahlSerials(inventoryId, "imported = 0");
            tb5_1.setText(R.string.statistik_ser_erfasst);
            tb5_2.setText(String.valueOf(anzSerErfasst));
        } else {
            tb1.setVisibility(View.GONE);
            tb2_1.setVisibility(View.GONE);
            tb2_2.setVisibility(View.GONE);
            tb3_1.setVisibility(View.GONE);
            tb3_2.setVisibility(View.GONE);
            tb4_1.setVisibility(View.GONE);
            tb4_2.setVisibility(View.GONE);
            tb5_1.setVisibility(View.GONE);
            tb5_2.setVisibility(View.GONE);
        }
    }
    /**
     * Parses the string as a double and formats it with exactly two decimals, ',' as the decimal
     * separator and '.' for grouping: "1234.5" becomes "1.234,50", "-3" becomes "-3,00".
     * Unparsable input, and null (parseDouble throws), yields an empty string instead of an
     * exception.
     */
    @SuppressLint("DefaultLocale")
    String roundTwoDecimals(String wert) {
        double betrag;
        try {
            betrag = Double.parseDouble(wert);
        } catch (Exception e) {
            return "";
        }
        // Both separators are overwritten after this, so the device locale does not change the
        // output.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(currentLocale);
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        DecimalFormat formatter = new DecimalFormat("#,##0.00", symbols);
        return formatter.format(betrag);
    }

    // =====================================================================
    // onOptionsItemSelected: Menueauswahl
    // -------------------------------------------------------------------------
    // Rueckgabe: TRUE (selektiert), FALSE (nicht selektiert)
    // =====================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here; every other id is left to the superclass.
        int id = item.getItemId();

        // Zurueck
        if (id == android.R.id.home) {
            // Leaves the statistics screen the same way the system back action does.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
