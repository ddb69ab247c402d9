/*
 * Drives a map character that scripts control through named commands: handle reads each command's
 * arguments from the ScriptCall, and update dispatches on action to stay idle (0), walk a fixed
 * route (1) or path toward a target tile (2). Both walking modes share one cycle: choose the next
 * tile, store it with setNextTile and its pixel anchor with setTarget, move x and y toward that
 * anchor by speed/1000 pixels per update, then commit the tile through setSize. In this class the
 * width and height fields hold the current tile column and row. When a command asks to wait, the
 * calling ScriptCall is kept in waitingCall and gets setWaiting(true) on arrival.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NpcSprite extends Widget implements CommandHandler {
  private ScriptCall script;
  /**
   * Shared by every NPC; set through setPlayerDirection and read by the faceToPlayer and
   * backToPlayer commands.
   */
  private static int playerDirection;
  private int npcId;
  public String scriptName = "";
  public boolean sitePinned;
  private ScriptCall waitingCall;
  public int action;
  private int moveState;
  private int targetCol;
  private int targetRow;
  /**
   * Thousandths of a pixel per update, so 8000 moves 8 pixels; because of integer division, any
   * value below 1000 does not move that axis.
   */
  protected int speedX = 8000;
  protected int speedY = 8000;
  /**
   * Two-character steps split out of the setRoute text, consumed in order through routeIndex.
   */
  private String[] route;
  private int routeIndex;
  private int routeState;
  private int targetX;
  private int targetY;
  private int nextCol;
  private int nextRow;
  public FrameSprite lookController;
  private int offsetX = 0;
  private int offsetY = 0;
  /**
   * The tile that moveLogic left last, which stepCost scores as Integer.MAX_VALUE.
   */
  private int prevCol;
  private int prevRow;
  /**
   * Frame shown once moveTo reaches its goal, after the walking frame has been turned into a
   * standing one.
   */
  private int arriveFrame;
  public boolean hasTempSite;
   public int tempSiteX;
   public int  tempSiteY;
  public ScriptCall touchScene;
  public String touchKey;

  public NpcSprite() {
    this.setAlpha(1);
  }

  public void setAction(final int action) {
    this.action = action;
  }

  public void setLookController(final FrameSprite controller) {
    lookController = controller;
  }

  public void setLookAction(final int n) {
    if (lookController != null) {
      lookController.setFrame(n);
    } else {
      DebugLog.log("setLookAction wrong: null");
    }
  }

  public void drawAt(final Graphics graphics, final int x, final int y) {
    // Needs lookController to have been set, unlike setLookAction, which checks for null; the
    // controller's animation advances once per draw.
    lookController.update();
    lookController.draw(graphics, x + offsetX, y + offsetY);
  }

  public void update() {
    super.update();
    switch (action) {
      case 0: {
        this.idleLogic();
        break;
      }
      case 1: {
        this.routeLogic();
        break;
      }
      case 2: {
        this.moveLogic();
        break;
      }
    }
  }

  // moveState 1: choose the next tile toward the goal, moveState 2: walk to it pixel by pixel
  public void moveLogic() {
    if (moveState == 1) {
      // Reaching targetCol and targetRow ends the move: the NPC goes idle, a waiting script gets
      // setWaiting(true), and the standing frame is then replaced by arriveFrame.
      if (width == targetCol && height == targetRow) {
        this.setAction(0);
        if (waitingCall != null) {
          waitingCall.setWaiting(true);
        }
        this.toStandFrame();
        this.setFrame(arriveFrame);
      } else {
        // stepToward sets moveState to 2, so the next update starts walking.
        this.stepToward(width, height, targetCol, targetRow);
      }
    } else if (moveState == 2) {
      // Each axis moves by speed/1000 and is clamped at the target so it lands exactly; e.g.
      // speedX 8000 from x 40 to a target of 56 takes two updates (48, then 56).
      if (x < targetX) {
        x = Math.min(x + speedX / 1000, targetX);
      } else if (x > targetX) {
        x = Math.max(x - speedX / 1000, targetX);
      }
      if (y < targetY) {
        y = Math.min(targetY, y + speedY / 1000);
      } else if (y > targetY) {
        y = Math.max(targetY, y - speedY / 1000);
      }
      if (x == targetX && y == targetY) {
        // The tile being left is remembered for stepCost, and the recursive call either finishes
        // at the goal or picks the next tile within the same update, so walking has no pause
        // between tiles.
        prevCol = width;
        prevRow = height;
        this.setSize(nextCol, nextRow);
        moveState = 1;
        this.moveLogic();
      }
    }
  }

  public void idleLogic() {
  }

  // each route step is a direction letter followed by a tile count; a count of 0 only turns
  public void routeLogic() {
    if (routeState == 1) {
      // The route has run out: the NPC goes idle, and a script waiting on setRoute gets
      // setWaiting(true) and is then cleared.
      if (routeIndex >= route.length) {
        this.setAction(0);
        if (waitingCall != null) {
          waitingCall.setWaiting(true);
          waitingCall = null;
        }
        return;
      }
      final char dir = route[routeIndex].charAt(0);
      // Only a single digit is accepted, so one step moves at most 9 tiles; anything else is
      // logged and the step is not advanced.
      final int n = route[routeIndex].charAt(1) - '0';
      if (n < 0 || n > 9) {
        DebugLog.log(new StringBuffer().append("routeLogic step wrong:").append(route[routeIndex]).toString());
        return;
      }
      // 68/100, 76/108, 82/114 and 85/117 are 'D'/'d', 'L'/'l', 'R'/'r' and 'U'/'u' as char codes;
      // D and U change the row, L and R the column. Standing frames are 0 to 3 and walking frames
      // 4 to 7, in the order D, L, U, R.
      switch (dir) {
        case 68:
        case 100: {
          // A count of 0 only sets the standing frame and consumes the step; routeState stays 1,
          // so no movement happens.
          if (n == 0) {
            this.setFrame(0);
            ++routeIndex;
            break;
          }
          this.setFrame(4);
          this.setNextTile(this.getWidth(), this.getHeight() + n);
          // The target is the horizontal centre and bottom edge of the destination tile; e.g. 'D2'
          // at column 3, row 4 gives tile (3, 6) and pixel target (56, 112).
          this.setTarget(this.getWidth() * 16 + 16 / 2, (this.getHeight() + n + 1) * 16);
          routeState = 2;
          break;
        }
        case 76:
        case 108: {
          if (n == 0) {
            this.setFrame(1);
            ++routeIndex;
            break;
          }
          this.setFrame(5);
          this.setNextTile(this.getWidth() - n, this.getHeight());
          this.setTarget((this.getWidth() - n) * 16 + 16 / 2, (this.getHeight() + 1) * 16);
          routeState = 2;
          break;
        }
        case 82:
        case 114: {
          if (n == 0) {
            this.setFrame(3);
            ++routeIndex;
            break;
          }
          this.setFrame(7);
          this.setNextTile(this.getWidth() + n, this.getHeight());
          this.setTarget((this.getWidth() + n) * 16 + 16 / 2, (this.getHeight() + 1) * 16);
          routeState = 2;
          break;
        }
        case 85:
        case 117: {
          if (n == 0) {
            this.setFrame(2);
            ++routeIndex;
            break;
          }
          this.setFrame(6);
          this.setNextTile(this.getWidth(), this.getHeight() - n);
          this.setTarget(this.getWidth() * 16 + 16 / 2, (this.getHeight() - n + 1) * 16);
          routeState = 2;
          break;
        }
        default: {
          DebugLog.log(new StringBuffer().append("routeLogic dir wrong:").append(route[routeIndex]).toString());
          break;
        }
      }
    } else if (routeState == 2) {
      // The whole run of n tiles is one straight glide, using the same clamped stepping as
      // moveLogic.
      if (x < targetX) {
        x = Math.min(x + speedX / 1000, targetX);
      } else if (x > targetX) {
        x = Math.max(x - speedX / 1000, targetX);
      }
      if (y < targetY) {
        y = Math.min(targetY, y + speedY / 1000);
      } else if (y > targetY) {
        y = Math.max(targetY, y - speedY / 1000);
      }
      // Arrival commits the tile, and the next update reads the following step; there is no
      // recursion here, so the NPC stands still for one update between steps.
      if (x == targetX && y == targetY) {
        ++routeIndex;
        this.setSize(nextCol, nextRow);
        routeState = 1;
        this.toStandFrame();
      }
    }
  }

  public void setTarget(final int targetX, final int targetY) {
    this.targetX = targetX;
    this.targetY = targetY;
  }

  public void setNextTile(final int nextCol, final int nextRow) {
    this.nextCol = nextCol;
    this.nextRow = nextRow;
  }

  public void setNpcId(final int id) {
    npcId = id;
  }

  public int getNpcId() {
    return npcId;
  }

  public static void setPlayerDirection(final int direction) {
    playerDirection = direction;
  }

  public void setScript(final ScriptCall script) {
    this.script = script;
  }

  /**
   * Releases the previous script, reloads the scene named by scriptName, then runs the given entry.
   */
  public void runScript(final String entry) {
    System.out.println(new StringBuffer().append("脚本对象：").append(script).toString());
    System.out.println(new StringBuffer().append("脚本名称：").append(scriptName).toString());
    // The old script is unloaded before its reference is replaced; this NPC is passed to loadScene
    // as the handler argument.
    BeginMidlet.unloadScript(script);
    script = Resources.loadScene(scriptName, this);
    script.run(entry);
  }

  public void handle(final ScriptCall scriptCall, final String command) {
    if (command.equals("addToMap")) {
      MapController.addNpc(this);
    } else if (command.equals("removeToMap")) {
      MapController.removeNpc(this);
    } else if (command.equals("initKSpriteX")) {
      // Reads an image name and then a sprite name into the inherited tip and name fields, in that
      // order.
      tip = scriptCall.readString();
      name = scriptCall.readString();
      final Image image = BeginMidlet.mapScene.loadImage(tip);
      this.setSprite(Resources.loadSprite(name, image));
    } else if (command.equals("faceToPlayer")) {
      // Each of the four player directions maps to a different standing frame (0→2, 1→3, 2→0,
      // 3→1); any other value leaves the frame unchanged.
      switch (playerDirection) {
        case 0: {
          this.setFrame(2);
          break;
        }
        case 1: {
          this.setFrame(3);
          break;
        }
        case 2: {
          this.setFrame(0);
          break;
        }
        case 3: {
          this.setFrame(1);
          break;
        }
      }
    } else if (command.equals("backToPlayer")) {
      // Uses the direction value itself as the frame number.
      this.setFrame(playerDirection);
    } else if (command.equals("setAction")) {
      this.setFrame(scriptCall.readInt());
    } else if (command.equals("getId")) {
      scriptCall.setResult(npcId);
    } else if (command.equals("setRoute")) {
      final boolean wait = scriptCall.readBoolean();
      final String routeText = scriptCall.readString();
      final int length = routeText.length();
      // Steps are two characters each, so an odd length is rejected; e.g. 'R3U0' splits into 'R3'
      // and 'U0'.
      if (length % 2 != 0) {
        DebugLog.log(new StringBuffer().append("setRoute wrong:").append(routeText).toString());
        return;
      }
      this.route = new String[length / 2];
      for (int i = 0; i < this.route.length; ++i) {
        this.route[i] = routeText.substring(i * 2, i * 2 + 2);
      }
      routeIndex = 0;
      routeState = 1;
      this.setAction(1);
      // With wait set, the calling script gets setWaiting(false) here and setWaiting(true) from
      // routeLogic when the route ends.
      if (wait) {
        (this.waitingCall = scriptCall).setWaiting(false);
      } else {
        this.waitingCall = null;
      }
    } else if (command.equals("moveTo")) {
      arriveFrame = scriptCall.readInt();
      final boolean wait = scriptCall.readBoolean();
      // The row is read before the column; setSpeed and setTempScriptSite likewise read Y before
      // X.
      targetRow = scriptCall.readInt();
      targetCol = scriptCall.readInt();
      if (wait) {
        (this.waitingCall = scriptCall).setWaiting(false);
      } else {
        this.waitingCall = null;
      }
      this.setAction(2);
      // With moveState 1, the next update checks for arrival or picks the first tile.
      moveState = 1;
    } else if (command.equals("setSpeed")) {
      speedY = scriptCall.readInt();
      speedX = scriptCall.readInt();
    } else if (command.equals("setTempScriptSite")) {
       tempSiteY = scriptCall.readInt();
      tempSiteX = scriptCall.readInt();
      hasTempSite = true;
    } else if (command.equals("setTouchKsox")) {
      touchKey = scriptCall.readString();
    }
  }

  // picks the walkable neighbour tile with the lowest cost toward the goal and starts walking to it
  public void stepToward(final int col, final int row, final int goalCol, final int goalRow) {
    // The best tile starts as the current one, so if no neighbour qualifies, the target is the
    // current tile's own anchor and the NPC stays put with its frame unchanged.
    int bestCol = col;
    int bestRow = row;
    int n = Integer.MAX_VALUE;
    int n2 = 0;
    int frame = this.getFrame();
    // A neighbour is a candidate only if it is walkable and not farther from the goal on its own
    // axis. Its cost is the Manhattan distance times 10, less 1 when that axis has the larger
    // remaining gap or the NPC already faces that way, which favours straight runs.
    if (MapController.isWalkable(col, row - 1) && row >= goalRow) {
      n2 = this.stepCost(col, row - 1, goalCol, goalRow);
      if (Math.abs(col - goalCol) < Math.abs(row - 1 - goalRow) || this.getFrame() == 6) {
        // Because this subtraction comes after stepCost, the just-left tile's Integer.MAX_VALUE
        // becomes MAX_VALUE - 1, which beats the initial n; the NPC can therefore step back when
        // that tile is the only candidate earning the bonus.
        --n2;
      }
      // The strict comparison keeps the earlier candidate on ties; candidates are checked in the
      // order up, down, left, right.
      if(n2<n){
      frame = 6;
      n = n2;
      bestCol = col;
      bestRow = row - 1;
      }
    }
    if (MapController.isWalkable(col, row + 1) && row <= goalRow){
       n2 = this.stepCost(col, row + 1, goalCol, goalRow);
    if (Math.abs(col - goalCol) < Math.abs(row + 1 - goalRow) || this.getFrame() == 4) {
      --n2;
    }
      if(n2<n){
        frame = 4;
        n = n2;
        bestCol = col;
        bestRow = row + 1;
      }
    }
    if (MapController.isWalkable(col - 1, row) && col >= goalCol){
     n2 = this.stepCost(col - 1, row, goalCol, goalRow);
      if (Math.abs(col - 1 - goalCol) > Math.abs(row - goalRow) || this.getFrame() == 5) {
        --n2;
      }
      if(n2<n){
        frame = 5;
        n = n2;
        bestCol = col - 1;
        bestRow = row;
      }
    }
    // Example at (2,2) toward (4,2): up and down score 30 each, left is excluded because col <
    // goalCol, and right scores 10 - 1 = 9 and wins.
    if (MapController.isWalkable(col + 1, row) && col <= goalCol){
      n2 = this.stepCost(col + 1, row, goalCol, goalRow);
      if (Math.abs(col + 1 - goalCol) > Math.abs(row - goalRow) || this.getFrame() == 7) {
        --n2;
      }
        if(n2<n){
          frame = 7;
          n = n2;
          bestCol = col + 1;
          bestRow = row;
        }
    }
    this.setNextTile(bestCol, bestRow);
    // Same tile anchor as in routeLogic: column centre, bottom edge of the row.
    this.setTarget(bestCol * 16 + 16 / 2, (bestRow + 1) * 16);
    this.setFrame(frame);
    moveState = 2;
  }

  // distance to the goal; the tile just left is never chosen again
  public int stepCost(final int col, final int row, final int goalCol, final int goalRow){
    // Costs come in steps of 10 per tile, so the one-point bonus in stepToward only decides
    // between moves that would otherwise tie.
    final int n4 = Math.abs(col - goalCol) * 10 + Math.abs(row - goalRow) * 10;
    if (col == this.prevCol && row == this.prevRow) {
      return Integer.MAX_VALUE;
    }
    return n4;
  }

  // turns a walking frame into the matching standing frame
  public void toStandFrame() {
    // Only walking frames 4 to 7 change; any other frame is left as it is.
    if (this.getFrame() == 4) {
      this.setFrame(0);
    } else if (this.getFrame() == 6) {
      this.setFrame(2);
    }
    if (this.getFrame() == 5) {
      this.setFrame(1);
    }
    if (this.getFrame() == 7) {
      this.setFrame(3);
    }
  }
}
