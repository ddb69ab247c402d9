/*
 * Runs a turn-based battle screen. It loads its resources over several frames, creates enemies,
 * opens a command bar for each role whose gauge fills, then plays queued actions one at a time and
 * ends with result text. update drives a numeric state: 2 starts the head action, 5 to 8 wait for
 * animations, 13 cleans up and tests for victory, defeat or escape, and 12 pages the result text.
 * paint draws an overlay that matches the current state. Two FIFO queues move together: actions
 * holds the units waiting to act and parties holds a target group for each one. onEnd reads and
 * drops both at the head, and finish releases everything so the scene can load again.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the listener for the submenu's events through onEvent, and as the comparer that paint
 * uses to depth-sort allSprite.
 */
public class BattleScene extends BaseScene implements MessageListener, Comparer {
	/**
	 * Battle variant. When it is 2, onEnd makes an escape attempt fail whatever the roll. In the
	 * state-14 price check, 0 takes prices from PhysicRecord and any other value takes them from
	 * EquipEntry.
	 */
	public int type;
	/**
	 * handleMenuInput branches on the index: 0 starts an enemy target pick, 1 opens the spell
	 * list, 2 opens the item list and 3 queues an escape.
	 */
	public static String[] COMMAND_NAMES = { "攻击", "法术", "物品", "逃跑" };
	public static String BOTTOM_IMAGE = "/fightUI/shanlin.png";
	/**
	 * Static, so it stays loaded between scenes until finish nulls it. Stage 4 of step loads it
	 * only when it is null.
	 */
	public static Image bg;
	/**
	 * Stays false until stage 12 of step. While it is false, update only runs step and paint only
	 * shows the loading text.
	 */
	public boolean imageLoaded;
	/**
	 * Experience shown in the victory text for each role, indexed like sprites and rebuilt by
	 * onWin.
	 */
	int[] expArr;
	/**
	 * Arrow drawn above the commanded role or the chosen targets. loadCursor sets it and
	 * releaseCursor clears it.
	 */
	static Image bar;
	public static boolean resultPending = false;
	/**
	 * Changed through onState, except in menuing, which writes 1 directly. In state 1, update runs
	 * only check, so gauges fill and enemies get queued while no action plays.
	 */
	private int state;
	/**
	 * Set true when the enemies are wiped out and false on defeat. isWon returns it.
	 */
	private boolean inResult;
	/**
	 * True while a role's command bar is open. check then stops advancing gauges and queuing
	 * enemies, and paint draws the bar.
	 */
	private boolean commanding;
	private boolean paused;
	private boolean showHud = true;
	private boolean showUnits = true;
	/**
	 * Set when an escape animation ends. onEnd then builds the escape text, and result decides
	 * between leaving the battle and resuming it.
	 */
	public boolean fleeing;
	GameMenuScreen menu;
	/**
	 * Player roles from BeginMidlet.getRoles(), filled at stage 2.
	 */
	RoleSprite[] sprites;
	/**
	 * Current enemies. delDead replaces this array with a new one that leaves out enemies whose hp
	 * fell to 0, unless their state is 8.
	 */
	CombatUnit[] units;
	/**
	 * Role whose command bar is open, or null when no bar is open.
	 */
	RoleSprite currentSprite;
	/**
	 * Highlighted command, from 0 to COMMAND_NAMES.length - 1.
	 */
	int selected;
	boolean inSub;
	MenuPanel subMenu;
	String text;
	/**
	 * Action code handed to enqueueAction on confirm. In turnStart, 1 leads to beginAttack, 2 to
	 * beginMagicAction and 6 to beginEffect.
	 */
	int usage;
	/**
	 * Vertical offset for the cursor arrow, nudged up and down in drawBottomBar.
	 */
	int counter = 0;
	/**
	 * List that the left and right keys cycle through in moveTarget.
	 */
	BattleUnit[] targetChoices;
	/**
	 * Targets that confirmation will queue. When a whole side is picked, this can be the units or
	 * sprites array object itself.
	 */
	BattleUnit[] chosenTargets;
	int targetIndex;
	boolean choosing;
	/**
	 * Skill or item id confirmed in the submenu, used when the target choice is confirmed.
	 */
	int chosenId;
	/**
	 * Draw list of enemies followed by roles. rebuild refills it and paint sorts it in place.
	 */
	BattleUnit[] allSprite;
	/**
	 * Enemy count requested through setup. createEnemy overwrites it with the adjusted upper
	 * bound.
	 */
	int num;
	int level;
	int levelRandom;
	/**
	 * When it is non-zero, prob % 100 is the chance threshold and prob / 100 is the value handed
	 * to loadLevel for the first enemy.
	 */
	public int prob;
	/**
	 * Enemy array as created at stage 10. Unlike units it keeps defeated enemies, so onWin sums
	 * exp and gold over all of them and finish clears all of them.
	 */
	CombatUnit[] initialUnits;
	int goldGained;
	/**
	 * Result text lines, shown two per page.
	 */
	String[] msg;
	/**
	 * Pages left to show, computed as (msg.length + 1) / 2. For example, 5 lines give 3 pages.
	 */
	int nowmsg;
	/**
	 * Index of the first line on the current page. It advances by 2 for each page.
	 */
	int lastmsg;
	/**
	 * Start time in milliseconds of the current result page or escape wait.
	 */
	long time;
	/**
	 * Music that was playing before the battle, saved at stage 12.
	 */
	public String bgm;
	/**
	 * FIFO of units waiting to act. The head is the unit acting now.
	 */
	Vector actions;
	/**
	 * FIFO of target groups. getParty reads the head and delFirstTeam removes it.
	 */
	Vector[] parties;
	/**
	 * Unit that turnStart took from the head of actions.
	 */
	BattleUnit current;
	/**
	 * Targets of the action now playing. onEnd waits until each non-null entry is in state 0 or 7.
	 * beginMagicAction stores null for targets it skips.
	 */
	BattleUnit[] aim;
	int spareCount = 0;

