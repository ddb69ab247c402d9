/*
 * Draws a three-row category panel and, in mode 0, builds a scrolling ItemList from the shared
 * hero inventories for the selected row. Row 0 lists consumables plus materials, row 1 lists
 * weapons and armor no hero has equipped, and row 2 lists recipes filtered by item type. The list
 * is rebuilt only when selectedIndex differs from builtIndex, and the dirty flag decides whether
 * it is rendered on a given call. Other modes dim the list and pass drawing to a confirm dialog,
 * scroll window, text frame or detail panel. Mode 4 with forgeActive shows a hero's HP and MP bars
 * easing from stored previous values, with each call to drawItems advancing that animation by one
 * step.
 */
package unnamed;

import basic.BeginMidlet;

/**
 * Implements ActionListener so it can register itself as the listener of craftMenu when that list
 * is first created.
 */
public final class BattleScreen extends BaseScreen implements ActionListener {
    public int cursor = 0;
    /**
     * Chooses what drawItems shows: 0 is the active list, 2 and 3 open dialogs, and 4 the forge
     * overlay; any nonzero value dims the list and clears its title.
     */
    private int mode = 0;
    public Hero[] heroes;
    public Hero currentUnit;
    private ItemList craftMenu;
    private ItemList detailPanel;
    public RectPainter frame;
    public Animation animation;
    public Animation animation2;
    public Animation idleAnim;
    private int count;
    private boolean pending = false;
    private int startTick;
    private boolean briefingDone;
    /**
     * Category code for each entry of the row-0 list, kept in the same order as its ids: 2 for
     * items, then 3 for materials.
     */
    private int[] itemCategories = new int[0];
    /**
     * Category code for each entry of the row-1 list, in the same order as its ids: 1 for weapons,
     * then 4 for armor.
     */
    private int[] equipCategories = new int[0];
    /**
     * Highlighted category row; 0 to 2 are drawn, and -1 means none and draws no highlight or
     * animation.
     */
    private int selectedIndex = -1;
    /**
     * Row whose contents craftMenu currently holds; -2 matches neither a row nor -1, so it forces
     * a rebuild.
     */
    private int builtIndex = -2;
    /**
     * True only while craftMenu holds a non-empty list; while false the list is not rendered.
     */
    private boolean dirty;
    private boolean busy;
    public int originX;
    public int originY;
    public int panelW;
    public int panelH;
    public static byte screenState;
    private int subMode;
    private int pendingIndex;
    private boolean detailOpen;
    private String detailText;
    public int viewWidth;
    public int viewHeight;
    private Hero detailHero;
    private boolean forgeActive;
    /**
     * Steps left in the HP/MP bar animation; it is set to -1 once the finishing step has run.
     */
    private int animTicks;
    private long lastTick;

