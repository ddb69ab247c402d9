/*
 * Draws a two-column refining screen and runs a refine attempt from inside its drawing code.
 * drawListPanel draws four tab bars on the left and the content of the selected tab.
 * drawRefinePanel draws the refine column, a sliding three-entry menu, a confirmation dialog, the
 * refine animation and the success rate. drawRefinePanel also does the attempt itself: it rolls,
 * changes the bag, weapons, jades and equipped members, and then resets the screen. Both methods
 * share menuIndex, state, listIndex, slideOffset, dewCount, selection and itemCategory, and
 * drawRefinePanel has to be called once per frame because its counters advance on each call.
 */
package unnamed;

import basic.BeginMidlet;

/**
 * State set through the shared fields decides what each draw call shows; state runs 0, then 1,
 * then 2, and back to 0 once the refine animation ends.
 */
public final class BattleScreen extends BaseScreen implements ActionListener {
    public int pageIndex = 0;
    /** 0 = choosing a menu entry, 1 = choosing an item, 2 = refining */
    private int state = 0;
    public Battler[] members;
    private ItemList itemList;
    private ItemList detailList;
    public ColorBox frameBox;
    public ColorBox highlightBox;
    public AnimSprite panelAnim;
    private AnimSprite refineAnim;
    public AnimSprite iconAnim;
    public AnimSprite confirmAnim;
    /**
     * Number of item 15 committed to the next attempt, capped at 10; it is set by the menuLabels
     * initializer and reset the same way after each attempt.
     */
    private int dewCount;
    private int counter;
    private boolean confirmVisible = false;
    /**
     * Percentage shown beside the furnace and compared against the roll; it is reset to 0 after an
     * attempt unless Debug.alwaysSucceed forces 100.
     */
    private int successRate;
    /**
     * Building the third label also assigns dewCount as a side effect, so a bag holding 14 of item
     * 15 gives 10 and one holding 3 gives 3. The assignment sticks because dewCount has no
     * initializer of its own, and field initializers run in textual order.
     */
    private String[] menuLabels = {"\u88c5\u5907", "\u7389\u77f3",
            new StringBuffer().append("\u4ed9\u9732").append(dewCount = Battler.bag.getCount(15) > 10 ? 10 : Battler.bag.getCount(15)).toString()};
    private int itemCategory;
    /**
     * selection[0] is the id of the weapon or jade being refined; selection[1] is the material id,
     * of which one unit is taken from the bag on success.
     */
    private int[] selection = {0, 1, 2};
    private boolean refineSucceeded = false;
    /**
     * While true, each drawRefinePanel call moves slideOffset by 2 until the attempt resolves.
     */
    private boolean sliding;
    /**
     * Starts at -1; drawListPanel treats any value up to 0 like tab 0, so the first frame still
     * draws the tab-0 list.
     */
    private int menuIndex = -1;
    /**
     * Sentinel -2 can never equal a menuIndex, so the first frame in state 0 always reloads the
     * item category.
     */
    private int lastMenuIndex = -2;
    private int listIndex = -1;
    private boolean showItemList;
    /**
     * Each unit pushes the right-hand menu bars 10 pixels to the right; it stops at 10.
     */
    private int slideOffset = 0;
    private boolean pending;
    private boolean yesSelected;
    /**
     * Upgrade cost shown in the dialog, recomputed only while the dialog is being drawn.
     */
    private int refineCost;
    private byte arrowOffset;
    private byte arrowTick;
    private int fillHeight;
    public int panelX;
    public int panelY;
    public int panelWidth;
    /**
     * Static, so the value is shared by every instance; drawRefinePanel sets it to 2 both when an
     * attempt resolves and when the screen resets.
     */
    public static byte screenMode;
    private String message;
    public int contentWidth;
    public int contentHeight;
    private Battler currentMember;
    private long lastTime;

