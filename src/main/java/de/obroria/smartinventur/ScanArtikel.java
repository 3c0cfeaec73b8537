/*
 * Counts the articles of one inventory. Codes come from a hardware scanner typing into the scan
 * field, or from camera scans through the ZXing IntentIntegrator, and DBDataSource looks them up
 * and counts them. After every change the list is reloaded with getAllArtikel and the adapter is
 * cleared and refilled. In autocount mode each scan adds one piece; otherwise inputAnzahlDialog
 * asks for the quantity, and camera scans reach that dialog by restarting the activity with
 * scanned_* extras. The filter index and search text live in preferences, and setDefaultValue and
 * onRestart rebuild the screen by finishing it and starting its intent again.
 */
package de.obroria.smartinventur;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

/**
 * One screen instance serves one inventory, whose id and option flags are copied from the intent
 * extras into the fields below and read by every listener and dialog.
 */
public class ScanArtikel extends AppCompatActivity {

    /**
     * Request code SaveScannedArticle passes to startActivityForResult when it relaunches this
     * activity with a scanned code attached.
     */
    private static final int QR_REQUEST_CODE = 1;
    private static final int RQ_SETTINGS = 29;
    public static final String TAG = ScanArtikel.class.getSimpleName();
    /**
     * Field the hardware scanner types into; dialogs and the search toggle hand focus back to it
     * so the next scan lands here.
     */
    EditText eanScan;
    /**
     * Search field; each change of its text becomes SuchText and reloads the list.
     */
    EditText SearchInput;
    /**
     * Quantity parsed in the quantity dialog; it is reset to 0 whenever the dialog opens, so
     * confirming an empty field counts 0.
     */
    private int counted;
    /**
     * Inventory flag from the extras; at 1 an unknown code still gets the OK beep and the quantity
     * dialog, and it is passed on to scanArticle.
     */
    private int inventoryAppcreated;
    /**
     * At 1 the list uses the layout with a target column and the stock filters appear in the menu;
     * at 0 those filters are hidden.
     */
    private int inventorySoll;
    /**
     * Whether the search line is on screen, refreshed from SearchLine.isShown() on each search
     * button press.
     */
    boolean visible;

    ArtikelListAdapter artikelListAdapter = null;
    ListView listView = null;
    DBDataSource dataSource = null;

    /**
     * Rows last loaded from the database; every reload replaces it and then the adapter is cleared
     * and refilled from it.
     */
    ArrayList<ArtikelListe> artikel = null;
    /**
     * From setting_autocount: true counts one piece per scan, false opens the quantity dialog
     * instead.
     */
    boolean autoCount = true;
    String inventoryDescription = "";
    /**
     * From setting_autoadd; passed to scanArticle and, together with the New Article check,
     * decides whether the quantity dialog opens for an unknown code.
     */
    boolean autoadd = false;
    boolean enableBeep = true;
    /**
     * Filter index 0 to 6 as mapped in onOptionsItemSelected: 0 all, 1 less stock, 2 over stock, 3
     * ok stock, 4 not scanned, 5 scanned, 6 false stock.
     */
    int filtermenu_set = 0;
    /**
     * Read from the extra key "invetoryId"; every place in this class that writes or reads the
     * extra uses this same spelling.
     */
    String inventurId = "";
    /**
     * When non-zero, codes of any length are accepted and the headers mention the article number;
     * at 0 only 8, 12 or 13 characters pass.
     */
    int inventoryArtNr = 0;
    String inventoryAction = "";
    private boolean ShowAnzahlDialog = false;
    /**
     * Non-null only when SaveScannedArticle restarted the screen with a camera scan; onCreate then
     * opens the quantity dialog for it right away.
     */
    String scanned_ean = null;
    String scanned_artnr = null;
    String scanned_bezeichnung = null;
    String SuchText = "";                                                                           // Vorbelegung für den Suchtext
    String articleName = "";
    /**
     * Localized name handed to scanArticle for articles created from a scanned code.
     */
    String newArtName = "";
    /**
     * Store, rack and group defaults from preferences, "1" when unset; they are passed to
     * scanArticle and scanSerial and can be changed through the menu.
     */
    String store_default = "1";
    String rack_default = "1";
    String wgr_default = "1";
    /**
     * At 1 the matching default shows in the menu with its current value; at 0 that menu entry is
     * hidden.
     */
    int inventoryUseStore = 0;
    int inventoryUseRack = 0;
    int inventoryUseWgr = 0;
    /**
     * Serial numbers are tried first only when this is 1 and the setting_scan_serial preference is
     * also on.
     */
    int inventoryHasSer = 0;
    boolean scan_serials = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Bundle empfangen = intent.getExtras();
        inventurId = empfangen.getString("invetoryId");
        inventoryDescription = empfangen.getString("inventoryDescription");
        inventoryAction = empfangen.getString("inventoryAction");
        // A final local shadows the field so the anonymous listeners below can capture it; the
        // field copy serves the methods outside onCreate.
        final int inventoryArtNr = empfangen.getInt("invetoryArtNr");
        this.inventoryArtNr = inventoryArtNr;
        inventorySoll = empfangen.getInt("inventorySoll");
        inventoryAppcreated = empfangen.getInt("inventoryAppcreated");
        // Key spelled "inventuryHasSer"; SaveScannedArticle writes it with the same spelling.
        inventoryHasSer = empfangen.getInt("inventuryHasSer");
        inventoryUseStore = empfangen.getInt("useStore");
        inventoryUseRack = empfangen.getInt("useRack");
        inventoryUseWgr = empfangen.getInt("useWgr");
        // These three extras exist only after a camera scan in count-entry mode; otherwise
        // getString returns null and no dialog opens.
        scanned_ean = empfangen.getString("scanned_ean");
        scanned_artnr = empfangen.getString("scanned_artnr");
        scanned_bezeichnung = empfangen.getString("scanned_bezeichnung");
        newArtName = getResources().getString(R.string.scan_new);
        Log.e(TAG, "=== Scanartikel Gestartet === " + scanned_ean + " === " + scanned_artnr + " === " + scanned_bezeichnung);
        Log.e(TAG, "=== Scanartikel parameter; " + inventurId + " === " + inventoryDescription + " === " + inventoryAction + " === " + inventoryArtNr + " === " + inventorySoll);

