import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
  implements Screen
{
    static int []slotIndices = {-1, -1, -1, -1, -1};
      BattleScreen battleController;
    static  AppContext canvas = null;
    public static int attackMaxMan=3;
    private static int allAttackMaxMan=5;
    Image backImage;
    static  SoundManager display = null;
    static   byte currentMode = 0;
    String label;
    static boolean paused = false;
    static long lastTime = 0L;
     int baseSize;
    Image backgroundImage;
    int cameraX;
      static String message2=null;

    private static int cachedSlot1 = -1; 
    private static int cachedSlot2 = -1; 
    private static int cachedSlot3 = -1; 
    private static Image diaoxueImage;
    private static Image diaoxueImage2;

    static int counter = 0;
    boolean animating;
    boolean busy3;
    static int bossPhase = 0;
    static int animTick = 0;

    static int screenId = 0;
    String message;
    private int charIndex; 
    static String[] dialogLines = null;
    private static int lineIndex = 0; 
    private int charTimer; 


    static Image arrowImage = null;
    Fighter[] heroes;
    static Image arrowImage2 = null;
    static Image arrowImage3 = null;
    static Image[] frames = null;
    static Image levelIcon = null;
    static Image cursorImage = null;

    Image attackImage;
    boolean layoutReady;
    int []leftWidths;
    int []leftCooldowns;
    int []rightWidths;
    int []rightCooldowns;
    boolean dirty;
   
    int pageSize; 
    int dragY;
    Animation assets;
    Image portrait;
    Animation attackAnim;
    Animation guardAnim;
    Fighter[] enemies;
    Fighter[] allies; 
    Fighter activeUnit2;
    Fighter deadUnit;
    Vector allUnits; 
    Vector actionQueue2; 
    Vector active;

    int selectedSlot; 

    int currentIndex;
    int healTotal;          
    boolean busy; 
    Vector effectQueue;
    Vector eventsB;
    int cellSize; 

    static   Vector history=new Vector();
    static  Battle activeTarget=null;

static   Actor2 actor;
    Animation effect; 
    Animation starAnim; 
    Animation cursorAnim; 
    Animation explosionAnim;
    public Animation bannerAnimPublic;

    public Image bannerIcon; 
    Image bigImage;
    Image bigImageAlt;
    public int attackType;
    private Image bannerImage2; 
    private int charIndex2; 
    private int flashStep; 
    private int firstLine; 
    private int blinkTimer;
    private static String[] dialogLines4 = null;
    private int textSpeed; 
    private int textPos; 
    private int delay;
    private int textColor; 

    int eventIndex; 
    int eventValue; 
    boolean inBattle;
      String currentTag;
    Animation[] skillAnims; 
    Vector effects;
      Battle eventHandler;
    boolean canLoad;
    private boolean isBusy;
    private boolean inputLocked;
    

private Image[] headIcons;
    
    final void handleEvent(Battle paramEvent)
    {
        switch(paramEvent.type)
        {
        case 0:
        	{
       	 int j2 = 0;
       	 
            inBattle = true;
            message = ((TextEvent) paramEvent).text;
            charTimer = 0;
            charIndex = 0;
            lineIndex = 0; 
            dialogLines = null; 
            
            j2 = canvas.getWidth() - 2 * 7;

            if(dialogLines == null) {
                dialogLines = TextUtil.wrapColoredText(message, j2*3  - AppContext.font.stringWidth("一"));
                lineIndex = 0; 
                charIndex = 0; 
                message = null; 
            }
            return;
        } case 1: 
            message = ((TextEvent) paramEvent).text;
            eventIndex = ((TextEvent) paramEvent).value;
            inBattle = true;
            return;

        case 2: 
            eventValue = ((TextEvent) paramEvent).value;
            return;

        case 3: 
            inputLocked = ((TextEvent) paramEvent).flag;
            battleController.advanceMessage();
            return;

        case 4: 
            battleController.cursorRect = ((TextEvent) paramEvent).points;
            battleController.easeSteps = 5;
            inBattle = true;

            return;

        case 5: 
            String s2 = ((Dialog) paramEvent).text;
            battleController.countdown = Integer.parseInt(s2);
            inBattle = false;
            return;

        case 6: 
            s2 = ((Dialog) paramEvent).text;
            currentTag = s2;
            return;
        }
    }

    final void parseEvents() {
        canLoad = true;
        ScriptParser evttmp2=null;
        String evtfile2;
       evttmp2=new ScriptParser(this);
       
        if((evtfile2 = canvas.readResource("/maps/0bt")) != null && !evtfile2.equals(""))
        {
            String evttmp = evtfile2;
            ScriptParser eventtmp = evttmp2;
            int i3;
            int eindex;
            // every event entry starts with "@eid=" and runs to the end of its line
            for(i3 = evttmp.indexOf("@eid=", 0); i3 != -1; i3 = evttmp.indexOf("@eid=", eindex))
            {
                eindex = evttmp.indexOf("\r\n",i3);
                String evtbody = evttmp.substring(6 + i3 - 1, eindex);
                Vector eventlist = eventtmp.game.effects; 
                String s = evtbody; 
                
                Battle event = null;
                String s1; 
               
                
                if((s1 = s.substring(0, s.indexOf("|"))).equals("SPEAK_EVENT")) {
                    Battle tmpmstevt = null;
                    int mididx2 = 0;
                    int mid = 0;
                    mididx2 = s.indexOf("@mID=");
                    if(mididx2 != -1) {
                        mid = Integer.parseInt(s1 = s.substring(mididx2 + 5, s.indexOf("|", mididx2)));
                    }
                    int strstartidx = s.indexOf("@str=");
                    if(strstartidx != -1) {
                        s1 = s.substring(strstartidx + 5, s.length());
                    }
                    tmpmstevt = new TextEvent(0,mid, s1);
                    event = tmpmstevt;
                }
                else if(s1.equals("REJECT_EVENT"))
                {
                    Battle tmpmstevt = null;
                    boolean reject = false;

                    if(s.indexOf("@isreject=true") != -1)
                    {
                        reject = true;
                    }

                    tmpmstevt = new TextEvent(3,reject);

                    event = tmpmstevt;
                }
                else if(s1.equals("TIP_EVENT"))
                {
                    Battle tmpmstevt = null;
                    int mid15 = 0;
                    int keyidx = s.indexOf("@key=");
                    if(keyidx != -1)
                    {
                        mid15 = Integer.parseInt(s1 = s.substring(keyidx + 5, s.indexOf("|", keyidx)));
                    }
                    int l1 = 0;
                    if((l1 = s.indexOf("@str=")) != -1)
                    {
                        s1 = s.substring(l1 + 5, s.length());
                    }
                    tmpmstevt = new TextEvent(1,s1,mid15);
                    event = tmpmstevt;
                }
                else if(s1.equals("POINT_EVENT"))
                {
                    Battle tmpmstevt = null;
                    int offset = 0;
                    int pointstart = 0;
                    int[] p = new int[8];
                    if((pointstart = s.indexOf("@point=")) != -1)
                    {
                        int y;
                        s1 = s.substring(pointstart + 7, s.length());
                        offset = 0;
                        for(int i1 = 0; i1 < p.length; i1++)
                        {
                            if((y = s1.indexOf(",", offset)) == -1)
                            {
                                y = s1.length();
                            }
                            String s2 = s1.substring(offset, y);
                            offset = y + 1;
                            p[i1] = Integer.parseInt(s2);
                        }

                    }
                    tmpmstevt = new TextEvent(4,p);
                    event = tmpmstevt;
                }
                else if(s1.equals("MOVEBARX_EVENT"))
                {
                    Battle tmpmstevt = null;
                    int coord = 0;
                    int xidx = s.indexOf("@x=");
                    if(xidx != -1)
                    {
                        coord = Integer.parseInt(s1 = s.substring(xidx + 3, s.length()));
                    }
                    tmpmstevt = new TextEvent(2,coord);
                    event = tmpmstevt;
                }
                else if(s1.equals("GET_CURRENT_ROUND"))
                {
                    Battle tmpmstevt = null;
                    int strstartidx = s.indexOf("@str=");
                    if(strstartidx != -1)
                    {
                        s1 = s.substring(strstartidx + 5, s.length());
                    }
                    tmpmstevt = new Dialog(5,s1);
                    event = tmpmstevt;
                }
                else if(s1.equals("GETMENU_EVENT"))
                {
                    Battle tmpmstevt = null;
                    int strstartidx = s.indexOf("@str=");
                    if(strstartidx != -1)
                    {
                        s1 = s.substring(strstartidx + 5, s.length());
                    }
                    tmpmstevt = new Dialog(6,s1);
                    event = tmpmstevt;
                }
                eventlist.addElement(event);
            }

          
            System.gc();
        } else
        {
            System.gc();
        }
        eventHandler = null;
        if(effects != null && effects.size() > 0)
        {
            eventHandler = (Battle)effects.elementAt(0);
            effects.removeElementAt(0);
            handleEvent(eventHandler);
        }
    }
    private void initBattle() {
    int itemindex=0;
    	int status=0;
        Actor2.clear(actor);
        	heroes = null;
        layoutReady = true;
        actionQueue2.removeAllElements();
        int i2=0;
        itemindex = allUnits.size();
        for(int j2 = 0; j2 < itemindex; j2++)
        {
            Fighter tmpitem = (Fighter)allUnits.elementAt(j2);
            if(tmpitem.visible)  {
                i2=1;
                break;
            }
        }

        // make sure at least one unit is available for the battle
        if(i2==0)
        {
			Fighter tmpitem = (Fighter)allUnits.elementAt(0);
            tmpitem.visible = true;
            tmpitem.hp = 1;
        }
          
                if(currentMode > 0) {
                SoundManager.stop(currentMode); 
            display.play(2); 
            }
            releaseMapData(false); 
            System.gc();
            releaseAnimCache();
        System.gc();
            System.gc();

       healTotal = 0;
        int unitCount = allUnits.size();
        System.gc();
        int offidx = 0;
        for(itemindex = 0; itemindex < allAttackMaxMan && offidx < unitCount; itemindex++)
        {
		  Fighter tmpitem = (Fighter)allUnits.elementAt(offidx);
		  tmpitem.statusEffect = null;
            System.gc();
            if(!canDeploy(tmpitem)) {
                itemindex--;
            } else {

            	tmpitem.itemEffect = null;
            	tmpitem.statusEffect = null;
            	tmpitem.spare = 0;
                actionQueue2.addElement(tmpitem);
                Fighter.updateStats(tmpitem);
            }
            offidx++;
        }

        cachedSlot1 = -1;
        cachedSlot2 = -1;
        cachedSlot3 = -1;
        cellSize = 15;
		currentIndex = 0;
		dirty = true;

		
        if(label !=null && !label.equals("")){
        		attackImage = TextUtil.loadImage(attackImage,label);
         	if(label.equals("/attack/dong.png"))
        	attackType = 0;
        	else
        		if(label.equals("/attack/senlin.png"))
                	attackType = 1;
             else
        		if(label.equals("/attack/shuizhai.png"))
                	attackType = 2;
             else
        		if(label.equals("/attack/yamen.png"))
                	attackType = 3;
            
        }else
        {
        	attackImage = TextUtil.loadImage(attackImage,"/attack/dong.png");
        	attackType = 0;
        }
          if(attackImage==null){
		    		attackImage = TextUtil.loadImage(attackImage,"/attack/senlin.png");
		        	attackType = 1;
          }
	        diaoxueImage = TextUtil.loadImage(diaoxueImage,"/attack/diaoxue.png");
	        diaoxueImage2 = TextUtil.loadImage(diaoxueImage2,"/attack/diaoxue1.png");
	        bigImage = TextUtil.loadImage(bigImage,"/attack/movebar.png");
	        bigImageAlt = TextUtil.loadImage(bigImageAlt,"/attack/point.png");
	        bannerAnimPublic = new Animation("/attack/menuani.ani");
	        starAnim = new Animation("/attack/star.ani");
	        bannerIcon = TextUtil.loadImage(bannerIcon,"/attack/menu.png");
	    	effect = new Animation("/daoguang.ani");
	    	skillAnims[2] = new Animation("/attack/long.ani");
	    	skillAnims[1] = new Animation("/attack/hu.ani");
	    	skillAnims[0] = new Animation("/attack/que.ani");
	    	skillAnims[3] = new Animation("/attack/gui.ani");
	    	skillAnims[4] = new Animation("/attack/quan.ani");
	    	skillAnims[5] = new Animation("/attack/cha.ani");
	    	effect = new Animation("/daoguang.ani");

            headIcons = new Image[6];        
 for(byte byte0 = 0; byte0 < 6; byte0++)
        	headIcons[byte0] = TextUtil.loadImage(headIcons[byte0],"/ui/head" + byte0 + ".png");
	    
    
        if(busy) {
                int k1 = active.size();
                for(itemindex= 0; itemindex < k1; itemindex++)
                {
                  Fighter tmpitem = (Fighter)active.elementAt(itemindex);
                	  tmpitem.itemEffect = null;
                    
                    tmpitem.statusEffect = null;
                    loadUnitImages(tmpitem.templateIndex);
                   
                }

            } else {
                spawnUnits();
            }


        for(itemindex= 0; itemindex < enemies.length; itemindex++)
            enemies[itemindex] = null;

        for(itemindex = 0; itemindex < allies.length; itemindex++)
            allies[itemindex] = null;
Fighter.clearCaches();
        System.gc();
            for(itemindex= 0; itemindex < leftCooldowns.length; itemindex++)
                leftCooldowns[itemindex] = 0;

            for(itemindex = 0; itemindex < rightCooldowns.length; itemindex++)
                rightCooldowns[itemindex] = 0;

        // the first unit takes the middle slot, the next two the sides
        for(itemindex = 0; itemindex < attackMaxMan; itemindex++)
        {
        	Fighter tmpitem = null; 
    		tmpitem = findFreeUnit(actionQueue2, enemies, null);
    		 if(tmpitem != null)
                 Fighter.reset(tmpitem);
    		 	if(attackMaxMan>=3)
	    		 switch(itemindex){
	    		 
	    		 case 0:enemies[1] = tmpitem; 
		    		 break;
	    		 case 1:if(!isBusy)
	    			 enemies[0] = tmpitem;
		    		 break;
	    		 case 2:if(!isBusy)
	    			 enemies[2] = tmpitem;
		    		 break;
	    		 default:
		    		enemies[itemindex] = tmpitem;
	    		 }else
	    		 enemies[itemindex] = tmpitem;
    	 
        }
		isBusy = false;
        for(itemindex = 0; itemindex < attackMaxMan; itemindex++)
        {
            Fighter tmpitem = findFreeUnit(active, allies, null);
            if(tmpitem != null)
                Fighter.reset(tmpitem);

    	  if(attackMaxMan>=3)
    	 switch(itemindex){
    	 
	    		 case 0: allies[1] = tmpitem;
	    		 	break;
	    		 case 1: allies[0] = tmpitem;
	    		 	break;
	    		 case 2: allies[2] = tmpitem;
	    		 	break;
	    		 default:
    			 allies[itemindex] = tmpitem;
		    		 
    		 }else
    		 allies[itemindex] = tmpitem; 
        }
    	getHelper();
        BattleScreen.unlockUnits(enemies);
    	getHelper();
        BattleScreen.unlockUnits(allies);

    itemindex=canvas.getWidth();
    if(itemindex<170){

		dragY = 10;
    }else
	if(itemindex>170&&itemindex<220){

		dragY = 30;
	}else
        dragY = 55;

     	for(int i=0;i<leftWidths.length;i++)
     	
               		 if(enemies[i]!=null)
               	leftWidths[i]=Animation.getFrameSize(Fighter.getSprite(enemies[i].templateIndex,this), enemies[i].frame, enemies[i].frameTick)[0]+30;
        	     
      
       
     	for(int in=0;in<rightWidths.length;in++)
        	
	         	 if(allies[in]!=null)
	       	rightWidths[in]=Animation.getFrameSize(Fighter.getSprite(allies[in].templateIndex,this), allies[in].frame, allies[in].frameTick)[0]+30;

        selectedSlot = 0;
        activeUnit2 = null;
        deadUnit = null;
        backgroundImage = TextUtil.loadImage(backgroundImage,"/e.png");
        attackAnim = new Animation("/attack/a.ani");
        guardAnim = new Animation("/attack/b.ani");
        cursorAnim = new Animation("/attack/defend.ani");
        explosionAnim = new Animation("/attack/explosion.ani");
        assets = new Animation("/attack/beattack.ani");
    	portrait = TextUtil.loadImage(portrait,"/myeffect.png");
		
        effectQueue.removeAllElements();
        eventsB.removeAllElements();
        while(status==0)
        {
            if(enemies[currentIndex] != null) {
                battleController.beginUnitAction(enemies[currentIndex]);
                break;
            }
            currentIndex++;
        }

    
    }

  
    private void showDialog(String msg, String imgUrl, int speed, int textX, int textY, Battle evt, int mode)
    {
        if(evt == null)
        {
        	String his=new StringBuffer().append(screenId).append("@0").toString();
            history.addElement(his);
        } else
        {
            activeTarget = evt;
        }

        if(imgUrl != null && !imgUrl.equals(""))
        {
            bannerImage2 = TextUtil.loadImage(bannerImage2,imgUrl);
        }
        delay = speed;
        if(mode == 0)
        {
            int dstRectX1 = (canvas.getWidth() - 10 * 2) / 2;
            dialogLines4 = TextUtil.wrapColoredText(msg, dstRectX1);
            textColor = 0xe36426;
            charIndex2 = 0;
            flashStep =0;
            firstLine =0;
        }
        animTick = 0;
        screenId = 98;
    }

    private void drawTypewriterText(Graphics g)
    {

        int tmpcolor = g.getColor(); 
        int space = AppContext.font.getHeight();
        space += 5;
        if(animTick % delay == 0)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            drawCorners(g, true, true);
            if(bannerImage2 == null)
            {
                int textheight = AppContext.font.getHeight();
                textPos = (canvas.getHeight() - dialogLines4.length * textheight) / 2;
                if(textPos < 10)
                    textPos = 10;
            } else
            {
                g.drawImage(bannerImage2, (canvas.getWidth() - bannerImage2.getWidth()) / 2, 5, 0);
                textPos = 10 + bannerImage2.getHeight();
            }
            int tmplineNum = (canvas.getHeight() - textPos) / space;
            int charX = 0;
            int row;
            int tmpcharIndex;

            // draw the lines shown so far, the current one only up to the typed character
            for(row = 0; row <= flashStep-firstLine; row++)
            {
                int col;

                if(row == flashStep-firstLine && flashStep != dialogLines4.length - 1){
                    tmpcharIndex = charIndex2;
                  

                } else
                if(dialogLines4.length == 1){
                    tmpcharIndex = charIndex2;
                   

                } else {
                    tmpcharIndex = dialogLines4[firstLine + row].length() - 1; 
                }
               textSpeed = -1 * AppContext.font.stringWidth("一");

            
                for(col = 0; col <= tmpcharIndex; col++)
                {
                    charX += AppContext.font.stringWidth(dialogLines4[row + firstLine].substring(0 + col, 0 + col + 1))*2;
                     g.setColor(textColor);
                 
                    g.drawString(dialogLines4[row + firstLine].substring(0 + col, 0 + col + 1), textSpeed + charX, textPos + row * space, 0);

                }
                charX = 0;
            }
            if(dialogLines4.length == 1 && charIndex2 == dialogLines4[0].length() - 1)
            {
                g.setColor(tmpcolor);
                return;
            }
            charIndex2+=1;
            if(flashStep == dialogLines4.length - 1 && dialogLines4.length != 1 && charIndex2 == dialogLines4[dialogLines4.length - 1].length() - 1)
                charIndex2--;
            if(charIndex2 == dialogLines4[flashStep].length())
            {
               charIndex2 = 0;
                if(flashStep != dialogLines4.length - 1)
                    flashStep++;
                if(flashStep > tmplineNum - 1 && firstLine != dialogLines4.length - tmplineNum)
                    firstLine++;
             }
            drawCorners(g, true, true);
        } else{
            g.setColor(tmpcolor);
            drawCorners(g, true, true);
        }
    }


     private void drawBannerSlide(Graphics g) {
        int c = g.getColor();
    	g.setColor(255, 255, 255);

    	g.fillRect(0,0, canvas.getWidth(), canvas.getHeight());


        int side = 10;
        int ybox, xbox;
        int tmpw = bannerImage2.getWidth();
        int tmph = bannerImage2.getHeight();

        ybox = (canvas.getWidth() - tmpw - side * 3) / 2;
        xbox = (canvas.getHeight() - tmph - 81) / 2;

        
        if(blinkTimer <= tmph * 4 - delay)
            blinkTimer += delay;

        // the banner is cut into four columns revealed one after another, right to left
        for(byte rowcolbyte = 0; rowcolbyte < (blinkTimer - 1) / tmph; rowcolbyte++)
            TextUtil.drawImageRegion(g,bannerImage2, (3 - rowcolbyte) * tmpw / 4, 0, tmpw / 4, tmph, 0, ybox + (3 - rowcolbyte) * (tmpw / 4 + side), xbox + rowcolbyte * 27, 0);

        TextUtil.drawImageRegion(g,bannerImage2, (3 - (blinkTimer - 1) / tmph) * tmpw / 4, 0, tmpw / 4, (blinkTimer - 1) % tmph, 0, ybox + (3 - (blinkTimer - 1) / tmph) * (side + tmpw / 4), xbox + 27 * ((blinkTimer - 1) / tmph), 0);
        g.setColor(c);
        drawCorners(g, true, true);

    }
    final void drawUnitStatus(Graphics g, Fighter fighter)
    {
    	 if(fighter == null)
             return;
         int textHeight = AppContext.font.getHeight();
         Fighter f = fighter;
         int x;   
         int tmpcolor = g.getColor();
         int canvasHeight = canvas.getHeight();
         int canvasWidth = canvas.getWidth();
         
        
		 if(headIcons == null)
         {
             headIcons = new Image[6];        
             for(byte byte0 = 0; byte0 < 6; byte0++)
             	headIcons[byte0] = TextUtil.loadImage(headIcons[byte0],"/ui/head" + byte0 + ".png");

         }
         g.setColor(0, 0x80, 0xff);

		if(f.templateIndex < 4) {
			TextUtil.drawImageRegion(g,headIcons[f.templateIndex],0,0,headIcons[f.templateIndex].getWidth(),headIcons[f.templateIndex].getHeight(),2,canvasWidth - headIcons[f.templateIndex].getWidth(), canvasHeight-headIcons[f.templateIndex].getHeight() -5,0);
            TextUtil.drawImageRegion(g,headIcons[5], 0, 18, 114, 13, 0, canvasWidth - 67 - headIcons[5].getWidth(), canvasHeight - 5 - 20 - 12, 0);
            TextUtil.drawImageRegion(g,headIcons[5], 0, 18, 114, 13, 0, canvasWidth - 50 - headIcons[5].getWidth(), canvasHeight - 5 - 20 + 5, 0);
            TextUtil.drawImageRegion(g,headIcons[5], 0, 0, f.hp * 114 / f.maxHp, 9, 0, canvasWidth - 67 - headIcons[5].getWidth(), canvasHeight - 5 - 20 + 2 - 12, 0);
            TextUtil.drawImageRegion(g,headIcons[5], 0, 9, f.energy * 114 / f.energyPrev, 9, 0, canvasWidth  - 50 - headIcons[5].getWidth(), canvasHeight - 5 - 20 + 2 + 5, 0);
           drawRatioText(g, f.hp, f.maxHp, canvasWidth - 67 - headIcons[5].getWidth(), canvasHeight - 5 - 20 + 3 - 12, 118);
           drawRatioText(g, f.energy, f.energyPrev, canvasWidth  - 50 - headIcons[5].getWidth(), canvasHeight - 5 - 20 + 3 + 5  , 118);
            x= canvasWidth - 67-headIcons[5].getWidth();
               if(f.templateIndex < 4)
             {
               x += drawStringWidth(g, Fighter.getTemplateName(f.templateIndex), x, canvasHeight - 5 - 35 - 12);
               
                x += 5;
                x += drawStringWidth(g, "等级", x, canvasHeight - 5 - 35 - 12);
                   TextUtil.drawImageFrame(canvas, g, levelIcon, x, canvasHeight - 5 - 35 - 12, 6, 9, 15);
                x += 6 + 5;
                x+= drawSmallNumber(g, f.turn, x, canvasHeight - 5 - 35 - 12 + 2);

				} else
                {
                    
                    g.setColor(0xfbde90);

                    g.drawString(Fighter.getTemplateName(f.templateIndex), x, canvasHeight - 5 - 35 - textHeight, 0);
                    x += 5 + AppContext.font.stringWidth(Fighter.getTemplateName(f.templateIndex));
                    x += drawStringWidth(g, "等级", x, canvasHeight - 5 - 35 - textHeight + (textHeight - 12) / 2);
                    TextUtil.drawImageFrame(canvas, g, levelIcon, x, canvasHeight - 5 - 35 - textHeight + (textHeight - 10) / 2, 6, 9, 15);
                    x += 6 + 5;
                    x += drawSmallNumber(g, f.turn, x, canvasHeight - 5 - 35 - textHeight + (textHeight - 10) / 2);

                }
                
		} else{  
			x=0;
			g.drawImage(headIcons[4],x,canvasHeight-headIcons[4].getHeight()-5,0);
            TextUtil.drawImageRegion(g,headIcons[5], 0, 18, 114, 13, 0, 15 + 52, canvasHeight - 5 - 20 - 12, 0);
           TextUtil.drawImageRegion(g,headIcons[5], 0, 18, 114, 13, 0, 15 + 35, canvasHeight - 5 - 20 + 5, 0);
           TextUtil.drawImageRegion(g,headIcons[5], 0, 0, f.hp * 114 / f.maxHp, 9, 0, 15 + 52, canvasHeight - 5 - 20 + 2 - 12, 0);
            TextUtil.drawImageRegion(g,headIcons[5], 0, 9, f.energy * 114 / f.energyPrev, 9, 0, 15 + 35, canvasHeight - 5 - 20 + 2 + 5, 0);
           drawRatioText(g, f.hp, f.maxHp, 15 + 52, canvasHeight - 5 - 20 + 3 - 12, 118);
           drawRatioText(g, f.energy, f.energyPrev, 15 + 35, canvasHeight - 5 - 20 + 3 + 5  , 118);

                 x= 70;
                   
                   g.setColor(0xfbde90);

                   g.drawString(Fighter.getTemplateName(f.templateIndex), x, canvasHeight - 5 - 35 - textHeight, 0);
                   x += 5 + AppContext.font.stringWidth(Fighter.getTemplateName(f.templateIndex));
                 


                   x += drawStringWidth(g, "等级", x, canvasHeight - 5 - 35 - textHeight + (textHeight - 12) / 2);
                   TextUtil.drawImageFrame(canvas, g, levelIcon, x, canvasHeight - 5 - 35 - textHeight + (textHeight - 10) / 2, 6, 9, 15);
                   x += 6 + 5;
               
                   x += drawSmallNumber(g, f.turn, x, canvasHeight - 5 - 35 - textHeight + (textHeight - 10) / 2);
                   
		}
		  g.setColor(tmpcolor);
       
	}
    private static void drawRatioText(Graphics g, int a, int b, int x1, int y1, int textArea)
    {
        // centres "a/b" inside a 118 pixel wide bar, each glyph being 6 pixels wide
        StringBuffer tSb = new StringBuffer();
        tSb.append(a);
        tSb.append(b);
        tSb.append("/");
        int off1 = x1 + (118 - tSb.toString().length() * 6) / 2;

            off1 = off1 + drawSmallNumber(g, a, off1, y1 - 2);
            TextUtil.drawImageFrame(canvas, g, levelIcon, off1, y1 - 2, 6, 9, 10);
            off1 += 6;
             off1 = off1 + drawSmallNumber(g, b, off1, y1 - 2);
       }

 }
