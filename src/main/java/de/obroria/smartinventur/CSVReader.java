package de.obroria.smartinventur;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////
// CSVReader: Liest eine Textdatei (UTF-8) zeilenweise und teilt jede
// Zeile am Trennzeichen in ihre Felder.
///////////////////////////////////////////////////////////////////////
public class CSVReader {
    private final static String TAG = CSVReader.class.getSimpleName();

    /**
     * The context is not used; DBDataSource passes one that may be null.
     */
    public CSVReader(Context context) {
    }

    /**
     * Returns one array per non-empty line, empty fields included. For example a;"b;c";;"say ""hi"""
     * with ';' gives {a, b;c, "", say "hi"}: a field in double quotes may hold the separator, and
     * two double quotes inside it stand for one. A quote later in an unquoted field is kept as
     * text (12" Monitor). Empty lines are left out; a line break always
     * ends the row.
     */
    public List<String[]> read(InputStream inputStream, char trennzeichen) {
        List<String[]> zeilen = new ArrayList<String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String zeile;
            while ((zeile = reader.readLine()) != null) {
                // Byte order mark of files saved as "UTF-8 with BOM"
                if (zeilen.isEmpty() && zeile.startsWith("\uFEFF")) {
                    zeile = zeile.substring(1);
                }
                if (zeile.length() > 0) {
                    zeilen.add(teilen(zeile, trennzeichen));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "=== Datei nicht lesbar: " + e.getMessage());
        }
        return zeilen;
    }

    private String[] teilen(String zeile, char trennzeichen) {
        List<String> felder = new ArrayList<String>();
        StringBuilder feld = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < zeile.length(); i++) {
            char c = zeile.charAt(i);
            if (inQuotes) {
                if (c == '"' && i + 1 < zeile.length() && zeile.charAt(i + 1) == '"') {
                    feld.append('"');
                    i++;
                } else if (c == '"') {
                    inQuotes = false;
                } else {
                    feld.append(c);
                }
            } else if (c == '"' && feld.length() == 0) {
                inQuotes = true;
            } else if (c == trennzeichen) {
                felder.add(feld.toString());
                feld.setLength(0);
            } else {
                feld.append(c);
            }
        }
        felder.add(feld.toString());
        return felder.toArray(new String[0]);
    }
}
