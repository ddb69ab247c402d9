package unnamed;

public class PhysicRecord extends GameObject {
  private int percent;
  private int amount;
  
  /**
   * Reads the physic.db row keyed by the id's decimal text: column 1 name, 2 kind, 3 text, 4
   * percent, 5 amount, 6 price, 7 depth. Non-numeric cells throw NumberFormatException. Only
   * this method closes the table; the static getters leave it open.
   */
  public void decode(final int id) {
    this.id = id;
    final String key = String.valueOf(id);
    name = lookup(key, 1);
    percent = Integer.parseInt(lookup(key, 4));
    amount = Integer.parseInt(lookup(key, 5));
    price = Integer.parseInt(lookup(key, 6));
    kind = Integer.parseInt(lookup(key, 2));
    text = lookup(key, 3);
    depth = Integer.parseInt(lookup(key, 7));
    TableReader.closeTable();
  }

  public int getPercent() {
    return percent;
  }

  public int getAmount() {
    return amount;
  }

  public static String getName(final int n) {
    return lookup(String.valueOf(n), 1);
  }

  public static int getKind(final int n) {
    return Integer.parseInt(lookup(String.valueOf(n), 2));
  }

  public static int getPrice(final int n) {
    return Integer.parseInt(lookup(String.valueOf(n), 6));
  }

  public static String getText(final int n) {
    return lookup(String.valueOf(n), 3);
  }

  public static String lookup(final String s, final int n) {
    return TableReader.lookupCell("/gamedb/physic.db", s, n);
  }
}
