package unnamed;

public class SkillEffects {

	SkillEffects() {
	}

	/**
	 * Damage is attack minus defense, at least 1: attack 10 against defense 15 still deals 1.
	 * State 3 keeps the floating number on screen until the state changes.
	 */
	public static void applyDirectDamage(BattleUnit attacker, BattleUnit target) {
		int damage = attacker.getAttack() - target.getDefense();
		if (damage <= 0) {
			damage = 1;
		}

		target.addHp(-damage);
		target.setFloatValue(-damage);
		target.setState(3);
	}

	public static void applySkill(BattleUnit caster, BattleUnit[] targets) {
		// Reads the caster's queued skill, so one must be queued. Null targets are skipped.
		Skill skill = caster.peekSkill();
		int effectType = skill.getEffectType();

		for (int index = 0; index < targets.length; ++index) {
			if (targets[index] != null) {
				int amount;
				switch (effectType) {
				case 1:
					if (targets[index].getState() == 7) {
						continue;
					}

					// Heals a percent of max hp, truncated: maxHp 250 and percent 20 give 50.
					// Units in state 7 are skipped.
					amount = targets[index].getMaxHp() * skill.getPercent() / 100;
					targets[index].setFloatValue(amount);
					targets[index].addHp(amount);
					break;
				case 2:
					// A percent of the caster's attack minus the target's defense, at least 1:
					// attack 40, percent 150 and defense 25 give 35.
					amount = caster.getAttack() * skill.getPercent() / 100 - targets[index].getDefense();
					if (amount <= 0) {
						amount = 1;
					}

					targets[index].setFloatValue(-amount);
					targets[index].addHp(-amount);
					targets[index].setState(3);
					tryApplyEffect(targets[index], skill);
					break;
				case 3:
					// Brings a state-7 unit back to state 0. Hp and mp are restored by the same
					// percent, with no floating number.
					if (targets[index].getState() == 7) {
						targets[index].setState(0);
					}

					amount = targets[index].getMaxHp() * skill.getPercent() / 100;
					int mpAmount = targets[index].getMaxMp() * skill.getPercent() / 100;
					targets[index].addHp(amount);
					targets[index].addMp(mpAmount);
					break;
				case 4:
					tryApplyEffect(targets[index], skill);
					break;
				case 5:
					// Buffs are cleared on every target, state-7 ones included; only the others
					// are refilled to max hp.
					targets[index].reset();
					if (targets[index].getState() == 7) {
						continue;
					}

					targets[index].setHp(targets[index].getMaxHp());
				}
			}
		}

	}

	/**
	 * The skill's buff id picks the stat and its percent the size: base attack 30 and
	 * percent 20 give a buff of 6. Ids 8, 9 and unknown ids change no stat, though tryApplyEffect
	 * still records the buff.
	 */
	private static void applyStatEffect(BattleUnit target, Skill skill) {
		int effect = skill.getBuffId();
		int percent = skill.getPercent();
		switch (effect) {
		case 4:
			target.setAttackBuff(target.getBaseAttack() * percent / 100);
			break;
		case 5:
			target.setAttackDebuff(target.getBaseAttack() * percent / 100);
			break;
		case 6:
			target.setDefenseBuff(target.getBaseDefense() * percent / 100);
			break;
		case 7:
			target.setDefenseDebuff(target.getBaseDefense() * percent / 100);
			break;
		case 8:
		case 9:
		default:
			break;
		case 10:
			target.setSpeedBuff(target.getBaseSpeed() * percent / 100);
			break;
		case 11:
			target.setSpeedDebuff(target.getBaseSpeed() * percent / 100);
		}

	}

	private static void tryApplyEffect(BattleUnit target, Skill skill) {
		// A buff id of 0 means no secondary effect. The roll must be below chance, and the buff
		// lasts maxRounds, which load sets to 3.
		if (skill.getBuffId() != 0) {
			int roll = GameUtils.nextRandom(100);
			if (roll < skill.getChance()) {
				target.addBuff(skill.getBuffId(), skill.getMaxRounds(), skill.getPercent());
				applyStatEffect(target, skill);
			}
		}

	}

	/**
	 * Amounts are percent of the max plus amount: maxHp 200, percent 10 and amount 5 give 25. Effect
	 * types not handled below do nothing.
	 */
	public static void applyFormationBuff(RoleSprite source, RoleSprite[] targets) {
		PhysicRecord record = source.peekEffect();
		int effectType = record.getKind();

		for (int index = 0; index < targets.length; ++index) {
			if (targets[index] != null) {
				int amount;
				switch (effectType) {
				case 0:
					if (targets[index].getState() == 7) {
						continue;
					}

					amount = targets[index].getMaxHp() * record.getPercent() / 100 + record.getAmount();
					targets[index].setFloatValue(amount);
					targets[index].addHp(amount);
					break;
				case 1:
				case 5:
				case 6:
				case 7:
				case 10:
				case 11:
				default:
					break;
				case 2:
					if (targets[index].getState() == 7) {
						continue;
					}

					amount = targets[index].getMaxMp() * record.getPercent() / 100 + record.getAmount();
					targets[index].setFloatValue(amount);
					targets[index].addMp(amount);
					break;
				case 3:
					// Revives state-7 units with amount percent of max mp. Hp by percent is
					// given to every target.
					if (targets[index].getState() == 7) {
						targets[index].setState(0);
						int mpAmount = targets[index].getMaxMp() * record.getAmount() / 100;
						targets[index].addMp(mpAmount);
					}

					amount = targets[index].getMaxHp() * record.getPercent() / 100;
					targets[index].addHp(amount);
					break;
				case 4:
					if (targets[index].getState() == 7) {
						continue;
					}

					amount = targets[index].getMaxHp() * record.getPercent() / 100 + record.getAmount();
					int mpAmount = targets[index].getMaxMp() * record.getPercent() / 100 + record.getAmount();
					targets[index].setFloatValue(amount);
					targets[index].addHp(amount);
					targets[index].addMp(mpAmount);
					break;
				case 8:
					targets[index].reset();
					break;
				case 9:
					if (targets[index].getState() == 7) {
						continue;
					}

					amount = targets[index].getMaxHp() * record.getPercent() / 100 + record.getAmount();
					targets[index].setFloatValue(amount);
					targets[index].addHp(amount);
				}
			}
		}

	}
}
