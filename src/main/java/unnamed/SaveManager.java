/*
 * Saves and restores game state in named RecordStream records. Save index n uses "record"+n for
 * map state then party, and "res"+n for gold, item and equipment counts, plus task 0's text. Each
 * read method consumes values in the same order its write method produced them, so a field added
 * to one must be added at the same position in the other. Per-role records keyed by rolePrefix,
 * slot and role id hold level, equipment and inventory. The shared archive stream serves the main
 * record and the buy record.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;

public class SaveManager
{
	/**
	 * Replaced at the start of each save, load and buy-record call. The private map and party
	 * helpers read and write it, so they only work between the open and close in saveRecord and
	 * loadRecord.
	 */
	public static RecordStream archive;

	public static String rolePrefix;

	/**
	 * Written last in the map state and restored on load. It also forms part of each role record
	 * key.
	 */
	public static int slot;

	public static String resPrefix;

	static
	{
		SaveManager.rolePrefix = "role";
		SaveManager.slot = 0;
		SaveManager.resPrefix = "res";
	}

	public static void saveRecord(final int index) {
		SaveManager.archive = new RecordStream();
		// Deletes any old record before writing it again.
		RecordStream.delete("record" + index);
		SaveManager.archive.open("record" + index, 6);
		// Map state comes first and party second, matching the read order in loadRecord.
		writeMapState();
		writeParty();
		SaveManager.archive.close();
		saveResData(index);
	}

	public static boolean loadRecord(final int index) {
		SaveManager.archive = new RecordStream();
		// A missing record returns false before any state is changed.
		if (!SaveManager.archive.open("record" + index, 1)) {
			DebugLog.log("\u6ca1\u6709\u5b58\u6863");
			return false;
		}
		// The read helpers catch their own exceptions, so a partly read save still reaches close
		// and returns true.
		readMapState();
		readParty();
		SaveManager.archive.close();
		loadResData(index);
		return true;
	}

	private static void writeMapState()
	{
		// The write order here is the read order in readMapState.
		try
		{
			archive.writeUTF(MapController.mapFile);
			archive.writeUTF(MapController.mapName);
			archive.writeUTF(PlayerSprite.playerName);
			archive.writeUTF(PlayerSprite.playerFile);
			archive.writeInt(MapController.getPlayerX());
			archive.writeInt(MapController.getPlayerY());
			archive.writeInt(MapController.player.state);
			archive.writeInt(MapController.player.getFrame());
			BeginMidlet.mapScene.saveMapData(archive);
			BeginMidlet.mapScene.saveAll(archive);
			archive.writeBoolean(MapController.fScriptEnabled);
			archive.writeInt(MapController.fScriptMaxInterval);
			archive.writeInt(MapController.fScriptMinInterval);
			archive.writeUTF(MapController.fScriptPath);
			archive.writeBoolean(MapController.enemiesVisible);
			archive.writeInt(slot);
		}
		catch (Exception ex)
		{
			DebugLog.log("saveMap wrong");
			ex.printStackTrace();
		}
	}

	private static void readMapState()
	{
		try
		{
			// The map file is loaded before the remaining fields, because the player is placed on
			// it next.
			BeginMidlet.clearCache();
			MapController.mapFile = archive.readUTF();
			MapController.resetMap();
			// The save holds the map's own objects, so the map does not add them again.
			MapController.mapReady = false;
			BeginMidlet.mapScene.loadMap(MapController.mapFile);
			MapController.mapReady = true;
			MapController.mapName = archive.readUTF();
			PlayerSprite.playerName = archive.readUTF();
			PlayerSprite.playerFile = archive.readUTF();
			final PlayerSprite newPlayer = new PlayerSprite();
			MapController.setPlayer(newPlayer);
			// Java evaluates arguments left to right, so x is read before y, as they were written.
			MapController.placePlayer(archive.readInt(), archive.readInt());
			MapController.player.state = archive.readInt();
			// A saved state of 1 mounts the vehicle and any other value dismounts it. The state is
			// set to the opposite value before each call.
			if (newPlayer.state == 1)
			{
				newPlayer.state = 0;
				BeginMidlet.mapScene.mountVehicle();
			}
			else
			{
				newPlayer.state = 1;
				BeginMidlet.mapScene.dismountVehicle();
			}

			MapController.player.setFrame(archive.readInt());
			// Map data and all objects are read after the frame, matching the write order.
			BeginMidlet.mapScene.loadMapData(archive);
			BeginMidlet.mapScene.loadAll(archive);
			MapController.rebuildDrawList();
			MapController.centerCameraOnPlayer();
			BeginMidlet.getInstance().showMapScreen();
			MapController.controlEnabled = true;
			MapController.setState(1);
			MapController.cameraMode = 1;
			MapController.fScriptEnabled = archive.readBoolean();
			MapController.fScriptMaxInterval = archive.readInt();
			MapController.fScriptMinInterval = archive.readInt();
			MapController.fScriptPath = archive.readUTF();
			// The countdown is not saved and restarts at the minimum interval.
			MapController.fScriptCountdown = MapController.fScriptMinInterval;
			MapController.enemiesVisible = archive.readBoolean();
			slot = archive.readInt();
		}
		catch (Exception ex)
		{
			DebugLog.log("loadMap wrong");
			ex.printStackTrace();
		}
	}

	public static void loadRmsList() {
		final RecordStream stream = new RecordStream();
		// If the record is missing, rmsNumbers is left unchanged. A read error is swallowed.
		if (stream.open("rmsN", 1)) {
			try {
				final int count = stream.readInt();
				BoxState.rmsNumbers = new int[count];

				for (int i = 0; i < count; ++i) {
					BoxState.rmsNumbers[i] = stream.readInt();
				}

				stream.close();
			} catch (Exception ex) {
			}
		}
	}

	public static void saveRoleData(final int roleId) {
		// Only roles present in BoxState are saved. The layout is level, one int per equipment
		// slot, then the inventory count and its ids.
		final int roleIndex = BoxState.indexOf(roleId);
		if (roleIndex != -1) {
			final RecordStream stream = new RecordStream();
			// With prefix "role", slot 0 and id 1203, the key is "role01203".
			final String key = SaveManager.rolePrefix + SaveManager.slot + roleId;
			RecordStream.delete(key);
			stream.open(key, 6);

			try {
				final RoleSprite role = BoxState.getRole(roleIndex);
				stream.writeInt(role.getLevel());

				for (int i = 0; i < role.getEquipIds().length; ++i) {
					stream.writeInt(role.getEquipIds()[i]);
				}

				final int count = role.getInventory().getItems().length;
				stream.writeInt(count);

				for (int i = 0; i < count; ++i) {
					stream.writeInt(role.getInventory().getItems()[i]);
				}

				stream.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void loadRoleData(final int roleId) {
		final RecordStream stream = new RecordStream();
		// Rebuilds the role from the table and levels it up to the saved level. Each saved
		// equipment id goes through equip, which draws from the shared equips stock. exp is not
		// stored in this record.
		if (!stream.open(SaveManager.rolePrefix + SaveManager.slot + roleId, 1)) {
			System.out.println("读取失败");
		} else {
			try {
				final RoleSprite role = new RoleSprite();
				role.setId(roleId);
				role.advanceLevels(stream.readInt());

				for (int i = 0; i < role.getEquipIds().length; ++i) {
					role.equip(stream.readInt());
				}

				final int count = stream.readInt();

				for (int i = 0; i < count; ++i) {
					role.getInventory().add(stream.readInt());
				}

				// Replaces the member at the same index, or appends a new one, so the list never
				// holds two entries for one id.
				final int roleIndex = BoxState.indexOf(roleId);
				if (roleIndex != -1) {
					BoxState.members.setElementAt(role, roleIndex);
				} else {
					BoxState.addRole(role);
				}

				role.setSlot(BoxState.indexOf(roleId));
				stream.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void saveResData(final int index) {
		final RecordStream stream = new RecordStream();
		// Index 2 gives the key "res2".
		final String key = SaveManager.resPrefix + index;
		RecordStream.delete(key);
		stream.open(key, 6);

		try {
			// Layout: gold, item count and key/value pairs, equipment count and pairs, then task
			// 0's text.
			stream.writeInt(RoleSprite.gold);
			final int itemCount = RoleSprite.items.size();
			stream.writeInt(itemCount);

			for (int i = 0; i < itemCount; ++i) {
				// Keys and values are paired by position, and loadResData adds them back as pairs.
				stream.writeInt(RoleSprite.items.getKeys()[i]);
				stream.writeInt(RoleSprite.items.getValues()[i]);
			}

			final int equipCount = RoleSprite.equips.size();
			stream.writeInt(equipCount);

			for (int i = 0; i < equipCount; ++i) {
				stream.writeInt(RoleSprite.equips.getKeys()[i]);
				stream.writeInt(RoleSprite.equips.getValues()[i]);
			}

			// Only task 0's description is saved.
			stream.writeUTF(BeginMidlet.taskView.findTask(0).getDescription());
			stream.close();
		} catch (IOException ex) {
		}
	}

	public static void loadResData(final int index) {
		final RecordStream stream = new RecordStream();
		if (!stream.open(SaveManager.resPrefix + index, 1)) {
			System.out.println("读取失败");
		} else {
			try {
				// Both counters are cleared before reading, so a failed read leaves them partly
				// filled.
				RoleSprite.items.clear();
				RoleSprite.equips.clear();
				RoleSprite.gold = stream.readInt();
				final int itemCount = stream.readInt();

				int i;
				for (i = 0; i < itemCount; ++i) {
					RoleSprite.items.add(stream.readInt(), stream.readInt());
				}

				final int equipCount = stream.readInt();

				for (i = 0; i < equipCount; ++i) {
					RoleSprite.equips.add(stream.readInt(), stream.readInt());
				}

				BeginMidlet.taskView.findTask(0).setDescription(stream.readUTF());
				stream.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Writes, for each role: id, level, exp, hp, mp, one int per equipment slot, then the
	 * inventory count and its ids.
	 */
	private static void writeParty()
	{
		try
		{
			final int count = BoxState.members.size();
			archive.writeInt(count);

			for (int i = 0; i < count; ++i)
			{
				final RoleSprite role = BoxState.getRole(i);
				// getId returns the id, which readParty passes back to setId.
				archive.writeInt(role.getId());
				archive.writeInt(role.getLevel());
				archive.writeInt(role.getExp());
				archive.writeInt(role.getHp());
				archive.writeInt(role.getMp());

				int j;
				for (j = 0; j < role.getEquipIds().length; ++j)
				{
					archive.writeInt(role.getEquipIds()[j]);
				}

				j = role.getInventory().getItems().length;
				archive.writeInt(j);

				for (int k = 0; k < j; ++k)
				{
					archive.writeInt(role.getInventory().getItems()[k]);
				}
			}
		}
		catch (IOException ex)
		{
		}
	}

	private static void readParty()
	{
		try
		{
			// Clears the party and rebuilds it in file order. loadRecord calls loadResData after
			// this, and that clears and refills equips, so the deductions made by equip here do
			// not remain.
			BoxState.clearRoles();
			final int count = archive.readInt();

			for (int i = 0; i < count; ++i)
			{
				final RoleSprite role = new RoleSprite();
				role.setId(archive.readInt());
				role.advanceLevels(archive.readInt());
				// exp, hp and mp are set after advanceLevels, because each levelUp refills hp and
				// mp.
				role.setExp(archive.readInt());
				role.setHp(archive.readInt());
				role.setMp(archive.readInt());

				int j;
				for (j = 0; j < role.getEquipIds().length; ++j)
				{
					role.equip(archive.readInt());
				}

				j = archive.readInt();

				for (int k = 0; k < j; ++k)
				{
					role.getInventory().add(archive.readInt());
				}

				// The slot is the role's position in the saved list.
				role.setSlot(i);
				BoxState.addRole(role);
			}
		}
		catch (IOException ex)
		{
		}
	}

	/**
	 * Stores the bytes as they are by placing them in the stream's buffer and flushing.
	 */
	public static void storeBuyRecord(final byte[] data) {
		SaveManager.archive = new RecordStream();
		SaveManager.archive.open("buyRecord", 4);
		SaveManager.archive.buffer = data;
		SaveManager.archive.size = data.length;
		SaveManager.archive.flush();
		SaveManager.archive.close();
	}

	public static void loadBuyRecord() {
		SaveManager.archive = new RecordStream();
		SaveManager.archive.open("buyRecord", 1);
		// Only a block of exactly 7 bytes is applied. Any other size leaves the settings
		// unchanged. Each byte feeds one field in order.
		if (SaveManager.archive.size == 7) {
			NoteScreen.settings = SaveManager.archive.buffer;
			NoteScreen.expMultiple = NoteScreen.settings[0];
			NoteScreen.moneyMultiple = NoteScreen.settings[1];
			NoteScreen.canFly = NoteScreen.settings[2];
			NoteScreen.noteNum = NoteScreen.settings[3];
			RoleSprite.bonusCount = NoteScreen.settings[4];
			NoteScreen.gate = NoteScreen.settings[5];
			NoteScreen.sendAllNum = NoteScreen.settings[6];
		}

		SaveManager.archive.close();
	}
}
