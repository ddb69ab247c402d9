/*
 * Draws a party and skill management screen from shared fields, and marks how a candidate
 * equipment item compares with the one already equipped. drawPanel lays out up to three party
 * rows, then the current unit's skills for its form, a form-switch toggle, a description box, and
 * in modes 2 and 3 either a detail frame, a skill upgrade dialog or a detail list. mode and
 * selected decide what is highlighted and what text appears, and the dialog reads itemIndex, which
 * the skill list sets while drawing. updateStatFlags fills statChanged, and drawStatPanel reads it
 * to place the stat markers.
 */
package unnamed;

import basic.BeginMidlet;

public final class BattleScreen extends BaseScreen implements ActionListener {
    public int cursor = 0;
    /**
     * Screen state read by every draw step: 0 picks a party row, 1 picks one of four list slots
     * (slot 3 is the form toggle), and 2 or 3 add an overlay: the detail frame, the upgrade dialog
     * or the detail list.
     */
    private int mode = 0;
    public ItemData[] party;
    /**
     * Unit whose skills and stats are drawn; drawPanel resets it to party[0] whenever it is null
     * or dirty is set.
     */
    public ItemData currentUnit;
    private ItemList detailPanel;
    public Animation itemSprite;
    public Animation frame2;
    public Animation actorSprite;
    private int[] craftSelection = {0, 1, 2};

    public static int[] expTable;
    private int[] counts = new int[0];
    /**
     * -1 means nothing is picked. In mode 0 it is a party row and in mode 1 a list slot;
     * updateStatFlags treats 1 as the weapon and any other value v as equipment[v - 1], and
     * drawStatPanel hides the markers when it is 6.
     */
    private int selected = -1;
    /**
     * Row that gets the highlight frame when mode is not 0.
     */
    private int focusIndex;
    /**
     * Counted down once per drawStatPanel call; Draw2.refresh runs only on calls made while it is
     * already 0.
     */
    private int blinkTimer = 0;
    /**
     * Which dialog answer is highlighted: true for the left button, false for the right one.
     */
    private boolean yesSelected;
    /**
     * Silver price of the pending upgrade, recomputed each time the dialog is drawn as three
     * fifths of the experience cost.
     */
    private int cost;
    /**
     * While set, every drawPanel call puts currentUnit back to party[0], because this class never
     * clears it.
     */
    public boolean dirty;
    public int originX;
    public int originY;
    public int panelWidth;
    public int height;
    public int panelWidth2;
    public int panelHeight;
    /**
     * Six stats in the order attack, defense, magic, magic defense, speed, luck, matching the
     * order drawStatPanel fills them.
     */
    private int[] counts3 = {0, 0, 0, 0, 0, 0};
    /**
     * One entry per stat in counts3: -1 draws no marker, 0 draws the marker for a higher value and
     * 1 the marker for a lower value.
     */
    private int[] statChanged = {-1, -1, -1, -1, -1, -1};
    /**
     * Skill id of the highlighted list slot, or -1 when that slot is empty; the upgrade dialog
     * takes its skill from here.
     */
    private int itemIndex;
    private int cursorFrame;
    /**
     * When true, the description box stays empty and modes 2 and 3 draw detailText in a frame
     * instead.
     */
    private boolean detailOpen;
    /**
     * Keeps the upgrade dialog open; drawPanel itself clears it when the skill is at its limit,
     * has level 0 or cannot be upgraded.
     */
    private boolean upgrading;
    private String detailText;

