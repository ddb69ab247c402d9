# Stands in for the NPC's choice that opens the gate note.
@main
main.toGateNote()
end
# NoteTest: notes of one line, two queued notes and a sub-menu of two roles.
@short
note.setNoteString("一行", 0, 0)
end
@test
main.addNoteTest("一行", 0, 0)
end
@queue
note.toNoteCue(9, "甲")
end
@roles
note.toNoteCue(4, "林枫/n苏青")
note.getSelectRole()
end
