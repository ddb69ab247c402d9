/*
 * Routes key presses for the party menu screen. It switches on menuPage (1 equipped gear, 2
 * skills, 4 items, gear and cooking, 5 refining, 3 ignores keys), and inside each page on
 * menuState, a small step counter where confirm moves one step deeper and back moves one step out.
 * The choice made at one step is carried to the next in selectedTab, selectedItem and
 * selectedIndex. The popup arrays built at one step are matched by their label text at the next,
 * so each label string must be spelled the same in both places. Inventory changes go straight to
 * the static bags on Game, and the refine options on pages 1 and 4 fill refineSlots,
 * refineSlotLabels, refineRate and dewCount before switching menuPage to 5.
 */
package unnamed;

import basic.BeginMidlet;

// 角色菜单界面：装备、物品、技能详情、祭炼与烹饪
public final class BattleScreen extends BaseScreen implements Drawable {
    // 当前菜单页
    public int menuPage = 0;
    // 当前页内的操作状态
    private int menuState = 0;
    // 队伍中的角色
    public Game[] partyMembers;
    // 当前角色
    public Game currentMember;
    private ListView mainList;
    private ListView subList;
    /**
     * Set to 4, together with refineCounterStart, by each of the four paths that open the refine
     * page from pages 1 and 4; choosing a new item inside page 5 leaves both as they are.
     */
    private int refineCounter;
    private int refineCounterStart;
    public Panel mainPanel;
    public Panel detailPanel;
    public Animation mainAnimation;
    public Animation extraAnimation;
    // 祭炼消耗的仙露数量
    private int dewCount;
    // 祭炼成功率
    private int refineRate;
    // 祭炼界面三栏的显示文字
    private String[] refineSlotLabels = {"装备", "玉石",
            new StringBuffer().append("仙露").append(dewCount = Game.materialBag.getCount(15) > 10 ? 10 : Game.materialBag.getCount(15)).toString()};
    // 被祭炼物品的种类（1 装备，4 玉石）
    private int refineItemKind;
    // 祭炼界面三栏选中的物品
    private int[] refineSlots = {0, 1, 2};
    private boolean busy = false;
    private boolean refreshPending;
    // 祭炼界面当前光标所在栏
    private int refineSlotIndex;
    /**
     * Kind code for each row of the item tab, read with the saved row index selectedIndex. Rows of
     * kind 2 are handled through foodBag and rows of kind 3 through materialBag.
     */
    private int[] itemKinds = new int[0];
    /**
     * Kind code for each row of the gear list. Kind 1 rows are Equipment entries in equipmentBag
     * and kind 4 rows are ItemStats entries in gearBag. The refine page's item picker reads the
     * same array with listIndex.
     */
    private int[] gearKinds = new int[0];
    // 当前标签页
    private int currentTab = -1;
    private boolean finished;
    public boolean active;
    // 已对当前怪物使用道具
    private boolean captureStarted;
    private int[] itemIds;
    // 弹出的操作菜单
    private String[] actionOptions;
    /**
     * Tab saved when a popup opens. Later steps read this copy because the refine paths reset
     * currentTab to 0, so it still picks the right bag and cast after that.
     */
    private int selectedTab;
    /**
     * Value the list gave for the chosen entry. Gear code passes it to the bags' getItemId, get,
     * getName and getLevel. Food, material and skill code uses it directly as the id.
     */
    private int selectedItem;
    /**
     * Row index of the chosen entry on page 4. It is kept apart from selectedItem because
     * itemKinds and gearKinds are indexed by row, not by the entry value.
     */
    private int selectedIndex;
    // 物品页弹出的操作菜单
    private String[] itemActionOptions;
    // 正在显示详情
    private boolean showingDetail;
    /**
     * Raised by the skill page's 升级 option. While it is set, confirm at step 3 does not heal
     * anyone, and back from step 3 clears it.
     */
    private boolean upgradeRequested;
    // 详情文字
    private String detailText;
    public static String[] menuTexts;
    // 使用道具的目标角色
    private Game targetMember;
    /**
     * Raised with effectTimer when an item is applied to a member on page 4; targetMember records
     * who received it.
     */
    private boolean effectPlaying;
    private int effectTimer;
    private long lastTime;

