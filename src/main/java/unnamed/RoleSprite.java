/*
 * Runs one party member through battle and tracks its stats. setId fills the stats from the role
 * table, and layoutBars loads the sprite, places it by slot and clears battle state. After that,
 * update runs a per-frame state switch, where most states use tickCounter to nudge the sprite and
 * then return to state 0. updateProgress fills a cast bar from attack and reports readiness once.
 * Levelling, equipping and unequipping change stats in matching steps. Equipment moves between a
 * role's slots and the shared static equips counter.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A party member in battle. The static counters for gold, items, equips and tasks are shared by
 * all roles.
 */
public class RoleSprite extends BattleUnit
{
	public int stage;
	/**
	 * Width in pixels of the green bar in drawHpBar, from 0 to 41. The value 41 marks a bar that
	 * has already reported ready and now stays frozen.
	 */
	private int castProgress;
	/**
	 * 进度条累加器
	 */
	private int progressRemainder;
	/**
	 * Queue of PhysicRecord entries, first in first out: pushEffect appends, peekEffect reads
	 * index 0 and popEffect removes it.
	 */
	Vector effects;
	/**
	 * State 6 calls update on this field, so pushEffect has to run before a role enters that
	 * state.
	 */
	Skill itemSkill;

	/**
	 * Shared by all roles. saveResData writes it and loadResData overwrites it.
	 */
	public static int gold = 100000;
	/**
	 * loadBuyRecord sets this from byte 4 of the settings block.
	 */
	public static int bonusCount = 0;

	/**
	 * 人物角色最大等级
	 */
	public static int maxLevel = 30;

	public static int keyUp = 86;

	public static int keyDown = 87;

	public static int keyFire = 88;

	/*人物所拥有物品的id和数量*/
	public static ItemCounter items;
	/**
	 * equip takes one of an id from this shared stock and unequipId puts one back. Neither this
	 * field nor items is assigned here, so both must be set before those calls or the save methods
	 * run.
	 */
	public static ItemCounter equips;
	public static ItemCounter tasks;
	/**
	 * Holds ids added through addInventory plus the magic id of each equipped entry. Both are
	 * written into saves.
	 */
	public IdList inventory;

	/**
	 * Five slots indexed by EquipEntry.getGroup. A value of -1 marks an empty slot.
	 */
	int[] equipIds;

	/**
	 * Status columns start at barX and shift by barSpacing per slot. barY sits 23 pixels above the
	 * bottom of the screen.
	 */
	private int barX = 5;

	private int barSpacing = 56;

	private int barY;

	public String spritePath;

	public String pngPath;

	/**
	 * 初始化
	 */
	public RoleSprite()
	{
		// Set here rather than at the field because it depends on the screen height.
		this.barY = GameCanvas.screenHeight - 23;
		this.inventory = new IdList();
		this.equipIds = new int[]
			{ -1, -1, -1, -1, -1 };
		this.setSide(1);
	}

	public void loadSprite(final String spritePath, final String pngPath) {
		this.sprite = Resources.loadSpriteWithPng(spritePath, pngPath);
	}

	public void setSlot(final int slot) {
		this.slotIndex = slot;
	}

	/**
	 * Column 2 packs stage * 100 + level, so 1203 gives stage 12, level 3. A non-numeric column
	 * throws NumberFormatException.
	 */
	public void setId(final int id) {
		this.id = id;
		String key = String.valueOf(id);
		this.name = queryRoleDb(key, 1);

		this.maxHp = Integer.parseInt(queryRoleDb(key, 5));
		this.maxMp = Integer.parseInt(queryRoleDb(key, 6));
		// A new role starts with hp and mp full.
		this.hp = this.maxHp;
		this.mp = this.maxMp;

		// Column 2 is parsed twice, once for each part of the packed value.
		this.level = Integer.parseInt(queryRoleDb(key, 2)) % 100;
		this.stage = Integer.parseInt(queryRoleDb(key, 2)) / 100;
		this.exp = 0;
		this.defense = Integer.parseInt(queryRoleDb(key, 7));
		this.speed = Integer.parseInt(queryRoleDb(key, 8));
		this.attack = Integer.parseInt(queryRoleDb(key, 9));
		this.spritePath = queryRoleDb(key, 10);
		this.pngPath = queryRoleDb(key, 11);
		// Closes the role table once every column has been read.
		TableReader.closeTable();
	}

