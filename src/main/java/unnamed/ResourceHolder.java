/*
 * Pairs an image with a name, tied to the given MapController.
 */
package unnamed;

import javax.microedition.lcdui.Image;

class ResourceHolder {

    Image image;
    String name;
    private final MapController owner;

    ResourceHolder(MapController owner) {
        this.owner = owner;
    }

}
