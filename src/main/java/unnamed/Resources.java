/*
 * Loads game assets: images, sprites, backgrounds, scripts and configs. init builds two
 * BorderPainter palettes and the digit image. Images come from the JAR directly, or from a bundle
 * picked by loadPacked when packedResources is set. init loads its digit image through loadImage,
 * so the value of packedResources at that moment decides where the image comes from. Most loaders
 * catch failures, log them with DebugLog and return null or a partly set up object instead of
 * throwing.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** 加载图片 资源*/
public class Resources {
	public static BorderPainter		palettePrimary, paletteSecondary;

	public static boolean			packedResources	= false;

	public static boolean			useStreams		= true;

	public static void init() {
		palettePrimary = new BorderPainter();
		palettePrimary.setBorder(4, new int[] { 0x1B1D10, 0xFFFFFF, 0xE5DABD, 0x927D7D },
		        0xF1EEDD);
		paletteSecondary = new BorderPainter();
		paletteSecondary.setBorder(1, new int[] { 0x9E9D95 }, 0x9E9D95);
		GameUtils.setDigitImage(Resources.loadImage("/menu/num.png"));
		GameUtils.setDigitSize(6, 7);
	}

	public static ScriptCall loadScene(String scriptName,
	        CommandHandler cmdCallback) {
		return BeginMidlet.loadScript(scriptName, cmdCallback);
	}

	public static ConfigReader loadConfig(String path) {
		ConfigReader config = new ConfigReader();
		config.open(path);
		return config;
	}

	//IO流 资源打开
	public static InputStream openStream(String resName) {
		return resName.getClass().getResourceAsStream(resName);
	}

	/** The whole resource read as UTF-8 text; a missing one throws. */
	public static String readText(String resName) throws IOException {
		return new String(readAll(openStream(resName)), "UTF-8");
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for(int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * A name with a slash after its first character takes its bundle name from the first element
	 * of GameUtils.splitString. A name like "/a.png" uses "/ss.rc". Any failure to open the bundle
	 * is swallowed and gives null.
	 */
	public static PackedResource loadPacked(String resName) {
		int index = resName.indexOf('/', 1);
		String bundleName;
		if(index == -1) {
			bundleName = "/ss.rc";
		} else {
			String[] segments = GameUtils.splitString(resName, '/');
			bundleName = "/" + segments[0] + ".rc";
		}
		PackedResource resource = null;
		try {
			resource = PackedResource.open(bundleName);
		} catch(Exception e) {
		}
		return resource;
	}

	/**
	 * The bundle is closed after its entry is read. When the bundle is missing or the read fails,
	 * a DataInputStream is still returned, wrapping null.
	 */
	public static DataInputStream openDataStream(String resName) {
		ByteArrayInputStream stream = null;
		try {
			PackedResource resource = loadPacked(resName);
			if(resource != null) {
				try {
					byte[] buffer = resource.readBytes(resName);
					stream = new ByteArrayInputStream(buffer);
				} finally {
					resource.close();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new DataInputStream(stream);
	}

	/**
	 * The bundle is opened and closed once for every image. Any exception, including a missing
	 * bundle, is logged and gives null.
	 */
	public static Image loadImage(String filePath) {
		Image image = null;
		try {
			if(packedResources) {
				PackedResource resource = loadPacked(filePath);
				try {
					image = resource.loadImage(filePath);
				} finally {
					resource.close();
				}
			} else {
				image = Image.createImage(filePath);
			}
			return image;
		} catch(Exception e) {
			DebugLog.log("Resource getImage wrong " + filePath);
			e.printStackTrace();
			return null;
		}
	}

	public static FrameSprite loadSprite(String spritePath, Image image) {
		// The sprite is returned even when setImage fails.
		FrameSprite sprite = new FrameSprite(0, 0);
		try {
			sprite.setImage(spritePath, image);
		} catch(Exception e) {
			DebugLog.log("Resource getKSprite wrong sprite : " + spritePath);
			e.printStackTrace();
		}
		return sprite;
	}

	public static FrameSprite loadSpriteWithPng(String spritePath, String pngPath) {
		FrameSprite sprite = new FrameSprite(0, 0);
		try {
			// The image comes through loadImage, so packedResources also decides where the png is
			// read from. A failure at either step still returns the partly loaded sprite.
			sprite.loadData(spritePath, pngPath);
			sprite.setImage(spritePath, loadImage(pngPath));
		} catch(Exception e) {
			DebugLog.log("Resource getKSprite wrong sprite : " + spritePath + " png:"
			        + pngPath);
			e.printStackTrace();
		}
		return sprite;
	}

	public static Background loadBackground(String bgName, Renderer renderer,
	        SpawnListener spawnListener) {
		Background bg = new Background();
		try {
			// The renderer and spawn listener are attached before load runs, so they are already
			// set while the background loads.
			bg.setRenderer(renderer);
			bg.setSpawnListener(spawnListener);
			bg.load(bgName);
		} catch(Exception e) {
			DebugLog.log("Resource getKBGX wrong:" + bgName);
			e.printStackTrace();
		}
		return bg;
	}
}
