/*
 * update() is the per-frame input handler for a tabbed menu screen. While dirty is true, left and
 * right keys move a tab index, and confirm enters a page whose number, held in cursor, is that
 * index plus one. Each page from 1 to 7 is a small state machine driven by mode and by the row
 * index selected. A page steps down into row menus, pop-up lists and yes/no confirms, and each
 * back key climbs one level. The pages share focusIndex, yesSelected, cost and the two list views,
 * so a field set on one page can still hold its value when another page is entered. The equipment
 * page (1) builds per-slot recipe lists, the skill page (2) spends gold and experience on
 * upgrades, the refine page (5) charges gold for a build, the save page (6) saves, loads and sets
 * volume, and page 7 restarts the game.
 */
package unnamed;

import basic.BeginMidlet;

/**
 * All screen state lives in instance fields that update() reads and changes in place, apart from
 * the static phase, which is set to 2 when the tab changes, when a page is entered and while page
 * 3 scrolls.
 */
public final class BattleScreen extends BaseCanvas implements Drawable {

    /**
     * Selects the page branch in update(). 0 and any value above 7 fall to the default branch, so
     * no page handles keys. The tab bar sets it to the tab index plus one.
     */
    public int cursor = 0;   // 光标
    /**
     * Sub-state inside the current page. Its meaning differs by page: on page 1, 0 is the party
     * list, 1 the seven-row slot menu, 2 the craft list, 3 the detail panel and 4 the detail text.
     */
    private int mode = 0;
    /**
     * Indexed by selected in mode 0 of pages 1 and 2. It must hold at least one unit there,
     * because wrapping sets selected to length - 1 and confirm reads party[selected].
     */
    public Game[] party;
    /**
     * Unit whose slots or skills the page works on. Page 1 sets it on confirm, and page 2 also
     * moves it along with the highlight.
     */
    public Game currentUnit;
    /**
     * Built lazily by page 1's slot confirm and refilled each time. A tab change or leaving page 4
     * or 5 sets it to null, so the next use creates a new one.
     */
    private ListView craftMenu;
    private ListView detailPanel;
    /**
     * Tab index, kept within 0 to menuLabels.length - 1 by wrapping at both ends.
     */
    private int activeRows;
    /**
     * Tab index saved when a page is entered. Each page's back key copies it into activeRows
     * before handing focus back to the tab bar.
     */
    private int lastRows;
    public Panel frame;
    public Panel footerView;
    public Animation itemSprite;
    private Animation furnaceSprite;
    public Animation frame2;
    public Animation actorSprite;
    /**
     * Amount passed to updateGauge on page 5. It starts from the field initializer's draw and is
     * kept between 0 and a randomly drawn cap in mode 1.
     */
    private int dewAmount;
    private int count;
    /**
     * Set once page 5's start row passes its checks. It makes mode 2 show the gold confirm rather
     * than only waiting for back.
     */
    private boolean buildPending=false;
    private int gauge;

    /**
     * One draw, capped at 10, sets the starting dew amount as a side effect of building this
     * label. Field initializers run before the constructor body, so dewAmount is already set when
     * the constructor runs.
     */
    private String[] menuLabels2={"装备","玉石","仙露"+(dewAmount=Math.min(Game.rng.nextInt(15),10))};
    /**
     * Chooses which table's cap page 5 checks before a build: 4 checks itemRecipes against
     * maxCraftCount, and 1 checks weaponRecipes against maxLevel.
     */
    private int mode2;
    /**
     * Only index 0 is read here, as the recipe id whose bonus page 5 compares with its cap.
     */
    private int[] craftSelection={0,1,2};
    private boolean busy=false;
    private boolean animating;
    private int extraCount;
    private int[] counts = new int[0];
    private int[] counts2 = new int[0];
    /**
     * Row index in the list that has focus. It is -1 while the tab bar has focus and 0 on entering
     * a page.
     */
    private int selected = -1;

    /**
     * Set to -2 on every tab change.
     */
    private int lastSelected = -2;
    /**
     * Row remembered when a page steps down a level, and restored into selected by the back key.
     */
    private int focusIndex;
    /**
     * Save-page slot. It is -1 in mode 0, 0 to 2 on the save and load rows, and 0 to 3 on the
     * volume row.
     */
    private int archiveSlot = -1;
    /**
     * Set when page 1 builds its craft list. In mode 1 of pages 4 and 5, when it is false, mode
     * drops back to 0 on the same frame.
     */
    private boolean dirty2;
    /**
     * Zeroed by the tab bar and by a paid build on page 5. It is set to 5 on each row move in page
     * 1's slot menu.
     */
    private int blinkTimer = 0;
    private boolean active;

    /**
     * Yes/no choice of the confirm dialogs. Left and right each flip it, and every exit from a
     * dialog clears it, so the next dialog opens on the false choice.
     */
    private boolean yesSelected;
    /**
     * Gold price of the pending upgrade or build. It is subtracted from Game.gold and then zeroed,
     * so a second confirm cannot charge it twice.
     */
    private int cost;
    /**
     * True while the tab bar has focus. Every page branch except page 7 checks it first and does
     * nothing while it holds.
     */
    public boolean dirty;
    /**
     * Set only by the back key on the tab bar.
     */
    private boolean closing;
    /**
     * Once a load on page 6 sets it, every later call to update() returns at once.
     */
    private boolean archiveLoading;

