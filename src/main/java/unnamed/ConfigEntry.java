/*
 * Holds a label and a count, tied to the given EntryTable.
 */
package unnamed;

public class ConfigEntry {

    public String label;
    public int count;
    private final EntryTable owner;

    public ConfigEntry(EntryTable owner) {
        this.owner = owner;
    }
}