    /**
     * Draws the left column: four tab bars, then the rows of the selected tab. Rows read SlotInfo
     * arrays at indices 0 to 2, so those arrays need at least three entries and non-null names.
     */
    private void drawListPanel() {
        int listX = panelX + panelWidth / 2 - 15;
        int listY = panelY + 20;
        // Row size follows the content area; with contentHeight 200, rowHeight is 41 and rows
        // start at listY, listY + 46 and listY + 92.
        int rowHeight = contentHeight / 5 + 1;
        int rowWidth = contentWidth / 3 + contentWidth / 10 + 4;
        int tabHeight = Draw2.imageHeight(293);
        int labelWidth = Draw2.imageWidth(328);
        // Image 328 holds eight label frames stacked vertically: frames 0 to 3 are drawn for
        // unselected tabs and frames 4 to 7 for the selected one.
        int labelHeight = Draw2.imageHeight(328) / 8;
        for (int tab = 0; tab < 4; tab++) {
            int barImage;
            int labelFrame;
            // The selected tab uses one bar image while the menu itself has focus (state 0) and
            // another once focus is in the list; all other tabs share a third image.
            if (tab == menuIndex) {
                if (state == 0) {
                    barImage = 293;
                } else {
                    barImage = 295;
                }
                labelFrame = tab + 4;
            } else {
                barImage = 294;
                labelFrame = tab;
            }
            // Tabs are stacked one bar height plus 2 pixels apart, and each label is centered on
            // its bar.
            Draw.drawBar(barImage, panelX + 10, panelY + 15 + tab * (tabHeight + 2), 74, 8);
            Draw2.drawRegion(328, panelX + 10 + 37, panelY + 15 + tab * (tabHeight + 2) + tabHeight / 2, 0,
                    labelHeight * labelFrame, labelWidth, labelHeight, 3);
        }
        // Covers both the initial -1 and tab 0. The highlight fill replaces the row frame only in
        // state 1, on the row at listIndex.
        if (menuIndex <= 0) {
            for (int row = 0; row < 3; row++) {
                if (state == 1) {
                    if (row == listIndex) {
                        highlightBox.setColor(5424589);
                        highlightBox.fill(listX, listY + (rowHeight + 5) * row, rowWidth, rowHeight);
                    } else {
                        Draw2.drawRoundRect(0, listX, listY + (rowHeight + 5) * row, rowWidth, rowHeight, 4, 4, true, 20,
                                2118508, 2000);
                    }
                } else {
                    Draw2.drawRoundRect(0, listX, listY + (rowHeight + 5) * row, rowWidth, rowHeight, 4, 4, true, 20,
                            2118508, 2000);
                }
                // An empty name marks an empty slot, which gets a frame but no icon, name or
                // attributes.
                if (!SlotInfo.names[row].equals("")) {
                    Draw.drawIcon(SlotInfo.icons[row], listX + 10, listY + 5 + (rowHeight + 5) * row, 1);
                    Draw2.drawRegionTransformed(330, listX + 25, listY + (rowHeight + 5) * row + 5, 30, 0, 15, 15, 20,
                            0, 2000);
                    Draw2.drawString(SlotInfo.names[row], listX + 5, listY + (rowHeight + 5) * row + 17, 0, 0, 2000);
                    // A value of -1 means no attribute; up to three attribute names are placed 20
                    // pixels apart under the name.
                    if (SlotInfo.firstAttr[row] != -1) {
                        Draw2.drawString(Battler.attributeName(SlotInfo.firstAttr[row]), listX + 15,
                                listY + (rowHeight + 5) * row + 34, 20, 0, 2000);
                    }
                    if (SlotInfo.secondAttr[row] != -1) {
                        Draw2.drawString(Battler.attributeName(SlotInfo.secondAttr[row]), listX + 15 + 20,
                                listY + (rowHeight + 5) * row + 34, 20, 0, 2000);
                    }
                    if (SlotInfo.thirdAttr[row] != -1) {
                        Draw2.drawString(Battler.attributeName(SlotInfo.thirdAttr[row]), listX + 15 + 40,
                                listY + (rowHeight + 5) * row + 34, 20, 0, 2000);
                    }
                }
            }
            return;
        }
        // Same rows as tab 0, except the rounded frame is always drawn and the highlight is
        // painted over it.
        if (menuIndex == 1) {
            for (int row = 0; row < 3; row++) {
                Draw2.drawRoundRect(0, listX, listY + (rowHeight + 5) * row, rowWidth, rowHeight, 4, 4, true, 20,
                        2118508, 2000);
                if (state == 1 && row == listIndex) {
                    highlightBox.setColor(5424589);
                    highlightBox.fill(listX, listY + (rowHeight + 5) * row, rowWidth, rowHeight);
                }
                if (!SlotInfo.names[row].equals("")) {
                    Draw.drawIcon(SlotInfo.icons[row], listX + 10, listY + (rowHeight + 5) * row + 5, 1);
                    Draw2.drawRegionTransformed(330, listX + 25, listY + (rowHeight + 5) * row + 5, 30, 0, 15, 15, 20,
                            0, 2000);
                    Draw2.drawString(SlotInfo.names[row], listX + 5, listY + (rowHeight + 5) * row + 17, 0, 0, 2000);
                    if (SlotInfo.firstAttr[row] != -1) {
                        Draw2.drawString(Battler.attributeName(SlotInfo.firstAttr[row]), listX + 15,
                                listY + (rowHeight + 5) * row + 34, 20, 0, 2000);
                    }
                    if (SlotInfo.secondAttr[row] != -1) {
                        Draw2.drawString(Battler.attributeName(SlotInfo.secondAttr[row]), listX + 15 + 20,
                                listY + (rowHeight + 5) * row + 34, 20, 0, 2000);
                    }
                    if (SlotInfo.thirdAttr[row] != -1) {
                        Draw2.drawString(Battler.attributeName(SlotInfo.thirdAttr[row]), listX + 15 + 40,
                                listY + (rowHeight + 5) * row + 34, 20, 0, 2000);
                    }
                }
            }
            return;
        }
        // Tab 2 shows the help text in a single box instead of rows.
        if (menuIndex == 2) {
            int boxX = listX;
            int boxY = listY;
            int boxWidth = contentWidth / 3 + contentWidth / 10 - 4;
            int boxHeight = contentHeight / 2 + contentHeight / 10 - 2;
            Draw2.drawRoundRect(0, boxX, boxY, boxWidth, boxHeight, 4, 4, true, 20, 2118508, 2000);
            Draw.drawTextBlock(BeginMidlet.helpText, boxX + 10, boxY + 5, boxWidth - 10, boxHeight - 20, 20, 5424589);
            return;
        }
        // Tab 3 draws a banner with mirrored end caps (transform 0 and 2), a label, and three
        // gauges.
        if (menuIndex == 3) {
            highlightBox.setColor(2118508);
            highlightBox.fill(listX - 4, listY + rowHeight, rowWidth + 8, rowHeight + 20);
            Draw2.drawImageTransformed(263, listX + 2, listY + rowHeight + rowHeight - 15, 20, 0, 2000);
            Draw2.drawImageTransformed(263, listX + rowWidth - 15, listY + rowHeight + rowHeight - 15, 20, 2, 2000);
            // The banner width is split into ten steps; gauges start at steps 4, 6 and 8, from (4
            // + 2 * level) * step.
            int step = (rowWidth - 15) / 10;
            int gaugeUnit = Draw2.imageHeight(304);
            Draw2.drawString("\u5173", listX + 2 + step * 2, listY + rowHeight + rowHeight - 15, 20, 9267975, 2000);
            // three gauges, filled one segment per 30 points of charge
            for (int level = 0; level < 3; level++) {
                // The outer frame is gaugeUnit * (level + 1) + 4 tall, so gauge 0 holds one
                // segment and gauge 2 holds three.
                Draw2.drawRoundRect(0, listX + 2 + (4 + (level << 1)) * step,
                        listY + rowHeight + rowHeight - 15 + Draw2.imageHeight(263), 8, gaugeUnit * (level + 1) + 4, 2,
                        2, false, 36, 8977663, 2000);
                Draw2.drawRoundRect(0, listX + 2 + (4 + (level << 1)) * step + 1,
                        listY + rowHeight + rowHeight - 15 + Draw2.imageHeight(263) - 1, 6,
                        gaugeUnit * (level + 1) + 2, 2, 2, false, 36, 7502150, 2000);
                // Integer division counts full blocks of 30: a charge of 65 gives 2, so gauges 0
                // and 1 fill and gauge 2 stays empty. A filled gauge stacks level + 1 segments
                // upward from its base.
                if (Screen.charge != 0 && Screen.charge / 30 >= level + 1) {
                    for (int segment = 0; segment <= level; segment++) {
                        Draw2.drawImage(304, listX + 2 + (4 + (level << 1)) * step + 3,
                                listY + rowHeight + rowHeight - 15 + Draw2.imageHeight(263) - 2
                                        - Draw2.imageHeight(304) * segment, 36);
                    }
                }
            }
        }
    }

