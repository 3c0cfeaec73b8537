package de.obroria.smartinventur;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

// Ueber Seite
public class Ueber extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String AKTUELL_IST_JAHR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        setContentView(R.layout.ueber);
        // ActionBar mit Zurück/Home Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        TextView ueber_appname = findViewById(R.id.ueber_appname);
        ueber_appname.setText(getString(R.string.appNameL200));
        // The app name is kept as a string because it is also the first argument of the licence
        // status text.
        String strAppname = getString(R.string.appNameL200);

        TextView ueber_version = findViewById(R.id.ueber_version);
        // The version is appended from BuildConfig, not read from the package info.
        ueber_version.setText(getString(R.string.ueber_version) + BuildConfig.VERSION_NAME);

        TextView ueber_copyright = findViewById(R.id.ueber_copyright);
        ueber_copyright.setText(getString(R.string.ueber_copy,AKTUELL_IST_JAHR));

        ImageView ueber_logo = findViewById(R.id.ueber_logo);
        ueber_logo.setImageResource(R.drawable.mos_logo_trans);

        TextView ueber_vendor = findViewById(R.id.ueber_vendor);
        ueber_vendor.setText(R.string.ueber_vendor);

        TextView ueber_send = findViewById(R.id.ueber_send);
        ueber_send.setText(R.string.ueber_send);

        // Lizenzinformationen
        TextView ueber_lizenz_status = findViewById(R.id.ueber_lizenz_status);

        final Button ueber_pro_link = findViewById(R.id.ueber_pro_link);
        final TextView ueber_pro_info = findViewById(R.id.ueber_pro_info);

        final Button ueber_lite_link = findViewById(R.id.ueber_lite_link);
        final TextView ueber_lite_info = findViewById(R.id.ueber_lite_info);

        String INVENTAR_SG = getString(R.string.ueber_inventur_s);

        // Jetzt die Texte in den Textfields der Seite füllen
        ueber_lizenz_status.setText(getString(R.string.lizenz_status,strAppname,
                "1 " + INVENTAR_SG,
                "200"));

        // Pro Link zum Appstore
        ueber_pro_link.setText(getString(R.string.lizenz_pro_link,getString(R.string.appName)));
        ueber_pro_info.setText(R.string.lizenz_pro_info);
        ueber_pro_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_VIEW with a market: URI hands the request to whichever installed app
                // handles store links; the lite button below does the same with its own package
                // id.
                final Intent intentUeberProLink = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=de.example.smartinventur"));
                startActivity(intentUeberProLink);

           }
        });

        // Lite Link zum Appstore
        ueber_lite_link.setText(getString(R.string.lizenz_lite_link,getString(R.string.appNameLite)));
        ueber_lite_info.setText(R.string.lizens_lite_info);
        ueber_lite_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intentUeberLiteLink = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=de.example.smartinventur.lite"));
                startActivity(intentUeberLiteLink);

            }
        });


        TextView ueber_based = findViewById(R.id.ueber_based);
        // The movement method makes links inside this text respond to taps.
        ueber_based.setMovementMethod(LinkMovementMethod.getInstance());
        ueber_based.setText(R.string.ueber_based);

        // Lizenzen anzeigen
        TextView license = findViewById(R.id.ueber_license);
        // The licence text is loaded by ReadFromFile.raw from the raw license resource and shown
        // as it is.
        license.setText(ReadFromFile.raw(Ueber.this, R.raw.license));

    }

    // Zurück button in ActionBar behandeln - Standardverhalten verwenden
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up button in the action bar behaves like the back key and returns to the previous
        // screen.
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

}
