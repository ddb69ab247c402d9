# MapTest: site runs with an NPC as this, the others with the MIDlet as owner.
@site
this.setTempScriptSite(3, 5)
end
@noScript
map.setfScript("/gamess/none.s", 1, 1)
map.setIsf(true)
end
@off
map.setIsf(false)
end
