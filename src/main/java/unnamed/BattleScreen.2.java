/*
 * Runs a crafting and refining screen. updateGauge turns a dew count into a gauge width and a
 * success rate. beginCraftSelection fills one shared ListView, either with equipment and gems or
 * with bag items filtered by category and targetType, and beginCrafting checks a recipe against
 * the bag, consumes the materials and starts a timed message phase. showMenu, drawConfirmDialog
 * and drawFrame lay out a centered menu, an ingredient confirmation dialog and a text panel from
 * the shared panel geometry fields. reset either restores a save slot or, when closing, clears the
 * screen's state and shows returnScreen.
 */
package unnamed;

import basic.BeginMidlet;

public final class BattleScreen extends BaseCanvas implements Drawable
{
 public int state = 0;
 private int phase = 0;
 public Game[] party;
 private ListView itemList;
 private ListView menuList;
 private int selection;
 
 public Animation mainAnimation;
 private Animation subAnimation;
 public Animation effectAnimation;
 public Animation overlayAnimation;
 
 private int successRate;
 // 分类标签：装备、玉石、仙露（仙露数量最多显示 10）
 private String[] categoryLabels = {"装备", "玉石",
   "仙露" + (dewStock = Game.bag.count(15) > 10 ? 10 : Game.bag.count(15))};
 /**
  * Compared against 4 and 1 in updateGauge and in the type 1 bag filter of beginCraftSelection.
  */
 private int targetType;
 /**
  * Only index 0 is read here, as the id whose count lowers the success rate.
  */
 private int[] selectedItems = {0, 1, 2};
 private int listMode;
 /**
  * One type code per list entry, in list order: 1 for equipment and 4 for gems, as built by
  * beginCraftSelection type 0.
  */
 private int[] itemTypes = new int[0];
 private int saveSlot = -1;
 private boolean listVisible;
 private boolean dialogOpen;
 private boolean yesSelected;
 private boolean closing;
 private boolean loading;
 private int gaugeWidth;
 public int panelX;
 public int panelY;
 public int panelWidth;
 public int height;
 private int recipeId;
 private boolean waitingInput;
 private boolean inputDone;
 public int dialogWidth;
 public int dialogHeight;

 private Game game;
 
 private String[] messages;

 private int messageIndex;
 
 private long startTime;

