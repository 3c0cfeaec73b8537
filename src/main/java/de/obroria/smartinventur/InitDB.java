/*
 * Opens the SQLite file smartinventory.db through SQLiteOpenHelper and keeps its schema at version
 * 7. A new database gets the Inventuren table with every column at once in onCreate. An older one
 * is brought forward in onUpgrade by cumulative blocks, each guarded by oldVersion being below its
 * target, so upgrading from version 4 runs the blocks for 5, 6 and 7 in that order. Besides
 * Inventuren, the upgrade blocks alter one table per inventory, named Inventur_ plus that row's
 * rowid; this class only alters those tables and never creates them. The column constants are
 * public so queries can share the same names.
 */
package de.obroria.smartinventur;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class InitDB extends SQLiteOpenHelper {
  private final static String TAG = InitDB.class.getSimpleName();
  private static final String DB_NAME = "smartinventory.db";
  /**
   * Raising this number makes the helper call onUpgrade with the stored version as oldVersion. A
   * new column then needs both a guarded block in onUpgrade and an entry in
   * TABLE_INVENTUREN_CREATE, because a new install runs only onCreate and never reaches the
   * upgrade blocks.
   */
  private static final int DB_VERSION = 7;

  public InitDB(Context context) {
    // The null factory selects the default cursor. The file is opened, and onCreate or onUpgrade
    // run, only when a database is first requested from this helper, not in this constructor.
    super(context, DB_NAME, null, DB_VERSION);
    Log.d(TAG, "=== Datenbank Zugriff:  "+getDatabaseName()+" ===");

  }

  // ########## Tablle 'Inventuren' = Inventuren (A-Head)
  public final static String COLUMN_ROWID = "rowid";
  /**
   * COLUMN_ROWID above is SQLite's implicit rowid, not a declared column, since
   * TABLE_INVENTUREN_CREATE defines no primary key. Its value forms the name of each per-inventory
   * Inventur_ table.
   */
  public final static String COLUMN_DATE = "datum";
  public final static String COLUMN_DESCRIPTION = "beschreibung";
  public final static String COLUMN_INVENTUR_START = "inventur_start";
  public final static String COLUMN_INVENTUR_END = "inventur_ende";
  public final static String COLUMN_ARTNR = "ArtNr";
  public final static String COLUMN_WGR = "wgr";
  public final static String COLUMN_SOLL = "soll";
  public final static String COLUMN_EK = "ek";
  public final static String COLUMN_VK = "vk";
  public final static String COLUMN_APPCREATED = "appcreated";
  public final static String COLUMN_STORE = "store";
  public final static String COLUMN_RACK = "rack";
  public final static String COLUMN_SER = "ser";


  public final static String TABLE_INVENTUREN = "Inventuren";
  /**
   * Lists every column the upgrades add (ArtNr, wgr, soll, ek, vk, appcreated, store, rack, ser),
   * so a database created at version 7 has the same Inventuren columns as one upgraded from
   * version 1. IF NOT EXISTS leaves an existing table untouched.
   */
  public final static String TABLE_INVENTUREN_CREATE =
          "CREATE TABLE IF NOT EXISTS " + TABLE_INVENTUREN + " (" +
                  COLUMN_DATE+" DATETIME, " +
                  COLUMN_DESCRIPTION+ " VARCHAR(255), " +
                  COLUMN_INVENTUR_START+" DATETIME, "+
                  COLUMN_INVENTUR_END+ " DATETIME, "+

                  COLUMN_ARTNR+ " INTEGER, "+
                  COLUMN_WGR+ " INTEGER, "+
                  COLUMN_SOLL+ " INTEGER, "+
                  COLUMN_EK+ " INTEGER, "+
                  COLUMN_VK+ " INTEGER, "+
                  COLUMN_APPCREATED+ " INTEGER, "+
                  COLUMN_STORE+ " INTEGER, "+
                  COLUMN_RACK+ " INTEGER, "+
                  COLUMN_SER+ " INTEGER);";


  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.d(TAG, "=== onCreate aufgerufen ===");
    try {
      // ########## Tablle 'Inventuren' anlegen = Inventuren (A-Head)
      Log.d(TAG, "=== Tabelle anlegen "+TABLE_INVENTUREN_CREATE+ " ===");
      // Only Inventuren is created here; the Inventur_ tables that onUpgrade alters are not made
      // in this method.
      db.execSQL(TABLE_INVENTUREN_CREATE);

    }
    catch (Exception ex) {
      // The exception is logged and not rethrown, so the helper still finishes opening and records
      // version 7 even when the table could not be created.
      Log.e(TAG, "Fehler beim Anlegen der Tabelle (InitDB): "+ex.getMessage());
    }
  }

  /**
   * Nothing here is caught. A failing ALTER, such as one on an Inventur_ table that does not
   * exist, leaves the method with an SQLiteException. The helper then rolls back its upgrade
   * transaction, so the stored version stays at oldVersion.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    Log.d(TAG,"=== Upgrade der Datenbank aufgerufen");

    // ########## 2. Version - Hinzufuegen der Stammdaten (W-GR, Soll, EK, VK)
    if (oldVersion < 2) {
      Log.d(TAG, "=== Upgrade der Datenbank von Version " + oldVersion + " zu " + newVersion );

      String TABLE_INVENTUREN_ARRAY_COLUMNS[] = {COLUMN_ROWID, COLUMN_DATE, COLUMN_DESCRIPTION, COLUMN_INVENTUR_START, COLUMN_INVENTUR_END, COLUMN_WGR, COLUMN_SOLL, COLUMN_EK, COLUMN_VK};

      // DEFAULT '0' is written as text, but the column's INTEGER affinity stores it as the integer
      // 0, which every existing Inventuren row receives.
      String TABLE_INVENTUREN_ALTER_TABLE_ADD1 = "ALTER TABLE " + TABLE_INVENTUREN + " ADD " + COLUMN_WGR + " INTEGER DEFAULT '0'";
      String TABLE_INVENTUREN_ALTER_TABLE_ADD2 = "ALTER TABLE " + TABLE_INVENTUREN + " ADD " + COLUMN_SOLL + " INTEGER DEFAULT '0'";
      String TABLE_INVENTUREN_ALTER_TABLE_ADD3 = "ALTER TABLE " + TABLE_INVENTUREN + " ADD " + COLUMN_EK + " INTEGER DEFAULT '0'";
      String TABLE_INVENTUREN_ALTER_TABLE_ADD4 = "ALTER TABLE " + TABLE_INVENTUREN + " ADD " + COLUMN_VK + " INTEGER DEFAULT '0'";

      // These ALTERs run before the query below because that query selects wgr, soll, ek and vk;
      // querying first would fail with no such column.
      db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD1);
      db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD2);
      db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD3);
      db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD4);
      // ########## Tablle 'Inventur_ID' (Article Position)

      Cursor c = db.query(TABLE_INVENTUREN,TABLE_INVENTUREN_ARRAY_COLUMNS,null,null,null,null,null);

      // Each Inventuren row has its own Inventur_<rowid> table, and only rowid is read from the
      // cursor. For a row with rowid 3, the loop runs ALTER TABLE Inventur_3 ADD WGr VARCHAR(20)
      // DEFAULT ''.
      while(c.moveToNext()) {
        String sqlalter = "ALTER TABLE Inventur_" + c.getString(c.getColumnIndex(COLUMN_ROWID)) + " ADD WGr VARCHAR(20) DEFAULT ''";
        db.execSQL(sqlalter);
      }
      c.close();

      Log.d(TAG, "=== Datenbank-Upgrade durchgeführt");
    }


    // ########## 3. Version - Hinzufuegen der Artikelnummer
    if (oldVersion < 3) {
      Log.d(TAG,"=== Upgrade der Datenbank von Version "+oldVersion+" zu "+newVersion);
      String TABLE_INVENTUREN_ARRAY_COLUMNS[] = {COLUMN_ROWID,COLUMN_DATE,COLUMN_DESCRIPTION,COLUMN_INVENTUR_START,COLUMN_INVENTUR_END,COLUMN_ARTNR,COLUMN_WGR, COLUMN_SOLL, COLUMN_EK, COLUMN_VK};

      // This ALTER must run before the query below, which selects ArtNr.
      String TABLE_INVENTUREN_ALTER_TABLE_ADD1 = "ALTER TABLE "+TABLE_INVENTUREN+" ADD "+COLUMN_ARTNR+" INTEGER DEFAULT '0'";

      // ########## Tabelle 'Inventuren' (Inventur Head)
      db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD1);

      // ########## Tabelle 'Inventur_ID' (Article Position)

      Cursor c = db.query(TABLE_INVENTUREN,TABLE_INVENTUREN_ARRAY_COLUMNS,null,null,null,null,null);

      while(c.moveToNext()) {
        // The per-inventory ArtNr is declared VARCHAR(15), which SQLite treats as text affinity
        // without enforcing the length. Its default is '', unlike the INTEGER ArtNr with default 0
        // just added to Inventuren.
        String sqlalter = "ALTER TABLE Inventur_"+c.getString(c.getColumnIndex(COLUMN_ROWID))+" ADD ArtNr VARCHAR(15) DEFAULT ''";
        db.execSQL(sqlalter);
      }
      c.close();

      Log.d(TAG,"=== Datenbank-Upgrade durchgeführt");

    }

    // ########## 4. Version - Hinzufuegen von Zeitstempel (Erstellt/Geaendert)
    if (oldVersion < 4) {
      Log.d(TAG,"=== Upgrade der Datenbank von Version "+oldVersion+" zu "+newVersion);
      // Inventuren itself gains nothing in this version. Only each Inventur_ table gets Erstellt
      // and Geaendert, which have no default and so hold NULL in existing rows.
      String TABLE_INVENTUREN_ARRAY_COLUMNS[] = {COLUMN_ROWID,COLUMN_DATE,COLUMN_DESCRIPTION,COLUMN_INVENTUR_START,COLUMN_INVENTUR_END,COLUMN_ARTNR,COLUMN_WGR, COLUMN_SOLL, COLUMN_EK, COLUMN_VK};

      // ########## Tablle 'Inventur_ID' (Article Position)

      Cursor c = db.query(TABLE_INVENTUREN,TABLE_INVENTUREN_ARRAY_COLUMNS,null,null,null,null,null);

      while(c.moveToNext()) {
        String TABLE_INVENTUR_ID_COLUMN_ROWID = c.getString(c.getColumnIndex(COLUMN_ROWID));
        String TABLE_INVENTUREN_ALTER_TABLE_ADD1 = "ALTER TABLE Inventur_"+TABLE_INVENTUR_ID_COLUMN_ROWID+" ADD Erstellt DATETIME";
        String TABLE_INVENTUREN_ALTER_TABLE_ADD2 = "ALTER TABLE Inventur_"+TABLE_INVENTUR_ID_COLUMN_ROWID+" ADD Geaendert DATETIME";
        db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD1);
        db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD2);
      }
      c.close();
      Log.d(TAG,"=== Datenbank-Upgrade durchgeführt");
    }

    // ########## 5. Version - Kennzeichen fuer in der App angelegte Inventuren
    if (oldVersion < 5) {
      Log.d(TAG,"=== Upgrade der Datenbank von Version "+oldVersion+" zu "+newVersion);
      // appcreated is the only version-5 change and touches just Inventuren, so no cursor over the
      // inventories is needed.
      String TABLE_INVENTUREN_ALTER_TABLE_ADD_APPCREATED = "ALTER TABLE "+TABLE_INVENTUREN+" ADD "+COLUMN_APPCREATED+" INTEGER DEFAULT '0'";
      db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD_APPCREATED);
      Log.d(TAG,"=== Datenbank-Upgrade durchgeführt");
    }

    // ########## 6. Version - Hinzufuegen von Filiale und Regal
    if (oldVersion < 6) {
      Log.d(TAG,"=== Upgrade der Datenbank von Version "+oldVersion+" zu "+newVersion);
      // store and rack are selected, so this query must follow the two ALTERs below; appcreated
      // comes from the version 5 block.
      String TABLE_INVENTUREN_ARRAY_COLUMNS[] = {COLUMN_ROWID,COLUMN_DATE,COLUMN_DESCRIPTION,COLUMN_INVENTUR_START,COLUMN_INVENTUR_END,COLUMN_ARTNR,COLUMN_WGR, COLUMN_SOLL, COLUMN_EK, COLUMN_VK, COLUMN_APPCREATED, COLUMN_STORE, COLUMN_RACK};
      String TABLE_INVENTUREN_ALTER_TABLE_ADD_STORE = "ALTER TABLE "+TABLE_INVENTUREN+" ADD "+COLUMN_STORE+" INTEGER DEFAULT '0'";
      String TABLE_INVENTUREN_ALTER_TABLE_ADD_RACK = "ALTER TABLE "+TABLE_INVENTUREN+" ADD "+COLUMN_RACK+" INTEGER DEFAULT '0'";
      db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD_STORE);
      db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_ADD_RACK);

      Cursor c = db.query(TABLE_INVENTUREN,TABLE_INVENTUREN_ARRAY_COLUMNS,null,null,null,null,null);
      while(c.moveToNext()) {
        String TABLE_INVENTUR_ID_COLUMN_ROWID = c.getString(c.getColumnIndex(COLUMN_ROWID));
        // In the Inventur_ tables, store and rack are text with no default, so existing rows hold
        // NULL. The same names in Inventuren are INTEGER with default 0.
        String TABLE_INVENTUR_ID_ALTER_TABLE_ADD_STORE = "ALTER TABLE Inventur_"+TABLE_INVENTUR_ID_COLUMN_ROWID+" ADD store VARCHAR(15)";
        String TABLE_INVENTUR_ID_ALTER_TABLE_ADD_RACK = "ALTER TABLE Inventur_"+TABLE_INVENTUR_ID_COLUMN_ROWID+" ADD rack VARCHAR(15)";
        db.execSQL(TABLE_INVENTUR_ID_ALTER_TABLE_ADD_STORE);
        db.execSQL(TABLE_INVENTUR_ID_ALTER_TABLE_ADD_RACK);
      }
      c.close();

      Log.d(TAG,"=== Datenbank-Upgrade durchgeführt");
    }

    // ########## 7. Version - Kennzeichen fuer Seriennummern
    if (oldVersion < 7) {
      Log.d(TAG,"=== Upgrade der Datenbank von Version "+oldVersion+" zu "+newVersion);
      String TABLE_INVENTUREN_ARRAY_COLUMNS[] = {COLUMN_ROWID,COLUMN_DATE,COLUMN_DESCRIPTION,COLUMN_INVENTUR_START,COLUMN_INVENTUR_END,COLUMN_ARTNR,COLUMN_WGR, COLUMN_SOLL, COLUMN_EK, COLUMN_VK, COLUMN_APPCREATED, COLUMN_STORE, COLUMN_RACK, COLUMN_SER};
      // ser goes into Inventuren with default 0. Each Inventur_ table gets hatSer without a
      // default, so its existing rows hold NULL.
      String TABLE_INVENTUREN_ALTER_TABLE_UPGRADE_IS_SER = "ALTER TABLE "+TABLE_INVENTUREN+" ADD "+COLUMN_SER+" INTEGER DEFAULT '0'";
      db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_UPGRADE_IS_SER);

      Cursor c = db.query(TABLE_INVENTUREN,TABLE_INVENTUREN_ARRAY_COLUMNS,null,null,null,null,null);
      while(c.moveToNext()) {
        String TABLE_INVENTUR_ID_COLUMN_ROWID = c.getString(c.getColumnIndex(COLUMN_ROWID));
        String TABLE_INVENTUREN_ALTER_TABLE_UPGRADE_HAT_SER = "ALTER TABLE Inventur_"+TABLE_INVENTUR_ID_COLUMN_ROWID+" ADD hatSer INTEGER";
        db.execSQL(TABLE_INVENTUREN_ALTER_TABLE_UPGRADE_HAT_SER);
      }
      c.close();

      // Version 7 equals DB_VERSION, so this is the last block; a database already at 7 never
      // reaches onUpgrade.
      Log.d(TAG,"=== Datenbank-Upgrade auf V7 durchgeführt");
    }
  }
}
