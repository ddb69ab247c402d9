/*
 * Runs the game loop on its own thread and keeps a stack of scene layers in which index 0 is the
 * front. Each frame calls updateGame, which ticks scripts, updates every updatable layer, gives
 * input only to the front layer and acts on the music flags. It then repaints and waits in
 * serviceRepaints until paint has drawn the layers back to front. Key events set or clear bits in
 * the shared KeyState.keyMask. showNotify and hideNotify flip BeginMidlet.paused, which the loop
 * in run watches, and set the music flags that updateGame acts on.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Target frame period in milliseconds; run moves it one step per frame within 34 to 63, so the
     * game slows when frames overrun and speeds back up when they finish early.
     */
    private static int frameDelay = 34;
    private static long frameElapsed;
    private static long sleepTime;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = GameCanvas.font.getHeight();
    public static final int cjkCharWidth = GameCanvas.font.stringWidth("宽");
    /**
     * Set on each paint and used by resetClip, so it is null until the first paint.
     */
    public static Graphics graphics;
    private static Thread gameThread;
    public static int screenWidth;
    public static int screenHeight;
    private static GameCanvas instance;
    /**
     * Scene stack; index 0 is the front layer, painted last and the only one given input.
     */
    private static Vector layers;
    String pendingText = "";
    public static boolean needsRepaint = false;
    public static String statusText = "";
    /**
     * When false, updateGame runs only the game menu's input; hideNotify clears it and showNotify
     * can set it back.
     */
    public static boolean active = true;
    /**
     * Read after the loop in run ends: when it is set and quit was requested, a platform request
     * is made before quitting.
     */
    public static boolean openLinkOnExit = false;
    /**
     * Zero means idle; once above zero it counts up each frame and queues a music restart on
     * reaching 30.
     */
    public static int musicDelayTimer = 0;
    public static boolean pendingAction = false;
    public static boolean musicOn = false;
    /**
     * updateGame restarts music only when musicPending and musicRequested are both true;
     * MainMenuScreen.reset sets only musicRequested.
     */
    public static boolean musicPending = false;
    public static boolean musicRequested = false;

    public GameCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        layers = new Vector();
        instance = this;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    /**
     * Fixed at 240, and getWidth at 320, so screenWidth, screenHeight and all layout use 320 by
     * 240 whatever the display reports.
     */
    public int getHeight() {
        return 240;
    }

    public int getWidth() {
        return 320;
    }

    /**
     * Call after construction, since the loop uses the layer list the constructor creates.
     */
    public void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    protected void paint(Graphics g) {
        graphics = g;
        g.setFont(font);

        // Walking from the end down to 0 draws the front layer last, over the others; hidden
        // layers are skipped but keep their place.
        for (int i = layers.size() - 1; i >= 0; --i) {
            BaseScene layer = (BaseScene) layers.elementAt(i);
            if (layer.visible) {
                layer.paint(g);
            }
        }
    }

    public void run() {
        // While paused by hideNotify or pauseApp, the inner loop is skipped and this loop polls at
        // the frame period until showNotify or startApp clears paused. The sleep also makes it
        // read paused afresh: a spinning loop may be compiled to keep the old value for ever.
        while (!BeginMidlet.stopped) {
            // 未暂停时逐帧更新并绘制
            while (!BeginMidlet.paused) {
                long frameStart = System.currentTimeMillis();
                updateGame();
                repaint();
                serviceRepaints();
                frameElapsed = System.currentTimeMillis() - frameStart;

                // Example: with frameDelay 34 and a 20 ms frame, it sleeps 34 - 20 - 2 = 12 ms; a
                // 40 ms frame raises frameDelay to 35. A frame of exactly frameDelay changes
                // nothing.
                if (frameElapsed < frameDelay) {
                    try {
                        sleepTime = frameDelay - frameElapsed - 2L;
                        if (sleepTime < 0L) {
                            sleepTime = 0L;
                        }
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Fast frames pull the period back one millisecond at a time, never under 34.
                    frameDelay = Math.max(34, frameDelay - 1);
                } else if (frameElapsed > frameDelay) {
                    frameDelay = Math.min(frameDelay + 1, 63);
                }
            }
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached only once stopped is set; quit is called whether or not the platform request
        // succeeds.
        if (BeginMidlet.quitRequested) {
            if (openLinkOnExit) {
                try {
                    MainMenuScreen.marketUrl = "http://portal.example/gamecms/go/jpgd";
                    BeginMidlet.getInstance().platformRequest(MainMenuScreen.marketUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    BeginMidlet.getInstance().quit();
                }
            }

            BeginMidlet.getInstance().quit();
        }

    }

    public void keyPressed(int keyCode) {
        // Negative and positive codes of the same size map to the same entry.
        keyCode = Math.abs(keyCode);
        System.out.println(keyCode);
        // 清除第一位的按键标志位
        KeyState.keyMask &= ~1;
        // Bit 0 is a separate flag, cleared on press and set again by keyReleased. Index 0 is
        // never matched; the search starts at the highest index and stops at the first hit, so a
        // code listed twice sets only its higher bit.
        for (int i = KeyState.keyCodes.length - 1; i > 0; --i) {
            if (KeyState.keyCodes[i] == keyCode) {
                // 将按键对应的位设置为 1
                KeyState.keyMask |= 1 << i;
                break;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        keyCode = Math.abs(keyCode);

        // 将第一个位设置为1
        KeyState.keyMask |= 1;

        // 循环遍历按键代码，找到匹配的按键代码
        for (int i = KeyState.keyCodes.length - 1; i > 0; --i) {
            if (KeyState.keyCodes[i] == keyCode) {
                // 将匹配的位设置为0
                KeyState.keyMask &= ~(1 << i);
                break;
            }
        }

    }

    public void updateGame() {
        BeginMidlet.tickCount++;
        // At the minimum 34 ms period, 800 ticks is about 27 seconds between collections.
        if (BeginMidlet.tickCount % 800 == 0) {
            System.out.println("System.gc():" + BeginMidlet.tickCount);
            System.gc();
        }
        // 未激活时只处理商店屏幕的输入
        if (!active) {
            // Scripts and layers do not advance while inactive; only setting active again, as
            // showNotify may, resumes them.
            BeginMidlet.gameMenu.handleInput();
            return;
        }

        // Scripts tick before the layers, so state they change is seen by layer updates in the
        // same frame.
        BeginMidlet.tickScripts();
        for (int i = layers.size() - 1; i >= 0; --i) {
            BaseScene layer = (BaseScene) layers.elementAt(i);
            if (layer.updatable) {
                // Each layer's exception is caught on its own, so one throwing layer does not stop
                // the others or the loop.
                try {
                    layer.update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Input goes only to the front layer, after it has updated.
            if (i == 0 && layer.enabled) {
                try {
                    layer.handleInput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (GameCanvas.musicDelayTimer > 0) {
            ++GameCanvas.musicDelayTimer;
        }

        // The timer keeps counting past 30, so this fires once per start of the timer; from 1 it
        // takes 29 frames.
        if (GameCanvas.musicDelayTimer == 30) {
            musicPending = true;
            musicRequested = true;
        }

        // Both flags must be set. The current music then starts again from its beginning, and the
        // flags are cleared, so it fires once per request.
        if (musicPending && musicRequested) {
            SoundPlayer.getInstance().stop();
            SoundPlayer.getInstance().play(100);
            musicPending = false;
            musicRequested = false;
        }

    }

    public static void removeLayer(BaseScene layer) {
        layers.removeElement(layer);
    }

    public void bringToFront(BaseScene layer) {
        // Removing first keeps each layer in the stack once; it then becomes index 0, the front.
        if (layers.contains(layer)) {
            layers.removeElement(layer);
        }

        layers.insertElementAt(layer, 0);
    }

    public static boolean isTopLayer(BaseScene layer) {
        // Needs at least one layer: elementAt(0) throws on an empty stack.
        if (layers.elementAt(0).equals(layer)) {
            return true;
        }
        return false;
    }

    public void clearLayers() {
        layers.removeAllElements();
    }

    public static void resetClip() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public void showNotify() {
        // Music is re-armed only when resuming from a pause with the note view in front, and then
        // only if music is on; paused is cleared in every case.
        if (BeginMidlet.paused && isTopLayer(BeginMidlet.noteView)) {
            System.out.println("    " + SoundPlayer.currentMusic);
            active = true;
            if (musicOn) {
                musicPending = true;
                musicRequested = true;
            } else {
                musicPending = false;
                musicRequested = false;
            }
        } else {
            musicPending = false;
            musicRequested = false;
        }
        BeginMidlet.paused = false;
    }

    public void hideNotify() {
        BeginMidlet.paused = true;
        if (musicOn) {
            SoundPlayer.getInstance().pause();
            musicPending = false;
            musicRequested = false;
        } else {
            musicPending = false;
            musicRequested = false;
        }
        // With any other layer in front, updates stop and the continue prompt is shown.
        if (!isTopLayer(BeginMidlet.noteView) && !isTopLayer(BeginMidlet.logoScreen)) {
            active = false;
            BeginMidlet.getInstance().showContinuePrompt();
        }
    }
}
