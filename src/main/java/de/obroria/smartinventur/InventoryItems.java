/*
 * Holds one inventory's id, creation date, description, start and end as strings. The values are
 * set once in the constructor and read through getters; with no setters, changing a value from
 * outside the package means building a new object.
 */
package de.obroria.smartinventur;

public class InventoryItems {
    String InventoryId;
    String DateCreated;
    String Description;
    String Start;
    String Ende;

    public InventoryItems(String InventoryId, String DateCreated, String Description, String Start, String Ende) {
        this.InventoryId = InventoryId;
        this.DateCreated = DateCreated;
        this.Description = Description;
        this.Start = Start;
        this.Ende = Ende;
    }


    public String getInventoryId() {
        return InventoryId;
    }
    public String getInventoryDateCreated() {
        return DateCreated;
    }
    public String getInventoryDescription() {
        return Description;
    }
    public String getStart() {
        return Start;
    }
    public String getEnde() {
        return Ende;
    }


}