	/**
	 * Loading runs one stage per call, keyed on BeginMidlet.fightTurn. Stages 2, 4, 10 and 12 do work
	 * and every other value only advances the counter. Stage 12 sets imageLoaded, so update stops
	 * calling this.
	 */
	public void step() {
		// Requests garbage collection on every call, including the calls that only advance the
		// counter.
		System.gc();

		// loading is spread over several calls, one stage per call
		if (BeginMidlet.fightTurn == 2) {
			// Closes any command bar and clears the escape and result flags left from a previous
			// battle.
			onMenu(null, false);
			fleeing = false;
			inResult = false;

			loadCursor();
			BattleUnit.loadImages();

			// Stage 2 must run before stage 10, because createEnemy reads sprites.length to size
			// the enemy group.
			this.sprites = BeginMidlet.getRoles();
			for (int i = 0; i < this.sprites.length; i++) {
				this.sprites[i].layoutBars();
			}

			BeginMidlet.fightTurn += 1;
		} else if (BeginMidlet.fightTurn == 4) {
			if (bg == null) {
				bg = Resources.loadImage(BOTTOM_IMAGE);
			}

			BeginMidlet.fightTurn += 1;
		} else if (BeginMidlet.fightTurn == 10) {
			// Both queues start empty. The zero-length parties array grows through addTeam and
			// addFirstTeam.
			this.parties = new Vector[0];
			for (int i = 0; i < this.parties.length; i++) {
				this.parties[i] = new Vector();
			}
			this.actions = new Vector();

			createEnemy();

			// Keeps the original array. delDead later assigns a new array to units, so this
			// reference still lists every enemy created.
			this.initialUnits = this.units;
			rebuild();
			BeginMidlet.fightTurn += 1;
		} else if (BeginMidlet.fightTurn == 12) {
			BeginMidlet.fightTurn += 1;
			// Read before play switches tracks, so it names the music that was playing outside the
			// battle.
			this.bgm = SoundPlayer.currentMusic;
			SoundPlayer.play("/music/fight.mid");

			// State 1 lets check start filling gauges on the next update.
			onState(1);
			this.imageLoaded = true;
		} else {
			BeginMidlet.fightTurn += 1;
		}
	}

	public static void loadCursor() {
		BattleScene.bar = Resources.loadImage("/fightUI/zdjt.png");
	}

	/**
	 * Must be called before loading reaches stage 10, because createEnemy reads these values.
	 */
	public void setup(int num, int level, int levelRandom, int prob) {
		this.num = num;
		this.level = level;
		this.levelRandom = levelRandom;
		this.prob = prob;
	}

	/**
	 * Picks the enemy count and the value passed to loadLevel. A num of 3 draws randomBetween(1,
	 * 2) with one role and randomBetween(2, 3) otherwise. A num above 3 draws (3, 3) with one role
	 * and (4, 5) otherwise. Any other num draws (num, num). For example, num 5 with two roles
	 * draws randomBetween(4, 5).
	 */
	public void createEnemy() {
		int base = 1;
		int min = 0;
		if (this.num == 3) {
			if (this.sprites.length == 1) {
				min = 1;
				this.num = 2;
			} else {
				min = 2;
				this.num = 3;
			}
		} else if (this.num > 3) {
			if (this.sprites.length == 1) {
				min = 3;
				this.num = 3;
			} else {
				min = 4;
				this.num = 5;
			}
		} else {
			min = this.num;
		}

		this.units = new CombatUnit[GameUtils.randomBetween(min, this.num)];
		for (int i = 0; i < this.units.length; i++) {
			this.units[i] = new CombatUnit();
			// Only the first enemy can take the fixed prob value. With prob 2530, a roll of
			// nextRandom(100) <= 30 loads 25, and any other roll falls back to the level range.
			if ((this.prob != 0) && (i == 0)) {
				if (GameUtils.nextRandom(100) <= this.prob % 100) {
					this.units[i].loadLevel(this.prob / 100);
				} else {
					int level = GameUtils.randomBetween(this.level,
							this.levelRandom);
					this.units[i].loadLevel(level);
				}
			} else {
				int level = GameUtils.randomBetween(this.level, this.levelRandom);
				this.units[i].loadLevel(level);
			}

			// Each enemy gets its own slot, 3 + index.
			this.units[i].setSlot(3 + i);
		}
	}

	/**
	 * On each frame, updates every drawn unit, runs check unless results are showing, then runs
	 * the handler for the current state.
	 */
	public void update() {
		if (!this.imageLoaded) {
			step();
			return;
		}
		for (int i = 0; i < this.allSprite.length; i++) {
			this.allSprite[i].update();
		}
		// Skipping check in state 12 keeps new gauge fills and enemy actions from starting behind
		// the result text.
		if (this.state != 12) {
			check();
		}
		switch (this.state) {
		case 2:
			turnStart();
			break;
		case 5:
			attacking();
			break;
		case 6:
			magic();
			break;
		case 7:
			effect();
			break;
		case 8:
			// Waits for the escaping unit's animation to end. It then moves to cleanup with
			// fleeing set, so onEnd builds the escape text.
			if (this.current.getState() == 0) {
				onState(13);
				this.fleeing = true;
			}
			break;
		case 14:
			menuing();
			break;
		case 12:
			result();
			break;
		case 13:
			onEnd();
		}
	}

	/**
	 * Passes input to the menu screen. A pending result of 1 returns to state 1, restores the HUD,
	 * unit bars and command mode, then clears the result so it is handled only once.
	 */
	public void menuing() {
		this.menu.handleInput();
		int result = this.menu.getPendingResult();
		GameMenuScreen screen = this.menu;

		if (result == 1) {
			this.state = 1;
			this.inSub = false;
			this.commanding = true;
			this.paused = false;
			this.showHud = true;
			this.showUnits = true;
			this.menu.clearResult();
		}
	}