    /**
     * Example: height 200 gives rows of (200 - 20) / 3 = 60 pixels. portraitX puts the portraits
     * 15 pixels plus one portrait width to the left of the skill list, and top centres a portrait
     * inside the first row, then shifts it down 10.
     */
    private void drawPanel() {
        int portraitWidth = Draw2.imageWidth(287);
        int portraitHeight = Draw2.imageHeight(287);
        int listWidth = Draw2.imageWidth(299);
        int slotHeight = Draw2.imageHeight(317);
        int slotWidth = Draw2.imageWidth(317);
        int badgeHeight = Draw2.imageHeight(325);
        Draw2.imageWidth(325);
        int rowHeight = (this.height - 20) / 3;
        int portraitX = this.originX + this.panelWidth - 15 - listWidth - portraitWidth;
        int top = this.originY + (rowHeight - portraitHeight) / 2 + 10;
        // mark the selected party row (mode 0) or the focused row (other modes)
        for (int row = 0; row < 3; row++) {
            // Only one row can match, so the highlight is drawn at most once per call, at that
            // row's offset.
            if (this.mode >= 0) {
                int marked = -1;
                if (this.mode == 0) {
                    if (row == this.selected) {
                        marked = this.selected;
                    }
                } else if (row == this.focusIndex) {
                    marked = this.focusIndex;
                }
                if (marked >= 0) {
                    // The highlight is two copies of image 316 stacked vertically, the second one
                    // image height lower.
                    Draw2.drawImage(316, portraitX + 15, top + marked * rowHeight + 2, 20);
                    Draw2.drawImage(316, portraitX + 15, top + marked * rowHeight + 2 + Draw2.imageHeight(316), 20);
                }
            }
        }
        // The three blocks share one layout shifted by 0, rowHeight and 2 * rowHeight. Rows are
        // drawn only while the party has that many units, and units past the third never appear.
        if (party.length >= 1) {
            int portraitId;
            int badgeIndex;
            // Type 101 gives portrait 288 and badge 1, type 102 gives 289 and badge 0, and any
            // other type gives 287 and badge 2. The badge picks a 17-pixel column of image 325, so
            // badge 1 starts at x 17.
            if (party[0].getType() == 101) {
                portraitId = 288;
                badgeIndex = 1;
            } else if (party[0].getType() == 102) {
                portraitId = 289;
                badgeIndex = 0;
            } else {
                portraitId = 287;
                badgeIndex = 2;
            }
            Draw2.drawImage(portraitId, portraitX, top, 20);
            Draw2.drawImage(317, this.originX + 10, top, 20);
            // The slot frame is image 317, then a copy drawn with transform 1 directly below it,
            // then image 318 placed 14 pixels above the bottom of the two.
            Draw2.drawImageTransformed(317, this.originX + 10, top + slotHeight, 20, 1, 2000);
            Draw2.drawImage(318, this.originX + 10, top + (slotHeight << 1) - 14, 20);
            // Centred across the slot: a 37-pixel-wide slot gives an offset of (37 - 17) / 2 = 10.
            Draw2.drawRegion(325, this.originX + 10 + (slotWidth - 17) / 2, top + (portraitHeight - badgeHeight) / 2, badgeIndex * 17, 0, 17, badgeHeight, 20);
            int form = party[0].getForm();
            // Form 0 uses the left 15x15 cell of image 330, and any other form uses the cell at x
            // 15.
            if (form == 0) {
                Draw2.drawRegion(330, this.originX + 15, top, 0, 0, 15, 15, 20);
            } else {
                Draw2.drawRegion(330, this.originX + 15, top, 15, 0, 15, 15, 20);
            }
        }
        if (party.length >= 2) {
            int portraitId;
            int badgeIndex;
            if (party[1].getType() == 101) {
                portraitId = 288;
                badgeIndex = 1;
            } else if (party[1].getType() == 102) {
                portraitId = 289;
                badgeIndex = 0;
            } else {
                portraitId = 287;
                badgeIndex = 2;
            }
            Draw2.drawImage(portraitId, portraitX, top + rowHeight, 20);
            Draw2.drawImage(317, this.originX + 10, top + rowHeight, 20);
            Draw2.drawImageTransformed(317, this.originX + 10, top + rowHeight + slotHeight, 20, 1, 2000);
            Draw2.drawImage(318, this.originX + 10, top + rowHeight + (slotHeight << 1) - 14, 20);
            Draw2.drawRegion(325, this.originX + 10 + (slotWidth - 17) / 2, top + rowHeight + (portraitHeight - badgeHeight) / 2, badgeIndex * 17, 0, 17, badgeHeight, 20);
            int form = party[1].getForm();
            if (form == 0) {
                Draw2.drawRegion(330, this.originX + 15, top + rowHeight, 0, 0, 15, 15, 20);
            } else {
                Draw2.drawRegion(330, this.originX + 15, top + rowHeight, 15, 0, 15, 15, 20);
            }
        }
        if (party.length >= 3) {
            int portraitId;
            int badgeIndex;
            if (party[2].getType() == 101) {
                portraitId = 288;
                badgeIndex = 1;
            } else if (party[2].getType() == 102) {
                portraitId = 289;
                badgeIndex = 0;
            } else {
                portraitId = 287;
                badgeIndex = 2;
            }
            Draw2.drawImage(portraitId, portraitX, top + (rowHeight << 1), 20);
            Draw2.drawImage(317, this.originX + 10, top + (rowHeight << 1), 20);
            Draw2.drawImageTransformed(317, this.originX + 10, top + (rowHeight << 1) + slotHeight, 20, 1, 2000);
            Draw2.drawImage(318, this.originX + 10, top + (rowHeight << 1) + (slotHeight << 1) - 14, 20);
            Draw2.drawRegion(325, this.originX + 10 + (slotWidth - 17) / 2, top + (rowHeight << 1) + (portraitHeight - badgeHeight) / 2, badgeIndex * 17, 0, 17, badgeHeight, 20);
            int form = party[2].getForm();
            if (form == 0) {
                Draw2.drawRegion(330, this.originX + 15, top + (rowHeight << 1), 0, 0, 15, 15, 20);
            } else {
                Draw2.drawRegion(330, this.originX + 15, top + (rowHeight << 1), 15, 0, 15, 15, 20);
            }
        }
        int listX = this.originX + this.panelWidth - listWidth - 10;
        int listY = this.originY + 20;
        Draw2.drawImage(263, listX, listY + 3, 20);
        Draw2.drawImageTransformed(263, listX + 50, listY + 3, 20, 2, 2000);
        // party must hold at least one unit here, since party[0] is read whenever the reset
        // applies.
        if (this.currentUnit == null || this.dirty) {
            this.currentUnit = party[0];
        }
        int form = this.currentUnit.getForm();
        if (form == 0) {
            Draw2.drawImage(306, listX + 31, listY + 3, 3);
        } else {
            Draw2.drawImage(307, listX + 31, listY + 3, 3);
        }
        // Six entries where -1 marks an empty slot. The loop copies the skills of the current form
        // and their levels from the skill book, so a form with more than six skills would overrun
        // these arrays.
        int[] skills = {-1, -1, -1, -1, -1, -1};
        int[] levels = {-1, -1, -1, -1, -1, -1};
        if (this.currentUnit.getForm() == 0) {
            for (int index = 0; index < this.currentUnit.getMartialSkills().length; index++) {
                skills[index] = this.currentUnit.getMartialSkills()[index];
                levels[index] = this.currentUnit.getSkillBook().levelOf(this.currentUnit.getMartialSkills()[index]);
            }
        } else {
            for (int index = 0; index < this.currentUnit.getArcaneSkills().length; index++) {
                skills[index] = this.currentUnit.getArcaneSkills()[index];
                levels[index] = this.currentUnit.getSkillBook().levelOf(this.currentUnit.getArcaneSkills()[index]);
            }
        }
        // Three bars 30 pixels apart, with image 293 for the picked row in mode 1 and 294 for
        // every other row.
        for (int row = 0; row < 3; row++) {
            if (this.mode == 1 && this.selected == row) {
                ArrayUtil.drawBar(293, listX, listY + 20 + (row * 30), 112, 8);
            } else {
                ArrayUtil.drawBar(294, listX, listY + 20 + (row * 30), 112, 8);
            }
        }
        // str ends up as the text for the description box: the default, the mode 0 prompt, the
        // form-switch line or the picked skill's description.
        String str = "无";
        if (this.mode == 0) {
            str = "选择角色";
        }
        // slot 3 is the form switch; it has no label of its own
        for (int slot = 0; slot < 4; slot++) {
            // A filled slot reads as name and level, e.g. a level 3 skill shows its name followed
            // by "(3)".
            String label;
            if (skills[slot] == -1) {
                label = "无";
            } else {
                label = new StringBuffer().append(SkillData.nameOf(skills[slot])).append("(").append(levels[slot]).append(")").toString();
            }
            // The picked slot is drawn in the highlight colour and sets itemIndex; the other label
            // slots use the normal colour. Slot 3 has no label either way, and picking it gives a
            // switch message that depends on the current form.
            if (this.mode == 1 && this.selected == slot) {
                if (slot == 3) {
                    if (this.currentUnit.getForm() == 1) {
                        str = "吐纳运功转化为武能形态。";
                    } else {
                        str = "吐纳运功转化为玄术形态。";
                    }
                } else {
                    this.itemIndex = skills[this.selected];
                    Draw2.drawString(label, listX + 56, listY + 20 + (slot * 30) + (28 - Metrics.fontHeight) / 2, 17, 257, 2000);
                    // An empty picked slot leaves itemIndex at -1 and shows the default text.
                    if (skills[slot] != -1) {
                        str = SkillData.describe(this.itemIndex, levels[this.selected]);
                    } else {
                        str = "无";
                    }
                }
            } else if (slot != 3) {
                Draw2.drawString(label, listX + 56, listY + 20 + (slot * 30) + (28 - Metrics.fontHeight) / 2, 17, 8646139, 2000);
            }
        }
        // Image 329 holds six frames of equal height stacked vertically. Form 0 uses frame 1 when
        // the toggle is picked and frame 5 otherwise, and form 1 uses frames 0 and 4. Example: a
        // 120-pixel image gives 20-pixel frames, so frame 5 starts at y 100.
        int toggleWidth = Draw2.imageWidth(329);
        int toggleOffset = Metrics.screenHeight / 3 + 9;
        int toggleFrame = Draw2.imageHeight(329) / 6;
        if (form == 0) {
            if (this.mode == 1 && this.selected == 3) {
                Draw2.drawRegion(329, this.originX + this.panelWidth - 14, listY + toggleOffset, 0, toggleFrame, toggleWidth, toggleFrame, 24);
            } else {
                Draw2.drawRegion(329, this.originX + this.panelWidth - 14, listY + toggleOffset, 0, toggleFrame * 5, toggleWidth, toggleFrame, 24);
            }
        } else if (this.mode == 1 && this.selected == 3) {
            Draw2.drawRegion(329, this.originX + this.panelWidth - 14, listY + toggleOffset, 0, 0, toggleWidth, toggleFrame, 24);
        } else {
            Draw2.drawRegion(329, this.originX + this.panelWidth - 14, listY + toggleOffset, 0, toggleFrame << 2, toggleWidth, toggleFrame, 24);
        }
        int textX = listX + 2;
        // Example: screen height 240 puts the box at listY + 60 + 40 = listY + 100, and its height
        // is originY + height - listY - 120 + 7.
        int textY = listY + (Metrics.screenHeight / 4) + (Metrics.screenHeight / 6);
        int textWidth = listWidth - 10;
        int textHeight = this.originY + this.height - listY - (Metrics.screenHeight / 2) + 7;
        Draw2.drawBox((byte) 1, textX, textY, textWidth, textHeight, true, 0, 2052717, 2000);
        if (!this.detailOpen) {
            ArrayUtil.drawWrappedText(str, textX + 4, textY, textWidth, textHeight, 20, 5424589);
        }
        // In mode 0 the sprite sits beside the picked row, and resetting it to frame 0 when it
        // finishes makes it loop.
        if (this.mode == 0 && this.selected != -1 && this.itemSprite != null) {
            this.itemSprite.draw(portraitX + 10 + Draw2.imageWidth(316) - 12, top + this.selected * rowHeight + 2 + 8 + Draw2.imageHeight(316) * 3 / 2, 2000);
            if (this.itemSprite.isFinished()) {
                this.itemSprite.setFrame(0);
            }
        }
        if (this.mode == 2 || this.mode == 3) {
            // The detail frame takes precedence, and the early return skips both the dialog and
            // the detail list.
            if (this.detailOpen) {
                drawFrame(this.detailText);
                return;
            }
            // skill upgrade confirmation dialog
            if (this.upgrading) {
                int skillId = this.itemIndex;
                // The dialog is three quarters of panelWidth2 wide and half of panelHeight tall,
                // centred on the screen.
                int dialogWidth = this.panelWidth2 * 3 / 4;
                int dialogHeight = this.panelHeight / 2;
                int dialogX = (Metrics.screenWidth - dialogWidth) / 2;
                int dialogY = (Metrics.screenHeight - dialogHeight) / 2;
                if (Draw2.dialogBackground != null) {
                    Draw2.dialogBackground.paint(dialogX, dialogY, dialogWidth, dialogHeight);
                }
                if (Draw2.dialogBorder != null) {
                    Draw2.dialogBorder.paint(dialogX, dialogY, dialogWidth, dialogHeight);
                }
                int lineY = dialogY + 15;
                // Three outcomes: a level above the cost table length shows a limit tip, level 0
                // closes without a message, and the rest show the costs. The first two also reset
                // mode to 1 from inside the draw call.
                int level = this.currentUnit.skillBook.levelOf(skillId);
                if (level >= SkillData.upgradeCosts(skillId).length + 1) {
                    BeginMidlet.showTip("升级已到极限", 50, 50);
                    this.yesSelected = false;
                    this.upgrading = false;
                    this.mode = 1;
                } else if (level == 0) {
                    this.yesSelected = false;
                    this.upgrading = false;
                    this.mode = 1;
                } else {
                    int[] costs = SkillData.upgradeCosts(skillId);
                    // A cost table holding only a single 0 marks a skill with no upgrades; it gets
                    // a tip and the dialog closes.
                    if (costs.length != 1 || costs[0] != 0) {
                        if (level > costs.length) {
                            level = costs.length;
                        }
                        // Costs are indexed by current level: a table {100, 200, 300} at level 2
                        // gives 200 experience and 200 * 3 / 5 = 120 silver.
                        int exp = costs[level - 1];
                        Draw2.drawString(new StringBuffer().append("升级需要经验").append(exp).toString(), Metrics.screenWidth / 2, lineY, 17, 8776955, 2000);
                        lineY += 28;
                        // Integer division truncates, so 101 experience gives 303 / 5 = 60 silver.
                        this.cost = exp * 3 / 5;
                        Draw2.drawString(new StringBuffer().append("升级需要银两").append(this.cost).toString(), Metrics.screenWidth / 2, lineY, 17, 8776955, 2000);
                        String question = new StringBuffer().append("是否升级").append(SkillData.nameOf(skillId)).toString();
                        lineY += 28;
                        Draw2.drawString(question, Metrics.screenWidth / 2, lineY, 17, 8776955, 2000);
                        int noColor = 8776955;
                        int yesColor = 8776955;
                        // The left button box is 5 pixels inside the dialog and the right one 35
                        // pixels from its right edge. The chosen answer is drawn in colour 0 and
                        // the other keeps the dialog text colour.
                        if (this.yesSelected) {
                            yesColor = 0;
                            Draw2.drawBox((byte) 1, dialogX + 5, dialogY + dialogHeight - 33, 30, 28, true, 20, 15440646, 2000);
                        } else {
                            noColor = 0;
                            Draw2.drawBox((byte) 1, (dialogWidth - 35) + dialogX, dialogY + dialogHeight - 33, 30, 28, true, 20, 15440646, 2000);
                        }
                        Draw2.drawString("是", dialogX + 10 + 2, dialogY + dialogHeight - (33 - Metrics.fontHeight) / 2, 36, yesColor, 2000);
                        Draw2.drawString("否", (dialogWidth - 23) + dialogX, dialogY + dialogHeight - (33 - Metrics.fontHeight) / 2, 36, noColor, 2000);
                        // Returning here keeps the detail list from being drawn over the open
                        // dialog.
                        return;
                    }
                    BeginMidlet.showTip("技能没有升级的功能", 50, 50);
                    this.yesSelected = false;
                    this.upgrading = false;
                    this.mode = 1;
                }
            } else if (this.detailPanel != null) {
                this.detailPanel.render();
            }
        }
    }

