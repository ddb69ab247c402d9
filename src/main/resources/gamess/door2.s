# The door at tile (27,3), added by map.addScriptTile in menu.s: the same slides, and the player
# is put at the west edge, (1,13), where random encounters stop.
@main
main.toEffect(1)
map.setPlayerTo(1, 13, false)
map.setIsf(false)
main.toEffect(2)
main.return()
end
