package de.obroria.smartinventur;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////
// FP3reader: Liest eine FP3-Datei. Jede Zeile beginnt mit ihrer Satzart,
// die Felder sind durch ';' getrennt (Anführungszeichen wie bei CSV):
//   A;ArtNr;Bezeichnung;EAN;Menge   Artikel
//   S;EAN;Seriennummer              Seriennummer
// Andere Zeilen werden übergangen. Eine Kopfzeile gibt es nicht.
///////////////////////////////////////////////////////////////////////
public class FP3reader {

    /**
     * Returns {article rows {ArtNr, Bezeichnung, EAN, Menge}, serial rows {EAN, SerienNr}}.
     * Missing trailing fields become empty, so "A;100;Kabel" gives {100, Kabel, "", ""}.
     */
    public List<List<String[]>> readFP3(InputStream inputStream) {
        List<String[]> artikel = new ArrayList<String[]>();
        List<String[]> serials = new ArrayList<String[]>();
        for (String[] zeile : new CSVReader(null).read(inputStream, ';')) {
            String satzart = zeile[0].trim();
            if (satzart.equalsIgnoreCase("A")) {
                artikel.add(felder(zeile, 4));
            } else if (satzart.equalsIgnoreCase("S")) {
                serials.add(felder(zeile, 2));
            }
        }
        List<List<String[]>> daten = new ArrayList<List<String[]>>();
        daten.add(artikel);
        daten.add(serials);
        return daten;
    }

    // The anzahl fields after the record type, "" where the line ends early
    private String[] felder(String[] zeile, int anzahl) {
        String[] felder = new String[anzahl];
        for (int i = 0; i < anzahl; i++) {
            felder[i] = (i + 1 < zeile.length) ? zeile[i + 1] : "";
        }
        return felder;
    }
}