    private byte blinkPhase;
    private byte blinkCounter;
    private int hoverIndex;
    public int originX;
    public int originY;
    public int panelWidth;
    public int height;
    /**
     * Static, so its value is shared by every instance. update() writes only the value 2 into it.
     */
    public static byte phase;
    private int[] counts3;
    private int[] statChanged;
    private String[] options;
    /**
     * On page 2 it stores the skill row whose option menu is open. Page 4's mode 2 shows the build
     * confirm only when it equals 2.
     */
    private int category;
    /**
     * Skill id acted on by page 2. The value -1 makes confirm fall back to mode 1 with no menu.
     */
    private int itemIndex;
    private int cursorFrame;
    private String[] actionMenu;
    /**
     * Page 2, mode 3: true while detail text is shown, and back returns to mode 2.
     */
    private boolean detailOpen;
    /**
     * Page 2, mode 3: true while the upgrade yes/no confirm is shown.
     */
    private boolean upgrading;
    private String detailText;
    public static String[] menuNames;
    public static int[] expTable;
    /**
     * Its length bounds the tab index. It must be set before the first update(), since the
     * constructor leaves it null.
     */
    public String[] menuLabels;
    public int panelWidth2;
    public int panelHeight;
    private Game detailHero;
    private boolean forgeActive;
    private int animTicks;
    private String[] labelBuffer;
    private int bufferedCount;
    private long lastTick;

    /**
     * Fills only the six-slot arrays and the panel flags. update() reads party and menuLabels,
     * which stay null here, so the code that owns the screen must set them before update() runs.
     */
    public BattleScreen() {
        String[] blanks = {"", "", ""};
        counts3 = new int[]{0, 0, 0, 0, 0, 0};
        // Each of the six slots starts at -1.
        statChanged = new int[]{-1, -1, -1, -1, -1, -1};
        actionMenu = new String[0];
        detailOpen = false;
        upgrading = false;
        panelWidth2 = 0;
        panelHeight = 0;
        forgeActive = false;
        // Starts the tick count at 10.
        animTicks = 10;
    }

