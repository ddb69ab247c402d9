/*
 * Holds the state one combatant needs in battle. It keeps stats, with hp and mp clamped, and
 * separate buff and debuff bonuses that are added to base attack, defense and speed. Timed buffs
 * are kept in three parallel arrays, alongside a FIFO of action codes and a Vector of queued Skill
 * objects. Subclasses supply update and draw, while the shared drawFloatValues animates up to six
 * floating numbers that setFloatValue starts through startFloatValue. loadImages must run first,
 * because it sets the spacing used by floating digits and the image used by skill animations.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BattleUnit {
   public static Image skillImage;
   public static Image secondaryImage;
   public static Image tertiaryImage;
   // horizontal spacing between the digits of a floating value
   public static int digitWidth;
   // vertical spacing between stacked floating values
   public static int lineSpacing;
   protected FrameSprite sprite;
   protected Image image;
   protected int posX;
   protected int posY;
   /**
    * While positive, drawFloatValues hides the slot last filled by startFloatValue.
    */
   protected int damageDisplay;
   protected int stateTimer;
   protected int state;
   /**
    * FIFO of action codes with its head at index 0; the array is regrown or shrunk by exactly one
    * element on each change.
    */
   int[] actionQueue;
   int side;
   protected String name;
   protected int id;
   protected int hp;
   protected int mp;
   protected int maxHp;
   protected int maxMp;
   protected int exp;
   protected int attack;
   protected int defense;
   protected int speed;
   protected int slotIndex;
   protected int level;
   protected int floatValue;
   /**
    * Parallel arrays: entry i of buffIds, buffRounds and buffValues describes one buff, and all
    * three have length buffCount or are null when it is 0.
    */
   protected int[] buffIds;
   protected int[] buffRounds;
   protected int[] buffValues;
   protected int buffCount;
   protected boolean flag;
   protected int gaugeMax = 70;
   /**
    * Buff fields hold 0 or more and debuff fields 0 or less, so the effective-stat getters just
    * add both to the base.
    */
   protected int defenseBuff;
   protected int defenseDebuff;
   protected int speedBuff;
   protected int speedDebuff;
   protected int attackBuff;
   protected int attackDebuff;
   /**
    * Six floating-number slots indexed by slot; digitY and digitTimer hold one row per slot with
    * an entry per character, created by startFloatValue.
    */
   int[] floatX = new int[6];
   int[] floatValues = new int[6];
   int[][] digitY = new int[6][];
   int[] floatTargetY = new int[6];
   int[][] digitTimer = new int[6][];
   /**
    * Characters of a slot's text revealed so far; it starts at 2 and grows one at a time.
    */
   int[] digitCount = new int[6];
   /**
    * Slot last filled by startFloatValue, or -1 once damageDisplay drops to 0 or below.
    */
   int floatSlot;
   int floatOriginX;
   int floatOriginY;
   int auxCounter;
   int auxTimer;
   Vector skillQueue;

   /**
    * Sets only skillImage here; the two other images are only cleared in releaseImages.
    */
   public static void loadImages() {
      skillImage = Resources.loadImage("/fightUI/jineng.png");
      digitWidth = 6;
      lineSpacing = 7;
   }

   public static void releaseImages() {
      skillImage = null;
      secondaryImage = null;
      tertiaryImage = null;
   }

   public void setSide(int side) {
      this.side = side;
   }

   public int getSide() {
      return this.side;
   }

   public int getId() {
      return this.id;
   }

   public void setFlag(boolean flag) {
      this.flag = flag;
   }

   public boolean isFlag() {
      return this.flag;
   }

   public int getGaugeMax() {
      return this.gaugeMax;
   }

   /**
    * Copies into a new array one longer, so each enqueue costs time in proportion to the queue
    * length; the new action goes to the tail.
    */
   public void enqueueAction(int action) {
      int[] oldQueue = this.actionQueue;
      this.actionQueue = new int[oldQueue.length + 1];
      System.arraycopy(oldQueue, 0, this.actionQueue, 0, oldQueue.length);
      this.actionQueue[oldQueue.length] = action;
   }

   /**
    * On an empty queue this throws ArrayIndexOutOfBoundsException.
    */
   public int peekAction() {
      return this.actionQueue[0];
   }

   /**
    * An empty queue is left as is; removing the last action leaves a zero-length array, not null,
    * so later enqueues still work.
    */
   public void dequeueAction() {
      int[] oldQueue = this.actionQueue;
      if (oldQueue.length > 0) {
         this.actionQueue = new int[oldQueue.length - 1];
         if (oldQueue.length > 1) {
            System.arraycopy(oldQueue, 1, this.actionQueue, 0, this.actionQueue.length);
         }
      }

   }

   public void setSpriteFrame(int frame) {
      // With no sprite the request is only printed to the console together with the frame number.
      if (this.sprite == null) {
         System.out.println("\u8bbe\u7f6e\u52a8\u4f5c\u7cbe\u7075\u7a7a  " + frame);
      } else {
         this.sprite.setFrame(frame);
      }
   }

   public int getSpriteFrame() {
      // -1 signals that no sprite is attached.
      return this.sprite != null ? this.sprite.getFrame() : -1;
   }

   public int getPosX() {
      return this.posX;
   }

   public int getPosY() {
      return this.posY;
   }

   public void setPosX(int x) {
      this.posX = x;
   }

   public void setPos(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public int getHeight() {
      // Prefers the sprite's size and falls back to the still image; with neither set this throws
      // NullPointerException.
      return this.sprite != null?this.sprite.getHeight():this.image.getHeight();
   }

   public int getWidth() {
      return this.sprite != null ? this.sprite.getWidth() : this.image.getWidth();
   }

   public void move(int dx, int dy) {
      this.posX += dx;
      this.posY += dy;
   }

   public int getBuffId(int index) {
      return this.buffIds[index];
   }

   public int getBuffCount() {
      return this.buffCount;
   }

   // replaces an existing buff with the same id, then appends the new one
   public void addBuff(int id, int rounds, int value) {
      // Only the first matching id is removed, and the new entry goes to the end, so re-adding
      // buff 6 to ids [6, 4] gives [4, 6] with the fresh rounds and value.
      for(int index = 0; index < this.getBuffCount(); ++index) {
         if(id == this.buffIds[index]) {
            this.removeBuff(index);
            break;
         }
      }

      int[] oldIds = this.buffIds;
      int[] oldRounds = this.buffRounds;
      int[] oldValues = this.buffValues;
      // When buffCount was 0 the old arrays may be null; the copy loop then runs zero times and
      // never reads them.
      ++this.buffCount;
      this.buffIds = new int[this.buffCount];
      this.buffRounds = new int[this.buffCount];
      this.buffValues = new int[this.buffCount];

      int index;
      for(index = 0; index < this.buffCount - 1; ++index) {
         this.buffIds[index] = oldIds[index];
         this.buffRounds[index] = oldRounds[index];
         this.buffValues[index] = oldValues[index];
      }

      this.buffIds[this.buffCount - 1] = id;
      this.buffRounds[this.buffCount - 1] = rounds;
      this.buffValues[this.buffCount - 1] = value;
   }

   /**
    * Expects 0 <= removed < buffCount. Entries before removed keep their index and later ones
    * shift down: ids [4, 6, 10] with removed 1 become [4, 10]. All three arrays become null when
    * the last buff goes.
    */
   public void removeBuff(int removed) {
      int[] oldIds = this.buffIds;
      int[] oldRounds = this.buffRounds;
      int[] oldValues = this.buffValues;
      --this.buffCount;
      this.buffIds = null;
      this.buffRounds = null;
      this.buffValues = null;
      if(this.buffCount > 0) {
         this.buffIds = new int[this.buffCount];
         this.buffRounds = new int[this.buffCount];
         this.buffValues = new int[this.buffCount];

         int index;
         for(index = 0; index < removed; ++index) {
            this.buffIds[index] = oldIds[index];
            this.buffRounds[index] = oldRounds[index];
            this.buffValues[index] = oldValues[index];
         }

         for(index = removed; index < this.buffCount; ++index) {
            this.buffIds[index] = oldIds[index + 1];
            this.buffRounds[index] = oldRounds[index + 1];
            this.buffValues[index] = oldValues[index + 1];
         }
      } else {
         // Also brings the count back to 0 if this was called with no buffs.
         this.buffCount = 0;
      }

   }

   /**
    * Drops all timed buffs and zeroes the six stat bonuses; base stats, hp and mp are untouched.
    */
   public void reset() {
      this.buffCount = 0;
      this.buffIds = null;
      this.buffRounds = null;
      this.buffValues = null;
      this.setDefenseBuff(0);
      this.setDefenseDebuff(0);
      this.setSpeedBuff(0);
      this.setSpeedDebuff(0);
      this.setAttackBuff(0);
      this.setAttackDebuff(0);
   }

   public void setDefenseBuff(int amount) {
      this.defenseBuff = amount;
      if(this.defenseBuff < 0) {
         this.defenseBuff = 0;
      }

   }

   /**
    * Takes a positive size and stores its negation, clamped to 0 or less: 6 becomes -6 while -6
    * becomes 0. The attack and speed debuff setters work the same way.
    */
   public void setDefenseDebuff(int amount) {
      this.defenseDebuff = -amount;
      if(this.defenseDebuff > 0) {
         this.defenseDebuff = 0;
      }

   }

   public void setAttackBuff(int amount) {
      this.attackBuff = amount;
      if(this.attackBuff < 0) {
         this.attackBuff = 0;
      }

   }

   public void setAttackDebuff(int amount) {
      this.attackDebuff = -amount;
      if(this.attackDebuff > 0) {
         this.attackDebuff = 0;
      }

   }

   public void setSpeedBuff(int amount) {
      this.speedBuff = amount;
      if(this.speedBuff < 0) {
         this.speedBuff = 0;
      }

   }

   public void setSpeedDebuff(int amount) {
      this.speedDebuff = -amount;
      if(this.speedDebuff > 0) {
         this.speedDebuff = 0;
      }

   }

   /**
    * Clamps the result to 0 through maxHp: hp 90, maxHp 100 and amount 25 give 100.
    */
   public void addHp(int amount) {
      this.hp += amount;
      if(this.hp > this.maxHp) {
         this.hp = this.maxHp;
      }

      if(this.hp < 0) {
         this.hp = 0;
      }

   }

   public void addMp(int amount) {
      this.mp += amount;
      if(this.mp > this.maxMp) {
         this.mp = this.maxMp;
      }

      if(this.mp < 0) {
         this.mp = 0;
      }

   }

   /**
    * Base stats are only floored at 0; there is no upper cap.
    */
   public void addSpeed(int amount) {
      this.speed += amount;
      if(this.speed < 0) {
         this.speed = 0;
      }

   }

   public void addAttack(int amount) {
      this.attack += amount;
      if(this.attack < 0) {
         this.attack = 0;
      }

   }

   public void addDefense(int amount) {
      this.defense += amount;
      if(this.defense < 0) {
         this.defense = 0;
      }

   }

   public String getName() {
      return this.name;
   }

   public int getHp() {
      return this.hp;
   }

   public int getMp() {
      return this.mp;
   }

   public int getMaxHp() {
      return this.maxHp;
   }

   public int getMaxMp() {
      return this.maxMp;
   }

   public int getExp() {
      return this.exp;
   }

   public void setExp(int exp) {
      this.exp = exp;
   }

   /**
    * The character level; getSide() is the side marker (1 role, 2 enemy).
    */
   public int getLevel() {
      return this.level;
   }

   public void setSlotIndex(int slotIndex) {
      this.slotIndex = slotIndex;
   }

   public int getSlotIndex() {
      return this.slotIndex;
   }

   /**
    * Only the upper bound is enforced here, unlike addHp, so a negative argument is stored as is.
    */
   public void setHp(int hp) {
      this.hp = hp;
      if(this.hp > this.maxHp) {
         this.hp = this.maxHp;
      }

   }

   public void setMp(int mp) {
      this.mp = mp;
      if(this.mp > this.maxMp) {
         this.mp = this.maxMp;
      }

   }

   public int getBaseAttack() {
      return this.attack;
   }

   public int getBaseDefense() {
      return this.defense;
   }

   public int getBaseSpeed() {
      return this.speed;
   }

   /**
    * Base plus buff plus the non-positive debuff: base 30, buff 6 and debuff -9 give 27.
    */
   public int getSpeed() {
      return this.speed + this.speedBuff + this.speedDebuff;
   }

   public int getAttack() {
      return this.attack + this.attackBuff + this.attackDebuff;
   }

   public int getDefense() {
      return this.defense + this.defenseBuff + this.defenseDebuff;
   }

   public int getFloatValue() {
      return this.floatValue;
   }

   /**
    * A non-zero value also starts a floating number; 0 only clears the field, which
    * drawFloatValues does after a number finishes.
    */
   public void setFloatValue(int value) {
      this.floatValue = value;
      if(this.floatValue != 0) {
         this.startFloatValue();
      }

   }

   public void setState(int state) {
      this.state = state;
      // The timer restarts even when the state is unchanged.
      this.stateTimer = 0;
   }

   public int getState() {
      return this.state;
   }

   public abstract void update();

   public abstract void draw(Graphics graphics);

   /**
    * Each call builds a fresh Skill loaded from the magic table and appends it at the tail;
    * releaseSkill and peekSkill work on the head.
    */
   public void queueSkill(int skillId) {
      Skill skill = new Skill();
      skill.load(skillId);
      this.skillQueue.addElement(skill);
   }

   public void releaseSkill() {
      // An empty queue is left alone.
      if(this.skillQueue.size() > 0) {
         ((Skill)this.skillQueue.elementAt(0)).releaseAnimation();
         this.skillQueue.removeElementAt(0);
      }

   }

   public Skill peekSkill() {
      // Vector.elementAt throws ArrayIndexOutOfBoundsException when no skill is queued.
      return (Skill)this.skillQueue.elementAt(0);
   }

   // draws the floating damage/heal numbers digit by digit and advances their animation
   public void drawFloatValues(Graphics graphics) {
      // While damageDisplay is positive the newest slot stays hidden; once it runs out every
      // non-empty slot is drawn.
      if(this.damageDisplay <= 0) {
         this.floatSlot = -1;
      }

      for(int slot = 0; slot < this.floatValues.length; ++slot) {
         if(this.floatValues[slot] != 0 && slot != this.floatSlot) {
            String text = String.valueOf(this.floatValues[slot]);
            // Positive values get a leading plus, so 12 is drawn as +12 and -35 as -35, one
            // character per position.
            if(this.floatValues[slot] > 0) {
               text = "+" + String.valueOf(this.floatValues[slot]);
            }

            char[] chars = text.toCharArray();
            int length = chars.length;

            int digit;
            for(digit = 0; digit < this.digitCount[slot]; ++digit) {
               // chars[digit] - 48 is the character's offset from '0', so a sign character yields
               // a value outside 0 to 9.
               GameUtils.drawDigit(graphics, chars[digit] - 48, this.floatX[slot] + digit * digitWidth, this.digitY[slot][digit]);
            }

            // Digit 0 never moves. Each later revealed digit counts calls, and from its fourth
            // call it sinks one pixel per call back to floatTargetY.
            for(digit = 1; digit < this.digitCount[slot]; ++digit) {
               ++this.digitTimer[slot][digit];
               if(this.digitTimer[slot][digit] > 3) {
                  ++this.digitY[slot][digit];
                  if(this.digitY[slot][digit] >= this.floatTargetY[slot]) {
                     this.digitY[slot][digit] = this.floatTargetY[slot];
                  }
               }
            }

            // The newest revealed digit rises one pixel per call for its first three calls, and
            // then the next character is revealed. For -35 the sign and 3 appear first and the 5
            // joins once the 3 has risen. The number clears once the 5 has been shown for more
            // than 18 calls and the unit is not in state 3.
            if(this.digitTimer[slot][this.digitCount[slot] - 1] > 3) {
               if(this.digitCount[slot] >= length) {
                  if(this.digitTimer[slot][this.digitCount[slot] - 1] > 18 && this.getState() != 3) {
                     // Clearing frees the slot for startFloatValue, and setFloatValue(0) resets
                     // the field without starting a new number.
                     this.clearFloatValue(slot);
                     this.setFloatValue(0);
                  }
               } else {
                  ++this.digitCount[slot];
               }
            } else {
               --this.digitY[slot][this.digitCount[slot] - 1];
            }
         }
      }

   }

   // puts the current float value into the first free slot (slot 0 if none is free)
   public void startFloatValue() {
      if(this.getFloatValue() != 0) {
         // Defaults to slot 0, so with all six slots in use slot 0 is overwritten.
         this.floatSlot = 0;

         for(int slot = 0; slot < this.floatValues.length; ++slot) {
            if(this.floatValues[slot] == 0) {
               this.floatSlot = slot;
               break;
            }
         }

         this.floatValues[this.floatSlot] = this.getFloatValue();
         this.digitY[this.floatSlot] = new int[6];
         this.digitTimer[this.floatSlot] = new int[6];

         for(int digit = 0; digit < this.digitY[this.floatSlot].length; ++digit) {
            this.floatX[this.floatSlot] = this.floatOriginX;
            // Each slot sits one lineSpacing higher: origin y 100, height 40, lineSpacing 7 and
            // slot 1 give 100 - 40 - 7 - 7 = 46.
            this.floatTargetY[this.floatSlot] = this.floatOriginY - this.getHeight() - lineSpacing - lineSpacing * this.floatSlot;
            this.digitY[this.floatSlot][digit] = this.floatTargetY[this.floatSlot];
            this.digitTimer[this.floatSlot][digit] = 0;
         }

         // Starts with the sign and first digit visible, since every non-zero value is drawn with
         // a sign.
         this.digitCount[this.floatSlot] = 2;
      }
   }

   public void clearFloatValue(int slot) {
      this.floatValues[slot] = 0;
   }

   public void refresh() {
   }

   public void onIdle() {
   }

   public int getBaseY() {
      return this.getPosY();
   }

   /**
    * Looks up one cell of the role table by row key and column index.
    */
   public static String queryRoleDb(String key, int column) {
      return TableReader.lookupCell("/gamedb/role.db", key, column);
   }

   public void setDamageDisplay(int damageDisplay) {
      this.damageDisplay = damageDisplay;
   }
}