        // Writes filter 0 to the preferences before they are read below, so the getInt at the next
        // block yields 0 and each new start shows the unfiltered list.
        setFilter(0);

        // beep1 signals success and beep3 an error; both players are captured by the editor
        // listener.
        final MediaPlayer soundOK = MediaPlayer.create(getApplicationContext(), R.raw.beep1);
        final MediaPlayer soundError = MediaPlayer.create(getApplicationContext(), R.raw.beep3);

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ScanArtikel.this);
        autoCount = sharedPrefs.getBoolean("setting_autocount", true);
        filtermenu_set = sharedPrefs.getInt("filtermenu_set",0);
        autoadd = sharedPrefs.getBoolean("setting_autoadd",false);
        enableBeep = sharedPrefs.getBoolean("setting_beep", true);
        // With a hardware scanner the soft keyboard is kept hidden on start and hidden again after
        // each enter.
        final boolean useScanner = sharedPrefs.getBoolean("setting_use_scanner",true );
        // The search text saved by onPause, so a search survives a restart of the screen.
        SuchText = sharedPrefs.getString("searchstring", "");
        store_default = sharedPrefs.getString("filiale_default", "1");
        rack_default = sharedPrefs.getString("regal_default", "1");
        wgr_default = sharedPrefs.getString("wgr_default", "1");
        scan_serials = sharedPrefs.getBoolean("setting_scan_serial", false);

        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.artikel_scannen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ImageView scanIcon = findViewById(R.id.artikel_ean_scan_icon);
        scanIcon.setImageResource(R.drawable.barcode_icon);

        final ImageButton searchButton = findViewById(R.id.search_button);
        final TextView searchHeader = findViewById(R.id.search_header);
        final RelativeLayout SearchLine = findViewById(R.id.search_line);
        SearchInput = findViewById(R.id.search_eingabe);
        final ImageButton searchClear = findViewById(R.id.search_clear);
        final TextView eanScanHeader = findViewById(R.id.artikel_ean_scan_header);
        final TextView artikelHeader = findViewById(R.id.artikel_header);
        final TextView eanHeader = findViewById(R.id.artikel_ean_header);
        final TextView bezeichnungHeader = findViewById(R.id.artikel_bezeichnung_header);
        final TextView sollHeader = findViewById(R.id.artikel_soll_header);
        final TextView istHeader = findViewById(R.id.artikel_ist_header);
        // The header is built in parts: the base text, an article-number suffix when
        // inventoryArtNr is 1, a serial suffix when serial scanning is active, then a colon.
        eanScanHeader.setText(R.string.ean_scan_header);
        if (inventoryArtNr== 1) {
            eanScanHeader.append(getString(R.string.ean_scan_artnr_header));
        }
        if (inventoryHasSer == 1 && scan_serials) {
            eanScanHeader.append(getString(R.string.ean_scan_seriennr_header));
        }
        eanScanHeader.append(":");

        artikelHeader.setText(inventoryDescription);
        searchHeader.setText(R.string.search_header);

        if (SuchText.length() == 0){                                                                // ausgeblendet lassen wenn leere Suche
            SearchLine.setVisibility(View.GONE);
        }else{                                                                                      // und nach einem Neustart des Activity wieder eingeblendet

            // The TextWatcher is attached only later, so restoring the text here does not trigger
            // a second list reload.
            SearchInput.setText(SuchText);
        }

        // With article numbers the EAN column header gets a second line naming the article number.
        if (inventoryArtNr == 1) {
            eanHeader.setText(getResources().getString(R.string.artikel_ean_header) + "\n" + getResources().getString(R.string.artikel_artnr_header));
        } else {
            eanHeader.setText(R.string.artikel_ean_header);
        }

        bezeichnungHeader.setText(R.string.artikel_bezeichnung_header);
        // Without a target list the soll header keeps whatever text the layout gives it.
        if (inventorySoll == 1) {
            sollHeader.setText(R.string.artikel_soll_header);
        }
        istHeader.setText(R.string.artikel_ist_header);


        Log.d(TAG, "=== Scanartikel gestartet === autocount: " + autoCount);

        dataSource = new DBDataSource(this);                                                        // Datenbankverbindung öffnen

        // With action "start" the inventory start date is written; a screen rebuilt from an intent
        // still carrying "start" writes it again.
        if (inventoryAction.contentEquals("start")) {
            dataSource.setInventoryDate(inventurId,"inventur_start");
        }
        // First load, using the stored filter, newest scans first and the restored search text.
        artikel = dataSource.getAllArtikel(inventurId, filtermenu_set, "Scanned DESC", SuchText);  // Daten für die Artikelliste vorbereiten

        // The row layout must match inventorySoll, which the adapter also receives to decide what
        // it fills in.
        if (inventorySoll == 1) {
            artikelListAdapter = new ArtikelListAdapter(this, R.layout.artikel_liste_item, artikel, inventorySoll, inventoryArtNr);     // Bei Vorgabe einer Sollliste
        } else {
            artikelListAdapter = new ArtikelListAdapter(this, R.layout.artikel_ohne_soll_liste_item, artikel, inventorySoll, inventoryArtNr);     // Ohne Sollliste
        }

        listView = findViewById(R.id.artikel_line);
        listView.setAdapter(artikelListAdapter);

        // Tapping a row opens ArtikelDetails for that article's id, passing the inventory id and
        // the store flag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int artikelId = ((ArtikelListe) parent.getItemAtPosition(position)).getId();

                Intent intent = new Intent(ScanArtikel.this, ArtikelDetails.class);
                intent.putExtra("inventurId", inventurId);
                intent.putExtra("artikelId", artikelId);
                intent.putExtra("useStore",inventoryUseStore);
                startActivity(intent);
            }
        });

        // Initial state is taken from the view, which is hidden when no search text was restored.
        visible = SearchLine.isShown();

        // Toggles the search line: showing it focuses the search field and forces the keyboard
        // open; hiding it closes the keyboard and returns focus to the scan field.
        searchButton.setOnClickListener(new View.OnClickListener() {                                // Suchfunktion
            @Override
            public void onClick(View v) {
                visible = SearchLine.isShown();
                Log.d(TAG,"=== Sichtar: "+ visible);
                if (!visible) {
                    SearchLine.setVisibility(View.VISIBLE);
                    SearchInput.requestFocus();
                    InputMethodManager ShowInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    ShowInputManager.showSoftInput(SearchInput, InputMethodManager.SHOW_FORCED);
                    visible = SearchLine.isShown();
                } else {
                    SearchLine.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchInput.getWindowToken(), 0);
                    visible = SearchLine.isShown();
                    // eanScan is assigned later in onCreate, but this handler only runs after
                    // onCreate has finished.
                    eanScan.requestFocus();
                }
            }

        });

        searchClear.setOnClickListener(new View.OnClickListener() {                                 // Löschen Searchinput

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which reloads the list with an empty
                // search.
                SearchInput.setText("");
            }
        });

        SearchInput.addTextChangedListener(new TextWatcher() {                                      // on eingetragene Such-Text ändern

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke queries the database again with the new text and current filter;
                // SuchText is what onPause later stores.
                SuchText = String.valueOf(SearchInput.getText());
                Log.d(TAG,"=== Text geändert: "+ SuchText);
                artikel = dataSource.getAllArtikel(inventurId, filtermenu_set, "Scanned DESC", SuchText); // Daten für die Artikelliste vorbereiten
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        eanScan = findViewById(R.id.artikel_ean_scan_eingabe);
        // The scan field gets focus at start so a hardware scanner's input goes there.
        eanScan.requestFocus();

        // A restart carrying a camera scan opens the quantity dialog with the EAN, article number
        // and name passed in the extras.
        if (scanned_ean != null) {
            Log.d(TAG, "=== inventurAnzahlDialog 1");
            inputAnzahlDialog(scanned_bezeichnung, scanned_ean, scanned_artnr, inventurId, autoadd, inventoryArtNr, enableBeep, filtermenu_set);

        }

        // Starts the ZXing scanner for one-dimensional barcodes; the result comes back through
        // onActivityResult.
        scanIcon.setOnClickListener(new View.OnClickListener() {                                     // Barcode-Scanner starten
            @Override
            public void onClick(View view) {
                Log.d(TAG, "=== Scanbutton geklickt");
                IntentIntegrator integrator = new IntentIntegrator(ScanArtikel.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt(getString(R.string.barcode_status));
                integrator.setOrientationLocked(false);
                // The scanner's own beep is off because this activity plays beep1 or beep3
                // depending on the outcome of the count.
                integrator.setBeepEnabled(false);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan();
            }
        });

        // With a hardware scanner the soft keyboard would only cover the list, so it stays hidden
        // when the window opens.
        if (useScanner) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);                                // verhindert dass Softkeyboard eingeblendet wird
        }

        // A hardware scanner ends each code with enter, which arrives here as a key event; the
        // soft keyboard's done action arrives here as well.
        eanScan.setOnEditorActionListener(new EditText.OnEditorActionListener() {       // Listener für den EAN-Scanner bei Enterevent

            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Marks the soft keyboard's done action, which the later checks treat like a
                // key-down.
                boolean enter = false;

                if (actionId == EditorInfo.IME_ACTION_DONE){
                    eanScan.performClick();
                    enter = true;
                }

                if (useScanner) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(eanScan.getWindowToken(), 0);
                }

                    // The text is read before the field is cleared, and the field is cleared on
                    // every call, including the key-up that follows a key-down.
                    String eanFound = String.valueOf(eanScan.getText());
                    // Default 1 equals KeyEvent.ACTION_UP, so if the event is missing the action
                    // only passes the check below through the done action.
                    int action = 1;

                    eanScan.setText("", TextView.BufferType.EDITABLE);                              // Zeichen löschen, sonst bleibt alter Teil im Textfeld

                     // For editor actions the event can be null; getAction then throws, the
                     // exception is logged and action keeps its default.
                     try {
                         action = event.getAction();
                     }catch (Exception e) {
                         Log.d(TAG, "=== Exception: "+e);
                     }

                Log.d(TAG, "=== EAN Länge: "+eanFound.length()+" / Tastenevent: "+event);
                Log.d(TAG, "=== gescannte EAN: " + eanFound + " === " + autoCount + " === " + actionId+ " === " + action + " === " + event);
                // Enter sends a down and an up event; only the down event or a done action goes
                // on, so one scan is counted once.
                if (action == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
                    boolean serialFound = false;
                    // A code is first tried as a serial number; scanSerial returns found and
                    // scanned flags, found stops article handling and scanned picks the beep.
                    if (inventoryHasSer == 1 && scan_serials) {
                        boolean[] serialAction = dataSource.scanSerial(inventurId, eanFound, store_default, inventoryUseStore);
                        serialFound = serialAction[0];
                        boolean serialScanned = serialAction[1];
                        if (serialFound) {
                            if (enableBeep) {
                                if (serialScanned) {
                                    soundOK.start();
                                } else {
                                    soundError.start();
                                }
                            }

                            // The reload uses the current filter and a null search string.
                            artikel = dataSource.getAllArtikel(inventurId, filtermenu_set, "Scanned DESC", null);  // Daten für die Artikelliste vorbereiten
                            artikelListAdapter.clear();
                            artikelListAdapter.addAll(artikel);

                            Log.d(TAG, "=== Seriennr. scanned");
                        } else {
                            Log.d(TAG, "=== Seriennr. not scanned");
                        }

                    }
                    // Article handling rejects empty input in every mode; for example "12345" with
                    // inventoryArtNr 0 has 5 characters and ends with the error beep, while with
                    // article numbers enabled it is processed.
                    if (!serialFound) {
                        // Wenn
                        // - eine Artikelnummerbenutzung an ist unabhängig von der Anzahl
                        // - oder keine Artikelnummerbenutzung an ist und die Zeichenanzahl Länge 8 also EAN-8,
                        //   13 also EAN-13 oder 12 also UPC-A hat

                        if (eanFound.length() != 0 && (inventoryArtNr != 0 || eanFound.length() == 8 || eanFound.length() == 13 || eanFound.length() == 12 )) {  // Zeichenanzahl = EAN-8 || EAN-13 || UPC-A
                            Log.d(TAG, "=== EAN Länge: "+eanFound.length());
                            if (event != null || enter) {                                                                   // wenn der letzte Key über OK gedrückt wurde Event keine Daten enthält
                                if (!serialFound) {                                                                           // nur wenn nicht vorher die Seriennummer gelesen wurde

                                    int keyAction;

                                    // The done action carries no usable event, so it is handled as
                                    // a key-down.
                                    if (enter) {
                                        keyAction = KeyEvent.ACTION_DOWN;
                                    } else {
                                        keyAction = event.getAction();
                                    }
                                    Log.d(TAG, "=== action: "+keyAction);
                                    if (keyAction == KeyEvent.ACTION_DOWN) {

                                        if (!autoCount) {                                                                       // Modus Anzahl eingeben
                                            // The three entries are used below as EAN, article
                                            // number and name; the name is compared with the "New
                                            // Article" text to recognise unknown codes.
                                            String[] artValues = dataSource.getArtikelName(inventurId, eanFound);
                                            // An unknown code gets the localized new-article text
                                            // as the dialog title.
                                            if (artValues[2] == "New Article") {
                                                articleName = getResources().getString(R.string.scan_new);
                                            } else {
                                                articleName = artValues[2];
                                            }
                                            // The error beep sounds for an unknown code only in
                                            // inventories not created in the app; known articles
                                            // always get the OK beep.
                                            if (enableBeep) {
                                                if (artValues[2] == "New Article" && inventoryAppcreated == 0) {
                                                    Log.d(TAG, "=== Beep neuer Artikel 1");
                                                    soundError.start();
                                                } else {
                                                    Log.d(TAG, "=== Beep Artikel gefunden 1");
                                                    soundOK.start();
                                                }
                                            }

                                            // The dialog opens for a known article, for an unknown
                                            // one when autoadd is on, and for any code when
                                            // inventoryAppcreated is 1.
                                            if (autoadd && (artValues[2] == "New Article") || (artValues[2] != "New Article") || (inventoryAppcreated == 1)) {

                                                    // Article limit: with 200 or more articles, a new
                                                    // one is refused with a notice instead of the
                                                    // dialog, and scanned_ean is cleared.
                                                    long anzahlArtikel = dataSource.getAnzahlArtikel(String.valueOf(inventurId));
                                                    Log.d(TAG, "=== Anzahl in Inventur: " + anzahlArtikel);
                                                    if (anzahlArtikel >= 200 && artValues[2] == "New Article") {
                                                        scanned_ean = null;
                                                        String appName = String.valueOf(getString(R.string.appName));
                                                        String appNameL200 = String.valueOf(getString(R.string.appNameL200));

                                                        hinweisDialog(appNameL200, 200);
                                                    } else {
                                                        // The dialog gets the values from the database
                                                        // lookup, not the typed text, so the EAN and article
                                                        // number shown are the stored ones.
                                                        inputAnzahlDialog(articleName, artValues[0], artValues[1], inventurId, autoadd, inventoryArtNr, enableBeep, filtermenu_set);
                                                        Log.d(TAG, "=== inventurAnzahlDialog 2");
                                                    }
                                            }
                                        } else {                                                                                // Modus autocount
                                            // In autocount mode the same 200-article limit is
                                            // checked before anything is written; for example 200
                                            // articles plus an unknown code gives the error beep
                                            // and the notice.
                                            long anzahlArtikel = dataSource.getAnzahlArtikel(String.valueOf(inventurId));
                                            String[] artValues = dataSource.getArtikelName(inventurId, eanFound);
                                            String appName = String.valueOf(getString(R.string.appName));
                                            String appNameL200 = String.valueOf(getString(R.string.appNameL200));
                                            // Cleared when the limit refused the code, which skips
                                            // the counting below.
                                            boolean addArticle = true;

                                            if (anzahlArtikel >= 200 && artValues[2] == "New Article") {
                                                scanned_ean = null;
                                                if (enableBeep) {
                                                    soundError.start();
                                                }
                                                hinweisDialog(appNameL200, 200);
                                                addArticle = false;
                                            }

                                            if (addArticle) {

                                                // scanArticle returns two flags: the first says
                                                // something changed and triggers the reload, the
                                                // second selects the OK or error beep.
                                                boolean scanStatus[] = dataSource.scanArticle(inventurId, eanFound, 1, autoadd, inventoryArtNr, newArtName, inventoryAppcreated, store_default, rack_default, wgr_default, inventoryUseStore, inventoryHasSer, scan_serials);     // übergebene EAN in der Datenbank aktualisieren, Autocount 1 Stk hochzählen
                                                boolean scanned = scanStatus[0];
                                                boolean scannedOK = scanStatus[1];
                                                Log.d(TAG, "=== EAN verarbeiten automatisch zählen === EAN: " + eanFound + " === action: " + keyAction);
                                                if (enableBeep) {

                                                    if (scannedOK) {
                                                        soundOK.start();
                                                    } else {
                                                        soundError.start();
                                                    }
                                                }
                                                if (scanned) {
                                                    artikel = dataSource.getAllArtikel(inventurId, filtermenu_set, "Scanned DESC", null);  // Daten für die Artikelliste vorbereiten
                                                    artikelListAdapter.clear();
                                                    artikelListAdapter.addAll(artikel);

                                                    Log.d(TAG, "=== EAN scanned");
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        } else {

                            // A code of invalid length is only signalled by a beep and is not
                            // stored.
                            if (enableBeep) {
                                    Log.d(TAG, "=== Beep keine EAN");
                                    soundError.start();
                            }


                        }
                    }
                }
                // Returning true consumes the event, so the field does not run its default enter
                // handling after the scan.
                return true;
            }

        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {                                                 // Filtermenu

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.filtermenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {                                           // Filtermenuauswahl

        String invId = "";
        Intent intent = this.getIntent();
        Bundle empfangen = intent.getExtras();
        invId = empfangen.getString("invetoryId");

        // Each filter entry stores its index with setFilter, then reloads the list with that index
        // and the current search text; store, rack and group entries open the default editor
        // instead.
        switch (item.getItemId()) {
            // The up arrow in the action bar acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.filtermenu_all:
                setFilter(0);
                //Daten für die Artikelliste vorbereiten
                artikel = dataSource.getAllArtikel(invId, 0, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_less_stock:
                setFilter(1);
                //Daten für die Artikelliste vorbereiten
                artikel = dataSource.getAllArtikel(invId, 1, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_over_stock:
                setFilter(2);
                //Daten für die Artikelliste vorbereiten
                artikel = dataSource.getAllArtikel(invId, 2, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_store:
                // The menu label, the preference key and the current value go to the editor; the
                // value appears as the hint.
                setDefaultValue(getString(R.string.csv_filiale),"filiale_default", store_default);
                return true;
            case R.id.filtermenu_ok_stock:
                setFilter(3);
                //Daten für die Artikelliste vorbereiten
                artikel = dataSource.getAllArtikel(invId, 3, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_not_scanned:
                setFilter(4);
                //Daten für die Artikelliste vorbereiten
                artikel = dataSource.getAllArtikel(invId, 4, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_scanned:
                setFilter(5);
                //Daten für die Artikelliste vorbereiten
                artikel = dataSource.getAllArtikel(invId, 5, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_false_stock:
                setFilter(6);
                //Daten für die Artikelliste vorbereiten
                artikel = dataSource.getAllArtikel(invId, 6, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_rack:
                setDefaultValue(getString(R.string.csv_regal),"regal_default", rack_default);
                return true;
            case R.id.filtermenu_wgr:
                setDefaultValue(getString(R.string.csv_wgr),"wgr_default", wgr_default);
                return true;

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The check mark comes from the stored preference, which setFilter keeps equal to
        // filtermenu_set.
        int filter = sharedPref.getInt("filtermenu_set",0);

        // Without a target list the stock filters 1, 2, 3 and 6 are hidden; with one they are
        // shown again.
        if (inventorySoll == 0) {
            menu.findItem(R.id.filtermenu_less_stock).setVisible(false);
            menu.findItem(R.id.filtermenu_over_stock).setVisible(false);
            menu.findItem(R.id.filtermenu_ok_stock).setVisible(false);
            menu.findItem(R.id.filtermenu_false_stock).setVisible(false);
        } else {
            menu.findItem(R.id.filtermenu_less_stock).setVisible(true);
            menu.findItem(R.id.filtermenu_over_stock).setVisible(true);
            menu.findItem(R.id.filtermenu_ok_stock).setVisible(true);
            menu.findItem(R.id.filtermenu_false_stock).setVisible(true);
        }

        // All check marks are cleared first so only the entry for the stored filter ends up
        // checked.
        menu.findItem(R.id.filtermenu_all).setChecked(false);
        menu.findItem(R.id.filtermenu_less_stock).setChecked(false);
        menu.findItem(R.id.filtermenu_over_stock).setChecked(false);
        menu.findItem(R.id.filtermenu_ok_stock).setChecked(false);
        menu.findItem(R.id.filtermenu_false_stock).setChecked(false);
        menu.findItem(R.id.filtermenu_scanned).setChecked(false);
        menu.findItem(R.id.filtermenu_not_scanned).setChecked(false);

        // Default entries show their current value after the label, for example the store label
        // followed by ": 1"; unused ones are hidden.
        if (inventoryUseStore == 1) {
            menu.findItem(R.id.filtermenu_store).setTitle(getString(R.string.csv_filiale)+": "+store_default);
        } else {
            menu.findItem(R.id.filtermenu_store).setVisible(false);
        }

        if (inventoryUseRack == 1) {
            menu.findItem(R.id.filtermenu_rack).setTitle(getString(R.string.csv_regal)+": "+rack_default);
        } else {
            menu.findItem(R.id.filtermenu_rack).setVisible(false);
        }

        if (inventoryUseWgr == 1) {
            menu.findItem(R.id.filtermenu_wgr).setTitle(getString(R.string.csv_wgr)+": "+wgr_default);
        } else {
            menu.findItem(R.id.filtermenu_wgr).setVisible(false);
        }

        // Maps the index back to its entry; an index outside 0 to 6 leaves every entry unchecked.
        switch (filter) {
            case 0:
                menu.findItem(R.id.filtermenu_all).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.filtermenu_less_stock).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.filtermenu_over_stock).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.filtermenu_ok_stock).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.filtermenu_not_scanned).setChecked(true);
                break;
            case 5:
                menu.findItem(R.id.filtermenu_scanned).setChecked(true);
                break;
            case 6:
                menu.findItem(R.id.filtermenu_false_stock).setChecked(true);
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * commit writes synchronously, so the next menu preparation already sees the new index; a
     * failed write is only logged.
     */
    public  void setFilter(int filter) {
        // the list reloads after a count or a search read this field
        filtermenu_set = filter;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            SharedPreferences.Editor prefEdit = sharedPrefs.edit();
            prefEdit.putInt("filtermenu_set", filter);
            prefEdit.commit();
        }  catch(Exception e) {
            Log.e(TAG,"=== Write Filter failes");
        }

    }

    /**
     * Asks for a new store, rack or group default and stores it under the given preference key; a
     * non-empty OK restarts the screen so onCreate picks up the value.
     */
    protected  void setDefaultValue(String infotext, String variable, final String strValue) {


        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.contextmenu_set_default);
        alert.setMessage(infotext);

        // Use an EditText view to get user input:
        LinearLayout container = new LinearLayout(this);
        final EditText input = new EditText(this);
        // The current value appears as the hint and not as text, so the user starts from an empty
        // field.
        input.setHint(strValue);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(60,0,60,0);
        input.setLayoutParams(lp);
        container.addView(input);
        alert.setView(container);

        // Final copies let the button listener read the key and the old value.
        final String varName = variable;
        final String oldValue = strValue;

        Log.d(TAG,"=== Focus: "+getCurrentFocus());
        alert.setPositiveButton(R.string.details_edit_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String changedValue = String.valueOf(input.getText());
                if (changedValue.length() > 0 && changedValue != oldValue) {
                    // Values are cut to 15 characters; a 20-character entry keeps only its first
                    // 15.
                    int laenge = 15;
                    if(changedValue.length() > laenge){
                        changedValue = changedValue.substring(0, laenge);
                    }
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ScanArtikel.this.getApplicationContext());
                    try {
                        SharedPreferences.Editor prefEdit = sharedPrefs.edit();
                        prefEdit.putString(varName, changedValue);
                        prefEdit.commit();
                    }  catch(Exception e) {
                        Log.e(TAG,"=== Edit Filiale/Regal/Wgr defaults failed");
                    }


                    // Restarts the screen so onCreate reads the new default. The same intent is
                    // reused without scanned_ean, so an already counted scan is not offered again.
                    finish();
                    Intent i = getIntent();
                    i.removeExtra("scanned_ean");
                    startActivity(i);

                }
                // The keyboard is hidden whether or not a value was stored.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
        });

        alert.setNegativeButton(R.string.details_edit_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });

        alert.create().show();
        // Focus and the forced keyboard toggle come after show, so the input field is on screen
        // when they apply.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        Log.d(TAG,"=== Focus: "+getCurrentFocus());

    }

    /**
     * Asks for a quantity and counts it with scanArticle; the parameters shadow the fields of the
     * same name, and the listeners read these parameters.
     */
    public void inputAnzahlDialog (String artName, String artEan, String artArtnr, String inventurId, boolean autoadd, final int inventoryArtNr, final boolean enableBeep, final int filtermenu_set) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The dialog uses its own pair of players instead of the ones created in onCreate.
        final MediaPlayer soundOK = MediaPlayer.create(getApplicationContext(), R.raw.beep1);
        final MediaPlayer soundError = MediaPlayer.create(getApplicationContext(), R.raw.beep3);

        alertDialog.setTitle(artName);


        LayoutInflater inflater = getLayoutInflater();
        // Reset so an empty or "0" entry counts 0 instead of a value left from an earlier dialog.
        counted = 0;
        String scannedAlert = "";

        if (artEan != "") {
            scannedAlert = getString(R.string.artikel_ean_header) + ": " + artEan;
            if (artArtnr != "") {
                scannedAlert += "\n";
            }
        }
        if (artArtnr != "") {
            scannedAlert += getString(R.string.artikel_artnr_header) + ": " + artArtnr;
        }

        // The message lists the EAN and article number passed in, each after its localized label,
        // one per line.
        alertDialog.setMessage(scannedAlert);

        View dialogView = inflater.inflate(R.layout.input_anzahl_dialog, null);
        alertDialog.setView(dialogView);

        final EditText inputAnzahl = dialogView.findViewById(R.id.input_anzahl);
        inputAnzahl.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits and a minus sign are allowed, so negative quantities can be entered.
        inputAnzahl.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        inputAnzahl.setHint("");
        inputAnzahl.requestFocus();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(60,0,60,0);
        inputAnzahl.setLayoutParams(lp);

        final String ean = artEan;
        final String artnr = artArtnr;


        Log.d(TAG,"=== Focus: "+getCurrentFocus());
        alertDialog.setPositiveButton(R.string.details_edit_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String strCounted = String.valueOf(inputAnzahl.getText());
                if (strCounted.length() > 0 && strCounted != "0") {
                    try {
                        counted = Integer.parseInt(strCounted);
                    } catch (NumberFormatException e) {
                        // A lone or inner minus, or a number too long, is refused like a count over 10000.
                        counted = Integer.MAX_VALUE;
                    }
                }
                // Quantities up to 10000 are counted, including 0 and negatives; "10001" or an
                // unparsable entry only gives the error beep and stores nothing.
                if (counted <= 10000) {
                    boolean scannedOK = false;
                    String searchString = ean;
                    // An article without an EAN is looked up by its article number.
                    if (ean.length() <= 0) {
                        searchString = artnr;
                    }
                    boolean scanStatus[] = dataSource.scanArticle(inventurId, searchString, counted, autoadd, inventoryArtNr, newArtName, inventoryAppcreated, store_default, rack_default, wgr_default, inventoryUseStore, inventoryHasSer, scan_serials);     // übergebene EAN in der Datenbank aktualisieren
                    boolean scanned = scanStatus[0];
                    scannedOK = scanStatus[1];
                    if (enableBeep) {
                        if (scannedOK) {
                            soundOK.start();
                        } else {
                            soundError.start();
                        }
                    }
                    // The list is reloaded only when scanArticle reports a change.
                    if (scanned) {
                        artikel = dataSource.getAllArtikel(inventurId, filtermenu_set, "Scanned DESC", null);  // Daten für die Artikelliste vorbereiten
                        artikelListAdapter.clear();
                        artikelListAdapter.addAll(artikel);
                    }
                }
                else {
                    if (enableBeep) {
                        soundError.start();
                    }
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputAnzahl.getWindowToken(), 0);
                // Focus goes back to the scan field so the next hardware scan is read.
                eanScan.requestFocus();
            }
        });

        Log.d(TAG,"=== Focus: "+getCurrentFocus());
        alertDialog.setNegativeButton(R.string.details_edit_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputAnzahl.getWindowToken(), 0);
                    }
                });
        Log.d(TAG,"=== Focus: "+getCurrentFocus());

        alertDialog.create().show();
        // Focus is requested again after show because the dialog window only exists from that
        // point.
        inputAnzahl.requestFocus();
        Log.d(TAG,"=== Focus: "+getCurrentFocus());
    }

    /**
     * Shows the article-limit notice; the text is a format string filled with the given name and
     * the limit, for example 200.
     */
    protected  void hinweisDialog(String appName, int max) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.scan_artikellimit_header);
        alert.setMessage(String.valueOf(getString(R.string.scan_artikellimit_text,appName,String.valueOf(max))));

        alert.setPositiveButton(R.string.scan_artikellimit_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

            }
        });

        alert.create().show();

    }

    /**
     * Handles a code from the camera scan with the same order as the editor listener: serial
     * number first, then the article limit, then counting or the quantity dialog; there is no
     * length check.
     */
    public void SaveScannedArticle(String eanFound) {

        Log.d(TAG,"=== SaveScannedArticle gestartet: "+eanFound);

        // A fresh pair of players is created for each scan handled here.
        final MediaPlayer soundOK = MediaPlayer.create(getApplicationContext(), R.raw.beep1);
        final MediaPlayer soundError = MediaPlayer.create(getApplicationContext(), R.raw.beep3);

        boolean serialFound = false;

        Log.d(TAG, "=== Scanartikel Restartet (SaveScannedArticle) === EAN: " + eanFound+ " === autocount: " + autoCount);

        if (inventoryHasSer == 1 && scan_serials) {
            // Returns found and scanned flags; found stops further article handling, scanned picks
            // the beep.
            boolean[] serialAction = dataSource.scanSerial(inventurId, eanFound, store_default, inventoryUseStore);
            serialFound = serialAction[0];
            boolean serialScanned = serialAction[1];

            if (serialFound) {
                if (enableBeep) {
                    if (serialScanned) {
                        soundOK.start();
                    } else {
                        soundError.start();
                    }
                }
                artikel = dataSource.getAllArtikel(inventurId, filtermenu_set, "Scanned DESC", null);  // Daten für die Artikelliste vorbereiten
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);

                Log.d(TAG, "=== EAN scanned");
            }
        }

        // The 200-article limit holds for camera scans as for typed codes.
        if (!serialFound && dataSource.getAnzahlArtikel(String.valueOf(inventurId)) >= 200
                && dataSource.getArtikelName(inventurId, eanFound)[2] == "New Article") {
            // An unknown code over the limit only beeps and shows the notice, then the method
            // returns.
            if (enableBeep) {
                soundError.start();
            }
            hinweisDialog(getString(R.string.appNameL200), 200);
            return;
        }

        if (!serialFound) {

            if (!autoCount) {                                                                      // Modus Anzahl eingeben
                // Index 0 and 1 become the dialog's EAN and article number, index 2 its title.
                String[] artValues = dataSource.getArtikelName(inventurId, eanFound);
                Log.d(TAG, "=== Artvalues: " + artValues[0] + " === " + artValues[1] + " === " + artValues[2]);
                if (enableBeep) {
                    // Same beep rule as the editor listener: error only for an unknown code in an
                    // inventory not created in the app.
                    if (artValues[2] == "New Article" && inventoryAppcreated == 0) {
                        Log.d(TAG, "=== Beep neuer Artikel 2");
                        soundError.start();
                    } else {
                        Log.d(TAG, "=== Beep Artikel gefunden 2");
                        soundOK.start();
                    }
                }
                // Same condition as in the editor listener: known article, unknown with autoadd,
                // or an app-created inventory.
                if (autoadd && (artValues[2] == "New Article") || (artValues[2] != "New Article") || (inventoryAppcreated == 1)) {

                    Log.d(TAG, "=== Start putValues für inputAnzahlDialog");

                    // Instead of opening the dialog here, the activity is relaunched with all
                    // inventory extras plus scanned_ean, scanned_artnr and scanned_bezeichnung,
                    // and onCreate opens the dialog; the keys must match those read in onCreate.
                    Intent inventurStartIntent = new Intent(ScanArtikel.this, ScanArtikel.class);
                    // Daten mitschicken
                    inventurStartIntent.putExtra("invetoryId", inventurId);
                    inventurStartIntent.putExtra("inventoryDescription", inventoryDescription);
                    inventurStartIntent.putExtra("inventoryAction", inventoryAction);
                    inventurStartIntent.putExtra("invetoryArtNr", inventoryArtNr);
                    inventurStartIntent.putExtra("inventorySoll", inventorySoll);
                    inventurStartIntent.putExtra("inventoryAppcreated", inventoryAppcreated);
                    inventurStartIntent.putExtra("inventuryHasSer", inventoryHasSer);
                    inventurStartIntent.putExtra("useStore", inventoryUseStore);
                    inventurStartIntent.putExtra("useRack", inventoryUseRack);
                    inventurStartIntent.putExtra("useWgr", inventoryUseWgr);
                    inventurStartIntent.putExtra("scanned_ean", artValues[0]);
                    inventurStartIntent.putExtra("scanned_artnr", artValues[1]);
                    inventurStartIntent.putExtra("scanned_bezeichnung", artValues[2]);
                    // The current screen finishes first, so only the relaunched instance stays.
                    finish();
                    startActivityForResult(inventurStartIntent, QR_REQUEST_CODE);
                }
            } else {                                                                                   // Modus autocount
                // In autocount mode the code is counted as one piece, the beep follows the second
                // flag, and the list is reloaded when the first flag is set.
                boolean scanStatus[] = dataSource.scanArticle(inventurId, eanFound, 1, autoadd, inventoryArtNr, newArtName, inventoryAppcreated, store_default, rack_default, wgr_default, inventoryUseStore, inventoryHasSer, scan_serials);     // übergebene EAN in der Datenbank aktualisieren, Autocount 1 Stk hochzählen
                boolean scanned = scanStatus[0];
                boolean scannedOK = scanStatus[1];
                Log.d(TAG, "=== EAN verarbeiten automatisch zählen === EAN: " + eanFound + " === autocount: " + autoCount);
                if (enableBeep) {

                    if (scannedOK) {
                        soundOK.start();
                    } else {
                        soundError.start();
                    }
                }
                if (scanned) {
                    artikel = dataSource.getAllArtikel(inventurId, filtermenu_set, "Scanned DESC", null);  // Daten für die Artikelliste vorbereiten
                    artikelListAdapter.clear();
                    artikelListAdapter.addAll(artikel);

                    Log.d(TAG, "=== EAN scanned");
                }
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d(TAG, "=== onRestartScanartikel Gestartet");
        Intent intent = this.getIntent();
        Bundle empfangen = intent.getExtras();
        scanned_ean = empfangen.getString("scanned_ean");
        scanned_artnr = empfangen.getString("scanned_artnr");
        scanned_bezeichnung = empfangen.getString("scanned_bezeichnung");
        inventurId = empfangen.getString("invetoryId");
        inventoryDescription = empfangen.getString("inventoryDescription");
        inventoryAction = empfangen.getString("inventoryAction");
        inventoryArtNr = empfangen.getInt("invetoryArtNr");
        inventorySoll = empfangen.getInt("inventorySoll");
        inventoryAppcreated = empfangen.getInt("inventoryAppcreated");
        inventoryHasSer = empfangen.getInt("inventuryHasSer");
        inventoryUseStore = empfangen.getInt("useStore");
        inventoryUseRack = empfangen.getInt("useRack");
        inventoryUseWgr = empfangen.getInt("useWgr");
        // The scan was counted in its dialog; the restart must not offer it again.
        intent.removeExtra("scanned_ean");
        // The new instance gets the intent with the scan extra already removed, so onCreate opens
        // no quantity dialog.
        finish();
        startActivity(getIntent());

        Log.e(TAG, "=== Scanartikel Restartet (onRestart) === " + scanned_ean + " === " + scanned_artnr + " === " + scanned_bezeichnung);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"=== onPause");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ScanArtikel.this);
        try {
            SharedPreferences.Editor prefEdit = sharedPrefs.edit();
            prefEdit.putString("searchstring", SuchText);
            prefEdit.commit();
        }  catch(Exception e) {
            Log.e(TAG,"=== Write Suchtext failes");
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden so it does not stay open when the screen goes away.
        imm.hideSoftInputFromWindow(SearchInput.getWindowToken(), 0);
    }

    // Barcode-Scanner Ergebnis
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that are not the scanner's, and those
        // results go to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null) {
            // Null contents means the scan was cancelled, and nothing is counted.
            if(result.getContents() == null) {
                Log.d(TAG, "=== Scan Cancelled");

            } else {
                Log.d(TAG, "=== onActivityResult / SaveScannedArticle starten: " + result.getContents());
                // The scanned text goes through the same serial, limit and counting steps as a
                // typed scan, apart from the length check.
                SaveScannedArticle (result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
