/*
 * Holds one skill's data loaded from the magic table by id and plays its battle animation. load
 * reads the row's columns into fields, splitting two packed columns into hundreds and remainder.
 * Kind 1 draws and updates nothing. Kind 2 loads the animation on first use, and update plays it
 * once before switching back to kind 1 and dropping the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Skill {
	
	public int kind;
	
	private String label;
	
	private int side;
	
	private int targetCount;
	
	private int effectType;
	
	private int buffId;
	
	private int mpCost;
	
	private int chance;
	
	private int maxRounds = 3;

	private int percent;

	private int code;
	
	private String text;
	
	FrameSprite animation;

	int animIndex;
	
	private boolean finished;
	
	int originX;
	
	int originY;
	
	public Skill() {
		this.kind = 1;
		this.originX = GameCanvas.screenWidth;
		this.originY = 148;
	}

	/**
	 * Reads columns 1 to 4 and 6 to 8 of the row keyed by the decimal id, with column 7 feeding
	 * both chance and mpCost. Integer.parseInt throws on a non-numeric cell, and closeTable runs
	 * only after every lookup.
	 */
	public void load(int skillId) {
		this.code = skillId;
		String key = String.valueOf(skillId);
		this.label = lookupLabel(skillId);
		String column = queryMagicDb(key, 2);
		this.animIndex = Integer.parseInt(column);
		this.effectType = parseEffectType(skillId);
		this.buffId = parseBuffId(skillId);
		this.maxRounds = 3;
		this.side = parseSide(skillId);
		this.targetCount = parseTargetCount(skillId);
		this.chance = parseChance(skillId);
		this.percent = parsePercent(skillId);
		this.mpCost = parseMpCost(skillId);
		this.text = lookupText(skillId);
		TableReader.closeTable();
	}

	public static String queryMagicDb(String key, int column) {
		return TableReader.lookupCell("/gamedb/magic.db", key, column);
	}

	public void releaseAnimation() {
		this.animation = null;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getKind() {
		return this.kind;
	}

	// returns false once the animation has wrapped back to its first frame after reaching the end
	public boolean advanceAnimation() {
		// With 5 frames, reaching index 4 marks the run finished. True is still returned until the
		// sprite wraps to index 0, then false once, and the flag resets.
		if (this.animation.getIndex() + 1 >= this.animation.getCount()) {
			this.finished = true;
		}

		if (this.finished && this.animation.getIndex() == 0) {
			this.finished = false;
			return false;
		} else {
			return true;
		}
	}

	public int getEffectType() {
		return this.effectType;
	}

	public int getPercent() {
		return this.percent;
	}

	public int getMpCost() {
		return this.mpCost;
	}

	public int getTargetCount() {
		return this.targetCount;
	}

	public int getSide() {
		return this.side;
	}

	public int getBuffId() {
		return this.buffId;
	}

	public int getChance() {
		return this.chance;
	}

	public int getMaxRounds() {
		return this.maxRounds;
	}

	public static String lookupLabel(int skillId) {
		String value = queryMagicDb(String.valueOf(skillId), 1);
		// Falls back to an empty string rather than null when the lookup gives nothing.
		return value != null ? value : "";
	}

	public static String lookupText(int skillId) {
		return queryMagicDb(String.valueOf(skillId), 8);
	}

	/**
	 * Column 4 packs two values: 201 gives side 2 and target count 1.
	 */
	public static int parseSide(int skillId) {
		return Integer.parseInt(queryMagicDb(String.valueOf(skillId), 4)) / 100;
	}

	public static int parseTargetCount(int skillId) {
		return Integer.parseInt(queryMagicDb(String.valueOf(skillId), 4)) % 100;
	}

	public static int parseBuffId(int skillId) {
		return Integer.parseInt(queryMagicDb(String.valueOf(skillId), 3)) % 100;
	}

	public static int parseChance(int skillId) {
		return Integer.parseInt(queryMagicDb(String.valueOf(skillId), 7));
	}

	public static int parsePercent(int skillId) {
		return Integer.parseInt(queryMagicDb(String.valueOf(skillId), 6));
	}

	/**
	 * Reads the same column as parseChance, so mpCost always equals chance.
	 */
	public static int parseMpCost(int skillId) {
		return Integer.parseInt(queryMagicDb(String.valueOf(skillId), 7));
	}

	/**
	 * Column 3 packs two values: 205 gives effect type 2 (hundreds) and buff id 5 (remainder).
	 */
	public static int parseEffectType(int skillId) {
		return Integer.parseInt(queryMagicDb(String.valueOf(skillId), 3)) / 100;
	}

	public void loadAnimation() {
		this.animation = Resources.loadSprite("/fightUI/jineng.sprite", BattleUnit.skillImage);
		// animIndex from column 2 is 1-based, so 3 selects frame 2.
		this.animation.setFrame(this.animIndex - 1);
	}

	public void draw(Graphics graphics, int x, int y) {
		// The clip is reset before and after, so the sprite is neither cut by an earlier clip nor
		// leaves one behind.
		GameCanvas.resetClip();
		switch (this.kind) {
		case 1:
			break;
		case 2:
			System.out.println("       " + this.animation);
			// Drawing before any update still works because the sprite is loaded lazily here too.
			if (this.animation == null) {
				this.loadAnimation();
			}

			this.animation.draw(graphics, x, y);
		}

		GameCanvas.resetClip();
	}

	public void update() {
		switch (this.kind) {
		case 1:
			break;
		case 2:
			if (this.animation == null) {
				this.loadAnimation();
			}

			this.animation.update();
			// Once the run completes the skill returns to kind 1 and drops its sprite, so a later
			// switch to kind 2 reloads it at frame animIndex - 1.
			if (!this.advanceAnimation()) {
				this.setKind(1);
				this.releaseAnimation();
			}
		}

	}
}