	public void layoutBars()
	{
		System.out.println(new StringBuffer().append("   ").append(this.spritePath).toString());
		// Uses the paths stored by setId, so setId has to run first.
		this.loadSprite(this.spritePath, this.pngPath);
		int xOffset = 0;
		int yOffset = 0;
		// Slot 0 sits 45 pixels in from the right at y 125. Slots 1 and 2 sit 30 in, at y 145 and
		// 105. Any other slot keeps its current position.
		if (this.slotIndex == 0)
		{
			this.setPos(GameCanvas.screenWidth - 45, 125 + yOffset);
		}
		else if (this.slotIndex == 1)
		{
			this.setPos(GameCanvas.screenWidth - 30, 145 + yOffset);
		}
		else if (this.slotIndex == 2)
		{
			this.setPos(GameCanvas.screenWidth - 30, 105 + yOffset);
		}

		this.floatOriginX = this.getPosX();
		this.floatOriginY = this.getPosY();
		// Stores the sprite's width and height in auxCounter and auxTimer.
		this.auxCounter = this.getWidth();
		this.auxTimer = this.getHeight();
		this.skillQueue = new Vector();
		this.effects = new Vector();
		this.actionQueue = new int[0];
		this.reset();
		this.onIdle();
		// A random starting progress staggers when roles become ready. The range stays under the
		// 40 at which updateProgress reports ready.
		this.setProgress(GameUtils.randomBetween(0, 39));
		this.setState(0);
		this.setFlag(false);
		// A role with no hp left still enters battle with 1.
		if (this.getHp() <= 0)
		{
			this.setHp(1);
		}
	}

	/**
	 * Does the same reset as layoutBars but without reloading or moving the sprite, and progress
	 * restarts at 0 instead of a random value.
	 */
	public void resetState()
	{
		this.skillQueue = new Vector();
		this.effects = new Vector();
		this.actionQueue = new int[0];
		this.reset();
		this.onIdle();
		this.setProgress(0);
		this.setState(0);
	}

	/**
	 * 更新状态
	 */
	public void update()
	{
		if (this.sprite != null)
			this.sprite.update();
		// Counts down every frame. waitState holds the role until it reaches 0 or below.
		this.damageDisplay--;
		// Only states 0 and 7 set a fixed frame. States 1, 2, 3, 6 and 8 return to 0 on their own.
		// Any value without a case, such as 5, does nothing.
		switch (this.getState())
		{
		case 0:
			this.moveInState();
			break;
		case 1:
			this.healState();
			break;
		case 2:
			this.attackState();
			// peekSkill must return a skill whenever the role is in state 2.
			this.peekSkill().update();
			break;
		case 3:
			this.waitState();
			break;
		case 4:
			this.idleState();
			break;
		case 6:
			this.fightState();
			this.getItemSkill().update();
			break;
		case 7:
			this.moveOutState();
			break;
		case 8:
			// Same nudge-and-exit cycle as healState but with offset 12. The result of tickCounter
			// is ignored.
			if (!this.tickCounter(12))
			{
			}
			if (this.stateTimer > 15)
				this.setState(0);
			break;
		}
	}

	public void idleState()
	{
	}

	private void fightState()
	{
		// tickCounter returns false only at tick 10, so the skill kind becomes 2 then. The state
		// ends once the timer is at least 10 and the item skill reports kind 1 again.
		if (!this.tickCounter(-5))
			this.getItemSkill().setKind(2);
		if (this.stateTimer >= 10 && this.getItemSkill().getKind() == 1)
			this.setState(0);
	}

	public void moveOutState()
	{
		if (this.getSpriteFrame() != 1)
			this.setSpriteFrame(1);
	}

	public void waitState()
	{
		// The nudge by 8 only starts once damageDisplay has run out. At tick 10 the role returns
		// to state 0 and the counter is held at 0.
		if (this.damageDisplay <= 0)
		{
			if (!this.tickCounter(8))
			{
				this.setState(0);
				this.damageDisplay = 0;
			}
		}
	}

