/*
 * Lists all inventories returned by getAllInventuren and moves each one through its life cycle
 * from a context menu: start, continue, end, reset, delete, rename, show articles and statistics.
 * onCreate loads the rows into an InventoryListAdapter and opens the menu on a short tap.
 * onCreateContextMenu hides actions according to the row's start and end dates.
 * onContextItemSelected either starts another activity with the row's values as extras, or changes
 * the row in the database and refills the adapter. The dataSource field is shared by every handler
 * and is replaced by a new DBDataSource in the delete and reset callbacks, and onRestart reloads
 * the list whenever the user comes back from another screen.
 */
package de.obroria.smartinventur;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

// Klasse Inventurliste anzeigen
public class ShowInventory extends AppCompatActivity{
    /**
     * Tag used for every Log call in this class, so its output can be filtered under one name.
     */
    public final static String TAG = "ShowInventory";


    /**
     * Adapter behind listView; after each database change its contents are replaced by clear()
     * followed by addAll(), so the ListView redraws without a new adapter being set.
     */
    InventoryListAdapter inventoryListAdapter = null;
    ListView listView = null;

    /**
     * Shared by onCreate, the menu handlers, the rename dialog and onRestart; the delete and reset
     * callbacks assign a new instance, and every later use goes through whichever instance was
     * assigned last.
     */
    DBDataSource dataSource = null;
    /**
     * Holds the rows from the most recent getAllInventuren call and is reassigned on every reload.
     */
    ArrayList<InventurListe> artikel = null;

    Activity activity = null;
    /**
     * Outcome of the last end-date removal in the continue dialog; it is only logged, and scanning
     * starts whatever its value.
     */
    boolean delInvDateResult = true;

    // Suchparameter
    String storeno_default="";
    /**
     * These and storeno_default are filled from the default preferences in onCreate, and each
     * falls back to "1" when its key is not stored.
     */
    String rackno_default="";
    String wgr_default="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity = this;

        setContentView(R.layout.inventory_liste);

        // ActionBar mit Zurück/Home Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Überschrift setzen
        TextView inventory_header = findViewById(R.id.inventory_header);
        TextView inventory_date_header = findViewById(R.id.inventory_date_created_header);
        TextView inventory_des_header = findViewById(R.id.inventory_description_header);

        inventory_header.setText(R.string.inventory_header);
        inventory_date_header.setText(R.string.created_header);
        inventory_des_header.setText(R.string.description_header);

        Log.d(TAG, "=== ShowInventory gestartet");

        super.onCreate(savedInstanceState);

