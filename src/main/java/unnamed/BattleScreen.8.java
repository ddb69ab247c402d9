/*
 * Builds the detail text for an item in the armor bag or the weapon bag, applies a healing skill
 * to one party member, and draws a one-line scroll that steps through queued labels. The two
 * description builders write detailText and set detailOpen, and leave the drawing of that text to
 * other code. drawScrollWindow must be called repeatedly with labelBuffer already filled. It moves
 * to the next label once a second, timed by lastTick, and after the last label it clears its
 * fields and sets mode to 1.
 */
package unnamed;

import basic.BeginMidlet;

public  final  class BattleScreen extends BaseScreen implements
ActionListener {
	//状态机
	private int mode = 0;
	//队伍成员
	public ItemData[] party;
	
	
	
	
	
	private ItemList detailPanel;
	
	private boolean active;
	
	
	/**
	 * Cleared when the scroll window closes.
	 */
	private boolean yesSelected;
	
	

	
	/**
	 * Read by healUnit as the skill index whose effect type and value it looks up.
	 */
	private int category;
	
	
	/**
	 * Set true by both description builders; nothing shown here clears it.
	 */
	private boolean detailOpen;
	
	
	private String detailText;
	
		/**
		 * Labels that drawScrollWindow shows one at a time; it must be non-null while the scroll
		 * runs, and it is set to null when the scroll ends.
		 */
		private String[] labelBuffer;
	
		/**
		 * Index of the label the scroll is showing now.
		 */
		private int bufferedCount;
		
		/**
		 * Time in milliseconds of the last label advance; 0 means the scroll has not started.
		 */
		private long lastTick;
	
	
	/**
	 * 获取物品的详细描述信息
	 * @param position int
	 */
	private void buildItemDescription(int position) {
		detailOpen = true;
		int level = ItemData.getArmorBag().getRefineLevel(position);
		int type = ItemData.getArmorBag().getItemId(position);
		int[] bar = ItemData.getArmorBag().getEntry(position).getRefineAttributes();
		String tooltip = "";
		// A refine level of 0 or 1 shows the bare name, while level 3 shows the name followed by
		// "+3".
		if(level<=1){
			tooltip+=ItemRules.getName(type)+"/n ";
		} else {
			tooltip+=ItemRules.getName(type)+"+"+level+"/n ";
		}
		tooltip += "等级需求"+ItemRules.getRequiredLevel(type)+"/n ";
		int limit;
		// Limit codes 0 to 4 each add one restriction line; any other code adds none.
		if((limit = ItemRules.getUserLimit(type))==0){
			tooltip+="(全部)/n ";
		} else if(limit==1){
			tooltip+="(限浩泽)/n ";
		} else if(limit==2){
			tooltip+="(限紫尘)/n ";
		} else if(limit==3){
			tooltip+="(限楚玥)/n ";
		} else if(limit==4){
			tooltip+="(限女性)/n ";
		}
		
		//直接出售的价格
		int price;
		// A price of -1 marks an item that cannot be sold; otherwise the sell price is half by
		// integer division, so 301 gives 150.
		if((price= ItemRules.getPrice(type))!=-1){
			tooltip+="卖出价格"+(price/2)+"/n ";
		} else {
			tooltip+="不能卖出/n ";
		}
		
		
		tooltip+="气血"+ItemRules.getHp(type)+" 灵气"+ItemRules.getMp(type)+"/n ";
		tooltip+="仙抗"+ItemRules.getResistance(type)+" 防御"+ItemRules.getDefense(type)+"/n ";
		tooltip+="身法"+ItemRules.getAgility(type)+" 步法"+ItemRules.getFootwork(type)+"/n ";
		if(ItemRules.getCritical(type)!=0)
		tooltip+="暴击"+ItemRules.getCritical(type)+"/n ";
		
		
		
		//显示装备的基本信息
		tooltip+="祭练次数"+level+"/"+ItemRules.getMaxRefine(type);
		//显示装备的祭练信息
		if(bar.length>0){
			tooltip+="/n祭练属性/n";
			// Only category 1 refine attributes count here, and entries of the same kind are
			// summed, so two kind-2 entries of 10 and 5 show as +15.
			int enhanceLife=0,enhanceAura=0,enhanceAttack=0,enhanceDefense=0,enhanceResistance=0;
			if(bar != null){
				for(int i=0 ;i<bar.length;i++){
					if(AttributeUtil.getCategory(bar[i])==1){
						if(AttributeUtil.getKind(bar[i])==1){
			enhanceAttack+=AttributeUtil.getValue(bar[i]);
						} else if(AttributeUtil.getKind(bar[i])==2){
							enhanceLife+=AttributeUtil.getValue(bar[i]);
						} else if(AttributeUtil.getKind(bar[i])==3){
							enhanceAura+=AttributeUtil.getValue(bar[i]);
						} else if(AttributeUtil.getKind(bar[i])==4){
							enhanceDefense+=AttributeUtil.getValue(bar[i]);
						} else if(AttributeUtil.getKind(bar[i])==5){
						enhanceResistance+=AttributeUtil.getValue(bar[i]);
						}
					}
				}
			}
			// Totals of zero are left out, so attributes outside kinds 1 to 5 leave only the
			// heading line.
			if(enhanceLife!=0)
				tooltip+="+"+enhanceLife+"气血  ";
			if(enhanceAura!=0)
				tooltip+="+"+enhanceAura+"灵气/n ";
			if(enhanceDefense!=0)
				tooltip+="+"+enhanceDefense+"防御  ";
			if(enhanceResistance!=0)
				tooltip+="+"+enhanceResistance+"仙抗/n ";
			if(enhanceAttack!=0)
				tooltip+="+"+enhanceAttack+"暴击";
			
		}
		detailText = tooltip;
	}
		//显示装备的基本信息 
	private void buildPetDescription(int position){

		detailOpen = true;
		int level = ItemData.getWeaponBag().getRefineLevel(position);
		int type = ItemData.getWeaponBag().getItemId(position);
		int[] bar = ItemData.weaponBag.getEntry(position).getRefineAttributes();
		String tooltip = "";
		if(level<=1){
			tooltip+=Equipment.getName(type)+"/n ";
		} else {
			tooltip+=Equipment.getName(type)+"+"+level+"/n ";
		}
		tooltip += "等级需求"+Equipment.getRequiredLevel(type)+"/n ";
		int limit;
		// Weapon limit codes differ from the armor ones: codes 0 to 2 each name one character, and
		// no code gives the unrestricted line.
		if((limit = Equipment.getUserLimit(type))==0){
			tooltip+="(限浩泽)/n ";
		} else if(limit==1){
			tooltip+="(限紫尘)/n ";
		} else if(limit==2){
			tooltip+="(限楚玥)/n ";
		} 
		
		//直接出售的价格
		int price;
		if((price= Equipment.getPrice(type))!=-1){
			tooltip+="卖出价格"+(price/2)+"/n ";
		} else {
			tooltip+="不能卖出/n ";
		}
		
		
		tooltip+="攻击力"+Equipment.getAttack(type)+"/n";
		tooltip += "仙术攻击力"+Equipment.getSpellAttack(type)+"/n ";
		
		
		
		//显示装备的基本信息
		tooltip+="祭练次数"+level+"/"+Equipment.getMaxRefine(type);
		//显示装备的祭练信息
		if(bar.length>0){
			tooltip+="/n祭练属性/n ";
			int enhanceLight=0,enhanceDark=0,enhanceWaterType=0,enhanceFireType=0,enhanceAttackAttribute=0,enhanceNoVisionDefense=0,enhanceNoVisionSpell=0;
			if(bar != null){
				for(int i=0 ;i<bar.length;i++){
					// Weapon refine attributes use category 0, and kinds 1 to 7 each keep their
					// own total.
					if(AttributeUtil.getCategory(bar[i])==0){
						if(AttributeUtil.getKind(bar[i])==1){
			enhanceLight+=AttributeUtil.getValue(bar[i]);
						} else if(AttributeUtil.getKind(bar[i])==2){
							enhanceDark+=AttributeUtil.getValue(bar[i]);
						} else if(AttributeUtil.getKind(bar[i])==3){
							enhanceWaterType+=AttributeUtil.getValue(bar[i]);
						} else if(AttributeUtil.getKind(bar[i])==4){
							enhanceFireType+=AttributeUtil.getValue(bar[i]);
						} else if(AttributeUtil.getKind(bar[i])==5){
							enhanceAttackAttribute+=AttributeUtil.getValue(bar[i]);
					
						} else if(AttributeUtil.getKind(bar[i])==6){
							enhanceNoVisionDefense+=AttributeUtil.getValue(bar[i]);
					
						} else if(AttributeUtil.getKind(bar[i])==7){
							enhanceNoVisionSpell+=AttributeUtil.getValue(bar[i]);
					
						}
					}
				}
			}
			if(enhanceAttackAttribute!=0)
				tooltip+="+"+enhanceAttackAttribute+"攻击力  ";
			if(enhanceLight!=0)
				tooltip+="+"+enhanceLight+"%光属性伤害/n ";
			if(enhanceDark!=0)
				tooltip+="+"+enhanceDark+"%暗属性伤害/n ";
			if(enhanceWaterType!=0)
				tooltip+="+"+enhanceWaterType+"%水属性伤害/n ";
			if(enhanceFireType!=0)
				tooltip+="+"+enhanceFireType+"%火属性伤害/n ";
			// Kinds 6 and 7 print as flags without a number whenever their sum is non-zero.
			if(enhanceNoVisionDefense!=0)
				tooltip+="无视防御力/n ";
			if(enhanceNoVisionSpell!=0)
				tooltip+="无视仙术抵抗/n ";
			
		}
		detailText = tooltip;
	}

	private void healUnit(int targetI){
		String attack = SkillData.getEffectType(category);
		String valueRaw = SkillData.getEffectValue(category);
		// The effect value is split on '%' and its first part parsed, so "50%" heals 50; a first
		// part that is not a number makes parseInt throw.
		String[] elements = ArrayUtil.split(valueRaw, '%');
		int value = Integer.parseInt(elements[0]);
		
		if(
				attack.equals("jx")){
		// HP changes, and the tip tells of it, only for the "jx" effect type.
		party[targetI].addHp(value);
		BeginMidlet.showTip(party[targetI].getName()+"加血"+value, 0, 500);
		}
		}

	
	/**
	 * 逐渐显现插入条卷轴
	 */
	private void drawScrollWindow() {
		//更新信息推送时间
		if (lastTick == 0) {
			// A new scroll starts its clock on its first draw, so its first label has its full
			// second.
			lastTick = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - lastTick > 1000) {
			// At most one label advances per call, even if several seconds have passed.
			bufferedCount++;
			lastTick = System.currentTimeMillis();
		}

		//滚动框完全推送完成，关闭显示
		if (bufferedCount + 1 > labelBuffer.length) {
			mode = 1;
			bufferedCount = 0;
			lastTick = 0;
			labelBuffer = null;
			yesSelected = false;
			return;
		}

		//卷轴起始点x
		int scrollX = Screen.width/2
				- 12 * Screen.charWidth / 2 - 7;
		//卷轴宽度
		int scrollWidth = 12
				* Screen.charWidth + 14;
		//当前显示行的结束下标
		int rowEnd = bufferedCount + 1;
		//卷轴高度，只容一行
		int scrollHeight = Screen.lineHeight + 1 + 14;
		//卷轴起始点y
		int scrollY = Screen.height/2
				- scrollHeight / 2;

		// The box is twelve characters wide plus 7 px padding on each side and is centered; with a
		// charWidth of 12 it is 158 px wide and starts at width/2 - 79.
		Draw2.boxFill.draw(scrollX, scrollY, scrollWidth, scrollHeight);
		Draw2.boxFrame.draw(scrollX, scrollY,
				scrollWidth, scrollHeight);

		// rowEnd is bufferedCount + 1, so the loop draws only the current label, 7 px below the
		// top of the box, at the screen's horizontal midpoint.
		for (int i = bufferedCount; i < rowEnd; i++) {
			Draw2.drawText(labelBuffer[i], Screen.width/2, scrollY
							+ (Screen.lineHeight + 1) * (i - bufferedCount) + 7,
							17,
							16777215, 2000);
		}
	}
	

}
