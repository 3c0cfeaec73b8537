/*
 * Shows and edits one article of an inventory: onCreate reads the inventory and article ids from
 * the intent extras, loads the article row and the inventory's display flags from DBDataSource,
 * and fills the detail views. Each visible field is tappable and opens inputDialog, which either
 * writes one column through setArtikelWert or adds a serial number through addSerienNr. On success
 * it reloads the screen by finishing and restarting with the same intent. Serial numbers are
 * listed with a SerListAdapter whose ListView is sized to fit every row. The options menu flips
 * the shared preference "setting_scan_serial_count" and restarts the same way, so onCreate picks
 * up the new value.
 */
package de.obroria.smartinventur;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/*********************************************************************************************************
 * Smart Inventur - Android App zum Zählen oder Inventarisieren von Artikeln bzw. Artikelnummern
 * <p>
 * Diese Activity zeigt einige Detailinformationen zum gewählten Artikel an
 */

public class ArtikelDetails extends AppCompatActivity {

    /**
     * Log tag for the debug and error output of this activity.
     */
    public static final String TAG = "ArtikelDetails";

    /**
     * GeaendertText and ScannedText are set in onCreate and reused by updateScannedChanged; the
     * two header fields are only assigned there, when a hidden row is revealed.
     */
    private TextView GeaendertHeader, GeaendertText, ScannedHeader, ScannedText;

    /**
     * Default currency symbol; onCreate replaces it with the preference value and appends it to
     * the EK and VK text only.
     */
    String waehrung = "€";
    SerListAdapter serListAdapter = null;
    ListView listView = null;
    ArrayList<SerListe> serials = null;
    /**
     * Copied from the preference once per creation and passed on to the adapter, the dialogs and
     * addSerienNr; it also decides whether the serial info text is shown.
     */
    boolean scanSerialCount = true;
    /**
     * Only setcount assigns this field; onCreate declares a local variable of the same name, which
     * hides it.
     */
    TextView SerInfo;

    DBDataSource dataSource = null;
    Locale currentLocale = Locale.getDefault();
    /**
     * Per-inventory display flags at indexes 0 to 6 (ArtNr, WGr, Soll, EK, VK, store, rack); a
     * flag of 1 shows the field, any other value hides it.
     */
    int[] invvalues;
    String inventurId = "";
    /**
     * A null value means the timestamp has never been set; the row is hidden then, and
     * updateScannedChanged uses the null to decide whether it must reveal the row first.
     */
    private String geaendert,gescannt;
    int artikelId = 0;
    int useStore = 0;
    /**
     * "1" marks an article that has serial numbers; it gates the serial section and the options
     * menu, and it is compared with equals, so it must not be null.
     */
    String hatser ="0";
    /**
     * Article row from getArtikel; onCreate reads indexes 0 to 13, so the array must have at least
     * 14 entries.
     */
    String[] artvalues;

    /**
     * Kept as a field so that updateIst can change the count after onCreate.
     */
    private TextView IstText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Definierte Preferences einlesen
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Both preferences are read only here; setcount changes the count preference and then
        // restarts the activity, so the new value arrives through this line.
        waehrung = sharedPref.getString("setting_waehrung", "€");
        scanSerialCount = sharedPref.getBoolean("setting_scan_serial_count", true);



        // The launching intent must carry extras; getInt yields 0 when artikelId or useStore is
        // missing.
        Bundle extras = getIntent().getExtras();

        inventurId = extras.getString("inventurId");
        artikelId = extras.getInt("artikelId");
        useStore = extras.getInt("useStore");

            // Inventur-Daten auslesen
            dataSource = new DBDataSource(this);

            artvalues = dataSource.getArtikel(inventurId, artikelId);

            String ean = artvalues[0];
            String artnr = artvalues[1];
            String bezeichnung = artvalues[2];
            String wgr = artvalues[3];
            // EK and VK are reformatted for display; a value that does not parse becomes an empty
            // string, and the formatted text (for example "1.234,50") is also what the edit dialog
            // gets as the old value.
            String ek = roundTwoDecimals(artvalues[4]);
            String vk = roundTwoDecimals(artvalues[5]);
            String soll = artvalues[6];
            String ist = artvalues[7];
            String erstellt = artvalues[8];
            geaendert = artvalues[9];
            gescannt = artvalues[10];
            String store = artvalues[11];
            String rack = artvalues[12];
            hatser = artvalues[13];

