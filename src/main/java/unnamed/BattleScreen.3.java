/*
 * Draws one frame of a tabbed party-management screen through the Painter and TextRenderer
 * helpers, and on its character page also applies level-ups. paint first steps any pending archive
 * load and draws nothing else in that call until the load is done. After that it draws the shared
 * parts (background, border, experience and money footer, title tabs), then switches on cursor to
 * pick the page body. Page 1 reads party, currentUnit, selected, focusIndex and mode to draw three
 * member rows, HP/MP bars, a five-entry skill list and the frame2 animation. paint is not
 * read-only: it writes currentUnit, mode, active, Game.experience and a unit's HP.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * The numeric ids passed to Painter are fixed image indices. Sheets such as 323, 327 and 329 are
 * cut into equal rows by dividing their height by the row count.
 */
public final class BattleScreen extends BaseScreen
        implements ActionListener {

    /**
     * Page selector for paint: 1 is the party page, 2 to 6 hand off to other draw methods, and 7
     * is the return-to-main-menu prompt; pages 3 and 7 also hide the right-edge image 299.
     */
    public int cursor = 0;
    /**
     * Sub-state of page 1 as paint reads it: 0 highlights a member row, 1 highlights a skill row,
     * 2 runs the level-up (selected 0) or shows craftMenu, 3 shows detailPanel, 4 shows
     * detailText; paint itself sets it back to 1 when a level-up animation ends.
     */
    private int mode = 0;
    /**
     * Members drawn one per row, three rows at most; any slot picked by selected or focusIndex
     * must be a valid index here.
     */
    public Game[] party;
    /**
     * Unit whose bars, level and skills page 1 shows; if null, page 1 draws none of its body, and
     * paint rebinds it to the highlighted party member.
     */
    public Game currentUnit;
    private ItemList craftMenu;
    private ItemList detailPanel;
    /**
     * Index of the title tab drawn raised, also used as the row picked from icon sheets 323/324.
     */
    private int activeRows;
    public Panel frame;
    public Panel footerView;
    /**
     * Advanced on every frame and drawn beside the selected row in mode 0; in mode 1 its finished
     * state triggers frame2 action 3.
     */
    public Animation itemSprite;
    /**
     * Character animation whose action paint chooses: 0 when dirty, 1 or 2 depending on whether
     * experience exceeds the next level's cost, 3 and 4 during a level-up.
     */
    public Animation frame2;
    public Animation actorSprite;
    private int count;
    private int scrollOffset;
    /**
     * In mode 0 the highlighted member row, with -1 for none; in other modes 0 is the level-up
     * entry, 1 to 5 are skill rows and 6 shows the stat panel.
     */
    private int selected = -1;
    private int lastSelected = -2;
    /**
     * Member row highlighted instead of selected whenever mode is not 0.
     */
    private int focusIndex;
    /**
     * Guards the mode 2 level-up so that experience is charged only once over repeated paints; it
     * is cleared when frame2's animation finishes.
     */
    private boolean active;
    /**
     * Picks the raised-tab artwork (top half of 256 with sheet 323, or bottom half 2px lower with
     * sheet 324) and forces frame2 action 0.
     */
    public boolean dirty;
    /**
     * While true, each paint does one load step and nothing else.
     */
    private boolean archiveLoading;

    /**
     * originX, originY, panelWidth and height give the panel rectangle; all page coordinates are
     * offsets from it.
     */
    public int originX;
    public int originY;
    public int panelWidth;
    public int height;
    public static byte phase;
    private int[] counts3;
    private int cursorFrame;
    private boolean detailOpen;
    private boolean waiting;
    private String detailText;
    public String[] menuLabels;

    /**
     * panelWidth2 and panelHeight size the right-hand sub-windows of page 1, separately from
     * panelWidth and height.
     */
    public int panelWidth2;
    public int panelHeight;

    /**
     * Order matters: the shared parts are drawn first so each page body lands on top of them; page
     * 7 in mode 1 fills the whole screen and so hides them.
     */
    public final void paint(final Graphics graphics) {
        if (this.archiveLoading) {
            // The returned flag decides whether the next paint loads again, so the load is spread
            // over several frames.
            this.archiveLoading = TextRenderer.loadStep(Assets.archive, 0);
        } else {
            // Updated before any drawing, so the sprite keeps moving even on pages that never draw
            // it.
            if (this.itemSprite != null) {
                this.itemSprite.update();
            }

            // The background is inset 6px on every side (width and height minus 12), so the border
            // drawn next covers its edges.
            Painter.fillPanel((byte) 1, this.originX + 6, this.originY + 6, this.panelWidth - 12, this.height - 12, true, 20, 2915468, 2000);
            this.frame.draw(this.originX, this.originY, this.panelWidth, this.height);

            final int height_299 = Painter.imageHeight(299);

            // Vertically centred on the right edge: y = originY + (height - imageHeight) / 2.
            if (this.cursor != 7 && this.cursor != 3)
                Painter.drawImage(299, this.originX + this.panelWidth - 13, this.originY + (this.height - height_299) / 2, 24);

            final int width_285 = Painter.imageWidth(285);
            final int height_285 = Painter.imageHeight(285);
            final int width_286 = Painter.imageWidth(286);

            // Sheet 327 holds six equal icon rows; row 3 is drawn beside experience and row 4
            // beside money.
            final int width_327 = Painter.imageWidth(327), cellHeight = Painter.imageHeight(327) / 6;
            // Footer strip along the bottom edge: cap 285, image 286 plain and with transform 2,
            // then cap 285 again; numbers are centred assuming a 9px glyph height, (height_285 -
            // 9) / 2.
            Painter.drawImage(285, this.originX + 5, this.originY + this.height - 4, 20);
            Painter.drawRegion(327, this.originX + 5 + 7, this.originY + this.height - 4 + (height_285 - cellHeight) / 2, 0, cellHeight * 3, width_327, cellHeight, 20);
            TextRenderer.drawNumber(Game.experience, this.originX + 5 + 10 + width_327, this.originY + this.height - 4 + (height_285 - 9) / 2, 0);

            Painter.drawImage(286, this.originX + 5 + width_285, this.originY + this.height - 4, 20);
            Painter.drawImageTransformed(286, this.originX + 5 + width_285 + width_286, this.originY + this.height - 4, 20, 2, 2000);
            Painter.drawImage(285, this.originX + 5 + width_285 + (width_286 << 1), this.originY + this.height - 4, 20);
            Painter.drawRegion(327, this.originX + width_285 + (width_286 << 1) + 5 + 7, this.originY + this.height - 4 + (height_285 - cellHeight) / 2, 0, cellHeight << 2, width_327, cellHeight, 20);
            TextRenderer.drawNumber(Game.money, this.originX + width_285 + (width_286 << 1) + 5 + 10 + width_327, this.originY + this.height - 4 + (height_285 - 9) / 2, 0);

            // Only the label count is used; the tab captions come from 12x12 cells of strip 326
            // indexed by tab number, not from the strings.
            final int titleCount = this.menuLabels.length;
            // 标题之间的间距
            final int spacing = (this.panelWidth - 20) / (titleCount + 1);
            // 启始位置
            final int startX = this.originX + 10;
            // With anchor 36 (Graphics.BOTTOM | Graphics.LEFT), startY is the line the inactive
            // tabs stand on.
            final int startY = this.originY + 4;

            // 左边标题的位置
            int leftPos = startX + titleCount * spacing;
            // 现在选择的标题的位置
            int currentPos = startX;
            // 标题底图
            final int height_319 = Painter.imageHeight(319), width_319 = Painter.imageWidth(319);

            // Tabs are laid out right to left from startX + titleCount * spacing. Example: 4
            // labels and panelWidth 120 give spacing 100 / 5 = 20. Tab 3 goes at +80; if
            // activeRows is 2, the raised tab goes at +40 and tabs 1 and 0 at +20 and 0. The
            // raised tab thus takes two slots.
            for (int i = titleCount - 1; i >= 0; --i)
                if (this.activeRows != i) {
                    // 底图
                    Painter.drawImage(319, leftPos, startY, 32 + 4);
                    // 标题文字
                    Painter.drawRegionTransformed(326, leftPos + (width_319 - 12) / 2, startY - (height_319 - 12) / 2 - 12, i * 12, 0, 12, 12, 20, 0, 2000);
                    leftPos -= spacing;
                } else {
                    // The active tab is skipped here and only its position is recorded. If
                    // activeRows matches no index, currentPos stays at startX.
                    currentPos = leftPos - spacing;
                    leftPos = currentPos - spacing;
                }

            // 当前标题底图
            final int width_256 = Painter.imageWidth(256), height_256 = Painter.imageHeight(256) / 2;
            // 图标
            final int height_323 = Painter.imageHeight(323) / 8, width_323 = Painter.imageWidth(323);

            // The raised tab is drawn above startY with anchor 20 (TOP | LEFT), so its top sits
            // height_256 above the base line; its icon is row activeRows of an 8-row sheet.
            if (this.dirty) {
                Painter.drawRegionTransformed(256, currentPos, startY - height_256, 0, 0, width_256, height_256, 20, 0, 2000);
                Painter.drawRegion(323, currentPos + 5, startY - height_256 + 5, 0, this.activeRows * height_323, width_323, height_323, 20);
            } else {
                Painter.drawRegionTransformed(256, currentPos, startY - height_256 + 2, 0, height_256, width_256, height_256, 20, 0, 2000);
                Painter.drawRegion(324, currentPos + 5, startY - height_256 + 2 + 5, 0, this.activeRows * height_323, width_323, height_323, 20);
            }

            switch (this.cursor) {
                case 1: {
                    // frame2 is only advanced while page 1 is shown.
                    if (this.frame2 != null) {
                        this.frame2.update();
                    }

                    final int width_287 = Painter.imageWidth(287), height_287 = Painter.imageHeight(287),
                            width_299 = Painter.imageWidth(299),
                            height_317 = Painter.imageHeight(317);

                    final int width_317 = Painter.imageWidth(317);
                    final int height_325 = Painter.imageHeight(325);
                    Painter.imageWidth(325);

                    // Leaves a 10px margin at the top and bottom and splits the rest into three
                    // member rows; e.g. height 200 gives rowHeight 60.
                    final int rowHeight = (this.height - 20) / 3;
                    // Row icons sit left of image 299 and a 15px margin, so they line up with the
                    // right-edge image.
                    final int iconX = this.originX + this.panelWidth - 15 - width_299 - width_287;
                    final int rowY0 = this.originY + (rowHeight - height_287) / 2 + 10;

                    if (this.currentUnit != null) {
                        // 获取技能
                        String[] keywords = this.currentUnit.getSkillNames();

                        // Finds the highlighted slot: in mode 0 it is selected, otherwise
                        // focusIndex, and only values 0 to 2 match a row.
                        for (int i = 0; i < 3; ++i) {
                            if (this.mode >= 0) {
                                int slot = -1;
                                if (this.mode == 0) {
                                    if (i == this.selected) {
                                        slot = this.selected;
                                    }
                                } else if (i == this.focusIndex) {
                                    slot = this.focusIndex;
                                }
                                if (0 <= slot) {
                                    // Rebinding currentUnit here makes the bars, level and skills
                                    // below follow the highlighted member; the two 316 images mark
                                    // that row.
                                    this.currentUnit = this.party[slot];
                                    keywords = this.party[slot].getSkillNames();
                                    Painter.drawImage(316, iconX + 15, rowY0 + slot * rowHeight + 2, 20);
                                    Painter.drawImage(316, iconX + 15, rowY0 + slot * rowHeight + 2 + Painter.imageHeight(316), 20);
                                }
                            }
                        }

                        //队伍成员信息、状况标签

                        if (this.party.length >= 1) {
                            // Type 101 uses frame 288 and glyph column 1, type 102 uses frame 289
                            // and column 0, and any other type uses 287 and column 2 of the
                            // 17px-wide strip 325.
                            int cond = 0;
                            int index = 0;
                            if (this.party[0].getType() == 101) {
                                cond = 288;
                                index = 1;
                            } else if (this.party[0].getType() == 102) {
                                cond = 289;
                                index = 0;
                            } else {
                                cond = 287;
                                index = 2;
                            }
                            Painter.drawImage(cond, iconX, rowY0, 20);
                            // The row background is 317 drawn plain and again below it with
                            // transform 1, then 318 overlapping their bottom by 14px.
                            Painter.drawImage(317, this.originX + 10, rowY0, 20);
                            Painter.drawImageTransformed(317, this.originX + 10, rowY0 + height_317, 20, 1, 2000);
                            Painter.drawImage(318, this.originX + 10, rowY0 + (height_317 << 1) - 14, 20);
                            Painter.drawRegion(325, this.originX + 10 + (width_317 - 17) / 2, rowY0 + (height_287 - height_325) / 2, index * 17, 0, 17, height_325, 20);
                            // State 0 picks the first 15x15 cell of sheet 330 and any other state
                            // picks the second.
                            if ((cond = this.party[0].getState()) == 0) {
                                Painter.drawRegion(330, this.originX + 15, rowY0, 0, 0, 15, 15, 20);
                            } else {
                                Painter.drawRegion(330, this.originX + 15, rowY0, 15, 0, 15, 15, 20);
                            }
                        }

                        // The same drawing as the first member, shifted down one rowHeight.
                        if (this.party.length >= 2) {
                            int cond = 0;
                            int index = 0;
                            if (this.party[1].getType() == 101) {
                                cond = 288;
                                index = 1;
                            } else if (this.party[1].getType() == 102) {
                                cond = 289;
                                index = 0;
                            } else {
                                cond = 287;
                                index = 2;
                            }
                            Painter.drawImage(cond, iconX, rowY0 + rowHeight, 20);
                            Painter.drawImage(317, this.originX + 10, rowY0 + rowHeight, 20);
                            Painter.drawImageTransformed(317, this.originX + 10, rowY0 + rowHeight + height_317, 20, 1, 2000);
                            Painter.drawImage(318, this.originX + 10, rowY0 + rowHeight + (height_317 << 1) - 14, 20);
                            Painter.drawRegion(325, this.originX + 10 + (width_317 - 17) / 2, rowY0 + rowHeight + (height_287 - height_325) / 2, index * 17, 0, 17, height_325, 20);
                            if ((cond = this.party[1].getState()) == 0) {
                                Painter.drawRegion(330, this.originX + 15, rowY0 + rowHeight, 0, 0, 15, 15, 20);
                            } else {
                                Painter.drawRegion(330, this.originX + 15, rowY0 + rowHeight, 15, 0, 15, 15, 20);
                            }
                        }

                        // The same again for the third member, shifted down two rowHeights
                        // (rowHeight << 1).
                        if (this.party.length >= 3) {
                            int cond = 0;
                            int index = 0;
                            if (this.party[2].getType() == 101) {
                                cond = 288;
                                index = 1;
                            } else if (this.party[2].getType() == 102) {
                                cond = 289;
                                index = 0;
                            } else {
                                cond = 287;
                                index = 2;
                            }
                            Painter.drawImage(cond, iconX, rowY0 + (rowHeight << 1), 20);
                            Painter.drawImage(317, this.originX + 10, rowY0 + (rowHeight << 1), 20);
                            Painter.drawImageTransformed(317, this.originX + 10, rowY0 + (rowHeight << 1) + height_317, 20, 1, 2000);
                            Painter.drawImage(318, this.originX + 10, rowY0 + (rowHeight << 1) + (height_317 << 1) - 14, 20);
                            Painter.drawRegion(325, this.originX + 10 + (width_317 - 17) / 2, rowY0 + (rowHeight << 1) + (height_287 - height_325) / 2, index * 17, 0, 17, height_325, 20);
                            if ((cond = this.party[2].getState()) == 0) {
                                Painter.drawRegion(330, this.originX + 15, rowY0 + (rowHeight << 1), 0, 0, 15, 15, 20);
                            } else {
                                Painter.drawRegion(330, this.originX + 15, rowY0 + (rowHeight << 1), 15, 0, 15, 15, 20);
                            }
                        }

                        final int x = this.originX + this.panelWidth - width_299 - 10;
                        final int y = this.originY + 20;

                        final int height_315 = Painter.imageHeight(315);
                        // offset is a quarter of the badge height: the HP track sits at offset and
                        // the MP track at 3 * offset, while their texts sit at 0 and 2 * offset.
                        final int offset = height_315 / 4;

                        final int width_283 = Painter.imageWidth(283);
                        // Each bar track is three 283 segments, so a track is width_283 * 3 pixels
                        // wide.
                        for (int i = 0; i < 3; ++i) {
                            //血量
                            Painter.drawImage(283, x + 10 + width_283 * i, y + offset - 2, 20);
                            //魔力
                            Painter.drawImage(283, x + 10 + width_283 * i, y + offset * 3 - 2, 20);
                        }

                        int hp = this.currentUnit.getHp();
                        final int mhp = this.currentUnit.getMaxHp();
                        int sp = this.currentUnit.getMp();
                        final int msp = this.currentUnit.getMaxMp();

                        final int width_281 = Painter.imageWidth(281);
                        // 血量的最大分量
                        final int hpCount = mhp / width_281;
                        int bar;
                        if (hp != 0) {
                            int diff;
                            // diff is the current HP in segment units, raised to at least 1 so any
                            // positive HP shows some fill.
                            if ((diff = hp / width_281) == 0) {
                                diff = 1;
                            }

                            // The track width is scaled by diff / hpCount, then divided by the
                            // segment width and rounded up. Example: widths 2 and 20, max 200, HP
                            // 100 gives hpCount 100, diff 50, 60 * 50 / 100 = 30 px, which is 15
                            // segments.
                            bar = (width_283 * 3 * diff / hpCount) / width_281 + ((width_283 * 3 * diff / hpCount) % width_281 > 0 ? 1 : 0);

                            if (bar == 0) {
                                bar = 1;
                            }
                            // Low values get extra segments: at most a quarter adds 3 and at most
                            // a half adds 1. In the example above, diff 50 <= 50 gives 16
                            // segments, and full HP gives 30 segments, exactly 60px.
                            if (diff <= hpCount / 4) {
                                bar = bar + 3;
                            } else if (diff <= hpCount / 2) {
                                bar = bar + 1;
                            }
                        } else {
                            // A unit at 0 HP is raised to 1 on the unit itself via setHp, not just
                            // in the display, and gets a single segment.
                            hp = 1;
                            this.currentUnit.setHp(1);
                            bar = 1;
                        }

                        //血条
                        for (int i = 0; i < bar; ++i) {
                            Painter.drawImage(281, x + 10 + width_281 * i, y + offset, 20);
                        }

                        final int width_284 = Painter.imageWidth(284);
                        // Same scaling as HP with segment image 284; max MP must be at least
                        // width_284.
                        final int spCount = msp / width_284;
                        if (sp != 0) {
                            int diff;
                            if ((diff = sp / width_284) == 0) {
                                diff = 1;
                            }
                            bar = (width_283 * 3 * diff / spCount) / width_284
                                    + ((width_283 * 3 * diff / spCount) % width_284 > 0 ? 1 : 0);
                            if (bar == 0) {
                                bar = 1;
                            }
                            // MP differs from HP only in the boost: at most a quarter adds 4
                            // segments instead of 3.
                            if (diff <= spCount / 4) {
                                bar = bar + 4;
                            } else if (diff <= spCount / 2) {
                                bar = bar + 1;
                            }
                        } else {
                            // Zero MP draws no fill and, unlike HP, leaves the unit unchanged.
                            bar = 0;
                        }
                        //魔力条
                        for (int i = 0; i < bar; ++i) {
                            Painter.drawImage(284, x + 10 + width_284 * i, y + offset * 3, 20);
                        }

                        //血、魔条的背景
                        Painter.drawImage(282, x + 10 + width_283 * 3, y + offset - 3, 20);
                        // End caps 282 close both tracks just past the third segment.
                        Painter.drawImage(282, x + 10 + width_283 * 3, y + offset * 3 - 3, 20);

                        // Label boxes 292 carry caption glyphs at x 84 and 96 of strip 326, which
                        // are 12px cells 7 and 8.
                        Painter.drawImage(292, this.originX + this.panelWidth - 40, y, 20);
                        Painter.drawRegion(326, this.originX + this.panelWidth - 40 + 4, y + 3, 84, 0, 12, 12, 20);
                        Painter.drawImage(292, this.originX + this.panelWidth - 40, y + 25, 20);
                        Painter.drawRegion(326, this.originX + this.panelWidth - 40 + 4, y + 25 + 3, 96, 0, 12, 12, 20);
                        //血、魔条的数量
                        TextRenderer.drawSmallText(new StringBuffer().append(hp).append("/").append(mhp).toString(), x + 10 + 8 + width_283, y, 0);
                        TextRenderer.drawSmallText(new StringBuffer().append(sp).append("/").append(msp).toString(), x + 10 + 8 + width_283, y + (offset << 1), 0);
                        // The level badge 315 is drawn after the texts and holds the level digits
                        // and a 330 icon cell.
                        Painter.drawImage(315, x, y, 20);
                        TextRenderer.drawDigits(this.currentUnit.getLevel(), x + 7, y + 12, 1);
                        Painter.drawRegion(330, x + 18, y + 18, 30, 0, 15, 15, 20);

                        // The level is read before any level-up below, so the cost shown later in
                        // this frame is still the old level's.
                        final int h = this.currentUnit.getLevel();
                        // Level-up handling applies only while selected is 0; any other selection
                        // just picks frame2's idle action further down.
                        if (this.selected == 0) {
                            if (this.mode == 1) {
                                // In mode 1, action 3 starts once itemSprite has played out.
                                if (this.itemSprite.isFinished()) {
                                    this.frame2.setAction(3);
                                }
                            } else {
                                if (this.mode == 2) {
                                    // active makes this block run once per entry into mode 2,
                                    // since paint repeats every frame.
                                    if (!this.active) {
                                        if (this.currentUnit.getLevel() < 80) {
                                            int s = 0;
                                            {
                                                // The cost is 5 * level * (level + 1); e.g. level 3
                                                // costs (15 + 5) * 3 = 60 and level 79 costs 31600.
                                                // A cost equal to the experience is enough here.
                                                if ((s = (this.currentUnit.getLevel() * 5 + 5) * this.currentUnit.getLevel()) <= Game.experience) {
                                                    Game.experience -= s;
                                                    this.currentUnit.levelUp();
                                                    this.frame2.setAction(4);
                                                    // Shows "level up succeeded"; the else branch shows
                                                    // "not enough experience" and plays a sound if sound
                                                    // is on.
                                                    BeginMidlet.showMessage("升级成功", 50, 50);
                                                } else {
                                                    BeginMidlet.showMessage("经验不够", 50, 50);
                                                    if (BeginMidlet.soundEnabled) {
                                                        BeginMidlet.getInstance().playSound("/gamess/message.s", 3);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Level 80 and above shows the "reached the level-up
                                            // limit" message, and no experience is charged.
                                            BeginMidlet.showMessage("已经到了升级的极限", 50, 50);
                                        }
                                        this.active = true;
                                    }
                                    if (this.active) {
                                        // Mode returns to 1 only after frame2's level-up animation
                                        // finishes, then the guard is reset for the next attempt.
                                        if (this.frame2.isFinished()) {
                                            this.mode = 1;
                                            this.active = false;
                                        }
                                    }
                                } else if (this.dirty) {
                                    this.frame2.setAction(0);
                                } else {
                                    int s = 0;
                                    {
                                        // Here the cost must be strictly below the experience for
                                        // action 2; when they are equal the cost can still be
                                        // paid, but action 1 is shown.
                                        s = (this.currentUnit.getLevel() * 5 + 5) * this.currentUnit.getLevel();
                                        if (s < Game.experience) {
                                            this.frame2.setAction(2);
                                        } else {
                                            this.frame2.setAction(1);
                                        }
                                    }
                                }
                            }
                        } else if (this.dirty) {
                            // The same idle-action choice as above, used when the level-up entry
                            // is not selected.
                            this.frame2.setAction(0);
                        } else {
                            int s = 0;
                            {
                                s = (this.currentUnit.getLevel() * 5 + 5) * this.currentUnit.getLevel();
                                if (s < Game.experience) {
                                    this.frame2.setAction(2);
                                } else {
                                    this.frame2.setAction(1);
                                }
                            }
                        }

                        //右小窗口
                        final int w = this.panelWidth2 / 3 + this.panelWidth2 / 30;
                        final int width_329 = Painter.imageWidth(329);
                        final int height_329 = Painter.imageHeight(329) / 6;

                        // Small window 20px high, a fifth of panelHeight below the top, showing
                        // row 3 of the six-row sheet 329 and the next level's cost.
                        Painter.fillRoundPanel(0, x, this.originY + (this.panelHeight / 5) + 3, w, 20, 6, 6, true, 20, 293274, 2000);
                        Painter.drawRegion(329, x - 8 / 2, this.originY + (this.panelHeight / 5) + 3 + 4 / 2, 0, height_329 * 3, width_329, height_329, 20);
                        // 升级所需经验
                        final int exp_max = (5 + h * 5) * h;
                        // exp_max repeats the cost formula with h, so it shows what the next
                        // level-up charges.
                        TextRenderer.drawNumber(exp_max, x + 45, this.originY + (this.panelHeight / 5) + 3 + 4 / 2 + 3, 0);

                        if (this.frame2 != null) {
                            this.frame2.draw(x + this.panelWidth2 / 3 + this.panelWidth2 / 10, this.originY + this.panelHeight / 4 + 7, 2000);
                        }

                        //右下窗口
                        final int height_312 = Painter.imageHeight(312);
                        // The skill window starts about a quarter of panelHeight down; 312 is
                        // drawn with transform 1 on top and plain below.
                        final int y2 = this.panelHeight / 4 + this.panelHeight / 30 + 2;

                        // Sheet 308 holds five equal columns, one icon per skill row.
                        final int t = Painter.imageWidth(308) / 5;
                        final int t2 = Painter.imageHeight(308);

                        Painter.drawImageTransformed(312, x, this.originY + y2, 20, 1, 2000);
                        Painter.drawImage(312, x, this.originY + y2 + height_312, 20);

                        // The icons alternate between x + 16 and x + 22 down the rows and use
                        // anchor 3 (HCENTER | VCENTER), so the coordinates are icon centres.
                        Painter.drawRegion(308, x + 16, this.originY + y2 + 15, 0, 0, t, t2, 3);
                        Painter.drawRegion(308, x + 22, this.originY + y2 + 38, t, 0, t, t2, 3);
                        Painter.drawRegion(308, x + 16, this.originY + y2 + 62, t << 1, 0, t, t2, 3);
                        Painter.drawRegion(308, x + 22, this.originY + y2 + 87, t * 3, 0, t, t2, 3);
                        Painter.drawRegion(308, x + 16, this.originY + y2 + 110, t << 2, 0, t, t2, 3);

                        // kh centres the font inside a 293 bar.
                        final int kh = (Painter.imageHeight(293) - ScreenInfo.fontHeight) / 2;
                        // Five skill rows 24px apart; keywords must have at least five entries.
                        for (int i = 0; i < 5; ++i) {
                            int word_color = 8776955;
                            if (this.mode == 1) {
                                // Only mode 1 highlights a row: selected 1 to 5 maps to rows 0 to
                                // 4, with bar 293 and text colour 257.
                                if (this.selected - 1 == i) {
                                    TextRenderer.drawBar(293, x + 32 + 4, this.originY + y2 + i * 24, 78, 8);
                                    word_color = 257;
                                } else {
                                    TextRenderer.drawBar(294, x + 32 + 4, this.originY + y2 + i * 24, 78, 8);
                                }
                            } else {
                                TextRenderer.drawBar(294, x + 32 + 4, this.originY + y2 + i * 24, 78, 8);
                            }

                            Painter.drawText(keywords[i], x + 16 + 24, this.originY + y2 + i * 24 + kh, 20, word_color, 2000);
                        }

                        // tw is half the sub-window width less 6, the width of the default bottom
                        // strip.
                        final int tw = this.panelWidth2 / 2 - 6;
                        final int cell327 = Painter.imageHeight(327) / 6;

                        // The stat panel replaces the bottom strip in mode 1 with selected 6, and
                        // in mode 2 when anything but the level-up entry is selected.
                        if ((this.mode == 1 && this.selected == 6) || (this.mode == 2 && this.selected != 0)) {
                            drawStatPanel();
                        } else {
                            // The default strip is a light fill with image 298 and the row 5 icon
                            // of sheet 327.
                            Painter.surface.setColor(14737632);
                            Painter.surface.fillRect(x, this.originY + this.height - 35 + 1, tw, 17 + 1);
                            Painter.drawImage(298, x + 88 - 30, this.originY + this.height - 35 + 5, 20);
                            Painter.drawRegion(327, x + 6, this.originY + this.height - 35, 0, cell327 * 5, 29, 17, 20);
                        }
                        // Drawing is flushed here, before the overlays below.
                        Painter.flush();

                        // 选中行的动画
                        if (this.mode == 0) {
                            // With no row selected in mode 0 the overlays are skipped; none of
                            // them apply in mode 0 anyway.
                            if (this.selected == -1) {
                                return;
                            }
                            if (this.itemSprite != null) {
                                this.itemSprite.draw(iconX + 10 + Painter.imageWidth(316) - 12, rowY0 + this.selected * rowHeight + 2 + 8 + Painter.imageHeight(316) * 3 / 2, 2000);
                                // Resetting to action 0 at the end makes the selected-row sprite
                                // loop.
                                if (this.itemSprite.reachedEnd()) {
                                    this.itemSprite.setAction(0);
                                }
                            }
                        }

                        if (this.mode == 2 && this.selected != 0 && this.craftMenu != null) {
                            this.craftMenu.setVisible(true);
                            // The title is set to the four-letter text "null", not to a null
                            // reference.
                            this.craftMenu.title = "null";
                            // ListStyle.textColor is static, so this colour stays set for any list
                            // drawn after it.
                            ListStyle.textColor = 8776955;
                            this.craftMenu.draw();
                        }

                        // Mode 3 shows detailPanel and mode 4 shows detailText, each only when its
                        // own flag or list allows it.
                        if (this.mode == 3 && this.selected != 0 && this.detailPanel != null) {
                            this.detailPanel.draw();
                        }
                        if (this.mode == 4 && this.detailOpen) {
                            drawFrame(this.detailText);
                        }
                        // Returning here skips the break, so the fall-through at the next line is
                        // reached only when currentUnit is null.
                        return;
                    }
                    break;
                }
                // Pages 2 to 6 draw through their own methods on top of the shared parts drawn
                // above.
                case 2:
                    drawPanel();
                    break;
                case 3:
                    Popup.draw();
                    break;
                case 4:
                    drawTab4();
                    break;
                case 5:
                    updateFrame();
                    break;
                case 6:
                    drawMenu();
                    break;
                case 7:
                    // The return-to-main-menu prompt: mode 1 covers the whole screen in black with
                    // white text, and any other mode draws coloured text inside the panel.
                    if (this.mode == 1) {
                        Painter.fillPanel((byte) 1,
                                0,
                                0,
                                ScreenInfo.width,
                                ScreenInfo.height,
                                true,
                                20, 0,
                                2000);
                        Painter.drawText("是否返回到游戏主菜单",
                                ScreenInfo.width / 2,
                                ScreenInfo.height / 2,
                                17, 16777215, 2000);
                        // Anchor 36 is BOTTOM | LEFT and anchor 40 is BOTTOM | RIGHT, pinning
                        // "yes" and "no" to the bottom corners; the question uses 17, HCENTER |
                        // TOP.
                        Painter.drawText("是", 2, ScreenInfo.height - 2, 20 + 8 + 8, 16777215, 2000);
                        Painter.drawText("否", ScreenInfo.width - 2, ScreenInfo.height - 2, 10 + 10 + 10 + 10, 16777215, 2000);
                    } else {
                        Painter.drawText("是否返回到游戏主菜单",
                                ScreenInfo.width / 2,
                                ScreenInfo.height / 2,
                                17,
                                5424589,
                                2000);
                        // Here the answers sit 20px in from the panel's sides and 10px above its
                        // bottom, not at the screen corners.
                        Painter.drawText("是",
                                this.originX + 20,
                                this.originY + this.height - 10,
                                20 + 8 + 8,
                                5424589,
                                2000);
                        Painter.drawText("否",
                                this.originX + this.panelWidth - 20,
                                this.originY + this.height - 10,
                                10 + 10 + 10 + 10,
                                5424589,
                                2000);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
