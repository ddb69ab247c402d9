# The gate note. main.toGateNote opens it with the note view (this is main there, note when the
# view opens it itself), so the commands name note. The left soft key buys: a paid text message;
# only a sent one opens the gate and doubles the exp and money of battles. The right soft key
# closes the note.
@main
note.setNoteString("开启仙门/n前方的仙门被封印了。/n发送一条短信即可解除封印，/n开启仙门，前往新的地区。/n同时获得：/n1.战斗经验加倍/n2.战斗金钱加倍/n开启后永久有效。/n信息费由运营商收取，/n以运营商的资费为准。/n短信发送失败不收费，/n仙门也不会开启。/n上下键滚动文字。/n按左软键确定购买，/n按右软键返回。", 0, 0)
note.sendSMS("00000", "KQXM")
if 1 paid
note.toNoteCue(3, "短信发送失败，仙门未能开启。")
end
@paid
note.openGateAndSave()
note.setExpMultiple(2)
note.setMoneyMultiple(2)
note.toNoteCue(3, "购买成功，仙门已开启。")
end
