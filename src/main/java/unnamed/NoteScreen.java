package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Notification overlay screen.
 *
 * <p>State machine (field {@code state}):
 * <ul>
 *   <li>1  — main menu of option strings</li>
 *   <li>2  — scrollable text view (note body)</li>
 *   <li>3  — popup shown for 2 s, then closed or back to state 2</li>
 *   <li>4  — sub-menu selection</li>
 *   <li>5  — popup with the note lines; resumes the waiting script</li>
 *   <li>6  — popup shown for 2 s, then resumes the waiting script</li>
 *   <li>8  — popup with the note lines; confirm opens the SMS menu</li>
 *   <li>9  — popup for queued notes, shown for 2 s</li>
 *   <li>-1 — popup shown after an SMS was started</li>
 * </ul>
 *
 * <p>Script commands are handled in {@link #handle}.
 */
public class NoteScreen
        extends BaseScene
        implements CommandHandler {

    /** Flag that is not read by this class. */
    public static boolean enabled2 = false;

    /**
     * Current screen state — controls what {@link #handleInput()} and
     * {@link #paint(Graphics)} do.
     */
    public byte state;

    /**
     * Selects the key handling in state 2 and the outcome of the state-3 timeout.
     */
    public byte subState = 0;

    /**
     * Global note state flag (static).
     * Controlled via the {@code setNoteState} scene command.
     */
    private static byte noteState = 0;

    /**
     * Border painter used to draw bordered panels behind lists and text.
     * Set via {@link #setImageSet(BorderPainter)}.
     */
    private static BorderPainter imageSet;

    /**
     * List of menu item strings shown in state 1 (main menu).
     * Each string is a centred button label.
     */
    public Vector menuItems = new Vector();

    /**
     * Selection values corresponding to each menu item.
     * {@link #getSelectedChoice()} returns {@code choices.elementAt(cursor)}.
     */
    public Vector choices = new Vector();

    /**
     * Zero-based index of the highlighted main-menu item in state 1.
     */
    public byte cursor = 0;

    /**
     * Zero-based cursor for the sub-menu (state 4).
     * Also read via {@code getSelectRole} scene callback.
     */
    private byte subCursor = 0;

    /** Font used for all notification text rendering. */
    public Font font = Font.getFont(0, 0, 8);

    /**
     * Role value set by the {@code setNoteString} handler.
     * Used for the {@code @} placeholder in note text.
     */
    private static byte roleId;

    /** Role level set alongside {@link #roleId}. Also written to {@link #noteStyle}. */
    private static byte roleLevel;

    /**
     * Note count, persisted via {@code setNoteNum} and read via {@code getNoteNum}.
     * Used for the {@code $} and {@code @} placeholders in note text.
     */
    public static byte noteNum = 0;

    /**
     * Sent-all number, returned by {@code getSendAllNum}.
     */
    public static byte sendAllNum = 0;

    /** The current active request scene that is waiting for this screen. */
    public static ScriptCall currentRequest;

    /**
     * Re-entrant timer gate for the 2-second timed popups.
     * {@code true} = idle / not yet started.
     */
    private boolean timerIdle = true;

    /** Timestamp (ms) at which the timed popup started rendering. */
    private long startTime;

    /**
     * Vector of wrapped text lines for the current note body.
     * Populated by {@link #splitText} and rendered in state 2 and others.
     */
    public Vector noteLines = new Vector();

    /**
     * Number of note-body lines; popup lines start at this index.
     */
    private int lineCount;

    /**
     * Persisted settings array written to the save store.
     * Indices:
     * <ul>
     *   <li>[0] exp multiplier</li>
     *   <li>[1] money multiplier</li>
     *   <li>[2] can-fly flag</li>
     *   <li>[3] noteNum</li>
     *   <li>[4] unknown (default 20)</li>
     *   <li>[5] gate open flag (1 = open)</li>
     *   <li>[6] unknown (default 0)</li>
     * </ul>
     */
    public static byte[] settings = {1, 1, 0, 0, 20, 0, 0};

    /** Current exp multiplier (matches {@code settings[0]}). */
    public static int expMultiple = 1;

    /** Current money multiplier (matches {@code settings[1]}). */
    public static int moneyMultiple = 1;

    /** Can-fly flag (matches {@code settings[2]}). 0 = off, non-0 = on. */
    public static int canFly = 0;

    /** Gate flag (matches {@code settings[5]}). 0 = closed, 1 = open. */
    public static int gate = 0;

    /** Not used by this class. */
    private byte pendingMode = 0;

    /**
     * First visible line index in the state-2 scrollable text view.
     * Increases as the user scrolls down; decreases on scroll up.
     */
    public int scrollOffset = 0;

    /**
     * Number of text rows that fit on screen, computed in state 2 paint.
     * Used to determine whether scrolling is needed and how far to go.
     */
    private int visibleRows;

    /**
     * Option labels for the state-4 sub-menu.
     */
    private String[] subMenu;

    /**
     * Script that drives the SMS menu interaction (loaded from
     * {@code /gamess/smsmenu.s}) and started at its "main" entry.
     */
    public static ScriptCall menuScript;

    /** Set from the role level by {@code setNoteString} (starts at 2). */
    public static int noteStyle = 2;

    /** SMS destination address — populated by the {@code sendSMS} scene command. */
    public static String smsAddress;

    /** SMS message body — populated by the {@code sendSMS} scene command. */
    public static String smsContent;

    /** Notes shown one after another in state 9. */
    Vector pendingNotes;

    /** Position within {@link #pendingNotes}. */
    byte pendingIndex = 0;

    /**
     * A new screen starts in state 1, the main menu.
     */
    public NoteScreen() {
        this.state = 1;
    }

    /**
     * Processes per-frame key input based on the current {@code state}.
     */
    @Override
    public void handleInput()
    {
        // --- State 1: main menu cursor movement ---
        if (state == 1) {
            // The || stops at the first key that is consumed, so the second key code is only
            // tested when the first was not pressed.
            if (KeyState.consumeKey(8192)
                    || KeyState.consumeKey(8200)) {   // scroll up
                if (cursor != 0) {
                    cursor--;
                } else {
                    // Pressed UP at top — wrap to last item
                    cursor = (byte) (menuItems.size() - 1);
                }
            } else if (KeyState.consumeKey(16384)
                    || KeyState.consumeKey(16896)) { // move down
                if (cursor < menuItems.size() - 1) {
                    cursor++;
                } else {
                    // Pressed DOWN at bottom — wrap to first item
                    cursor = 0;
                }
            } else if (KeyState.consumeKey(524288)) {
                // Back key leaves the menu: event 1901 is sent, the cursor goes back to the top
                // item and monster AI is turned back on.
                manager.onEvent(1901, 0, 0, "");
                cursor = 0;
                MonsterSprite.aiEnabled = true;
            } else if (KeyState.consumeKey(262144)
                    || KeyState.consumeKey(131136)) {

                // Reset before the menu script runs, so a text view opened from it starts at its
                // first line.
                this.scrollOffset = 0;

                // Load and start smsmenu.s
                if (menuScript != null) {
                    // The previous menu script is released before a new one is loaded, so only one
                    // is held at a time.
                    ResourceManager.release(menuScript);
                }
                menuScript = Resources.loadScene("/gamess/smsmenu.s", this);
                menuScript.run("main");
            }
        }

        // --- State 2: text view navigation ---
        else if (state == 2) {
            // subState 0 lets the back key act on the selected choice; subState 1 clears the note
            // and redraws the fight scene instead.
            switch (subState) {
                case 0:
                    // Close / exit
                    if (KeyState.consumeKey(524288)) {
                        // Check last selected choice to decide if AI re-enabled
                        if (getSelectedChoice().equals("5")
                                || getSelectedChoice().equals("8")
                                || getSelectedChoice().equals("6")) {
                            manager.onEvent(1901, 0, 0, "");
                            MonsterSprite.aiEnabled = true;
                        } else {
                            // Return to state-1 main menu
                            state = 1;
                        }
                    }
                    // Resume the waiting script
                    else if (KeyState.consumeKey(262144)) {
                        // Resumes the script that handle paused with setWaiting(false);
                        // currentRequest must already be set by a note command.
                        currentRequest.setWaiting(true);
                    }
                    // UP/DOWN — scroll text lines
                    else if (KeyState.consumeKey(8192)
                            || KeyState.consumeKey(8200)) {
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        } else {
                            scrollOffset = 0;
                        }
                    } else if (KeyState.consumeKey(16384)
                            || KeyState.consumeKey(16896)) {
                        // lineCount and visibleRows are computed in paint, so scrolling uses the
                        // values of the last frame drawn. With 30 lines and 10 rows the offset
                        // stops at 20.
                        if (scrollOffset + visibleRows < lineCount) {
                            scrollOffset++;
                        } else {
                            scrollOffset = lineCount - visibleRows;
                        }
                    }
                    break;

                case 1:
                    // Clear note lines, close
                    if (KeyState.consumeKey(524288)) {
                        noteLines.removeAllElements();
                        manager.onEvent(1901, 0, 0, "");
                        noteState = 1;
                        // Redraw fight scene
                        BeginMidlet.fightScene.resolveBattleResult();
                    }
                    // Resume the waiting script
                    else if (KeyState.consumeKey(262144)) {
                        System.out.println("战斗复活");
                        currentRequest.setWaiting(true);
                    }
                    // UP/DOWN — scroll text lines
                    else if (KeyState.consumeKey(8192)
                            || KeyState.consumeKey(8200)) {
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        } else {
                            scrollOffset = 0;
                        }
                    } else if (KeyState.consumeKey(16384)
                            || KeyState.consumeKey(16896)) {
                        if (scrollOffset + visibleRows < lineCount) {
                            scrollOffset++;
                        } else {
                            scrollOffset = lineCount - visibleRows;
                        }
                    }
                    break;
            }
        }

        // --- State 3: 2-second timed popup; re-enable AI for choices "5" and "6" ---
        else if (state == 3) {
            // State 3 reads no keys; the popup closes in paint once 2 s have passed.
            if (getSelectedChoice().equals("5")
                    || getSelectedChoice().equals("6")) {
                MonsterSprite.aiEnabled = true;
            }
        }

        // --- State 4: sub-menu selection ---
        else if (state == 4) {
            if (KeyState.consumeKey(8192)
                    || KeyState.consumeKey(8200)) {
                // Move sub-cursor up, wrapping at top
                if (subCursor != 0) {
                    subCursor--;
                } else {
                    subCursor = (byte) (subMenu.length - 1);
                }
            } else if (KeyState.consumeKey(16384)
                    || KeyState.consumeKey(16896)) {
                // Move sub-cursor down, wrapping at bottom
                if (subCursor < subMenu.length - 1) {
                    subCursor++;
                } else {
                    subCursor = 0;
                }
            } else if (KeyState.consumeKey(524288)) {
                // Back to main menu
                state = 1;
            } else if (KeyState.consumeKey(262144)) {
                // Signal request
                currentRequest.setWaiting(true);
            }
        }

        // --- State 5: notification popup dismiss ---
        else if (state == 5) {
            // Resumes the waiting script on every frame while in state 5, without waiting for a
            // key.
            currentRequest.setWaiting(true);
        }

        // --- State 8: confirmation / SMS note ---
        else if (state == 8) {
            if (KeyState.consumeKey(524288)) {
                // Cancel
                manager.onEvent(1901, 0, 0, "");
                MonsterSprite.aiEnabled = true;
            } else if (KeyState.consumeKey(262144)) {
                // OK — open SMS menu
                if (choices == null) {
                    // The choices become the single value "8", which the back key in state 2 and
                    // closeNote treat as a close that sends event 1901.
                    choices = new Vector();
                } else {
                    choices.removeAllElements();
                }
                choices.addElement("8");
                if (menuScript != null) {
                    ResourceManager.release(menuScript);
                }
                menuScript = Resources.loadScene("/gamess/smsmenu.s", this);
                menuScript.run("main");
            }
        }
    }

    @Override
    public void update() {
    }

    /**
     * Renders the notification screen based on the current {@code state}.
     *
     * <p>The timed popups (states 3, 6 and 9) also advance their state here
     * once their 2 seconds have passed.
     */
    @Override
    public void paint(Graphics graphics) {
        if (state == 1) {
            // ---- State 1: main menu ----
            int startY = (GameCanvas.screenHeight - menuItems.size() * graphics.getFont().getHeight()) / 2;
            for (int index = 0; index < menuItems.size(); index++) {
                // Row height
                int itemHeight = graphics.getFont().getHeight() + 9;

                // The panel width comes from a fixed sample string, so every button has the same
                // width whatever its label.
                int boundary = graphics.getFont().stringWidth("购买双倍经验.....");

                String itemText = (String) menuItems.elementAt(index);

                imageSet.paintStyled(graphics, (GameCanvas.screenWidth - boundary) / 2, startY + index * itemHeight,
                boundary,itemHeight);

                int c = 0;

                int offset = 0;

                // The highlighted item is drawn red and shifted 1 px up and left; the others are
                // black.
                if (index == cursor) {
                    offset = 1;
                    c = 0xd90000;
                }

                graphics.setColor(c);

                graphics.drawString(itemText, (GameCanvas.screenWidth - graphics.getFont().stringWidth(itemText)) / 2 - offset,
                        startY + index * itemHeight + 5 - offset, Graphics.TOP | Graphics.LEFT);
            }
        } else if (state == 2) {
            // ---- State 2: bordered text view ----

            imageSet.paintStyled(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            int totalLines = noteLines.size();
            // Popup lines for drawNoteLines start at this index, so lines appended after the last
            // state-2 frame form the popup.
            lineCount   = totalLines;
            // E.g. screen 320 and font height 16 give 320 / 16 - 4 = 16 visible rows.
            visibleRows = GameCanvas.screenHeight / GameCanvas.fontHeight - 4;

            if (totalLines > visibleRows) {
                // Scrollable view: draw only the visible window
                int drawIndex   = 0;
                int firstLine = this.scrollOffset;
                int lineSpacing = font.getHeight() + 2;
                int startX  = 17;
                // Reads visibleRows lines from scrollOffset; the scroll keys keep scrollOffset +
                // visibleRows within the line count.
                for (int ln = firstLine; ln < firstLine + visibleRows; ln++) {
                    graphics.drawString(noteLines.elementAt(ln).toString(), startX,
                            20 + drawIndex * lineSpacing, Graphics.TOP | Graphics.LEFT);
                    drawIndex++;
                }
            } else {
                // All text fits: draw everything
                for (int ln = 0; ln < totalLines; ln++) {
                    graphics.drawString(noteLines.elementAt(ln).toString(), 17,
                            20 +ln * (font.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
                }
            }

            // Draw scroll-down arrow at bottom if not at end
            if (totalLines > visibleRows && this.scrollOffset != this.lineCount - visibleRows) {
                // The down arrow shows until the offset reaches its last value, lineCount -
                // visibleRows.
                GameUtils.drawStairLine(graphics,
                        GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 4,
                        GameCanvas.screenWidth / 2 - 4, GameCanvas.screenHeight - 10,
                        GameCanvas.screenWidth / 2 + 4, GameCanvas.screenHeight - 10);
            }
            // Draw scroll-up arrow at top if not at start
            if (totalLines > visibleRows && this.scrollOffset != 0) {
                GameUtils.drawStairLine(graphics,
                        GameCanvas.screenWidth / 2, 4,
                        GameCanvas.screenWidth / 2 - 4, 10,
                        GameCanvas.screenWidth / 2 + 4, 10);
            }
            graphics.drawString("确定", 5, GameCanvas.screenHeight - 6, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("返回", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 6, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (state == 3) {
            // ---- State 3: 2-second popup ----
            if (timerIdle) {
                // The 2 s count from the first frame drawn in this state, not from when the state
                // was set.
                timerIdle = false;
                startTime = System.currentTimeMillis();
            }
            if ((System.currentTimeMillis() - startTime) < 2000L) {
                // Render current note lines as a bordered popup
                drawNoteLines(graphics);
            } else {
                // Timer expired — close or return to view
                timerIdle = true;
                // subState 0 closes the note; subState 1 goes back to the text view.
                if (subState == 0) {
                    closeNote();
                } else if (subState == 1) {
                    state = 2;
                    // Drop the popup lines that follow the note body
                    int excess = lineCount;
                    // Each removal moves the next line into the same index, so the loop ends when
                    // only the note body is left. E.g. 12 body lines and 2 popup lines: index 12
                    // is removed twice.
                    while (excess < noteLines.size()) {
                        noteLines.removeElementAt(excess);
                    }
                }
            }
        } else if (state == 4) {
            // ---- State 4: sub-menu ----
            int subStartY = (GameCanvas.screenHeight
                    - subMenu.length * graphics.getFont().getHeight()) / 2;
            for (int si = 0; si < subMenu.length; si++) {
                // Sub-menu item height
                int subItemH = graphics.getFont().getHeight() + 6;
                // Boundary width for the item label
                int subBoundary = graphics.getFont().stringWidth("购买双倍");
                String subItemText  = subMenu[si];
                int subItemX        = (GameCanvas.screenWidth - subBoundary) / 2;
                imageSet.paintStyled(graphics, subItemX, subStartY + si * subItemH,
                subBoundary,subItemH);

                int subColor = 0;        // default black
                if (si == subCursor) {
                    subColor = 0xd90000;    // highlight red
                }
                graphics.setColor(subColor);
                graphics.drawString(subItemText,
                        (GameCanvas.screenWidth - graphics.getFont().stringWidth(subItemText)) / 2,
                        subStartY + si * subItemH + 2, Graphics.TOP | Graphics.LEFT);
            }
        } else if (state == 5 || state == -1) {
            // ---- State 5 / -1: show note lines (vertically centred) ----
            drawNoteLines(graphics);
        } else if (state == 6) {
            // ---- State 6: 2-second timeout popup ----
            if (timerIdle) {
                timerIdle = false;
                startTime = System.currentTimeMillis();
            }
            if ((System.currentTimeMillis() - startTime) < 2000L) {
                drawNoteLines(graphics);
            } else {
                // -100 matches no branch in paint or handleInput, so the screen stays idle until a
                // command sets another state.
                state = -100;
                timerIdle = true;
                currentRequest.setWaiting(true);
            }
        } else if (state == 8) {
            // ---- State 8: show note lines ----
            drawNoteLines(graphics);
        } else if (state == 9) {
            // ---- State 9: pending notes with timer ----
            if (pendingNotes == null) {
                // State 9 draws nothing until pendingNotes is set.
                return;
            }
            if (timerIdle) {
                timerIdle = false;
                startTime = System.currentTimeMillis();
            }
            if ((System.currentTimeMillis() - startTime) < 2000L) {
                drawNoteLines(graphics);
            } else {
                timerIdle = true;
                // After 2 s the index is advanced and the next queued note shown; the note closes
                // and the queue is dropped when the index reaches the queue size.
                pendingIndex++;
                if (pendingIndex == pendingNotes.size()) {
                    closeNote();
                    pendingIndex = 0;
                    pendingNotes = null;
                } else {
                    showNote((byte) 9, (String) pendingNotes.elementAt(pendingIndex));
                }
            }
        }
    }

    /**
     * Supplies the painter that draws all border/background panels of this
     * screen.
     *
     * @param imageSet the border painter
     */
    public static void setImageSet(BorderPainter imageSet) {
        NoteScreen.imageSet = imageSet;
    }

    /**
     * Dispatches scene-command callbacks invoked by game scripts.
     *
     * <p>Setter commands read their arguments from {@code s}; getter commands
     * answer with {@code s.setResult(...)}. Commands that show a note
     * ({@code setNoteString}, {@code toNoteCue}, {@code sendSMS}) keep
     * {@code s} as {@link #currentRequest} and pause it with
     * {@code setWaiting(false)}. Commands that change a setting store it in
     * {@link #settings} and call {@link #saveSettings()}.
     *
     * @param s    the calling script
     * @param name the command name
     */
    @Override
    public void handle(ScriptCall s, String name)
    {
        // Debug trace — log every command name for diagnostics
        System.out.println("NoteDraw:" + name);

        if (name.equals("getSelect")) {
            // The selected choice must be a decimal string; Integer.parseInt throws
            // NumberFormatException otherwise.
            s.setResult(Integer.parseInt(getSelectedChoice().toString()));
        } else if (name.equals("setNoteString")) {
            // Load a compound note body
            roleId   = (byte) s.readInt();
            roleLevel  = (byte) s.readInt();
            // noteStyle always follows the role level read by this command.
            noteStyle  = roleLevel;
            String noteText = s.readString();
            if (noteLines == null) {
                noteLines = new Vector();
            }
            noteLines.removeAllElements();
            // The wrap width leaves 17 px on the left, where lines are drawn, and 18 px on the
            // right. E.g. a 240 px screen wraps at 205 px.
            splitText(noteText, font,
                    GameCanvas.screenWidth - 35,
                    GameCanvas.screenWidth - 35, noteLines);
            // subState is left as it was, so the earlier key handling of state 2 still applies.
            // A new note starts at its first line.
            state = 2;
            scrollOffset = 0;
            currentRequest = s;
            // Pauses the calling script until a key or a timer on this screen calls
            // setWaiting(true) on currentRequest.
            currentRequest.setWaiting(false);
        } else if (name.equals("getRole")) {
        } else if (name.equals("toNoteCue")) {
            // Show a single string in a chosen state
            String noteText  = s.readString();
            // The text is read before the state, so the script writes the state first:
            // note.toNoteCue(state, text).
            byte   roleLvl     = (byte) s.readInt();
            showNote(roleLvl, noteText);
            currentRequest = s;
            currentRequest.setWaiting(false);
        } else if (name.equals("sendSMS")) {
            smsContent = s.readString();
            smsAddress = "sms://" + s.readString();
            // State -1 keeps showing the current note lines while the message is sent.
            state = -1;
            currentRequest = s;
            currentRequest.setWaiting(false);
            System.out.println("地址：" + smsAddress);
            SmsSender sender = new SmsSender(this, smsAddress, smsContent);
            sender.send();
        } else if (name.equals("setExpMultiple")) {
            System.out.println("setExpMultiple");
            expMultiple    = s.readInt();
            // settings holds bytes, so the saved copy keeps only the low 8 bits; e.g. 300 is saved
            // as 44 while expMultiple stays 300.
            settings[0] = (byte) expMultiple;
            saveSettings();
        } else if (name.equals("setMoneyMultiple")) {
            moneyMultiple   = s.readInt();
            settings[1] = (byte) moneyMultiple;
            saveSettings();
        } else if (name.equals("setCanFly")) {
            canFly      = s.readInt();
            settings[2] = (byte) canFly;
            System.out.println(settings[2]);
            saveSettings();
        } else if (name.equals("getCanFly")) {
            s.setResult(canFly);
        } else if (name.equals("setNoteNum")) {
            // Set noteNum and persist
            noteNum  = (byte) s.readInt();
            System.out.println("NoteDraw.tiaoshu = " + noteNum);
            settings[3] = noteNum;
            saveSettings();
        } else if (name.equals("getExpMultiple")) {
            s.setResult(expMultiple);
        } else if (name.equals("getMoneyMultiple")) {
            s.setResult(moneyMultiple);
        }  else if (name.equals("getCanFly")) {
            s.setResult(canFly);
        } else if (name.equals("setNoteState")) {
            // Set the note state; state 2 also clears the note
            noteState = (byte) s.readInt();
            // Only state 2 clears the note and sends event 1901; every value redraws the fight
            // scene.
            if (noteState == 2) {
                noteLines.removeAllElements();
                manager.onEvent(1901, 0, 0, "");
            }
            BeginMidlet.fightScene.resolveBattleResult();
        } else if (name.equals("getSelectRole")) {
            s.setResult(subCursor);
        } else if (name.equals("getNoteNum")) {
            s.setResult(noteNum);
        } else if (name.equals("loadMain")) {
            // Load and start SMS menu
            if (menuScript != null) {
                ResourceManager.release(menuScript);
            }
            menuScript = Resources.loadScene("/gamess/smsmenu.s", this);
            menuScript.run("main");
        } else if (name.equals("openGateAndSave")) {
            // Open gate and persist
            settings[5] = 1;
            gate     = settings[5];
            saveSettings();
        } else if (name.equals("getGate")) {
            s.setResult(gate);
        } else if (name.equals("initNoteState")) {
            cursor = 0;
        } else if (name.equals("getSendAllNum")) {
            s.setResult(sendAllNum);
        }
    }

    // -----------------------------------------------------------------------
    // Public accessors
    // -----------------------------------------------------------------------

    /**
     * Returns the value at the currently highlighted cursor position in the
     * choices vector; the scene script reads it via the {@code getSelect}
     * handler as an {@code int}.
     *
     * @return {@code choices.elementAt(cursor)}
     */
    public Object getSelectedChoice() {
        // choices must have an element at cursor; Vector.elementAt throws
        // ArrayIndexOutOfBoundsException otherwise.
        System.out.print(choices.elementAt(cursor).toString());
        return choices.elementAt(cursor);
    }

    // -----------------------------------------------------------------------
    // Text-splitting helper
    // -----------------------------------------------------------------------

    /**
     * Splits a raw note text string into wrapped line strings measured in
     * pixel width against {@code font}.
     *
     * <h3>Inline markup handled during the scan</h3>
     * <ul>
     *   <li>{@code $} — replaced with the first character of {@code noteNum}</li>
     *   <li>{@code @} — replaced with the first character of {@code roleId - noteNum}</li>
     *   <li>{@code n} preceded by {@code /} (i.e. "/n") — triggers a forced
     *       line break</li>
     * </ul>
     *
     * @param text  raw note text to split
     * @param font  font used for width measurement
     * @param width width of the first line
     * @param width2 width of the following lines
     * @param out   vector to append resulting line strings into
     */
    public static void splitText(String text, Font font, int width,
                                 int width2, Vector out) {

        // Trimmed first; the char array is a copy, so the placeholder replacements leave text
        // unchanged.
        char[] chars     = text.trim().toCharArray();
        int    lineStart = 0;
        int drawLen = -1;
        int currentWidth = 0;

        // The loop never adds the last unfinished line; it is appended after the loop, so empty
        // text still gives one empty line.
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (ch == '$') {
                // Replace $ with noteNum
                chars[i] =  ((noteNum) + "").toCharArray()[0];
            } else if (ch == '@') {
                // Replace @ with roleId minus noteNum
                chars[i] = ((NoteScreen.roleId - noteNum) + "").toCharArray()[0];
            }

            // Accumulate character width
            currentWidth += font.charWidth(ch);

            // Forced line break: "/n" sequence
            if (i > 0 && ch == 'n' && chars[i - 1] == '/') {
                String line = new String(chars, lineStart,
                        i - lineStart - 1);
                out.addElement(line);
                // drawLen is never set to anything but -1, so a too-wide line always breaks.
                drawLen     = -1;
                lineStart     = i + 1;
                currentWidth = 0;
                width          = width2;
                // The loop's i++ then lands on the first character of the new line.
                i              = lineStart - 1;
            } else if (currentWidth >= width && i > 0) {
                // Line is too wide — break before the current character
                if (drawLen == -1) {
                    // Steps back so the current character starts the next line; the loop's i++
                    // then measures it again. E.g. width 100 and 10 px characters: the 10th
                    // character reaches 100, so the line keeps 9.
                    i--;
                    System.out.println("i = " + i);
                    String line = new String(
                            chars, lineStart, i - lineStart + 1);
                    out.addElement(line);
                    lineStart     = i + 1;
                    currentWidth = 0;
                }
                // Every line after the first uses width2.
                width = width2;
            }
        }

        // Append the final (partial) line
        out.addElement(
                new String(chars, lineStart, chars.length - lineStart));
    }

    public static byte getNoteState() {
        return noteState;
    }

    // -----------------------------------------------------------------------
    // Private helpers
    // -----------------------------------------------------------------------

    /**
     * Closes the current note display, signals the request scene to resume,
     * and either resets to state 1 or (if the selected choice is "5", "8",
     * or "6") sends event 1901 and clears all menu items and choices.
     */
    private void closeNote() {
        // The waiting script resumes before the screen decides where to go.
        currentRequest.setWaiting(true);
        // Choices "5", "8" and "6" leave the screen with event 1901 and empty both lists; any
        // other choice goes back to the main menu.
        if (getSelectedChoice().equals("5")
                || getSelectedChoice().equals("8")
                || getSelectedChoice().equals("6")) {
            manager.onEvent(1901, 0, 0, "");
            menuItems.removeAllElements();
            choices.removeAllElements();
        } else {
            state = 1;
        }
    }

    /**
     * Renders a vertically centred bordered panel containing the lines of
     * {@link #noteLines} that start at index {@link #lineCount}.
     *
     * <p>Used by states 3, 5, 6, 8, 9 and -1.
     *
     * @param graphics the graphics context to draw into
     */
    private void drawNoteLines(Graphics graphics) {
        int   boxWidth    = GameCanvas.screenWidth / 2;
        // Height counts only the lines from lineCount on; after showNote lineCount is 0, so that
        // is the whole note.
        int   boxHeight   = (noteLines.size() - lineCount) * graphics.getFont().getHeight();
        int   boxX        = GameCanvas.screenWidth / 4;
        int   boxY        = (GameCanvas.screenHeight - boxHeight) / 2;

        // The panel starts 4 px left of and 3 px above the text, and is 6 px wider and 8 px
        // taller.
        imageSet.paintStyled(graphics,
                boxX - 4, boxY - 3,
                boxWidth + 6, boxHeight + 8);

        graphics.setColor(0);               // black
        int row = 0;
        for (int ln = lineCount; ln < noteLines.size(); ln++) {
            graphics.drawString(noteLines.elementAt(ln).toString(),
                    GameCanvas.screenWidth / 4,
                    boxY + row * graphics.getFont().getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            row++;
        }
    }

    // -----------------------------------------------------------------------
    // Settings persistence
    // -----------------------------------------------------------------------

    /**
     * Writes the current {@link #settings} byte array to the save store
     * via {@link SaveManager#storeBuyRecord(byte[])}.
     */
    public void saveSettings() {
        // Stores the whole settings array each time, not just the value that changed.
        SaveManager.storeBuyRecord(settings);
    }

    /**
     * Shows a single formatted string in a chosen display state.
     *
     * <p>Resets {@link #noteLines}, sets {@link #lineCount} to 0, splits
     * the text with {@link #splitText}, and switches to the requested state.
     *
     * @param displayState the state value to switch to (e.g. 5 or 8)
     * @param text         the note text to display
     */
    public void showNote(byte displayState, String text) {
        noteLines.removeAllElements();
        // With lineCount 0 drawNoteLines shows every line; the wrap width of half the screen
        // matches the width of its box.
        lineCount = 0;
        splitText(text, font,
                GameCanvas.screenWidth / 2,
                GameCanvas.screenWidth / 2, noteLines);
        // The lines are also the labels of the state-4 sub-menu.
        subMenu = new String[noteLines.size()];
        noteLines.copyInto(subMenu);
        state = displayState;
    }

    /**
     * Sets the role identifier.
     *
     * @param roleId the role id
     */
    public void setRoleId(byte roleId) {
        NoteScreen.roleId = roleId;
    }

    /**
     * Sets the role level.
     *
     * @param roleLevel the role level
     */
    public void setRoleLevel(byte roleLevel) {
        NoteScreen.roleLevel = roleLevel;
    }
}