    // Fills counts3 with the candidate item's stats; statChanged gets 0 where
    // the candidate is higher than the equipped item and 1 where it is lower.
    private void updateStatFlags(int target) {
        // Resetting first means a stat equal to the equipped item's value keeps -1 and gets no
        // marker.
        this.statChanged = new int[]{-1, -1, -1, -1, -1, -1};
        // Only the weapon path reads weaponCatalog and fills attack and magic (entries 0 and 2);
        // every other slot reads gearCatalog and fills entries 1, 3, 4 and 5. target is an index
        // into that catalog.
        if (this.selected == 1) {
            this.counts3[0] = Equipment.attackOf(ItemData.weaponCatalog.idAt(target));
            this.counts3[1] = 0;
            this.counts3[2] = Equipment.magicOf(ItemData.weaponCatalog.idAt(target));
            this.counts3[3] = 0;
            this.counts3[4] = 0;
            this.counts3[5] = 0;
            // Without a unit the candidate values are still stored, but no comparison is made.
            if (this.currentUnit == null) {
                return;
            }
            // An empty weapon slot counts as a gain for both of the candidate's stats.
            if (this.currentUnit.equipment[0] == null) {
                this.statChanged[0] = 0;
                this.statChanged[2] = 0;
                return;
            }
            if (this.counts3[0] > Equipment.attackOf(this.currentUnit.equipment[0].getItemId())) {
                this.statChanged[0] = 0;
            } else if (this.counts3[0] < Equipment.attackOf(this.currentUnit.equipment[0].getItemId())) {
                this.statChanged[0] = 1;
            }
            if (this.counts3[2] > Equipment.magicOf(this.currentUnit.equipment[0].getItemId())) {
                this.statChanged[2] = 0;
                return;
            } else {
                if (this.counts3[2] < Equipment.magicOf(this.currentUnit.equipment[0].getItemId())) {
                    this.statChanged[2] = 1;
                    return;
                }
                return;
            }
        }
        this.counts3[0] = 0;
        // This path reads equipment[selected - 1], so selected must be at least 1 when the gear
        // path runs.
        this.counts3[1] = ItemRules.defenseOf(ItemData.gearCatalog.idAt(target));
        this.counts3[2] = 0;
        this.counts3[3] = ItemRules.magicDefenseOf(ItemData.gearCatalog.idAt(target));
        this.counts3[4] = ItemRules.speedOf(ItemData.gearCatalog.idAt(target));
        this.counts3[5] = ItemRules.luckOf(ItemData.gearCatalog.idAt(target));
        if (this.currentUnit == null) {
            return;
        }
        // An empty slot marks all four gear stats as gains.
        if (this.currentUnit.equipment[this.selected - 1] == null) {
            this.statChanged[1] = 0;
            this.statChanged[3] = 0;
            this.statChanged[4] = 0;
            this.statChanged[5] = 0;
            return;
        }
        // Example: candidate defense 12 against equipped 9 sets entry 1 to 0, 7 would set it to 1,
        // and 9 leaves -1.
        if (this.counts3[1] > ItemRules.defenseOf(this.currentUnit.equipment[this.selected - 1].getItemId())) {
            this.statChanged[1] = 0;
        } else if (this.counts3[1] < ItemRules.defenseOf(this.currentUnit.equipment[this.selected - 1].getItemId())) {
            this.statChanged[1] = 1;
        }
        if (this.counts3[3] > ItemRules.magicDefenseOf(this.currentUnit.equipment[this.selected - 1].getItemId())) {
            this.statChanged[3] = 0;
        } else if (this.counts3[3] < ItemRules.magicDefenseOf(this.currentUnit.equipment[this.selected - 1].getItemId())) {
            this.statChanged[3] = 1;
        }
        if (this.counts3[4] > ItemRules.speedOf(this.currentUnit.equipment[this.selected - 1].getItemId())) {
            this.statChanged[4] = 0;
        } else if (this.counts3[4] < ItemRules.speedOf(this.currentUnit.equipment[this.selected - 1].getItemId())) {
            this.statChanged[4] = 1;
        }
        if (this.counts3[5] > ItemRules.luckOf(this.currentUnit.equipment[this.selected - 1].getItemId())) {
            this.statChanged[5] = 0;
            return;
        }
        if (this.counts3[5] < ItemRules.luckOf(this.currentUnit.equipment[this.selected - 1].getItemId())) {
            this.statChanged[5] = 1;
        }
    }

