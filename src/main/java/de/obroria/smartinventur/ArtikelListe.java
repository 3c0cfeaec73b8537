/*
 * Holds one article record as plain fields, all filled by the constructor. Every field except id
 * has a setter, and no getter or setter checks or converts its value. ArtikelListAdapter reads
 * these objects to fill list rows. It compares ist with soll and treats a null scanned as not
 * scanned.
 */
package de.obroria.smartinventur;

public class ArtikelListe {
    private int id;
    private String ean;
    private String artnr;
    private String bezeichnung;
    private String wgr;
    private float ek, vk, mwst;
    /**
     * ArtikelListAdapter compares these two counts to pick a row background.
     */
    private int soll, ist;
    private String erstellt;
    private String geaendert;
    /**
     * Null means the item has not been scanned, as ArtikelListAdapter uses it; any non-null value
     * counts as scanned.
     */
    private String scanned;
    private String store;
    private String rack;
    private int hatser;

    /**
     * Arguments follow the field order and are stored exactly as given. Nothing is checked, so
     * null strings, negative counts and any float values are accepted.
     */
    public ArtikelListe(int id, String ean, String artnr, String bezeichnung,
                  String wgr, float ek, float vk, float mwst,
                  int soll, int ist,
                  String erstellt, String geaendert, String scanned,
                  String store, String rack, int hatser) {
        this.id = id;
        this.ean = ean;
        this.artnr = artnr;
        this.bezeichnung = bezeichnung;
        this.wgr = wgr;
        this.ek = ek;
        this.vk = vk;
        this.mwst = mwst;
        this.soll = soll;
        this.ist = ist;
        this.erstellt = erstellt;
        this.geaendert = geaendert;
        this.scanned = scanned;
        this.store = store;
        this.rack = rack;
        this.hatser = hatser;
    }
    /**
     * id has no setter, so it stays as the constructor set it for the object's lifetime.
     */
    public int getId() {
        return id;
    }

    public String getEan() {
        return ean;
    }
    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getArtnr() {
        return artnr;
    }
    public void setArtnr(String artnr) {
        this.artnr = artnr;
    }

    public String getBezeichnung() {
        return bezeichnung;
    }
    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    public String getWgr() {
        return wgr;
    }
    public void setWgr(String wgr) {
        this.wgr = wgr;
    }

    public float getEk() {
        return ek;
    }
    public void setEk(float ek) {
        this.ek = ek;
    }

    public float getVk() {
        return vk;
    }
    public void setVk(float vk) {
        this.vk = vk;
    }

    public float getMwst() {
        return mwst;
    }
    public void setMwst(float mwst) {
        this.mwst = mwst;
    }

    /**
     * Shown in the soll column and used as the comparison target for colouring.
     */
    public int getSoll() {
        return soll;
    }
    public void setSoll(int soll) {
        this.soll = soll;
    }

    /**
     * Shown in every row; compared with soll to choose less, ok or over.
     */
    public int getIst() {
        return ist;
    }
    public void setIst(int ist) {
        this.ist = ist;
    }

    public String getErstellt() {
        return erstellt;
    }
    public void setErstellt(String erstellt) {
        this.erstellt = erstellt;
    }

    public String getGeaendert() {
        return geaendert;
    }
    public void setGeaendert(String geaendert) {
        this.geaendert = geaendert;
    }

    /**
     * Can return null, which the adapter uses to pick col_not_scanned.
     */
    public String getScanned() {
        return scanned;
    }
    /**
     * Setting null makes the item count as unscanned again in the list colours.
     */
    public void setScanned(String scanned) {
        this.scanned = scanned;
    }

    public String getStore() {
        return store;
    }
    public void setStore(String store) {
        this.store = store;
    }

    public String getRack() {
        return rack;
    }
    public void setRack(String rack) {
        this.rack = rack;
    }

    public int getHatser() {
        return hatser;
    }
    public void setHatser(int hatser) {
        this.hatser = hatser;
    }
}