	/**
	 * While fleeing, a successful escape (flag set in turnStart) leaves after 1000 ms or on key
	 * 131136 or 262144. A failed escape resumes turns in state 2 after 1000 ms. Otherwise onResult
	 * steps through the text pages.
	 */
	public void result() {
		if (this.fleeing) {
			if (this.current.isFlag()) {
				if (System.currentTimeMillis() - this.time > 1000L) {
					finish();
					// finish runs before the manager is notified, so the scene has already
					// released its resources by then.
					manager.onEvent(this.sceneId, 0, 0, "");
				} else if ((KeyState.consumeKey(131136))
						|| (KeyState.consumeKey(262144))) {
					finish();
					manager.onEvent(this.sceneId, 0, 0, "");
				}
			} else if (System.currentTimeMillis() - this.time > 1000L) {
				onState(2);
				this.fleeing = false;
			}
		} else
			onResult();
	}

	/**
	 * Advances one page after 3000 ms or on a key press, and finishes the scene once nowmsg
	 * reaches 0. On the last page, a press closes the result only after 500 ms have passed since
	 * that page appeared, yet each press still lowers nowmsg. With 3 lines, lastmsg goes from 0 to
	 * 2, and the scene ends when the second page closes.
	 */
	public void onResult() {
		if (System.currentTimeMillis() - this.time > 3000L) {
			this.lastmsg += 2;
			this.nowmsg -= 1;
			if (this.nowmsg <= 0) {
				finish();
				manager.onEvent(this.sceneId, 0, 0, "");
			} else {
				this.time = System.currentTimeMillis();
			}
			return;
		}if ((KeyState.consumeKey(131136)) || (KeyState.consumeKey(262144))) {
			this.nowmsg -= 1;
			if ((this.nowmsg > 0)
					|| (System.currentTimeMillis() - this.time > 500L)) {
				this.lastmsg += 2;
				if (this.nowmsg <= 0) {
					finish();
					manager.onEvent(this.sceneId, 0, 0, "");
				} else {
					this.time = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * State 7 handler. Once the actor's animation returns to state 0, it moves to cleanup and
	 * calls popEffect. As in beginEffect, the actor is cast to RoleSprite.
	 */
	public void effect() {
		if (this.current.getState() == 0) {
			onState(13);

			((RoleSprite) this.current).popEffect();
		}
	}

	/**
	 * State 6 handler. After the casting animation ends, it moves to cleanup and calls
	 * releaseSkill on the actor.
	 */
	public void magic() {
		if (this.current.getState() == 0) {
			onState(13);

			this.current.releaseSkill();
		}
	}

	/**
	 * State 5 handler. It waits only for the attacker's animation, because beginAttack has already
	 * applied the damage.
	 */
	public void attacking() {
		if (this.current.getState() == 0) {
			onState(13);
		}
	}

	/**
	 * State 13 cleanup, run once for each finished action.
	 */
	public void onEnd() {
		// Returns early on each frame while any target is still animating, meaning its state is
		// neither 0 nor 7. Null entries are skipped.
		if (this.aim != null) {
			for (int i = 0; i < this.aim.length; i++) {
				if ((this.aim[i] != null)
						&& (this.aim[i].getState() != 0)
						&& (this.aim[i].getState() != 7))
					return;
			}
			this.aim = null;
		}

		// Drops the head actor and the head target group together so the two queues stay aligned.
		// It then removes defeated enemies, marks defeated roles and refreshes the draw list.
		deQueued();
		delFirstTeam();
		delDead();
		markDead();
		rebuild();

		// State 2 is the default. The branches below replace it with 12 when the battle is over.
		onState(2);
		if (this.units.length == 0) {
			onWin();
			this.inResult = true;
			onState(12);
			this.commanding = false;
			this.time = System.currentTimeMillis();
			return;
		} else if (this.fleeing) {
			// Escape result. Type 2 clears the flag, so the attempt fails whatever the roll was.
			// No return follows, so the defeat check below can still replace this text.
			this.msg = new String[1];

			this.nowmsg = ((this.msg.length + 1) / 2);
			this.lastmsg = 0;
			if (this.type == 2) {
				this.current.setFlag(false);
			}
			if (this.current.isFlag())
				this.msg[0] = "逃跑成功";
			else {
				this.msg[0] = "逃跑失败";
			}
			onState(12);
			this.commanding = false;
			this.time = System.currentTimeMillis();
		}
		// The battle is lost only when every role is in state 7. Any role in another state returns
		// here and the battle continues.
		for (int i = 0; i < this.sprites.length; i++) {
			if (this.sprites[i].getState() != 7) {
				return;
			}
		}

		this.msg = new String[1];

		this.nowmsg = ((this.msg.length + 1) / 2);
		this.lastmsg = 0;
		this.msg[0] = "战斗失败";
		this.inResult = false;
		onState(12);
		this.commanding = false;
		this.time = System.currentTimeMillis();
	}

	/**
	 * Builds the victory text. Each living role gets state 4 and gains getExp() × expMultiple from
	 * each starting enemy. addExp and levelUpIfReady run after each enemy, so a role can gain
	 * several levels. For example, enemies worth 10 and 15 with multiplier 2 give 50. Roles at
	 * maxLevel gain 0 and report 0. Roles with hp at 0 get no exp and no line.
	 */
	public void onWin() {
		Vector temp = new Vector();
		this.expArr = new int[this.sprites.length];
		int[] levels = new int[this.sprites.length];
		int expMult = NoteScreen.expMultiple;
		int goldenMult = NoteScreen.moneyMultiple;

		for (int i = 0; i < this.sprites.length; i++) {
			// Levels are recorded before any exp is added, so the second loop can report each role
			// whose level changed.
			levels[i] = this.sprites[i].getLevel();
			if (this.sprites[i].getHp() > 0) {
				this.sprites[i].setState(4);

				int lvl = 1;
				for (int j = 0; j < this.initialUnits.length; j++) {
					int exp = this.initialUnits[j].getExp();
					this.expArr[i] += exp * expMult;
					int gain = exp * expMult;

					if (this.sprites[i].getLevel() >= RoleSprite.maxLevel) {
						this.expArr[i] = 0;
						gain = 0;
						new StringBuffer().append(this.sprites[i].getName())
								.append("达到等级上限").toString();
					}
					this.sprites[i].addExp(gain);
					this.sprites[i].levelUpIfReady();
				}
				temp.addElement(new StringBuffer()
						.append(this.sprites[i].getName()).append("获得经验 : ")
						.append(this.expArr[i]).toString());
			}
		}

		for (int i = 0; i < this.sprites.length; i++) {
			if (this.sprites[i].getLevel() != levels[i]) {
				temp.addElement(new StringBuffer()
						.append(this.sprites[i].getName()).append("升到了")
						.append(this.sprites[i].getLevel()).append("级")
						.toString());
			}
		}
		int max = levels[0];
		for (int i = 1; i < levels.length; i++) {
			if (levels[i] > max)
				max = levels[i];
		}
		int gold = 0;
		this.goldGained = 0;
		// Gold is the sum of getGold() × moneyMultiple over the starting enemies. It is added
		// both to the shared RoleSprite.gold and to this battle's total.
		for (int i = 0; i < this.initialUnits.length; i++) {
			gold = this.initialUnits[i].getGold();
			RoleSprite.gold += gold * goldenMult;
			this.goldGained += gold * goldenMult;
		}
		temp.addElement(new StringBuffer().append("获得金钱 : ")
				.append(this.goldGained).toString());

		// The page count for two-line pages comes from the final number of lines.
		this.msg = new String[temp.size()];
		temp.copyInto(this.msg);

		this.nowmsg = ((this.msg.length + 1) / 2);
		this.lastmsg = 0;
	}

	/**
	 * Roles with hp at or below 0 are reset and put into state 7, the state that check, turnStart
	 * and onEnd's defeat test look for.
	 */
	public void markDead() {
		for (int i = 0; i < this.sprites.length; i++)
			if (this.sprites[i].getHp() <= 0) {
				this.sprites[i].resetState();
				this.sprites[i].setState(7);
			}
	}

	/**
	 * Builds a new enemy array that keeps each enemy with hp above 0 or in state 8. The others are
	 * set to state 7 and dropped. allSprite still holds them until rebuild runs.
	 */
	public void delDead() {
		Vector temp = new Vector();
		for (int i = 0; i < this.units.length; i++)
			if ((this.units[i].getHp() <= 0)
					&& (this.units[i].getState() != 8))
				this.units[i].setState(7);
			else {
				temp.addElement(this.units[i]);
			}
		this.units = new CombatUnit[temp.size()];
		temp.copyInto(this.units);
		temp = null;
	}

	/**
	 * Starts at most one new command or enemy action per frame. Because of the short-circuit
	 * order, updateProgress runs only when no command bar is open, the battle is not paused and
	 * the role is not the acting unit, so gauges stop filling during command input.
	 */
	public void check() {
		for (int i = 0; i < this.sprites.length; i++) {
			// If the role being commanded drops to state 7, its command bar closes.
			if (this.sprites[i] == this.currentSprite) {
				if (this.sprites[i].getState() == 7)
					onMenu(null, false);
			} else {
				if (this.sprites[i].getState() == 7) {
					this.sprites[i].onIdle();
				} else if ((!this.commanding) && (!this.paused)
						&& (this.sprites[i] != nextQueued())
						&& (this.sprites[i].updateProgress())) {
					onMenu(this.sprites[i], true);

					return;
				}
			}
		}

		// Enemies likewise call advanceAnimation only outside command input and only when they are
		// not at the head of the queue. A ready living enemy is queued, and if the queue was
		// empty, state 2 starts its turn.
		for (int i = 0; i < this.units.length; i++) {
			if ((this.commanding) || (this.paused)
					|| (this.units[i] == nextQueued()))
				continue;
			if ((this.units[i].getHp() > 0)
					&& (this.units[i].advanceAnimation())) {
				queue(this.units[i]);
				this.units[i].startBattle();

				if (this.actions.size() == 1) {
					onState(2);
				}
				return;
			}
		}
	}

	/**
	 * Takes the head of actions and starts the action that matches its peekAction code. A head in
	 * state 7 is dropped along with its target group without acting. Any other code leaves the
	 * state at 2, so the same head is examined again on the next frame.
	 */
	public void turnStart() {
		if (this.actions.size() > 0) {
			this.current = nextQueued();
			this.current.onIdle();
			if (this.current.getState() == 7) {
				deQueued();
				delFirstTeam();
				this.current = null;
				return;
			}if (this.current.peekAction() == 1)
				beginAttack();
			else if (this.current.peekAction() == 2)
				beginMagicAction();
			else if (this.current.peekAction() == 6)
				beginEffect();
			else if (this.current.peekAction() == 8) {
				// Escape roll. The outcome is stored in the actor's flag, which onEnd and result
				// read later.
				if (GameUtils.nextRandom(100) < this.current.getGaugeMax()) {
					((RoleSprite) this.current).setFlag(true);
				} else {
					((RoleSprite) this.current).setFlag(false);
				}
				onState(8);
			}
		}
	}

	/**
	 * Aims the effect at every unit of the head target group, applies the formation buff at once,
	 * and moves to state 7, where drawSkillRange shows it.
	 */
	public void beginEffect() {
		if (this.current.getState() != 6) {
			this.current.setState(6);
		}
		RoleSprite[] targets = new RoleSprite[getParty().length];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = ((RoleSprite) getParty()[i]);
		}
		this.aim = targets;

		SkillEffects.applyFormationBuff((RoleSprite) this.current, targets);

		onState(7);
	}

	/**
	 * Puts the caster in state 2 and turns targets in state 7 into null, so nothing draws or waits
	 * on them. The other targets get a damage display of 20. It then applies the skill and charges
	 * its MP cost before entering state 6.
	 */
	public void beginMagicAction() {
		if (this.current.getState() != 2) {
			this.current.setState(2);
		}
		BattleUnit[] targets = new BattleUnit[getParty().length];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = getParty()[i];
			if (targets[i].getState() == 7) {
				targets[i] = null;
			} else
				targets[i].setDamageDisplay(20);
		}
		this.aim = targets;

		SkillEffects.applySkill(this.current, targets);

		// The MP cost is the current effect's getMpCost().
		this.current.addMp(-this.current.peekSkill().getMpCost());
		onState(6);
	}

	public void beginAttack() {
		if (this.current.getState() != 1) {
			this.current.setState(1);
		}
		// getParty returns a fresh array, so replacing targets[0] below changes only this action's
		// aim and not the queued group. Only targets[0] takes damage.
		BattleUnit[] targets = getParty();
		// An attacker with getSide() 1 swaps a dead target for a random remaining enemy. Any
		// other attacker takes the first living role.
		if (this.current.getSide() == 1) {
			if (targets[0].getState() == 7)
				targets[0] = this.units[GameUtils.nextRandom(this.units.length)];
		} else if (targets[0].getState() == 7)
			for (int i = 0; i < this.sprites.length; i++) {
				if (this.sprites[i].getState() != 7) {
					targets[0] = this.sprites[i];
					break;
				}
			}
		this.aim = targets;

		// Damage lands at once, so state 5 only has to wait for the attack animation.
		SkillEffects.applyDirectDamage(this.current, this.aim[0]);
		targets[0].setDamageDisplay(13);
		onState(5);
	}

	public void paint(Graphics g) {
		if (!this.imageLoaded) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(16777215);
			// Anchor 32|1 is Graphics.BOTTOM | HCENTER, so the text sits just above the centre of
			// the screen.
			g.drawString("载入中...", GameCanvas.screenWidth / 2,
					GameCanvas.screenHeight / 2, 32|1);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.drawImage(bg, 0, 0, 0);

		// draw back to front, ordered by y
		GameUtils.quickSort(this.allSprite, 0, this.allSprite.length - 1, false,
				100, this);
		for (int i = 0; i < this.allSprite.length; i++) {
			// Dead units with getSide() 2 are hidden, while dead units of other sides are still
			// drawn.
			if ((this.allSprite[i].getState() != 7)
					|| (this.allSprite[i].getSide() != 2))
				this.allSprite[i].draw(g);
		}
		if (this.showHud) {
			// 80-pixel panel along the bottom edge, drawn behind the role bars.
			Resources.palettePrimary.paintStyled(g, 0, GameCanvas.screenHeight
					- 80, GameCanvas.screenWidth, 80);
		}
		if (this.showUnits) {
			for (int i = 0; i < this.sprites.length; i++) {
				this.sprites[i].drawHpBar(g);
				this.sprites[i].drawStats(g);
			}
		}
		switch (this.state) {
		case 6:
			drawMagicPreview(g);
			break;
		case 7:
			drawSkillRange(g);
			break;
		case 14:
			showMenu(g);
			break;
		case 12:
			drawResultMessages(g);
			break;
		}

		if (this.commanding)
			drawBottomBar(g);
	}

	/**
	 * Fills the whole screen before painting the menu, so the battle is hidden behind it.
	 */
	public void showMenu(Graphics g) {
		g.setColor(9600381);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.menu.paint(g);
	}

	/**
	 * Moves the arrow offset. On ticks where tickCount % 20 is 19, counter rises by 1. On other
	 * ticks where tickCount % 10 is 9, it falls by 1. Over each 20 ticks it returns to its start:
	 * from 0 it becomes -1 at tick 9 and 0 again at tick 19.
	 */
	public void drawBottomBar(Graphics g) {
		if (BeginMidlet.tickCount % 20 == 19)
			this.counter += 1;
		else if (BeginMidlet.tickCount % 10 == 9) {
			this.counter -= 1;
		}
		if (!this.choosing) {
			if (!this.inSub) {
				// Lifts the command strip 60 pixels above the bottom-edge position it would
				// otherwise take.
				int offset = -60;

				Resources.palettePrimary
						.paintStyled(g, 0,
								GameCanvas.screenHeight
										- GameCanvas.fontHeight - 8 + offset,
								GameCanvas.screenWidth,
								GameCanvas.fontHeight + 8);

				g.drawImage(BattleScene.bar, this.currentSprite.getPosX(),
						this.currentSprite.getPosY()
								- this.currentSprite.getHeight()
								+ this.counter, 32|1);

				int y = 4;
				g.setColor(10395029);
				// Highlight box for the selected label. With a cjkCharWidth of 12, the labels
				// start at x 4, 32, 60 and 88. Each box starts 1 pixel to the left of its label
				// and is 26 pixels wide, framing the two-character text.
				g.fillRect(3 + (y + GameCanvas.cjkCharWidth * 2) * this.selected, GameCanvas.screenHeight
						- GameCanvas.fontHeight - 5 + offset, GameCanvas.cjkCharWidth * 2
						+ 2, GameCanvas.fontHeight + 2);

				y = 4;
				for (int i = 0; i < COMMAND_NAMES.length; i++) {
					if (i == this.selected)
						g.setColor(15855325);
					else {
						g.setColor(5912584);
					}
					g.drawString(COMMAND_NAMES[i], y * (i + 1)+ GameCanvas.cjkCharWidth * i * 2, GameCanvas.screenHeight
							- GameCanvas.fontHeight - 4 + offset, 0);
				}
			} else {
				// While the submenu is open, the list is drawn with a top strip that holds the
				// description of the highlighted entry.
				this.subMenu.paint(g);

				Resources.palettePrimary.paintStyled(g, 0, 0,
						GameCanvas.screenWidth, GameCanvas.fontHeight + 8);

				g.setColor(5912584);
				g.drawString(this.text, 4, 4, 0);
			}

		} else {
			Resources.palettePrimary.paintStyled(g, 0, 0, GameCanvas.screenWidth,
					GameCanvas.fontHeight + 8);

			// A single target shows its name, plus getLevel() when its getSide() is 2. Several
			// targets show "全体".
			if (this.chosenTargets.length == 1) {
				String write = this.chosenTargets[0].getName();
				if (this.chosenTargets[0].getSide() == 2) {
					write = new StringBuffer().append(write).append(" ")
							.append(this.chosenTargets[0].getLevel()).toString();
				}

				g.drawString(write, 4, 4, 0);
			} else if (this.chosenTargets.length > 1) {
				g.drawString("全体", 4, 4, 0);
			}
			// Draws an arrow above every chosen target, so a whole-side pick marks each unit.
			for (int i = 0; i < this.chosenTargets.length; i++) {
				g.drawImage(BattleScene.bar, this.chosenTargets[i].getPosX(), this.chosenTargets[i].getPosY()
						- this.chosenTargets[i].getHeight() + this.counter, 32|1);
			}
		}
	}

	/**
	 * Handles only sort type 100, comparing units by getBaseY and reversing the order when reverse
	 * is true. Equal heights and any other type return 0.
	 */
	public int compare(Object obj1, Object obj2, int type, boolean reverse) {
		if (type == 100) {
			BattleUnit sprite1 = (BattleUnit) obj1;
			BattleUnit sprite2 = (BattleUnit) obj2;
			if (sprite1.getBaseY() < sprite2.getBaseY()) {
				if (reverse)
					return 1;
				return -1;
			}if (sprite1.getBaseY() > sprite2.getBaseY()) {
				if (reverse) {
					return -1;
				}
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Enemies go first and roles after. The sort in paint later sets the drawing order.
	 */
	public void rebuild() {
		this.allSprite = new BattleUnit[this.units.length + this.sprites.length];
		for (int i = 0; i < this.units.length; i++)
			this.allSprite[i] = this.units[i];
		for (int i = this.units.length; i < this.allSprite.length; i++) {
			this.allSprite[i] = this.sprites[(i - this.units.length)];
		}
	}

	/**
	 * State 7 overlay. When the item skill's getKind() is 2, it draws that skill over each
	 * non-null target.
	 */
	public void drawSkillRange(Graphics g) {
		Skill skill = ((RoleSprite) this.current).getItemSkill();
		if ((skill != null) && (skill.getKind() == 2)) {
			for (int i = 0; i < this.aim.length; i++) {
				if (this.aim[i] != null)
					skill.draw(g, this.aim[i].getPosX(), this.aim[i].getPosY());
			}
		}
	}

	/**
	 * State 6 overlay. While the caster is in state 2 and its queued skill's getKind() is 2, it
	 * draws that skill over each non-null target.
	 */
	public void drawMagicPreview(Graphics g) {
		if ((this.actions.size() <= 0)
				|| (this.current.getState() != 2))
			return;
		Skill effect = this.current.peekSkill();
		if ((effect != null) && (effect.getKind() == 2)) {
			System.out.println(new StringBuffer().append(" selects     ")
					.append(this.aim.length).toString());

			for (int i = 0; i < this.aim.length; i++) {
				System.out.println(new StringBuffer().append("      ")
						.append(this.aim[i]).toString());
				if (this.aim[i] != null) {
					System.out.println(new StringBuffer().append("      ")
							.append(this.aim[i].getPosX()).toString());
					System.out.println(new StringBuffer().append("      ")
							.append(this.aim[i].getPosY()).toString());
					effect.draw(g, this.aim[i].getPosX(), this.aim[i].getPosY());
				}
			}
		}
	}

	/**
	 * Centred box ten CJK characters wide, with 4 pixels of padding on each side, and two lines
	 * tall. It shows msg[lastmsg] and the line after it, clipped to the end of the array: with 3
	 * lines and lastmsg at 2, only msg[2] is drawn. Anchor 16|1 is Graphics.TOP | HCENTER.
	 */
	public void drawResultMessages(Graphics g) {
		int blank = 4;
		int x = GameCanvas.screenWidth / 2 - GameCanvas.cjkCharWidth * 10 / 2 - blank;
		int w = GameCanvas.cjkCharWidth * 10 + blank * 2;
		int h = (GameCanvas.fontHeight + 1) * 2 + blank * 2;
		int y = GameCanvas.screenHeight / 2 - h / 2;

		Resources.palettePrimary.paintWithFill(g, x, y, w, h, 1);

		int endmsg = this.lastmsg + 2;
		if (endmsg > this.msg.length)
			endmsg = this.msg.length;
		for (int i = this.lastmsg; i < endmsg; i++)
			if ((this.msg != null) && (this.msg[i] != null))
				g.drawString(this.msg[i], GameCanvas.screenWidth / 2, y + blank
						+ (GameCanvas.fontHeight + 1) * (i - this.lastmsg), 16|1);
	}

	/**
	 * Opens the command bar for a role, or closes it when called with null and false. It also
	 * resets the highlight, the target choice and the submenu flag.
	 */
	public void onMenu(RoleSprite sprite, boolean commanding) {
		this.commanding = commanding;
		this.currentSprite = sprite;
		this.selected = 0;
		this.choosing = false;
		this.inSub = false;
	}

	public void queue(BattleUnit sprite) {
		this.actions.addElement(sprite);
	}

	/**
	 * Returns null when the queue is empty. check compares units against this value, and null
	 * matches no unit.
	 */
	public BattleUnit nextQueued() {
		if (this.actions.size() > 0) {
			return (BattleUnit) this.actions.elementAt(0);
		}
		return null;
	}

	/**
	 * Requires a non-empty queue. It also tells the unit to drop its own first queued action.
	 */
	public void deQueued() {
		((BattleUnit) this.actions.elementAt(0)).dequeueAction();
		this.actions.removeElementAt(0);
	}

	/**
	 * Appends a target group holding only the given unit to the tail of parties. The escape
	 * command uses it with the role itself.
	 */
	public void addFirstTeam(BattleUnit sprite) {
		Vector[] temp = this.parties;
		this.parties = new Vector[this.parties.length + 1];
		for (int i = 0; i < temp.length; i++) {
			this.parties[i] = temp[i];
		}
		this.parties[temp.length] = new Vector();
		this.parties[temp.length].addElement(sprite);
	}

	/**
	 * Appends a new group at the tail and copies the array's elements into a Vector, so later
	 * reassignments of array slots do not reach the queue.
	 */
	public void addTeam(BattleUnit[] targets) {
		Vector[] temp = this.parties;
		this.parties = new Vector[this.parties.length + 1];
		for (int i = 0; i < temp.length; i++) {
			this.parties[i] = temp[i];
		}
		this.parties[temp.length] = new Vector();
		for (int i = 0; i < targets.length; i++) {
			this.parties[temp.length].addElement(targets[i]);
		}
	}

	/**
	 * Copies the head group into a new array. parties must not be empty.
	 */
	public BattleUnit[] getParty() {
		BattleUnit[] units = new BattleUnit[this.parties[0].size()];
		this.parties[0].copyInto(units);
		return units;
	}

	/**
	 * Drops the head group, and does nothing when parties is empty.
	 */
	public void delFirstTeam() {
		Vector[] temp = this.parties;
		if (temp.length > 0) {
			this.parties = new Vector[temp.length - 1];
			for (int i = 1; i < temp.length; i++)
				this.parties[(i - 1)] = temp[i];
		}
	}

	public void onState(int state) {
		this.state = state;
	}

	public void onType(int type) {
		this.type = type;
	}

	/**
	 * Clears every starting enemy and resets each role. It drops the backdrop, cursor, unit images
	 * and both queues, then clears imageLoaded so the next update runs through step again.
	 */
	public void finish() {
		for (int i = 0; i < this.initialUnits.length; i++) {
			this.initialUnits[i].clearAll();
		}
		this.units = null;
		this.initialUnits = null;

		for (int i = 0; i < this.sprites.length; i++) {
			this.sprites[i].resetAll();
		}
		bg = null;
		this.sprites = null;
		this.parties = null;
		this.actions = null;
		this.allSprite = null;

		releaseCursor();
		RoleSprite.noop();
		BattleUnit.releaseImages();

		this.imageLoaded = false;
	}

	public static void releaseCursor() {
		BattleScene.bar = null;
	}
	public boolean isWon() {
		return this.inResult;
	}

	/**
	 * Keys are read only while a role's command bar is open.
	 */
	public void handleInput() {
		if (this.commanding)
			handleMenuInput();
	}

	/**
	 * Works in three modes. With the submenu open, keys go to subMenu. On the command bar, left
	 * and right move the highlight with wrap, so selected 0 moved left becomes 3, and confirm
	 * opens the chosen command. The third mode is target choice.
	 */
	public void handleMenuInput() {
		if (!this.choosing) {
			if (this.inSub)
				this.subMenu.handleKeys();
			else if (KeyState.consumeKey(32800)) {
				this.selected -= 1;
				if (this.selected < 0)
					this.selected = (COMMAND_NAMES.length - 1);
			} else if (KeyState.consumeKey(65664)) {
				this.selected += 1;
				if (this.selected > COMMAND_NAMES.length - 1) {
					this.selected = 0;
				}
			} else if ((KeyState.consumeKey(131136))
					|| (KeyState.consumeKey(262144))) {
				if (this.selected == 0) {
					this.targetChoices = this.units;
					this.chosenTargets = new BattleUnit[1];
					this.chosenTargets[0] = this.targetChoices[0];
					this.targetIndex = 0;

					this.choosing = true;
					this.usage = 1;
				} else if (this.selected == 1) {
					// Spell list. Each line shows the name with the MP cost parsed from the id,
					// and the description starts on the first entry.
					if (this.currentSprite.getInventoryIds().length > 0) {
						String[] names = new String[this.currentSprite
								.getInventoryIds().length];
						for (int i = 0; i < names.length; i++) {
							names[i] = new StringBuffer()
									.append(this.currentSprite.getInventory()
											.getNames()[i])
									.append("  ")
									.append(Skill
											.parseMpCost(this.currentSprite
													.getInventoryIds()[i]))
									.toString();
						}
						openSubMenu(this.currentSprite.getInventoryIds(), names, 17);

						this.text = Skill
								.lookupText(this.currentSprite.getInventoryIds()[0]);
						this.usage = 2;
					} else {
						this.text = "无";
						BeginMidlet.showProgress("没有魔法", 0, 500);
					}

				} else if (this.selected == 2) {
					// The item list comes from the shared RoleSprite.items and shows each name
					// with its value from getValues.
					if (RoleSprite.items.getKeys().length > 0) {
						String[] names = new String[RoleSprite.items.size()];
						for (int i = 0; i < names.length; i++) {
							names[i] = new StringBuffer()
									.append(RoleSprite.items.getNames()[i])
									.append("  ")
									.append(RoleSprite.items.getValues()[i])
									.toString();
						}
						openSubMenu(RoleSprite.items.getKeys(), names, 17);

						this.text = PhysicRecord.getText(RoleSprite.items
								.getKeys()[0]);
						this.usage = 6;
					} else {
						this.text = "无";
						BeginMidlet.showProgress("没有物品", 0, 500);
					}

				} else if (this.selected == 3) {
					// Escape needs no target choice. The role becomes its own target group and is
					// queued at once with action 8.
					addFirstTeam(this.currentSprite);
					this.currentSprite.enqueueAction(8);
					finishSelection();
				}
			}
		} else {
			// If a single enemy target has died, the selection falls back to the first remaining
			// enemy. targetIndex follows the target into the current enemy list.
			if (this.chosenTargets.length == 1) {
				if (this.chosenTargets[0].getSide() == 2) {
					this.targetChoices = this.units;
					if (this.chosenTargets[0].getState() == 7)
						this.chosenTargets[0] = this.units[0];
					for (int i = 0; i < this.units.length; i++)
						if (this.units[i] == this.chosenTargets[0])
							this.targetIndex = i;
				}
				// Left and right act only while a single target is chosen. A whole-side choice is
				// confirmed as it stands.
				moveTarget();
			}
			// The other key, 524288, leaves target choice but keeps inSub unchanged, so cancelling
			// a spell or item pick returns to its list.
			if ((KeyState.consumeKey(131136)) || (KeyState.consumeKey(262144))) {
				// The target group is added before the actor is queued so both queues keep the
				// same order. chosenId is the id confirmed in the submenu.
				addTeam(this.chosenTargets);
				this.currentSprite.enqueueAction(this.usage);
				if (this.usage == 2)
					this.currentSprite.queueSkill(this.chosenId);
				else if (this.usage == 6) {
					// The item is taken out of RoleSprite.items at confirm time, when the action
					// is queued, not when it plays.
					this.currentSprite.pushEffect(this.chosenId);
					RoleSprite.items.subtract(this.chosenId, 1);
				}
				finishSelection();
			} else if (KeyState.consumeKey(524288))
				this.choosing = false;
		}
	}

	/**
	 * Moves through targetChoices and wraps at both ends.
	 */
	public void moveTarget() {
		// Each move builds a new one-element chosenTargets instead of writing into the existing
		// one, because chosenTargets may be the units or sprites array itself.
		if (KeyState.consumeKey(8200)) {
			this.targetIndex -= 1;
			if (this.targetIndex < 0)
				this.targetIndex = (this.targetChoices.length - 1);
			this.chosenTargets = new BattleUnit[1];
			this.chosenTargets[0] = this.targetChoices[this.targetIndex];
		} else if (KeyState.consumeKey(16896)) {
			this.targetIndex += 1;
			if (this.targetIndex >= this.targetChoices.length)
				this.targetIndex = 0;
			this.chosenTargets = new BattleUnit[1];
			this.chosenTargets[0] = this.targetChoices[this.targetIndex];
		}
	}

	/**
	 * Queues the role. If it is the only queued unit and enemies were created, state 2 starts its
	 * turn. Otherwise it waits behind earlier actors. The command bar then closes.
	 */
	public void finishSelection() {
		queue(this.currentSprite);

		if ((this.actions.size() == 1) && (this.initialUnits.length != 0)) {
			onState(2);
		}
		onMenu(null, false);
	}

	/**
	 * Creates the panel once, with this scene as its listener, so its key events arrive in
	 * onEvent. Each opening clears the item list and rebuilds it.
	 */
	public void openSubMenu(int[] ids, String[] names, int kind) {
		if (this.subMenu == null) {
			this.subMenu = new MenuPanel();
			this.subMenu.setListener(this);
		}
		this.subMenu.clear();
		this.subMenu.buildItemList(ids, names, kind, 3);
		this.inSub = true;
	}

	/**
	 * Ignored unless the submenu is open. Move commands refresh the description for the
	 * highlighted id, command 131136 confirms the pick and 524288 closes the list.
	 */
	public void onEvent(int command, int panel, int id, String text) {
		if (!this.inSub) {
			return;
		}if ((command == 8200) || (command == 16896)) {
			GameUtils.updateItemLayout(this.subMenu, command, panel);
			if (this.usage == 6) {
				this.text = PhysicRecord.getText(id);
			} else if (this.usage == 2)
				this.text = Skill.lookupText(id);
		} else if (command == 131136) {
			if (this.usage == 2) {
				// A spell needs MP at least equal to its cost. Side 2 targets the enemies and side
				// 1 the roles. A target count of 1 selects one target, and anything else selects the
				// whole side.
				int mp = this.currentSprite.getMp();
				int cost = Skill.parseMpCost(id);
				if (mp >= cost) {
					int side = Skill.parseSide(id);
					int count = Skill.parseTargetCount(id);
					this.targetChoices = new BattleUnit[0];
					if (side == 2)
						this.targetChoices = this.units;
					else if (side == 1) {
						this.targetChoices = this.sprites;
					}
					if (count == 1) {
						this.chosenTargets = new BattleUnit[1];
						this.chosenTargets[0] = this.targetChoices[0];
					} else {
						this.chosenTargets = this.targetChoices;
					}
					this.targetIndex = 0;
					this.choosing = true;
				} else {
					BeginMidlet.showProgress("内力不足", 0, 500);
				}
			} else if (this.usage == 6) {
				// Items target the roles. Kind 9 picks every role, and any other kind starts on
				// the first role.
				int kind = PhysicRecord.getKind(id);
				this.targetChoices = this.sprites;
				if (kind == 9)
					this.chosenTargets = this.sprites;
				else {
					this.chosenTargets = new BattleUnit[1];
					this.chosenTargets[0] = this.sprites[0];
				}
				this.targetIndex = 0;
				this.choosing = true;
			}
			// In state 14, a confirm also checks gold against the id's price. The price comes from
			// PhysicRecord when type is 0 and from EquipEntry otherwise. A message appears when
			// gold would fall below 0.
			if (this.state == 14) {
				int price = 0;
				if (this.type == 0) {
					price = PhysicRecord.getPrice(id);
				} else {
					price = EquipEntry.getPrice(id);
				}
				if (RoleSprite.gold - price < 0)
					BeginMidlet.showProgress("金钱不够", 0, 500);
				else {
					String[] options = { "确定", "取消" };

				}
			}

			// Stored even when MP was short. It is read only when a target choice is confirmed.
			this.chosenId = id;
		} else if (command == 524288)
			this.inSub = false;
	}

	/**
	 * Applies the NoteScreen outcome. A result of 1 shows the defeat text and enters state 12. A
	 * result of 2 revives roles in state 7 and levels each one up unless its level equals maxLevel
	 * or bonusCount. It refills hp and mp, empties both queues so pending actions are dropped, and
	 * resumes in state 1. Any other result leaves resultPending as it is.
	 */
	public void resolveBattleResult() {
		byte result = NoteScreen.getNoteState();
		NoteScreen.enabled2 = false;
		if (result == 1) {
			this.msg = new String[1];
			this.nowmsg = ((this.msg.length + 1) / 2);
			this.lastmsg = 0;
			this.msg[0] = "战斗失败";

			this.inResult = false;
			onState(12);
			this.commanding = false;
			resultPending = false;
			this.time = System.currentTimeMillis();
		} else if (result == 2) {
			for (int i = 0; i < this.sprites.length; i++) {
				if (this.sprites[i].getState() == 7)
					this.sprites[i].setState(0);
				if ((this.sprites[i].getLevel() != RoleSprite.maxLevel)
						&& (this.sprites[i].getLevel() != RoleSprite.bonusCount)) {
					this.sprites[i].levelUp();
				}
				this.sprites[i].setHp(this.sprites[i].getMaxHp());
				this.sprites[i].setMp(this.sprites[i].getMaxMp());
			}
			this.parties = new Vector[0];
			for (int i = 0; i < this.parties.length; i++) {
				this.parties[i] = new Vector();
			}
			this.actions = new Vector();

			onState(1);
			onMenu(null, false);
			resultPending = false;
			this.time = System.currentTimeMillis();
		}
	}
}
