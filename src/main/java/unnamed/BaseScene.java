/*
 * Abstract base for a scene: subclasses implement paint, update and handleInput, and report to the
 * MessageListener given to setManager, tagging messages with the id from setSceneId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScene {


    protected int sceneId;

    public boolean visible = true;
    public boolean updatable = true;
    public boolean enabled = true;

    protected MessageListener manager;

    public abstract void paint(Graphics g);

    public abstract void update();

    public abstract void handleInput();


    public void setManager(MessageListener sceneManager) {
        manager = sceneManager;
    }


    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }


}
