package unnamed;

public class PhysicRecord extends GameObject {
  private int cellX;
  private int cellY;
  
  /**
   * Reads the physic.db row keyed by the id's decimal text: column 1 name, 2 height, 3 tag, 4 and
   * 5 cell, 6 level, 7 depth. Non-numeric cells throw NumberFormatException. Only this method
   * closes the table; the static getters leave it open.
   */
  public void decode(final int width) {
    this.width = width;
    final String valueOf = String.valueOf(width);
    name = lookup(valueOf, 1);
    cellX = Integer.parseInt(lookup(valueOf, 4));
    cellY = Integer.parseInt(lookup(valueOf, 5));
    level = Integer.parseInt(lookup(valueOf, 6));
    height = Integer.parseInt(lookup(valueOf, 2));
    tag = lookup(valueOf, 3);
    depth = Integer.parseInt(lookup(valueOf, 7));
    TableReader.closeTable();
  }

  public int getCellX() {
    return cellX;
  }

  public int getCellY() {
    return cellY;
  }

  public static String getName(final int n) {
    return lookup(String.valueOf(n), 1);
  }

  public static int getHeight(final int n) {
    return Integer.parseInt(lookup(String.valueOf(n), 2));
  }

  public static int getLevel(final int n) {
    return Integer.parseInt(lookup(String.valueOf(n), 6));
  }

  public static String getTag(final int n) {
    return lookup(String.valueOf(n), 3);
  }

  public static String lookup(final String s, final int n) {
    return TableReader.lookupCell("/gamedb/physic.db", s, n);
  }
}
