# GameMenuTest and SaveTest: what the party carries into a test, owned by the MIDlet.
@give
# Two of item 1 (止血草, 20), one of equipment 1 (木剑, 50), spell 2 (回春术) for role 1.
main.NpcPropObtain(0, 1, 2, 0, false)
main.NpcPropObtain(1, 1, 1, 0, false)
main.roleAddMagic(1, 2, 1)
end
@task
task.addTask(1, "旧信")
task.setExplain(0, "把旧信交给村长。")
end
@untask
task.delectTask(1)
task.delectTask(0)
end
@role
# Role 101 (role.db's 山贼 row) leaves the party and comes back as saved.
main.addRole(101, 1)
main.deleteRole(101)
main.addRole(101, 0)
end
@unrole
main.deleteRole(101)
end
# StartTest: a main-menu text of 15 lines whose last break is followed by one character.
@text
menu.setText(0, 0, 0, 255, 255, 255, "1/n2/n3/n4/n5/n6/n7/n8/n9/n10/n11/n12/n13/n14/n5")
end
