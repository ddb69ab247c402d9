/*
 * Callback asked whether an entity with this type, position, definition, name and direction may
 * spawn.
 */
package unnamed;

public interface SpawnListener {

    boolean canSpawn(int type, int x, int y, int definition, String name, int direction);
}
