/*
 * Stores stock-taking inventories in SQLite: one shared Inventuren table holds a row per inventory
 * with its name, dates and 0/1 flags for which optional article columns exist, and each inventory
 * also gets its own article table Inventur_<id> and, when it tracks serials, a table Serials_<id>.
 * insertInventur creates these tables and fills them from a CSV/TXT or FP3 import. The getters
 * read rows back into list objects or arrays. The scan and set methods change counted quantities
 * (Ist), timestamps and serial states, usually inside a transaction. Every table is addressed by
 * building its name from the inventory id, and all instances share one static database handle and
 * helper.
 */
package de.obroria.smartinventur;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.Editable;
import android.util.Log;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each method works on the static handle and helper below, so instances are interchangeable views
 * of the same database rather than independent connections.
 */
public class DBDataSource {

    private static final String TAG = DBDataSource.class.getSimpleName();

    /**
     * Shared by all instances and by the static setSerienNrStatus. It is reassigned by open() and
     * by most methods that fetch a readable or writable handle themselves. insertInventur,
     * deleteInventory and resetInventory use whatever handle it holds at that moment.
     */
    private static SQLiteDatabase database;
    /**
     * Overwritten by every constructor call, so the helper of the most recently created instance
     * serves all instances. setSerienNrStatus needs at least one instance to have been constructed
     * first.
     */
    private static InitDB dbHelper;

    /**
     * Projection for the Inventuren table. rowid is SQLite's implicit row key, which serves as the
     * inventory id because the tables declare no key of their own.
     */
    private String[] columns = {"rowid", "datum", "beschreibung", "inventur_start", "inventur_ende",
            "ArtNr", "wgr", "soll", "ek", "vk", "appcreated", "store", "rack", "ser"};
    /**
     * Projection for an Inventur_<id> article table, in the column set created by insertInventur.
     * rowid is the article id used by getArtikel, setArtikelWert and addSerienNr.
     */
    private String[] columnsartikel = {"rowid", "EAN", "ArtNr", "Bezeichnung", "WGr", "EK", "VK", "MWST", "Soll", "Ist", "Erstellt", "Geaendert", "Scanned", "store", "rack", "hatSer"};
    /**
     * Projection for a Serials_<id> table. The store column is not read back here, although the
     * table has one.
     */
    private String[] columnsser = {"rowid", "EAN", "SerienNr", "Erstellt", "Geaendert", "Scanned", "Imported"};
    private Context context;
    /**
     * Captured once per instance. DatumsFormat uses it, so a locale change only affects instances
     * created afterwards.
     */
    Locale currentLocale = Locale.getDefault();
    /**
     * The context is only handed to the helper. The instance's own context field is not set here.
     */
    public DBDataSource(Context context) {
        Log.d(TAG, "=== Datasource ===");
        dbHelper = new InitDB(context);
    }

    /**
     * Must be called before insertInventur, deleteInventory or resetInventory, because those use
     * the static handle without fetching one. A failure is only logged, so the handle keeps its
     * previous value.
     */
    public void open() {
        try {
            Log.d(TAG, "=== Datenbank-Referenz wird angefragt ===");
            database = dbHelper.getWritableDatabase();
            Log.d(TAG, "=== Pfad zur Datenbank: " + database.getPath() + " ===");
        } catch (SQLiteException e) {
            Log.e(TAG, "=== dbconnect()", e);
        }
    }

    /**
     * Closes through the helper, which affects every instance because the helper is static. SQLite
     * errors are logged and not rethrown.
     */
    public void close() {
        try {
            dbHelper.close();
            Log.d(TAG, "=== Datenbank geschlossen ===");
        } catch (SQLiteException e) {
            Log.e(TAG, "=== dbclose()", e);
        }
    }

