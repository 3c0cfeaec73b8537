/*
 * Lets the user create an empty inventory from a typed name. A click on the button checks the
 * name, opens a DBDataSource, calls insertInventur without an input stream and closes the source
 * again. On success it starts ShowInventory and finishes this activity; a blank name or a failed
 * insert only sets a message in the form and leaves it open.
 */
package de.obroria.smartinventur;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

///////////////////////////////////////////////////////////////////////
// CreateInventory: Leere Inventur in der App anlegen. Die Artikel kommen
// beim Scannen dazu (appcreated = 1).
///////////////////////////////////////////////////////////////////////
public class CreateInventory extends AppCompatActivity {
    private final static String TAG = CreateInventory.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventur_erstellen);
        // ActionBar mit Zurück/Home Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText name = findViewById(R.id.inventur_erstellen_name);
        final TextView meldung = findViewById(R.id.inventur_erstellen_meldung);
        Button erstellen = findViewById(R.id.inventur_erstellen_button);

        erstellen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty, so "   " shows the no-name
                // message and nothing is written.
                if (name.getText().toString().trim().length() == 0) {
                    meldung.setText(R.string.inventur_erstellen_kein_name);
                    return;
                }
                DBDataSource dataSource = new DBDataSource(CreateInventory.this);
                // open must come before insertInventur and close follows right after, so the
                // database is held only for this one insert.
                dataSource.open();
                // No file: every column position is 0 and only the Inventuren row and the empty
                // article table are created.
                long[] result = dataSource.insertInventur(name.getText(), null, "", 0, 0, 0, 0, 0, 0, 0,
                        ',', '"', false, 1, 0, 0, false, null, "");
                dataSource.close();
                Log.d(TAG, "=== Inventur angelegt: " + result[0]);
                // The first element of the returned array is -1 when the insert failed; the form
                // then stays open with an error message.
                if (result[0] == -1) {
                    meldung.setText(R.string.inventur_erstellen_fehler);
                    return;
                }
                startActivity(new Intent(CreateInventory.this, ShowInventory.class));
                // finish removes the form from the back stack, so going back from ShowInventory
                // does not lead to this form again.
                finish();
            }
        });
    }

    // Zurück button in ActionBar behandeln - Standardverhalten verwenden
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