    private void drawItems() {
        int dlgFrame = Draw2.imageWidth(303);
        int dlgH = Draw2.imageHeight(303);
        int nameW = Draw2.imageWidth(299);
        int slotH = Draw2.imageHeight(317);
        int slotW = Draw2.imageWidth(317);
        // Splits the panel height less a 20-pixel margin into three equal rows; for example,
        // panelH 200 gives rows 60 high.
        int areaH = (panelH - 20) / 3;
        // Right-aligns the row labels, leaving room for the description box width and a 15-pixel
        // margin.
        int baseX = originX + panelW - 15 - nameW - dlgFrame;
        int baseY = originY + (areaH - dlgH) / 2 + 5;
        // The highlight is two stacked copies of the same image, placed at the selected row's
        // offset.
        if (selectedIndex >= 0 && mode >= 0 && selectedIndex < 3) {
            Draw2.drawImage(316, baseX - 4, baseY + selectedIndex * areaH - 5 + 2, 20);
            Draw2.drawImage(316, baseX - 4, baseY + selectedIndex * areaH - 5 + 2 + Draw2.imageHeight(316), 20);
        }
        Draw2.drawImage(303, baseX, baseY + 5, 20);
        Draw2.drawImage(302, baseX, baseY + areaH + 5, 20);
        Draw2.drawImage(301, baseX - 2, baseY + (areaH << 1) + 5, 20);
        // Sprite sheet 325 holds six equal columns: the rows use columns 3 to 5, and the forge
        // overlay uses columns 0 to 2.
        int iconW = Draw2.imageWidth(325) / 6;
        for (int row = 0; row < 3; row++) {
            Draw2.drawImage(317, originX + 15, baseY + areaH * row - 5, 20);
            // The second slot piece sits directly below the first and is drawn with transform
            // argument 1.
            Draw2.drawImageTransformed(317, originX + 15, baseY + areaH * row + slotH - 5, 20, 1, 2000);
            Draw2.drawImage(318, originX + 15, baseY + areaH * row + (slotH << 1) - 14 - 5, 20);
            Draw2.drawRegion(325, originX + 15 + (slotW - 17) / 2, baseY + areaH * row + (dlgH - 39) / 2 + 5,
                    iconW * (row + 3), 0, iconW, 39, 20);
        }
        // Uses the same height formula as listH in the rebuild, so the box and the list line up.
        int boxH = viewHeight / 3 + viewHeight / 20 - 2;
        Draw2.drawBox((byte) 1, originX + panelW - nameW - 7, originY + 21, nameW - 10, boxH, true, 0, 2052717, 2000);

        if (mode == 0) {
            // rebuild the list only when the selected category has changed
            if (builtIndex != selectedIndex) {
                // Records the row before building, so later calls skip this block until the
                // selection or mode changes.
                builtIndex = selectedIndex;
                int index = selectedIndex;
                int listX = originX + panelW / 2 - 12;
                int listY = originY + Screen.height / 11 - 4;
                int listW = viewWidth / 3 + viewWidth / 11;
                int listH = viewHeight / 3 + viewHeight / 20 - 2;
                int descW = Draw2.imageWidth(299);
                // The list is created lazily once, then reset and reused on every rebuild.
                if (craftMenu == null) {
                    craftMenu = new ItemList();
                    craftMenu.setListener(this);
                }
                dirty = true;
                craftMenu.reset();
                craftMenu.layout = 2;
                craftMenu.setScrollBar(originX + panelW - 26, originY + 21, 6, listH, 2136745, 1668995);
                craftMenu.setMargins(10, 10, 1, 1, 20, false);
                Draw.setColors(15440646, 3570063, 0);
                String[] names = null;
                String[] descriptions = null;
                int[] ids = null;
                // Uses <= 0 so that no selection (-1) also shows the consumables.
                if (index <= 0) {
                    int[] materialIds = Hero.materials.ids;
                    String[] materialNames = new String[materialIds.length];
                    itemCategories = new int[materialIds.length];
                    for (int k = 0; k < materialNames.length; k++) {
                        // Each label is the name followed by " x" and the held count.
                        materialNames[k] = new StringBuffer().append(MaterialData.getName(materialIds[k])).append(" x")
                                .append(Hero.materials.countOf(materialIds[k])).toString();
                        itemCategories[k] = 3;
                    }
                    String[] materialDescs = new String[materialIds.length];
                    for (int k = 0; k < materialDescs.length; k++) {
                        materialDescs[k] = MaterialData.getDescription(materialIds[k]);
                    }
                    int[] itemIds = Hero.items.ids;
                    String[] itemNames = new String[itemIds.length];
                    int[] categories = new int[itemIds.length];
                    for (int k = 0; k < itemIds.length; k++) {
                        categories[k] = 2;
                        itemNames[k] = new StringBuffer().append(ItemData.getName(itemIds[k])).append(" x")
                                .append(Hero.items.countOf(itemIds[k])).toString();
                    }
                    String[] itemDescs = new String[itemIds.length];
                    for (int k = 0; k < itemDescs.length; k++) {
                        itemDescs[k] = ItemData.getDescription(itemIds[k]);
                    }
                    // Items come before materials in ids, and the categories are joined in the
                    // same order, so every index lines up across ids, names, descriptions and
                    // itemCategories.
                    ids = Util.concatInts(itemIds, materialIds);
                    itemCategories = Util.concatInts(categories, itemCategories);
                    names = Util.concatStrings(itemNames, materialNames);
                    descriptions = Util.concatStrings(itemDescs, materialDescs);
                } else if (index == 1) {
                    // weapons not equipped by any hero
                    int[] weaponIds = new int[0];
                    int[] allWeapons = Hero.weapons.ids;
                    for (int k = 0; k < allWeapons.length; k++) {
                        int id = allWeapons[k];
                        if (heroes != null) {
                            for (int h = 0; h < heroes.length; h++) {
                                // Equipment slot 0 holds the weapon; the id is dropped if any hero
                                // has it equipped, and the loop still checks the remaining heroes.
                                if (heroes[h].getEquipment()[0] != null
                                        && heroes[h].getEquipment()[0].getId() == allWeapons[k]) {
                                    id = -1;
                                }
                            }
                        }
                        if (id != -1) {
                            weaponIds = Util.append(weaponIds, id);
                        }
                    }
                    String[] weaponNames = new String[weaponIds.length];
                    equipCategories = new int[weaponIds.length];
                    for (int k = 0; k < weaponNames.length; k++) {
                        int level;
                        // Weapons with a level above 0 are labelled "+level name"; the others show
                        // only the name.
                        if ((level = Hero.weapons.getLevel(weaponIds[k])) > 0) {
                            weaponNames[k] = new StringBuffer().append("+").append(level).append(" ")
                                    .append(Hero.weapons.getName(weaponIds[k])).toString();
                        } else {
                            weaponNames[k] = Hero.weapons.getName(weaponIds[k]);
                        }
                        equipCategories[k] = 1;
                    }
                    String[] weaponDescs = new String[weaponIds.length];
                    for (int k = 0; k < weaponDescs.length; k++) {
                        Weapon weapon = (Weapon) Hero.weapons.get(weaponIds[k]);
                        weaponDescs[k] = Weapon.describe(weapon.getValue(), weapon.getLevel());
                    }
                    // armor not equipped by any hero
                    int[] armorIds = new int[0];
                    int[] allArmors = Hero.armors.ids;
                    for (int k = 0; k < allArmors.length; k++) {
                        // The armor type maps to a slot, and equipment index slot-2 is checked; a
                        // slot of -1 never matches, so that armor is always listed.
                        int slot = Armor.slotOf(Hero.armors.getType(allArmors[k]));
                        int id = allArmors[k];
                        if (heroes != null) {
                            for (int h = 0; h < heroes.length; h++) {
                                if (slot != -1 && heroes[h].getEquipment()[slot - 2] != null
                                        && heroes[h].getEquipment()[slot - 2].getId() == allArmors[k]) {
                                    id = -1;
                                }
                            }
                        }
                        if (id != -1) {
                            armorIds = Util.append(armorIds, id);
                        }
                    }
                    String[] armorNames = new String[armorIds.length];
                    int[] armorCategories = new int[armorIds.length];
                    for (int k = 0; k < armorNames.length; k++) {
                        int level;
                        if ((level = Hero.armors.getLevel(armorIds[k])) > 0) {
                            armorNames[k] = new StringBuffer().append("+").append(level).append(" ")
                                    .append(Hero.armors.getName(armorIds[k])).toString();
                        } else {
                            armorNames[k] = Hero.armors.getName(armorIds[k]);
                        }
                        armorCategories[k] = 4;
                    }
                    String[] armorDescs = new String[armorIds.length];
                    for (int k = 0; k < armorDescs.length; k++) {
                        Armor armor = (Armor) Hero.armors.get(armorIds[k]);
                        armorDescs[k] = Armor.describe(armor.getValue(), armor.getLevel());
                    }
                    // Weapons precede armor in all three parallel arrays and in equipCategories.
                    ids = Util.concatInts(weaponIds, armorIds);
                    names = Util.concatStrings(weaponNames, armorNames);
                    equipCategories = Util.concatInts(equipCategories, armorCategories);
                    descriptions = Util.concatStrings(weaponDescs, armorDescs);
                } else if (index == 2) {
                    int[] recipes = Hero.getRecipes();
                    // an empty recipe list leaves the list empty and falls through to the clearing branch
                    ids = new int[0];
                    for (int k = 0; k < recipes.length; k++) {
                        // Keeps only recipes whose item type is below 4.
                        if (ItemData.getType(recipes[k]) < 4) {
                            ids = Util.append(ids, recipes[k]);
                        }
                    }
                    names = new String[ids.length];
                    for (int k = 0; k < names.length; k++) {
                        names[k] = ItemData.getName(ids[k]);
                    }
                    descriptions = new String[ids.length];
                    for (int k = 0; k < descriptions.length; k++) {
                        // Each description comes from formatInfo, called with the id as a string
                        // and 7.
                        descriptions[k] = ItemData.formatInfo(String.valueOf(ids[k]), 7);
                    }
                }
                // A non-empty list gets a description box near the bottom right, and its items are
                // laid out with a row height of 17.
                if (ids.length != 0) {
                    craftMenu.setDescriptionArea(originX + panelW - descW - 7, originY + panelH - 97, descW - 10, 76, 2052717);
                    craftMenu.descriptions = descriptions;
                    // This title is set at build time, but the mode-0 block below replaces the
                    // title on every call according to the selected row.
                    craftMenu.title = "\u8865\u54c1\uff1a\u6062\u590d\u6c14\u8840\u548c\u7075\u6c14\u7684\u6062\u590d\u9053\u5177\u3002/n\u7389\u77f3\uff1a\u5f3a\u5316\u88c5\u5907\u7684\u7389\u77f3\u3002/n\u5492\u7b26\uff1a\u653b\u51fb\u7c7b\u578b\u7684\u5492\u7b26\u548c\u4f7f\u602a\u7269\u53d8\u6210\u5b9d\u7bb1\u7684\u5492\u7b26\u3002/n\u98df\u6750\uff1a\u7528\u6765\u5236\u4f5c\u8865\u54c1\u7684\u6750\u6599\u3002";
                    craftMenu.setItems(ids, names, listX, listY, listW, listH, 17);
                } else {
                    // An empty list clears the description and title and sets dirty to false,
                    // which stops the render below.
                    craftMenu.descriptions = null;
                    craftMenu.title = null;
                    dirty = false;
                }
            }
        } else {
            // Leaving mode 0 resets builtIndex, so returning to mode 0 rebuilds the list even if
            // the selection is unchanged.
            builtIndex = -2;
        }

        // The highlight animation loops: once it finishes, it is sent back to frame 0.
        if (selectedIndex != -1 && mode == 0 && animation != null) {
            animation.draw(baseX - 5 + Draw2.imageWidth(316) - 12,
                    baseY + selectedIndex * areaH - 5 + Draw2.imageHeight(316) * 3 / 2 + 8, 2000);
            if (animation.isFinished()) {
                animation.setFrame(0);
            }
        }

        // An open detail text suppresses the list entirely, dimmed or not.
        if (craftMenu != null && !detailOpen) {
            if (mode == 0) {
                craftMenu.setDimmed(false);
                Draw.textColor = 3570063;
                // The < 1 test also covers -1, which shows the same title as row 0.
                if (selectedIndex < 1) {
                    craftMenu.title = "\u8865\u54c1\uff1a\u6062\u590d\u6c14\u8840\u548c\u7075\u6c14\u7684\u6062\u590d\u9053\u5177\u3002/n\u7389\u77f3\uff1a\u5f3a\u5316\u88c5\u5907\u7684\u7389\u77f3\u3002/n\u5492\u7b26\uff1a\u653b\u51fb\u7c7b\u578b\u7684\u5492\u7b26\u548c\u4f7f\u602a\u7269\u53d8\u6210\u5b9d\u7bb1\u7684\u5492\u7b26\u3002/n\u98df\u6750\uff1a\u7528\u6765\u5236\u4f5c\u8865\u54c1\u7684\u6750\u6599\u3002";
                } else if (selectedIndex == 1) {
                    craftMenu.title = "\u6b66\u5668\u548c\u9632\u5177";
                } else if (selectedIndex == 2) {
                    craftMenu.title = "\u83dc\u8c31\uff1a\u7528\u5404\u79cd\u98df\u6750\u5236\u4f5c\u8865\u54c1\u3002";
                }
            } else {
                // Outside mode 0 the list stays visible but dimmed, with a different text color
                // and no title.
                craftMenu.setDimmed(true);
                Draw.textColor = 8776955;
                craftMenu.title = null;
            }

            // dirty is set by a non-empty rebuild, so an empty list is never rendered.
            if (dirty) {
                craftMenu.render();
            }
        }

        // subMode 2 takes priority over the detail text and the detail panel; it shows the confirm
        // dialog in mode 2 and the scroll window in mode 3.
        if (mode == 2 || mode == 3) {
            if (subMode == 2) {
                if (mode == 2) drawConfirmDialog(pendingIndex);
                if (mode == 3) drawScrollWindow();
            } else if (detailOpen) {
                drawFrame(detailText);
            } else if (detailPanel != null) {
                detailPanel.render();
            }
        }

        // The overlay is centered on the screen; for example, viewWidth 240 gives a window 120
        // wide.
        if (mode == 4 && forgeActive) {
            int windowWidth = viewWidth / 2;
            int windowHeight = (viewHeight / 5) - 4;
            int startX = (Screen.width - windowWidth) / 2;
            int startY = (Screen.height - windowHeight) / 2;
            if (detailHero != null) {
                if (Draw2.panelBackground != null) Draw2.panelBackground.draw(startX, startY, windowWidth, windowHeight);
                if (Draw2.panelBorder != null) Draw2.panelBorder.draw(startX, startY, windowWidth, windowHeight);
                int sprX = 0;
                int sprW = Draw2.imageWidth(325) / 6;
                int sprH = Draw2.imageHeight(325);
                // The portrait column is chosen by comparing the hero's name; a name that matches
                // none keeps column 0.
                if (detailHero.getName().equals("\u7d2b\u5c18")) { sprX = 0; }
                else if (detailHero.getName().equals("\u6d69\u6cfd")) { sprX = sprW; }
                else if (detailHero.getName().equals("\u695a\u73a5")) { sprX = sprW << 1; }
                Draw2.drawRegionTransformed(325, startX + 5, startY + 10, sprX, 0, sprW, sprH, 20, 0, 2000);
                int displayMp = detailHero.getMp();
                int displayHp = detailHero.getHp();
                // The deltas are measured from prevHp and prevMp, which are set elsewhere before
                // the animation starts.
                int deltaHp = detailHero.getHp() - detailHero.prevHp;
                int deltaMp = detailHero.getMp() - detailHero.prevMp;
                // animate the bars from the previous values over the remaining ticks
                if (animTicks > 0) {
                    animTicks--;
                    // After the decrement, the shown value is prev plus delta divided by the
                    // remaining steps, using integer division. For example, prevHp 50, HP 80 and
                    // animTicks 3 show 65, then 80; when the count reaches 0 the division is
                    // skipped and the current value stays.
                    if (deltaHp != 0) if (animTicks != 0) displayHp = detailHero.prevHp + (deltaHp / animTicks);
                    if (deltaMp != 0) if (animTicks != 0) displayMp = detailHero.prevMp + (deltaMp / animTicks);
                } else {
                    displayMp = detailHero.getMp();
                    displayHp = detailHero.getHp();
                }
                // The text always shows the real HP and MP, while only the bars use the animated
                // values.
                Util.drawString(detailHero.getHp() + "/" + detailHero.getMaxHp(), startX - 5 + 40, startY + windowHeight - 53, 0);
                Draw2.drawBox((byte) 1, startX - 5 + 30, startY + windowHeight - 44, 90, 9, true, 20, 0, 2000);
                Util.drawBar(startX - 5 + 31, startY + windowHeight - 43, displayHp, detailHero.getMaxHp(), 0, detailHero);
                Util.drawString(detailHero.getMp() + "/" + detailHero.getMaxMp(), startX - 5 + 40, startY + windowHeight - 53 + 22, 0);
                Draw2.drawBox((byte) 1, startX - 5 + 30, startY + windowHeight - 44 + 22, 90, 9, true, 20, 0, 2000);
                Util.drawBar(startX - 5 + 31, startY + windowHeight - 44 + 23, displayMp, detailHero.getMaxMp(), 1, detailHero);
                // Runs once when the count reaches 0. It sets the count to -1 so the message is
                // not repeated, zeroes the stored previous values, and reports whichever of the HP
                // and MP deltas are nonzero.
                if (animTicks == 0) {
                    animTicks = -1;
                    detailHero.prevHp = 0;
                    detailHero.prevMp = 0;
                    if (deltaMp != 0 && deltaHp != 0) BeginMidlet.showMessage("\u6c14\u8840\u589e\u52a0" + deltaHp + " \u7075\u6c14\u589e\u52a0" + deltaMp, 0, 500);
                    else if (deltaHp != 0) BeginMidlet.showMessage("\u6c14\u8840\u589e\u52a0" + deltaHp, 0, 500);
                    else if (deltaMp != 0) BeginMidlet.showMessage("\u7075\u6c14\u589e\u52a0" + deltaMp, 0, 500);
                }
            }
        }
    }
}