	public void attackState()
	{
		// Same pattern as fightState, but on the queued skill with offset -8.
		if (!this.tickCounter(-8))
			this.peekSkill().setKind(2);
		if (this.stateTimer >= 10 && this.peekSkill().getKind() == 1)
			this.setState(0);
	}
	/**
	 * 恢复循环
	 */
	public void healState()
	{
		// Nudges by -12. The timer exceeds 15 at tick 16, which is when the state ends.
		if (!this.tickCounter(-12))
		{
		}
		if (this.stateTimer > 15)
			this.setState(0);
	}

	/**
	 * Nudges the sprite for one cycle. At tick 1 it moves by offset, and at tick 10 it moves back
	 * and returns false. Otherwise it returns true. stateTimer keeps counting, and the states leave
	 * once it passes 10 or 15.
	 */
	public boolean tickCounter(final int offset) {
		this.stateTimer++;
		if (this.stateTimer == 1)
		{
			this.move(offset, 0);
		}
		else if (this.stateTimer == 10)
		{
			this.move(-offset, 0);
			return false;
		}

		return true;
	}

	public void moveInState()
	{
		if (this.getSpriteFrame() != 0)
			this.setSpriteFrame(0);
	}

	public void draw(final Graphics g)
	{
		// The sprite is drawn first if present. Otherwise the image is used, with anchor 33, which
		// is Graphics.HCENTER | Graphics.BOTTOM.
		if (this.sprite != null)
			this.sprite.draw(g, this.posX, this.posY);
		else if (this.image != null)
			g.drawImage(this.image, this.posX, this.posY, 33);
		this.drawFloatValues(g);
	}

	public void advanceLevels(final int targetLevel)
	{
		// Applies one levelUp per missing level without using exp. A target at or below the
		// current level does nothing.
		for (int level = this.level; level < targetLevel; ++level)
			this.levelUp();
	}

	public void drawStats(final Graphics g) {
		// x is 5 + 56 × slot, so slot 2 starts at 117. The hp pair is drawn at barY and the mp
		// pair 10 pixels below it.
		final int x = this.barX + this.barSpacing * this.slotIndex;
		final int y = this.barY;
		GameUtils.drawNumber(g, new StringBuffer().append(String.valueOf(this.getHp())).append("/").append(this.getMaxHp()).toString(), x, y, 0);
		GameUtils.drawNumber(g, new StringBuffer().append(String.valueOf(this.getMp())).append("/").append(this.getMaxMp()).toString(), x, y + 10, 0);
	}

	public void drawHpBar(final Graphics g) {
		final int xOffset = 1;
		final int yOffset = -10;
		g.setColor(9728330);
		// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the name sits just above the bar
		// outline.
		g.drawString(this.name, this.barX + xOffset + this.barSpacing * this.slotIndex - 1, this.barY + yOffset - 3, 36);
		g.setColor(0);
		// The outline is 42 wide, so a fill of at most 41 from one pixel inside stays within it.
		g.drawRect(this.barX + xOffset + this.barSpacing * this.slotIndex - 1, this.barY + yOffset - 1, 42, 6);
		g.setColor(65280);
		g.fillRect(this.barX + xOffset + this.barSpacing * this.slotIndex, this.barY + yOffset, this.castProgress, 5);
	}

	/**
	 * Each call adds attack + 50 to the remainder and advances at most one step. With attack 30
	 * the remainder goes 80, then 160 (a step, leaving 60), then 140 (a step, leaving 40). The
	 * method returns true once, on reaching 40, and then parks at 41 until onIdle or setProgress.
	 */
	public boolean updateProgress()
	{
		if (this.castProgress != 41)
		{
			this.progressRemainder += this.getAttack() + 50;
			// The test is strictly greater than, so a remainder of exactly 100 waits for the next
			// call.
			if (this.progressRemainder > 100)
			{
				this.progressRemainder -= 100;
				++this.castProgress;
			}
		}

		if (this.castProgress == 40)
		{
			this.castProgress = 41;
			return true;
		}
		else
		{
			return false;
		}
	}

	public void onIdle()
	{
		this.castProgress = 0;
	}

	public void setProgress(final int progress)
	{
		this.castProgress = progress;
	}

