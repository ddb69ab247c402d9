/*
 * Runs a screen wipe as a scene: setTransitionType picks the style and starting offset,
 * handleInput moves the offset 8 pixels per call, paint draws black bars from that offset, and the
 * listener gets the scene id and type once the offset has reached its end. Types 1 and 4 count
 * down from the screen width to 0, and types 2 and 3 count up from 0 to maxOffset. Types 50 to 59
 * paint a solid colour and never move.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;

public class ScreenTransition extends BaseScene {
  private int sceneId;
  private MessageListener listener;
  public int transitionType;
  public int maxOffset;
  private int offset;

  public void setTransitionType(final int transitionType) {
    if (transitionType == 1) {
      this.transitionType = 1;
      offset = GameCanvas.screenWidth;
    } else if (transitionType == 2) {
      this.transitionType = 2;
      offset = 0;
      maxOffset = GameCanvas.screenWidth;
    } else if (transitionType == 3) {
      this.transitionType = 3;
      offset = 0;
      maxOffset = GameCanvas.screenWidth;
    } else if (transitionType == 4) {
      this.transitionType = 4;
      offset = GameCanvas.screenWidth;
    } else if (transitionType / 10 == 5) {
      // A tens digit of 5 selects a full-screen fill whose colour index is the units digit, e.g.
      // 53 uses GameUtils.getColor(3); the effect script gets setWaiting(true) at once.
      this.transitionType = transitionType;
      BeginMidlet.effectScript.setWaiting(true);
    }
  }

  public void setSceneId(final int sceneId) {
    this.sceneId = sceneId;
  }

  public void setManager(final MessageListener listener) {
    this.listener = listener;
  }

  public void paint(final Graphics graphics) {
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    graphics.setColor(0);
    if (transitionType == 1 || transitionType == 2) {
      // Types 1 and 2 cover from the offset to the right edge, with two thin stripes trailing to
      // its left; types 3 and 4 cover from the left edge to the offset, with stripes to its right.
      graphics.fillRect(offset, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      graphics.fillRect(offset - 10, 0, 7, GameCanvas.screenHeight);
      graphics.fillRect(offset - 15, 0, 3, GameCanvas.screenHeight);
    } else if (transitionType == 3 || transitionType == 4) {
      graphics.fillRect(0, 0, offset, GameCanvas.screenHeight);
      graphics.fillRect(offset + 5, 0, 7, GameCanvas.screenHeight);
      graphics.fillRect(offset + 15, 0, 3, GameCanvas.screenHeight);
    } else if (transitionType / 10 == 5) {
      graphics.setColor(GameUtils.getColor(transitionType % 10));
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
  }

  public void update() {
  }

  public void handleInput() {
    switch (transitionType) {
      case 1:
      case 4: {
        this.slideOut();
        break;
      }
      case 2:
      case 3: {
        this.slideIn();
        break;
      }
    }
  }

  public void slideOut() {
    // The check runs before the step, so the listener fires on the call after offset reaches 0 and
    // again on every later call; e.g. from a width of 240, the first event comes on call 31.
    if (offset == 0) {
      listener.onEvent(sceneId, transitionType, 0, null);
    }
    offset = Math.max(0, offset - 8);
  }

  public void slideIn() {
    if (offset == maxOffset) {
      listener.onEvent(sceneId, transitionType, 0, null);
    }
    offset = Math.min(offset + 8, maxOffset);
  }
}