    /**
     * Column positions (ean, artnr, bez, wgr, ist, ek, vk, store, rack) are 1-based, and 0 means
     * the file has no such column. Returns {new inventory id or -1, number of parsed lines
     * including any header, number of article rows inserted}. Everything happens in one
     * transaction. The Inventuren row, the new tables and the rows are committed together only
     * when the id is positive and no exception occurs. Otherwise the whole import is rolled back.
     */
    public long[] insertInventur(Editable bezeichnung, InputStream selected, String fileName, int ean,
                                 int artnr, int bez, int wgr, int ist, int ek, int vk, char trennzeichen,
                                 char quote, Boolean kopfzeile, int appcreated, int store, int rack, boolean ser,
                                 InputStream selectedser, String fileNameSer)
    {
        // anzrows counts parsed lines, and anzahl counts rows that passed the validity check and
        // were inserted.
        long id_inventur = -1, anzrows = 0, anzahl = 0, rueckgabe[];
        // Offset that turns a 1-based column position into a 0-based array index. For example, ean
        // = 3 reads row[2].
        int id_add = 1;

        Log.d(TAG, "=== EAN:" + ean + " Bezeichnung: " + bez + " Trennzeichen: " + trennzeichen);

        // FP3 files always carry serial numbers, so the serial table is created for them whatever
        // ser was passed. Their fixed layout has no product group, prices, store or rack, so
        // those flags stay 0 whatever positions were passed.
        if(fileName.endsWith(".fp3") == true || fileName.endsWith(".FP3") == true) {
            ser = true;
            wgr = ek = vk = store = rack = 0;
        }

        List<String[]> csvdaten = new ArrayList<String[]>();

        database.beginTransaction();

        try {

            String tabelle, statement;
            String[] row;
            ContentValues werte = null, werteart = null, werteser = null;

            // Timestamps in the tables are stored as text in this pattern. DatumsFormat parses the
            // same pattern back, so both must stay in step.
            Calendar now = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = simpleDateFormat.format(now.getTime());

            werte = new ContentValues();
            werte.put("datum", dateNow);
            werte.put("beschreibung", String.valueOf(bezeichnung));
            // The flags record only whether a column was mapped, not its position. getInventurdata
            // returns them later so the UI can tell which fields exist. FP3 imports always carry
            // an article number and a quantity, hence the forced 1s.
            if (artnr > 0 || fileName.endsWith(".fp3") == true || fileName.endsWith(".FP3") == true) {
                werte.put("ArtNr", 1);
            } else {
                werte.put("ArtNr", 0);
            }
            if (wgr > 0) {
                werte.put("wgr", 1);
            } else {
                werte.put("wgr", 0);
            }
            if (ist > 0 || fileName.endsWith(".fp3") == true || fileName.endsWith(".FP3") == true) {
                werte.put("soll", 1);
            } else {
                werte.put("soll", 0);
            }
            if (ek > 0) {
                werte.put("ek", 1);
            } else {
                werte.put("ek", 0);
            }
            if (vk > 0) {
                werte.put("vk", 1);
            } else {
                werte.put("vk", 0);
            }
            werte.put("appcreated", appcreated);
            if (store > 0) {
                werte.put("store", 1);
            } else {
                werte.put("store", 0);
            }
            if (rack > 0) {
                werte.put("rack", 1);
            } else {
                werte.put("rack", 0);
            }
            if (ser == true) {
                werte.put("ser", 1);
            } else {
                werte.put("ser", 0);
            }
            // insert returns -1 on failure. The id > 0 check below then skips table creation and
            // the commit, so the empty transaction is rolled back and -1 is returned.
            id_inventur = database.insert("Inventuren", null, werte);

            Log.d(TAG, "=== Inventur Nr. " + id_inventur + " angelegt");

            try {
                    // The transaction is marked successful only inside this block. A failed
                    // Inventuren insert therefore leaves nothing behind.
                    if (id_inventur > 0) {
                    tabelle = "Inventur_" + String.valueOf(id_inventur);

                    Log.d(TAG, "=== Tabelle: " + tabelle);

                    // Article table for this inventory. Soll holds the expected quantity from the
                    // import and Ist holds the counted quantity. Erstellt, Geaendert and Scanned
                    // are text timestamps. hatSer is set to 1 for articles that have imported
                    // serials.
                    statement = "CREATE TABLE " + tabelle + " (EAN VARCHAR(15), ArtNr VARCHAR(15), " +
                            "Bezeichnung VARCHAR(255), WGr VARCHAR(20), EK REAL, VK REAL, MWST REAL, Soll INTEGER, " +
                            "Ist INTEGER, Erstellt DATETIME, Geaendert DATETIME, Scanned DATETIME, store VARCHAR(15), rack VARCHAR(15), hatSer INTEGER);";
                    database.execSQL(statement);

                    Log.d(TAG, "=== Tabelle Inventur_" + id_inventur + " angelegt");

                    Log.d(TAG, "=== Datei öffnen: " + selected);
                    Log.d(TAG, "=== Trennzeichen: " + trennzeichen + " Quote: " + quote);

                    // inventories created in the app start without imported articles
                    if (appcreated == 0) {

                        List<String[]> serdaten;

                        // The extension decides the reader. .csv and .txt (either case) go through
                        // CSVReader with the chosen separator, and every other name goes through
                        // FP3reader. The quote character is not passed to CSVReader.
                        if (fileName.endsWith(".csv") == true || fileName.endsWith(".CSV") == true || fileName.endsWith(".txt") == true || fileName.endsWith(".TXT") == true) {

                            CSVReader csvReader = new CSVReader(context);
                            // Each list entry is one line split into fields. An index outside a
                            // line's fields throws, which the inner catch turns into a rollback
                            // with id -1.
                            csvdaten = csvReader.read(selected, trennzeichen);

                            if (ser == true) {
                                // The serial file must use the same separator as the article file.
                                // Its first two fields are read as EAN and serial number.
                                serdaten = new CSVReader(context).read(selectedser, trennzeichen);

                                Log.d(TAG, "=== Datei öffnen: " + selectedser);
                                Log.d(TAG, "=== Anzahl Seriennummern: " + serdaten.size());
                            } else {
                                serdaten = null;
                            }
                        } else {
                            // FP3 files have a fixed column layout and no header line
                            FP3reader fp3Reader = new FP3reader();
                            // The first list holds article lines and the second holds serial
                            // lines. The fixed positions below map EAN to field 3, article number
                            // to 1, description to 2 and quantity to 4, all 1-based.
                            List<List<String[]>> fp3data = fp3Reader.readFP3(selected);

                            csvdaten = fp3data.get(0);
                            serdaten = fp3data.get(1);
                            kopfzeile = false;
                            ean = 3;
                            artnr = 1;
                            bez = 2;
                            wgr = 0;
                            ist = 4;
                            ek = 0;
                            vk = 0;
                            rack = 0;
                            store = 0;
                        }

                        // The returned line count covers the whole file, even though at most 200
                        // data lines are imported below.
                        anzrows = csvdaten.size();
                        Log.d(TAG, "=== Anzahl Zeilen: " + csvdaten.size());
                        // Skips the header line in both the article loop and the serial loop.
                        int row_id = kopfzeile ? 1 : 0;
                        long anzUpper = 200;
                        if(kopfzeile == true) {
                            anzUpper = anzUpper + 1;
                        }
                        if (anzrows < anzUpper) {
                            anzUpper = anzrows;
                        }
                        String EAN, ArtNr, Bezeichnung, WGr, Filiale = "", Rack;
                        float EK, VK;
                        int Ist;
                        // Only ean and bez are indexed without checking for 0, so both must be
                        // mapped to a real column (1 or more).
                        for(int i = row_id; i<anzUpper; ++i) {
                            row = csvdaten.get(i);
                            werteart = new ContentValues();
                            // An empty EAN field stays empty. Such a row can still be kept if it
                            // has an article number.
                            EAN = (row[ean - id_add].length() > 0) ? row[ean - id_add] : "";
                            ArtNr = (artnr > 0) ? row[artnr -id_add] : "";
                            // Values longer than 15 characters are cut to their first 14
                            // characters, which keeps them within VARCHAR(15).
                            if(ArtNr.length() > 15) {
                                ArtNr = ArtNr.substring(0, 14);
                            }
                            // Single quotes are removed from descriptions. A description over 255
                            // characters is cut to its first 254.
                            Bezeichnung = row[bez - id_add].replace("'", "");
                            if(Bezeichnung.length() > 255) {
                                Bezeichnung = Bezeichnung.substring(0, 254);
                            }
                            WGr = (wgr > 0) ? row[wgr -id_add] : "";
                            if(WGr.length() > 20) {
                                WGr = WGr.substring(0, 19);
                            }
                            // A price or quantity that does not parse, for example an empty field
                            // or text, becomes 0 rather than aborting the import. Float.valueOf
                            // expects a dot as the decimal separator, so "3,50" falls back to 0.
                            try {
                                EK = (ek > 0) ? Float.valueOf(row[ek - id_add]) : 0;
                            } catch (Exception e) {
                                EK = 0;
                            }
                            try {
                                VK = (vk > 0) ? Float.valueOf(row[vk - id_add]) : 0;
                            } catch (Exception e) {
                                VK = 0;
                            }
                            try {
                                // The mapped quantity column is what the file reports as on hand,
                                // and it is stored as Soll, the expected count. Ist starts empty.
                                Ist = (ist > 0) ? Integer.valueOf(row[ist - id_add]) : 0;
                            } catch (Exception e) {
                                Ist = 0;
                            }
                            // Filiale keeps the value of the last processed row after the loop
                            // ends, and the serial import below reuses it.
                            Filiale = (store > 0) ? row[store -id_add] : "";
                            if(Filiale.length() > 15) {
                                Filiale = Filiale.substring(0, 15);
                            }
                            Rack = (rack > 0) ? row[rack -id_add] : "";
                            if(Rack.length() > 15) {
                                Rack = Rack.substring(0, 15);
                            }
                            // A row is kept only if it has a description and at least one
                            // identifier (EAN or article number). Other rows are silently skipped
                            // and not counted in anzahl.
                            if(Bezeichnung.length() > 0 && (EAN.length() > 0 || ArtNr.length() > 0)) {
                                werteart.put("EAN", EAN);
                                werteart.put("ArtNr", ArtNr);
                                werteart.put("Bezeichnung", Bezeichnung);
                                werteart.put("WGr", WGr);
                                werteart.put("EK", EK);
                                werteart.put("VK", VK);
                                werteart.put("Soll", Ist);
                                werteart.put("Erstellt", dateNow);
                                // The keys "Store" and "Rack" match the lowercase columns because
                                // SQLite column names are case-insensitive.
                                werteart.put("Store", Filiale);
                                werteart.put("Rack", Rack);
                                database.insert(tabelle, null, werteart);
                                anzahl = anzahl + 1;
                            }
                        }
                        // Creates the serial table only when serials are expected. CSV imports
                        // need ser = true and a second file, while FP3 imports always have ser
                        // set.
                        if(ser == true) {

                            String tableser, tmpean = "";
                            long anzzeilenser;
                            tableser = "Serials_" + String.valueOf(id_inventur);

                            Log.d(TAG, "=== Tabelle: " + tableser);

                            statement = "CREATE TABLE " + tableser + " (EAN VARCHAR(15), store VARCHAR(15), SerienNr VARCHAR(50), " +
                                    "Erstellt DATETIME, Geaendert DATETIME, Scanned DATETIME, Imported INTEGER);";
                            database.execSQL(statement);

                            anzzeilenser = serdaten.size();

                            Log.d(TAG, "=== Anzahl Seriennr.: " + anzzeilenser);
                            // All serial lines are imported, without the 200-line cap used for
                            // articles.
                            for(int i = row_id; i < anzzeilenser; i++) {
                                row = serdaten.get(i);
                                String EANSer = row[0];
                                String SerNr = row[1];
                                Log.d(TAG, "=== Seriennr: " + EANSer + " / " + SerNr);

                                // Lines missing either the EAN or the serial are skipped. Imported
                                // = 1 marks serials that came from the file, as opposed to serials
                                // added later by addSerienNr with 0.
                                if(EANSer.length() > 0 && SerNr.length() > 0) {
                                    werteser = new ContentValues();
                                    werteser.put("EAN", EANSer);
                                    // serials take the store of the last imported article row
                                    werteser.put("store", Filiale);
                                    werteser.put("SerienNr", SerNr);
                                    werteser.put("Erstellt", dateNow);
                                    werteser.put("Imported", 1);
                                    database.insert(tableser, null, werteser);

                                    if(tmpean != EANSer) {
                                        String[] tmpeans = { EANSer };
                                        werteart = new ContentValues();
                                        werteart.put("hatSer", 1);
                                        // Sets hatSer = 1 on every article row with this EAN.
                                        // Repeating the update for the same EAN leaves the same
                                        // result. Serials whose EAN matches no article still go
                                        // into the serial table but flag nothing.
                                        database.update(tabelle, werteart, "ean = ?", tmpeans);
                                        tmpean = EANSer;
                                    }
                                }
                            }
                        }
                        Log.d(TAG, "=== Produkte eingefügt");
                    }

                    // Reached only after the tables and all rows were written without an
                    // exception. Any exception in the import jumps past this line, so
                    // endTransaction rolls everything back.
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // Signals failure to the caller. anzrows and anzahl keep the values reached before
                // the exception, but none of those rows are committed.
                id_inventur = -1;
                Log.e(TAG, "=== Fehler beim Anlegen der Tabelle (insertInventur/DBDataSource): " + e.getMessage());
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, "=== insert()", ex);
        } finally {
            // Runs on every path and either commits or rolls back, depending on whether
            // setTransactionSuccessful was reached.
            database.endTransaction();
        }

        // Order of the result: [0] inventory id or -1, [1] parsed lines, [2] inserted articles.
        rueckgabe = new long[]{id_inventur, anzrows, anzahl};

        return rueckgabe;
    }

    /**
     * Parses the storage pattern and renders it as the device locale's medium date and time.
     * addLine 1 puts a line break between them, and any other value puts a space. A string that
     * does not parse is returned unchanged.
     */
    public String DatumsFormat(String rawdate, int addLine) {
        String DateToStr;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(rawdate);
            DateFormat localDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);
            DateFormat localTimeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, currentLocale);