	/**
	 * Below maxLevel, exp builds up without a cap for levelUpIfReady to use. At maxLevel it is
	 * capped at that level's need: with maxLevel 30 this is (3 + 29/15 × 2) × 900 + 10 = 5 × 900 +
	 * 10 = 4510.
	 */
	public void addExp(final int exp)
	{
		this.exp += exp;
		if (this.level >= maxLevel)
		{
			final int maxExp = (3 + (maxLevel - 1) / 15 * 2) * maxLevel * maxLevel + 10;
			if (this.exp > maxExp)
			{
				this.exp = maxExp;
			}
		}
	}

	/**
	 * 等级升级
	 */
	public void levelUpIfReady()
	{
		if (this.level < maxLevel)
		{
			// The multiplier is 3 up to level 15, 5 from 16 to 30, and 7 from 31. Level 1 needs 13
			// and level 15 needs 685, while level 16 needs 1290. exp must exceed the need, so an
			// equal amount does not level.
			final int need = (3 + (this.getLevel() - 1) / 15 * 2) * this.getLevel() * this.getLevel() + 10;
			if (this.exp > need)
			{
				this.exp -= need;
				this.levelUp();
				//升级过后尝试是否可以继续升级
				this.levelUpIfReady();
			}
		}
	}

	public int expToNextLevel()
	{
		// Total need for the current level by the same formula, not the amount still missing.
		return (3 + (this.getLevel() - 1) / 15 * 2) * this.getLevel() * this.getLevel() + 10;
	}

	/**
	 * 等级增长逻辑
	 */
	public void levelUp()
	{
		// Each level adds fixed amounts and refills hp and mp. Attack does not grow.
		this.maxHp += 6;
		this.maxMp += 5;
		this.hp = this.maxHp;
		this.mp = this.maxMp;
		this.defense += 4;
		this.speed += 2;
		++this.level;
	}

	public String[] getEquipNames()
	{
		// One name per slot. An id whose name is empty shows as "无".
		final String[] names = new String[this.equipIds.length];

		for (int i = 0; i < names.length; ++i)
		{
			String text = EquipEntry.getName(this.equipIds[i]);
			if (text.equals(""))
			{
				text = "无";
			}

			names[i] = text;
		}

		return names;
	}

	public int[] getEquipIds()
	{
		// Returns the live array, so changes made by a caller affect this role.
		return this.equipIds;
	}
	/**
	 * 装备穿戴逻辑
	 * @param id
	 */
	public void equip(final int id) {
		// A group of -1 means the id cannot be equipped and nothing changes. Any item already in
		// the slot is unequipped first, which removes its bonuses and returns it to equips.
		final int slot = EquipEntry.getGroup(id);
		if (slot != -1) {
			if (this.equipIds[slot] != -1) {
				this.unequipId(this.equipIds[slot]);
			}
			this.equipIds[slot] = id;
			final EquipEntry entry = new EquipEntry();
			entry.load(id);
			// Full hp or mp stays full after the maximum rises. unequipId reverses each bonus.
			final boolean hpAtMax = this.hp == this.maxHp;
			this.maxHp += entry.getMaxHp();
			if (hpAtMax) {
				this.hp = this.maxHp;
			}
			final boolean mpAtMax = this.mp == this.maxMp;
			this.maxMp += entry.getMaxMp();
			if (mpAtMax) {
				this.mp = this.maxMp;
			}
			this.inventory.add(entry.getMagicId());
			this.addDefense(entry.getDefense());
			this.addSpeed(entry.getSpeed());
			this.addAttack(entry.getAttack());

			// Takes one of this id from the shared stock, after the bonuses have been applied.
			equips.subtract(id, 1);
		}
	}

