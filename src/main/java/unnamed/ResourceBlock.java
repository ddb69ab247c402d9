package unnamed;

// A named group of byte arrays
public final class ResourceBlock {
    String name;

    int count;
    /**
     * Each element holds one of the group's byte arrays.
     */
    byte[][] blocks;
}