            invvalues = dataSource.getInventurdata(inventurId);
            int zeigeArtNr = invvalues[0];
            int zeigeWGr = invvalues[1];
            int zeigeSoll = invvalues[2];
            int zeigeEK = invvalues[3];
            int zeigeVK = invvalues[4];
            int zeigeFilial = invvalues[5];
            int zeigeRegal = invvalues[6];

        // Layout vorbereiten
        setContentView(R.layout.artikel_details);

        // The up arrow set here is handled in onOptionsItemSelected as android.R.id.home and goes
        // to onBackPressed.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard as the screen opens.
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        TextView detailsTitle = findViewById(R.id.details_header);             // Abschnittstitel
        detailsTitle.setText(R.string.details_header);

        final TextView Filiale = findViewById(R.id.details_filiale);           // Filiale
        TextView FilialeH = findViewById(R.id.details_filiale_header);
        // Every optional field follows the same pattern: with flag 1 the header and value are
        // filled and the value becomes tappable; otherwise both views are gone, so hidden fields
        // cannot be edited.
        if (zeigeFilial==1) {
            FilialeH.setText(R.string.csv_filiale);
            Filiale.setText(store);
            Filiale.setClickable(true);
            Filiale.setOnClickListener(new View.OnClickListener() {
                final String feld = getString(R.string.csv_filiale);
                @Override
                public void onClick(View v) {
                    // Arguments to inputDialog: the article name as title, the field label as
                    // message, the database column name, the current value as hint and for change
                    // detection, keyboard type 0 (free text) and art 1 (edit one field).
                    inputDialog(bezeichnung, inventurId, artikelId, feld, "store", store, 0, 1, ean, store, useStore, scanSerialCount);
                }
            });
        } else {
            FilialeH.setVisibility(View.GONE);
            Filiale.setVisibility(View.GONE);
        }

        final TextView Regal = findViewById(R.id.details_regal);               // Regal
        TextView RegalH = findViewById(R.id.details_regal_header);
        if (zeigeRegal==1) {
            RegalH.setText(R.string.csv_regal);
            Regal.setText(rack);
            Regal.setClickable(true);
            Regal.setOnClickListener(new View.OnClickListener() {
                final String feld = getString(R.string.csv_regal);
                @Override
                public void onClick(View v) {
                    inputDialog(bezeichnung, inventurId, artikelId, feld, "rack", rack, 0, 1, ean, store, useStore, scanSerialCount);
                }
            });
        } else {
            RegalH.setVisibility(View.GONE);
            Regal.setVisibility(View.GONE);
        }

        TextView EanTitle = findViewById(R.id.details_ean_header);        // EAN Barcode
        EanTitle.setText(R.string.artikel_ean_header);
        final TextView Ean = findViewById(R.id.details_ean);
        // The EAN is always shown; it uses the numeric keyboard, and inputDialog accepts a new EAN
        // only with 8, 12 or 13 characters.
        Ean.setText(ean);
        Ean.setClickable(true);
        Ean.setOnClickListener(new View.OnClickListener() {
            final String feld = getString(R.string.artikel_ean_header);
            @Override
            public void onClick(View v) {
                inputDialog(bezeichnung, inventurId, artikelId, feld, "EAN", ean, 1, 1, ean, store, useStore, scanSerialCount);

            }
        });

        final TextView ArtNr = findViewById(R.id.details_artnr);              // Artikel-Nr
        TextView ArtNrH = findViewById(R.id.details_artnr_header);
        if (zeigeArtNr==1) {
            ArtNrH.setText(R.string.artikel_artnr_header);
            ArtNr.setText(artnr);
            ArtNr.setClickable(true);
            ArtNr.setOnClickListener(new View.OnClickListener() {
                final String feld = getString(R.string.artikel_artnr_header);
                @Override
                public void onClick(View v) {
                    inputDialog(bezeichnung, inventurId, artikelId, feld, "ArtNr", artnr, 1, 1, ean, store, useStore, scanSerialCount);
                }
            });
        } else {
            ArtNrH.setVisibility(View.GONE);
            ArtNr.setVisibility(View.GONE);
        }