	public void unequipSlot(final int slot) {

		if (slot > 4) {
			System.out.println(new StringBuffer().append("脱装备越界  ").append(slot).toString());
		}

		this.unequipId(this.equipIds[slot]);
	}
	/**
	 * 卸下装备
	 * @param id 装备id
	 */
	public void unequipId(final int id) {
		// Ignores -1 and ids that are not equipped. Only the first matching slot is cleared. hp
		// and mp are clamped down to the lower maximums but never raised.
		if (id != -1) {
			for (int i = 0; i < this.equipIds.length; ++i) {
				if (this.equipIds[i] == id) {
					equips.add(id, 1);
					final EquipEntry entry = new EquipEntry();
					entry.load(id);
					this.maxHp -= entry.getMaxHp();
					if (this.hp > this.maxHp) {
						this.hp = this.maxHp;
					}
					this.maxMp -= entry.getMaxMp();
					if (this.mp > this.maxMp) {
						this.mp = this.maxMp;
					}
					this.inventory.remove(entry.getMagicId());
					this.addDefense(-entry.getDefense());
					this.addSpeed(-entry.getSpeed());
					this.addAttack(-entry.getAttack());
					this.equipIds[i] = -1;
					return;
				}
			}
		}
	}

	public void applyItemEffect(final int id)
	{
		// The kind comes from the static getKind, and the amounts from a separately decoded
		// record. Kind 9 behaves like kind 0. Kinds 1, 5, 6 and 7 have no effect. Kind 4 gives
		// both gains with the same percent and amount: with max hp 200, max mp 100, percent 10 and
		// amount 5, that is +25 hp and +15 mp.
		final int category = PhysicRecord.getKind(id);
		final PhysicRecord record = new PhysicRecord();
		record.decode(id);
		switch (category)
		{
		case 0:
			// The gain is percent of the maximum plus the flat amount. With max HP 200, percent 25
			// and amount 10, the gain is 60.
			this.addHp(this.getMaxHp() * record.getPercent() / 100 + record.getAmount());
			break;
		case 4:
			final int hpGain = this.getMaxHp() * record.getPercent() / 100 + record.getAmount();
			final int mpGain = this.getMaxMp() * record.getPercent() / 100 + record.getAmount();
			this.addHp(hpGain);
			this.addMp(mpGain);
			break;
		case 2:
			this.addMp(this.getMaxMp() * record.getPercent() / 100 + record.getAmount());
			break;
		case 3:
			// Case 3 uses percentages only: percent for HP and amount for MP. It then falls into the
			// empty cases.
			final int hpPercent = this.getMaxHp() * record.getPercent() / 100;
			final int mpPercent = this.getMaxMp() * record.getAmount() / 100;
			this.addHp(hpPercent);
			this.addMp(mpPercent);
		case 5:
		case 6:
		case 7:
		default:
			break;
		case 8:
			this.reset();
			break;
		case 9: {
			this.addHp(this.getMaxHp() * record.getPercent() / 100 + record.getAmount());
		}
		}

	}

	public void addInventory(final int id)
	{
		this.inventory.add(id);
	}

	public void removeInventory(final int id)
	{
		this.inventory.remove(id);
	}

	public IdList getInventory()
	{
		return this.inventory;
	}

	public int[] getInventoryIds()
	{
		return this.inventory.getItems();
	}

	/**
	 * Queues the decoded record for peekEffect and popEffect to use.
	 */
	public void pushEffect(final int skillId)
	{
		final PhysicRecord record = new PhysicRecord();
		record.decode(skillId);
		this.effects.addElement(record);
		// Each push replaces itemSkill with a new Skill.
		this.itemSkill = new Skill();
		this.itemSkill.load(2);
	}

	public PhysicRecord peekEffect()
	{
		// Vector.elementAt(0) throws ArrayIndexOutOfBoundsException when the queue is empty.
		return (PhysicRecord)this.effects.elementAt(0);
	}

	public void popEffect()
	{
		// Popping an empty queue does nothing.
		if (this.effects.size() > 0)
		{
			this.effects.removeElementAt(0);
		}

	}

	public Skill getItemSkill()
	{
		return this.itemSkill;
	}

	/**
	 * Nulls both queues, so resetState or layoutBars has to run before update or the effect
	 * methods are used again.
	 */
	public void resetAll()
	{
		this.skillQueue = null;
		this.effects = null;
		this.actionQueue = new int[0];
		this.reset();
		this.setFloatValue(0);
		this.image = null;
		this.clearImage();
	}

	public static void noop()
	{
	}

	public void clearImage()
	{
		this.sprite = null;
	}

	public int getStage()
	{
		return this.stage;
	}
}
