/*
 * Builds one HTML page for an inventory from the intent extras and from the article and serial
 * number lists of DBDataSource. It shows the page in a WebView and starts an Android print job
 * once the page has loaded. An optional column appears only when its extra flag is 1. The header
 * code and the row code test the same flags in the same order, so the cells stay under their
 * headings. Every data text passes through esc before it enters the page.
 */
package de.obroria.smartinventur;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////
// PrintInventory: Inventur als HTML-Tabelle anzeigen und an den
//                 Android-Druckdienst uebergeben.
// =====================================================================
///////////////////////////////////////////////////////////////////////
public class PrintInventory extends AppCompatActivity {
    private final static String TAG = PrintInventory.class.getSimpleName();
    DBDataSource dataSource = null;                                         // Datenbank

    ///////////////////////////////////////////////////////////////////////
    // onCreate: Seite aufbauen; ist sie geladen, geht sie an den PrintManager.
    ///////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "=== Drucken gestartet");
        dataSource = new DBDataSource(this);                                // Datenquelle

        // Extras as ListExport sends them ("invetoryId" spelled as there)
        Bundle extras = getIntent().getExtras();
        // getExtras is used without a null check, so the starting intent must carry extras. A
        // missing int extra reads as 0 and hides its column, while a missing string reads as null.
        String inventoryId = extras.getString("invetoryId");                // ID der Inventur
        final String inventoryDescription = extras.getString("inventoryDescription"); // Beschreibung
        String inventoryStart = extras.getString("inventoryStart");         // Inventurbeginn
        String inventoryEnde = extras.getString("inventoryEnde");           // Inventurende
        int inventoryWgr = extras.getInt("inventoryWgr");                   // Warengruppen
        int inventorySoll = extras.getInt("inventorySoll");                 // Sollbestaende
        int inventoryEK = extras.getInt("inventoryEK");                     // EK
        int inventoryVK = extras.getInt("inventoryVK");                     // VK
        int inventoryStore = extras.getInt("inventoryStore");               // Filiale
        int inventoryRack = extras.getInt("inventoryRack");                 // Lager
        int inventoryHasSer = extras.getInt("inventoryHasSer");             // Seriennummern

