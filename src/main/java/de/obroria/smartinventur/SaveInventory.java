/*
 * Exports the articles of one inventory as CSV, either saved into the public Downloads folder or
 * written into the app's external cache and handed to a mail chooser, with an optional second CSV
 * of EAN and serial-number pairs. onCreate reads the separator, header, serial and unique-name
 * options and a 1-based column number for each of fifteen article fields from the default shared
 * preferences. If two enabled fields share a column, it shows an error layout that leads to the
 * settings screen instead of the export screen. Otherwise it builds an array of header labels
 * indexed by column minus one, shows a summary, and wires a button whose click handler loads the
 * articles from DBDataSource and writes one separator-joined line per article. onActivityResult
 * restarts the screen after the settings screen returns, so the column check runs again with the
 * new values.
 */
package de.obroria.smartinventur;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One screen built entirely in onCreate; the anonymous listeners share the fields below, so the
 * settings parsed once in onCreate govern every later save or send click, while saveSerial can
 * still change through the checkbox.
 */
public class SaveInventory extends AppCompatActivity {
	
	/**
	 * Request code for the settings screen started from the error layout; onActivityResult
	 * compares against it to decide whether to restart this screen.
	 */
	private static final int RQ_SETTINGS = 28;
	
	private static final String	TAG = "SaveInventory";
	
	/**
	 * Created in onCreate only on the export path, just before the button listener that reads
	 * articles and serial numbers through it; it stays null on the duplicate-column error screen.
	 */
	DBDataSource dataSource = null;
	/**
	 * Reloaded from the database on every save or send click, so each export reflects the article
	 * rows at the moment of the click.
	 */
	ArrayList<ArtikelListe> artikel = null;

	/**
	 * Length of the file name field, updated by the TextWatcher and used only to decide whether
	 * the save/send button is visible.
	 */
	int lengthDateiname = 0;
	
	/**
	 * Set on each click, either to the unique name or to the typed name with ".csv" appended when
	 * it lacks one of the four accepted endings.
	 */
	String fileName = "";
	/**
	 * Set on each click from the unique serials name, or from fileName by inserting "_serials"
	 * before its four-character ending.
	 */
	String fileNameSerial = "";

	/**
	 * Output column per article field, counted from 1; 0 leaves the field out. onCreate overwrites
	 * each value from the settings, so these initial values remain only when a setting fails to
	 * parse. Values must lie between 0 and 17, because after subtracting one they index the
	 * 17-element label and row arrays.
	 */
	int csv_ean_sp = 1;
	int csv_artnr_sp = 0;
	int csv_bezeichnung_sp = 2;
	int csv_wgr_sp = 0;
	int csv_ist_sp = 3;
	int csv_soll_sp = 0;
	int csv_ek_sp = 0;
	int csv_vk_sp = 0;
	int csv_gewinn_sp = 0;
	int csv_gewinn_proz_sp = 0;
	int csv_datum_erfasst_sp = 0;
	int csv_datum_geaendert_sp = 0;
	int csv_datum_gescannt_sp = 0;
	int csv_filiale_sp = 0;
	int csv_regal_sp = 0;
	
	// Defaults
	char trennzeichen = ';';	// semicolon
	char quotezeichen = '"';
	/**
	 * Whether the written files start with a header line; replaced from the settings in onCreate.
	 */
	boolean erstezeile = false;
	/**
	 * Whether the serial-number CSV is written; starts from a setting, follows the checkbox, and
	 * is stored back into the settings on each click for inventories with serial numbers.
	 */
	boolean saveSerial = false;
	/**
	 * Optional recipient; it is put into the mail intent only when non-empty.
	 */
	String recipientEmail = "";
	/**
	 * When set, both file names come from the stored unique id and the name field is hidden, which
	 * also keeps the button visible without any typing.
	 */
	boolean useUniqueId = false;
	String uniqueFileName = "";
	String uniqueSerialsName = "";

	// Überprüfung auf doppelte Spaltenwahl in den Einstellungen
	List<Integer> spTest = new ArrayList<Integer>();
	/**
	 * Chooses between the export screen and the error layout in onCreate.
	 */
	boolean doppelteSpalten = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// EinstellungsParameter
		SharedPreferences SettingPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The default "," applies when the setting is absent, replacing the ';' given in the field
		// initializer.
		String exporttrenner = SettingPrefs.getString("setting_trenn_export", ",");
		// Only the first character is used as separator, so the setting must not be empty.
		trennzeichen = exporttrenner.charAt(0);
		erstezeile = SettingPrefs.getBoolean("setting_firstline_export", true);
		saveSerial = SettingPrefs.getBoolean("export_serials", false);
		recipientEmail = SettingPrefs.getString("setting_email", "");
		useUniqueId = SettingPrefs.getBoolean("setting_uniqueId", false);
		if (useUniqueId == true) {
			// Both names derive from the same stored id; an id "shopA" gives "shopA.csv" and
			// "shopA_serials.csv".
			uniqueFileName = SettingPrefs.getString("uniqueId", "") + ".csv";
			uniqueSerialsName = SettingPrefs.getString("uniqueId", "") + "_serials.csv";
		}

		Log.d(TAG,"=== SaveInventory gestartet");
		
		// Daten aus dem Intent holen
		Bundle extras = getIntent().getExtras();
		String inventoryId = extras.getString("invetoryId");
		String inventoryDescription = extras.getString("inventoryDescription");
		// Compared against "save" below; any other value takes the send path.
		String inventoryAction = extras.getString("inventoryAction");
		// 1 means the inventory has serial numbers; 0 hides the serial checkbox and skips every
		// serial step.
		int inventoryHasSer = extras.getInt("inventoryHasSer");
		