 /***
  * 根据仙露数量更新进度条宽度和成功率
  * @param dewCount  仙露数量
  */
 private void updateGauge(int dewCount) 
 {
  int baseW = DrawUtil.scale(310);
  
  if (dewCount == 0) 
  {
   gaugeWidth = 0;
  }
  else
  {
   // From 40 dew upward the gap to 50 counts double, so 45 dew gives baseW - 10. Below 40 it
   // counts once plus 20, so 20 dew gives baseW - 30 - 20 = baseW - 50.
   if (dewCount >= 40) 
   {
    gaugeWidth = baseW - ((50 - dewCount) << 1);
   } 
   else 
   {
    gaugeWidth = baseW - (50 - dewCount) - 20;
   }
   // Clamps to zero when the subtraction goes negative on a small scaled base width.
   if (gaugeWidth < 0)
   {
    gaugeWidth = 0;
   }
  }
  int costMul=2;
  int sumPr=0;
  int prVal=0;
  // Rewrites the dew label with the raw count, without the cap of 10 that the field initializer
  // applies.
  categoryLabels[2] = "仙露" + dewCount;
  // The count penalty only applies when the first category label is not 装备. Otherwise sumPr stays
  // 0.
  if (!categoryLabels[0].equals("装备")) 
  {
   if (targetType == 4) 
   {
    prVal = Game.gems.count(selectedItems[0]);
   } else
   {
    for (int i = 0; i < party.length; i++)
    {
     prVal = Game.equipment.count(selectedItems[0]);
    }
   }
   // Each owned copy costs 4 points: a count of 3 gives 58, which the next line clamps to 50.
   sumPr=70-prVal*4;
  }
  if(sumPr>=50){sumPr=50;}
  if(sumPr<=0){sumPr=0;}
  // Each dew adds 2 points, so a base of 50 with 10 dew gives 70. instantMode then forces 100.
  successRate =sumPr+dewCount*costMul;
  if(GameConfig.instantMode)
  {successRate=100;}
 }
 /**
  * 构建可炼化物品列表
  * type 为 0 时：列出有等级的装备和有加成的道具
  * type 为 1 时：按当前分类和目标类型列出背包中的道具
  */
 private void beginCraftSelection(int type) 
 {
  int x = panelX + 12;
  int y = panelY + 56;
  int w = DrawUtil.measure(299);
  int[] tmpIndex=new int[0]; 
  String[] tmpTitles=null;
  int temCnt=0;
  String[] des=null;
  if(type==0)// 装备

  {
         listMode=0;
            String[] showTitles;
            String[] des2;
            tmpIndex=new int[0];
            // Keeps only equipment whose kind has a nonzero level.
            for (int id : Game.equipment.ids) 
            {
             if (Equipment.levelOf(Game.equipment.get(id).kind()) != 0) 
             {
              tmpIndex = Draw.append(tmpIndex, id);
             }
            }

            showTitles = new String[tmpIndex.length];itemTypes = new int[tmpIndex.length];
            des2 = new String[tmpIndex.length];
			for(int i=0;i<showTitles.length;i++)
            {

             temCnt = Game.equipment.count(tmpIndex[i]);

             // A positive count is shown as a "+N " prefix on the name.
             if (temCnt > 0) {showTitles[i] ="+" + temCnt + " " + Game.equipment.nameOf(tmpIndex[i]); } else 
             {showTitles[i] = Game.equipment.nameOf(tmpIndex[i]);                       }
             Equipment equip = (Equipment) Game.equipment.get(tmpIndex[i]);
             des2[i] = Equipment.describe(equip.kind(), equip.tier());
			 itemTypes[i]=1;
            }
                
            int[] stoneIndex = new int[0];
            //获取道具背包
            for (int gemId : Game.gems.ids) 
            {
             if (ItemStats.bonus(Game.gems.get(gemId).kind())!= 0) 
             {
              stoneIndex = Draw.append(stoneIndex, gemId);
             }
            }
            String[] gemTitles = new String[stoneIndex.length];
            int[] gemCounts = new int[stoneIndex.length];
            String[] gemDesc = new String[stoneIndex.length];
            for (int i = 0; i < gemTitles.length; i++)
            {
             temCnt = Game.gems.count(stoneIndex[i]);

             if (temCnt > 0) { gemTitles[i] ="+" + temCnt + " " + Game.gems.nameOf(stoneIndex[i]); 
             } else {gemTitles[i] = Game.gems.nameOf(stoneIndex[i]); }
             ItemStats stone = (ItemStats) Game.gems.get(stoneIndex[i]);
             gemDesc[i] = ItemStats.describe(stone.kind(), stone.tier());
             gemCounts[i] = 4;
            }
            // Equipment comes first, then gems, and ids, titles, descriptions and itemTypes are
            // concatenated in the same order so one index addresses all four.
            tmpIndex = Draw.concat(tmpIndex, stoneIndex);
            tmpTitles =
             Draw.concat(showTitles, gemTitles);
            des = Draw.concat(des2, gemDesc);
            itemTypes = Draw.concat(itemTypes, gemCounts);

            // The list is created once and reused. Later calls only clear and refill it.
            if (itemList == null) 
            {
             itemList =new ListView();
             itemList.setListener(this);
            }
            listVisible = true;
            itemList.scrollMode = 0;
            itemList.clearItems();
            itemList.subtitles = des;
            itemList.setTitle(panelX + panelWidth  - w - 8, panelY + height - 79,w - 12,60, 2052717);

            itemList.setLayout(10, 10, 1, 1, 20,false);
            itemList.title = "选择需要炼化的武器";

            Colors.apply(15440646, 3570063, 0);
  }
  else if(type==1)
  {

         listMode=1;

         for (int id : Game.bag.ids) 
         {
          // When the first label is not 装备, targetType 4 keeps items whose count value is 1 and
          // targetType 1 keeps those with 0, while any other targetType keeps nothing. Otherwise
          // items with a count value below 2 are kept.
          if (!categoryLabels[0].equals("装备")) 
          {
           if (targetType == 4) 
           {
            if (ItemCounts.countOf(id)==1) 
            {tmpIndex= Draw.append(tmpIndex, id);
             }

           } 
          
           else if(targetType==1)
           {
            if (ItemCounts.countOf(id)==0) 
            {tmpIndex= Draw.append(tmpIndex, id);
             }
           }
    
          } 
          else
          { if (ItemCounts.countOf(id) < 2) 
            {tmpIndex= Draw.append(tmpIndex, id);
             }
            
          }
         }

         tmpTitles = new String[tmpIndex.length];
         des=new String[tmpIndex.length];
         for(int i = 0; i < tmpTitles.length; i++)
         {

          tmpTitles[i] = ItemCounts.nameOf(tmpIndex[i]);
          des[i] =ItemCounts.descOf(tmpIndex[i]);

         }

         if (itemList == null) 
         {
          itemList = new ListView();
          itemList.setListener(this);
         }
         listVisible = true;

         itemList.clearItems();
         itemList.subtitles = des;
         itemList.setTitle(panelX + panelWidth  - w - 8, panelY + height - 79,w - 12,60, 2052717);
         itemList.title = "选择需要炼化的玉石";
		 itemList.setLayout(10, 10, 1, 1, 20,false);
         Colors.apply(15440646,8776955,0);
        
  }
  // An empty result, including any type other than 0 or 1, leaves the list hidden instead of
  // filled.
  if(tmpIndex.length!=0)
  {itemList.setItems(tmpIndex, tmpTitles, x, y, 75, 180, 17);

  }
  else
  {
   listVisible = false;
  }
 }
 
