# TableTest: owned by the MIDlet, each label run on its own.
@role
main.addRole(1, 3)
end
@item
main.NpcPropObtain(0, 1, 2, 0, true)
end
@task
main.NpcPropObtain(3, 1, 1, 0, true)
end
@equip
main.NpcPropObtain(1, 2, 1, 0, true)
end
@wear
main.roleWearEquip(1, 3, 1)
end