		// Exportspalten werden über die Einstellungen gesetzt
		try {
			// As for every field, a 0 keeps EAN out of spTest and the duplicate test below. A
			// setting that fails to parse leaves the field at its initializer value and keeps it
			// out of spTest.
			csv_ean_sp = Integer.parseInt(SettingPrefs.getString("setting_ean_export", "1"));
			if (csv_ean_sp > 0) {
				spTest.add(csv_ean_sp);
			}
		} catch (NumberFormatException e){
			Log.e(TAG, "EAN setting not numeric");
		}
		try {
		csv_artnr_sp = Integer.parseInt(SettingPrefs.getString("setting_artnr_export", "0"));
		if (csv_artnr_sp > 0) {
			spTest.add(csv_artnr_sp);
		}
		} catch (NumberFormatException e){
			Log.e(TAG, "ArtNr setting not numeric");
		}
		try {
		csv_bezeichnung_sp = Integer.parseInt(SettingPrefs.getString("setting_bezeichnung_export", "2"));
		if (csv_bezeichnung_sp > 0) {
			spTest.add(csv_bezeichnung_sp);
		}
		} catch (NumberFormatException e){
			Log.e(TAG, "Bezeichnung setting not numeric");
		}
		try {
		csv_wgr_sp = Integer.parseInt(SettingPrefs.getString("setting_wgr_export", "0"));
		if (csv_wgr_sp > 0) {
			spTest.add(csv_wgr_sp);
		}
		} catch (NumberFormatException e){
			Log.e(TAG, "Warengruppe setting not numeric");
		}
		try {
		csv_ist_sp = Integer.parseInt(SettingPrefs.getString("setting_ist_export", "3"));
		if (csv_ist_sp > 0) {
			spTest.add(csv_ist_sp);
		}
		} catch (NumberFormatException e){
			Log.e(TAG, "Ist setting not numeric");
		}
		try {
		csv_soll_sp = Integer.parseInt(SettingPrefs.getString("setting_soll_export", "0"));
		if (csv_soll_sp > 0) {
			spTest.add(csv_soll_sp);
		}
		} catch (NumberFormatException e){
			Log.e(TAG, "Soll setting not numeric");
		}
		try {
		csv_ek_sp = Integer.parseInt(SettingPrefs.getString("setting_ek_export", "0"));
		if (csv_ek_sp > 0) {
			spTest.add(csv_ek_sp);
		}
		} catch (NumberFormatException e){
			Log.e(TAG, "EK setting not numeric");
		}
		try {
		csv_vk_sp = Integer.parseInt(SettingPrefs.getString("setting_vk_export", "0"));
		if (csv_vk_sp > 0) {
			spTest.add(csv_vk_sp);
		}
		} catch (NumberFormatException e){
			Log.e(TAG, "VK setting not numeric");
		}
		try {
		csv_gewinn_sp = Integer.parseInt(SettingPrefs.getString("setting_gewinn_export", "0"));
		if (csv_gewinn_sp > 0) {
			spTest.add(csv_gewinn_sp);
		}
		} catch (NumberFormatException e){
			Log.e(TAG, "Gewinn setting not numeric");
		}
		try {
		csv_gewinn_proz_sp = Integer.parseInt(SettingPrefs.getString("setting_gewinn_prozent_export", "0"));
		if (csv_gewinn_proz_sp > 0) {
			spTest.add(csv_gewinn_proz_sp);
		} }
		catch (NumberFormatException e){
			Log.e(TAG, "Gewinn in Prozent setting not numeric");
		}
		try {
			csv_datum_erfasst_sp = Integer.parseInt(SettingPrefs.getString("setting_datum_erfasst_export", "0"));
			if (csv_datum_erfasst_sp > 0) {
				spTest.add(csv_datum_erfasst_sp);
			} }
		catch (NumberFormatException e){
			Log.e(TAG, "Gewinn in Prozent setting not numeric");
		}
		try {
			csv_datum_geaendert_sp = Integer.parseInt(SettingPrefs.getString("setting_datum_geaendert_export", "0"));
			if (csv_datum_geaendert_sp > 0) {
				spTest.add(csv_datum_geaendert_sp);
			} }
		catch (NumberFormatException e){
			Log.e(TAG, "Gewinn in Prozent setting not numeric");
		}
		try {
			csv_datum_gescannt_sp = Integer.parseInt(SettingPrefs.getString("setting_datum_gescannt_export", "0"));
			if (csv_datum_gescannt_sp > 0) {
				spTest.add(csv_datum_gescannt_sp);
			} }
		catch (NumberFormatException e){
			Log.e(TAG, "Gewinn in Prozent setting not numeric");
		}
		try {
			csv_filiale_sp = Integer.parseInt(SettingPrefs.getString("setting_filiale_export", "0"));
			if (csv_filiale_sp > 0) {
				spTest.add(csv_filiale_sp);
			} }
		catch (NumberFormatException e){
			Log.e(TAG, "Filiale not numeric");
		}
		try {
			csv_regal_sp = Integer.parseInt(SettingPrefs.getString("setting_regal_export", "0"));
			if (csv_regal_sp > 0) {
				spTest.add(csv_regal_sp);
			} }
		catch (NumberFormatException e){
			Log.e(TAG, "Regal not numeric");
		}

		Log.d(TAG,"=== inventoryAction: " + inventoryAction);
		Log.d(TAG,"=== inventoryDescription: " + inventoryDescription);

		// Überprüfung der Mehrfachauswahl
		Integer[] allSpaltennummern = spTest.toArray(new Integer[0]);

		// Compares each pair of enabled columns once, since checkCount starts after mainCount.
		// With EAN and Ist both at 1 the pair matches, and the export is refused rather than
		// letting one field overwrite the other in the column arrays.
		for (int mainCount = 0; mainCount < allSpaltennummern.length; mainCount++) {
			for (int checkCount = mainCount + 1; checkCount < allSpaltennummern.length; checkCount++) {
				if (allSpaltennummern[mainCount] == allSpaltennummern[checkCount]) {
					doppelteSpalten = true;
				}
			}
		}

