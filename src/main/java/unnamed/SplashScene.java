/*
 * A scene that fills the screen with a background colour, then shows content chosen by mode: a
 * still image for a number of frames, a FrameSprite animation, or a prompt asking whether to turn
 * music on. Callers pick the content with showImage, showScene or showMusicPrompt. update counts
 * frames and tells the manager, with this scene's id, once the image timer runs out or the
 * animation reaches its last frame; handleInput does the same after a music choice. The content,
 * timer and mode live in static fields, so all instances share them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScene
extends BaseScene
{
	public static int frameCount;

	/**
	 * Drops the static image references; paint in mode 3 reloads two of them when they are next
	 * needed.
	 */
	public static void releaseImages()
	{
		splash_a = null;
		splash_b = null;
		splash_story = null;
		label_musicA = null;
		label_musicB = null;
		scenePlayer_music = null;
	}

	public void showImage(Image srcImage, int x, int y, int duration)
	{
		mode = 1;
		image = srcImage;
		imageX = x;
		imageY = y;
		timer = duration;
		// A null image falls back to mode 0, background only, in which update never signals the
		// manager.
		if (image == null) {
			mode = 0;
		}
	}

	public void showMusicPrompt()
	{
		mode = 3;
	}

	public void showScene(FrameSprite scene, int x, int y)
	{
		subScene = scene;
		imageX = x;
		imageY = y;
		// The end point is getCount() - 1, so with a count of 10, update signals once getIndex
		// reaches 9.
		sceneDuration = subScene == null ? 0 : subScene.getCount() - 1;
		mode = 2;
		if (subScene == null) {
			mode = 0;
		}
	}

	public void setBackground(int r, int g, int b)
	{
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public void paint(Graphics g)
	{
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(this.r, this.g, this.b);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (mode == 1) {
			// The image is centred on imageX, imageY.
			g.drawImage(image, imageX, imageY, Graphics.HCENTER | Graphics.VCENTER);
		} else if (mode == 2) {
			subScene.draw(g, imageX, imageY);
		} else if (mode == 3) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());
			// Both logos load on the first paint in this mode; only splash_story is checked to
			// decide this.
			if (splash_story == null) {
				splash_story = Resources.loadImage("/logo3.png");
				splash_a = Resources.loadImage("/logo1.png");
			}
			int logoBottom = 80;
			int logoGap = 40;
			g.setClip(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());
			// The logo bottoms sit at y 80 and 120 (80 + 40).
			g.drawImage(splash_story, GameCanvas.getInstance().getWidth() / 2, logoBottom, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(splash_a, GameCanvas.getInstance().getWidth() / 2, logoBottom + logoGap, Graphics.BOTTOM | Graphics.HCENTER);
			g.setColor(16777215);
			g.drawString("是否开启音乐", GameCanvas.getInstance().getWidth() / 2, GameCanvas.getInstance().getHeight() * 3 / 4, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("否", 5, GameCanvas.getInstance().getHeight() - 8, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("是", GameCanvas.getInstance().getWidth() - 5, GameCanvas.getInstance().getHeight() - 8, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public void update()
	{
		frameCount++;
		if (mode == 1)
		{
			timer--;
			// The timer counts down once per update, so a duration of 30 signals on the 31st
			// update, when it reaches -1.
			if (timer < 0) {
				this.manager.onEvent(this.sceneId, 0, 0, null);
			}
		}
		else if (mode == 2)
		{
			subScene.update();
			if (subScene.getIndex() >= sceneDuration) {
				this.manager.onEvent(this.sceneId, 0, 0, null);
			}
		}
	}

	public void handleInput()
	{
		if (mode == 3)
		{
			// Key 524288 turns music on; key 262144 stops the player and clears all three music
			// flags. Either key ends the scene.
			if (KeyState.consumeKey(524288))
			{
				GameCanvas.musicOn = true;
				this.manager.onEvent(this.sceneId, 0, 0, null);
			}
			else if (KeyState.consumeKey(262144))
			{
				SoundPlayer.getInstance().stop();
				GameCanvas.musicOn = false;
				GameCanvas.musicPending = false;
				GameCanvas.musicRequested = false;
				this.manager.onEvent(this.sceneId, 0, 0, null);
			}
		}
	}

	/**
	 * Clears the shown content and the static images; mode keeps its value.
	 */
	public void reset()
	{
		image = null;
		subScene = null;
		releaseImages();
	}

	public static Image splash_a;
	public static Image splash_b;
	public static Image splash_story;
	public static FrameSprite scenePlayer_music;
	public static Image label_musicA;
	public static Image label_musicB;
	public static FrameSprite subScene;
	public static Image image;
	private static int imageX;
	private static int imageY;
	private static int timer;
	private static int sceneDuration;
	// 0: background only, 1: still image, 2: animated sprite, 3: music prompt
	public static int mode;
	/**
	 * Background colour components used by paint; they stay 0 until setBackground is called.
	 */
	private int r;
	private int g;
	private int b;
}
