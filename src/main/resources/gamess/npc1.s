# The town's NPC, owned by its NpcSprite (this): main gives it its sprite; touch runs when the
# player walks into it: a line, then a choice; 买 and 卖 then choose medicine (physic.db) or
# equipment (equip.db). Every branch ends with main.return(), which gives the map its control back.
@main
this.initKSpriteX("/npc/npc1.sprite", "/npc/npc1.png")
end
@touch
this.faceToPlayer()
main.say(0, "村民：你好，少年。要做些什么？")
main.toSelect("买,卖,战斗,任务,笔记,存档,离开")
main.getSelect()
if 0 buy
if 1 sale
if 2 fight
if 3 task
if 4 note
if 5 save
main.return()
end
@buy
main.toSelect("药品,装备")
main.getSelect()
if 1 buyEquip
main.toBuy(0)
main.return()
end
@buyEquip
main.toBuy(3)
main.return()
end
@sale
main.toSelect("药品,装备")
main.getSelect()
if 1 saleEquip
main.toSale(0)
main.return()
end
@saleEquip
main.toSale(3)
main.return()
end
@fight
main.toFight(1, 101, 102, 0, 0)
main.return()
end
@task
task.addTask(1, "旧信")
task.setExplain(0, "把旧信交给村长。")
main.toCueRim("接受了任务", 0, 500, false)
main.return()
end
@note
main.toGateNote()
main.return()
end
@save
main.saveRMS(0)
main.return()
end
