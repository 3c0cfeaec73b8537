/*
 * Holds one Inventuren row in memory: id, date, description, start and end as strings, plus the
 * ints artnr, wgr, soll, ek, vk, appcreated, store, rack and ser, named after InitDB's columns.
 * The id is fixed at construction, since it has a getter but no setter; every other field can be
 * changed. InventoryListAdapter reads date, description, inventurstart and inventurend, and treats
 * a null start or end as not yet started or ended.
 */
package de.obroria.smartinventur;

public class InventurListe {
    private String date;
    private String description;
    /**
     * id has no setter, so it stays as given to the constructor.
     */
    private String id;
    /**
     * A null value here makes the adapter show the not-started text and hide the end line; a null
     * inventurend shows the not-ended text instead.
     */
    private String inventurstart;
    private String inventurend;
    private int artnr;
    private int wgr;
    private int soll;
    private int ek;
    private int vk;
    /**
     * In Inventuren, appcreated, store, rack and ser default to 0 for rows that existed before the
     * upgrade that added them.
     */
    private int appcreated;
    private int store;
    private int rack;
    private int ser;

    /**
     * The parameter order puts id before date, unlike the field declarations. The nine trailing
     * ints share one type, so passing two of them swapped compiles without error and stores the
     * values in the wrong fields.
     */
    public InventurListe(String id,
                         String date,
                         String description,
                         String inventurstart,
                         String inventurend,
                         int artnr,
                         int wgr,
                         int soll,
                         int ek,
                         int vk,
                         int appcreated,
                         int store,
                         int rack,
                         int ser
    ) {
        this.id = id;
        this.date = date;
        this.description = description;
        this.inventurstart = inventurstart;
        this.inventurend = inventurend;
        this.artnr = artnr;
        this.wgr = wgr;
        this.soll = soll;
        this.ek = ek;
        this.vk = vk;
        this.appcreated = appcreated;
        this.store = store;
        this.rack = rack;
        this.ser = ser;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInventurstart() {
        return inventurstart;
    }

    public void setInventurstart(String inventurstart) {
        this.inventurstart = inventurstart;
    }

    public String getInventurend() {
        return inventurend;
    }

    public void setInventurend(String inventurend) {
        this.inventurend = inventurend;
    }

    public String getId() {
        return id;
    }

    public int getArtnr() {
        return artnr;
    }

    public void setArtnr(int artnr) {
        this.artnr = artnr;
    }

    public int getWgr() {
        return wgr;
    }

    public void setWgr(int wgr) {
        this.wgr = wgr;
    }

    public int getSoll() {
        return soll;
    }

    public void setSoll(int soll) {
        this.soll = soll;
    }

    public int getEk() {
        return ek;
    }

    public void setEk(int ek) {
        this.ek = ek;
    }

    public int getVk() {
        return vk;
    }

    public void setVk(int vk) {
        this.vk = vk;
    }

    public int getAppcreated() {
        return appcreated;
    }

    public void setAppcreated(int appcreated) {
        this.appcreated = appcreated;
    }

    public int getStore() {
        return store;
    }

    public void setStore(int store) {
        this.store = store;
    }

    public int getRack() {
        return rack;
    }

    public void setRack(int rack) {
        this.rack = rack;
    }

    public int getSer() {
        return ser;
    }

    public void setSer(int ser) {
        this.ser = ser;
    }

}
