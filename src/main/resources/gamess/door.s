# The door at tile (20,13), an entry of /map/town.eve: the screen slides shut, the player is put
# at (28,3) beside the door at (27,3), where random encounters come, and the screen slides open.
@main
main.toEffect(1)
map.setPlayerTo(28, 3, false)
map.setIsf(true)
main.toEffect(2)
main.return()
end
