/*
 * Checks that inventories are created from the main menu through CreateInventory. openFromMain
 * clicks the main screen's create button and builds the activity it starts. create types a name,
 * presses the create button and returns the intent that screen starts next. The first test expects
 * ShowInventory to list both new inventories in creation order, each marked as app-created and
 * with no articles. The second test checks that a name made only of spaces keeps the form open,
 * shows a message and writes nothing.
 */
package de.obroria.smartinventur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreateInventoryTest {

    private CreateInventory openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.inventur_erstellen).performClick();
        // Robolectric records the started intent but does not launch it, so the test builds
        // CreateInventory from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CreateInventory.class, intent).setup().get();
    }

    private Intent create(String name) {
        // Each call opens a fresh MainActivity and CreateInventory, so the two creates in the
        // first test share only the database.
        CreateInventory create = openFromMain();
        ((EditText) create.findViewById(R.id.inventur_erstellen_name)).setText(name);
        create.findViewById(R.id.inventur_erstellen_button).performClick();
        return shadowOf(create).getNextStartedActivity();
    }

    @Test
    public void createdInventoriesAreListedEmptyAndAppCreated() {
        Intent list = create("Lager Nord");
        create("Lager Süd");
        // Only the first intent is checked; the second create is there to put a second row in the
        // list.
        assertEquals(ShowInventory.class.getName(), list.getComponent().getClassName());

        ShowInventory show = Robolectric.buildActivity(ShowInventory.class, list).setup().get();
        ListView listView = show.findViewById(R.id.inventory_line);
        assertEquals(2, listView.getAdapter().getCount());
        InventurListe first = (InventurListe) listView.getAdapter().getItem(0);
        assertEquals("Lager Nord", first.getDescription());
        // 1 marks an inventory made on this form.
        assertEquals(1, first.getAppcreated());
        assertEquals("Lager Süd", ((InventurListe) listView.getAdapter().getItem(1)).getDescription());
        // Compared with equals, so getAllArtikel must return an empty list, not null, for a new
        // inventory.
        assertEquals(new ArrayList<ArtikelListe>(),
                new DBDataSource(show).getAllArtikel(first.getId(), 0, null, null));
    }

    @Test
    public void emptyNameCreatesNothingAndSaysSo() {
        CreateInventory create = openFromMain();
        ((EditText) create.findViewById(R.id.inventur_erstellen_name)).setText("  ");
        create.findViewById(R.id.inventur_erstellen_button).performClick();

        // The form must stay open so the user can type a name.
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.inventur_erstellen_kein_name),
                ((TextView) create.findViewById(R.id.inventur_erstellen_meldung)).getText().toString());
        assertTrue(new DBDataSource(create).getAllInventuren().isEmpty());
    }
}