    // key masks: 131136 confirm, 524288 back, 8200/16896 up/down, 32800/65664 left/right
    public final void update() {
        // The load started on page 6 has control of the screen from then on, so no keys are read.
        if (archiveLoading) {
            return;
        }
        // tab bar: left/right switch the page, confirm enters it
        if (dirty) {
            // self is only an alias of this. The branches read and write fields through it.
            BattleScreen self = this;
            // Confirm enters the page for the current tab. lastRows saves the tab for the page's
            // back key, and selected 0 puts focus on the first row.
            if (Input.pressed(131136)) {
                self.lastRows = self.activeRows;
                self.dirty = false;
                self.selected = 0;
                phase = 2;
                // The page reads keys from the next frame, so this confirm does not also act on
                // its first row.
                self.blinkTimer = 0;
                return;
            } else if (Input.pressed(32800)) {
                self.activeRows--;
                if (self.activeRows < 0) {
                    self.activeRows = self.menuLabels.length - 1;
                }

                // Pages are numbered from 1, so tab 0 opens page 1.
                self.cursor = self.activeRows + 1;
                // Dropping the list makes the next page that needs it build a new one, rather than
                // showing the old tab's items.
                self.craftMenu = null;
                self.lastSelected = -2;
                phase = 2;
            } else if (Input.pressed(65664)) {
                self.activeRows++;
                if (self.activeRows > self.menuLabels.length - 1) {
                    self.activeRows = 0;
                }

                self.cursor = self.activeRows + 1;
                self.craftMenu = null;
                self.lastSelected = -2;
                phase = 2;
            } else if (Input.pressed(524288)) {
                self.closing = true;
            }

            // Cleared on every frame the tab bar handles without a confirm, whether or not a key
            // was pressed.
            self.blinkTimer = 0;
        }

        // Each case checks dirty before reading keys. A back key inside a page sets dirty, and the
        // tab bar takes the keys from the next frame on.
        switch (this.cursor) {
            default:
                break;

            // Equipment page. Mode 0 picks a party member, mode 1 is a seven-row slot menu (rows 0
            // to 6), and rows 1 to 5 open a list of recipes for that slot.
            case 1:
                BattleScreen self = this;
                if (dirty) {
                    break;
                }

                if (self.mode == 0) {
                    if (Input.pressed(131136)) {
                        self.mode = 1;
                        // The chosen unit is held for the slot menu. Its list index goes into
                        // focusIndex so back returns to the same row.
                        self.currentUnit = self.party[self.selected];
                        self.focusIndex = self.selected;
                        self.selected = 0;
                    } else if (Input.pressed(8200)) {
                        self.selected--;
                        if (self.selected < 0) {
                            self.selected = self.party.length - 1;
                        }

                        // The sprite advances one step on each move, and only if it has been set.
                        if (self.itemSprite != null) {
                            self.itemSprite.advance(1);
                        }
                    } else if (Input.pressed(16896)) {
                        self.selected++;
                        if (self.selected > self.party.length - 1) {
                            self.selected = 0;
                        }

                        if (self.itemSprite != null) {
                            self.itemSprite.advance(1);
                        }
                    } else if (Input.pressed(524288)) {
                        self.activeRows = self.lastRows;
                        self.dirty = true;
                        self.selected = -1;
                    }
                } else if (self.mode == 1) {
                    // mode becomes 2 before the row checks. Rows 0 and 6 reset it to stay on the
                    // menu.
                    if (Input.pressed(131136)) {
                        self.mode = 2;
                        if (self.selected == 0) {
                            self.mode = 1;
                            break;
                        }

                        if (self.selected == 6) {
                            self.mode = 1;
                            self.selected = 0;
                            break;
                        }

                        // The slot row is copied first, because the branches below test this copy
                        // while the list is being filled.
                        int focusNow = self.selected;
                        // The list sits at the right of the panel, 7 pixels in from its right edge
                        // and 21 below its top. It is 10 pixels narrower than the computed width
                        // and 120 high, with rows of 17.
                        final int panelWidth = DrawUtil.heightFor(299);
                        final int listX = self.originX + self.panelWidth - panelWidth - 7;
                        final int listY = self.originY + 21;
                        final int menuWidth = panelWidth - 10;
                        if (self.currentUnit == null) {
                            break;
                        }

                        // Created only on first use. The screen registers itself as the list's
                        // listener.
                        if (self.craftMenu == null) {
                            self.craftMenu = new ListView();
                            self.craftMenu.setListener(self);
                        }

                        // Marks that a craft list has been built. Pages 4 and 5 read this before
                        // using craftMenu.
                        self.dirty2 = true;
                        self.craftMenu.clearItems();
                        self.craftMenu.scrollMode = 2;
                        self.craftMenu.hasTitle = false;
                        self.craftMenu.setColor(2052717);
                        // The scroll bar is 6 wide and 113 high, placed 26 pixels in from the
                        // panel's right edge and 3 below the list's top.
                        self.craftMenu.setScrollArea(self.originX + self.panelWidth - 26, listY + 3, 6, 113, 2136745, 1668995);
                        self.craftMenu.setLayout(10, 10, 8, 10, 20, true);
                        ColorScheme.setColors(15440646, 3570063, 0);

                        // Recipe ids are collected one at a time with Draw.append. When nothing
                        // matches, the array stays at length 0.
                        int[] ids = new int[0];
                        String[] bonus = null;
                        // Row 1 lists weapon recipes whose key equals the unit id mod 101. A unit
                        // with id 305 gives 305 % 101 = 2, so only recipes with key 2 are listed.
                        if (focusNow == 1) {
                            int[] weaponRecipeIds = Game.weaponRecipes.ids;

                            for (int i = 0; i < weaponRecipeIds.length; i++) {
                                if (self.currentUnit.id() % 101 == Equipment.keyOf(Game.weaponRecipes.code(weaponRecipeIds[i]))) {
                                    // A recipe is left out when some other party member, one with
                                    // a different id, already has it in slot 0. The current unit's
                                    // own equipped recipe stays listed.
                                    boolean duplicate = false;
                                    if (self.party != null) {
                                        for (int partyIdx = 0; partyIdx < self.party.length; partyIdx++) {
                                            if (self.currentUnit.id() != self.party[partyIdx].id() && self.party[partyIdx].equipment()[0] != null && self.party[partyIdx].equipment()[0].id() == weaponRecipeIds[i]) {
                                                duplicate = true;
                                            }
                                        }
                                    }

                                    if (!duplicate) {
                                        ids = Draw.append(ids, weaponRecipeIds[i]);
                                    }
                                }
                            }

                            // Each label is built from the recipe's bonus. A bonus of 3 on label X
                            // gives "+3 X", and a bonus of 0 or less gives X alone.
                            bonus = new String[ids.length];

                            for (int i = 0; i < bonus.length; i++) {
                                int recipeBonus;
                                if ((recipeBonus = Game.weaponRecipes.bonus(ids[i])) > 0) {
                                    bonus[i] = "+" + recipeBonus + " " + Game.weaponRecipes.label(ids[i]);
                                } else {
                                    bonus[i] = Game.weaponRecipes.label(ids[i]);
                                }
                            }
                        } else if (focusNow == 2) {
                            int[] equipIds = Game.itemRecipes.ids;
                            for (int i = 0; i < equipIds.length; i++) {
                                if (ItemStats.category(Game.itemRecipes.code(equipIds[i])) == 3
                                        && self.currentUnit.canEquip(Game.itemRecipes.code(equipIds[i]))) {
                                    boolean duplicate = false;
                                    if (self.party != null) {
                                        for (int partyIdx = 0; partyIdx < self.party.length; partyIdx++) {
                                            if (self.currentUnit.id() != self.party[partyIdx].id()
                                                    && self.party[partyIdx].equipment()[1] != null
                                                    && self.party[partyIdx].equipment()[1].id() == equipIds[i]) {
                                                duplicate = true;
                                            }
                                        }
                                    }

                                    if (!duplicate) {
                                        ids = Draw.append(ids, equipIds[i]);
                                    }
                                }
                            }

                            bonus = new String[ids.length];

                            for (int i = 0; i < bonus.length; i++) {
                                int recipeBonus;
                                if ((recipeBonus = Game.itemRecipes.bonus(ids[i])) > 0) {
                                    bonus[i] = "+" + recipeBonus + " " + Game.itemRecipes.label(ids[i]);
                                } else {
                                    bonus[i] = Game.itemRecipes.label(ids[i]);
                                }
                            }
                        } else if (focusNow == 3) {
                            int[] equipIds = Game.itemRecipes.ids;
                            for (int i = 0; i < equipIds.length; i++) {
                                if (ItemStats.category(Game.itemRecipes.code(equipIds[i])) == 4
                                        && self.currentUnit.canEquip(Game.itemRecipes.code(equipIds[i]))) {
                                    boolean duplicate = false;
                                    if (self.party != null) {
                                        for (int partyIdx = 0; partyIdx < self.party.length; partyIdx++) {
                                            if (self.currentUnit.id() != self.party[partyIdx].id()
                                                    && self.party[partyIdx].equipment()[2] != null
                                                    && self.party[partyIdx].equipment()[2].id() == equipIds[i]) {
                                                duplicate = true;
                                            }
                                        }
                                    }

                                    if (!duplicate) {
                                        ids = Draw.append(ids, equipIds[i]);
                                    }
                                }
                            }

                            bonus = new String[ids.length];

                            for (int i = 0; i < bonus.length; i++) {
                                int recipeBonus;
                                if ((recipeBonus = Game.itemRecipes.bonus(ids[i])) > 0) {
                                    bonus[i] = "+" + recipeBonus + " " + Game.itemRecipes.label(ids[i]);
                                } else {
                                    bonus[i] = Game.itemRecipes.label(ids[i]);
                                }
                            }
                        } else if (focusNow == 4) {
                            int[] equipIds = Game.itemRecipes.ids;
                            for (int i = 0; i < equipIds.length; i++) {
                                if (ItemStats.category(Game.itemRecipes.code(equipIds[i])) == 5
                                        && self.currentUnit.canEquip(Game.itemRecipes.code(equipIds[i]))) {
                                    boolean duplicate = false;
                                    if (self.party != null) {
                                        for (int partyIdx = 0; partyIdx < self.party.length; partyIdx++) {
                                            if (self.currentUnit.id() != self.party[partyIdx].id()
                                                    && self.party[partyIdx].equipment()[3] != null
                                                    && self.party[partyIdx].equipment()[3].id() == equipIds[i]) {
                                                duplicate = true;
                                            }
                                        }
                                    }

                                    if (!duplicate) {
                                        ids = Draw.append(ids, equipIds[i]);
                                    }
                                }
                            }

                            bonus = new String[ids.length];

                            for (int i = 0; i < bonus.length; i++) {
                                int recipeBonus;
                                if ((recipeBonus = Game.itemRecipes.bonus(ids[i])) > 0) {
                                    bonus[i] = "+" + recipeBonus + " " + Game.itemRecipes.label(ids[i]);
                                } else {
                                    bonus[i] = Game.itemRecipes.label(ids[i]);
                                }
                            }
                        } else if (focusNow == 5) {
                            int[] equipIds = Game.itemRecipes.ids;
                            for (int i = 0; i < equipIds.length; i++) {
                                if (ItemStats.category(Game.itemRecipes.code(equipIds[i])) == 6
                                        && self.currentUnit.canEquip(Game.itemRecipes.code(equipIds[i]))) {
                                    boolean duplicate = false;
                                    if (self.party != null) {
                                        for (int partyIdx = 0; partyIdx < self.party.length; partyIdx++) {
                                            if (self.currentUnit.id() != self.party[partyIdx].id()
                                                    && self.party[partyIdx].equipment()[4] != null
                                                    && self.party[partyIdx].equipment()[4].id() == equipIds[i]) {
                                                duplicate = true;
                                            }
                                        }
                                    }

                                    if (!duplicate) {
                                        ids = Draw.append(ids, equipIds[i]);
                                    }
                                }
                            }

                            bonus = new String[ids.length];

                            for (int i = 0; i < bonus.length; i++) {
                                int recipeBonus;
                                if ((recipeBonus = Game.itemRecipes.bonus(ids[i])) > 0) {
                                    bonus[i] = "+" + recipeBonus + " " + Game.itemRecipes.label(ids[i]);
                                } else {
                                    bonus[i] = Game.itemRecipes.label(ids[i]);
                                }
                            }
                        }

                        // With nothing to list, mode goes back to 1, so the slot menu stays open
                        // and no empty list is shown.
                        if (ids.length == 0) {
                            self.mode = 1;
                            break;
                        }

                        // updateStatFlags is called with ids[0], which is safe here because the
                        // empty case has already returned.
                        self.craftMenu.setItems(ids, bonus, listX, listY, menuWidth, 120, 17);
                        self.updateStatFlags(ids[0]);
                        break;
                    }

                    // Up and down wrap over the seven rows, 0 to 6. Up from 0 gives 6 and down
                    // from 6 gives 0.
                    if (Input.pressed(8200)) {
                        self.selected--;
                        if (self.selected < 0) {
                            self.selected = 6;
                        }

                        self.blinkTimer = 5;
                        break;
                    }

                    if (Input.pressed(16896)) {
                        self.selected++;
                        if (self.selected > 6) {
                            self.selected = 0;
                        }

                        self.blinkTimer = 5;
                        break;
                    }

                    // Back returns to the party list with the unit that was chosen still
                    // highlighted.
                    if (Input.pressed(524288)) {
                        self.selected = self.focusIndex;
                        self.mode = 0;
                    }
                } else if (self.mode == 2) {
                    if (self.selected != 0 && self.craftMenu != null) {
                        self.craftMenu.handleInput();
                    }
                } else if (self.mode == 3) {
                    if (self.selected != 0 && self.detailPanel != null) {
                        self.detailPanel.handleInput();
                    }
                } else if (self.mode == 4) {
                    if (Input.pressed(524288)) {
                        self.detailText = null;
                        self.detailOpen = false;
                        self.mode = 3;
                    }
                }
                break;

            // Skill page. Unlike page 1, each move in mode 0 also updates currentUnit, so the unit
            // shown follows the highlight.
            case 2:
                self = this;
                if (dirty) {
                    break;
                }

                if (self.mode == 0) {
                    if (Input.pressed(131136)) {
                        self.mode = 1;
                        self.currentUnit = self.party[self.selected];
                        self.focusIndex = self.selected;
                        self.selected = 0;
                    } else if (Input.pressed(8200)) {
                        self.selected--;
                        if (self.selected < 0) {
                            self.selected = self.party.length - 1;
                        }

                        self.currentUnit = self.party[self.selected];
                        if (self.itemSprite != null) {
                            self.itemSprite.advance(1);
                        }
                    } else if (Input.pressed(16896)) {
                        self.selected++;
                        if (self.selected > self.party.length - 1) {
                            self.selected = 0;
                        }

                        self.currentUnit = self.party[self.selected];
                        if (self.itemSprite != null) {
                            self.itemSprite.advance(1);
                        }
                    } else if (Input.pressed(524288)) {
                        self.activeRows = self.lastRows;
                        self.dirty = true;
                        self.selected = -1;
                        self.mode = 0;
                    }
                } else if (self.mode == 1) {
                    // Mode is set to 2 first. The row 3 and empty-item cases put it back to 1.
                    if (Input.pressed(131136)) {
                        self.mode = 2;
                        // Row 3 flips the unit's state between 1 and 0 using 1 - state. From 1
                        // this happens only when skillsA is non-empty, and from any other state
                        // only when skillsB is non-empty.
                        if (self.selected == 3) {
                            if (self.currentUnit.state() == 1) {
                                if (self.currentUnit.skillsA().length != 0) {
                                    self.currentUnit.setState(1 - self.currentUnit.state());
                                }
                            } else if (self.currentUnit.skillsB().length != 0) {
                                self.currentUnit.setState(1 - self.currentUnit.state());
                            }

                            self.mode = 1;
                            break;
                        }

                        if (self.itemIndex == -1) {
                            self.mode = 1;
                            break;
                        }

                        // The option list depends on the skill. Type "jx" adds "使用" as the first
                        // option, and a table with one level entry leaves out "升级", so "详情" is
                        // always the last option.
                        if (DataTable.typeOf(self.itemIndex).equals("jx")) {
                            if (DataTable.levels(self.itemIndex).length == 1) {
                                self.options = new String[]{"使用", "详情"};
                            } else {
                                self.options = new String[]{"使用", "升级", "详情"};
                            }
                        } else if (DataTable.levels(self.itemIndex).length == 1) {
                            self.options = new String[]{"详情"};
                        } else {
                            self.options = new String[]{"升级", "详情"};
                        }

                        // The row is stored in category after the menu is shown, for later steps
                        // to read.
                        self.showMenu(self.options);
                        self.category = self.selected;
                        break;
                    }

                    // Back returns to the unit list on the unit that was chosen before.
                    if (Input.pressed(524288)) {
                        self.mode = 0;
                        self.selected = self.focusIndex;
                        break;
                    }

                    // Up and down wrap over the four rows, 0 to 3.
                    if (Input.pressed(8200)) {
                        self.selected--;
                        if (self.selected < 0) {
                            self.selected = 3;
                        }
                    } else if (Input.pressed(16896)) {
                        self.selected++;
                        if (self.selected > 3) {
                            self.selected = 0;
                        }
                    }
                } else if (self.mode == 2) {
                    if (self.detailPanel != null) {
                        self.detailPanel.handleInput();
                    }
                } else if (self.mode == 3) {
                    if (self.detailOpen) {
                        if (Input.pressed(524288)) {
                            self.detailOpen = false;
                            self.detailText = null;
                            self.mode = 2;
                        }
                    } else if (self.upgrading) {
                        if (Input.pressed(131136)) {
                            // Choosing no closes the confirm and returns to the option list.
                            if (!self.yesSelected) {
                                self.yesSelected = false;
                                self.upgrading = false;
                                self.mode = 2;
                                break;
                            }

                            // Not enough gold: the confirm closes and nothing is charged. Message
                            // code 2 is sent only when SMS is enabled.
                            if (Game.gold < self.cost) {
                                self.yesSelected = false;
                                self.upgrading = false;
                                self.mode = 2;
                                BeginMidlet.showMessage("没有达到升级所需银两", 50, 50);
                                if (BeginMidlet.smsEnabled) {
                                    BeginMidlet.messenger().sendSms("/gamess/message.s", 2);
                                }
                                break;
                            }

                            // The dialog flags are cleared and mode is set to 1 before the level
                            // checks, so each early break below lands on the skill rows.
                            self.yesSelected = false;
                            self.upgrading = false;
                            self.mode = 1;
                            int skillId = self.itemIndex;
                            // levelCount is the length of the skill's per-level experience table.
                            int currentLevel = self.currentUnit.skills.levelOf(skillId);
                            int levelCount = DataTable.levels(skillId).length;
                            // A level at or above levelCount + 1 counts as maxed. With 3 entries,
                            // level 4 stops here.
                            if (currentLevel >= levelCount + 1) {
                                BeginMidlet.showMessage("升级已到极限", 50, 50);
                                break;
                            }

                            // Level 0 ends without a message or any charge.
                            if (currentLevel == 0) {
                                break;
                            }

                            int[] levelCosts = DataTable.levels(skillId);
                            // A table holding a single 0 marks a skill that has no upgrades.
                            if (levelCosts.length == 1 && levelCosts[0] == 0) {
                                BeginMidlet.showMessage("技能没有升级的功能", 50, 50);
                                break;
                            }

                            // Keeps the index below in range: with 3 entries, level 5 would read
                            // entry 2.
                            if (currentLevel > levelCosts.length) {
                                currentLevel = levelCosts.length;
                            }

                            int experienceNeeded;
                            // The experience needed comes from entry level - 1. With the table
                            // {100, 200, 300}, level 2 needs 200. Message code 3 is sent only when
                            // SMS is enabled.
                            if ((experienceNeeded = levelCosts[currentLevel - 1]) > Game.experience) {
                                BeginMidlet.showMessage("没有达到升级所需经验", 50, 50);
                                self.mode = 1;
                                if (BeginMidlet.smsEnabled) {
                                    BeginMidlet.messenger().sendSms("/gamess/message.s", 3);
                                }
                                break;
                            }

                            // Gold is taken only once every check above has passed.
                            Game.gold -= self.cost;
                            self.cost = 0;
                            Game.experience -= experienceNeeded;
                            // This is true when the current level equals levelCount. If a next
                            // skill exists, the old skill is set to level 1 and the next skill is
                            // added at level 1. Otherwise the level is raised by one.
                            if (currentLevel + 1 == levelCount + 1) {
                                if (DataTable.nextSkill(skillId) != -1) {
                                    self.currentUnit.skills.setLevel(skillId, 1);
                                    int nextSkill = DataTable.nextSkill(skillId);
                                    self.currentUnit.skills.add(nextSkill, 1);
                                    BeginMidlet.showMessage("技能" + DataTable.skillName(skillId) + "升级到" + "技能" + DataTable.skillName(nextSkill), 50, 50);
                                    self.mode = 1;
                                } else {
                                    self.currentUnit.skills.raise(skillId, 1);
                                    BeginMidlet.showMessage("技能" + DataTable.skillName(skillId) + "升级到" + (currentLevel + 1), 50, 50);
                                }
                            } else {
                                self.currentUnit.skills.raise(skillId, 1);
                                BeginMidlet.showMessage("技能" + DataTable.skillName(skillId) + "升级到" + (currentLevel + 1), 50, 50);
                            }
                        } else if (Input.pressed(524288)) {
                            self.upgrading = false;
                            self.mode = 2;
                            self.yesSelected = false;
                        } else if (Input.pressed(32800)) {
                            if (self.yesSelected) {
                                self.yesSelected = false;
                            } else {
                                self.yesSelected = true;
                            }
                        } else if (Input.pressed(65664)) {
                            if (self.yesSelected) {
                                self.yesSelected = false;
                            } else {
                                self.yesSelected = true;
                            }
                        }
                    } else if (self.detailPanel != null) {
                        self.detailPanel.handleInput();
                    }
                }
                break;

            // Scroll page. It uses held rather than pressed, so holding down for 10 frames adds 40
            // to Draw.scrollOffset.
            case 3: {
                self = this;
                if (dirty) {
                    break;
                }

                if (Input.pressed(524288)) {
                    self.activeRows = self.lastRows;
                    self.dirty = true;
                    self.selected = -1;
                } else if (Input.held(16896)) {
                    Draw.scrollOffset += 4;
                    phase = 2;
                    Encounter.battleActive = true;
                } else if (Input.held(8200)) {
                    Draw.scrollOffset -= 4;
                    phase = 2;
                    Encounter.battleActive = true;
                }
                break;
            }

            // Forge page. Mode 0 has three rows, 0 to 2, and confirm only stores the row and steps
            // into mode 1.
            case 4: {
                self = this;
                if (dirty) {
                    break;
                }

                if (self.mode == 0) {
                    if (Input.pressed(131136)) {
                        self.focusIndex = self.selected;
                        self.mode = 1;
                    } else {
                        if (Input.pressed(8200)) {
                            self.selected--;
                            if (self.selected < 0) {
                                self.selected = 2;
                            }

                            if (self.itemSprite != null) {
                                self.itemSprite.advance(1);
                            }
                            break;
                        }

                        if (Input.pressed(16896)) {
                            self.selected++;
                            if (self.selected > 2) {
                                self.selected = 0;
                            }

                            if (self.itemSprite != null) {
                                self.itemSprite.advance(1);
                            }
                            break;
                        }

                        if (Input.pressed(524288)) {
                            self.activeRows = self.lastRows;
                            self.dirty = true;
                            self.selected = -1;
                            // Leaving this page drops both list views, so they are rebuilt when
                            // the page is next used.
                            self.detailPanel = null;
                            self.craftMenu = null;
                        }
                    }
                } else if (self.mode == 1) {
                    // Without a craft list built by page 1, mode drops back to 0 on the same frame
                    // that keys go to the list.
                    if (!self.dirty2) {
                        self.mode = 0;
                    }

                    if (self.craftMenu != null) {
                        self.craftMenu.handleInput();
                    }
                } else if (self.mode == 2) {
                    // With category 2, mode 2 is a yes/no confirm, and yes calls beginCrafting.
                    // Any other category hands the keys to the detail panel.
                    if (self.category == 2) {
                        if (Input.pressed(131136)) {
                            if (self.yesSelected) {
                                self.beginCrafting();
                            } else {
                                self.yesSelected = false;
                                self.mode = 1;
                            }
                        } else if (Input.pressed(524288)) {
                            self.mode = 1;
                            self.yesSelected = false;
                        } else if (Input.pressed(32800)) {
                            if (self.yesSelected) {
                                self.yesSelected = false;
                            } else {
                                self.yesSelected = true;
                            }
                        } else if (Input.pressed(65664)) {
                            if (self.yesSelected) {
                                self.yesSelected = false;
                            } else {
                                self.yesSelected = true;
                            }
                        }
                    } else if (self.detailPanel != null) {
                        self.detailPanel.handleInput();
                    }
                } else if (self.mode == 3) {
                    if (self.detailPanel != null) {
                        self.detailPanel.handleInput();
                    }
                } else if (self.mode == 4 && (Input.pressed(524288) || Input.pressed(131136))) {
                    self.forgeActive = false;
                    self.detailHero = null;
                    self.mode = 0;
                }
                break;
            }

            // Refine page. Mode 0 has rows 0 to 3, and row 3 starts a build once a weapon and a
            // jade are chosen.
            case 5: {
                self = this;
                if (dirty) {
                    break;
                }

                if (self.mode == 0) {
                    // The gauge is updated with dewAmount on every mode 0 frame, before any key is
                    // read.
                    self.updateGauge(self.dewAmount);
                    if (Input.pressed(131136)) {
                        int choice = self.selected;
                        if (choice == 3) {
                            // A label still holding its default text, "装备" for row 0 or "玉石" for
                            // row 1, means nothing has been chosen for that slot.
                            if (self.menuLabels2[0].equals("装备")) {
                                self.animating = false;
                                BeginMidlet.showMessage("没有选择祭炼的武器", 50, 50);
                                break;
                            }

                            if (self.menuLabels2[1].equals("玉石")) {
                                self.animating = false;
                                BeginMidlet.showMessage("没有选择祭炼的玉石", 50, 50);
                                break;
                            }

                            // The build is refused when the chosen recipe's bonus has reached its
                            // cap. Which table is checked depends on mode2, 4 or 1. Any other
                            // mode2 value skips the check.
                            if (self.mode2 == 4) {
                                if (Game.itemRecipes.bonus(self.craftSelection[0]) >= ItemStats.maxCraftCount(Game.itemRecipes.code(self.craftSelection[0]))) {
                                    self.animating = false;
                                    BeginMidlet.showMessage("已经打造到最高次数", 50, 50);
                                    break;
                                }
                            } else if (self.mode2 == 1 && Game.weaponRecipes.bonus(self.craftSelection[0]) >= Equipment.maxLevel(Game.weaponRecipes.code(self.craftSelection[0]))) {
                                self.animating = false;
                                BeginMidlet.showMessage("已经打造到最高次数", 50, 50);
                                break;
                            }

                            // Nothing is charged yet. Mode 2 asks for the gold confirm first.
                            self.buildPending = true;
                            self.mode = 2;
                            break;
                        }

                        // Decides whether confirm on rows 0 to 2 opens mode 1. The first chain is
                        // run before the row 2 draw. With dirty2 false, row 0 still showing "装备"
                        // stays in mode 0. A zero draw, a 1 in 15 chance, keeps row 2 in mode 0
                        // even when dirty2 is true.
                        boolean shouldReturnToMenu = true;
                        if (self.dirty2) {
                            shouldReturnToMenu = true;
                        } else if (choice == 0 && self.menuLabels2[0].equals("装备")) {
                            shouldReturnToMenu = false;
                        } else if (choice == 1 && self.menuLabels2[1].equals("玉石")) {
                            shouldReturnToMenu = false;
                        }

                        if (choice == 2 && Game.rng.nextInt(15) == 0) {
                            shouldReturnToMenu = false;
                        }

                        if (shouldReturnToMenu) {
                            self.mode = 1;
                        }
                    } else if (Input.pressed(8200)) {
                        self.selected--;
                        if (self.selected < 0) {
                            self.selected = 3;
                        }
                    } else if (Input.pressed(16896)) {
                        self.selected++;
                        if (self.selected > 3) {
                            self.selected = 0;
                        }
                    } else if (Input.pressed(524288)) {
                        self.activeRows = self.lastRows;
                        self.dirty = true;
                        self.selected = -1;
                        self.craftMenu = null;
                    }
                } else if (self.mode == 1) {
                    if (self.selected == 2) {
                        // Up raises dew by one but caps it at the smaller of a draw from 0 to 14
                        // and (100 - count) / 5. With count 40 the second term is 12, so a draw of
                        // 8 caps it at 8. The comparison and the assignment each draw their own
                        // number.
                        if (Input.pressed(8200)) {
                            self.dewAmount++;
                            if (self.dewAmount > Math.min(Game.rng.nextInt(15), (100 - self.count) / 5)) {
                                self.dewAmount = Math.min(Game.rng.nextInt(15), (100 - self.count) / 5);
                            }
                        } else if (Input.pressed(16896)) {
                            self.dewAmount--;
                            if (self.dewAmount < 0) {
                                self.dewAmount = 0;
                            }
                        } else if (Input.pressed(524288)) {
                            self.mode = 0;
                        }

                        // The gauge follows the new amount on the same frame.
                        self.updateGauge(self.dewAmount);
                    } else {
                        // The other rows hand keys to the craft list, falling back to mode 0 when
                        // no list has been built.
                        if (!self.dirty2) {
                            self.mode = 0;
                        }

                        if (self.craftMenu != null) {
                            self.craftMenu.handleInput();
                        }
                    }
                } else if (self.mode == 2) {
                    if (self.buildPending) {
                        if (Input.pressed(131136)) {
                            if (self.yesSelected) {
                                // Gold is checked again at payment time. When short, the build is
                                // cancelled and page 5 returns to mode 0.
                                if (Game.gold < self.cost) {
                                    self.yesSelected = false;
                                    self.buildPending = false;
                                    self.animating = false;
                                    self.mode = 0;
                                    BeginMidlet.showMessage("没有达到升级所需的银两", 50, 50);
                                    if (BeginMidlet.smsEnabled) {
                                        BeginMidlet.messenger().sendSms("/gamess/message.s", 2);
                                    }
                                } else {
                                    // Payment starts the animation. Mode stays 2, and from then on
                                    // only back leaves, returning to mode 1.
                                    Game.gold -= self.cost;
                                    self.cost = 0;
                                    self.yesSelected = false;
                                    self.buildPending = false;
                                    self.animating = true;
                                    self.blinkTimer = 0;
                                }
                            } else {
                                self.yesSelected = false;
                                self.buildPending = false;
                                self.animating = false;
                                self.mode = 0;
                            }
                        } else if (Input.pressed(524288)) {
                            self.buildPending = false;
                            self.mode = 0;
                            self.yesSelected = false;
                        } else if (Input.pressed(32800)) {
                            if (self.yesSelected) {
                                self.yesSelected = false;
                            } else {
                                self.yesSelected = true;
                            }
                        } else if (Input.pressed(65664)) {
                            if (self.yesSelected) {
                                self.yesSelected = false;
                            } else {
                                self.yesSelected = true;
                            }
                        }
                    } else if (Input.pressed(524288)) {
                        self.mode = 1;
                    }
                }
                break;
            }

            // Save page. Rows 0 and 1 are save and load, each choosing among slots 0 to 2. Row 3
            // sets volume, and row 2 only cycles the slot.
            case 6: {
                self = this;
                if (dirty) {
                    break;
                }

                if (self.mode == 0) {
                    if (Input.pressed(131136)) {
                        self.mode = 1;
                        if (self.selected == 3) {
                            // Row 3 starts its slot from the frame counter divided by 30, kept
                            // within its top value 3. Every other row starts at slot 0.
                            self.archiveSlot = Math.min(Metrics.frameCounter / 30, 3);
                        } else {
                            self.archiveSlot = 0;
                        }
                    } else if (Input.pressed(8200)) {
                        self.selected--;
                        if (self.selected < 0) {
                            self.selected = 3;
                        }
                    } else if (Input.pressed(16896)) {
                        self.selected++;
                        if (self.selected > 3) {
                            self.selected = 0;
                        }
                    } else if (Input.pressed(524288)) {
                        self.activeRows = self.lastRows;
                        self.dirty = true;
                        self.selected = -1;
                    }
                } else if (self.mode == 1) {
                    // Rows 0 to 2 all cycle the slot over 0 to 2, wrapping at both ends.
                    if (self.selected == 0) {
                        if (Input.pressed(8200)) {
                            self.archiveSlot--;
                            if (self.archiveSlot < 0) {
                                self.archiveSlot = 2;
                            }
                        } else if (Input.pressed(16896)) {
                            self.archiveSlot++;
                            if (self.archiveSlot > 2) {
                                self.archiveSlot = 0;
                            }
                        }
                    } else if (self.selected == 1) {
                        if (Input.pressed(8200)) {
                            self.archiveSlot--;
                            if (self.archiveSlot < 0) {
                                self.archiveSlot = 2;
                            }
                        } else if (Input.pressed(16896)) {
                            self.archiveSlot++;
                            if (self.archiveSlot > 2) {
                                self.archiveSlot = 0;
                            }
                        }
                    } else if (self.selected == 2) {
                        if (Input.pressed(8200)) {
                            self.archiveSlot--;
                            if (self.archiveSlot < 0) {
                                self.archiveSlot = 2;
                            }
                        } else if (Input.pressed(16896)) {
                            self.archiveSlot++;
                            if (self.archiveSlot > 2) {
                                self.archiveSlot = 0;
                            }
                        }
                    } else if (self.selected == 3) {
                        if (Input.pressed(65664)) {
                            self.archiveSlot++;
                            if (self.archiveSlot > 3) {
                                self.archiveSlot = 3;
                            }

                            if (self.archiveSlot == 3) {
                                Metrics.setVolume(100);
                            } else {
                                Metrics.setVolume(self.archiveSlot * 30);
                            }
                        } else if (Input.pressed(32800)) {
                            self.archiveSlot--;
                            if (self.archiveSlot < 0) {
                                self.archiveSlot = 0;
                            }

                            if (self.archiveSlot == 3) {
                                Metrics.setVolume(100);
                            } else {
                                Metrics.setVolume(self.archiveSlot * 30);
                            }
                        }
                    }

                    // Mode is set to 2 first. Save and the empty-slot case put it back to 1, and a
                    // load leaves it at 2.
                    if (Input.pressed(131136)) {
                        self.mode = 2;
                        if (self.selected == 0) {
                            // Keeps the slot within 0 to 2 before it is used.
                            if (self.archiveSlot >= 3) {
                                self.archiveSlot = 0;
                            }

                            // After saving, mode returns to 1, so the slot list stays open.
                            Game2.saveSlot(self.archiveSlot);
                            BeginMidlet.showMessage("存档成功", 0, 500);
                            self.mode = 1;
                            break;
                        }

                        if (self.selected == 1) {
                            if (self.archiveSlot >= 3) {
                                self.archiveSlot = 0;
                            }

                            // A slot whose name is an empty string is not loaded, and the list
                            // stays open.
                            if (Game2.saveNames[self.archiveSlot].equals("")) {
                                self.archiveLoading = false;
                                self.mode = 1;
                                break;
                            }

                            // A load sets archiveLoading, so every later call to update() returns
                            // at the top.
                            Encounter.battleActive = false;
                            Game2.loadFlag = 0;
                            self.archiveLoading = true;
                            Metrics.setMusic(true);
                            DrawUtil.resetScreen();
                        }
                    } else if (Input.pressed(524288)) {
                        self.mode = 0;
                        self.archiveSlot = -1;
                    }
                } else if (self.mode == 2 && Input.pressed(524288)) {
                    self.mode = 1;
                }
                break;
            }

            // Quit page. It does not check dirty. The mask 262144, not among those listed above,
            // runs the full reset and returns, so nothing else in update() runs on that frame.
            case 7:
                self = this;
                if (mode == 0) {
                    if (Input.pressed(262144)) {
                        Encounter.clear();
                        if (BeginMidlet.activeScreen != null) {
                            BeginMidlet.activeScreen.close();
                        }

                        // cursor 0 falls to the default branch and activeRows 0 selects the first
                        // tab, so no page handles keys after the restart.
                        self.cursor = 0;
                        self.activeRows = 0;
                        Encounter.encounterPending = false;
                        DrawUtil.resetScreen();
                        Encounter.battleActive = false;
                        BeginMidlet.restart();
                        BeginMidlet.messenger().reset();
                        return;
                    }

                    // Back hands focus to the tab bar, as on the other pages.
                    if (Input.pressed(524288)) {
                        self.activeRows = self.lastRows;
                        self.dirty = true;
                        self.selected = -1;
                    }
                }
                break;
        }

    }

}
