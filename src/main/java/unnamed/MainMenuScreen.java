/*
 * Runs a script-driven title menu whose integer state picks both the drawing and the key handling:
 * 1 the menu, 2 a scrolling text page, 3 a link prompt, 4 an exit prompt, 5 the music option, 6 a
 * closing page; other states draw and handle nothing. The script named by the static entryKey is
 * loaded on the first event with this object as its handler, so events from dispatchEvent call
 * back into handle. handle reads each command's arguments in a fixed order and changes fields, the
 * game menu or global game state. Prompts end by requesting exit, with GameCanvas.openLinkOnExit
 * deciding whether a link is opened first.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class MainMenuScreen extends BaseScene implements CommandHandler {
    /**
     * Current screen, 1 to 6 as listed above; 0 after clearMenu.
     */
    private int state;
    /**
     * The cursor indexes this array, and paint reads entries[cursor] in state 1, so it must hold
     * at least one entry.
     */
    private String[] entries;
    private Image background;
    private String backgroundPath;
    private int cursor;
    private ScriptCall currentScript;
    public static String marketUrl;
    public static String entryKey;
    public String smsText;
    public String smsAddress;
    /**
     * 0 marks music on, 1 music off; handleOptionKeys keeps it in that range.
     */
    private int musicChoice = 0;
    /**
     * The script call parked by sendSMS and set waiting again by sendAndReport.
     */
    private ScriptCall callbackScript;
    /**
     * Result of the last send, false until one is made; getSendResult hands it to the script.
     */
    boolean sendSucceeded;

    public MainMenuScreen() {
        // Loads the script from the static entryKey, so entryKey must be set before construction.
        // The defaults come first, so the entries that init fills are the ones shown.
        this.entries = new String[] { "new ", "old", "about", "eixt" };
        dispatchEvent("init");
    }

    /**
     * Clearing currentScript makes the next event reload the script from entryKey.
     */
    public void reset() {
        this.cursor = 0;
        this.setState(1);
        this.currentScript = null;
        GameCanvas.musicRequested = true;
    }

    public static void setEntryKey(String key) {
        entryKey = key;
    }

    public void paint(Graphics g) {
        switch (this.state) {
            case 1:
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // The background is loaded on the first paint that needs it and kept until
                // resetState drops it; without a path the screen is cleared to black.
                if (this.backgroundPath != null) {
                    if (this.background == null) {
                        this.background = Resources.loadImage(this.backgroundPath);
                    }
                    // An anchor of 0 is taken as top-left.
                    g.drawImage(this.background, 0, 0, 0);
                } else {
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
                g.setColor(16776960);
                int color = 15917572;
                if (this.entries != null) {
                    // Only the entry under the cursor is drawn, centred 10 pixels above the
                    // bottom; the third entry gets a different colour.
                    if (this.cursor == 2) {
                        color = 16318464;
                    }
                    GameUtils.drawOutlinedString(g, this.entries[this.cursor], GameCanvas.screenWidth / 2,
                            GameCanvas.screenHeight - 10, Graphics.HCENTER | Graphics.BOTTOM, color, 0);
                }
                break;
            case 2:
                this.paintScroll(g);
                break;
            case 3:
                this.paintLinkConfirm(g);
                break;
            case 4:
                this.paintExitConfirm(g);
                break;
            case 5:
                this.paintSound(g);
                break;
            case 6:
                this.paintMoreGames(g);
        }

    }

    public void paintMoreGames(Graphics g) {
        int centerX = GameCanvas.getInstance().getWidth() / 2;
        int centerY = GameCanvas.getInstance().getHeight() / 2;
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());
        // The image is shared on SplashScene and loaded here only if it is still null.
        if (SplashScene.splash_b == null) {
            SplashScene.splash_b = Resources.loadImage("/b.png");
        }

        // Anchor 3 is HCENTER | VCENTER, so the image is centred 20 pixels above the middle.
        g.drawImage(SplashScene.splash_b, centerX, centerY - 20, 3);

        g.setColor(-1);
        g.drawString("更多精彩游戏", centerX, centerY - GameCanvas.fontHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("尽在游戏频道", centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("wap.games.example", centerX, centerY + GameCanvas.fontHeight + 2, Graphics.HCENTER | Graphics.BOTTOM);

        g.setColor(-1);
        g.drawString("确定", 5, GameCanvas.getInstance().getHeight() - 8, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("退出", GameCanvas.getInstance().getWidth() - 5, GameCanvas.getInstance().getHeight() - 8,
                Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void paintSound(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        int offsetX = 0;
        int offsetY = 0;
        int onColor;
        int offColor;
        // musicChoice 0 draws "music on" in red and "music off" in white; 1 swaps the two colours.
        if (this.musicChoice == 0) {
            onColor = 16711680;
            offColor = 16777215;
        } else {
            onColor = 16777215;
            offColor = 16711680;
        }

        g.setColor(onColor);
        // The rows sit at fixed thirds of the height: with 240 that is y 80 for on and 160 for
        // off.
        g.drawString("音乐开", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 3, Graphics.HCENTER | Graphics.TOP);

        g.setColor(offColor);
        g.drawString("音乐关", GameCanvas.screenWidth / 2, GameCanvas.screenHeight * 2 / 3, Graphics.HCENTER | Graphics.TOP);

        g.setColor(-1);
        g.drawString("确定", 3, GameCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("返回", GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);

    }

    public void paintExitConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(-1);
        g.drawString("是否退出游戏？", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);

        // In state 4, handleInput sends key 262144 back to the menu and key 524288 on to state 6.
        g.drawString("否", 3, GameCanvas.screenHeight - 8, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("是", GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 8, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void paintLinkConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(-1);
        g.drawString("是否链接网站", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - GameCanvas.fontHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);

        g.drawString("退出游戏", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);

        g.drawString("是", 3, GameCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("否", GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    String headerText;
    /**
     * Colours set by setText as separate channels; the defaults give white text on black.
     */
    int bgRed = 0, bgGreen = 0, bgBlue = 0;
    int fgRed = 255, fgGreen = 255, fgBlue = 255;
    /**
     * Zero or negative; each step of -1 moves the text up one line.
     */
    int scrollOffset;
    /**
     * Worked out in paintScroll and read by handleInput, so scrolling follows the last painted
     * frame.
     */
    boolean canScroll;
    int listHeight;

    public void paintScroll(Graphics g) {
        g.setColor(this.bgRed, this.bgGreen, this.bgBlue);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        int textX = 15;
        // Lines are fontHeight + 1 apart; with a 12 pixel font, an offset of -3 puts the first
        // line at 20 - 39 = -19, above the clip.
        int textY = 20 + this.scrollOffset * (GameCanvas.fontHeight + 1);
        this.listHeight = GameCanvas.screenHeight - 40;
        // With the 240-pixel height, listHeight is 200, so a 12 pixel font gives 200 / 13 = 15
        // visible lines.
        int visibleLines = this.listHeight / (GameCanvas.fontHeight + 1);
        Resources.palettePrimary.paintStyled(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int arrowTop = 10;
        // 滚动条的上下箭头和滑轨
        g.fillTriangle(GameCanvas.screenWidth - 20, arrowTop, GameCanvas.screenWidth - 25, arrowTop + 5, GameCanvas.screenWidth - 15, arrowTop + 5);
        int arrowBottom = GameCanvas.screenHeight - 30;
        g.fillTriangle(GameCanvas.screenWidth - 20, arrowBottom, GameCanvas.screenWidth - 25, arrowBottom - 5, GameCanvas.screenWidth - 15, arrowBottom - 5);
        g.fillRect(GameCanvas.screenWidth - 24, 20, 8, this.listHeight - 20);
        // The clip keeps the text in the band from y 20 to 20 + listHeight and stays in force for
        // the rest of this paint.
        g.setClip(0, 20, GameCanvas.screenWidth, this.listHeight);

        g.setColor(this.fgRed, this.fgGreen, this.fgBlue);
        GameUtils.drawWrappedText(g, this.headerText, textX, textY, GameCanvas.screenWidth - 50, Graphics.LEFT | Graphics.TOP);

        g.setColor(-16711936);

        // GameUtils.lineCount, read right after drawWrappedText, is taken as the number of wrapped
        // lines.
        int hiddenLines = GameUtils.lineCount - visibleLines;
        if (hiddenLines < 0) {
            hiddenLines = 0;
        }

        // The track is split into one step per hidden line plus one: 20 lines with 15 visible
        // gives 5 hidden and a 180 / 6 = 30 pixel thumb, and at offset -3 its top sits at 3 * 30 +
        // 20 = 110.
        int thumbHeight = (this.listHeight - 20) / (hiddenLines + 1);
        g.fillRect(GameCanvas.screenWidth - 24, -this.scrollOffset * thumbHeight + 20, 8, thumbHeight + 1);
        // Both sides share the factor fontHeight + 1, so this tests lineCount + scrollOffset >
        // visibleLines: with 20 lines and 15 visible, scrolling stops at offset -5, when the last
        // line is in view.
        if ((GameUtils.lineCount + this.scrollOffset) * (GameCanvas.fontHeight + 1) > (GameCanvas.fontHeight + 1) * visibleLines) {
            this.canScroll = true;
        } else {
            this.canScroll = false;
        }

        g.setColor(-65281);
        g.drawString("返回", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void update() {

    }

    public void handleInput() {
        switch (state) {
            // 主菜单
            case 1:
                // Both keys of each pair do the same; the cursor wraps, so with four entries
                // moving on from 3 gives 0 and moving back from 0 gives 3.
                if (KeyState.consumeKey(16896) || KeyState.consumeKey(65664)) {

                    if (this.cursor < this.entries.length - 1) {
                        ++this.cursor;
                    } else {
                        this.cursor = 0;
                    }
                } else if (KeyState.consumeKey(8200) || KeyState.consumeKey(32800)) {

                    if (this.cursor > 0) {
                        --this.cursor;
                    } else {
                        this.cursor = this.entries.length - 1;
                    }
                } else if (KeyState.consumeKey(131136) || KeyState.consumeKey(262144)) {

                    // The script decides what the chosen entry does; it fetches the cursor through
                    // getSelect.
                    this.dispatchEvent("main");
                }
                break;
            // 滚动文本
            case 2:
                if (KeyState.consumeKey(524288)) {
                    this.state = 1;
                }

                // Scrolling down is allowed only while canScroll and scrolling up only below zero,
                // which keeps scrollOffset between the last-line limit and 0.
                if (this.canScroll) {
                    if (KeyState.consumeKey(16896)) {
                        --this.scrollOffset;
                    }
                }

                if (this.scrollOffset < 0) {
                    // 已向下滚动时才能向上翻
                    if (KeyState.consumeKey(8200)) {
                        ++this.scrollOffset;
                    }
                }
                break;
            // 跳转页面确认
            case 3:
                // openLinkOnExit is still true from setMoreMenu, so exiting here makes run open a
                // link before quitting; the other key clears it and returns to the menu.
                if (KeyState.consumeKey(262144)) {
                    BeginMidlet.requestExit();
                } else if (KeyState.consumeKey(524288)) {
                    GameCanvas.openLinkOnExit = false;
                    this.setState(1);
                }
                break;
            // 退出 确认
            case 4:
                if (KeyState.consumeKey(262144)) {
                    this.setState(1);
                } else if (KeyState.consumeKey(524288)) {
                    // Declining does not quit at once: it shows the closing page, where both keys
                    // exit.
                    this.setState(6);
                }
                break;
            // 音乐设置
            case 5:
                this.handleOptionKeys();
                break;
            // 更多精彩游戏
            case 6:
                if (KeyState.consumeKey(262144)) {
                    // Both keys quit; only this one makes run open a link first.
                    GameCanvas.openLinkOnExit = true;
                    BeginMidlet.requestExit();
                } else if (KeyState.consumeKey(524288)) {
                    GameCanvas.openLinkOnExit = false;
                    BeginMidlet.requestExit();
                }
        }
    }

    /**
     * Two keys step musicChoice with wrap-around between 0 and 1. Confirming applies the choice
     * but stays on this screen; cancelling resets it to 0 and returns to the menu.
     */
    public void handleOptionKeys() {
        if (KeyState.consumeKey(16896)) {
            ++this.musicChoice;
            if (this.musicChoice > 1) {
                this.musicChoice = 0;
            }
        } else if (KeyState.consumeKey(8200)) {
            --this.musicChoice;
            if (this.musicChoice < 0) {
                this.musicChoice = 1;
            }
        } else if (KeyState.consumeKey(262144)) {
            if (this.musicChoice == 0) {
                // 音乐开
                GameCanvas.musicOn = true;
                // Setting both flags makes the next updateGame stop the music and play it again.
                GameCanvas.musicPending = true;
                GameCanvas.musicRequested = true;

            } else {
                GameCanvas.musicOn = false;
                SoundPlayer.getInstance().pause();
            }

        } else if (KeyState.consumeKey(524288)) {
            // 选择"取消"，返回主菜单
            this.musicChoice = 0;
            this.setState(1);
        }
    }

    public void dispatchEvent(String eventName) {
        // Loaded lazily, so a reset or clearMenu followed by a new entryKey makes the next event
        // run the new script.
        if (this.currentScript == null) {
            this.currentScript = Resources.loadScene(entryKey, this);
        }
        this.currentScript.run(eventName);
    }

    public void handle(ScriptCall call, String event) {
        System.out.println("MainMenu:" + event);
        // Reads must follow the order the script passes arguments; colours arrive blue, green,
        // red, first for the text and then for the background.
        if (event.equals("setText")) {
            this.headerText = call.readString();
            this.fgBlue = call.readInt();
            this.fgGreen = call.readInt();
            this.fgRed = call.readInt();
            this.bgBlue = call.readInt();
            this.bgGreen = call.readInt();
            this.bgRed = call.readInt();
            // A new text starts at the top with scrolling off until the next paint measures it.
            this.canScroll = false;
            this.scrollOffset = 0;
            this.state = 2;
        } else if (event.equals("setSoftMenuHelp")) {
            BeginMidlet.gameMenu.infoText = call.readString();
            BeginMidlet.gameMenu.fontBlue = call.readInt();
            BeginMidlet.gameMenu.fontGreen = call.readInt();
            BeginMidlet.gameMenu.fontRed = call.readInt();
            BeginMidlet.gameMenu.bgBlue = call.readInt();
            BeginMidlet.gameMenu.bgGreen = call.readInt();
            BeginMidlet.gameMenu.bgRed = call.readInt();
            BeginMidlet.gameMenu.canScroll = false;
            BeginMidlet.gameMenu.scrollOffset = 0;
        } else if (event.equals("setMoreMenu")) {
            marketUrl = call.readString();
            // Arms the link for state 3, whose confirm key requests exit.
            GameCanvas.openLinkOnExit = true;
            this.setState(3);
        } else if (event.equals("initSystemMenu")) {
            // 不做处理
        } else if (event.equals("setMenuBg")) {
            this.backgroundPath = call.readString();
        } else if (event.equals("setOptionSpx")) {
            // 不做处理
        } else if (event.equals("getSelect")) {
            // Lets the script branch on the entry that was showing when it received main.
            call.setResult(this.cursor);
        } else if (event.equals("getOptionAction")) {
            // 不做处理
        } else if (event.equals("initGame")) {
            MapController.scrollSpeedX = 4000;
            MapController.scrollSpeedY = 4000;
            MapController.controlEnabled = false;
            RoleSprite.items.clear();
            RoleSprite.equips.clear();
            RoleSprite.tasks.clear();
            BeginMidlet.taskView.resetTasks();
            BoxState.reset();
            BoxState.init();

            SaveManager.slot++;
            RoleSprite.gold = 0;
            // Clearing both flags drops any music restart queued before the game starts.
            GameCanvas.musicPending = false;
            GameCanvas.musicRequested = false;
        } else if (event.equals("clearMenu")) {
            this.resetState();
        } else if (event.equals("setState")) {
            this.state = call.readInt();
        } else if (event.equals("getState")) {
            call.setResult(this.state);
        } else if (event.equals("initMenuWord")) {
            // Strings are stored from the last index down, so with a count of 3 the first string
            // read goes to entries[2] and the last to entries[0].
            int count = call.readInt();
            this.entries = new String[count];

            for (int i = count - 1; i >= 0; --i) {
                this.entries[i] = call.readString();
            }
        } else if (event.equals("sendSMS")) {
            // The call is marked not waiting and kept so sendAndReport can set it waiting again
            // once the send returns; the text is read before the address.
            call.setWaiting(false);
            this.callbackScript = call;
            this.smsText = call.readString();
            this.smsAddress = call.readString();
            this.sendAndReport(this.smsAddress, this.smsText);
        } else if (event.equals("getSendResult")) {
            call.setResult(this.sendSucceeded);
        } else if (event.equals("setOption")) {
            this.state = 5;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    // 重置脚本内容
    public void resetState() {
        this.currentScript = null;
        this.background = null;
        // State 0 has no case in paint or handleInput, so the screen stays blank and ignores keys
        // until the script sets a state.
        this.state = 0;
    }

    // 判断是否成功
    public void sendAndReport(String address, String text) {
        // 成功(4000)
        if (this.sendSms(address, text) == 4000) {
            // Success needs a return of exactly 4000; both branches set the call waiting again.
            this.callbackScript.setWaiting(true);
            this.sendSucceeded = true;
        } else {
            this.callbackScript.setWaiting(true);
            this.sendSucceeded = false;
        }
    }

    // 发送短信，失败时返回 8000
    public static int sendSms(String address, String text) {

        // On the success path the result is GameUtils.getTickInterval(), taken after this stamp of
        // lastTickTime, not a fixed code.
        GameUtils.lastTickTime = System.currentTimeMillis();
        MessageConnection messageConnection = null;
        int tick;
        // Any failure, IO or otherwise, closes what was opened and returns 8000.
        try {
            String target = address;
            // The same address string opens the connection and is set as the message address.
            messageConnection = (MessageConnection) Connector.open(target);
            TextMessage message = (TextMessage) messageConnection.newMessage("text");
            if (messageConnection.newMessage("text") != null && messageConnection instanceof MessageConnection) {
                message.setAddress(target);
                message.setPayloadText(text);
                messageConnection.send(message);
            } else {
                closeConnection(messageConnection);
                return 8000;
            }
        } catch (IOException e) {
            e.printStackTrace();
            closeConnection(messageConnection);
            return 8000;
        } catch (Throwable e) {
            e.printStackTrace();
            closeConnection(messageConnection);
            return 8000;
        }

        // Reaching here means the send completed; a failure to close still reports 8000.
        if (messageConnection != null) {
            try {
                messageConnection.close();
            } catch (Exception e) {
                e.printStackTrace();
                return 8000;
            }
            tick = GameUtils.getTickInterval();
            return tick;
        }
        return 8000;
    }

    // Closes the connection a failed send opened; the send still returns 8000.
    private static void closeConnection(MessageConnection messageConnection) {
        if (messageConnection != null) {
            try {
                messageConnection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