        TextView BezTitle = findViewById(R.id.details_bezeichnung_header);    // Bezeichnung
        BezTitle.setText(R.string.artikel_bezeichnung_header);
        final TextView Bezeichnung = findViewById(R.id.details_bezeichnung);
        // The name is always shown and edited with the free text keyboard.
        Bezeichnung.setText(bezeichnung);
        Bezeichnung.setClickable(true);
        Bezeichnung.setOnClickListener(new View.OnClickListener() {
            final String feld = getString(R.string.artikel_bezeichnung_header);
            @Override
            public void onClick(View v) {
                inputDialog(bezeichnung, inventurId, artikelId, feld, "Bezeichnung", bezeichnung, 0, 1, ean, store, useStore, scanSerialCount);
            }
        });

        final TextView WGr = findViewById(R.id.details_wgr);                          // WGr
        TextView WGrH = findViewById(R.id.details_wgr_header);
        if (zeigeWGr==1) {
            WGrH.setText(R.string.csv_wgr);
            WGr.setText(wgr);
            WGr.setClickable(true);
            WGr.setOnClickListener(new View.OnClickListener() {
                final String feld = getString(R.string.csv_wgr);
                @Override
                public void onClick(View v) {
                    inputDialog(bezeichnung, inventurId, artikelId, feld, "WGr", wgr, 0, 1, ean, store, useStore, scanSerialCount);
                }
            });
        } else {
            WGrH.setVisibility(View.GONE);
            WGr.setVisibility(View.GONE);
        }

        final TextView Soll = findViewById(R.id.details_soll);                          // SOLL
        TextView SollH = findViewById(R.id.details_soll_header);
        if (zeigeSoll==1) {
            SollH.setText(R.string.details_soll);
            Soll.setText(soll);
            Soll.setClickable(true);
            Soll.setOnClickListener(new View.OnClickListener() {
                final String feld = getString(R.string.details_soll);
                @Override
                public void onClick(View v) {
                    // Keyboard type 1 gives a plain number keyboard for the target quantity.
                    inputDialog(bezeichnung, inventurId, artikelId, feld, "Soll", soll, 1, 1, ean, store, useStore, scanSerialCount);
                }
            });
        } else {
            SollH.setVisibility(View.GONE);
            Soll.setVisibility(View.GONE);
        }

        TextView IstTitle = findViewById(R.id.details_ist_header);    // IST  (Zählwert)
        IstTitle.setText(R.string.details_ist);
        IstText = findViewById(R.id.details_ist);
        // The counted quantity is always shown and editable; its listener keeps the original value
        // as oldvalue even after updateIst changes the text.
        IstText.setText(ist);
        IstText.setClickable(true);
        IstText.setOnClickListener(new View.OnClickListener() {
            final String feld = getString(R.string.details_ist);
            @Override
            public void onClick(View v) {
                inputDialog(bezeichnung, inventurId, artikelId, feld, "Ist", ist, 1, 1, ean, store, useStore, scanSerialCount);
            }
        });

        final TextView EK = findViewById(R.id.details_ek);               // EK
        TextView EKH = findViewById(R.id.details_ek_header);
        if (zeigeEK==1) {
            EKH.setText(R.string.details_ek);
            // The currency symbol is only part of the label; the dialog below receives the bare
            // formatted number.
            EK.setText(ek + " " + waehrung);
            EK.setClickable(true);
            EK.setOnClickListener(new View.OnClickListener() {
                final String feld = getString(R.string.details_ek);
                @Override
                public void onClick(View v) {
                    // Keyboard type 2 allows only digits and the locale decimal separator, which
                    // inputDialog converts to a point before saving.
                    inputDialog(bezeichnung, inventurId, artikelId, feld, "EK", ek, 2, 1, ean, store, useStore, scanSerialCount);
                }
            });
        } else {
            EKH.setVisibility(View.GONE);
            EK.setVisibility(View.GONE);
        }