    /**
     * Runs once per frame with side effects. It advances the animations, the arrow bounce and the
     * slide, resolves the attempt when the slide finishes, and resets the screen when the refine
     * animation ends.
     */
    private void drawRefinePanel() {
        if (this.confirmAnim != null) {
            this.confirmAnim.update();
        }
        int left = panelX + 6;
        int top = panelY + Screen.height / 10 - 2;
        int columnWidth = contentWidth / 3 - 2;
        int furnaceWidth = Draw2.imageWidth(299);
        int potWidth = Draw2.imageWidth(309);
        int potHeight = Draw2.imageHeight(309);
        int fillImageHeight = Draw2.imageHeight(310);
        // Slot spacing and the two lower offsets all scale with contentHeight.
        int slotGap = contentHeight / 3 - 6;
        int lowerSlotOffset = contentHeight / 2 + 10;
        int dewRowOffset = contentHeight / 2 + contentHeight / 10 - 2;
        if (state == 2 && refineAnim != null) {
            refineAnim.update();
        }
        // arrows bounce while an item is being chosen
        if (state == 1) {
            // Post-increment means the check sees 0, 1, 2 and then 3, so the arrows switch between
            // offsets 0 and 2 every fourth call; outside state 1 they rest at 0.
            if (arrowTick++ / 3 == 1) {
                if (arrowOffset == 0) {
                    arrowOffset = 2;
                } else {
                    arrowOffset = 0;
                }
                arrowTick = 0;
            }
        } else {
            arrowOffset = 0;
        }
        int slotWidth = Draw2.imageWidth(327);
        // Sheet 327 is six frames tall, and each tab picks its source row. In the else branch +
        // binds tighter than <<, so the row is (slotHeight + 1) * 2.
        int slotHeight = Draw2.imageHeight(327) / 6;
        if (menuIndex == 1) {
            Draw2.drawRegion(327, left + columnWidth / 2, top, 0, slotHeight + 2, slotWidth, slotHeight + 1, 3);
            Draw2.drawImageTransformed(264, left + columnWidth / 2, top + 15 - arrowOffset, 3, 1, 2000);
            Draw2.drawImage(264, left + columnWidth / 2, top + (slotGap << 1) + arrowOffset, 3);
        } else if (menuIndex == 2) {
            int centerX = left + columnWidth / 2;
            Draw2.drawRegion(327, centerX, top, 0, 0, slotWidth, slotHeight + 1, 3);
            Draw2.drawImageTransformed(264, left + columnWidth / 2, top + 20 - arrowOffset, 3, 1, 2000);
            Draw2.drawImage(264, left + columnWidth / 2, top + lowerSlotOffset + arrowOffset, 3);
            // When fillHeight is non-zero, the clip top is raised by fillHeight above the pot's
            // fill baseline, so a larger value uncovers more of image 310.
            if (fillHeight != 0) {
                Draw2.setClip(left + columnWidth / 2 - potWidth / 2 + 3, top + slotGap + potHeight / 2 - 2 - fillHeight,
                        72, fillImageHeight);
                Draw2.drawImage(310, left + columnWidth / 2 - potWidth / 2 + 3, top + slotGap + potHeight / 2 - 2, 36);
                Draw2.resetClip();
            }
            Draw2.drawImage(309, left + columnWidth / 2, top + slotGap, 3);
            Draw2.drawRegion(327, left + 3, top + dewRowOffset - 3, 0, slotHeight + 2, slotWidth, slotHeight, 20);
            Draw2.drawRoundRect(0, left + 5 + 30, top + dewRowOffset - 3, 42, 20, 6, 6, true, 20, 2384521, 2000);
            Draw2.drawRoundRect(0, left + 5 + 30, top + dewRowOffset - 6, 42, 20, 6, 6, false, 20, 9043199, 2000);
            // Shows the bag count minus the committed dewCount, which is what would be left if the
            // attempt went ahead.
            Draw.drawNumber(Battler.bag.getCount(15) - dewCount, left + 5 + 40, top + dewRowOffset, 0);
        } else {
            Draw2.drawRegion(327, left + columnWidth / 2, top, 0, slotHeight + 1 << 1, slotWidth, slotHeight, 3);
            Draw2.drawImageTransformed(264, left + columnWidth / 2, top + 15 - arrowOffset, 3, 1, 2000);
            Draw2.drawImage(264, left + columnWidth / 2, top + (slotGap << 1) + arrowOffset, 3);
        }
        // Reloads the list only when menuIndex changes while the menu has focus; tabs 2 and 3 are
        // recorded but load nothing. Setting -2 in other states forces a reload on return to state
        // 0.
        if (state == 0) {
            if (lastMenuIndex != menuIndex) {
                lastMenuIndex = menuIndex;
                if (menuIndex <= 0) {
                    loadCategory(0);
                }
                if (menuIndex == 1) {
                    loadCategory(1);
                }
            }
        } else {
            lastMenuIndex = -2;
        }
        Draw2.drawImage(311, panelX + panelWidth - furnaceWidth - 12, top - 15, 20);
        // Vertical offset that centers a line of text inside a bar of image 293's height.
        int textOffset = (Draw2.imageHeight(293) + 1 - Screen.fontHeight) / 2;
        // The offset moves 0, 2, 4, ... 12, so the attempt resolves on the sixth sliding frame. It
        // is then clamped to 10 with sliding cleared, so the block below runs once per slide.
        if (sliding) {
            slideOffset += 2;
        }
        // once the menu has slid out, the refine attempt is resolved
        if (slideOffset > 10) {
            sliding = false;
            slideOffset = 10;
            screenMode = 2;
            // The committed dew is taken before the roll and put back at the failure branch, so it
            // is used up only on success.
            Battler.bag.remove(15, dewCount);
            // Each unit of dew adds 5 points to the rate.
            int dewBonus = dewCount * 5;
            int itemLevel = 0;
            refineAnim = Draw2.loadSprite("/ui/lz.sprite", "/ui/lz.png");
            refineAnim.setAction(1);
            if (itemCategory == 4) {
                itemLevel = Battler.weapons.getLevel(selection[0]);
            } else {
                for (int k = 0; k < members.length; k++) {
                    itemLevel = Battler.jades.getLevel(selection[0]);
                }
            }
            int baseRate;
            // Base rate is 70 - 4 * level, clamped to the range 1 to 50. Levels 0 to 5 give 50,
            // level 6 gives 46, level 10 gives 30, and level 18 would give -2, so it becomes 1.
            // Level 6 with 10 dew gives 46 + 50 = 96.
            if ((baseRate = 70 - (itemLevel << 2)) >= 50) {
                baseRate = 50;
            }
            if (baseRate <= 1) {
                baseRate = 1;
            }
            successRate = dewBonus + baseRate;
            if (Debug.alwaysSucceed) {
                successRate = 100;
            }
            int roll;
            // On success the item gains one level, the material is applied, and one unit of the
            // material leaves the bag.
            if ((roll = Draw.random(100)) <= successRate) {
                if (itemCategory == 4) {
                    Battler.weapons.addLevel(selection[0], 1);
                    Battler.weapons.applyMaterial(selection[0], selection[1]);
                    Battler.bag.remove(selection[1], 1);
                    if (members != null) {
                        for (int k = 0; k < members.length; k++) {
                            // The weapon's slot minus 2 indexes the member's equipment array. The
                            // first member wearing this weapon id re-equips it so their stats pick
                            // up the new level.
                            int slot = Weapon.slotOf(Battler.weapons.getType(selection[0]));
                            if (members[k].getEquipment()[slot - 2] != null
                                    && members[k].getEquipment()[slot - 2].getId() == selection[0]) {
                                members[k].equipWeapon((Weapon) Battler.weapons.get(selection[0]));
                                break;
                            }
                        }
                    }
                } else {
                    Battler.jades.addLevel(selection[0], 1);
                    Battler.jades.applyMaterial(selection[0], selection[1]);
                    Battler.bag.remove(selection[1], 1);
                    if (members != null) {
                        for (int k = 0; k < members.length; k++) {
                            // Jades sit in equipment index 0; the first member wearing this jade
                            // re-equips the upgraded copy.
                            if (members[k].getEquipment()[0] != null
                                    && members[k].getEquipment()[0].getId() == selection[0]) {
                                members[k].equipJade((Jade) Battler.jades.get(selection[0]));
                                break;
                            }
                        }
                    }
                }
                refineSucceeded = true;
            } else {
                refineSucceeded = false;
                Battler.bag.add(15, dewCount);
            }
        }
        for (int row = 0; row < 3; row++) {
            if (state == 0 && row == menuIndex) {
                Draw.drawBar(293, panelX + panelWidth - 69 - 14 + 10 * slideOffset, top + 15 + row * 27, 69, 8);
                Draw2.drawString(menuLabels[row], panelX + panelWidth - 69 - 14 + 34 + 10 * slideOffset,
                        top + 15 + row * 27 + textOffset, 17, 257, 2000);
            } else {
                Draw.drawBar(294, panelX + panelWidth - 69 - 14 + 10 * slideOffset, top + 15 + row * 27, 69, 8);
                Draw2.drawString(menuLabels[row], panelX + panelWidth - 69 - 14 + 34 + 10 * slideOffset,
                        top + 15 + row * 27 + textOffset, 17, 8646139, 2000);
            }
        }
        if (state == 0 && menuIndex == 3) {
            if (this.confirmAnim != null) {
                this.confirmAnim.setAction(1);
            }
        } else if (this.confirmAnim != null) {
            this.confirmAnim.setAction(0);
        }
        if (this.confirmAnim != null) {
            this.confirmAnim.draw(panelX + panelWidth - 47, top + 137, 2000);
        }
        // The list is dimmed and loses its hint while an item is being chosen (state 1). In states
        // 0 and 2 it is drawn normally, and tabs 0 and 1 each get their own hint text.
        if (menuIndex != 2 && this.itemList != null) {
            if (state != 0 && state != 2) {
                this.itemList.setDimmed(true);
                this.itemList.hint = null;
                TextStyle.color = 8776955;
            } else {
                this.itemList.setDimmed(false);
                TextStyle.color = 6723993;
                if (menuIndex == 0) {
                    this.itemList.hint = "\u9009\u62e9\u9700\u8981\u70bc\u5316\u7684\u6b66\u5668";
                } else if (menuIndex == 1) {
                    this.itemList.hint = "\u9009\u62e9\u9700\u8981\u70bc\u5316\u7684\u7389\u77f3";
                }
            }
            if (showItemList) {
                this.itemList.draw();
            }
        }
        // State 2 shows either the confirmation dialog or, once confirmVisible is false, the
        // refine animation over the furnace.
        if (state == 2) {
            if (confirmVisible) {
                int dialogWidth = contentWidth * 3 / 4;
                int dialogHeight = contentHeight / 2;
                int dialogX = (Screen.width - dialogWidth) / 2;
                int dialogY = (Screen.height - dialogHeight) / 2;
                if (Draw2.dialogBack != null) {
                    Draw2.dialogBack.fill(dialogX, dialogY, dialogWidth, dialogHeight);
                }
                if (Draw2.dialogBorder != null) {
                    Draw2.dialogBorder.fill(dialogX, dialogY, dialogWidth, dialogHeight);
                }
                int textY = dialogY + 15;
                String question = "\u662f\u5426\u70bc\u5668";
                int itemLevel = 0;
                if (itemCategory == 4) {
                    itemLevel = Battler.weapons.getLevel(selection[0]);
                    question = new StringBuffer().append(question).append(Battler.weapons.getName(selection[0])).toString();
                } else if (itemCategory == 1) {
                    itemLevel = Battler.jades.getLevel(selection[0]);
                    question = new StringBuffer().append(question).append(Battler.jades.getName(selection[0])).toString();
                }
                if (itemLevel == 0) {
                    itemLevel = 1;
                }
                // Cost is level squared times 5 plus 100, with level 0 counted as 1: levels 0 and
                // 1 cost 105 and level 4 costs 180. It stays 105 if itemCategory is neither 4 nor
                // 1.
                refineCost = itemLevel * itemLevel * 5 + 100;
                Draw2.drawString(new StringBuffer().append("\u5347\u7ea7\u9700\u8981\u94f6\u4e24").append(refineCost).toString(),
                        Screen.width / 2, textY, 17, 8776955, 2000);
                textY += 28;
                Draw2.drawString(question, Screen.width / 2, textY, 17, 8776955, 2000);
                int yesColor = 8776955;
                int noColor = 8776955;
                // yesSelected decides which button gets the frame, and the framed side's label is
                // drawn with color 0.
                if (yesSelected) {
                    yesColor = 0;
                    Draw2.drawButtonFrame((byte) 1, dialogX + 5, dialogY + dialogHeight - 33, 30, 28, true, 20, 15440646,
                            2000);
                } else {
                    noColor = 0;
                    Draw2.drawButtonFrame((byte) 1, dialogWidth - 35 + dialogX, dialogY + dialogHeight - 33, 30, 28, true,
                            20, 15440646, 2000);
                }
                Draw2.drawString("\u662f", dialogX + 10 + 2, dialogY + dialogHeight - (33 - Screen.fontHeight) / 2, 36,
                        yesColor, 2000);
                Draw2.drawString("\u5426", dialogWidth - 23 + dialogX, dialogY + dialogHeight - (33 - Screen.fontHeight) / 2,
                        36, noColor, 2000);
            } else if (refineAnim != null) {
                refineAnim.draw(panelX + panelWidth - furnaceWidth - 12 + Draw2.imageWidth(311) / 2,
                        top - 15 + Draw2.imageHeight(311), 2000);
                // When the animation finishes it is dropped so this branch stops running, and a
                // result message is shown before the reset.
                if (refineAnim.isFinished()) {
                    refineAnim = null;
                    if (refineSucceeded) {
                        BeginMidlet.showMessage("\u796d\u70bc\u6210\u529f", 50, 50);
                    } else {
                        BeginMidlet.showMessage("\u796d\u70bc\u5931\u8d25", 50, 50);
                    }
                    // back to the menu with a fresh state
                    state = 0;
                    // Labels are rebuilt so the dew entry and dewCount reflect the bag after the
                    // dew was used up or refunded.
                    menuLabels = new String[]{"\u88c5\u5907", "\u7389\u77f3",
                            new StringBuffer().append("\u4ed9\u9732")
                            .append(dewCount = Battler.bag.getCount(15) > 10 ? 10 : Battler.bag.getCount(15)).toString()};
                    itemCategory = 0;
                    selection = new int[]{0, 1, 2};
                    refineSucceeded = false;
                    if (Debug.alwaysSucceed) {
                        successRate = 100;
                    } else {
                        successRate = 0;
                    }
                    screenMode = 2;
                    slideOffset = 0;
                    menuIndex = 0;
                }
            }
        }
        // The rate box uses the third of the six rows in image 329 and the fifth of the five
        // frames in image 330 (source x = percentWidth * 4).
        int rateWidth = Draw2.imageWidth(329);
        int rateHeight = Draw2.imageHeight(329) / 6;
        int percentWidth = Draw2.imageWidth(330) / 5;
        int percentHeight = Draw2.imageHeight(330);
        Draw2.drawRegion(329, panelX + panelWidth - furnaceWidth - 7, top - 10, 0, rateHeight << 1, rateWidth, rateHeight, 20);
        Draw2.drawRoundRect(0, panelX + panelWidth - furnaceWidth - 9 + rateWidth, top - 13, 24, 20, 6, 6, true, 20,
                2384521, 2000);
        Draw2.drawRoundRect(0, panelX + panelWidth - furnaceWidth - 9 + rateWidth, top - 13, 24, 20, 6, 6, false, 20,
                9043199, 2000);
        Draw.drawNumber(successRate, panelX + panelWidth - furnaceWidth - 13 + rateWidth + 8, top - 13 + 5, 0);
        Draw2.drawRegion(330, panelX + panelWidth - furnaceWidth - 13 + rateWidth + 28, top - 10, percentWidth << 2, 0,
                percentWidth, percentHeight, 20);
    }
}
