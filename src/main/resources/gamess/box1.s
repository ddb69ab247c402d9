# Box 1, owned by the map (this): it opens once and gives one of item 1 with a cue.
@main
map.openBox(1)
main.NpcPropObtain(0, 1, 1, 0, true)
main.return()
end