        final TextView VK = findViewById(R.id.details_vk);              // VK
        TextView VKH = findViewById(R.id.details_vk_header);
        if (zeigeVK==1) {
            VKH.setText(R.string.details_vk);
            VK.setText(vk + " " + waehrung);
            VK.setClickable(true);
            VK.setOnClickListener(new View.OnClickListener() {
                final String feld = getString(R.string.details_vk);
                @Override
                public void onClick(View v) {
                    inputDialog(bezeichnung, inventurId, artikelId, feld, "VK", vk, 2, 1, ean, store, useStore, scanSerialCount);
                }
            });
        } else {
            VKH.setVisibility(View.GONE);
            VK.setVisibility(View.GONE);
        }

        TextView ErstelltTitle = findViewById(R.id.details_erstellt_header);     // Erstellt
        ErstelltTitle.setText(R.string.details_erstellt);
        TextView Erstellt = findViewById(R.id.details_erstellt);
        Erstellt.setText(erstellt);

        TextView GeaendertTitle = findViewById(R.id.details_geaendert_header);     // Geändert
        GeaendertText = findViewById(R.id.details_geaendert);
        // The changed row appears only if the database has a timestamp; updateScannedChanged can
        // reveal it later.
        if (geaendert!=null) {
            GeaendertTitle.setText(R.string.details_geaendert);
            GeaendertText.setText(geaendert);
        } else {
            GeaendertTitle.setVisibility(View.GONE);
            GeaendertText.setVisibility(View.GONE);
        }

        TextView ScannedTitle = findViewById(R.id.details_gescannt_header);     // Gescannt
        ScannedText = findViewById(R.id.details_gescannt);
        if (gescannt!=null) {
            ScannedTitle.setText(R.string.details_gescannt);
            ScannedText.setText(gescannt);
        } else {
            ScannedTitle.setVisibility(View.GONE);
            ScannedText.setVisibility(View.GONE);
        }

        RelativeLayout SerRow = findViewById(R.id.details_ser_header_line);    // Seriennummern
        TextView SerTitle = findViewById(R.id.details_ser_header);
        ImageButton SerButton = findViewById(R.id.details_ser_add_button);
        TextView SerInfo = findViewById(R.id.details_ser_info);
        ListView SerList = findViewById(R.id.details_ser_line);
        // The header line, info text and list appear only for articles with serial numbers; the
        // info text also needs the count setting to be on.
        if (hatser.equals("1")) {
            SerTitle.setText(R.string.details_ser);
            if (scanSerialCount) {
                SerInfo.setText(R.string.details_ser_info);
            } else {
                SerInfo.setVisibility(View.GONE);
            }
            SerButton.setOnClickListener(new View.OnClickListener() {
                final String feld = getString(R.string.details_ser_add_feld, bezeichnung);
                @Override
                public void onClick(View v) {
                    // With art 2 the dialog title is fixed and the column argument is not used;
                    // the text entered is passed to addSerienNr with the article's EAN, store and
                    // useStore.
                    inputDialog(ean, inventurId, artikelId, feld, "VK", vk, 0, 2, ean, store, useStore, scanSerialCount);
                }
            });
        } else {
            SerRow.setVisibility(View.GONE);
            SerInfo.setVisibility(View.GONE);
            SerList.setVisibility(View.GONE);
        }

        // Seriennummern Inhalt lesen
        dataSource = new DBDataSource(this);

        // The list is loaded even when the serial section is hidden; the adapter gets the same
        // inventory, store and EAN context as addSerienNr.
        serials = dataSource.getSerienNrListe(inventurId, ean,  store,useStore, null);
        serListAdapter = new SerListAdapter(this, R.layout.artikel_details_ser_item, serials,
                inventurId, store, ean, useStore, scanSerialCount);