    private void beginCrafting() 
    {
       int i;
  // 配方检测
       String[] recipe = Draw.split(ItemDef.recipe(recipeId), ',');
       int[] needIndex = new int[recipe.length];
       int[] needCount = new int[recipe.length];

       // All materials are checked before any are removed. The first missing or short one shows a
       // message and returns, so a failed attempt never changes the bag.
       for (i = 0; i < recipe.length; i++) 
       {
       int[] v = Draw.parseInts(Draw.split(recipe[i], 'x'));
       needIndex[i] = v[0];
       needCount[i] = v[1];
       if(!Game.bag.has(needIndex[i]))
       {
    	BeginMidlet.showMessage( "烹饪失败,没有"+ItemCounts.nameOf(needIndex[i]), 50, 50);
        return;
       }
       if(Game.bag.count(needIndex[i]) < needCount[i])
       {
    	BeginMidlet.showMessage("烹饪失败,"+ItemCounts.nameOf(needIndex[i])+"不够"+needCount[i],50,50);
        return;
       }
       }


       for (i = 0; i < recipe.length; i++) 
       {
       Game.bag.remove(needIndex[i], needCount[i]);//移除材料
       }

       // Records one crafted recipeId in the ledger once the materials are gone.
       Game.ledger.add(recipeId, 1);



       // The start time, three messages and messageIndex 0 set up phase 3, which steps from the
       // in-progress text to success and the item gained.
       startTime = System.currentTimeMillis();
       messages = new String[3];
       messages[0] = "烹饪中...";
       messages[1] = "烹饪成功";
       messages[2] = "获得了" + ItemDef.nameOf(recipeId);
       messageIndex = 0;
       phase = 3;
    
    }
    private void showMenu(String[] values)
    {

     if(values == null)
     {return;}

        BattleScreen battleScreen = this;

     // Item ids are the positions 0..n-1, so a selected id indexes straight back into values.
     int[] aint = new int[values.length];
        for (int j = 0; j < aint.length; j++) 
        {
            aint[j] = j;
        }
        // Width is the screen width less three times (panelX + 30): a 240 wide screen with panelX
        // 0 gives 150.
        int w = Metrics.width - (battleScreen.panelX + 30) * 3;
        // One line per entry plus two lines of padding: 3 values at lineHeight 20 give 100.
        int h = (2 + values.length) * Metrics.lineHeight;
        int x = (Metrics.width - w) / 2;
        int y = (Metrics.height - h) / 2;
        
            if (battleScreen.menuList == null) 
            {
             battleScreen.menuList = new ListView();
             battleScreen.menuList.setListener(battleScreen);
            }
          
          int align=17,screenWidth =w,screenHeight=h,offsetX=x,offsetY=y;
          battleScreen.menuList.setBackground(DrawUtil.bgPanel);
    	  battleScreen.menuList.border = DrawUtil.borderPanel;

          
          battleScreen.menuList.clearItems();
          battleScreen.menuList.setLayout(10, 10, 10, 15, 20, true);
          Colors.apply(15440646, 8776955, 0);
          battleScreen.menuList.setItems(aint,values ,offsetX,offsetY,screenWidth, screenHeight,align);

    	 
    }

