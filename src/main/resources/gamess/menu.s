# The main menu, owned by MainMenuScreen (this): init fills the entries and the system menu's
# help text, main acts on the one chosen.
@init
this.initMenuWord("开始游戏", "读取进度", "音乐设置", "关于游戏", "退出游戏", 5)
this.setSoftMenuHelp(0, 0, 0, 90, 56, 8, "游戏帮助/n方向键或2、4、6、8键行走，走向人物或宝箱就能交谈或打开。/n左软键或1键打开游戏菜单：状态、装备、法术、道具、任务和系统。/n道具里的药品可以给同伴使用；装备里可以给同伴穿上或卸下装备。/n系统里可以存档、读档和开关声音。/n右软键打开系统菜单：游戏帮助、音乐设置、返回游戏和返回主菜单。/n7键查看任务，9键离开坐骑。/n与村民交谈可以买卖物品，卖出的价钱是买价的一半。/n按上下键滚动文字，按右软键返回。")
end
@main
this.getSelect()
if 0 new
if 1 load
if 2 music
if 3 about
main.gameExit("", false, false)
end
@new
# A new game: the party (林枫, then 苏青 joins), the player and the town map with its NPC, two
# boxes, door, monster and random encounters (on past the door only), then the map. The map file
# adds an arrow and a monster of its own.
this.initGame()
main.addRole(1, 1)
main.addRole(2, 1)
main.initPlayer("/npc/hero.sprite", "/npc/hero.png")
map.loadMap("/map/town.map")
map.setPlayerTo(3, 3, false)
map.addNpc(1, "/gamess/npc1.s", 10, 18)
map.addBox(1, "/gamess/box1.s", 9, 12)
map.addBox(2, "/gamess/box2.s", 12, 4)
map.addScriptTile("/gamess/door2.s", 27, 3)
map.addEnemy(1, "/gamess/monster1.s", 24, 17)
map.setfScript("/gamess/encounter.s", 20, 40)
map.setIsf(false)
map.setControl(true)
main.showMap()
map.showMapName("小镇")
end
@load
main.loadRMS(0)
end
@music
this.setOption()
end
@about
this.setText(0, 0, 0, 0, 0, 0, "关于游戏/n一个少年为寻找失散的师父，踏上了漫长的旅途。/n方向键行走，5键确认，左软键打开游戏菜单，右软键打开系统菜单，7键查看任务。/n与村里的人交谈可以买卖物品、接受任务、记下笔记和保存进度。/n打开宝箱可以得到物品，走过门口可以去往别处。/n在野外会遇到妖怪，战斗胜利可以获得经验和金钱，等级提高后能力也会增强。/n旅途中会结识愿意同行的伙伴，队伍最多三人。/n伙伴可以穿戴装备、学习法术，装备和药品可以在商店买到，多余的物品也可以卖掉。/n任务会记在任务栏里，完成任务可以得到奖励。/n游戏随时可以在游戏菜单中存档，下次从主菜单读取进度继续冒险。/n按上下键滚动文字，按右软键返回。")
end
