# Box 2, owned by the map (this): it opens once and gives the 木剑 and the 火灵符 (equip.db rows 1
# and 3) with a cue each. Worn by 林枫, the 火灵符 teaches 火球术.
@main
map.openBox(2)
main.NpcPropObtain(1, 1, 1, 0, true)
main.NpcPropObtain(1, 3, 1, 0, true)
main.return()
end