        listView = findViewById(R.id.details_ser_line);
        listView.setAdapter(serListAdapter);
        // Fixes the list height to the sum of all rows so that the list itself never needs to
        // scroll.
        updateSerListAdapterHeight(listView);
    }

    /**
     * Listview Höhe an weitere Items anpassen
     */
    public static void updateSerListAdapterHeight(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (myListAdapter == null) {
            return;
        }
                                                                            // calculate the height of all its items and set the ListView height
        int totalHeight = 0;
        int adapterCount = myListAdapter.getCount();
        for (int size = 0; size < adapterCount; size++) {
            // Each row is built fresh, without a recycled view, and measured without size limits
            // (measure(0, 0) means unspecified in both directions).
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // One divider is added per item; for example, three rows of 48 px with 2 px dividers give
        // 3 * 48 + 3 * 2 = 150 px.
        params.height = totalHeight + (myListView.getDividerHeight() * (adapterCount));
        myListView.setLayoutParams(params);
    }


    /**
     * Ist-Wert aktualisieren
     */
    public void updateIst(int ist) {
        // Changes only the text; the stored article values and the dialog's old value stay as they
        // were loaded.
        IstText.setText(String.valueOf(ist));
    }

    /**
     * Zeit des letzten Scan-Vorgangs aktualisieren
     */
    public void updateScannedChanged(String gescannt) {
        // The same time string fills both the changed and the scanned row; the first call reveals
        // a hidden row and stores the value so later calls only replace the text.
        if (geaendert==null) {
            GeaendertHeader = findViewById(R.id.details_geaendert_header);     // Geändert
            GeaendertText = findViewById(R.id.details_geaendert);
            GeaendertHeader.setText(R.string.details_geaendert);
            GeaendertHeader.setVisibility(View.VISIBLE);
            GeaendertText.setVisibility(View.VISIBLE);
            GeaendertText.setText(gescannt);
            geaendert=gescannt;
        } else {
            // GeaendertText was already found in onCreate, so this branch can update it directly.
            GeaendertText.setText(gescannt);
        }
        // this.gescannt is the field; the bare name is the parameter.
        if (this.gescannt==null) {
            ScannedHeader = findViewById(R.id.details_gescannt_header);     // Gescannt
            ScannedText = findViewById(R.id.details_gescannt);
            ScannedHeader.setText(R.string.details_gescannt);
            ScannedHeader.setVisibility(View.VISIBLE);
            ScannedText.setVisibility(View.VISIBLE);
            ScannedText.setText(gescannt);
            this.gescannt=gescannt;
        } else {
            ScannedText.setText(gescannt);
        }
    }

    /**
     * Returns the value with two decimals, a comma as decimal mark and a point for grouping,
     * whatever the locale, for example "1234.5" gives "1.234,50" and "2" gives "2,00"; null or
     * text that does not parse returns "".
     */
    String roundTwoDecimals(String input) {
        float d;
        try {
            // Parsing goes through float, so values with many significant digits can lose
            // precision before they are formatted.
            d = Float.parseFloat(input);
        } catch (Exception e) {
            return "";
        }
        // The locale is only the base for the symbols; both separators are overridden on the next
        // lines.
        DecimalFormatSymbols customSymbols = new DecimalFormatSymbols(currentLocale);
        customSymbols.setDecimalSeparator(',');
        customSymbols.setGroupingSeparator('.');
        DecimalFormat twoDForm = new DecimalFormat("#,##0.00", customSymbols);
        return twoDForm.format(d);
    }

    /**
     * Dialog zur Bearbeitung eines Artikel-Feldes
     */
    protected void inputDialog(String title, final String inventurId, final int artikelId, String message, final String spalte, final String oldvalue,
                               final int tastatur, final int art, final String ean, String store, int useStore, boolean scanSerialCount) {

        // Builds and shows a one-field dialog; art 1 edits the column named by spalte, and any
        // other art adds a serial number. The tastatur value chooses the keyboard: 0 for text, 1
        // for numbers, 2 for numbers with a decimal separator.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        if (art ==1) {
            dialogBuilder.setTitle(getString(R.string.details_edit_title, title));
        } else {
            dialogBuilder.setTitle(getString(R.string.details_ser_add_title));
        }
        dialogBuilder.setMessage(message);

        final LinearLayout dialogLayout = new LinearLayout(this);
        // The separator comes from the default locale, for example ',' for German and '.' for
        // English; the keyboard and the save step both depend on it.
        final char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

        final EditText input = new EditText(this);
        // With keyboard type 0 the EditText keeps its default text input.
        if (tastatur == 1) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (tastatur == 2) {                                      // Tastatur nur Zahlen und Komma
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The key listener admits only the ten digits and the separator, so a minus sign or
            // grouping marks cannot be typed.
            input.setKeyListener(DigitsKeyListener.getInstance("0123456789" + separator));
        }
        if (art ==1) {
            // The old value is shown only as a hint, so the field starts empty and the user must
            // type the full value.
            input.setHint(oldvalue);                                                // Als Hint Anzeige von alten Wert
        }

        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The margins are plain pixels, so the visible inset depends on the screen density.
        margins.setMargins(60, 0, 60, 0);
        input.setLayoutParams(margins);
        dialogLayout.addView(input);

        dialogBuilder.setView(dialogLayout);
        Log.d(TAG, "=== Focus: " + getCurrentFocus());
        dialogBuilder.setPositiveButton(R.string.details_edit_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String inputText = String.valueOf(input.getText());
                Log.d(TAG, "=== input: " + inputText);
                // Empty input or a value equal to the old one saves nothing, but the keyboard is
                // still hidden below.
                if (inputText.length() > 0 && !inputText.equals(oldvalue)) {
                    // For example "12,5" becomes "12.5"; with a point separator the text has no
                    // comma, so the replace leaves it unchanged.
                    if (tastatur == 2 && inputText.contains(String.valueOf(separator))) {   // Komma als Punkt speichern
                        inputText = inputText.replace(',', '.');
                    }
                    // For the EAN column the condition accepts only 8, 12 or 13 characters; other
                    // columns pass any length. setArtikelWert runs only after that check passes,
                    // and the screen reloads only if it returns true.
                    if (art ==1) {
                        // EAN nur mit 8, 12 oder 13 Stellen übernehmen
                        if ((spalte != "EAN" || spalte == "EAN" && (inputText.length() == 8 || inputText.length() == 13) || inputText.length() == 12)
                                && dataSource.setArtikelWert(inventurId, artikelId, spalte, inputText)) {
                            // Finishing and restarting with the same intent makes onCreate read
                            // every value again from the database.
                            finish();
                            Intent intent = getIntent();
                            startActivity(intent);
                        }
                    } else {
                        // On success the activity reloads so that the new serial appears in the
                        // list; on failure the dialog just closes.
                        if (dataSource.addSerienNr (inventurId, artikelId, inputText, ean, store, useStore, scanSerialCount)) {
                            finish();
                            Intent intent = getIntent();
                            startActivity(intent);
                        }
                    }
                }
                // Hiding the keyboard here balances the forced show at the end of inputDialog.
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        dialogBuilder.setNegativeButton(R.string.details_edit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        // The dialog is shown before the focus request, so the EditText is attached to a window
        // when it takes the focus.
        final AlertDialog alert =  dialogBuilder.create();
        alert.show();

        input.requestFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard at once; both dialog buttons hide it again.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        Log.d(TAG, "=== Focus: " + getCurrentFocus());
    }

    //Counter setting
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The count menu is only added for articles with serial numbers; onPrepareOptionsMenu uses
        // the same check before it looks up the menu items.
        if (hatser.equals("1")) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_count_serial_check, menu);
            return super.onCreateOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two count items store the new setting through setcount, and the up arrow acts like
        // the back key.
        switch (item.getItemId()) {
            case R.id.count_serial_yes:
                setcount(true);
                return true;
            case R.id.count_serial_no:
                setcount(false);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The setting is read fresh from the preferences here, so the check marks follow the
        // stored value rather than the field loaded in onCreate.
        if (hatser.equals("1")) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean countSerials = sharedPref.getBoolean("setting_scan_serial_count", true);
            menu.findItem(R.id.count_serial_yes).setChecked(false);
            menu.findItem(R.id.count_serial_no).setChecked(false);
            // Both items are cleared first, so exactly one of them ends up checked.
            if (countSerials) {
                menu.findItem(R.id.count_serial_yes).setChecked(countSerials);
            } else {
                menu.findItem(R.id.count_serial_no).setChecked(true);
            }
        }
        return true;
    }

    /**
     * Stores the serial count setting and restarts the activity so that the adapter, the info text
     * and the menu are rebuilt with it.
     */
    public void setcount(boolean newState) {
        SerInfo = findViewById(R.id.details_ser_info);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            SharedPreferences.Editor spE = sp.edit();
            spE.putBoolean("setting_scan_serial_count", newState);
            // commit writes synchronously, so the value is stored before the restarted activity
            // reads it; a failure is only logged, and the restart still happens.
            spE.commit();
        } catch (Exception e) {
            Log.e(TAG, "=== Write Count Serial failed");
        }
        finish();
        Intent intent = getIntent();
        startActivity(intent);
    }

}
