package de.obroria.smartinventur;

/**
 * Holds one row of Serials_<id> as DBDataSource.getSerienNrListe reads it. A null scanned means
 * the serial number has not been counted yet.
 */
public class SerListe {
    private int id;
    private String ean;
    private String seriennr;
    private String erstellt;
    private String geaendert;
    private String scanned;
    private int imported;

    public SerListe(int id, String ean, String seriennr, String erstellt, String geaendert,
                    String scanned, int imported) {
        this.id = id;
        this.ean = ean;
        this.seriennr = seriennr;
        this.erstellt = erstellt;
        this.geaendert = geaendert;
        this.scanned = scanned;
        this.imported = imported;
    }

    public String getEan() {
        return ean;
    }

    public String getSeriennr() {
        return seriennr;
    }

    public String getScanned() {
        return scanned;
    }

    public void setScanned(String scanned) {
        this.scanned = scanned;
    }
}