            if(addLine == 1) {
                DateToStr = localDateFormat.format(date) + "\n" + localTimeFormat.format(date);
            } else {
                DateToStr = localDateFormat.format(date) + " " + localTimeFormat.format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "=== Datumsformat fehlgeschlagen: ", e);
            // The raw text is shown as-is, so callers always get something displayable for a
            // ParseException.
            DateToStr = rawdate;
        }

        return DateToStr;
    }

    /**
     * Returns every inventory with its dates already formatted for display. If the query fails,
     * the rows collected so far are returned, possibly none.
     */
    public ArrayList<InventurListe> getAllInventuren() {

        Cursor cursor;
        ArrayList<InventurListe> allinventuren = new ArrayList<InventurListe>();

        try {

            // Replaces the shared static handle, which later methods that rely on the field will
            // then use.
            database = dbHelper.getReadableDatabase();

            cursor = database.query("Inventuren", columns, null, null, null, null, null);

            while(cursor.moveToNext())
                {
                    int indid = cursor.getColumnIndex("rowid");
                    int inddatum = cursor.getColumnIndex("datum");
                    int indname = cursor.getColumnIndex("beschreibung");
                    int indinvstart = cursor.getColumnIndex("inventur_start");
                    int indinvende = cursor.getColumnIndex("inventur_ende");
                    int indArtNr = cursor.getColumnIndex("ArtNr");
                    int indwgr = cursor.getColumnIndex("wgr");
                    int indsoll = cursor.getColumnIndex("soll");
                    int indek = cursor.getColumnIndex("ek");
                    int indvk = cursor.getColumnIndex("vk");
                    int indappcreated = cursor.getColumnIndex("appcreated");
                    int indstore = cursor.getColumnIndex("store");
                    int indrack = cursor.getColumnIndex("rack");
                    int indser = cursor.getColumnIndex("ser");

                    String id = cursor.getString(indid);
                    String datum = cursor.getString(inddatum);
                    String name = cursor.getString(indname);
                    String invstart = cursor.getString(indinvstart);
                    String invende = cursor.getString(indinvende);
                    int ArtNr = cursor.getInt(indArtNr);
                    int wgr = cursor.getInt(indwgr);
                    int soll = cursor.getInt(indsoll);
                    int ek = cursor.getInt(indek);
                    int vk = cursor.getInt(indvk);
                    int appcreated = cursor.getInt(indappcreated);
                    int store = cursor.getInt(indstore);
                    int rack = cursor.getInt(indrack);
                    int ser = cursor.getInt(indser);

                    // The creation date is shown on two lines. The start and end dates below are
                    // shown on one line and stay null until set by setInventoryDate.
                    String datumFormat = DatumsFormat(datum, 1);


                    if (invstart != null) {
                        invstart = DatumsFormat(invstart, 0);
                    }
                    if (invende != null) {
                        invende = DatumsFormat(invende, 0);
                    }

                    Log.d(TAG, "=== ID: " + id + " === Inhalt: " + datum + " === " + name + " === " + ArtNr);

                    InventurListe connectInventuren = new InventurListe(id, datumFormat, name, invstart, invende, ArtNr, wgr, soll, ek, vk, appcreated, store, rack, ser);
                    allinventuren.add(connectInventuren);

                }
                cursor.close();
                database.close();
        } catch(Exception e) {
            Log.e(TAG, "=== Fehler bei der Datenbankabfrage (getAllInventuren): " + e.getMessage());
        }

        return allinventuren;

    }

    /**
     * Returns the articles of one inventory. query, when not null, matches as a substring of EAN,
     * article number or description through bound LIKE parameters. sort goes into ORDER BY as raw
     * text, and null means no order. filter is applied in Java after reading each row.
     */
    public ArrayList<ArtikelListe> getAllArtikel(String id_inventur, int filter, String sort, String query) {
        Cursor cursor;
        ArrayList<ArtikelListe> allartikel = new ArrayList<ArtikelListe>();
        Log.d(TAG, "=== InventurID: " + id_inventur + " / filter: " + filter + " / sort: " + sort + " (getAllArtikel)");
        try {

            String tmpdb;

            database = dbHelper.getReadableDatabase();

            tmpdb = "Inventur_" + id_inventur;

            String selection = null;
            String[] selectionArgs = null;
            // For example, query "123" becomes "%123%" for each of the three columns, combined
            // with OR.
            if(query != null) {
                selection = "(EAN like ?) OR (ArtNr like ?) OR (Bezeichnung like ?)";
                selectionArgs = new String[]{
                        "%" + query + "%", "%" + query + "%", "%" + query + "%"
                };


            }

            // The rowid column is read as the article id that getArtikel and setArtikelWert take.
            cursor = database.query(tmpdb, columnsartikel, selection, selectionArgs, null, null, sort, null);

            try {
                while(cursor.moveToNext())
                {
                    int indid = cursor.getColumnIndex("rowid");
                    int indean = cursor.getColumnIndex("EAN");
                    int indArtNr = cursor.getColumnIndex("ArtNr");
                    int indbez = cursor.getColumnIndex("Bezeichnung");
                    int indwgr = cursor.getColumnIndex("WGr");
                    int indek = cursor.getColumnIndex("EK");
                    int indvk = cursor.getColumnIndex("VK");
                    int indmw = cursor.getColumnIndex("MWST");
                    int indsoll = cursor.getColumnIndex("Soll");
                    int indist = cursor.getColumnIndex("Ist");
                    int inderstellt = cursor.getColumnIndex("Erstellt");
                    int indgeaendert = cursor.getColumnIndex("Geaendert");
                    int indscanned = cursor.getColumnIndex("Scanned");
                    int indstore = cursor.getColumnIndex("store");
                    int indrack = cursor.getColumnIndex("rack");
                    int indHasSN = cursor.getColumnIndex("hatSer");

                    int id = cursor.getInt(indid);
                    String ean = cursor.getString(indean);
                    String ArtNr = cursor.getString(indArtNr);
                    String bez = cursor.getString(indbez);
                    String wgr = cursor.getString(indwgr);
                    float ek = cursor.getFloat(indek);
                    float vk = cursor.getFloat(indvk);
                    float mw = cursor.getFloat(indmw);
                    int soll = cursor.getInt(indsoll);
                    int ist = cursor.getInt(indist);
                    String erstellt = cursor.getString(inderstellt);
                    String geaendert = cursor.getString(indgeaendert);
                    String scanned = cursor.getString(indscanned);
                    String store = cursor.getString(indstore);
                    String rack = cursor.getString(indrack);
                    int hasSN = cursor.getInt(indHasSN);

                    // Imported rows without an EAN store an empty string, while rows from other
                    // paths may hold null. Both become "" for callers.
                    if(ean == null) {
                        ean = "";
                    }

                    // Filter codes: 0 all, 1 counted below expected, 2 counted above expected, 3
                    // counted equals expected, 4 never scanned, 5 scanned, 6 any difference. For
                    // example, Soll 5 and Ist 3 pass filters 0, 1, 4 or 5 (depending on Scanned)
                    // and 6, but not 2 or 3.
                    if (filter == 0 || (filter == 1 && ist < soll) || (filter == 2 && ist > soll) || (filter == 3 && ist == soll) || (filter == 4 && scanned == null) || (filter == 5 && scanned != null) || (filter == 6 && ist < soll || (filter == 6 && ist > soll))) {
                    Log.d(TAG, "=== ID: " + id + " === ArtNr: " + ArtNr + " === EAN: " + ean + " === " + bez + " === " + ek + " === " + vk + " === " + mw + " === " + soll + " === " + ist + " === " + scanned);

                    ArtikelListe connectArtikel = new ArtikelListe(id, ean, ArtNr, bez, wgr, ek, vk, mw, soll, ist, erstellt, geaendert, scanned, store, rack, hasSN);
                    allartikel.add(connectArtikel);
                    }

                }
            } finally {
                cursor.close();
            }
            database.close();
        } catch(Exception e) {
            Log.e(TAG, "=== Fehler bei der Datenbankabfrage (getAllArtikel): " + e.getMessage());
        }

        return allartikel;

    }

    /**
     * Lists serial numbers of one inventory. With editean null, all serials are returned.
     * Otherwise they are limited to that EAN, and also to editstore when filiale is not 0. The
     * result is ordered by serial number, after any caller-supplied sort terms.
     */
    public ArrayList<SerListe> getSerienNrListe(String id_inventur, String editean, String editstore, int filiale, String sort) {
        Cursor cursor;
        ArrayList<SerListe> serlist = new ArrayList<SerListe>();
        Log.d(TAG, "=== InventurID: " + id_inventur + " / EAN: " + editean + " (getSerienNrListe)");
        try {

            String tmpdb;
            List<String> argList = new ArrayList<>();

            database = dbHelper.getReadableDatabase();

            tmpdb = "Serials_" + id_inventur;

            String selection = null;
            String[] selectionArgs = null;
            // Store filtering only applies together with an EAN. editstore is ignored when editean
            // is null.
            if(editean != null) {

                if(filiale == 0) {
                    selection = "EAN = ?";

                    argList.add(editean);

                } else {
                    selection = "(EAN = ?) AND (store = ?)";

                    argList.add(editean);
                    argList.add(editstore);
                }
                selectionArgs = argList.toArray(new String[0]);
            }
            // The caller's sort text is placed directly in front of "SerienNr ASC" with nothing in
            // between, so it must end with its own comma and space, for example "EAN ASC, ".
            if (sort != null) {
                sort = sort + "SerienNr ASC";
            } else {
                sort = "SerienNr ASC";
            }
            cursor = database.query(tmpdb, columnsser, selection, selectionArgs, null, null, sort, null);
            try {

                while(cursor.moveToNext())
                {
                    int indid = cursor.getColumnIndex("rowid");
                    int indean = cursor.getColumnIndex("EAN");
                    int indser = cursor.getColumnIndex("SerienNr");
                    int inderstellt = cursor.getColumnIndex("Erstellt");
                    int indgeaendert = cursor.getColumnIndex("Geaendert");
                    int indscanned = cursor.getColumnIndex("Scanned");
                    int indimport = cursor.getColumnIndex("Imported");

                    int id = cursor.getInt(indid);
                    String ean = cursor.getString(indean);
                    String ser = cursor.getString(indser);
                    String erstellt = cursor.getString(inderstellt);
                    String geaendert = cursor.getString(indgeaendert);
                    String scanned = cursor.getString(indscanned);
                    int imported = cursor.getInt(indimport);

                    serlist.add(new SerListe(id, ean, ser, erstellt, geaendert, scanned, imported));


                }
            } finally {
                cursor.close();
            }
            database.close();
        } catch(Exception e) {
            Log.e(TAG, "=== Fehler bei der Datenbankabfrage (getSerienNrListe): " + e.getMessage());
        }

        return serlist;
    }

    /**
     * Drops the article and serial tables of the inventory and deletes its Inventuren row as one
     * unit. Returns true only when exactly one Inventuren row was removed. Otherwise the
     * transaction is not committed and the drops are rolled back too, since SQLite includes DDL in
     * transactions.
     */
    public boolean deleteInventory(String id_inventur){

        Log.d(TAG, "=== Löschen der Inventur ID: " + id_inventur);

        String tmpdb;
        int rv_1;

        tmpdb = "Inventur_" + id_inventur;
        String tmpdbser = "Serials_" + id_inventur;

        database.beginTransaction();
        try {
            // IF EXISTS lets inventories without a serial table, or with a missing article table,
            // still be deleted.
            database.execSQL("DROP TABLE IF EXISTS '" + tmpdb + "'");
            database.execSQL("DROP TABLE IF EXISTS '" + tmpdbser + "'");
            rv_1 = database.delete("Inventuren", "rowid = ?", new String[]{id_inventur});
            // Returning here still runs the finally block. endTransaction without a success mark
            // rolls back both DROP statements.
            if(rv_1 != 1) {
                return false;
            } else {
                database.setTransactionSuccessful();
                Log.e(TAG, "=== Gelöscht: Id " + id_inventur);
            }
        } catch (Exception e){
            Log.e(TAG, "=== Fehler beim Löschen (Id: " + id_inventur + ")");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Sets every counted quantity back to 0, clears all Scanned timestamps, and clears
     * inventur_start. inventur_ende is left as it is. Commits only when at least one article row
     * and exactly one Inventuren row were updated, so an inventory with no article rows cannot be
     * reset and returns false.
     */
    public boolean resetInventory(String id_inventur){

        Log.d(TAG, "=== Reset der Inventur ID: " + id_inventur);

        String tmpdb;
        int rv_inventuren, rv_inventur;

        tmpdb = "Inventur_" + id_inventur;

        database.beginTransaction();
        try {

            String tmpdbser = "Serials_" + id_inventur;
            ContentValues werte;

            String[] selectionArgs = { id_inventur };
            // Reads the ser flag to decide whether a serial table exists to clear. Updating a
            // missing table would throw and abort the reset.
            Cursor cursor = database.query("Inventuren", null, "rowid = ?", selectionArgs, null, null, null, "1");
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                int indser = cursor.getColumnIndex("ser");
                int ser = cursor.getInt(indser);
                // Serial numbers themselves stay in the table. Only their Scanned mark is removed,
                // so they can be scanned again.
                if(ser == 1) {
                    werte = new ContentValues();
                    werte.putNull("Scanned");
                    database.update(tmpdbser, werte, null, null);
                }
            }
            cursor.close();

            // Only the start date is cleared, which marks the inventory as not started.
            werte = new ContentValues();
            werte.putNull("inventur_start");
            rv_inventur = database.update("Inventuren", werte, "rowid = ?", new String[]{id_inventur});

            // Soll and the imported data are kept, so the count can start over against the same
            // expectations.
            werte = new ContentValues();
            werte.put("Ist", 0);
            werte.putNull("Scanned");

            rv_inventuren = database.update(tmpdb, werte, null, null);

            // Both updates run inside the transaction. Returning false here rolls back the serial
            // reset as well.
            if (rv_inventuren > 0 && rv_inventur == 1) {
                database.setTransactionSuccessful();
                Log.e(TAG, "=== Reset: Id " + id_inventur);
            } else {
                return false;
            }

        } catch (Exception e){
            Log.e(TAG, "=== Fehler beim Reseten (Id: " + id_inventur + ")");
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * inventurzeit is the name of the column to stamp with the current time, such as
     * inventur_start or inventur_ende. Returns true only when exactly one Inventuren row was
     * updated.
     */
    public boolean setInventoryDate(String id_inventur, String inventurzeit){

        Log.d(TAG, "=== Datum setzen " + inventurzeit);

        int rv;

        try {

            database = dbHelper.getWritableDatabase();

            Calendar now = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = simpleDateFormat.format(now.getTime());

            ContentValues werte = new ContentValues();
            // The column name becomes part of the UPDATE statement as a ContentValues key, not a
            // bound parameter, so it must be an existing column.
            werte.put(inventurzeit, dateNow);
            rv = database.update("Inventuren", werte, "rowid = ?", new String[]{id_inventur});

            database.close();

        } catch(Exception e) {

            Log.e(TAG, "=== Fehler beim Datumsetzen " + inventurzeit + " (Id: " + id_inventur + ")");

            return false;
        }

        // Zero matching rows, for example an unknown id, gives false even though no exception
        // occurred.
        if (rv != 1) {
            return false;
        }

        return true;
    }

    /**
     * Writes inhalt into column spalte of one article, identified by rowid, and stamps Geaendert
     * with the current time. Returns false when no row matched or an error occurred. The handle is
     * left open.
     */
    public boolean setArtikelWert(String id_inventur, int rowid, String spalte, String inhalt){

        String tmpdb, update;

        tmpdb = "Inventur_" + id_inventur;
        update = String.valueOf(rowid);

        try {

            database = dbHelper.getWritableDatabase();

            String[] selectionArgs = {update};

            Calendar now = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = simpleDateFormat.format(now.getTime());

            ContentValues werte = new ContentValues();
            // The value is stored as text. SQLite type affinity converts numeric text for REAL and
            // INTEGER columns such as Ist or EK.
            werte.put(spalte, inhalt);
            werte.put("Geaendert", dateNow);

            if(spalte == "Ist") {
                werte.put("Scanned", dateNow);
            }

            // rowid is bound as a string, and SQLite compares it with the integer key after
            // conversion.
            int rv = database.update(tmpdb, werte, "rowid = ?", selectionArgs);

            if (rv <= 0) {
                return false;
            }

        } catch(Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Renames an inventory. Returns false when the id matches no row or the update throws.
     */
    public boolean setInventurName(String id_inventur, String inhalt){

        try {

            database = dbHelper.getWritableDatabase();

            String[] selectionArgs = {id_inventur};

            ContentValues werte = new ContentValues();
            werte.put("beschreibung", inhalt);

            int rv = database.update("Inventuren", werte, "rowid = ?", selectionArgs);

            if (rv <= 0) {
                return false;
            }

        } catch(Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Clears the date column named by inventurzeit, the counterpart of setInventoryDate. Returns
     * true only when exactly one row was updated.
     */
    public boolean delInventoryDate(String id_inventur, String inventurzeit){

        Log.d(TAG, "=== Datum löschen " + inventurzeit);

        int rv;

        try {

            database = dbHelper.getWritableDatabase();

            ContentValues werte = new ContentValues();
            // The byte[] cast selects the put overload that stores a null value, so the column
            // becomes NULL.
            werte.put(inventurzeit, (byte[])null);
            rv = database.update("Inventuren", werte, "rowid = ?", new String[]{id_inventur});

            database.close();

        } catch(Exception e) {

            Log.e(TAG, "=== Fehler beim Datumsetzen " + inventurzeit + " (Id: " + id_inventur + ")");

            return false;
        }

        if (rv != 1) {
            return false;
        }

        return true;
    }

    /**
     * Returns one article as 14 strings in this order: EAN, ArtNr, description, product group, EK,
     * VK, Soll, Ist, created, changed, scanned, store, rack, hatSer. Dates are formatted for
     * display. When the row is missing or any error occurs, all 14 entries are empty strings, so
     * callers can index without checking.
     */
    public String[] getArtikel(String id_inventur, int rowid){

        String tmpdb, update, ean, artnr, bezeichnung, wgr, erstellt, geaendert, scanned;
        float ek, vk;
        String[] single_article;
        int soll, ist, hassn;
        String store, rack;

        tmpdb = "Inventur_" + id_inventur;
        update = String.valueOf(rowid);

        try {

            database = dbHelper.getReadableDatabase();

            String[] selectionArgs = {update};

            // A null projection reads every column, and the indices are then looked up by name.
            Cursor cursor = database.query(tmpdb, null, "rowid = ?", selectionArgs, null, null, null, "1");

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int indEAN = cursor.getColumnIndex("EAN");
                int indArtNr = cursor.getColumnIndex("ArtNr");
                int indBezeichnung = cursor.getColumnIndex("Bezeichnung");
                int indWGR = cursor.getColumnIndex("WGr");
                int indEK = cursor.getColumnIndex("EK");
                int indVK = cursor.getColumnIndex("VK");
                int indSoll = cursor.getColumnIndex("Soll");
                int indIst = cursor.getColumnIndex("Ist");
                int indErstellt = cursor.getColumnIndex("Erstellt");
                int indGeaendert = cursor.getColumnIndex("Geaendert");
                int indScanned = cursor.getColumnIndex("Scanned");
                int indstore = cursor.getColumnIndex("store");
                int indrack = cursor.getColumnIndex("rack");
                int indhassn = cursor.getColumnIndex("hatSer");

                ean = cursor.getString(indEAN);
                artnr = cursor.getString(indArtNr);
                bezeichnung = cursor.getString(indBezeichnung);
                wgr = cursor.getString(indWGR);
                ek = cursor.getFloat(indEK);
                vk = cursor.getFloat(indVK);
                soll = cursor.getInt(indSoll);
                ist = cursor.getInt(indIst);
                erstellt = cursor.getString(indErstellt);
                geaendert = cursor.getString(indGeaendert);
                scanned = cursor.getString(indScanned);
                store = cursor.getString(indstore);
                rack = cursor.getString(indrack);
                hassn = cursor.getInt(indhassn);

                if(erstellt != null) {
                    erstellt = DatumsFormat(erstellt, 0);
                }
                if(geaendert != null) {
                    geaendert = DatumsFormat(geaendert, 0);
                }
                if(scanned != null) {
                    scanned = DatumsFormat(scanned, 0);
                }

                // String.valueOf turns a null store or rack into the text "null", while the
                // timestamps stay null when never set.
                single_article = new String[] {
                        ean, artnr, bezeichnung, wgr, String.valueOf(ek),
                        String.valueOf(vk), String.valueOf(soll), String.valueOf(ist),
                        erstellt, geaendert, scanned, String.valueOf(store), String.valueOf(rack), String.valueOf(hassn)};
            } else {
                // Same length as the found case, so callers can use fixed positions either way.
                single_article = new String[] {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
            }
            cursor.close();

        } catch(Exception e) {

            single_article = new String[] {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};

        }

        return single_article;

    }

    /**
     * Looks up the description for a scanned code. Returns {EAN, article number, description,
     * hatSer as text}. Inputs of length 8, 12 or 13 (the lengths of EAN-8, UPC-A and EAN-13) are
     * matched against EAN, and all others against the article number. Only the first match is
     * used.
     */
    public String[] getArtikelName(String id_inventur, String input){

        Cursor cursor;
        String bez, ean, artnr, hassn;

        ean = "";
        artnr = "";
        hassn = "";

        bez = null;

        String tmpdb;

        try {

            database = dbHelper.getReadableDatabase();

            tmpdb = "Inventur_" + id_inventur;

            String[] columnsname = {"Bezeichnung", "EAN", "ArtNr", "hatSer"};
            String whereclause = null;
            // For example, "4006381333931" (13 characters) is searched as EAN, while "A-1001" is
            // searched as an article number.
            if (input.length() == 8 || input.length() == 13|| input.length() == 12) {
                whereclause = "EAN = ?";
            } else {
                whereclause = "ArtNr = ?";
            }

            String[] wherearg = {input};

            cursor = database.query(tmpdb, columnsname, whereclause, wherearg, null, null, null, "1");

            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                bez = cursor.getString(0);
                ean = cursor.getString(1);
                artnr = cursor.getString(2);
                hassn = cursor.getString(3);
            } else {

                // An unknown code yields the placeholder description, with the input placed in the
                // field it was searched under and hatSer left empty.
                bez = "New Article";
                if(input.length() == 8 || input.length() == 13|| input.length() == 12) {
                    ean = input;
                } else {
                    artnr = input;
                }
            }
            cursor.close();

        } catch(Exception e) {

            Log.d(TAG, "=== DB-Error: " + e);

            if (bez == null) {
                bez = "";
            }

        }

        return new String[]{ean, artnr, bez, hassn};

    }

    /**
     * Returns the 0/1 column flags stored by insertInventur, in the order ArtNr, wgr, soll, ek,
     * vk, store, rack. All are 0 when the inventory is missing or the query fails.
     */
    public int[] getInventurdata(String id_inventur){

        Cursor cursor;
        // All-zero default, returned unchanged when no row matches.
        int[] single_inventur = {0,0,0,0,0,0,0};

        try {

            database = dbHelper.getReadableDatabase();


            String[] selectionArgs = {id_inventur};

            cursor = database.query("Inventuren", null, "rowid = ?", selectionArgs, null, null, null, "1");

            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                int indartnr = cursor.getColumnIndex("ArtNr");
                int indwgr = cursor.getColumnIndex("wgr");
                int indsoll = cursor.getColumnIndex("soll");
                int indek = cursor.getColumnIndex("ek");
                int indvk = cursor.getColumnIndex("vk");
                int indstore = cursor.getColumnIndex("store");
                int indrack = cursor.getColumnIndex("rack");

                int artnr = cursor.getInt(indartnr);
                int wgr = cursor.getInt(indwgr);
                int soll = cursor.getInt(indsoll);
                int ek = cursor.getInt(indek);
                int vk = cursor.getInt(indvk);
                int store = cursor.getInt(indstore);
                int rack = cursor.getInt(indrack);

                single_inventur = new int[] {artnr, wgr, soll, ek, vk, store, rack};

            }
            cursor.close();

        } catch(Exception e) {
            single_inventur = new int[] {0,0,0,0,0,0,0};
        }

        return single_inventur;

    }

    /**
     * Adds anzahl to the counted quantity of the article matching barcode (by EAN or article
     * number by length, plus store when usestore is not 0) and stamps Scanned. If nothing matches,
     * a new row may be inserted. Returns {change, change_l}: change means a row was updated or
     * inserted, and change_l is true for an update, or for an insert when anlegen is 1. Closes the
     * handle on return.
     */
    public boolean[] scanArticle(String id_inventur, String barcode, int anzahl, boolean checkdc, int artNr, String bezeichnung, int anlegen, String store, String rack, String wgr, int usestore, int hasSer, boolean scanSerials){

        String tmpdb, check;

        Log.d(TAG, "=== Artikel gescannt: " + barcode + " === Anzahl: " + anzahl);

        boolean change_l, change;
        change = false;
        change_l = false;

        tmpdb = "Inventur_" + id_inventur;

        database = dbHelper.getWritableDatabase();

        database.beginTransaction();

        try {

            Cursor cursor;
            String[] columnscan = {"Ist"};
            List<String> argList = new ArrayList<>();

            // Picks the same EAN-versus-article-number rule as getArtikelName, so both methods
            // agree on which column a code refers to.
            if(usestore == 0) {
                if (barcode.length() == 8 || barcode.length() == 13|| barcode.length() == 12) {
                    check = "EAN = ?";
                } else {
                    check = "ArtNr = ?";
                }
                argList.add(barcode);

                Log.d(TAG, "=== Nach EAN suchen");
            } else {
                if (barcode.length() == 8 || barcode.length() == 13|| barcode.length() == 12) {
                    check = "(EAN = ?) AND (store = ?)";
                } else {
                    check = "(ArtNr = ?) AND (store = ?)";
                }
                argList.add(barcode);
                argList.add(store);

                Log.d(TAG, "=== Nach EAN und Fililae suchen");
            }

            String[] checkarg = argList.toArray(new String[0]);
            // Only the first matching row is read for the current quantity.
            cursor = database.query(tmpdb, columnscan, check, checkarg, null, null, null, "1");

            int checkwert = cursor.getCount();

            Log.d(TAG, "=== Cursor: " + cursor + " = Anzahl: " + checkwert + " = EAN: " + barcode + " = Filiale: " + store + " = Filiale nutzen: " + usestore);

            Calendar now = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = simpleDateFormat.format(now.getTime());

            int rv = 0;
            // The update below uses the same condition, so it applies to every matching row. rv 1
            // is the normal single-match case.
            if(checkwert > 0) {

                cursor.moveToFirst();

                int ist = cursor.getInt(0);

                // For example, Ist 3 and anzahl 2 store 5. A negative anzahl lowers the count.
                ist = ist + anzahl;

                ContentValues werte = new ContentValues();
                werte.put("Ist", ist);
                werte.put("Scanned", dateNow);

                // The arguments are rebuilt to match the condition chosen above. With a store,
                // both barcode and store are bound.
                if(usestore == 0) {
                    rv = database.update(tmpdb, werte, check, (new String[]{barcode}));
                } else {
                    rv = database.update(tmpdb, werte, check, (new String[]{barcode, store}));
                }
            }
            cursor.close();

            // rv above 1 sets neither flag and does not trigger an insert.
            if (rv == 1) {
                change = true;
                change_l = true;
            } else if (rv == 0) {
                Log.d(TAG, "=== Artikel zufügen");

                // Inserting requires either checkdc or anlegen = 1. Codes longer than 15
                // characters are never inserted, matching the VARCHAR(15) EAN and ArtNr columns.
                if ((checkdc == true || anlegen == 1) && barcode.length() <= 15) {

                    String statement;

                    String artnr_tmp = "";
                    String ean_tmp = "";

                    // The code lands in EAN or ArtNr by the same length rule, and the other column
                    // is left empty.
                    if(barcode.length() == 8 || barcode.length() == 13|| barcode.length() == 12) {
                        ean_tmp = barcode;
                    } else {
                        artnr_tmp = barcode;
                    }

                    // New rows get Ist = anzahl, with Erstellt and Scanned both set to now. Soll
                    // is not set, so it stays NULL. Values are bound, while only the table name is
                    // concatenated.
                    statement = "INSERT INTO " + tmpdb + " (EAN, ArtNr, Bezeichnung, WGr, Ist, Erstellt, Scanned, Store, Rack) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    database.execSQL(statement, new Object[]{ean_tmp, artnr_tmp, bezeichnung, String.valueOf(wgr), String.valueOf(anzahl), dateNow, dateNow, String.valueOf(store), String.valueOf(rack)});

                    // anlegen 0 means the row was added only because checkdc was set, which the
                    // caller sees as change true with change_l false.
                    if(anlegen == 0) {
                        change_l = false;
                    } else {
                        change_l = true;
                    }
                    change = true;
                }
            }

            Log.d(TAG, "=== Zeilen geändert: " + change + " " + change_l);

            // Commits whenever no exception occurred, including when nothing matched and nothing
            // was inserted.
            database.setTransactionSuccessful();

        } catch (Exception e){

            Log.d(TAG, "=== DB-Error: " + e);

        } finally {
            database.endTransaction();

            database.close();
        }

        // On an exception both flags are false and nothing is committed.
        return new boolean[]{change, change_l};

    }

    /**
     * Marks a serial number as scanned and raises its article's counted quantity by one. The
     * serial is found by serial text, plus store when usestore is not 0. Only a serial not yet
     * scanned counts. Both changes commit together, and only when the article update succeeded.
     * Returns {true, true} on success and {false, false} otherwise.
     */
    public boolean[] scanSerial(String id_inventur, String barcode, String store, int usestore){

        Log.d(TAG, "=== Seriennummer gescannt: " + barcode);

        boolean change, change_l;
        change = false;
        change_l = false;

        String tmpdbser = "Serials_" + id_inventur;
        String tmpdbutter = "Inventur_" + id_inventur;

        database = dbHelper.getWritableDatabase();

        database.beginTransaction();

        try {

            Cursor cursor;
            String[] columnscan = {"rowid", "EAN", "Scanned"};

            List<String> argList = new ArrayList<>();
            String check;
            if(usestore == 0) {

                check = "SerienNr = ?";
                argList.add(barcode);

            } else {

                check = "(SerienNr = ?) AND (store = ?)";
                argList.add(barcode);
                argList.add(store);
            }

            String[] checkarg = argList.toArray(new String[0]);

            // Only the first matching serial is considered. Its rowid is used for the update, and
            // its EAN is used to find the article.
            cursor = database.query(tmpdbser, columnscan, check, checkarg, null, null, null, "1");

            int checkwert = cursor.getCount();
            int rv = 0;

            Calendar now = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = simpleDateFormat.format(now.getTime());

            Log.d(TAG, "=== Seriennummer elemente: " + checkwert);

            if(checkwert > 0) {

                cursor.moveToFirst();

                int rid;
                String eanser, scanned;
                rid = cursor.getInt(0);
                eanser = cursor.getString(1);
                scanned = cursor.getString(2);

                Log.d(TAG, "=== " + rid + " / " + eanser + " / " + scanned);
                // Non-null Scanned means the serial was already counted. Rescanning does nothing
                // and reports false.
                if(scanned == null) {
                    Log.d(TAG, "=== scanserial = EAN: " + eanser + " / rowid: " + rid);

                    String tmpupdate = String.valueOf(rid);
                    String[] tmparg = {tmpupdate};

                    ContentValues werte = new ContentValues();
                    werte.put("Scanned", dateNow);

                    rv = database.update(tmpdbser, werte, "rowid = ?", tmparg);

                    Log.d(TAG, "=== Seriennummer aktualisiert: " + rv);

                    if(rv == 1) {

                        int idutter = 0, ist;

                        String[] columnsutter = {"rowid", "Ist"};
                        List<String> argListUtter = new ArrayList<>();
                        String checkutter;
                        // With store use, the article must match both the serial's EAN and the
                        // given store, not the store saved on the serial.
                        if(usestore == 0) {

                            checkutter = "EAN = ?";
                            argListUtter.add(eanser);

                        } else {

                            argListUtter.add(eanser);
                            argListUtter.add(store);
                            checkutter = "(EAN = ?) AND (store = ?)";
                        }

                        String[] checkargutter = argListUtter.toArray(new String[0]);

                        // Only the first article row with that EAN is incremented, addressed by
                        // its rowid.
                        Cursor cursorutter = database.query(tmpdbutter, columnsutter, checkutter, checkargutter, null, null, null, "1");

                        int checkwertutter = cursorutter.getCount();

                        Log.d(TAG, "=== Inventurtab elemente: " + checkwertutter);

                        if(checkwertutter > 0) {

                            cursorutter.moveToFirst();
                            idutter = cursorutter.getInt(0);
                            ist = cursorutter.getInt(1);
                            ist = ist + 1;

                            String tmpupdateUtter = String.valueOf(idutter);
                            String[] tmpargUtter = {tmpupdateUtter};

                            ContentValues werteUtter = new ContentValues();
                            werteUtter.put("Ist", ist);
                            werteUtter.put("Geaendert", dateNow);
                            werteUtter.put("Scanned", dateNow);

                            // rv now reflects the article update, so a serial whose EAN has no
                            // article row leaves rv 0 and its Scanned stamp is rolled back.
                            rv = database.update(tmpdbutter, werteUtter, "rowid = ?", tmpargUtter);

                        } else {
                            rv = 0;
                        }
                        cursorutter.close();

                    }
                } else {
                    rv = 0;
                }
            } else {
                rv = 0;
            }
            cursor.close();

            // Without the success mark, endTransaction undoes the serial stamp as well.
            if (rv > 0) {
                database.setTransactionSuccessful();
                change = true;
                change_l = true;
            } else {
                change = false;
            }


        } catch (Exception e){

            Log.d(TAG, "=== DB-Error: " + e);

        } finally {
            database.endTransaction();

            database.close();
        }

        return new boolean[]{change, change_l};

    }

    /**
     * Static, so it depends on the static handle and helper, and a constructor must have run
     * first. Sets or clears Scanned on the serial matching EAN and serial number, and stamps
     * Geaendert. When dodc is true, it also moves the article's Ist up or down by one. Returns the
     * new Ist, or -1 when dodc is false, no article matched, or an error occurred.
     */
    public static int setSerienNrStatus(String id_inventur, String seriennr, String ean, String store, int usestore, boolean status_new, boolean dodc) {

        String tmpdbser = "Serials_" + id_inventur;
        String tmpdbutter = "Inventur_" + id_inventur;

        int rv_ser = 0, rv, anzahl = -1;

        // Fetches a fresh handle into the shared field and closes it at the end, which also
        // affects what instance methods relying on the field see afterwards.
        database = dbHelper.getWritableDatabase();

        database.beginTransaction();

        try {

            String[] statement = {ean, seriennr};

            Calendar now = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = simpleDateFormat.format(now.getTime());

            ContentValues werte = new ContentValues();
            werte.put("Geaendert", dateNow);
            if(status_new == true) {
                werte.put("Scanned", dateNow);
            } else {
                werte.putNull("Scanned");
            }

            // The serial is matched by EAN and serial text without store. rv_ser is only logged,
            // so a serial that matches nothing still lets the article count change.
            rv_ser = database.update(tmpdbser, werte, "(EAN = ?) AND (SerienNr = ?)", statement);

            Log.d(TAG, "=== Seriennr-Tabelle geändert (setSerienNrStatus)");

            // dodc false leaves the article's quantity untouched, and the method then returns -1.
            if(dodc == true) {

                String[] columnsutter = {"Ist"};
                List<String> argListUtter = new ArrayList<>();
                String checkutter;
                if(usestore == 0) {

                    checkutter = "EAN = ?";
                    argListUtter.add(ean);

                } else {

                    checkutter = "(EAN = ?) AND (store = ?)";
                    argListUtter.add(ean);
                    argListUtter.add(store);
                }

                String[] checkargutter = argListUtter.toArray(new String[0]);

                Cursor cursorutter = database.query(tmpdbutter, columnsutter, checkutter, checkargutter, null, null, null, "1");

                int checkwertutter = cursorutter.getCount();

                if (checkwertutter > 0) {

                    cursorutter.moveToFirst();
                    anzahl = cursorutter.getInt(0);

                    // Ist is clamped at 0 when unmarking. For example, Ist 0 with status_new false
                    // stays 0, and Ist 4 becomes 3.
                    if (status_new == true) {
                        anzahl = anzahl + 1;
                    } else {
                        anzahl = anzahl - 1;
                        if (anzahl < 0) {
                            anzahl = 0;
                        }
                    }

                    ContentValues werteUtter = new ContentValues();
                    werteUtter.put("Ist", anzahl);
                    werteUtter.put("Geaendert", dateNow);
                    werteUtter.put("Scanned", dateNow);

                    // The update uses the same condition as the lookup, so every article row
                    // matching it receives the value computed from the first.
                    if (usestore == 0) {
                        rv = database.update(tmpdbutter, werteUtter, checkutter, (new String[]{ean}));
                    } else {
                        rv = database.update(tmpdbutter, werteUtter, checkutter, (new String[]{ean, store}));
                    }

                } else {
                    anzahl = -1;
                    rv = 0;
                }
                cursorutter.close();
            } else {

                anzahl = -1;
                rv = 0;

            }

            Log.d(TAG, "=== Zeilen geändert: " + ean + " / " + rv_ser + " / " + rv + " / Anz: " + anzahl);

            // Commits whenever no exception occurred, even if neither table had a matching row.
            database.setTransactionSuccessful();

        } catch (Exception e){

            Log.d(TAG, "=== DB-Error (setSerienNrStatus): " + e);

        } finally {
            database.endTransaction();
            database.close();
        }

        // On an exception after Ist was computed, the computed value is still returned although
        // the transaction was rolled back.
        return anzahl;

    }

    /**
     * artikelId is the rowid of the article row to increment. The serial is added only if the
     * same EAN and serial, plus store when usestore is 1, is absent, and only then is anything
     * committed. Always returns true, even when nothing was added.
     */
    public boolean addSerienNr(String id_inventur, int artikelId, String seriennr, String ean, String store, int usestore, boolean ist_add){

        String tmpdbser = "Serials_" + id_inventur;
        String tmpdbutter = "Inventur_" + id_inventur;

        database = dbHelper.getWritableDatabase();

        database.beginTransaction();

        try {

            // An empty serial is ignored. The transaction then ends without commit and the method
            // still returns true.
            if(seriennr.length() > 0) {

                String where;
                String[] whereArgs;
                // Lowercase column names match EAN and SerienNr because SQLite compares
                // identifiers case-insensitively. Without store use, a serial counts as a
                // duplicate under any store.
                if(usestore == 1) {
                    where = "(ean = ?) and (store = ?) and (seriennr = ?)";
                    whereArgs = new String[]{String.valueOf(ean), String.valueOf(store), seriennr};
                } else {
                    where = "(ean = ?) and (seriennr = ?)";
                    whereArgs = new String[]{String.valueOf(ean), seriennr};
                }

                // Counts existing entries with bound arguments. Any count above 0 skips the insert
                // and the quantity change.
                long countsernrtab = DatabaseUtils.queryNumEntries(database, tmpdbser, where, whereArgs);

                Log.d(TAG, "SerienNr. vorhanden: " + countsernrtab);

                if(countsernrtab == 0) {

                    Calendar now = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateNow = simpleDateFormat.format(now.getTime());

                    ContentValues werte = new ContentValues();
                    werte.put("EAN", ean);
                    if(usestore == 1) {
                        werte.put("store", store);
                    } else {
                        // Without store use, the serial is saved with an empty store, so later
                        // store-filtered lookups in getSerienNrListe or scanSerial do not find it.
                        werte.put("store", "");
                    }
                    werte.put("SerienNr", seriennr);
                    werte.put("Erstellt", dateNow);
                    werte.put("Geaendert", dateNow);
                    werte.put("Scanned", dateNow);
                    werte.put("Imported", 0);

                    long id_add = database.insert(tmpdbser, null, werte);

                    Log.d(TAG, "=== SerienNr zugefügt " + id_add);

                    // Added serials are inserted as already scanned. ist_add decides whether the
                    // article's counted quantity rises with them.
                    if(ist_add == true) {

                        int i;

                        String[] columnscan = {"Ist"};

                        String[] checkarg = {String.valueOf(artikelId)};
                        // The article is addressed by artikelId, not by EAN. A rowid that no
                        // longer exists leaves the serial added but no count changed.
                        Cursor cursor = database.query(tmpdbutter, columnscan, "rowid = ?", checkarg, null, null, null, "1");

                        int checkwert = cursor.getCount();

                        if (checkwert > 0) {

                            cursor.moveToFirst();

                            i = cursor.getInt(0);

                            i = i + 1;

                            ContentValues werte2 = new ContentValues();
                            werte2.put("Ist", i);
                            werte2.put("Geaendert", dateNow);
                            werte2.put("Scanned", dateNow);

                            String updatestring = String.valueOf(artikelId);
                            String[] tmparg = {updatestring};

                            database.update(tmpdbutter, werte2, "rowid = ?", tmparg);
                        }
                        cursor.close();
                    }

                    database.setTransactionSuccessful();

                }
            }


        } catch (Exception e){

            Log.d(TAG, "=== DB-Error (addSerienNr): " + e);

        } finally {
            database.endTransaction();
            database.close();
        }

        return true;

    }

    /**
     * Number of article rows in one inventory. It is 0 both for an empty table and when the table
     * does not exist or the query fails.
     */
    public long getAnzahlArtikel(String id_inventur) {

        long anzahl = 0;

        try {

            database = dbHelper.getReadableDatabase();
            String tmpdb = "Inventur_" + id_inventur;

            // Counts rows with SELECT COUNT(*). The table name comes from the id and is
            // concatenated, not bound.
            anzahl = DatabaseUtils.queryNumEntries(database, tmpdb);
            database.close();

        } catch(Exception e) {

        }

        return anzahl;

    }

    /**
     * Number of inventories in Inventuren, or 0 if the query fails.
     */
    public long getAnzahlInventuren() {

        long anzahl = 0;

        try {

            database = dbHelper.getReadableDatabase();

            anzahl = DatabaseUtils.queryNumEntries(database, "Inventuren");
            database.close();

        } catch(Exception e) {

        }

        return anzahl;

    }

    /**
     * counttype is a raw WHERE clause without arguments, inserted as text into the count query.
     * null counts all rows. Any error yields 0.
     */
    public long getAnzahlGescannt(String id_inventur, String counttype) {

        long anzahl = 0;

        try {

            database = dbHelper.getReadableDatabase();
            String tmpdb;
            tmpdb = "Inventur_" + id_inventur;



            // For example, a selection of "Scanned IS NOT NULL" would count the articles scanned
            // at least once.
            anzahl = DatabaseUtils.queryNumEntries(database, tmpdb, counttype);
            database.close();

        } catch(Exception e) {

        }

        return anzahl;

    }

    /**
     * Like getAnzahlGescannt, but over Serials_<id>. where is a raw clause, and a missing serial
     * table gives 0.
     */
    public long getAnzahlSerials(String id_inventur, String where) {

        long anzahl = 0;

        try {

            database = dbHelper.getReadableDatabase();
            String tmpdb;
            tmpdb = "Serials_" + id_inventur;

            // A null where counts every serial of the inventory.
            anzahl = DatabaseUtils.queryNumEntries(database, tmpdb, where);
            database.close();

        } catch(Exception e) {

        }

        return anzahl;

    }

    /**
     * Returns the sum of type times wert over all articles as text, both being column names
     * written into the SQL, or null when the query fails. For example, with type "Ist" and wert
     * "EK", rows (Ist 3, EK 2.5) and (Ist 2, EK 4) sum to 7.5 + 8 = 15.5.
     */
    public String getWarenwert(String id_inventur, String wert, String type){

        String warenwert = null;

        try {

            database = dbHelper.getReadableDatabase();
            String tmpdb;
            tmpdb = "Inventur_" + id_inventur;

            // Both names are concatenated into the statement, so they must be valid column names
            // or expressions of the article table.
            String sql = "select sum(" + type + " * " + wert + ") from " + tmpdb;

            warenwert = DatabaseUtils.stringForQuery(database, sql, null);

        } catch(Exception e) {

        }

        return warenwert;

    }
}
