/*
 * Lists every inventory from DBDataSource and offers, for each entry, to print, send or save it.
 * onCreate loads the inventories into an InventoryListAdapter, and tapping an entry opens a
 * context menu from contextmenu_ausgeben, titled with the entry's description.
 * onContextItemSelected reads the chosen entry again by its list position and starts
 * PrintInventory or SaveInventory with that entry's fields as intent extras. onRestart reloads the
 * list from the database, and both back and up lead to MainActivity and close this screen.
 */
package de.obroria.smartinventur;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////
// ListExport: Liste aller verfügbaren Inventuren anzeigen/exportieren.
// ---------------------------------------------
// =====================================================================
///////////////////////////////////////////////////////////////////////
public class ListExport extends AppCompatActivity {
    private final static String TAG = ListExport.class.getSimpleName(); // Context fuer Logging

    /**
     * Adapter behind the list view; onRestart refills it in place instead of creating a new one.
     */
    InventoryListAdapter inventoryListAdapter = null;                                    // Adapter
    ListView listView = null;                                          // Listview
    DBDataSource dataSource = null;                                     // DB-Controller
    /**
     * Rows as last read from the database; replaced on every onRestart.
     */
    ArrayList<InventurListe> artikel = null;                            // Inventur-Items
    Activity activity = null;

    private static final int RQ_SETTINGS = 26;  //Request Settings
    boolean delInvDateResult = true;

    ///////////////////////////////////////////////////////////////////////
    //  onCreate: Wird beim Start der Activity aufgerufen.
    ///////////////////////////////////////////////////////////////////////
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else in onCreate.
        activity = this;

        super.onCreate(savedInstanceState);

        // The layout comes first so that the header views and the list view below can be found.
        setContentView(R.layout.inventory_liste);                        // Ressource (Layout) setzen
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView labelHead0;
        TextView labelHead1;
        TextView labelHead2;
        labelHead0 = findViewById(R.id.inventory_header);
        labelHead1 = findViewById(R.id.inventory_date_created_header);
        labelHead2 = findViewById(R.id.inventory_description_header);
        // Header texts are set from string resources in code.
        labelHead0.setText(R.string.inventory_output_header);
        labelHead1.setText(R.string.created_header);
        labelHead2.setText(R.string.description_header);

        Log.d(TAG, "=== ShowInventory gestartet");

        dataSource = new DBDataSource(this);                                // Datenquelle
        // All inventories, in the order getAllInventuren returns them; each row is drawn from
        // inventory_liste_items.
        artikel = dataSource.getAllInventuren();                            // Inventuren lesen aus Tabelle