    /**
     * The header and body boxes are drawn on every call, but the stat values and markers appear
     * only in modes 1 and 2.
     */
    private void drawStatPanel() {
        int panelX = this.originX + this.panelWidth - this.panelWidth2 / 2 - 10;
        if (this.blinkTimer > 0) {
            this.blinkTimer--;
        } else {
            Draw2.refresh();
        }
        int headerY = this.originY + this.height - this.panelHeight / 3 + 2;
        int boxWidth = this.panelWidth2 / 2 - 6;
        int headerHeight = this.panelHeight / 16 - 2;
        int bodyY = this.originY + this.height - this.panelHeight / 4 - 6;
        int bodyHeight = this.panelHeight / 4 - 10;
        Draw2.canvas.setColor(14737632);
        Draw2.canvas.fillRect(panelX, headerY, boxWidth, headerHeight);
        Draw2.canvas.setColor(2118508);
        Draw2.canvas.fillRect(panelX, bodyY, boxWidth, bodyHeight);
        Draw2.drawImage(298, panelX + this.panelHeight / 4 - 2, headerY + 4, 20);
        if (this.mode != 1 && this.mode != 2) {
            return;
        }
        // The shown numbers are always the unit's current stats, attack plus attackBonus and
        // magicBase plus magicBonus, so candidate values stored by updateStatFlags are replaced
        // here. Only statChanged carries the comparison.
        this.counts3[0] = this.currentUnit.getAttack() + this.currentUnit.attackBonus;
        this.counts3[1] = this.currentUnit.getDefense();
        this.counts3[2] = this.currentUnit.magicBase + this.currentUnit.magicBonus;
        this.counts3[3] = this.currentUnit.getMagicDefense();
        this.counts3[4] = this.currentUnit.getSpeed();
        this.counts3[5] = this.currentUnit.getLuck();
        int statX = panelX + 4;
        int statY = this.originY + this.height - this.panelHeight / 4 - 3;
        int columnWidth = this.panelWidth2 / 4 - 3;
        int lineHeight = this.panelHeight / 16 + 3;
        // Three rows with two columns each. Icons come from 12-pixel cells of image 326: cells 9,
        // 11 and 13 on the left and 10, 12 and 14 on the right, so row 1 on the left starts at x
        // 132.
        for (int row = 0; row < 3; row++) {
            Draw2.drawImage(292, statX, statY + row * lineHeight, 20);
            Draw2.drawRegion(326, statX + 4, statY + row * lineHeight + 3, 12 * (9 + (row << 1)), 0, 12, 12, 20);
            Draw2.drawImage(290, statX + 22, statY + row * lineHeight + 1, 20);
            Draw2.drawImage(292, statX + columnWidth - 2, statY + row * lineHeight, 20);
            Draw2.drawRegion(326, statX + columnWidth + 2, statY + row * lineHeight + 3, 12 * (10 + (row << 1)), 0, 12, 12, 20);
            Draw2.drawImage(290, statX + columnWidth + 20, statY + row * lineHeight + 1, 20);
        }
        // The left column shows entries 0, 2 and 4 and the right column shows 1, 3 and 5, one row
        // per pair.
        ArrayUtil.drawNumber(this.counts3[0], statX + 24, statY + 4, 0);
        ArrayUtil.drawNumber(this.counts3[1], statX + columnWidth + 24, statY + 4, 0);
        ArrayUtil.drawNumber(this.counts3[2], statX + 24, statY + lineHeight + 4, 0);
        ArrayUtil.drawNumber(this.counts3[3], statX + columnWidth + 24, statY + lineHeight + 4, 0);
        ArrayUtil.drawNumber(this.counts3[4], statX + 24, statY + lineHeight * 2 + 4, 0);
        ArrayUtil.drawNumber(this.counts3[5], statX + columnWidth + 24, statY + lineHeight * 2 + 4, 0);
        // Even stats go in the left column and odd stats in the right. stat * lineHeight / 2 is
        // half a row too far for odd stats, so they subtract 13 where even stats subtract 3. With
        // lineHeight 20, stat 2 lands at statY + 20 and stat 3 at statY + 3 + 30 - 13 = statY +
        // 20.
        if (this.selected != 6) {
            for (int stat = 0; stat < this.counts3.length; stat++) {
                if (this.statChanged[stat] == 0) {
                    if (stat % 2 == 0) {
                        // The cell at y 0 of image 291 marks a higher value and the cell at y 13
                        // marks a lower value.
                        Draw2.drawRegionLayered(291, statX + 15, statY + 3 + stat * lineHeight / 2 - 3, 0, 0, 11, 13, 20, 0, 2000);
                    } else {
                        Draw2.drawRegionLayered(291, statX + columnWidth + 13, statY + 3 + stat * lineHeight / 2 - 13, 0, 0, 11, 13, 20, 0, 2000);
                    }
                } else if (this.statChanged[stat] == 1) {
                    if (stat % 2 == 0) {
                        Draw2.drawRegionLayered(291, statX + 15, statY + 3 + stat * lineHeight / 2 - 3, 0, 13, 11, 13, 20, 0, 2000);
                    } else {
                        Draw2.drawRegionLayered(291, statX + columnWidth + 13, statY + 3 + stat * lineHeight / 2 - 13, 0, 13, 11, 13, 20, 0, 2000);
                    }
                }
            }
        }
    }
}