 /**
  * 绘制制作确认对话框
  * @param IndexI
  */
 private void drawConfirmDialog(int IndexI)
 {

  // The dialog takes 3/4 of the width and 2/3 of the height, centered on screen.
  int w = dialogWidth * 3 / 4;
  int h = dialogHeight * 2 / 3;
  int x = (Metrics.width - w) / 2;
  int y = (Metrics.height - h) / 2;
  if (DrawUtil.bgPanel != null)
  {DrawUtil.bgPanel.draw(x,y,w,h);}
  if (DrawUtil.borderPanel != null)
  {DrawUtil.borderPanel.draw(x,y,w, h);}

  int ty = y + 15;
  String[] recipe = Draw.split(ItemDef.recipe(IndexI), ',');
  String hint="是否制作" + ItemDef.nameOf(IndexI);

  DrawUtil.drawText(hint,Metrics.width / 2, ty, 17, 8776955,2000);
  if(true)
  {

    int itemIndex;
    int itemCount;
    String status;
    String itemName;
    String trimed;
   for (int ii = 0; ii < recipe.length; ii++) 
   {
    // Each recipe entry is split on 'x' into id and required count, the same format that
    // beginCrafting parses.
    itemIndex = Integer.parseInt(Draw.split(recipe[ii], 'x')[0]);
    itemCount = Integer.parseInt(Draw.split(recipe[ii], 'x')[1]);
    // Each ingredient line sits 20 pixels below the previous one, under the hint.
    ty+=20;
    itemName = ItemCounts.nameOf(itemIndex);

    status = itemName + "需要" + itemCount + "个";
    if (Game.bag.count(itemIndex) >= itemCount) 
    {trimed = status+"     已有";
    } else 
    {

    trimed=status+"     不够";
    }

    DrawUtil.drawText(trimed,Metrics.width / 2, ty, 17, 8776955,2000);

   }
  }
  int color1 = 8776955;
  int color2 = 8776955;
  // The chosen answer gets a button drawn behind it and label color 0. The other keeps 8776955.
  // Yes sits at the left edge and No at the right.
  if(yesSelected)
  {
   color1= 0;
   DrawUtil.drawButton((byte)1,x+5,y+  h-33,30,28, true, 20, 15440646, 2000);
  }
  else
  {
   color2= 0;
   DrawUtil.drawButton((byte)1,w-35+x,y+h-33,30,28,true,  20, 15440646, 2000);
  }
  int Space=2;
  DrawUtil.drawText("是",x+10+Space,y+  h-(33-Metrics.lineHeight)/2,36,color1,2000);
  DrawUtil.drawText("否", w-23+x,y+h-(33-Metrics.lineHeight)/2,36,color2, 2000);

 }
 
 
 private void drawFrame(String string) 
 {
	  
    // The background and border are inset 10 pixels on each side of the panel. A null string draws
    // only this empty frame.
    if(DrawUtil.bgPanel != null)
    {DrawUtil.bgPanel.draw(panelX + 10, panelY + 10, panelWidth - 20, height - 20);}

    if(DrawUtil.borderPanel!= null)
    {DrawUtil.borderPanel.draw(panelX + 10, panelY + 10, panelWidth - 20, height - 20);}
   
   if(string == null)
   {
    return;
   }
   // The text is centered horizontally and wrapped within the panel less 14 pixels of margin on
   // each side.
   Draw.drawWrapped(string, panelX+panelWidth /2, panelY + 14, panelWidth-28, height-28, 17, 8776955);
  
 }
 



 
 public final void reset() 
 {
  // Loading takes precedence: it restores saveSlot and returns without the closing steps.
  if(loading)
  {Game2.restore(saveSlot);return;}
  
  // When closing, state, selection and both scene flags are reset and all four animations are
  // dropped before returning to the previous screen. If neither flag is set, reset does nothing.
  if(closing) 
  {
   state = 0;
   selection = 0;
   closing = false;
   SceneState.dialogOpen = false;
   SceneState.menuOpen = false;
  
   mainAnimation = subAnimation = effectAnimation = overlayAnimation = null;
   
   display.show(returnScreen, 0, 0);
  }
 }
}
