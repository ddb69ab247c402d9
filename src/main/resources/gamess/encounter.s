# The random encounter, owned by the map (this): map.setfScript names it, and the map runs main
# every few steps while map.setIsf leaves it on: a fight with one enemy from role.db rows 101-102.
@main
main.toFight(1, 101, 102, 0, 0)
end
