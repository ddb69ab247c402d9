# Stands in for the NPC's choice that opens the gate note.
@main
main.toGateNote()
end
