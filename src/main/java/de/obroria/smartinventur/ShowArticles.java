/*
 * Lists the articles of one inventory from DBDataSource with a text search and a stock filter, and
 * opens ArtikelDetails for a tapped row. onCreate reads the inventory id and display flags from
 * the intent extras, builds the list and wires the listeners. The search watcher and the filter
 * menu both call getAllArtikel again with the current filter code and search text, then replace
 * the adapter's contents. The filter code and search text are kept in default SharedPreferences
 * under "filtermenu_set" and "searchstring": setFilter writes the first, onPause the second, and
 * onCreate and onPrepareOptionsMenu read them back.
 */
package de.obroria.smartinventur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ShowArticles extends AppCompatActivity
{
    /**
     * Built once in onCreate; later queries only swap its contents, so the ListView keeps the same
     * adapter.
     */
    ArtikelListAdapter artikelListAdapter = null;
    ListView listView = null;
    DBDataSource dataSource = null;
    /**
     * Holds the result of the latest getAllArtikel call and is replaced on every search or filter
     * change.
     */
    ArrayList<ArtikelListe> artikel = null;
    EditText SearchInput;
    /**
     * Current search text, shared by the text watcher, the filter menu queries and onPause, which
     * stores it so a relaunch can restore it.
     */
    String SuchText = "";
    /**
     * Refreshed from SearchLine.isShown() on each search-button click, so the toggle follows the
     * real view state.
     */
    boolean visible;
    /**
     * Kept as a field because onPrepareOptionsMenu needs it to decide which filter entries to
     * show.
     */
    private int inventorySoll;

    public static final String TAG = "ShowArticles";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The same "invetoryId" key is read again in onOptionsItemSelected and passed on to
        // ArtikelDetails as "inventurId".
        final String inventurId = bundle.getString("invetoryId");
        String inventoryDescription = bundle.getString("inventoryDescription");
        int inventoryArtNr = bundle.getInt("invetoryArtNr");
        inventorySoll = bundle.getInt("inventorySoll");
        int useStore = bundle.getInt("useStore");

        // Runs before the stored filter is read below, so a successful write makes that read
        // return 0 on every start of this screen.
        setFilter(0); // Defaultfilter -> alle

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The first list uses this start-up value; the search listener reads the chosen filter anew.
        int ProgramFilter = sharedPreferences.getInt("filtermenu_set", 0);

        // Restores the text saved by onPause; an empty value means no search was active.
        SuchText = sharedPreferences.getString("searchstring", "");

        setContentView(R.layout.artikel_liste);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageButton SearchButton = findViewById(R.id.search_button);
        TextView SearchHeader = findViewById(R.id.search_header);
        final RelativeLayout SearchLine = findViewById(R.id.search_line);
        SearchInput = findViewById(R.id.search_eingabe);
        ImageButton ClearText = findViewById(R.id.search_clear);
        TextView artikelHeader = findViewById(R.id.artikel_header);
        TextView artikelEanHeader = findViewById(R.id.artikel_ean_header);
        TextView artikelBezeichnungHeader = findViewById(R.id.artikel_bezeichnung_header);
        TextView artikelSollHeader = findViewById(R.id.artikel_soll_header);
        TextView artikelIstHeader = findViewById(R.id.artikel_ist_header);

        artikelHeader.setText(inventoryDescription);
        SearchHeader.setText(R.string.search_header);
        // An empty search text keeps the search line hidden. Otherwise the line stays shown and
        // the text is filled in before the text watcher is attached further down, so this restore
        // does not trigger a second query.
        if(SuchText.length()==0)
        {
            SearchLine.setVisibility(View.GONE);
        }
        else
        {
            SearchInput.setText(SuchText);
        }

        // With the article-number flag set to 1, the code column header shows two lines: the EAN
        // label, then the article-number label.
        if (inventoryArtNr == 1)
        {
            artikelEanHeader.setText(getResources().getString(R.string.artikel_ean_header) + "\n" + getResources().getString(R.string.artikel_artnr_header));
        }
        else
        {
            artikelEanHeader.setText(R.string.artikel_ean_header);
        }

        artikelBezeichnungHeader.setText(R.string.artikel_bezeichnung_header);

        // The target-quantity header only gets its text when target values are used; the same flag
        // picks the item layout below.
        if (inventorySoll == 1)
        {
            artikelSollHeader.setText(R.string.artikel_soll_header);
        }

        artikelIstHeader.setText(R.string.artikel_ist_header);

        Log.d(TAG, "=== ShowArtikel gestartet: inventoryArtNr = " + inventoryArtNr);

        dataSource = new DBDataSource(this);
        // The first list is sorted by "Scanned DESC" and already applies the restored search text.
        artikel = dataSource.getAllArtikel(inventurId, ProgramFilter, "Scanned DESC", SuchText);
        Log.d(TAG, "=== " + artikel);

        // A flag of 1 selects the item layout that includes the target column; any other value
        // selects the layout without it.
        if (inventorySoll == 1)
        {
            artikelListAdapter = new ArtikelListAdapter(this, R.layout.artikel_liste_item, artikel, inventorySoll, inventoryArtNr);
        }
        else
        {
            artikelListAdapter = new ArtikelListAdapter(this, R.layout.artikel_ohne_soll_liste_item, artikel, inventorySoll, inventoryArtNr);
        }

        Log.d(TAG, "=== " + artikelListAdapter);

        listView = findViewById(R.id.artikel_line);
        listView.setAdapter(artikelListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId)
            {
                // The tapped row's article id, the inventory id and the useStore flag are the only
                // values handed to the detail screen.
                ArtikelListe artikelListe = (ArtikelListe) parent.getItemAtPosition(position);
                final int artikelId = artikelListe.getId();

                final Intent intent = new Intent(ShowArticles.this, ArtikelDetails.class);
                intent.putExtra("inventurId", inventurId);
                intent.putExtra("artikelId", artikelId);
                intent.putExtra("useStore",useStore);

                startActivity(intent);
            }
        });

        visible = SearchLine.isShown();

        SearchButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The toggle shows the search line, focuses the input and opens the keyboard, or
                // hides both. isShown() is read again after each change so the field stays in
                // step.
                visible = SearchLine.isShown();
                Log.d(TAG, "=== Sichtar: " + visible);
                if(visible==false)
                {
                    SearchLine.setVisibility(View.VISIBLE);
                    SearchInput.requestFocus();
                    InputMethodManager input =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.showSoftInput(SearchInput, InputMethodManager.SHOW_FORCED);
                    visible = SearchLine.isShown();
                }
                else
                {
                    SearchLine.setVisibility(View.GONE);
                    InputMethodManager input =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.hideSoftInputFromWindow(SearchInput.getWindowToken(), 0);
                    visible = SearchLine.isShown();
                }
            }
        });

        ClearText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting an empty text fires afterTextChanged, which reloads the list with no
                // search text under the stored filter.
                SearchInput.setText("");
            }
        });

        SearchInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Each edit queries the database again. The filter comes from preferences rather
                // than from the start-up value, so a filter picked from the menu stays in force
                // while typing.
                SuchText = String.valueOf(SearchInput.getText());
                Log.d(TAG, "=== Text geändert: " + SuchText);
                artikel = dataSource.getAllArtikel(inventurId, sharedPreferences.getInt("filtermenu_set", 0), "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.filtermenu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The inventory id is read from the launching intent again because onCreate keeps it only
        // as a local.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        final String inventurId = bundle.getString("invetoryId");

        switch (item.getItemId())
        {
            // The action-bar up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            // Each filter entry stores its code first, so onPrepareOptionsMenu and the search
            // watcher see it, then reloads the list with that code and the current search text.
            // The codes 0 to 6 match the switch in onPrepareOptionsMenu; for example the
            // not-scanned entry stores and queries 4.
            case R.id.filtermenu_all:
                setFilter(0);
                artikel = dataSource.getAllArtikel(inventurId, 0, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_less_stock:
                setFilter(1);
                artikel = dataSource.getAllArtikel(inventurId, 1, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_over_stock:
                setFilter(2);
                artikel = dataSource.getAllArtikel(inventurId, 2, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_ok_stock:
                setFilter(3);
                artikel = dataSource.getAllArtikel(inventurId, 3, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_not_scanned:
                setFilter(4);
                artikel = dataSource.getAllArtikel(inventurId, 4, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_scanned:
                setFilter(5);
                artikel = dataSource.getAllArtikel(inventurId, 5, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
            case R.id.filtermenu_false_stock:
                setFilter(6);
                artikel = dataSource.getAllArtikel(inventurId, 6, "Scanned DESC", SuchText);
                artikelListAdapter.clear();
                artikelListAdapter.addAll(artikel);
                return true;
        }

        // Any other item, including the store, rack and product-group entries, goes to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int Filter = sharedPreferences.getInt("filtermenu_set", 0);

        // Without target quantities, the four filters that compare against a target are hidden;
        // otherwise they are shown.
        if (inventorySoll == 0)
        {
            menu.findItem(R.id.filtermenu_less_stock).setVisible(false);
            menu.findItem(R.id.filtermenu_over_stock).setVisible(false);
            menu.findItem(R.id.filtermenu_ok_stock).setVisible(false);
            menu.findItem(R.id.filtermenu_false_stock).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.filtermenu_less_stock).setVisible(true);
            menu.findItem(R.id.filtermenu_over_stock).setVisible(true);
            menu.findItem(R.id.filtermenu_ok_stock).setVisible(true);
            menu.findItem(R.id.filtermenu_false_stock).setVisible(true);
        }

        // All check marks are cleared before one is set from the stored code, so at most one entry
        // appears checked. A code outside 0 to 6 leaves none checked.
        menu.findItem(R.id.filtermenu_all).setChecked(false);
        menu.findItem(R.id.filtermenu_less_stock).setChecked(false);
        menu.findItem(R.id.filtermenu_over_stock).setChecked(false);
        menu.findItem(R.id.filtermenu_ok_stock).setChecked(false);
        menu.findItem(R.id.filtermenu_false_stock).setChecked(false);
        menu.findItem(R.id.filtermenu_scanned).setChecked(false);
        menu.findItem(R.id.filtermenu_not_scanned).setChecked(false);
        // The store, rack and product-group filters are always hidden on this screen.
        menu.findItem(R.id.filtermenu_store).setVisible(false);
        menu.findItem(R.id.filtermenu_rack).setVisible(false);
        menu.findItem(R.id.filtermenu_wgr).setVisible(false);

        switch(Filter)
        {
            case    0:
                menu.findItem(R.id.filtermenu_all).setChecked(true);
                break;
            case    1:
                menu.findItem(R.id.filtermenu_less_stock).setChecked(true);
                break;
            case    2:
                menu.findItem(R.id.filtermenu_over_stock).setChecked(true);
                break;
            case    3:
                menu.findItem(R.id.filtermenu_ok_stock).setChecked(true);
                break;
            case    4:
                menu.findItem(R.id.filtermenu_not_scanned).setChecked(true);
                break;
            case    5:
                menu.findItem(R.id.filtermenu_scanned).setChecked(true);
                break;
            case    6:
                menu.findItem(R.id.filtermenu_false_stock).setChecked(true);
                break;
        }
        return true;
    }


    /**
     * Writes the code synchronously with commit(), so a read right after sees it. A failure is
     * only logged and the earlier value stays.
     */
    public void setFilter(int Filter)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("filtermenu_set", Filter);
            editor.commit();
        }
        catch (Exception e)
        {
            Log.e(TAG, "=== Write Filter failes");
        }
    }


    /**
     * Returning to this screen finishes it and starts it again with the same intent. onCreate then
     * rebuilds the list from the database, resets the filter to 0, and restores the search text
     * that onPause saved.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
        Log.d(TAG, "=== onRestart");
        finish();
        startActivity(getIntent());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, "=== onPause");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Saved here so the relaunch from onRestart can restore the search text and show the
            // search line again.
            editor.putString("searchstring", SuchText);
            editor.commit();
        }
        catch (Exception e)
        {
            Log.e(TAG, "=== Write Suchtext failes");
        }

        // Closes any keyboard opened for the search field before the next screen takes over.
        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(SearchInput.getWindowToken(), 0);
    }
}
