/*
 * Turns map entity records into live objects by type: 1 makes a scripted NPC, 4 an arrow and 44 a
 * monster, and other types are ignored. Each builder snaps the pixel position to its tile's
 * horizontal centre and bottom edge; with 16-pixel tiles, (37, 50) becomes tile (2, 3) at (40,
 * 64).
 */
package unnamed;

public class ObjectSpawner {

    public ObjectSpawner() {
    }

    public void spawnEntity(int entityType, int definition, int x, int y, String scriptName, int direction) {
        switch (entityType) {
            case 1: // 动画NPC
                spawnAnimatedNPC(x, y, scriptName);
                break;

            case 4: // 箭头
                spawnArrow(x, y, direction);
                break;

            case 44: // 怪物
                spawnMonster(x, y, scriptName);
                break;
        }
    }



    private void spawnAnimatedNPC(int x, int y, String scriptName) {
        NpcSprite npc = new NpcSprite();
        npc.setNpcId(1000);
        npc.scriptName = scriptName;

        npc.setSize(x / MapController.map.tileWidth, y / MapController.map.tileHeight);
        npc.setPosition(x / MapController.map.tileWidth * MapController.map.tileWidth + MapController.map.tileWidth / 2,
                y / MapController.map.tileHeight * MapController.map.tileHeight + MapController.map.tileHeight);

        // 加载NPC脚本
        ScriptCall script = Resources.loadScene(npc.scriptName, npc);
        // The script is bound to the NPC, and its main entry runs at once.
        npc.setScript(script);
        npc.runScript("main");
    }


    private void spawnArrow(int x, int y, int direction) {
        // The arrow image is loaded once and shared through MapController.arrowImage.
        if (MapController.arrowImage == null) {
            MapController.arrowImage = Resources.loadImage(MapController.arrowImagePath);
        }

        LevelUnit arrow = new LevelUnit();
        arrow.setPosition(x / MapController.map.tileWidth * MapController.map.tileWidth + MapController.map.tileWidth / 2,
                y / MapController.map.tileHeight * MapController.map.tileHeight + MapController.map.tileHeight);
        FrameSprite sprite = Resources.loadSprite(MapController.arrowSpritePath, MapController.arrowImage);
        arrow.setSprite(sprite);
        arrow.setFrame(direction);
        MapController.addArrow(arrow);
    }

    private void spawnMonster(int x, int y, String listenerName) {
        // Monsters appear only once the map is ready. The spawn tile becomes home, so later
        // wandering stays within one tile of it.
        if (MapController.mapReady) {
            MonsterSprite monster = new MonsterSprite();
            monster.setSpriteId(2000);
            monster.setSize(x / MapController.map.tileWidth, y / MapController.map.tileHeight);
            monster.setHome(x / MapController.map.tileWidth, y / MapController.map.tileHeight);
            monster.setPosition(x / MapController.map.tileWidth * MapController.map.tileWidth + MapController.map.tileWidth / 2,
                    y / MapController.map.tileHeight * MapController.map.tileHeight + MapController.map.tileHeight);

            ScriptCall listener = Resources.loadScene(listenerName, monster);
            monster.setListener(listener);
            // The listener's main entry runs before the monster joins the map's enemies.
            monster.fireEvent("main");

            MapController.addEnemy(monster);
        }
    }
}