        inventoryListAdapter = new InventoryListAdapter(this, R.layout.inventory_liste_items, artikel);
        listView = findViewById(R.id.inventory_line);
        listView.setAdapter(inventoryListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The clicked entry is read here only for the log line.
                InventurListe inventur = (InventurListe) l.getItemAtPosition(position);
                Log.d(TAG, "=== Inventory gew\u00e4hlt: "+position+" === "+inventur.getDate()+" === "+inventur.getDescription());
                // Kontextmenue nur fuer diesen Klick anzeigen
                registerForContextMenu(listView);
                // Registering only around this call keeps a long press from opening the menu. The
                // list view supplies AdapterContextMenuInfo with the row position, which both
                // context-menu callbacks rely on.
                v.showContextMenu();
                unregisterForContextMenu(listView);
            }
        });
    }
    ///////////////////////////////////////////////////////////////////////
    // onCreateContextMenu: Kontextmenue anlegen
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The three actions are inflated into the menu before its title is set.
        super.onCreateContextMenu(menu, v, menuInfo);
        Log.d(TAG, "=== "+menuInfo+" === "+v.getId()+" ===  === ");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contextmenu_ausgeben, menu);

        // The cast relies on the menu being opened for a list row, as the click listener does.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        InventurListe listItem = (InventurListe) listView.getItemAtPosition(position);
        String inventoryId = listItem.getId() ;
        String inventoryDescription = listItem.getDescription() ;
        Log.d(TAG, "=== "+menuInfo+" === "+v.getId()+" === "+position+" === "+inventoryId);
        menu.setHeaderTitle(inventoryDescription);

        // Looks up the menu item id in the activity's own view hierarchy; the background changes
        // only when a TextView with that id exists there.
        v = findViewById(R.id.cm_inventur_anzeigen);
        if (v != null) {
            if (v instanceof TextView) {
                ((TextView) v).setBackgroundColor(Color.LTGRAY);
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////
    // onContextItemSelected: Kontextmenueauswahl
    ///////////////////////////////////////////////////////////////////////
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
       // The entry is fetched again from the list by position rather than kept from
       // onCreateContextMenu.
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int position = info.position;
        InventurListe listItem = (InventurListe) listView.getItemAtPosition(position);
        String inventoryId = listItem.getId() ;
        String inventoryDescription = listItem.getDescription() ;
        String inventoryStart = listItem.getInventurstart() ;
        String inventoryEnde = listItem.getInventurend() ;
        int inventoryWgr = listItem.getWgr() ;
        int inventorySoll = listItem.getSoll() ;
        int inventoryEK = listItem.getEk() ;
        int inventoryVK = listItem.getVk() ;
        int inventoryStore = listItem.getStore() ;
        int inventoryRack = listItem.getRack() ;
        int inventoryHasSer =  listItem.getSer() ;
        Log.d(TAG, "=== "+item.getItemId()+" === "+info.id+" === "+inventoryId);
        // Print passes every field of the entry. Send and save start the same SaveInventory
        // activity and differ only in the "inventoryAction" extra, "send" or "save". The
        // identifier goes under "invetoryId", the spelling InventurStatistik also reads.
        switch (item.getItemId()) {
            case R.id.cm_inventur_drucken:
                Log.d(TAG,"=== Druchen gew\u00e4hlt");
                Intent printIntent = new Intent(this, PrintInventory.class);
                printIntent.putExtra("invetoryId", inventoryId);                        // ID der Inventur
                printIntent.putExtra("inventoryDescription", inventoryDescription);     // Beschreibung Inventur
                printIntent.putExtra("inventoryStart", inventoryStart);                 // Inventurbeginn
                printIntent.putExtra("inventoryEnde", inventoryEnde);                   // Inventurende
                printIntent.putExtra("inventoryWgr", inventoryWgr);                     // Warengruppen
                printIntent.putExtra("inventorySoll", inventorySoll);                   // Sollbestaende
                printIntent.putExtra("inventoryEK", inventoryEK);                       // EK
                printIntent.putExtra("inventoryVK", inventoryVK);                       // VK
                printIntent.putExtra("inventoryStore", inventoryStore);                 // Filiale
                printIntent.putExtra("inventoryRack", inventoryRack);                   // Lager
                printIntent.putExtra("inventoryHasSer", inventoryHasSer);               // Seriennummern
                startActivity(printIntent);
                return true;
            case R.id.cm_inventur_senden:
                Log.d(TAG,"=== Inventur senden gew\u00e4hlt");
                Intent sendIntent = new Intent(this, SaveInventory.class);
                sendIntent.putExtra("invetoryId", inventoryId);                        // ID der Inventur
                sendIntent.putExtra("inventoryDescription", inventoryDescription);     // Beschreibung
                sendIntent.putExtra("inventoryAction", "send");                        // Funktion
                sendIntent.putExtra("inventoryHasSer", inventoryHasSer);               // Seriennummern
                startActivity(sendIntent);
                return true;
            case R.id.cm_inventur_speichern:
                Log.d(TAG,"=== Speichern gew\u00e4hlt");
                Intent saveIntent = new Intent(this, SaveInventory.class);
                saveIntent.putExtra("invetoryId", inventoryId);                        // ID der Inventur
                saveIntent.putExtra("inventoryDescription", inventoryDescription);     // Beschreibung
                saveIntent.putExtra("inventoryAction", "save");                        // Funktion
                saveIntent.putExtra("inventoryHasSer", inventoryHasSer);               // Seriennummern
                startActivity(saveIntent);
                return true;
            default:
                // An unknown item id returns false, so the selection is not treated as handled.
                return false;
        }
    }
    ///////////////////////////////////////////////////////////////////////
    // onRestart: Wird beim Zurueckkehren in die Activity aufgerufen.
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onRestart() {
        super.onRestart();

        // Runs when the user comes back from a started screen, so changes made there appear; clear
        // followed by addAll keeps the same adapter attached to the list view.
        artikel = dataSource.getAllInventuren();
        inventoryListAdapter.clear();                                           // Löschen
        inventoryListAdapter.addAll(artikel);                                   // Inventuren hinzufuegen
    }
    // =====================================================================
    // onKeyDown: Key-Down-Event abfangen.
    // ---------------------------------------------------------------------
    // int keyCode:           Code der Taste
    // KeyEvent event:        Event (gehoert, gestartet, wiederholt ...)
    // ---------------------------------------------------------------------
    // Rueckgabe: TRUE (empfangen), FALSE (nicht empfangen)
    // =====================================================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Parses the old string SDK field. On any version newer than ECLAIR, the first press of
        // back (repeat count 0) is routed to onBackPressed, while held-key repeats go to the
        // superclass.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d(TAG, "=== onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // =====================================================================
    // onBackPressed: Wenn der Zurück-Button gedrueckt wird.
    // =====================================================================
    @Override
    public void onBackPressed() {
        Log.d(TAG, "=== onBackPressed Called");
        // super is not called. Back always starts MainActivity and closes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        // Opening MainActivity explicitly makes back lead to the start screen whatever lies below
        // in the task.
        startActivity(intent);
        // finish removes this screen, so it is not shown again when going back from MainActivity.
        finish();
    }
    // =====================================================================
    // onOptionsItemSelected: Menueauswahl
    // -------------------------------------------------------------------------
    // Rueckgabe: TRUE (selektiert), FALSE (nicht selektiert)
    // =====================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as back and therefore also opens MainActivity.
        int id = item.getItemId();

        // Zurueck
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
