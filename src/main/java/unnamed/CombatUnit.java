/*
 * An enemy fighter in the battle scene. loadLevel fills its stats, image, packed percentages and
 * skill ids from one row of the role table, and setSlot places it at a fixed screen spot. Each
 * turn startBattle first gathers the pools from the fight scene, then chooseAction picks skill 51
 * on a weakened ally, an attack on a role or one of its own skills, hands the targets to the fight
 * scene and queues an action code. update steps a state machine that shakes the unit, runs the
 * skill and clips its image away once HP is gone.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class CombatUnit extends BattleUnit {

    String mapName;
    String imageName;

    /**
     * Two pairs of skill ids, from columns 13 and 14. Each cell packs two ids as hundreds and
     * remainder, so 1205 gives {12, 5} and 7 gives {0, 7}. An id of 0 is an empty slot.
     */
    private int[] skillIdsA;
    private int[] skillIdsB;

    /**
     * alertPercent is the HP percentage below which an ally counts as weak, spawnChance the
     * percent chance per turn of acting on it, and spawnCooldown the turns left before that may
     * happen again.
     */
    private int alertPercent;
    private int spawnChance;
    private int spawnCooldown;

    /**
     * Percent chance per turn, checked in spawnFromPool, of attacking a random role instead of
     * using a skill.
     */
    private int specialRate;

    private int gold;

    private int animFrame;
    private int animAccum;


    /**
     * Rebuilt by setPools each turn: normalPool holds the roles not in state 7, and enemyPool
     * holds the non-null units of the fight scene.
     */
    RoleSprite[] normalPool;
    CombatUnit[] enemyPool;

    /**
     * Vertical band the image is clipped to in draw; setSlot sizes it to the image plus 2 pixels,
     * and shrinkClip narrows it.
     */
    public int clipTop;
    public int clipHeight;
    int displayHp;


    public CombatUnit() {
        actionQueue = new int[0];
        skillQueue = new Vector<>();
        this.setSide(2);
    }

    public void loadLevel(int id) {
        this.id = id;
        String ids = String.valueOf(id);

        this.mapName = queryRoleDb(ids, 10);
        this.imageName = queryRoleDb(ids, 11);

        this.loadImage(imageName);

        this.name = queryRoleDb(ids, 1);

        this.maxHp = 10000;

        // Columns: 1 name, 2 level, 3 exp, 4 gold, 5 max HP, 6 max MP, 7 defense, 8 speed, 9
        // attack, 10 map name, 11 image, 12 special rate, 13-14 skill ids, 15 packed percents. A
        // non-numeric cell throws NumberFormatException.
        this.maxHp = Integer.parseInt(queryRoleDb(ids, 5));
        this.maxMp = Integer.parseInt(queryRoleDb(ids, 6));
        this.hp = (this.maxHp);
        this.mp = (this.maxMp);

        this.level = (Integer.parseInt(queryRoleDb(ids, 2)));
        this.defense = (Integer.parseInt(queryRoleDb(ids, 7)));
        this.speed = (Integer.parseInt(queryRoleDb(ids, 8)));
        this.attack = (Integer.parseInt(queryRoleDb(ids, 9)));

        // Column 15 packs two percentages, so 3040 gives alertPercent 30 and spawnChance 40.
        int num1 = Integer.parseInt(queryRoleDb(ids, 15));
        this.alertPercent = (num1 / 100);
        this.spawnChance = (num1 % 100);
        this.specialRate = (Integer.parseInt(queryRoleDb(ids, 12)));

        this.gold = (Integer.parseInt(queryRoleDb(ids, 4)));
        this.exp = (Integer.parseInt(queryRoleDb(ids, 3)));

        loadSkillIds(ids);
    }

    public void loadImage(String fileName) {
        image = BeginMidlet.mapScene.loadImage(fileName);
    }

    public void loadSkillIds(String id) {
        int num1 = Integer.parseInt(queryRoleDb(id, 13));
        int num2 = Integer.parseInt(queryRoleDb(id, 14));

        this.skillIdsA = new int[]{num1 / 100, num1 % 100};
        this.skillIdsB = new int[]{num2 / 100, num2 % 100};
    }

    /**
     * Only slots 3 to 8 have positions, and any other slot keeps the current position. The float
     * origin, clip band and random animation start are taken from wherever the unit ends up, so
     * setPos must come first.
     */
    public void setSlot(int slot) {
        this.slotIndex = slot;

        int baseX = 30;
        int baseY = 90;

        if (slot == 3) {
            this.setPos(baseX, baseY + 10);
        } else if (slot == 4) {
            this.setPos(baseX, baseY + 30);
        } else if (slot == 5) {
            this.setPos(baseX, baseY + 45);
        } else if (slot == 6) {
            this.setPos(baseX + 40, baseY + 10);
        } else if (slot == 7) {
            this.setPos(baseX + 40, baseY + 35);
        } else if (slot == 8) {
            this.setPos(baseX + 10, baseY + 45);
        }


        this.floatOriginX = getPosX();
        this.floatOriginY = getPosY();

        // The image is drawn bottom-anchored at the origin, so the band runs from getHeight() + 2
        // above it down to it. Origin y 100 with height 40 gives clipTop 58 and clipHeight 42.
        this.clipTop = this.floatOriginY - (getHeight() + 2);
        this.clipHeight = getHeight() + 2;

        startFloatValue();

        this.animFrame = GameUtils.randomBetween(0, 20);
    }

    public int getGold() {
        return this.gold;
    }

    public void update() {
        if (sprite != null) sprite.update();

        // damageDisplay counts down on every update, whatever the state.
        this.damageDisplay--;
        switch (state) {
            case 0:
                stateIdle();
                break;
            case 1:
                stateWait();
                break;
            case 2:
                stateAttack();
                // State 2 also advances the top skill on each update, so skillQueue must not be
                // empty here.
                peekSkill().update();
                break;
            case 3:
                stateDying();
                break;
            case 8:
                shrinkClip();
                break;
            case 7:
                stateDone();
                break;
        }
    }


    /**
     * Narrows the band by 2 pixels per update and ends in state 7 with the height held at 1; a
     * band of 42 closes on the 21st update.
     */
    public void shrinkClip() {
        clipHeight -= 2;
        if (clipHeight < 1) {
            setState(7);
            clipHeight = 1;
        }
    }

    public void stateIdle() {

        if (getPosX() != floatOriginX) {
            setPosX(floatOriginX);
        }
    }

    public void stateDone() {
    }

    /**
     * After damageDisplay runs out, shakes 8 pixels left and back. Then goes to 8 if HP is gone,
     * otherwise back to 0.
     */
    public void stateDying() {
        if (damageDisplay <= 0) {
            if (tickTimer(-8) == false) {

                if (getHp() <= 0) {
                    setState(8);
                    damageDisplay = 0;
                } else {
                    setState(0);
                    damageDisplay = 0;
                }
            }
        }
    }


    /**
     * Shifts by shiftX when stateTimer reaches 1 and back when it reaches 10, returning false only
     * on that tenth tick. stateTimer must start below 1 for the outward shift to happen.
     */
    public boolean tickTimer(int shiftX) {
        stateTimer++;
        if (stateTimer == 1) {
            move(shiftX, 0);
        } else if (stateTimer == 10) {
            move(-shiftX, 0);
            return false;
        }
        return true;
    }

    /**
     * Lunges 5 pixels and returns. On the tenth tick the top skill gets kind 2, and from then on
     * the unit goes idle once the skill reports kind 1.
     */
    public void stateAttack() {
        if (!tickTimer(5)) peekSkill().setKind(2);
        if (stateTimer >= 10) {
            if (peekSkill().getKind() == 1) {
                setState(0);
            }
        }
    }

    public void stateWait() {
        if (!tickTimer(12)) {
        }
        // Goes idle after stateTimer passes 15.
        if (stateTimer > 15) setState(0);
    }

    /**
     * Adds attack + 50 per call and yields at most one frame each time the sum passes 100; attack
     * 30 gives frames on calls 2, 3, 4 and 6. Returns true once, when the count hits 40, then
     * parks it at 41 until onIdle resets it.
     */
    public boolean advanceAnimation() {
        animAccum += getAttack() + 50;
        if (animAccum > 100) {
            animAccum -= 100;
            animFrame++;
        }
        if (animFrame == 40) {
            animFrame = 41;
            return true;
        }
        return false;

    }

    public void onIdle() {
        animFrame = 0;
    }

    public void draw(Graphics g) {
        if (sprite != null) {
            sprite.draw(g, posX, posY);
        } else if (image != null) {//画图片背景
            // As clipHeight shrinks, the image is cut away from the bottom up; the full-screen
            // clip is restored for the bar.
            g.setClip(0, clipTop, GameCanvas.screenWidth, clipHeight);
            g.drawImage(image, posX, posY, Graphics.BOTTOM | Graphics.HCENTER);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        // The HP bar refreshes only when damageDisplay has run out, so it lags behind while
        // damageDisplay is positive.
        if (damageDisplay <= 0) {
            displayHp = getHp();
        }

        // The bar is 30 pixels at full HP and scales with integer division: 250 of 1000 HP gives 7
        // pixels.
        int barWidth = 30 * displayHp / getMaxHp();
        g.setColor(0xff0000);
        g.fillRect(getPosX() - 15, getPosY() - getHeight() + 1 - 6, barWidth, 5);

        drawFloatValues(g);
    }

    public Skill peekSkillStack() {
        return (Skill) skillQueue.elementAt(skillQueue.size() - 1);
    }


    public void startBattle() {
        setPools(BeginMidlet.fightScene.sprites, BeginMidlet.fightScene.units);
        chooseAction();
    }

    /**
     * One Vector is emptied and reused for both pools. normalPool becomes null when every role is
     * in state 7, while enemyPool is always an array, possibly empty.
     */
    public void setPools(RoleSprite[] roles, CombatUnit[] enemies) {
        Vector<Object> temp = new Vector<Object>();

        // 填充角色池（排除状态为7的角色）
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].getState() != 7) {
                temp.addElement(roles[i]);
            }
        }
        if (temp.size() > 0) {
            normalPool = new RoleSprite[temp.size()];
            temp.copyInto(normalPool);
            temp.removeAllElements();
        } else {
            normalPool = null;
        }


        // 填充敌人池
        for (int j = 0; j < enemies.length; j++) {
            if (enemies[j] != null) {
                temp.addElement(enemies[j]);
            }
        }
        enemyPool = new CombatUnit[temp.size()];
        temp.copyInto(enemyPool);
    }



    /**
     * A weak-ally skill takes priority and queues action 2; otherwise the turn goes to
     * spawnFromPool.
     */
    public void chooseAction() {

        if (tryAmbush()) {
            this.enqueueAction(2);
        } else {
            spawnFromPool();
        }


    }


    public void spawnFromPool() {
        if (GameUtils.nextRandom(100) < this.specialRate) {
            BeginMidlet.fightScene.addFirstTeam(normalPool[GameUtils.nextRandom(normalPool.length)]);
            this.enqueueAction(1);
        } else {
            spawnEnemy();
        }
    }

    /**
     * Picks from skillIdsA with 70% odds, else from skillIdsB, taking a random slot and, if that
     * slot is 0, the first non-zero slot; skillIdsA {0, 5} with slot 0 drawn yields 5. A list with
     * no ids falls back to attacking a role.
     */
    public void spawnEnemy() {

        int len;
        int index = 0;
        int cmd = 0;

        int roll = GameUtils.nextRandom(100);
        if (roll < 70) {
            len = skillIdsA.length;
            index = GameUtils.nextRandom(len);
            if (skillIdsA[index] == 0) {
                for (int k = 0; k < len; k++) {
                    if (skillIdsA[k] != 0) {
                        index = k;
                        break;
                    }
                }
            }
            cmd = skillIdsA[index];
        } else {
            len = skillIdsB.length;
            index = GameUtils.nextRandom(len);
            if (skillIdsB[index] == 0) {
                for (int k = 0; k < len; k++) {
                    if (skillIdsB[k] != 0) {
                        index = k;
                        break;
                    }
                }
            }
            cmd = skillIdsB[index];
        }

        if (cmd != 0) {
            System.out.println("enemy   " + cmd);
            queueSkill(cmd);
            // A rerolled choice has already queued its own action.
            if (performSkill()) {
                enqueueAction(2);
            }
        } else {
            BeginMidlet.fightScene.addFirstTeam(normalPool[GameUtils.nextRandom(normalPool.length)]);
            this.enqueueAction(1);
        }

    }

    public boolean performSkill() {
        // The top skill's target count and side pick the targets. Returns false when the choice
        // was rerolled.
        int count = peekSkillStack().getTargetCount();

        int i, j, k;
        switch (peekSkillStack().getSide()) {
            case 1:// 以一个或全部己方单位为目标
                if (count == 1) {
                    k = GameUtils.nextRandom(enemyPool.length);
                    // The ally already has this effect, so the skill is dropped and the choice
                    // rerolled; once every ally has it, a role is attacked instead.
                    if (hasSkill(k)) {
                        // Stops at the first ally lacking the effect; i equal to the pool length
                        // means all of them have it.
                        for (i = 0; i < enemyPool.length && hasSkill(i); i++) {
                        }
                        skillQueue.removeElementAt(skillQueue.size() - 1);
                        if (i < enemyPool.length) {
                            this.spawnEnemy();
                        } else {
                            BeginMidlet.fightScene.addFirstTeam(normalPool[GameUtils.nextRandom(normalPool.length)]);
                            this.enqueueAction(1);
                        }
                        return false;
                    } else {
                        BeginMidlet.fightScene.addFirstTeam(enemyPool[k]);
                    }
                } else {
                    BeginMidlet.fightScene.addTeam(enemyPool);
                }
                break;
            case 2:// 以一个、两个或全部角色为目标
                if (count == 1) {
                    BeginMidlet.fightScene.addFirstTeam(normalPool[GameUtils.nextRandom(normalPool.length)]);
                } else if (count == 2) {
                    // Here count is 2, so with two or fewer roles the whole pool is used.
                    if (count >= normalPool.length) {
                        BeginMidlet.fightScene.addTeam(normalPool);
                    } else {
                        RoleSprite[] temp = new RoleSprite[2];

                        // k starts at -1 so the first pick is always accepted; the second is
                        // redrawn until it differs, giving two distinct roles.
                        k = -1;
                        for (i = 0; i < temp.length; i++) {
                            do {
                                j = GameUtils.nextRandom(normalPool.length);
                            } while (k == j);

                            k = j;
                            temp[i] = normalPool[k];
                        }
                        BeginMidlet.fightScene.addTeam(temp);
                    }
                } else {
                    BeginMidlet.fightScene.addTeam(normalPool);
                }
                break;
        }
        return true;
    }

    public boolean hasSkill(int index) {
        // The effect identity compared is the top skill's buff id.
        int effectId = peekSkillStack().getBuffId();

        for (int i = 0; i < enemyPool[index].getBuffCount(); i++) {
            if (enemyPool[index].getBuffId(i) == effectId) {
                return true;
            }
        }
        return false;
    }

    /**
     * spawnCooldown drops on every call, even when the roll fails. After a trigger it is set to 2,
     * so the next call leaves it at 1 and cannot trigger, but the one after may.
     */
    public boolean tryAmbush() {
        spawnCooldown--;

        int roll = GameUtils.nextRandom(100);
        if (roll < spawnChance && spawnCooldown <= 0) {
            for (int i = 0; i < enemyPool.length; i++) {
                // The threshold uses integer maths: maxHp 500 at alertPercent 30 gives 150, and
                // the first ally below it gets skill 51.
                if (enemyPool[i].getHp() < enemyPool[i].getMaxHp() * alertPercent / 100) {
                    spawnCooldown = 2;
                    queueSkill(51);
                    BeginMidlet.fightScene.addFirstTeam(enemyPool[i]);
                    return true;
                }
            }
        }
        return false;
    }


    /***
     * 清空所有引用
     */
    public void clearAll() {
        normalPool = null;
        enemyPool = null;

        skillQueue.removeAllElements();
        // After this the unit must not take skills or run state 2, since skillQueue is null.
        skillQueue = null;
        sprite = null;
        image = null;
    }
}
