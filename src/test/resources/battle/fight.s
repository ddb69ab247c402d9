# BattleTest: owned by the MIDlet, each label run on its own.
@party
main.addRole(1, 1)
main.addRole(2, 2)
main.addRoleExp(40)
main.alertUpgrade()
main.getRoleLevel(2)
end
@noLevel
main.addRoleExp(1)
main.alertUpgrade()
main.getRoleLevel(1)
end
@gear
main.roleAddMagic(2, 2, 3, 2)
main.roleDeleteMagic(2, 2, 1)
main.NpcPropObtain(1, 2, 1, 0, false)
main.roleWearEquip(2, 2, 1)
main.roleDoffEquip(2, 2, 1)
end
@isFull
main.isAllPlayerFullLevel()
end
@setFull
main.setAllRoleFullLevel()
end
@leave
main.deleteRole(2)
end
@back
main.addRole(2, 0)
end
# A new game as menu.s @new starts it, with the player at (3,3) of the town.
@town
menu.initGame()
main.addRole(1, 1)
main.initPlayer("/npc/hero.sprite", "/npc/hero.png")
map.loadMap("/map/town.map")
map.setPlayerTo(3, 3, false)
map.setControl(true)
main.showMap()
end
@monster
map.addEnemy(1, "/gamess/monster1.s", 3, 6)
end
@encounter
map.setfScript("/gamess/encounter.s", 1, 1)
end
@spells
main.fullPlayerState()
main.roleAddMagic(1, 1, 1)
main.NpcPropObtain(0, 1, 1, 0, false)
end
@fight
main.toFight(1, 101, 101, 0, 0)
main.getFightIsWin()
end
@fight2
main.toFight(2, 101, 101, 0, 0)
main.getFightIsWin()
end
@fight3
main.fullPlayerState()
main.toFight(4, 101, 101, 0, 0)
end
