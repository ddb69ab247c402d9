/*
 * A map enemy driven by a three-state loop in update: state 0 picks the next tile, state 1 walks
 * to it in pixels, and state 2 waits out a cooldown. It wanders within one tile of home but chases
 * a motionless player within two tiles. Touching such a player saves the map state, starts the
 * cooldown, during which it is not painted, and runs its touch script or fires "touch". Scripts
 * configure it through handle.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MonsterSprite extends Widget implements CommandHandler {

    private int spriteId;
    /**
     * Shared by every monster: when false, update still animates them through super.update but
     * runs no AI.
     */
    public static boolean aiEnabled = true;

    private ScriptCall listener;
    private int state;
    /**
     * Thousandths of a pixel per update; moveToTarget moves by moveSpeed / 1000 whole pixels, so
     * 2000 walks 2 and 4000 walks 4.
     */
    private int moveSpeedX;
    private int moveSpeedY;
    public int homeX;
    public int homeY;
    public int respawnTimer;
    private int targetX;
    private int targetY;
    private int patrolX;
    private int patrolY;
    private ScriptCall touchScene;
    private String touchScript;

    public void setMoveSpeed(int dx, int dy) {
        this.moveSpeedX = dx;
        this.moveSpeedY = dy;
    }

    public void setSpriteId(int id) {
        this.spriteId = id;
    }

    public void setHome(int hx, int hy) {

        this.homeX = hx;
        this.homeY = hy;
    }

    public MonsterSprite() {
        moveSpeedX = 2000;
        moveSpeedY = 2000;
        setAlpha(3);
    }

    /**
     * These returns come before super.update, so a disabled, spriteless or hidden monster neither
     * animates nor moves.
     */
    public void update() {
        if (!enabled || sprite == null) return;
        //怪物可用
        if (!MapController.enemiesVisible) return;

        // 调用父类的移动和动画更新
        super.update();

        if(!aiEnabled) return;

        // 怪物的AI逻辑
        switch (state) {
            case 0: // 追逐玩家或随机走动
                chase();
                break;
            case 1: // 走向目标点
                //判断是否到达目标点
                moveToTarget();
                break;
            case 2: // 冷却后返回家
                //判断冷却时间是否到
                tickCooldown();
                break;
        }
    }

    public void chase() {
        if (MapController.state == 0) return;
        if (MapController.player == null) return;
        // 玩家在两格内且静止时，朝玩家走一格；否则在家附近随机走一格
        int dir = getFrame();
        int newx = width;
        int newy = height;

        if (Math.abs(width - MapController.player.width) > 2 || Math.abs(height - MapController.player.height) > 2 || MapController.player.moving != 0){

            // Draws a direction code from 4 to 7, which also becomes the frame. If canMoveTo
            // rejects the tile, the state stays 0 and a new draw happens on the next update.
            int randomDirection = GameUtils.randomIntInclusive(4, 7);
            switch (randomDirection) {
                case 6:  // 上
                    newx = width;
                    newy = height - 1;
                    break;
                case 4:  // 下
                    newx = width;
                    newy = height + 1;
                    break;
                case 5:  // 左
                    newx = width - 1;
                    newy = height;
                    break;
                case 7:  // 右
                    newx = width + 1;
                    newy = height;
                    break;
                default:
                    DebugLog.log("enemy judgelogic dir wrong:"+randomDirection);
            }
            if(canMoveTo(newx, newy)){
                setFrame(randomDirection);
                setMoveSpeed(2000, 2000);
                setPatrol(newx, newy);

                // A step's pixel goal is the tile's horizontal centre and bottom edge: tile (3, 5)
                // with 16-pixel tiles gives (56, 96).
                setTarget(newx * MapController.map.tileWidth + MapController.map.tileWidth / 2,
                        newy * MapController.map.tileHeight + MapController.map.tileHeight);
                state = 1;
            }

        }else {
            // Both axes may change, giving a diagonal step, and dir ends as the vertical one
            // whenever the rows differ; a player to the right and below gives (width + 1, height +
            // 1) with dir 4.
            if (MapController.player.width > width) {
                newx = width + 1;
                dir = 7;
            } else if (MapController.player.width < width) {
                newx = width - 1;
                dir = 5;
            }
            if (MapController.player.height > height) {
                newy = height + 1;
                dir = 4;
            } else if (MapController.player.height < height) {
                newy = height - 1;
                dir = 6;
            }
            // Chase steps use isWalkable with no home limit and double speed, so a chase can lead
            // the monster away from home.
            if (MapController.isWalkable(newx, newy)) {
                setFrame(dir);
                setMoveSpeed(4000, 4000);
                setPatrol(newx, newy);

                setTarget(newx * MapController.map.tileWidth + MapController.map.tileWidth / 2,
                        newy * MapController.map.tileHeight + MapController.map.tileHeight);
                state = 1;
            }
        }

    }

    /**
     * Accepts only passable tiles in the 3 by 3 box around home; home (10, 10) allows columns and
     * rows 9 to 11.
     */
    public boolean canMoveTo(int newX, int newY) {
        // 只能走到家周围一格内。
        if (MapController.isPassable(newX, newY)) {
            if (newX <= homeX + 1 && newX >= homeX - 1
                    && newY <= homeY + 1 && newY >= homeY - 1) {
                return true;
            }
        }

        return false;
    }

    public void setPatrol(int px, int py) {

        this.patrolX = px;
        this.patrolY = py;
    }

    public void setTarget(int tx, int ty) {

        this.targetX = tx;
        this.targetY = ty;
    }

    public void moveToTarget() {
        if (MapController.state == 0) return;
        if (MapController.player == null) return;

        // 简单的移动逻辑，直接设置坐标
        if (this.x < targetX) {
            this.x = Math.min(this.x + (moveSpeedX / 1000), targetX);
        } else if (this.x > targetX) {
            this.x = Math.max(this.x - (moveSpeedX / 1000), targetX);
        }

        if (this.y < targetY) {
            this.y = Math.min(targetY, this.y + (moveSpeedY / 1000));
        } else if (this.y > targetY) {
            this.y = Math.max(targetY, this.y - (moveSpeedY / 1000));
        }

        // 检查是否到达目标位置 (只根据目标坐标判断)
        if (this.x == targetX && this.y == targetY) {
            //怪物到达巡逻点
            this.setSize(patrolX,patrolY);
            state = 0;
        }

        //只判断坐标，只发现静止的玩家。
        if(Math.abs(this.x - MapController.player.getX())<= MapController.map.tileWidth/2
                && Math.abs(this.y - MapController.player.getY()) <= MapController.map.tileHeight/2
                && MapController.player.moving == 0){
            // 碰到静止的玩家，触发脚本
            MapController.saveState();
            // The cooldown starts before the script runs, so the next update is in state 2 and the
            // contact is not detected again.
            enterCooldown();
            if(touchScript == null){
                fireEvent("touch");
            }else{
                if(touchScene == null)
                    touchScene = Resources.loadScene(touchScript, this);
                touchScene.run("main");
            }
        }
    }

    public void enterCooldown() {

        respawnTimer = 200;
        state = 2;
    }

    /**
     * After 200 updates the monster returns to its home tile and pixel spot: home (10, 10) with
     * 16-pixel tiles gives (168, 176).
     */
    public void tickCooldown() {

        respawnTimer--;
        if (respawnTimer < 1) {
            state = 0;
            this.setSize(homeX,homeY);
            this.setPosition(homeX * MapController.map.tileWidth + MapController.map.tileWidth/2,
                    (homeY + 1) * MapController.map.tileHeight);
        }
    }

    public void setListener(ScriptCall scriptCall) {

        this.listener = scriptCall;
    }

    public void fireEvent(String eventName) {
        if (listener != null) {
            listener.run(eventName);
        }
    }

    public void paint(Graphics g, int drawX, int drawY) {

        if(state != 2 && MapController.enemiesVisible)
            super.paint(g, drawX, drawY);
        return;
    }

    /**
     * Script commands: getId returns spriteId, and addToMap adds the monster to the map's enemies.
     * initKSpriteX reads an image name into tip and a sprite name into name and builds the sprite,
     * and setTouchKsox sets the touch script. Other commands are ignored.
     */
    public void handle(ScriptCall call, String cmd) {
        if (cmd.equals("getId")) {
            // 返回怪物的ID
            call.setResult(spriteId);
        } else if (cmd.equals("addToMap")) {
            MapController.addEnemy(this);//添加到地图的怪物队列中
        } else if (cmd.equals("initKSpriteX")) {
            tip = call.readString();
            name = call.readString();

            Image image = BeginMidlet.mapScene.loadImage(tip);
            FrameSprite sprite = Resources.loadSprite(name,image);
            this.setSprite(sprite);
        } else if (cmd.equals("setTouchKsox")) {
            touchScript = call.readString();
        }
    }
}