    /**
     * keyCode is the pressed key. The meaning of listIndex and selection depends on the step: at
     * list steps selection is the entry's value and listIndex its row, while at popup steps one of
     * them indexes the option array (selection on pages 1 and 4, listIndex on page 2). Cases end
     * with return when a step is taken; break means the key had no effect at that step.
     */
    public final void handleKey(int keyCode, int listIndex, int selection) {
        switch (this.menuPage) {
            case 1:
                // 返回键
                if (keyCode == 524288) {
                    // Each back press retreats exactly one step, from 3 to 2 or from 2 to 1. Any
                    // other step falls through to the break with nothing changed.
                    if (menuState == 2) {
                        menuState = 1;
                        return;
                    }
                    if (menuState == 3) {
                        menuState = 2;
                        return;
                    }
                    break;
                }
                // 确定键
                if (keyCode == 131136) {
                    // Confirm at step 2 records the tab and entry, then builds the option popup
                    // for that entry and moves to step 3.
                    if (menuState == 2) {
                        menuState = 3;
                        // currentTab chooses both the member slot that is checked (currentTab - 1)
                        // and the bag. Tab 1 reads Equipment from equipmentBag, and every other
                        // tab reads ItemStats from gearBag.
                        selectedTab = currentTab;
                        selectedItem = selection;
                        boolean isEquipped = false;
                        // The entry counts as equipped when the member's slot currentTab - 1 holds
                        // an item whose getId equals selection; for example tab 3 checks
                        // equipped[2]. With no current member or an empty slot, it counts as not
                        // equipped.
                        if (currentMember != null && currentMember.equipped[currentTab - 1] != null
                                && selection == currentMember.equipped[currentTab - 1].getId()) {
                            isEquipped = true;
                        }
                        // Menu rules, the same for both bags. The first option is 卸下 for the
                        // equipped entry and 装上 otherwise. 祭炼 is added when the refine cost is
                        // nonzero. 丢弃 is added only when the discard type is not -1 and the bind
                        // state is not 2. 详情 is always last. An unequipped item with a nonzero
                        // refine cost and a discardable, unbound state therefore gets all four:
                        // 装上, 祭炼, 丢弃, 详情.
                        if (isEquipped) {
                            if (selectedTab == 1) {
                                if (Equipment.getDiscardType(Game.equipmentBag.getItemId(selection)) != -1
                                        && Equipment.getBindState(Game.equipmentBag.getItemId(selection)) != 2) {
                                    if (Equipment.getRefineCost(Game.equipmentBag.getItemId(selection)) == 0) {
                                        actionOptions = new String[]{"卸下", "丢弃", "详情"};
                                    } else {
                                        actionOptions = new String[]{"卸下", "祭炼", "丢弃", "详情"};
                                    }
                                } else if (Equipment.getRefineCost(Game.equipmentBag.getItemId(selection)) == 0) {
                                    actionOptions = new String[]{"卸下", "详情"};
                                } else {
                                    actionOptions = new String[]{"卸下", "祭炼", "详情"};
                                }
                            } else if (ItemStats.getDiscardType(Game.gearBag.getItemId(selection)) != -1
                                    && ItemStats.getBindState(Game.gearBag.getItemId(selection)) != 2) {
                                if (ItemStats.getRefineCost(Game.gearBag.getItemId(selection)) == 0) {
                                    actionOptions = new String[]{"卸下", "丢弃", "详情"};
                                } else {
                                    actionOptions = new String[]{"卸下", "祭炼", "丢弃", "详情"};
                                }
                            } else if (ItemStats.getRefineCost(Game.gearBag.getItemId(selection)) == 0) {
                                actionOptions = new String[]{"卸下", "详情"};
                            } else {
                                actionOptions = new String[]{"卸下", "祭炼", "详情"};
                            }
                        } else if (selectedTab == 1) {
                            if (Equipment.getDiscardType(Game.equipmentBag.getItemId(selection)) != -1
                                    && Equipment.getBindState(Game.equipmentBag.getItemId(selection)) != 2) {
                                if (Equipment.getRefineCost(Game.equipmentBag.getItemId(selection)) == 0) {
                                    actionOptions = new String[]{"装上", "丢弃", "详情"};
                                } else {
                                    actionOptions = new String[]{"装上", "祭炼", "丢弃", "详情"};
                                }
                            } else if (Equipment.getRefineCost(Game.equipmentBag.getItemId(selection)) == 0) {
                                actionOptions = new String[]{"装上", "详情"};
                            } else {
                                actionOptions = new String[]{"装上", "祭炼", "详情"};
                            }
                        } else if (ItemStats.getDiscardType(Game.gearBag.getItemId(selection)) != -1
                                && ItemStats.getBindState(Game.gearBag.getItemId(selection)) != 2) {
                            if (ItemStats.getRefineCost(Game.gearBag.getItemId(selection)) == 0) {
                                actionOptions = new String[]{"装上", "丢弃", "详情"};
                            } else {
                                actionOptions = new String[]{"装上", "祭炼", "丢弃", "详情"};
                            }
                        } else if (ItemStats.getRefineCost(Game.gearBag.getItemId(selection)) == 0) {
                            actionOptions = new String[]{"装上", "详情"};
                        } else {
                            actionOptions = new String[]{"装上", "祭炼", "详情"};
                        }
                        // menuState is already 3 when the popup opens, so the next confirm is read
                        // as a pick from actionOptions.
                        showMenu(actionOptions);
                        return;
                    }
                    if (menuState == 3) {
                        // Options are identified by their label text rather than their position,
                        // because the set and order of options changes with the rules above.
                        if (actionOptions[selection].equals("卸下")) {
                            if (selectedTab == 1) {
                                // Unequip passes the item held in the member's own slot, not the
                                // bag entry, and casts it by tab as above.
                                currentMember.unequip((Equipment) currentMember.equipped[selectedTab - 1]);
                            } else {
                                currentMember.unequip((ItemStats) currentMember.equipped[selectedTab - 1]);
                            }
                            menuState = 1;
                            return;
                        }
                        if (actionOptions[selection].equals("装上")) {
                            if (selectedTab == 1) {
                                // 判断人物等级
                                if (currentMember.getLevel() < Equipment.getRequiredLevel(Game.equipmentBag.getItemId(selectedItem))) {
                                    // A member whose level is below the item's required level gets
                                    // a message. menuState stays at 3 and nothing changes, so
                                    // another option can be picked.
                                    BeginMidlet.showMessage("人物等级不够", 0, 500);
                                    return;
                                }
                                // After a successful equip or unequip the page returns to step 1,
                                // the tab level.
                                currentMember.equip((Equipment) Game.equipmentBag.get(selectedItem));
                            } else {
                                if (currentMember.getLevel() < ItemStats.getRequiredLevel(Game.gearBag.getItemId(selectedItem))) {
                                    BeginMidlet.showMessage("人物等级不够", 0, 500);
                                    return;
                                }
                                currentMember.equip((ItemStats) Game.gearBag.get(selectedItem));
                            }
                            menuState = 1;
                            return;
                        }
                        if (actionOptions[selection].equals("祭炼")) {
                            if (selectedTab == 1) {
                                // 开启祭炼界面，祭炼装备
                                this.menuPage = 5;
                                menuState = 0;
                                refineSlots[0] = selectedItem;
                                refineSlotLabels[0] = Game.equipmentBag.getName(selectedItem);
                                int itemLevel = Game.equipmentBag.getLevel(refineSlots[0]);
                                // With guaranteedRefine the rate is 100, so the dew formula below
                                // asks for 0.
                                if (GameConfig.guaranteedRefine) {
                                    refineRate = 100;
                                } else {
                                    // The rate drops by 4 per item level from 70 and is then
                                    // clamped to 1..50. Level 2 gives 62, capped to 50. Level 10
                                    // gives 30. Level 20 gives -10, raised to 1. Every level up to
                                    // 5 ends at 50.
                                    refineRate = 70 - (itemLevel << 2);
                                    if (refineRate >= 50) {
                                        refineRate = 50;
                                    }
                                    if (refineRate <= 1) {
                                        refineRate = 1;
                                    }
                                }
                                // Dew is derived from the missing chance, then capped by how many
                                // of material 15 the player holds. The divisor is 2, as on the
                                // item page, so a rate of 30 asks for (100 - 30) / 2 = 35. A rate
                                // of 100 asks for 0.
                                dewCount = (100 - refineRate) / 2;
                                // The label shows the count after the cap. For example, a rate of
                                // 30 asks for 35, but holding 12 of material 15 lowers dewCount to
                                // 12 and the label reads 仙露12.
                                refineSlotLabels[2] = new StringBuffer().append("仙露")
                                        .append(dewCount = Game.materialBag.getCount(15) > dewCount ? dewCount : Game.materialBag.getCount(15)).toString();
                                // Kind 1 marks an equipmentBag item in the refine slot, the same
                                // code gearKinds uses for those rows.
                                refineItemKind = 1;
                                // The refine page starts on tab 0, and currentTab is read from
                                // there on; selectedTab still holds the old tab.
                                currentTab = 0;
                                // The counter and its start copy begin equal at 4 on every entry
                                // into the refine page.
                                refineCounter = 4;
                                refineCounterStart = refineCounter;
                                return;
                            }
                            // Tab 5 blocks refining with a message and leaves menuPage and
                            // menuState unchanged.
                            if (selectedTab == 5) {
                                BeginMidlet.showMessage("饰品不能祭炼", 50, 50);
                                return;
                            }
                            // 开启祭炼界面，祭炼玉石
                            this.menuPage = 5;
                            menuState = 0;
                            refineSlots[0] = selectedItem;
                            refineSlotLabels[0] = Game.gearBag.getName(selectedItem);
                            int itemLevel = Game.gearBag.getLevel(refineSlots[0]);
                            if (GameConfig.guaranteedRefine) {
                                refineRate = 100;
                            } else {
                                refineRate = 70 - (itemLevel << 2);
                                if (refineRate >= 50) {
                                    refineRate = 50;
                                }
                                if (refineRate <= 1) {
                                    refineRate = 1;
                                }
                            }
                            // Same derivation as the equipment path: rate 50 asks for 25 dew, rate
                            // 1 asks for 49.
                            dewCount = (100 - refineRate) / 2;
                            refineSlotLabels[2] = new StringBuffer().append("仙露")
                                    .append(dewCount = Game.materialBag.getCount(15) > dewCount ? dewCount : Game.materialBag.getCount(15)).toString();
                            refineItemKind = 4;
                            currentTab = 0;
                            refineCounter = 4;
                            refineCounterStart = refineCounter;
                            return;
                        }
                        if (actionOptions[selection].equals("丢弃")) {
                            if (selectedTab == 1) {
                                // actionOptions[0] shows whether the entry was equipped, because
                                // the popup starts with 卸下 only in that case. An equipped item is
                                // unequipped from the current member before one copy is removed
                                // from the bag.
                                if (actionOptions[0].equals("卸下")) {
                                    currentMember.unequip((Equipment) Game.equipmentBag.get(selectedItem));
                                }
                                Game.equipmentBag.remove(Game.equipmentBag.get(selectedItem), 1);
                            } else {
                                if (actionOptions[0].equals("卸下")) {
                                    currentMember.unequip((ItemStats) Game.gearBag.get(selectedItem));
                                }
                                Game.gearBag.remove(Game.gearBag.get(selectedItem), 1);
                            }
                            menuState = 1;
                            return;
                        }
                        if (actionOptions[selection].equals("详情")) {
                            // Tab 1 fills the text with buildPetDescription and other tabs use
                            // buildItemDescription. menuState then becomes 4, a step this page
                            // gives no key handling.
                            if (selectedTab == 1) {
                                buildPetDescription(selectedItem);
                            } else {
                                buildItemDescription(selectedItem);
                            }
                            menuState = 4;
                            return;
                        }
                    }
                    break;
                }
                // 方向键下或上
                if (keyCode != 8200 && keyCode != 16896 || menuState != 2) {
                    break;
                }
                // Passes the newly highlighted entry's value on, so the shown stat markers follow
                // the cursor.
                updateStatFlags(selection);
                return;
            case 2:
                // Skill page: back moves from 2 to 1, and from 3 to 2.
                if (keyCode == 524288) {
                    if (menuState == 2) {
                        menuState = 1;
                        return;
                    }
                    if (menuState == 3) {
                        // Leaving step 3 clears the detail text and both flags, so the next step 3
                        // starts clean and its confirm can heal again.
                        menuState = 2;
                        showingDetail = false;
                        detailText = null;
                        upgradeRequested = false;
                        return;
                    }
                    break;
                }
                if (keyCode == 131136) {
                    if (menuState == 2) {
                        // On this page the popup pick comes from listIndex, and selectedItem is
                        // read as the skill id.
                        if (actionOptions[listIndex].equals("使用")) {
                            // Only entries whose effect type is "jx" can be used here; any other
                            // type shows a message and stays at step 2.
                            if (DataTable.getEffectType(selectedItem).equals("jx")) {
                                // 需要选择目标角色
                                if (DataTable.getTargetType(selectedItem) == 2) {
                                    menuState = 3;
                                    actionOptions = new String[partyMembers.length];
                                    for (int memberIndex = 0; memberIndex < partyMembers.length; memberIndex++) {
                                        actionOptions[memberIndex] = partyMembers[memberIndex].getName();
                                    }
                                    showMenu(actionOptions);
                                    return;
                                }
                                // Any other target type heals every party member in turn, from
                                // index 0 upwards, at once and moves to step 3.
                                menuState = 3;
                                for (int memberIndex = 0; memberIndex < partyMembers.length; memberIndex++) {
                                    healUnit(memberIndex);
                                }
                                return;
                            }
                            BeginMidlet.showMessage("没有加血的功能,不能使用", 0, 500);
                            return;
                        }
                        if (actionOptions[listIndex].equals("升级")) {
                            menuState = 3;
                            // Choosing 升级 only raises this flag. Back from step 3 clears it.
                            upgradeRequested = true;
                            return;
                        }
                        if (actionOptions[listIndex].equals("详情")) {
                            // Step 3 with showingDetail set keeps the later confirm from healing;
                            // the text is built once here and stored in detailText.
                            menuState = 3;
                            int skillId = selectedItem;
                            showingDetail = true;
                            int level = currentMember.skills.getLevel(skillId);
                            String text;
                            if (skillId == -1) {
                                // An id of -1 gives empty text instead of reading DataTable.
                                text = "";
                            } else {
                                // 未升级过
                                if (level == 0) {
                                    // Level 0 is shown as 1, so every later read of costs[level -
                                    // 1] and levelExp[level - 1] starts at index 0 instead of -1.
                                    level = 1;
                                }
                                String prefix = "";
                                String skillName = DataTable.getName(skillId);
                                int[] levelExp;
                                // A skill with a single level entry shows only its description,
                                // with no level, cost or next-level block.
                                if ((levelExp = DataTable.getLevelExp(skillId)).length == 1) {
                                    text = DataTable.getDescription(skillId);
                                } else {
                                    // A two-part description gets the current level's value placed
                                    // between the parts. With "Deals |damage" and a value of 40,
                                    // the text reads "Deals 40damage".
                                    String[] descParts = Draw.split(DataTable.getDescription(skillId), '|');
                                    String[] costs;
                                    String info;
                                    // With several costs, the cost for the current level is used,
                                    // clamped to the last one: 3 costs at level 5 give costs[2].
                                    // With one cost, that cost is shown at every level.
                                    if ((costs = DataTable.getCosts(skillId)).length > 1) {
                                        String cost;
                                        if (level - 1 > costs.length - 1) {
                                            cost = costs[costs.length - 1];
                                        } else {
                                            cost = costs[level - 1];
                                        }
                                        // When the description has no '|', the full description is
                                        // appended as it is, and no level value is inserted.
                                        if (descParts.length == 1) {
                                            info = new StringBuffer().append(prefix).append(skillName)
                                                    .append(" 当前等级").append(level)
                                                    .append("/n消耗").append(cost).append("灵气/n")
                                                    .append(DataTable.getDescription(skillId)).toString();
                                        } else {
                                            info = new StringBuffer().append(prefix).append(skillName)
                                                    .append(" 当前等级").append(level)
                                                    .append("/n消耗").append(cost).append("灵气/n")
                                                    .append(descParts[0]).append(DataTable.getLevelValue(skillId, level))
                                                    .append(descParts[1]).toString();
                                        }
                                    } else if (descParts.length == 1) {
                                        info = new StringBuffer().append(prefix).append(skillName)
                                                .append(" 当前等级").append(level).append("/n消耗")
                                                .append(costs[0]).append("灵气/n")
                                                .append(DataTable.getDescription(skillId)).toString();
                                    } else {
                                        info = new StringBuffer().append(prefix).append(skillName)
                                                .append(" 当前等级").append(level).append("/n消耗")
                                                .append(costs[0]).append("灵气/n").append(descParts[0])
                                                .append(DataTable.getLevelValue(skillId, level)).append(descParts[1]).toString();
                                    }
                                    // A second block, after a blank line, describes what comes
                                    // next. Which block is chosen depends on where level sits in
                                    // the levelExp table; a level beyond the table's length adds
                                    // nothing.
                                    if (levelExp.length > 1) {
                                        // At the top level, the next block describes the skill
                                        // returned by getNextSkill, or this same skill again when
                                        // there is none.
                                        if (level == levelExp.length) {
                                            // 已满级，显示进阶后的技能
                                            int nextSkill;
                                            // The next skill is shown at level 1, with the
                                            // experience this skill needs at its top level. For a
                                            // 5-entry table at level 5, that is levelExp[4].
                                            if ((nextSkill = DataTable.getNextSkill(skillId)) != -1) {
                                                String nextName = DataTable.getName(nextSkill);
                                                String[] nextDescParts = Draw.split(DataTable.getDescription(nextSkill), '|');
                                                // The cost in this block is this skill's current
                                                // cost, chosen as above. The name, description and
                                                // level-1 value come from the next skill.
                                                if (costs.length > 1) {
                                                    String cost;
                                                    int needExp;
                                                    if (level - 1 > costs.length - 1) {
                                                        cost = costs[costs.length - 1];
                                                        needExp = levelExp[level - 1];
                                                    } else {
                                                        cost = costs[level - 1];
                                                        needExp = levelExp[level - 1];
                                                    }
                                                    if (nextDescParts.length == 1) {
                                                        info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                                .append(" 下一等级").append(1)
                                                                .append("/n升级需要经验")
                                                                .append(needExp).append("/n消耗").append(cost)
                                                                .append("灵气/n").append(DataTable.getDescription(nextSkill)).toString();
                                                    } else {
                                                        info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                                .append(" 下一等级").append(1)
                                                                .append("/n升级需要经验")
                                                                .append(needExp).append("/n消耗").append(cost)
                                                                .append("灵气/n").append(nextDescParts[0])
                                                                .append(DataTable.getLevelValue(nextSkill, 1)).append(nextDescParts[1]).toString();
                                                    }
                                                } else {
                                                    // With a single cost, that cost is shown. The
                                                    // experience index is clamped to the table's end,
                                                    // which at the top level is levelExp[level - 1].
                                                    int needExp;
                                                    if (level - 1 > levelExp.length - 1) {
                                                        needExp = levelExp[levelExp.length - 1];
                                                    } else {
                                                        needExp = levelExp[level - 1];
                                                    }
                                                    if (nextDescParts.length == 1) {
                                                        info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                                .append(" 下一等级").append(1)
                                                                .append("/n升级需要经验")
                                                                .append(needExp).append("/n消耗").append(costs[0])
                                                                .append("灵气/n").append(DataTable.getDescription(nextSkill)).toString();
                                                    } else {
                                                        info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                                .append(" 下一等级").append(1)
                                                                .append("/n升级需要经验")
                                                                .append(needExp).append("/n消耗").append(costs[0])
                                                                .append("灵气/n").append(nextDescParts[0])
                                                                .append(DataTable.getLevelValue(nextSkill, 1)).append(nextDescParts[1]).toString();
                                                    }
                                                }
                                            } else {
                                                // With no next skill, the block names this skill
                                                // again, shown at level + 1 with its level + 1
                                                // value.
                                                String nextName = skillName;
                                                if (costs.length > 1) {
                                                    String cost;
                                                    int needExp;
                                                    if (level - 1 > costs.length - 1) {
                                                        cost = costs[costs.length - 1];
                                                        needExp = levelExp[level - 1];
                                                    } else {
                                                        cost = costs[level - 1];
                                                        needExp = levelExp[level - 1];
                                                    }
                                                    if (descParts.length == 1) {
                                                        info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                                .append(" 下一等级").append(level + 1)
                                                                .append("/n升级需要经验")
                                                                .append(needExp).append("/n消耗").append(cost)
                                                                .append("灵气/n").append(DataTable.getDescription(skillId)).toString();
                                                    } else {
                                                        info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                                .append(" 下一等级").append(level + 1)
                                                                .append("/n升级需要经验")
                                                                .append(needExp).append("/n消耗").append(cost)
                                                                .append("灵气/n").append(descParts[0])
                                                                .append(DataTable.getLevelValue(skillId, level + 1)).append(descParts[1]).toString();
                                                    }
                                                } else {
                                                    int needExp = levelExp[level - 1];
                                                    if (descParts.length == 1) {
                                                        info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                                .append(" 下一等级").append(level + 1)
                                                                .append("/n升级需要经验")
                                                                .append(needExp).append("/n消耗").append(costs[0])
                                                                .append("灵气/n").append(DataTable.getDescription(skillId)).toString();
                                                    } else {
                                                        info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                                .append(" 下一等级").append(level + 1)
                                                                .append("/n升级需要经验")
                                                                .append(needExp).append("/n消耗").append(costs[0])
                                                                .append("灵气/n").append(descParts[0])
                                                                .append(DataTable.getLevelValue(skillId, level + 1)).append(descParts[1]).toString();
                                                    }
                                                }
                                            }
                                        } else if (level != levelExp.length + 1 && level < levelExp.length) {
                                            String nextName = skillName;
                                            if (costs.length > 1) {
                                                String cost;
                                                int needExp;
                                                if (level - 1 > costs.length - 1) {
                                                    cost = costs[costs.length - 1];
                                                    needExp = levelExp[level - 1];
                                                } else {
                                                    cost = costs[level - 1];
                                                    needExp = levelExp[level - 1];
                                                }
                                                if (descParts.length == 1) {
                                                    info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                            .append(" 下一等级").append(level + 1)
                                                            .append("/n升级需要经验").append(needExp)
                                                            .append("/n消耗").append(cost)
                                                            .append("灵气/n").append(DataTable.getDescription(skillId)).toString();
                                                } else {
                                                    info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                            .append(" 下一等级").append(level + 1)
                                                            .append("/n升级需要经验").append(needExp)
                                                            .append("/n消耗").append(cost)
                                                            .append("灵气/n").append(descParts[0])
                                                            .append(DataTable.getLevelValue(skillId, level + 1)).append(descParts[1]).toString();
                                                }
                                            } else {
                                                int needExp = levelExp[level - 1];
                                                if (descParts.length == 1) {
                                                    info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                            .append(" 下一等级").append(level + 1)
                                                            .append("/n升级需要经验").append(needExp)
                                                            .append("/n消耗").append(costs[0])
                                                            .append("灵气/n").append(DataTable.getDescription(skillId)).toString();
                                                } else {
                                                    info = new StringBuffer().append(info).append("/n /n ").append(nextName)
                                                            .append(" 下一等级").append(level + 1)
                                                            .append("/n升级需要经验").append(needExp)
                                                            .append("/n消耗").append(costs[0])
                                                            .append("灵气/n").append(descParts[0])
                                                            .append(DataTable.getLevelValue(skillId, level + 1)).append(descParts[1]).toString();
                                                }
                                            }
                                        }
                                    }
                                    text = info;
                                }
                            }
                            // The built text is kept in detailText until back from step 3 clears
                            // it.
                            detailText = text;
                            return;
                        }
                        break;
                    }
                    // Step 3 heals the chosen member only when neither detail text nor an upgrade
                    // is open. Otherwise confirm does nothing.
                    if (menuState == 3 && !showingDetail && !upgradeRequested) {
                        // selection indexes the member-name popup built when a type-2 item was
                        // used, and matches partyMembers order.
                        healUnit(selection);
                        return;
                    }
                }
                break;
            case 3:
                // Page 3 ignores every key in this method.
                return;
            case 4:
                // 物品界面
                if (keyCode == 524288) {
                    // Back retreats one level: 1 goes to 0, 2 to 1, and 3 to 2. Each check sees
                    // the updated value, but each new value is lower than the next check, so only
                    // one step is taken per press.
                    if (menuState == 1) {
                        menuState = 0;
                    }
                    if (menuState == 2) {
                        menuState = 1;
                    }
                    if (menuState == 3) {
                        menuState = 2;
                        // Leaving step 3 also drops the detail text, so the next popup pick starts
                        // without it.
                        showingDetail = false;
                        detailText = null;
                        return;
                    }
                    break;
                }
                if (keyCode == 131136) {
                    if (menuState == 1) {
                        menuState = 2;
                        selectedTab = currentTab;
                        selectedItem = selection;
                        // The row index is saved separately because the kind arrays are indexed by
                        // row, while selectedItem holds the entry's value.
                        this.selectedIndex = listIndex;
                        if (selectedTab == 0) {
                            // On tab 0, kind 3 is a material and kind 2 is food.
                            if (itemKinds[this.selectedIndex] == 3) {
                                // A material whose type is -1 gets no popup, and the page falls
                                // back to step 1.
                                if (ItemCounts.getType(selectedItem) == -1) {
                                    menuState = 1;
                                    return;
                                }
                                itemActionOptions = new String[]{"丢弃"};
                            } else if (itemKinds[this.selectedIndex] == 2) {
                                int category;
                                // Food of category 3 or more can only be discarded, except
                                // category 11. For example category 5 gives 丢弃 only, while
                                // category 1 or 11 gives 使用 and 丢弃.
                                if ((category = ItemDef.getCategory(selectedItem)) >= 3 && category != 11) {
                                    itemActionOptions = new String[]{"丢弃"};
                                } else {
                                    itemActionOptions = new String[]{"使用", "丢弃"};
                                }
                            }
                        } else if (selectedTab == 1) {
                            // Gear rows follow the page-1 rules, checking gearBag for kind 4 and
                            // equipmentBag for kind 1. The first option is always 装上, because the
                            // member who wears it is chosen at the next step.
                            if (gearKinds[this.selectedIndex] == 4) {
                                if (ItemStats.getDiscardType(Game.gearBag.getItemId(selectedItem)) != -1
                                        && ItemStats.getBindState(Game.gearBag.getItemId(selectedItem)) != 2) {
                                    if (ItemStats.getRefineCost(Game.gearBag.getItemId(selectedItem)) == 0) {
                                        itemActionOptions = new String[]{"装上", "丢弃", "详情"};
                                    } else {
                                        itemActionOptions = new String[]{"装上", "祭炼", "丢弃", "详情"};
                                    }
                                } else if (ItemStats.getRefineCost(Game.gearBag.getItemId(selectedItem)) == 0) {
                                    itemActionOptions = new String[]{"装上", "详情"};
                                } else {
                                    itemActionOptions = new String[]{"装上", "祭炼", "详情"};
                                }
                            } else if (gearKinds[this.selectedIndex] == 1) {
                                if (Equipment.getDiscardType(Game.equipmentBag.getItemId(selectedItem)) != -1
                                        && Equipment.getBindState(Game.equipmentBag.getItemId(selectedItem)) != 2) {
                                    if (Equipment.getRefineCost(Game.equipmentBag.getItemId(selectedItem)) == 0) {
                                        itemActionOptions = new String[]{"装上", "丢弃", "详情"};
                                    } else {
                                        itemActionOptions = new String[]{"装上", "祭炼", "丢弃", "详情"};
                                    }
                                } else if (Equipment.getRefineCost(Game.equipmentBag.getItemId(selectedItem)) == 0) {
                                    itemActionOptions = new String[]{"装上", "详情"};
                                } else {
                                    itemActionOptions = new String[]{"装上", "祭炼", "详情"};
                                }
                            }
                        }
                        // Tab 2 opens no popup. The page stays at step 2, and each further confirm
                        // cooks the saved selectedItem again.
                        if (selectedTab != 2) {
                            showMenu(itemActionOptions);
                            return;
                        }
                        break;
                    }
                    if (menuState == 2) {
                        if (selectedTab == 0) {
                            if (itemActionOptions[selection].equals("使用")) {
                                if (itemKinds[this.selectedIndex] == 2) {
                                    // 只能在遇怪时使用的道具
                                    if (ItemDef.getCategory(selectedItem) == 11) {
                                        // With a monster present, it sets the Encounter flags,
                                        // clears Global.menuOpen and raises captureStarted. This
                                        // method takes nothing from foodBag for this item.
                                        if (Encounter.hasMonster()) {
                                            Encounter.captureMode = true;
                                            Encounter.started = true;
                                            Global.menuOpen = false;
                                            Encounter.paused = false;
                                            captureStarted = true;
                                            return;
                                        }
                                        BeginMidlet.showMessage("当前没有怪，不能使用", 0,
                                                500);
                                        return;
                                    }
                                    // Other food lists each member's status text built from their
                                    // current HP, so the player can pick whom to feed at step 3.
                                    String[] memberLabels = new String[partyMembers.length];
                                    for (int memberIndex = 0; memberIndex < partyMembers.length; memberIndex++) {
                                        memberLabels[memberIndex] = partyMembers[memberIndex].getStatusText(partyMembers[memberIndex].getHp());
                                    }
                                    showMenu(memberLabels);
                                    menuState = 3;
                                    return;
                                }
                                break;
                            }
                            if (itemActionOptions[selection].equals("丢弃")) {
                                // Discard takes one unit by id from foodBag for kind 2, or from
                                // materialBag for kind 3, and goes back to step 0. Other kinds
                                // fall to the break.
                                if (itemKinds[this.selectedIndex] == 2) {
                                    Game.foodBag.remove(selectedItem, 1);
                                    menuState = 0;
                                    return;
                                }
                                if (itemKinds[this.selectedIndex] == 3) {
                                    Game.materialBag.remove(selectedItem, 1);
                                    menuState = 0;
                                    return;
                                }
                            }
                            break;
                        }
                        if (selectedTab == 1) {
                            if (itemActionOptions[selection].equals("装上")) {
                                // Equipping from the bag first asks which member wears the item;
                                // the level check happens at step 3.
                                String[] memberNames = new String[partyMembers.length];
                                for (int memberIndex = 0; memberIndex < partyMembers.length; memberIndex++) {
                                    memberNames[memberIndex] = partyMembers[memberIndex].getName();
                                }
                                showMenu(memberNames);
                                menuState = 3;
                                return;
                            }
                            if (itemActionOptions[selection].equals("祭炼")) {
                                // Refining from the item page follows the same setup as page 1.
                                // Kind 1 rows use equipmentBag and every other row uses gearBag.
                                if (gearKinds[this.selectedIndex] == 1) {
                                    // 开启祭炼界面，祭炼装备
                                    this.menuPage = 5;
                                    menuState = 0;
                                    refineSlots[0] = selectedItem;
                                    refineSlotLabels[0] = Game.equipmentBag.getName(selectedItem);
                                    int itemLevel = Game.equipmentBag.getLevel(refineSlots[0]);
                                    if (GameConfig.guaranteedRefine) {
                                        refineRate = 100;
                                    } else {
                                        refineRate = 70 - (itemLevel << 2);
                                        if (refineRate >= 50) {
                                            refineRate = 50;
                                        }
                                        if (refineRate <= 1) {
                                            refineRate = 1;
                                        }
                                    }
                                    dewCount = (100 - refineRate) / 2;
                                    refineSlotLabels[2] = new StringBuffer().append("仙露")
                                            .append(dewCount = Game.materialBag.getCount(15) > dewCount ? dewCount : Game.materialBag.getCount(15)).toString();
                                    refineItemKind = 1;
                                    currentTab = 0;
                                    refineCounter = 4;
                                    refineCounterStart = refineCounter;
                                    return;
                                }
                                // An item in slot 6 gets the accessory message, and the page stays
                                // as it is.
                                if (ItemStats.getSlot(Game.gearBag.getItemId(selectedItem)) == 6) {
                                    BeginMidlet.showMessage("饰品不能祭炼", 50, 50);
                                    return;
                                }
                                // 开启祭炼界面，祭炼玉石
                                this.menuPage = 5;
                                menuState = 0;
                                refineSlots[0] = selectedItem;
                                refineSlotLabels[0] = Game.gearBag.getName(selectedItem);
                                int itemLevel = Game.gearBag.getLevel(refineSlots[0]);
                                if (GameConfig.guaranteedRefine) {
                                    refineRate = 100;
                                } else {
                                    refineRate = 70 - (itemLevel << 2);
                                    if (refineRate >= 50) {
                                        refineRate = 50;
                                    }
                                    if (refineRate <= 1) {
                                        refineRate = 1;
                                    }
                                }
                                dewCount = (100 - refineRate) / 2;
                                refineSlotLabels[2] = new StringBuffer().append("仙露")
                                        .append(dewCount = Game.materialBag.getCount(15) > dewCount ? dewCount : Game.materialBag.getCount(15)).toString();
                                refineItemKind = 4;
                                currentTab = 0;
                                refineCounter = 4;
                                refineCounterStart = refineCounter;
                                return;
                            }
                            if (itemActionOptions[selection].equals("丢弃")) {
                                if (selectedTab == 1) {
                                    // Before one copy is removed from its bag, every party member
                                    // has unequip called with the item.
                                    if (gearKinds[this.selectedIndex] == 4) {
                                        if (partyMembers != null) {
                                            for (int memberIndex = 0; memberIndex < partyMembers.length; memberIndex++) {
                                                partyMembers[memberIndex].unequip((ItemStats) Game.gearBag.get(selectedItem));
                                            }
                                        }
                                        Game.gearBag.remove(Game.gearBag.get(selectedItem), 1);
                                    } else {
                                        if (partyMembers != null) {
                                            for (int memberIndex = 0; memberIndex < partyMembers.length; memberIndex++) {
                                                partyMembers[memberIndex].unequip((Equipment) Game.equipmentBag.get(selectedItem));
                                            }
                                        }
                                        Game.equipmentBag.remove(Game.equipmentBag.get(selectedItem), 1);
                                    }
                                    menuState = 0;
                                    return;
                                }
                                break;
                            }
                            if (itemActionOptions[selection].equals("详情")) {
                                menuState = 3;
                                // Kind 4 rows use buildItemDescription and other rows use
                                // buildPetDescription. menuState 3 then keeps confirm from
                                // equipping while showingDetail is set.
                                if (gearKinds[this.selectedIndex] == 4) {
                                    buildItemDescription(selectedItem);
                                    return;
                                }
                                buildPetDescription(selectedItem);
                                return;
                            }
                            break;
                        }
                        if (selectedTab == 2) {
                            // 烹饪：配方格式为 "材料x数量,材料x数量"
                            String[] recipeParts = Draw.split(ItemDef.getRecipe(selectedItem), ',');
                            // Every material is checked before any is removed, so a failed check
                            // leaves the bag untouched. With recipe "3x2,7x1", holding two of
                            // material 3 but none of material 7 reports that 7 is missing, and
                            // nothing is consumed.
                            int[] materialIds = new int[recipeParts.length];
                            int[] amounts = new int[recipeParts.length];
                            for (int partIndex = 0; partIndex < recipeParts.length; partIndex++) {
                                int[] pair = Draw.toIntArray(Draw.split(recipeParts[partIndex], 'x'));
                                materialIds[partIndex] = pair[0];
                                amounts[partIndex] = pair[1];
                                if (!Game.materialBag.contains(materialIds[partIndex])) {
                                    BeginMidlet.showMessage(new StringBuffer().append("烹饪失败,没有")
                                            .append(ItemCounts.getName(materialIds[partIndex])).toString(), 50, 50);
                                    return;
                                }
                                if (Game.materialBag.getCount(materialIds[partIndex]) < amounts[partIndex]) {
                                    BeginMidlet.showMessage(new StringBuffer().append("烹饪失败,")
                                            .append(ItemCounts.getName(materialIds[partIndex])).append("不够").append(amounts[partIndex]).toString(),
                                            50, 50);
                                    return;
                                }
                            }
                            // 扣除材料
                            for (int partIndex = 0; partIndex < recipeParts.length; partIndex++) {
                                Game.materialBag.remove(materialIds[partIndex], amounts[partIndex]);
                            }
                            Game.foodBag.add(selectedItem, 1);
                            BeginMidlet.showMessage("烹饪成功", 50, 50);
                            return;
                        }
                        break;
                    }
                    // Step 3 confirm picks a member from the popup. It is skipped while details
                    // are shown.
                    if (menuState == 3 && !showingDetail) {
                        if (selectedTab == 0) {
                            // The item is applied to the chosen member, and that member is
                            // recorded with the effect timer armed at 10. menuState moves to 4,
                            // which has no confirm handling on this page.
                            effectTimer = 10;
                            partyMembers[selection].applyItem(selectedItem);
                            targetMember = partyMembers[selection];
                            effectPlaying = true;
                            menuState = 4;
                            return;
                        }
                        if (selectedTab == 1) {
                            if (gearKinds[this.selectedIndex] == 4) {
                                // 判断等级
                                if (partyMembers[selection].getLevel() < ItemStats.getRequiredLevel(Game.gearBag.getItemId(selectedItem))) {
                                    BeginMidlet.showMessage(new StringBuffer().append(partyMembers[selection].getName())
                                            .append("等级不够").append(ItemStats.getRequiredLevel(Game.gearBag.getItemId(selectedItem)))
                                            .append("级").toString(), 50, 50);
                                    return;
                                }
                                partyMembers[selection].equip((ItemStats) Game.gearBag.get(selectedItem));
                            } else if (gearKinds[this.selectedIndex] == 2) {
                                // A kind 2 row takes one unit from foodBag instead of equipping
                                // anything.
                                Game.foodBag.remove(selectedItem, 1);
                            } else {
                                // 判断等级
                                if (partyMembers[selection].getLevel() < Equipment.getRequiredLevel(Game.equipmentBag.getItemId(selectedItem))) {
                                    BeginMidlet.showMessage(new StringBuffer().append(partyMembers[selection].getName())
                                            .append("等级不够").append(Equipment.getRequiredLevel(Game.equipmentBag.getItemId(selectedItem)))
                                            .append("级").toString(), 50, 50);
                                    return;
                                }
                                partyMembers[selection].equip((Equipment) Game.equipmentBag.get(selectedItem));
                            }
                            // After a successful equip, the page returns to step 0.
                            menuState = 0;
                            return;
                        }
                    }
                }
                break;
            case 5:
                // 祭炼界面
                if (keyCode == 131136) {
                    if (menuState == 0) {
                        // Slots 0 and 1 open a picker at step 1; confirm on slot 2, the dew slot,
                        // does nothing here.
                        if (refineSlotIndex < 2) {
                            menuState = 1;
                            return;
                        }
                        break;
                    }
                    if (menuState == 1) {
                        if (refineSlotIndex == 0) {
                            // Picking a new item for slot 0 recomputes the rate, the dew and
                            // refineItemKind, as on entry. gearKinds[listIndex] set to 1 selects
                            // equipmentBag, and any other kind selects gearBag.
                            if (gearKinds[listIndex] == 1) {
                                refineSlotLabels[0] = Game.equipmentBag.getName(selection);
                                int itemLevel = Game.equipmentBag.getLevel(selection);
                                if (GameConfig.guaranteedRefine) {
                                    refineRate = 100;
                                } else {
                                    refineRate = 70 - (itemLevel << 2);
                                    if (refineRate >= 50) {
                                        refineRate = 50;
                                    }
                                    if (refineRate <= 1) {
                                        refineRate = 1;
                                    }
                                }
                                dewCount = (100 - refineRate) / 2;
                                refineSlotLabels[2] = new StringBuffer().append("仙露")
                                        .append(dewCount = Game.materialBag.getCount(15) > dewCount ? dewCount : Game.materialBag.getCount(15)).toString();
                                refineItemKind = 1;
                            } else {
                                refineSlotLabels[0] = Game.gearBag.getName(selection);
                                int itemLevel = Game.gearBag.getLevel(selection);
                                if (GameConfig.guaranteedRefine) {
                                    refineRate = 100;
                                } else {
                                    refineRate = 70 - (itemLevel << 2);
                                    if (refineRate >= 50) {
                                        refineRate = 50;
                                    }
                                    if (refineRate <= 1) {
                                        refineRate = 1;
                                    }
                                }
                                dewCount = (100 - refineRate) / 2;
                                refineSlotLabels[2] = new StringBuffer().append("仙露")
                                        .append(dewCount = Game.materialBag.getCount(15) > dewCount ? dewCount : Game.materialBag.getCount(15)).toString();
                                refineItemKind = 4;
                            }
                            // The slot's value is stored only after its label, rate and dew have
                            // been refreshed from the same selection.
                            refineSlots[0] = selection;
                        } else if (refineSlotIndex == 1) {
                            // Slot 1 takes its label from ItemCounts by the selected value, and
                            // stores that value as the gem.
                            refineSlotLabels[1] = ItemCounts.getName(selection);
                            refineSlots[1] = selection;
                        }
                        // Either pick closes the picker and returns to slot navigation at step 0.
                        menuState = 0;
                        return;
                    }
                    break;
                }
                // Back only closes the picker. At step 0, back leaves page 5 unchanged in this
                // method.
                if (keyCode == 524288 && menuState == 1) {
                    menuState = 0;
                }
                break;
            default:
                break;
        }
    }
}
