# A monster on the map, owned by its MonsterSprite (this) and added by map.addEnemy: main gives it
# its sprite; touch runs when it walks into the player: a fight with one 山贼 (role.db row 101),
# then main.return() gives the map its control back.
@main
this.initKSpriteX("/npc/monster1.sprite", "/npc/monster1.png")
end
@touch
main.toFight(1, 101, 101, 0, 0)
main.return()
end
