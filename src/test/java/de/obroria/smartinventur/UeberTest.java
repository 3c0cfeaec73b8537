package de.obroria.smartinventur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UeberTest {

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(Ueber ueber, int id) {
        return ((TextView) ueber.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsNameVersionYearLicenceAndStoreLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ueber).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Ueber ueber = Robolectric.buildActivity(Ueber.class, intent).setup().get();

        assertEquals("SmartInventur L200", text(ueber, R.id.ueber_appname));
        assertEquals("Version 1.2.13", text(ueber, R.id.ueber_version));
        // The year is taken from the calendar at run time, so a fixed year in the text fails once
        // the year changes.
        assertTrue(text(ueber, R.id.ueber_copyright)
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertEquals("SmartInventur L200, freie Ausgabe: höchstens 200 Artikel in 1 Inventur.",
                text(ueber, R.id.ueber_lizenz_status));
        assertTrue(text(ueber, R.id.ueber_license).contains("Apache License, Version 2.0"));
        assertNotNull(((ImageView) ueber.findViewById(R.id.ueber_logo)).getDrawable());

        ueber.findViewById(R.id.ueber_pro_link).performClick();
        // The link must start an ACTION_VIEW intent with a market: details URI for that package
        // id.
        Intent store = shadowOf(ueber).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.example.smartinventur", store.getDataString());
    }
}