        // The title serves both as the page heading and as the name of the print job.
        final String titel = getString(R.string.inventur_drucken_ueberschrift, inventoryDescription);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>"
                + "table{border-collapse:collapse;width:100%}th,td{border:1px solid #000;padding:2px 4px;font-size:10pt}"
                + "th{text-align:left}td.z{text-align:right}</style></head><body>");
        html.append("<h2>").append(esc(titel)).append("</h2><p>");
        // The start and end lines appear only when their extras are present.
        if (inventoryStart != null) {
            html.append(esc(getString(R.string.inventur_drucken_beginn, inventoryStart))).append("<br>");
        }
        if (inventoryEnde != null) {
            html.append(esc(getString(R.string.inventur_drucken_ende, inventoryEnde)));
        }
        html.append("</p>");

        // Spaltenkoepfe: nur die Felder, die diese Inventur hat
        html.append("<table><tr><th>").append(esc(getString(R.string.inventur_speichern_ean)))
                .append("<br>").append(esc(getString(R.string.inventur_speichern_artikelnummer)))
                .append("</th><th>").append(esc(getString(R.string.inventur_speichern_bezeichnung))).append("</th>");
        // EAN and article number share the first column, so the optional columns start after the
        // description; the ist column is always printed.
        if (inventoryWgr == 1) html.append(th(R.string.inventur_speichern_wgr));
        if (inventoryStore == 1) html.append(th(R.string.inventur_speichern_filiale));
        if (inventoryRack == 1) html.append(th(R.string.inventur_speichern_regal));
        if (inventorySoll == 1) html.append(th(R.string.inventur_speichern_soll));
        html.append(th(R.string.inventur_speichern_ist));
        if (inventoryEK == 1) html.append(th(R.string.inventur_speichern_ek));
        if (inventoryVK == 1) html.append(th(R.string.inventur_speichern_vk));
        html.append("</tr>");

        // #,##0.00 always shows two decimals and groups thousands by the default locale, e.g.
        // 1234.5 becomes 1,234.50 or 1.234,50.
        DecimalFormat preis = new DecimalFormat("#,##0.00");
        // The rows come sorted ascending by description.
        ArrayList<ArtikelListe> artikel = dataSource.getAllArtikel(inventoryId, 0, "Bezeichnung ASC", null);
        for (ArtikelListe a : artikel) {
            html.append("<tr><td>").append(esc(a.getEan()));
            // The article number goes on a second line of the first cell only when it is
            // non-empty.
            if (a.getArtnr() != null && a.getArtnr().length() > 0) {
                html.append("<br>").append(esc(a.getArtnr()));
            }
            html.append("</td><td>").append(esc(a.getBezeichnung())).append("</td>");
            if (inventoryWgr == 1) html.append("<td>").append(esc(a.getWgr())).append("</td>");
            if (inventoryStore == 1) html.append("<td>").append(esc(a.getStore())).append("</td>");
            if (inventoryRack == 1) html.append("<td>").append(esc(a.getRack())).append("</td>");
            // Quantities and prices are numbers, so they need no esc; class z right-aligns them
            // through the style in the head.
            if (inventorySoll == 1) html.append("<td class=\"z\">").append(a.getSoll()).append("</td>");
            html.append("<td class=\"z\">").append(a.getIst()).append("</td>");
            if (inventoryEK == 1) html.append("<td class=\"z\">").append(preis.format(a.getEk())).append("</td>");
            if (inventoryVK == 1) html.append("<td class=\"z\">").append(preis.format(a.getVk())).append("</td>");
            html.append("</tr>");
        }
        html.append("</table>");

        // Seriennummern mit Zaehldatum
        if (inventoryHasSer == 1) {
            // The serial numbers of the same inventory form a second table with EAN, serial number
            // and scan date.
            html.append("<h3>").append(esc(getString(R.string.inventur_drucken_seriennummern))).append("</h3><table><tr>")
                    .append(th(R.string.inventur_speichern_ean)).append(th(R.string.inventur_speichern_seriennr))
                    .append(th(R.string.inventur_speichern_datum_gescannt)).append("</tr>");
            ArrayList<SerListe> serien = dataSource.getSerienNrListe(inventoryId, null, null, 0, null);
            for (SerListe s : serien) {
                // A serial number without a scan time gets an empty date cell; otherwise
                // DatumsFormat with mode 0 formats the date.
                html.append("<tr><td>").append(esc(s.getEan())).append("</td><td>").append(esc(s.getSeriennr()))
                        .append("</td><td>").append(s.getScanned() != null ? esc(dataSource.DatumsFormat(s.getScanned(), 0)) : "")
                        .append("</td></tr>");
            }
            html.append("</table>");
        }
        html.append("</body></html>");

        WebView webView = new WebView(this);                                // Druckseite
        // The WebView is the activity's only content, so the page is also visible on screen.
        setContentView(webView);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Erst die fertig geladene Seite kann gedruckt werden
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "=== Seite geladen, Druckauftrag: " + titel);
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                // The adapter prints the rendered page; default PrintAttributes leave paper size
                // and orientation to the print dialog.
                printManager.print(titel, view.createPrintDocumentAdapter(titel), new PrintAttributes.Builder().build());
            }
        });
        // A null base URL is enough because the page uses no external resources; UTF-8 matches the
        // meta charset in the head.
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
    }

    // Spaltenkopf aus einer String-Ressource
    String th(int resId) {
        // Header labels also pass through esc, so resource texts with special characters stay
        // valid HTML.
        return "<th>" + esc(getString(resId)) + "</th>";
    }

    // HTML-Sonderzeichen der Daten maskieren, null als leeres Feld
    static String esc(String s) {
        // htmlEncode turns e.g. Kabel <5m> & Co into Kabel &lt;5m&gt; &amp; Co, so data cannot
        // break the table markup.
        return s == null ? "" : TextUtils.htmlEncode(s);
    }

    // =====================================================================
    // onOptionsItemSelected: Menueauswahl
    // =====================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Zurueck
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back button and closes this page.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