		if (doppelteSpalten == false) {
			setContentView(R.layout.list_speichern);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
			// Both arrays are indexed by column number minus one. felder holds the header label of
			// each used column and stays null elsewhere; eintrag is reused as the value buffer for
			// every row.
			String[] felder = new String[17];
			String[] eintrag = new String[17];
			
			String felder_ueberschrift;
		
			Resources res = getResources();
			
			int lastindex = 0;
		
			// Each enabled field puts its label into its own slot; the duplicate check above
			// guarantees that no slot is written twice.
			if (csv_ean_sp > 0) {
				felder[csv_ean_sp -1] = res.getString(R.string.inventur_speichern_ean);
			}
			if (csv_artnr_sp > 0) {
				felder[csv_artnr_sp-1] = res.getString(R.string.inventur_speichern_artikelnummer);
			}
			if (csv_bezeichnung_sp > 0) {
				felder[csv_bezeichnung_sp-1] = res.getString(R.string.inventur_speichern_bezeichnung);
			}
			if (csv_wgr_sp > 0) {
				felder[csv_wgr_sp-1] = res.getString(R.string.inventur_speichern_wgr);
			}
			if (csv_ist_sp > 0) {
				felder[csv_ist_sp-1] = res.getString(R.string.inventur_speichern_ist);
			}
			if (csv_soll_sp > 0) {
				felder[csv_soll_sp-1] = res.getString(R.string.inventur_speichern_soll);
			}
			if (csv_ek_sp > 0) {
				felder[csv_ek_sp-1] = res.getString(R.string.inventur_speichern_ek);
			}
			if (csv_vk_sp > 0) {
				felder[csv_vk_sp-1] = res.getString(R.string.inventur_speichern_vk);
			}
			if (csv_gewinn_sp > 0) {
				felder[csv_gewinn_sp-1] = res.getString(R.string.inventur_speichern_gewinn);
			}
			if (csv_gewinn_proz_sp > 0) {
				felder[csv_gewinn_proz_sp-1] = res.getString(R.string.inventur_speichern_gewinnproz);
			}
			if (csv_datum_erfasst_sp > 0) {
				felder[csv_datum_erfasst_sp-1] = res.getString(R.string.inventur_speichern_datum_erfasst);
			}
			if (csv_datum_geaendert_sp > 0) {
				felder[csv_datum_geaendert_sp-1] = res.getString(R.string.inventur_speichern_datum_geaendert);
			}
			if (csv_datum_gescannt_sp > 0) {
				felder[csv_datum_gescannt_sp-1] = res.getString(R.string.inventur_speichern_datum_gescannt);
			}

			if (csv_filiale_sp > 0) {
				felder[csv_filiale_sp-1] = res.getString(R.string.inventur_speichern_filiale);
			}

			if (csv_regal_sp > 0) {
				felder[csv_regal_sp-1] = res.getString(R.string.inventur_speichern_regal);
			}

			// Scans from the highest slot downward for the last used column; lastindex stays 0
			// when no field is enabled. Lines are built only up to this column, so unused columns
			// after it produce no trailing separators.
			for (int lastindexcheck = 16; lastindexcheck >= 0; lastindexcheck--) {
				if (felder[lastindexcheck] != null) {
					lastindex = lastindexcheck;
					break;
				}
			}
			// Spaltenkopf zusammen basteln
			felder_ueberschrift = "";
			// The on-screen header joins columns with the separator plus a space, leaving unused
			// columns in between empty. With EAN at 1, Ist at 4 and ',' as separator, the text is
			// the EAN label, then ", , , ", then the Ist label.
			for (int spalte=0; spalte <= lastindex; spalte++) {
				if (felder[spalte] != null) {
					felder_ueberschrift = felder_ueberschrift + felder[spalte];
				}
				if (spalte < lastindex) {
					felder_ueberschrift = felder_ueberschrift + trennzeichen + " ";
				}
			}
			
			// Cachedir leeren
			File[] files = getExternalCacheDir().listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
			
			// Grundparameter
			final TextView	ueberschrift = findViewById(R.id.inventur_speichern_ueberschrift);
			final TextView	felder_info = findViewById(R.id.inventur_speichern_felder);
			final CheckBox	serienNrExportieren = findViewById(R.id.inventur_speichern_serials);
			final TextView	serienNrExportierenInfo = findViewById(R.id.inventur_speichern_serials_info);
			final TextView	headline_info = findViewById(R.id.inventur_speichern_headline_info);
			// Final locals let the anonymous listeners reach these values; artikelParts and
			// spaltenKopf refer to the same arrays as eintrag and felder.
			final String[] artikelParts = eintrag;
			final TextView	beschreibung = findViewById(R.id.inventur_speichern_beschreibung);
			final String[] spaltenKopf = felder;
			final EditText eingabe_dateiname = findViewById(R.id.inventur_speichern_name);
			// Captured once here, so every click builds lines up to the same last column computed
			// above.
			final int finalLastindex = lastindex;
			final Button dateiSpeichern = findViewById(R.id.inventur_speichern_button);
			final String inventurId = inventoryId;
			final TextView	meldung = findViewById(R.id.inventur_speichern_meldung);
			final SharedPreferences prefs = SettingPrefs;
			Button	hauptmenueButton = findViewById(R.id.hauptmenue);
			
			// Seriennummernexport wird anfänglich auf unsichtbar gesetzt
			serienNrExportierenInfo.setVisibility(View.GONE);
	
			// Speichern-/Sendenbutton im Normalfall unsichtbar
			if (useUniqueId == false) {
				dateiSpeichern.setVisibility(View.INVISIBLE);
			}
			
			// Both branches fill the same views and differ only in the headline, description and
			// button strings.
			if (inventoryAction.equals("save")) {
				Log.d(TAG,"=== action: save");
				
				ueberschrift.setText(getString(R.string.inventur_speichern_ueberschrift,inventoryDescription));
				felder_info.setText(getString(R.string.inventur_speichern_fields, felder_ueberschrift));
				
				if (erstezeile == true) {
					headline_info.setText(R.string.inventur_speichern_headline);
				} else {
					headline_info.setText(R.string.inventur_speichern_no_headline);
				}
				
				serienNrExportieren.setText(R.string.inventur_speichern_serials);
				serienNrExportierenInfo.setText(R.string.inventur_speichern_serials_info);
				
				if (useUniqueId == true) {
					// With a unique id the name field is hidden, so the typed-name branch of the
					// click handler is never used.
					beschreibung.setText(getString(R.string.inventur_speichern_beschreibung_uniqueid, uniqueFileName));
					eingabe_dateiname.setVisibility(View.GONE);
				} else {
					beschreibung.setText(getString(R.string.inventur_speichern_beschreibung,inventoryDescription));
				}


				dateiSpeichern.setText(R.string.inventur_speichern_button);
			} else {
				// save = false -> send
				Log.d(TAG,"=== action: send");
				ueberschrift.setText(getString(R.string.inventur_senden_ueberschrift,inventoryDescription));
				felder_info.setText(getString(R.string.inventur_speichern_fields,felder_ueberschrift));
				
				if (erstezeile == true) {
					headline_info.setText(R.string.inventur_speichern_headline);
				} else {
					headline_info.setText(R.string.inventur_speichern_no_headline);
				}
				
				serienNrExportieren.setText(R.string.inventur_speichern_serials);
				serienNrExportierenInfo.setText(R.string.inventur_speichern_serials_info);
		
				if (useUniqueId == true) {
					beschreibung.setText(getString(R.string.inventur_senden_beschreibung_uniqueid, uniqueFileName));
					eingabe_dateiname.setVisibility(View.GONE);
				} else {
					beschreibung.setText(R.string.inventur_senden_beschreibung);
				}

				dateiSpeichern.setText(R.string.inventur_senden_button);
			}

			hauptmenueButton.setText(R.string.hauptmenue);
			meldung.setText("");

			// Inventories without serial numbers get no serial checkbox.
			if (inventoryHasSer == 0){
				serienNrExportieren.setVisibility(View.GONE);
				serienNrExportierenInfo.setVisibility(View.GONE);
			}
			
			// Checkbox Seriennummernexport
			if (saveSerial == true) {
				serienNrExportieren.setChecked(true);
				serienNrExportierenInfo.setVisibility(View.VISIBLE);
			} else {
				serienNrExportieren.setChecked(false);
				serienNrExportierenInfo.setVisibility(View.GONE);
			}
			
			// Mirrors the checkbox into saveSerial right away; the button handler reads the
			// checkbox again before exporting.
			serienNrExportieren.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (serienNrExportieren.isChecked()) {
						saveSerial = true;
						serienNrExportierenInfo.setVisibility(View.VISIBLE);
					} else {
						saveSerial = false;
						serienNrExportierenInfo.setVisibility(View.GONE);
					}
				}
			} );
						
			// Buttonlistener
			dataSource = new DBDataSource(this);
			// Runs the whole export on the UI thread: saves the serial choice, picks the file
			// names, writes the article CSV and optionally the serial CSV, then either reports the
			// result or opens the mail chooser.
			dateiSpeichern.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Stores the checkbox state for the next visit; commit writes synchronously,
					// and a failure is only logged so the export still goes on.
					if (inventoryHasSer == 1) {
						// Speichern der Checkboxauswahl Seriennummernexport in den Einstellungen
						if (serienNrExportieren.isChecked()) {
							saveSerial = true;
						} else {
							saveSerial = false;
						}

						try {
							SharedPreferences.Editor exportSerialEditor = prefs.edit();
							exportSerialEditor.putBoolean("export_serials", saveSerial);
							exportSerialEditor.commit();
						} catch (Exception e) {
							Log.e(TAG, "=== Save export serials options failed");
						}
					}

					// save oder send?
					if (inventoryAction.equals("save")) {
						// Saving needs mounted external storage; otherwise the not-available
						// message is shown and nothing is written.
						if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							meldung.setText(R.string.inventur_speichern_meldung_nb);
							return;
						}
						// Dateinamen festlegen
						if (useUniqueId == true) {
							fileName = uniqueFileName;
						} else {
							fileName = String.valueOf(eingabe_dateiname.getText());
							// Wenn der Benutzer die Dateiendung mit angegeben hat, wird sie nicht nochmal drangehängt
							if (fileName.endsWith(".csv") != true &&
									fileName.endsWith(".CSV") != true &&
									fileName.endsWith(".txt") != true &&
									fileName.endsWith(".TXT") != true){
								fileName = fileName + ".csv";
							}
						}
						// File-Verzeichnis
						File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
						// An existing file is never overwritten; the file-exists message asks for
						// another name. With a unique id the same name is used every time, so a
						// second save stops here until the old file is removed.
						if (file.exists()) {
							meldung.setText(R.string.inventur_speichern_meldung_fe);
							return;
						}
						// Articles are loaded only after the storage and name checks have passed.
						artikel = dataSource.getAllArtikel(inventurId, 0, null, null);
						
						Log.d(TAG,"=== " + fileName + " / " + file);
						
						// einfaches CSV-Format
						// Felder mit Trennzeichen im Inhalt bekommen Quotes, quotes im Feld sind nicht vorgesehen
						try (FileOutputStream f = new FileOutputStream(file)) {
							// The file header uses the bare separator, without the space used in
							// the on-screen header, and covers columns up to the last used one.
							if (erstezeile == true) {
								String felder_ueberschrift = "";
								for (int spalte=0; spalte <= finalLastindex; spalte++) {
									if (spaltenKopf[spalte] != null) {
										felder_ueberschrift = felder_ueberschrift + spaltenKopf[spalte];
									}
									if (spalte < finalLastindex) {
										felder_ueberschrift = felder_ueberschrift + trennzeichen ;
									}
								}
								// getBytes uses the platform default charset, which is UTF-8 on
								// Android.
								f.write((felder_ueberschrift + "\n").getBytes());
							}
							// The value buffer is blanked up to the last used column before each
							// article, so a value from the previous article cannot remain in a
							// column that the current article leaves unset.
							for (int i = 0; i < artikel.size(); i++) {
								for (int a = 0; a <= finalLastindex; a++) {
									artikelParts[a] = "";
								}

								// Text fields are copied only when non-null and wrapped in double
								// quotes when they contain the separator.
								if (csv_ean_sp > 0 && artikel.get(i).getEan() != null) {
									artikelParts[csv_ean_sp - 1] = artikel.get(i).getEan();
									if (containstrenner(artikelParts[csv_ean_sp - 1])) {
										artikelParts[csv_ean_sp - 1] = '"' + artikelParts[csv_ean_sp - 1] + '"';
									}
								}
								
								if (csv_artnr_sp > 0 && artikel.get(i).getArtnr() != null) {
									artikelParts[csv_artnr_sp-1] = artikel.get(i).getArtnr();
									if (containstrenner(artikelParts[csv_artnr_sp-1])) {
										artikelParts[csv_artnr_sp-1] = '"' + artikelParts[csv_artnr_sp-1] + '"';
									}
								}
								
								if (csv_bezeichnung_sp > 0 && artikel.get(i).getBezeichnung() != null) {
									artikelParts[csv_bezeichnung_sp-1] = artikel.get(i).getBezeichnung();
									if (containstrenner(artikelParts[csv_bezeichnung_sp-1])) {
										artikelParts[csv_bezeichnung_sp-1] = '"' + artikelParts[csv_bezeichnung_sp-1] + '"';
									}
								}

								if (csv_wgr_sp > 0 && artikel.get(i).getWgr() != null) {
									artikelParts[csv_wgr_sp - 1] = artikel.get(i).getWgr();
									if (containstrenner(artikelParts[csv_wgr_sp - 1])) {
										artikelParts[csv_wgr_sp - 1] = '"' + artikelParts[csv_wgr_sp - 1] + '"';
									}
								}
								
								// Counts of zero are left as empty cells rather than written as
								// "0".
								if (csv_ist_sp > 0 && artikel.get(i).getIst() != 0) {
									artikelParts[csv_ist_sp-1] = String.valueOf(artikel.get(i).getIst());
								}

								if (csv_soll_sp > 0 && artikel.get(i).getSoll() != 0) {
									artikelParts[csv_soll_sp-1] = String.valueOf(artikel.get(i).getSoll());
								}

								// Prices go through roundTwoDecimals: 1234.5 becomes "1,234.50",
								// and with ',' as separator the grouping comma makes
								// containstrenner true, so the cell is written in quotes.
								if (csv_ek_sp > 0 && artikel.get(i).getEk() != 0) {
									artikelParts[csv_ek_sp -1] = roundTwoDecimals(artikel.get(i).getEk());
									if (containstrenner(artikelParts[csv_ek_sp -1])) {
										artikelParts[csv_ek_sp -1] = '"' + artikelParts[csv_ek_sp -1] + '"';
									}
								}

								if (csv_vk_sp > 0 && artikel.get(i).getVk() != 0) {
									artikelParts[csv_vk_sp -1] = roundTwoDecimals(artikel.get(i).getVk());
									if (containstrenner(artikelParts[csv_vk_sp -1])) {
										artikelParts[csv_vk_sp -1] = '"' + artikelParts[csv_vk_sp -1] + '"';
									}
								}

								// Profit is VK minus EK and is written only when both are
								// non-zero; VK 15 and EK 10 give "5.00".
								if (csv_gewinn_sp > 0 && artikel.get(i).getVk() != 0 && artikel.get(i).getEk() != 0) {
									artikelParts[csv_gewinn_sp -1] = roundTwoDecimals(artikel.get(i).getVk() - artikel.get(i).getEk());
									if (containstrenner(artikelParts[csv_gewinn_sp -1])) {
										artikelParts[csv_gewinn_sp -1] = '"' + artikelParts[csv_gewinn_sp -1] + '"';
									}
								}

								// The margin is relative to EK: (15 - 10) / 10 * 100 = 50,
								// formatted as "50.0" and written here with a percent sign.
								// Requiring a non-zero EK also keeps the division away from zero.
								if (csv_gewinn_proz_sp > 0 && artikel.get(i).getVk() != 0 && artikel.get(i).getEk() != 0) {
									artikelParts[csv_gewinn_proz_sp -1] = roundOneDecimal((artikel.get(i).getVk() - artikel.get(i).getEk()) / artikel.get(i).getEk() * 100) + "%";
									if (containstrenner(artikelParts[csv_gewinn_proz_sp -1])) {
										artikelParts[csv_gewinn_proz_sp -1] = '"' + artikelParts[csv_gewinn_proz_sp -1] + '"';
									}
								}

								// Date strings are copied as stored and are never quoted.
								if (csv_datum_erfasst_sp > 0 && artikel.get(i).getErstellt() != null) {
									artikelParts[csv_datum_erfasst_sp -1] = artikel.get(i).getErstellt();
								}

								if (csv_datum_geaendert_sp > 0 && artikel.get(i).getGeaendert() != null) {
									artikelParts[csv_datum_geaendert_sp -1] = artikel.get(i).getGeaendert();
								}

								if (csv_datum_gescannt_sp > 0 && artikel.get(i).getScanned() != null) {
									artikelParts[csv_datum_gescannt_sp -1] = artikel.get(i).getScanned();
								}

								if (csv_filiale_sp > 0 && artikel.get(i).getStore() != "") {
									artikelParts[csv_filiale_sp -1] = artikel.get(i).getStore();
								}

								if (csv_regal_sp > 0 && artikel.get(i).getRack() != "") {
									artikelParts[csv_regal_sp -1] = artikel.get(i).getRack();
								}

								// Joins the buffer in column order; a column without a header
								// label contributes nothing, so gaps between used columns become
								// empty cells. With EAN at 1 and Ist at 4 a row reads the EAN,
								// three separators, then the count.
								String gesamtzeile = "";
								for (int spalte=0; spalte <= finalLastindex; spalte++) {
									if (spaltenKopf[spalte] != null && artikelParts[spalte] != null) {
										gesamtzeile = gesamtzeile + artikelParts[spalte];
									}
									if (spalte < finalLastindex) {
										gesamtzeile = gesamtzeile + trennzeichen ;
									}
								}
								f.write((gesamtzeile + "\n").getBytes());
							}
							// Closed before the serial file is started; the try-with-resources
							// closes it again on exit.
							f.close();
							// Seriennummernexport
							if (inventoryHasSer == 1) {
								if (saveSerial) {
									if (useUniqueId == true) {
										fileNameSerial = uniqueSerialsName;
									} else {
										if (fileName.endsWith(".csv") != true &&
												fileName.endsWith(".CSV") != true &&
												fileName.endsWith(".txt") != true &&
												fileName.endsWith(".TXT") != true){
											fileNameSerial = fileName + "_serials.csv";
										} else {
											// Inserts "_serials" before the last four characters,
											// so "stock.TXT" becomes "stock_serials.TXT".
											fileNameSerial = fileName.substring(0, (fileName.length()) - 4) + "_serials" + (fileName.substring(fileName.length() - 4));
										}
									}
									// File-Verzeichnis
									File fileSerial = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileNameSerial);
									// At this point the article file has already been written;
									// returning here shows the file-exists message and skips the
									// success message.
									if (fileSerial.exists()) {
										meldung.setText(R.string.inventur_speichern_meldung_fe);
										return;
									}
									Log.d(TAG,"=== " + fileNameSerial + " / " + fileSerial);
									try (FileOutputStream fSer = new FileOutputStream(fileSerial)) {

										if (erstezeile == true) {
											// The serial file has two columns, EAN and serial
											// number, with its own header line.
											String felder_ueberschrift = getString(R.string.inventur_speichern_ean) + trennzeichen + getString(R.string.inventur_speichern_seriennr);
											fSer.write((felder_ueberschrift + "\n").getBytes());
										}

										ArrayList<SerListe> serialsList = dataSource.getSerienNrListe(inventurId, null, null, 0, "EAN ASC, ");
										for (int i = 0; i < serialsList.size(); i++) {
											// Each line is EAN, separator, serial number, each
											// part quoted when it contains the separator.
											String serieEan = serialsList.get(i).getEan();
											if (containstrenner(serieEan)) {
												serieEan = '"' + serieEan + '"';
											}
											String serieSerial = serialsList.get(i).getSeriennr();
											if (containstrenner(serieSerial)) {
												serieSerial = '"' + serieSerial + '"';
											}
											String seriennrParts = serieEan + trennzeichen + serieSerial + '\n';
											fSer.write(seriennrParts.getBytes());
										}
										fSer.close();
									}
								}
							}
							// The success message is only reached when all writes have finished.
							// On an IOException, the stack trace is printed and the message says the
							// storage is not available.
							meldung.setText(R.string.inventur_speichern_meldung_ok);
						} catch (IOException e) {
							e.printStackTrace();
							meldung.setText(R.string.inventur_speichern_meldung_nb);
						}
						
					} else {
						
						// inventory erstellen und versenden
						if (useUniqueId == true) {
							// The send path derives names the same way but has no existence check:
							// the files go into the external cache, which onCreate emptied, and
							// FileOutputStream truncates any file of the same name.
							fileName = uniqueFileName;
						} else {
							fileName = String.valueOf(eingabe_dateiname.getText());
							// Wenn der Benutzer die Dateiendung mit angegeben hat, wird sie nicht nochmal drangehängt
							if (fileName.endsWith(".csv") != true &&
									fileName.endsWith(".CSV") != true &&
									fileName.endsWith(".txt") != true &&
									fileName.endsWith(".TXT") != true){
								fileName = fileName + ".csv";
							}
						}

						// Articles are reloaded on every send, like on every save.
						artikel = dataSource.getAllArtikel(inventurId, 0, null, null);
						
						Log.d(TAG,"=== " + artikel);
						
						// File-Verzeichnis
						File file = new File(getExternalCacheDir(),fileName);

						// The serial file name is derived even when no serial file will be
						// written; the File is only opened when serials are exported.
						if (useUniqueId == true) {
							fileNameSerial = uniqueSerialsName;
						} else {
							if (fileName.endsWith(".csv") != true &&
									fileName.endsWith(".CSV") != true &&
									fileName.endsWith(".txt") != true &&
									fileName.endsWith(".TXT") != true){
								fileNameSerial = fileName + "_serials.csv";
							} else {
								fileNameSerial = fileName.substring(0, (fileName.length()) - 4) + "_serials" + (fileName.substring(fileName.length() - 4));
							}
						}
						File fileSerial = new File(getExternalCacheDir(),fileNameSerial);
						
						Log.d(TAG,"=== " + fileNameSerial + " / " + fileSerial);
						
						// einfaches CSV-Format
						// Felder mit Trennzeichen im Inhalt bekommen Quotes, quotes im Feld sind nicht vorgesehen
						try (FileOutputStream f = new FileOutputStream(file)) {
							if (erstezeile == true) {
								String felder_ueberschrift = "";
								for (int spalte=0; spalte <= finalLastindex; spalte++) {
									if (spaltenKopf[spalte] != null) {
										felder_ueberschrift = felder_ueberschrift + spaltenKopf[spalte];
									}
									if (spalte < finalLastindex) {
										felder_ueberschrift = felder_ueberschrift + trennzeichen ;
									}
								}
								Log.d(TAG,"=== " + felder_ueberschrift);
								f.write((felder_ueberschrift + "\n").getBytes());
								f.flush();
							}
							for (int i = 0; i < artikel.size(); i++) {
								Log.d(TAG,"=== " + artikel.get(i).toString());
								for (int a = 0; a <= finalLastindex; a++) {
									artikelParts[a] = "";
								}

								if (csv_ean_sp > 0 && artikel.get(i).getEan() != null) {
									artikelParts[csv_ean_sp - 1] = artikel.get(i).getEan();
									if (containstrenner(artikelParts[csv_ean_sp - 1])) {
										artikelParts[csv_ean_sp - 1] = '"' + artikelParts[csv_ean_sp - 1] + '"';
									}
								}

								if (csv_artnr_sp > 0 && artikel.get(i).getArtnr() != null) {
									artikelParts[csv_artnr_sp-1] = artikel.get(i).getArtnr();
									if (containstrenner(artikelParts[csv_artnr_sp-1])) {
										artikelParts[csv_artnr_sp-1] = '"' + artikelParts[csv_artnr_sp-1] + '"';
									}
								}

								if (csv_bezeichnung_sp > 0 && artikel.get(i).getBezeichnung() != null) {
									artikelParts[csv_bezeichnung_sp-1] = artikel.get(i).getBezeichnung();
									if (containstrenner(artikelParts[csv_bezeichnung_sp-1])) {
										artikelParts[csv_bezeichnung_sp-1] = '"' + artikelParts[csv_bezeichnung_sp-1] + '"';
									}
								}

								if (csv_wgr_sp > 0 && artikel.get(i).getWgr() != null) {
									artikelParts[csv_wgr_sp - 1] = artikel.get(i).getWgr();
									if (containstrenner(artikelParts[csv_wgr_sp - 1])) {
										artikelParts[csv_wgr_sp - 1] = '"' + artikelParts[csv_wgr_sp - 1] + '"';
									}
								}

								if (csv_ist_sp > 0 && artikel.get(i).getIst() != 0) {
									artikelParts[csv_ist_sp-1] = String.valueOf(artikel.get(i).getIst());
								}

								if (csv_soll_sp > 0 && artikel.get(i).getSoll() != 0) {
									artikelParts[csv_soll_sp-1] = String.valueOf(artikel.get(i).getSoll());
								}

								if (csv_ek_sp > 0 && artikel.get(i).getEk() != 0) {
									artikelParts[csv_ek_sp -1] = roundTwoDecimals(artikel.get(i).getEk());
									if (containstrenner(artikelParts[csv_ek_sp -1])) {
										artikelParts[csv_ek_sp -1] = '"' + artikelParts[csv_ek_sp -1] + '"';
									}
								}

								if (csv_vk_sp > 0 && artikel.get(i).getVk() != 0) {
									artikelParts[csv_vk_sp -1] = roundTwoDecimals(artikel.get(i).getVk());
									if (containstrenner(artikelParts[csv_vk_sp -1])) {
										artikelParts[csv_vk_sp -1] = '"' + artikelParts[csv_vk_sp -1] + '"';
									}
								}

								if (csv_gewinn_sp > 0 && artikel.get(i).getVk() != 0 && artikel.get(i).getEk() != 0) {
									artikelParts[csv_gewinn_sp -1] = roundTwoDecimals(artikel.get(i).getVk() - artikel.get(i).getEk());
									if (containstrenner(artikelParts[csv_gewinn_sp -1])) {
										artikelParts[csv_gewinn_sp -1] = '"' + artikelParts[csv_gewinn_sp -1] + '"';
									}
								}

								if (csv_gewinn_proz_sp > 0 && artikel.get(i).getVk() != 0 && artikel.get(i).getEk() != 0) {
									// Unlike the save path, the margin here has no percent sign,
									// so 50 is written as "50.0".
									artikelParts[csv_gewinn_proz_sp -1] = roundOneDecimal((artikel.get(i).getVk() - artikel.get(i).getEk()) / artikel.get(i).getEk() * 100);
									if (containstrenner(artikelParts[csv_gewinn_proz_sp -1])) {
										artikelParts[csv_gewinn_proz_sp -1] = '"' + artikelParts[csv_gewinn_proz_sp -1] + '"';
									}
								}

								if (csv_datum_erfasst_sp > 0 && artikel.get(i).getErstellt() != null) {
									artikelParts[csv_datum_erfasst_sp -1] = artikel.get(i).getErstellt();
								}

								if (csv_datum_geaendert_sp > 0 && artikel.get(i).getGeaendert() != null) {
									artikelParts[csv_datum_geaendert_sp -1] = artikel.get(i).getGeaendert();
								}

								if (csv_datum_gescannt_sp > 0 && artikel.get(i).getScanned() != null) {
									artikelParts[csv_datum_gescannt_sp -1] = artikel.get(i).getScanned();
								}

								if (csv_filiale_sp > 0 && artikel.get(i).getStore() != "") {
									artikelParts[csv_filiale_sp -1] = artikel.get(i).getStore();
								}

								if (csv_regal_sp > 0 && artikel.get(i).getRack() != "") {
									artikelParts[csv_regal_sp -1] = artikel.get(i).getRack();
								}

								String gesamtzeile = "";
								for (int spalte=0; spalte <= finalLastindex; spalte++) {
									if (spaltenKopf[spalte] != null && artikelParts[spalte] != null) {
										gesamtzeile = gesamtzeile + artikelParts[spalte];
									}
									if (spalte < finalLastindex) {
										gesamtzeile = gesamtzeile + trennzeichen ;
									}
								}
								Log.d(TAG,"=== " + gesamtzeile);
								f.write((gesamtzeile + "\n").getBytes());
							}
							f.flush();
							f.close();

							// Seriennummernexport
							if (inventoryHasSer == 1) {
								if (saveSerial) {
									try (FileOutputStream fSer = new FileOutputStream(fileSerial)) {
										if (erstezeile == true) {
											String felder_ueberschrift = getString(R.string.inventur_speichern_ean) + trennzeichen + getString(R.string.inventur_speichern_seriennr);
											fSer.write((felder_ueberschrift + "\n").getBytes());
											fSer.flush();
										}

										ArrayList<SerListe> serienNrListeMail = dataSource.getSerienNrListe(inventurId, null, null, 0, "EAN ASC, ");
										for (int i = 0; i < serienNrListeMail.size(); i++) {
											String serieEan = serienNrListeMail.get(i).getEan();
											if (containstrenner(serieEan)) {
												serieEan = '"' + serieEan + '"';
											}
											String serieSerial = serienNrListeMail.get(i).getSeriennr();
											if (containstrenner(serieSerial)) {
												serieSerial = '"' + serieSerial + '"';
											}
											String seriennrParts = serieEan + trennzeichen + serieSerial + '\n';
											fSer.write(seriennrParts.getBytes());
										}
										fSer.flush();
										fSer.close();
									}
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							meldung.setText(R.string.inventur_speichern_meldung_nb);
							return;
						} catch (IOException e) {
							e.printStackTrace();
							meldung.setText(R.string.inventur_speichern_meldung_nb);
							return;
						}

						// FileProvider.getUriForFile throws IllegalArgumentException unless this
						// authority matches a provider the app declares.
						String AUTHORITY = "de.example.smartinventur.free.provider";
						Log.d(TAG,"=== " + AUTHORITY);
						// The URI is created only after the files were written; a failed write
						// shows the storage message and mails nothing.
						Uri uri = FileProvider.getUriForFile(SaveInventory.this, AUTHORITY, file);
						Log.d(TAG,"=== Uri: " + uri);
						
						// Versand mit oder ohne Seriennummern
						if (inventoryHasSer == 1) {
							if (saveSerial) {
								// Both URIs go into one ACTION_SEND_MULTIPLE intent as an
								// EXTRA_STREAM list, article file first and serial file second.
								final Intent mailerMulti = new Intent(Intent.ACTION_SEND_MULTIPLE);
								// The message/rfc822 type asks the chooser for apps that handle
								// mail messages.
								mailerMulti.setType("message/rfc822");
								mailerMulti.putExtra(Intent.EXTRA_SUBJECT,inventoryDescription);

								if (recipientEmail.length() > 0) {
									Log.d(TAG, "=== Adrfesse: " + recipientEmail);
									mailerMulti.putExtra(Intent.EXTRA_EMAIL, new String[]{recipientEmail});
								}

								// Uri
								ArrayList<Uri> uriArray = new ArrayList<>();

								uriArray.add(uri);
								Uri uriSer = FileProvider.getUriForFile(SaveInventory.this, AUTHORITY, fileSerial);
								uriArray.add(uriSer);

								mailerMulti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// Grants the receiving app read access to the content URIs of the
								// attached files.
								mailerMulti.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								mailerMulti.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArray);
								try {
									// createChooser shows the app picker each time; when no app
									// can take the intent, a short toast is shown instead.
									startActivity(Intent.createChooser(mailerMulti, getString(R.string.inventur_senden_meldung_send)));
								} catch (ActivityNotFoundException ex) {
									Toast.makeText(SaveInventory.this, getString(R.string.inventur_senden_no_client), Toast.LENGTH_SHORT).show();
								}
							} else {
								// Serial export switched off: only the article file is attached,
								// as a single EXTRA_STREAM.
								final Intent mailer = new Intent(Intent.ACTION_SEND);
								mailer.setType("message/rfc822");
								mailer.putExtra(Intent.EXTRA_SUBJECT,inventoryDescription);

								if (recipientEmail.length() > 0) {
									Log.d(TAG, "=== Adrfesse: " + recipientEmail);
									mailer.putExtra(Intent.EXTRA_EMAIL, new String[]{recipientEmail});
								}
								mailer.putExtra(Intent.EXTRA_STREAM, uri);
								try {
									startActivity(Intent.createChooser(mailer, getString(R.string.inventur_senden_meldung_send)));
								} catch (ActivityNotFoundException ex) {
									Toast.makeText(SaveInventory.this, getString(R.string.inventur_senden_no_client), Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// Inventory without serial numbers: the same single-attachment mail.
							final Intent mailer = new Intent(Intent.ACTION_SEND);
							mailer.setType("message/rfc822");
							mailer.putExtra(Intent.EXTRA_SUBJECT, inventoryDescription);

							if (recipientEmail.length() > 0) {
								Log.d(TAG, "=== Adrfesse: " + recipientEmail);
								mailer.putExtra(Intent.EXTRA_EMAIL, new String[]{recipientEmail});
							}
							mailer.putExtra(Intent.EXTRA_STREAM, uri);
							try {
								startActivity(Intent.createChooser(mailer, getString(R.string.inventur_senden_meldung_send)));
							} catch (ActivityNotFoundException ex) {
								Toast.makeText(SaveInventory.this, getString(R.string.inventur_senden_no_client), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} );
			// Hauptmenue
			hauptmenueButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens MainActivity on top of this screen without finishing it.
					Intent hauptmenue = new Intent(SaveInventory.this, MainActivity.class);
					startActivity(hauptmenue);
				}
			} );
			
			// TextWatcher für den Filenamen
			// The save/send button is visible only while the file name field is non-empty. For
			// example, clearing the field hides the button again.
			eingabe_dateiname.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					lengthDateiname = eingabe_dateiname.getText().length();
					
					if (lengthDateiname > 0) {
						dateiSpeichern.setVisibility(View.VISIBLE);
					} else {
						dateiSpeichern.setVisibility(View.INVISIBLE);
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				public void onTextChanged(CharSequence s, int start, int before, int count){}
			} );
		
		} else {
			// On the duplicate-column path the column numbers are logged, and the import error
			// layout is reused with the export error text.
			Log.d(TAG,"=== " +
							csv_filiale_sp + " = " +
							csv_regal_sp + " = " +
							csv_ean_sp + " = " +
							csv_artnr_sp + " = " +
							csv_bezeichnung_sp + " = " +
							csv_wgr_sp + " = " +
							csv_ist_sp + " = " +
							csv_soll_sp + " = " +
							csv_ek_sp + " = " +
							csv_vk_sp + " = " +
							csv_gewinn_sp + " = " +
							csv_gewinn_proz_sp
			);
			// Ausgabe Fehlermeldung
			setContentView(R.layout.list_import_error);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			TextView errmsg = findViewById(R.id.import_errmsg);
			Button importEinstellungen = findViewById(R.id.import_einstellungen);
			Button hauptmenueButton = findViewById(R.id.hauptmenue);

			errmsg.setText(R.string.export_errmsg);
			importEinstellungen.setText(R.string.import_einstellungen);
			hauptmenueButton.setText(R.string.hauptmenue);

			// Handling Einstellungen-Button
			importEinstellungen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent importSettings = new Intent(SaveInventory.this, SettingsActivity.class);
					// Started for a result only so that onActivityResult can rebuild this screen
					// after the settings are changed.
					startActivityForResult(importSettings, RQ_SETTINGS);
				}
			} );

			// Handling Button Hauptmenü
			hauptmenueButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent hauptmenue = new Intent(SaveInventory.this, MainActivity.class);
					startActivity(hauptmenue);
				}
			} );
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After the settings screen returns, this screen is replaced by the same intent. The column
		// settings are then read and checked anew in onCreate.
		if(RQ_SETTINGS == requestCode) {
			// Finishes and restarts with the original intent, so the inventory id, description and
			// action extras are delivered again.
			finish();
			startActivity(getIntent());
		}
	}

	String roundTwoDecimals(float f) {
		// "#,##0.00" always shows two decimals and groups thousands with a comma, so 0.5 becomes
		// "0.50" and 1234.5 becomes "1,234.50".
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);	// Locale setzen, sonst wird statt Punkt ein Komma eingefügt
		DecimalFormat twoDForm = new DecimalFormat("#,##0.00", symbols);
		return twoDForm.format(f);
	}

	/**
	 * Same grouping with one decimal, so 33.333 becomes "33.3" and 50 becomes "50.0".
	 */
	String roundOneDecimal(float f) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);	// Locale setzen, sonst wird statt Punkt ein Komma eingefügt
		DecimalFormat oneDForm = new DecimalFormat("#,##0.0", symbols);
		return oneDForm.format(f);
	}

	/**
	 * Checks only for the current separator character; the value must not be null.
	 */
	public boolean containstrenner(String s) {
		return s.contains(String.valueOf(trennzeichen));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled in both layouts behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