        // Lade SharedPreferences
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // ToDo: Ist das Zurücksetzen wichtig?
        // ToDo: Wir müssen festellen wie wir die Suche nach Rückfragen löschen
        try {
            // The stored search string is cleared every time this list is shown, here and again in
            // onRestart; commit writes synchronously, and a failure is only logged so the list
            // still loads.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("searchstring", "");
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "=== Reset Suchstring failes");
        }

        // Standardparameter setzen
        storeno_default=sharedpreferences.getString("filiale_default","1");
        rackno_default=sharedpreferences.getString("regal_default","1");
        wgr_default=sharedpreferences.getString("wgr_default","1");

        // Datenbank, Artikel aus Tabelle Inventory lesen
        dataSource = new DBDataSource(this);
        // Reads all inventory rows; this list seeds the adapter, and the same call is repeated
        // after every change to refresh it.
        artikel = dataSource.getAllInventuren();

        // ListAdapter
        inventoryListAdapter = new InventoryListAdapter(this,R.layout.inventory_liste_items,artikel);
        // The menu handlers below read the tapped row back through this ListView by position.
        listView = findViewById(R.id.inventory_line);
        listView.setAdapter(inventoryListAdapter);

        //On Click Listener erzeugen
        //Der Click auf ein Item im InventoryListAdapter achten
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Entsprechendes Item ermitteln
                InventurListe item = (InventurListe)parent.getItemAtPosition(position);

                // Ausgabe
                Log.d(TAG,"=== Inventory gewählt: " + position + " === " + item.getDate() + " === " + item.getDescription());

                // Kontextmenü auch bei kurzem Klick öffnen
                registerForContextMenu(listView);
                // The list is registered only for the length of this call, so onCreateContextMenu
                // builds the menu for the tapped row, and the list supplies an
                // AdapterContextMenuInfo carrying its position. Because the registration is
                // removed again straight away, a long press opens no menu.
                view.showContextMenu();
                unregisterForContextMenu(listView);

            }

        });

    }

    // Longclick - Eintrag in Liste
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        // Inflates the full inventory menu first and then hides the entries that do not fit the
        // row's state, so each branch below only needs to switch items off.
        super.onCreateContextMenu(menu, v, menuInfo);

        String inventoryid;
        String inventoryname;
        String inventurstart;
        String inventurend;

        Log.d(TAG,"=== " + menuInfo + " === " + v.getId() + " ===  === ");

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contextmenu_inventuren, menu);


        //Liste, entsprechenden Adapter anfordern
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The position from the menu info indexes the ListView, and the item at that position is
        // the tapped InventurListe.
        int pos = info.position;
        InventurListe item = (InventurListe)listView.getItemAtPosition(pos);
        inventoryid = item.getId();
        inventoryname = item.getDescription();
        inventurstart = item.getInventurstart();
        inventurend = item.getInventurend();

        Log.d(TAG,"=== " + menuInfo + " === " + v.getId() + " === " + pos + " === " + inventoryid);

        // The menu header shows the inventory's description.
        menu.setHeaderTitle(inventoryname);

        // Menü anpassen je nachdem ob die Inventur gestartet oder beendet wurde
        if (inventurstart == null) {
            menu.findItem(R.id.cm_inventur_fortsetzen).setVisible(false);
            menu.findItem(R.id.cm_inventur_beenden).setVisible(false);
            menu.findItem(R.id.cm_inventur_reset).setVisible(false);
        }
        else if (inventurend == null) {
            menu.findItem(R.id.cm_inventur_starten).setVisible(false);
        }
        else {
            menu.findItem(R.id.cm_inventur_starten).setVisible(false);
            menu.findItem(R.id.cm_inventur_beenden).setVisible(false);
            menu.findItem(R.id.cm_inventur_reset).setVisible(false);
        }

        // Hintergrund des Eintrags "Anzeigen" direkt setzen
        View anzeigenView = findViewById(R.id.cm_inventur_anzeigen);
        // This only takes effect when the activity's own layout contains a view with this id; when
        // findViewById returns null the menu keeps its default look.
        if (anzeigenView != null && anzeigenView instanceof TextView) {
            TextView anzeigenTextView = (TextView) anzeigenView;
            anzeigenTextView.setBackgroundColor(Color.LTGRAY);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // These locals are read inside the anonymous dialog listeners below, so each must be
        // assigned exactly once to stay effectively final.
        String inventoryid;
        String inventoryname;
        String inventurstart;
        String inventurend;
        int appcreated;
        int inventoryartnr;
        int inventorysoll;
        int ek;
        int vk;
        int ser;
        int filiale;
        int regal;
        int wgr;

        // getMenuInfo returns the AdapterContextMenuInfo the list created when the menu was
        // opened; the cast assumes this menu only ever appears for rows of listView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // ListItem Id rausfinden
        int pos = info.position;
        InventurListe inv = (InventurListe)listView.getItemAtPosition(pos);
        inventoryid = inv.getId();
        inventoryname = inv.getDescription();
        inventurstart = inv.getInventurstart();
        inventurend = inv.getInventurend();
        inventoryartnr = inv.getArtnr();
        inventorysoll = inv.getSoll();
        ek = inv.getEk();
        vk = inv.getVk();
        appcreated = inv.getAppcreated();
        // Sucheinstellungen der zu öffnenden Inventur verwenden
        filiale = inv.getStore();
        regal = inv.getRack();
        wgr = inv.getWgr();
        ser = inv.getSer();


        // Every field of the row is read before the switch, so each case below can pass whatever
        // it needs without another lookup.
        Log.d(TAG,"=== " + item.getItemId() + " === " + info.id + " === " + inventoryid);


        // Each handled id returns true; cases that open a dialog return at once, and their
        // database work runs later in the button callbacks.
        switch (item.getItemId()) {
            case R.id.cm_inventur_anzeigen:
                // Details anzeigen
                Log.d(TAG,"=== Anzeigen gewählt");
                // Neuer Intent - Anzeigen
                Intent showArtikelIntent = new Intent(this, ShowArticles.class);
                // Id der Inventur mitgeben
                showArtikelIntent.putExtra("invetoryId",inventoryid);
                showArtikelIntent.putExtra("inventoryDescription",inventoryname);

                // Extra keys such as "invetoryId", "invetoryArtNr" and "inventuryHasSer" are used
                // exactly as spelled in every intent of this class, and a receiver has to read the
                // same strings.
                showArtikelIntent.putExtra("invetoryArtNr", inventoryartnr);
                showArtikelIntent.putExtra("inventorySoll", inventorysoll);
                // The row's own store, rack and group values are sent here, not the preference
                // defaults read in onCreate.
                showArtikelIntent.putExtra("useStore", filiale);
                showArtikelIntent.putExtra("useRack", regal);
                showArtikelIntent.putExtra("useWgr", wgr);
                // und los
                startActivity(showArtikelIntent);
                return (true);

            case R.id.cm_inventur_loeschen:
                Log.d(TAG,"=== Löschen gewählt");
                // Hier wird ein Popup angezeigt und eine Abfrage durchgeführt
                AlertDialog.Builder builderDelete = new AlertDialog.Builder(this);
                // ...untertitel
                builderDelete.setTitle(R.string.dialog_inventory_loeschen_header);

                // The dialog text is formatted with the inventory name so the user sees which
                // entry will be deleted.
                builderDelete.setMessage(getString(R.string.dialog_inventory_loeschen_text,inventoryname));

                //Setzen einer OK nutton
                builderDelete.setPositiveButton(R.string.dialog_inventory_loeschen_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Ok wurde angeklickt, Inventur löschen und Liste neu laden
                        Log.d(TAG,"=== Löschen aktion: Ja (Id: "+inventoryid);
                        // Stays false when an exception is thrown, so the final log line reports
                        // false in that case.
                        boolean deletedInventoryResult = false;

                        try {
                            // Jetzt haben wir die Tabellen geöffnet
                            dataSource = new DBDataSource(ShowInventory.this);
                            dataSource.open();

                            deletedInventoryResult = dataSource.deleteInventory(inventoryid);

                            dataSource.close();

                            // On success the list is read again and the adapter refilled, so the
                            // deleted row vanishes at once; on failure an error dialog appears and
                            // the list is left as it was.
                            if(deletedInventoryResult == true) {
                                artikel = dataSource.getAllInventuren();
                                inventoryListAdapter.clear();
                                inventoryListAdapter.addAll(artikel);

                            }
                            else
                            {
                                AlertDialog.Builder builderError = new AlertDialog.Builder(ShowInventory.this);
                                // ...untertitel
                                builderError.setTitle(R.string.dialog_inventory_loeschen_fehler_header);

                                builderError.setMessage(R.string.dialog_inventory_loeschen_fehler);
                                //Setzen einer OK nutton
                                builderError.setNegativeButton(R.string.dialog_inventory_loeschen_fehler_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Log.d(TAG, "=== Löschen fehlgeschlagen");
                                    }

                                });
                                builderError.show();
                            }
                        } catch(Exception e){
                            // An exception from opening, deleting or reloading is only logged, and
                            // no dialog is shown for it.
                            Log.d(TAG,"=== Löschen Fehler: " + e);
                        }
                        Log.d(TAG,"=== Löschen result: " + Boolean.toString(deletedInventoryResult));


                    }

                });
                builderDelete.setNegativeButton(R.string.dialog_inventory_loeschen_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Abgebrochen, tun nichts
                        Log.d(TAG,"=== Löschen aktion: Nein");
                    }
                });
                // show() returns immediately, so this case reports true before the user has
                // confirmed anything.
                builderDelete.show();

                return (true);

            case R.id.cm_inventur_starten:
                Log.d(TAG,"=== Starten gewählt");
                // Neuer Intent - scannen
                Intent scanStartIntent = new Intent(this, ScanArtikel.class);
                // Id an Scannen übergeben
                scanStartIntent.putExtra("invetoryId",inventoryid);
                // und Namen
                scanStartIntent.putExtra("inventoryDescription",inventoryname);
                // Aktion: Inventur wird gestartet
                scanStartIntent.putExtra("inventoryAction","start");
                // Start and continue send the same set of extras, and only inventoryAction differs
                // ("start" here, "continue" below).
                scanStartIntent.putExtra("invetoryArtNr",inventoryartnr);
                scanStartIntent.putExtra("inventorySoll",inventorysoll);
                scanStartIntent.putExtra("inventoryAppcreated",appcreated);
                scanStartIntent.putExtra("inventuryHasSer",ser);
                scanStartIntent.putExtra("useStore",filiale);
                scanStartIntent.putExtra("useRack",regal);
                scanStartIntent.putExtra("useWgr",wgr);
                // und los
                startActivity(scanStartIntent);

                return (true);

            case R.id.cm_inventur_fortsetzen:
                Log.d(TAG,"=== Fortsetzen gewählt");

                // A finished inventory (end date set) must first lose its end date, so the user
                // confirms in a dialog; a running one goes straight to scanning with the same
                // extras.
                if (inventurend != null) {
                    // Hier wird ein Popup angezeigt und eine Abfrage durchgeführt
                    AlertDialog.Builder builderContinue = new AlertDialog.Builder(this);
                    // ...untertitel
                    builderContinue.setTitle(R.string.dialolg_inventory_fortsetzen_header);

                    builderContinue.setMessage(getString(R.string.dialolg_inventory_fortsetzen_text, inventoryname));
                    //Setzen einer OK nutton
                    builderContinue.setPositiveButton(R.string.dialolg_inventory_fortsetzen_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Zuerst das Enddatum der Inventur aus der DB entfernen, dann das Scannen starten
                            Log.d(TAG, "=== Fortsetzen aktion: Ja (Id: " + inventoryid);
                            // The end date is removed before the scan screen opens; this goes
                            // through whichever dataSource instance is current, either the one
                            // from onCreate or one created by a delete or reset callback.
                            delInvDateResult = dataSource.delInventoryDate(inventoryid, "inventur_ende");
                            Log.d(TAG, "=== Enddatum löschen result: " + Boolean.toString(delInvDateResult));

                            // Neuer Intent - scannen
                            Intent scanContinueIntent = new Intent(ShowInventory.this, ScanArtikel.class);
                            // Id an Scannen übergeben
                            scanContinueIntent.putExtra("invetoryId", inventoryid);
                            // und Namen
                            scanContinueIntent.putExtra("inventoryDescription", inventoryname);
                            // Aktion: Inventur wird fortgesetzt
                            scanContinueIntent.putExtra("inventoryAction", "continue");
                            scanContinueIntent.putExtra("invetoryArtNr", inventoryartnr);
                            scanContinueIntent.putExtra("inventorySoll", inventorysoll);
                            scanContinueIntent.putExtra("inventoryAppcreated", appcreated);
                            scanContinueIntent.putExtra("inventuryHasSer", ser);
                            scanContinueIntent.putExtra("useStore", filiale);
                            scanContinueIntent.putExtra("useRack", regal);
                            scanContinueIntent.putExtra("useWgr", wgr);
                            // und los
                            startActivity(scanContinueIntent);
                        }

                    });
                    // The cancel button reuses the delete dialog's cancel text.
                    builderContinue.setNegativeButton(R.string.dialog_inventory_loeschen_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Abgebrochen, tun nichts
                            Log.d(TAG, "=== Fortsetzen: Nein");
                        }
                    });
                    builderContinue.show();
                } else {
                    // Neuer Intent - scannen
                    Intent scanContinueIntent = new Intent(this, ScanArtikel.class);
                    // Id an Scannen übergeben
                    scanContinueIntent.putExtra("invetoryId", inventoryid);
                    // und Namen
                    scanContinueIntent.putExtra("inventoryDescription", inventoryname);
                    // Aktion: Inventur wird fortgesetzt
                    scanContinueIntent.putExtra("inventoryAction", "continue");
                    scanContinueIntent.putExtra("invetoryArtNr", inventoryartnr);
                    scanContinueIntent.putExtra("inventorySoll", inventorysoll);
                    scanContinueIntent.putExtra("inventoryAppcreated", appcreated);
                    scanContinueIntent.putExtra("inventuryHasSer", ser);
                    scanContinueIntent.putExtra("useStore", filiale);
                    scanContinueIntent.putExtra("useRack", regal);
                    scanContinueIntent.putExtra("useWgr", wgr);
                    // und los
                    startActivity(scanContinueIntent);
                }

                return (true);

            case R.id.cm_inventur_beenden:
                Log.d(TAG,"=== Beenden gewählt");
                // Datum Beenden schreiben
                dataSource.setInventoryDate(inventoryid,"inventur_ende");
                // Liste neu laden
                artikel = dataSource.getAllInventuren();
                // Refilling the adapter shows the new state without restarting the activity.
                inventoryListAdapter.clear();
                inventoryListAdapter.addAll(artikel);
                return (true);


            case R.id.cm_inventur_reset:
                Log.d(TAG,"=== Reset gewählt");
                // Hier wird ein Popup angezeigt und eine Abfrage durchgeführt
                AlertDialog.Builder builderReset = new AlertDialog.Builder(this);
                // ...untertitel
                builderReset.setTitle(R.string.dialog_inventory_reset_header);

                builderReset.setMessage(getString(R.string.dialog_inventory_reset_text,inventoryname));

                //Setzen einer OK nutton
                builderReset.setPositiveButton(R.string.dialog_inventory_reset_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Ok wurde angeklickt, Inventur zurücksetzen und Liste neu laden
                        Log.d(TAG,"=== Reset aktion: Ja (Id: "+inventoryid);
                        // Stays false when an exception is thrown, so the final log line reports
                        // false in that case.
                        boolean result = false;

                        try {
                            // Jetzt haben wir die Tabellen geöffnet
                            dataSource = new DBDataSource(ShowInventory.this);
                            dataSource.open();

                            result = dataSource.resetInventory(inventoryid);

                            dataSource.close();

                            // A true result from resetInventory reloads the list; false shows the
                            // reset error dialog and leaves the list unchanged.
                            if(result == true) {
                                artikel = dataSource.getAllInventuren();
                                inventoryListAdapter.clear();
                                inventoryListAdapter.addAll(artikel);

                            }
                            else
                            {
                                AlertDialog.Builder builderError = new AlertDialog.Builder(ShowInventory.this);
                                // ...untertitel
                                builderError.setTitle(R.string.dialog_inventory_reset_fehler_header);

                                builderError.setMessage(R.string.dialog_inventory_reset_fehler);
                                //Setzen einer OK nutton
                                builderError.setNegativeButton(R.string.dialog_inventory_reset_fehler_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Log.d(TAG, "=== Reset fehlgeschlagen");
                                    }

                                });
                                builderError.show();
                            }
                        } catch(Exception e){
                            // Exceptions are only logged here, and no dialog tells the user.
                            Log.d(TAG,"=== Reset Fehler: " + e);
                        }
                        Log.d(TAG,"=== Reset result: " + Boolean.toString(result));
                    }

                });
                builderReset.setNegativeButton(R.string.dialog_inventory_reset_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Abgebrochen, tun nichts
                        Log.d(TAG,"=== Reset aktion: Nein");
                    }
                });
                // As with delete, the dialog runs asynchronously and this case returns true before
                // any reset happens.
                builderReset.show();

                return (true);

            case R.id.cm_inventur_statisktik:
                Log.d(TAG,"=== Statistik gewählt");
                // Zur Statistik wechseln
                Intent inventurStatIntent = new Intent(this, InventurStatistik.class);
                // Id übergeben
                inventurStatIntent.putExtra("invetoryId",inventoryid);
                // und Namen
                inventurStatIntent.putExtra("inventoryDescription",inventoryname);

                // Übergabe der Inventur Zeiten und der Parameter
                inventurStatIntent.putExtra("inventoryStart",inventurstart);
                // Start and end are passed as strings and may be null for an inventory that is not
                // started or still running, so the statistics screen receives those nulls
                // unchanged.
                inventurStatIntent.putExtra("inventoryEnde",inventurend);
                inventurStatIntent.putExtra("inventoryWgr",wgr);
                inventurStatIntent.putExtra("inventorySoll",inventorysoll);
                inventurStatIntent.putExtra("inventoryEK",ek);
                // Unlike the other intents, this one passes no store or rack values, only wgr,
                // soll, ek, vk and ser alongside the dates.
                inventurStatIntent.putExtra("inventoryVK",vk);

                inventurStatIntent.putExtra("inventuryHasSer",ser);
                // und los
                startActivity(inventurStatIntent);

                return (true);

            case R.id.cm_inventur_umbenennen:
                Log.d(TAG,"=== Umbenennen gewählt");
                // Dialog zur Umbenennung öffnen
                changeNameDialog(inventoryid, inventoryname);
                // The rename dialog writes to the database itself, so this case only opens it.
                return (true);
        }
        // Any other menu id is reported as not handled.
        return false;
    }

    // Hiermit wird nach dem Wiederaufsetzen der Activity die Liste neu gelesen
    @Override
    public void onRestart()
    {
        // Runs when this activity returns to the foreground after being stopped, for example when
        // a ScanArtikel, ShowArticles or InventurStatistik screen started from here is closed;
        // re-reading the rows shows the changes made there.
        super.onRestart();
        Log.d(TAG,"=== onRestart");

        // Lade SharedPreferences
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // ToDo: Ist das Zurücksetzen wichtig?
        // ToDo: Wir müssen festellen wie wir die Suche nach Rückfragen löschen
        try {
            // Same search-string reset as in onCreate, repeated each time the list comes back into
            // view.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("searchstring", "");
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "=== Reset Suchstring failes");
        }

        // Listenverarbeitung über den Adapter
        artikel = dataSource.getAllInventuren();
        inventoryListAdapter.clear();
        inventoryListAdapter.addAll(artikel);

    }

    // Zurück button in ActionBar behandeln - Standardverhalten verwenden
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up button in the action bar behaves like the back key, returning to the previous
        // screen instead of starting a parent activity.
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Standardverhalten
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Dialog um den Inventurnamen zu ändern
    protected void changeNameDialog(final String inventurId, final String oldvalue) {

        // The title is formatted with the current name, and the same name is used as the field's
        // hint, so the field itself starts empty.
        AlertDialog.Builder builderEdit = new AlertDialog.Builder(this);
        builderEdit.setTitle(getString(R.string.inventur_edit_title,oldvalue));

        builderEdit.setMessage(R.string.inventur_edit_text);

        // Edit Text für Dialog erstellen
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParamsMatch = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        final EditText layoutInput = new EditText(this);
        layoutInput.setHint(oldvalue);
        // Wir setzen ein paar Margins
        layoutParamsMatch.setMargins(60, 0, 60, 0);
        layoutInput.setLayoutParams(layoutParamsMatch);
        layout.addView(layoutInput);

        builderEdit.setView(layout);

        //Setzen einer OK nutton
        builderEdit.setPositiveButton(R.string.details_edit_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Ok wurde angeklickt, Namen ändern
                String layoutInputString = String.valueOf(layoutInput.getText());
                // Only a non-empty name that differs from the old one is saved: with old name
                // "Lager", an empty entry or "Lager" does nothing, while "Lager 2" is written
                // through setInventurName.
                if (layoutInputString.length() > 0 && !layoutInputString.equals(oldvalue)) {
                    boolean changeResult = false;
                    // Dann wird der Name in der DB geändert und neu gesetzt
                    changeResult = dataSource.setInventurName(inventurId, layoutInputString);
                    // Jetzt muessen wir das Ergebnis auswerten (Ok oder nicht)
                    if(changeResult == true) {
                        // Activity neu starten, damit die Liste den neuen Namen zeigt
                        finish();
                        // The intent that opened this screen is reused, so the new instance starts
                        // with the same extras and reloads the list in onCreate.
                        Intent intent = getIntent();
                        startActivity(intent);

                    }
                }
                // Tastatur wieder unterdrücken
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden in every case, including when the input was rejected.
                imm.hideSoftInputFromWindow(layoutInput.getWindowToken(), 0);


            }
        });
        builderEdit.setNegativeButton(R.string.details_edit_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Tastatur wieder unterdrücken
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(layoutInput.getWindowToken(), 0);
            }
        });
        // The dialog is shown before focus is requested, so the field is on screen when the
        // keyboard opens.
        AlertDialog alertDialogEdit = builderEdit.create();
        alertDialogEdit.show();

        // Tastatur aktivieren und Eingabe ermöglichen
        layoutInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard straight away; both dialog buttons close it again through
        // hideSoftInputFromWindow.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);


    }
}
