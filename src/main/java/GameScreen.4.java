import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {

   private boolean hardMode; 
   int gridX; 
   boolean confirmPending;
   private int gridH;
   private boolean actionPending;

   private Item infoBox;
   
   Image backImage;
   private Image cursorImage2;
   static AppContext canvas = null;
   static Image arrowImage = null;
   static Image arrowImage2 = null;
   private String[] commandLabels;
   private int commandIndex;

   static SoundManager display = null;
   String label;
   String title;
   private static int cachedSlot1 = -1;
   private static int cachedSlot2 = -1;
   private static int cachedSlot3 = -1;
   
   static boolean paused = false;
   static double scale = 1.0;
   static int sceneState = 0;
   int selection;
   
   private int bufferTilesX;
   private int bufferTilesY; 
   private int gap;
   private int gapY;

   static int animTick = 0;
   static long lastTime = 0;
   private int tileOffsetX;
   private int tileOffsetY;
   
   public static int screenId = 0;
   int posX;
   int mapOriginY;
   private int cacheDirtyX;
   private int cacheDirtyY;

   
   private static int normalTick = 8;
   private static int fastTick = 9;
   
   TileMap map;
   public static int attackMaxMan = 3;
   static Vector actionQueue;   // Inputs: Vector of {key, consumedFlag}
   static Vector inventorySlots[] = new Vector[0];
   static Vector entityList = null;
   static Actor2 hero;
   Actor[] cachedObjects;
   Vector allUnits;
   Vector followers;
   static Random random = new Random();
   
   static int slotIndices[] = { -1, -1, -1, -1, -1 };
   int[] slotValues;
   int targetX;
   int targetY;
   Vector effectList;
   Vector debuffList;
   
   private Vector pendingItems;
   private Vector notices;
   private int fadeAlpha;
   
   private static String[] labelsB = null;
   static int chapterNumber = 1;
   static String message2 = null;

   UISelectMenu uiSelectMenu;
   private static int menuIndex = 0;
   static String dialogLines[] = null;
   private static int lineIndex = 0;
   private int charIndex;
   private int charTimer;
   private int hpBarLength;

   Actor activeSprite;

   static Vector history = new Vector();

   Fighter[] enemies; 
      
   public static String currentTime() {
     Calendar c = Calendar.getInstance();
     int hour = c.get(Calendar.HOUR);
     int minute = c.get(Calendar.MINUTE);
     int second = c.get(Calendar.SECOND);
     int isAM = c.get(Calendar.AM_PM);

     if (isAM == c.PM) {
         hour += 12;
     }

     StringBuffer buf = new StringBuffer();
     buf.append(hour < 10 ? "0" : "").append(hour).append(":");
     buf.append(minute < 10 ? "0" : "").append(minute).append(":");
     buf.append(second < 10 ? "0" : "").append(second);

     return buf.toString();
   }
   
   final void handleTextKey(int kc) {
      switch (kc) {
         case -5:
         case -6:
         case -7:
         case 53:
            if (hpBarLength < 5) {
               hpBarLength = 5;
            } else {
               String msg = dialogLines[lineIndex];
               int length = msg.length();
               if (charIndex != length) {
                  charTimer = 75;
               } else {
                  charTimer = 99;
               }
            }
            break;
      }
   }
   
   final void scrollLeft(int step) {
      int tileW = TileMap.tileWidth;
      this.posX -= step;
      if (this.posX < 0) {
         this.posX += step;
      } else {
         FrameInfo frame = Animation.getFrame(getAnimation(this.hero), this.hero.frame, this.hero.frameCount);
         if (this.posX + frame.offsetX < tileW + ((normalTick * tileW - ((Displayable)canvas).getWidth()) >> 1)) {
            this.posX += step;
         } else {
            this.clampCamera();
            if ((this.posX - normalTick * tileW / 2) >= tileW && this.posX - normalTick * tileW / 2 < this.map.cols * tileW - normalTick * tileW - tileW) {
               if (this.gap + step > (((Displayable)canvas).getWidth() - normalTick * tileW) / 2) {
                  if (this.tileOffsetX - 1 >= 0) {
                     this.tileOffsetX--;
                     this.cacheDirtyX--;
                     if (this.cacheDirtyX < 0) {
                        this.cacheDirtyX = this.bufferTilesX - 1;
                     }

                     Graphics g = this.cursorImage2.getGraphics();

                     int col;
                     int row;
                     for(col = 0; col <= 0; ++col) {
                        for(row = 0; row < this.cacheDirtyY; ++row) {
                           g.setColor(0);
                           g.fillRoundRect(this.cacheDirtyX * TileMap.tileWidth, row * TileMap.tileHeight, 16, 16, 0, 0);
                           this.map.drawLayers(g, this.cacheDirtyX * TileMap.tileWidth, row * TileMap.tileHeight, this.tileOffsetX, row + this.tileOffsetY + (this.bufferTilesY - this.cacheDirtyY));
                        }
                     }

                     for(col = 0; col <= 0; ++col) {
                        for(row = this.cacheDirtyY; row < this.bufferTilesY; ++row) {
                           g.setColor(0);
                           g.fillRoundRect(this.cacheDirtyX * TileMap.tileWidth, row * TileMap.tileHeight, 16, 16, 0, 0);
                           this.map.drawLayers(g, this.cacheDirtyX * TileMap.tileWidth, row * TileMap.tileHeight, this.tileOffsetX, row - this.cacheDirtyY + this.tileOffsetY);
                        }
                     }

                     this.gap = this.gap + step - tileW;
                  }
               } else {
                  this.gap += step;
               }
            }
         }
      }
   }
   
   final void scrollUp(int step) {
      int tileH = TileMap.tileHeight;
      this.mapOriginY -= step;  // Move camera up
      if (this.mapOriginY < 0) {
         this.mapOriginY += step;         // Block before crossing top edge
      } else {
         FrameInfo frame = Animation.getFrame(getAnimation(this.hero), this.hero.frame, this.hero.frameCount);
         if (this.mapOriginY + frame.offsetY < tileH + ((fastTick * tileH - ((Displayable)canvas).getHeight()) >> 1)) {
            this.mapOriginY += step;     // Block before vertical center reached
         } else {
            this.clampCamera();
            if ((this.mapOriginY - fastTick * tileH / 2) >= tileH && this.mapOriginY - fastTick * tileH / 2 < this.map.rows * tileH - fastTick * tileH - tileH) {
               if (this.gapY + step > (((Displayable)canvas).getHeight() - fastTick * tileH) / 2) {
                  if (this.tileOffsetY - 1 >= 0) {
                     this.tileOffsetY--;
                     this.cacheDirtyY--;
                     if (this.cacheDirtyY < 0) {
                        this.cacheDirtyY = this.bufferTilesY - 1;
                     }

                     Graphics g = this.cursorImage2.getGraphics();

                     int col;
                     int row;
                     for(col = 0; col < this.cacheDirtyX; ++col) {
                        for(row = 0; row <= 0; ++row) {
                           this.map.drawLayers(g, col * TileMap.tileWidth, this.cacheDirtyY * TileMap.tileHeight, col + this.tileOffsetX + (this.bufferTilesX - this.cacheDirtyX), this.tileOffsetY);
                        }
                     }

                     for(col = this.cacheDirtyX; col < this.bufferTilesX; ++col) {
                        for(row = 0; row <= 0; ++row) {
                           this.map.drawLayers(g, col * TileMap.tileWidth, this.cacheDirtyY * TileMap.tileHeight, col - this.cacheDirtyX + this.tileOffsetX, this.tileOffsetY);
                        }
                     }

                     this.gapY = this.gapY + step - TileMap.tileHeight;
                  }
               } else {
                  this.gapY += step;
               }
            }
         }
      }
   }
   
   final void scrollRight(int step) {
      int tileW = TileMap.tileWidth;
      
      this.posX += step;
      if (this.posX > this.map.cols * tileW - tileW) {
         this.posX -= step;
      } else {
         FrameInfo frame = Animation.getFrame(getAnimation(this.hero), this.hero.frame, this.hero.frameCount);
         if (this.posX + frame.offsetX + frame.width > this.map.cols * tileW - tileW - ((normalTick * tileW - ((Displayable)canvas).getWidth()) >> 1)) {
            this.posX -= step;
         } else {
            this.clampCamera();
            if (this.posX - normalTick * tileW / 2 > tileW && this.posX - normalTick * tileW / 2 <= this.map.cols * tileW - normalTick * tileW - tileW) {
               if (this.gap - step + this.bufferTilesX * tileW < ((Displayable)canvas).getWidth() - (((Displayable)canvas).getWidth() - normalTick * tileW) / 2) {
                  if (this.tileOffsetX + 1 + this.bufferTilesX <= this.map.cols) {
                     this.tileOffsetX++;
                     Graphics g = this.cursorImage2.getGraphics();

                     int col;
                     int row;
                     for(col = 0; col <= 0; ++col) {
                        for(row = 0; row < this.cacheDirtyY; ++row) {
                           g.setColor(0);
                           g.fillRoundRect(this.cacheDirtyX * TileMap.tileWidth, row * TileMap.tileHeight, 16, 16, 0, 0);
                           this.map.drawLayers(g, this.cacheDirtyX * TileMap.tileWidth, row * TileMap.tileHeight, this.bufferTilesX - 1 + this.tileOffsetX, row + this.tileOffsetY + (this.bufferTilesY - this.cacheDirtyY));
                        }
                     }

                     for(col = 0; col <= 0; ++col) {
                        for(row = this.cacheDirtyY; row < this.bufferTilesY; ++row) {
                           g.setColor(0);
                           g.fillRoundRect(this.cacheDirtyX * TileMap.tileWidth, row * TileMap.tileHeight, 16, 16, 0, 0);
                           this.map.drawLayers(g, this.cacheDirtyX * TileMap.tileWidth, row * TileMap.tileHeight, this.bufferTilesX - 1 + this.tileOffsetX, row - this.cacheDirtyY + this.tileOffsetY);
                        }
                     }

                     ++this.cacheDirtyX;
                     if (this.cacheDirtyX % this.bufferTilesX == 0) {
                        this.cacheDirtyX = 0;
                     }

                     this.gap = this.gap - step + tileW;
                  }
               } else {
                  this.gap -= step;
               }
            }
         }
      }
   }
   
   /*
   move down to adjust screen
    */
   final void scrollDown(int value) {
      int tileHeight = TileMap.tileHeight;
      this.mapOriginY += value;
      if (this.mapOriginY > this.map.rows * tileHeight - tileHeight) {
         this.mapOriginY -= value;
      } else {
         if (this.mapOriginY > this.map.rows * tileHeight - tileHeight - ((fastTick * tileHeight - ((Displayable)canvas).getHeight()) >> 1)) {
            this.mapOriginY -= value;
         } else {
            this.clampCamera();
            if (this.mapOriginY - fastTick * tileHeight / 2 > tileHeight && this.mapOriginY - fastTick * tileHeight / 2 <= this.map.rows * tileHeight - fastTick * tileHeight - tileHeight) {
               if (this.gapY - value + this.bufferTilesY * tileHeight < ((Displayable)canvas).getHeight() - (((Displayable)canvas).getHeight() - fastTick * tileHeight) / 2) {
                  if (this.tileOffsetY + 1 + this.bufferTilesY <= this.map.rows) {
                     this.tileOffsetY++;
                     Graphics cursorGraphics = this.cursorImage2.getGraphics();

                     int cx;
                     int cxf;
                     for(cx = 0; cx < this.cacheDirtyX; ++cx) {
                        for(cxf = 0; cxf <= 0; ++cxf) {
                           this.map.drawLayers(cursorGraphics, cx * TileMap.tileWidth, this.cacheDirtyY * TileMap.tileHeight, cx + this.tileOffsetX + (this.bufferTilesX - this.cacheDirtyX), this.bufferTilesY - 1 + this.tileOffsetY);
                        }
                     }

                     for(cx = this.cacheDirtyX; cx < this.bufferTilesX; ++cx) {
                        for(cxf = 0; cxf <= 0; ++cxf) {
                           this.map.drawLayers(cursorGraphics, cx * TileMap.tileWidth, this.cacheDirtyY * TileMap.tileHeight, cx - this.cacheDirtyX + this.tileOffsetX, this.bufferTilesY - 1 + this.tileOffsetY);
                        }
                     }

                     ++this.cacheDirtyY;
                     if (this.cacheDirtyY % this.bufferTilesY == 0) {
                        this.cacheDirtyY = 0;
                     }

                     this.gapY = this.gapY - value + tileHeight;
                  }
               } else {
                  this.gapY -= value;
               }
            }
         }
      }
   }
   
   final int isBlocked(int posX, int cursorY, int actLength, int actHeight, Actor actor) {
      int actHeightLenth = actHeight;
      int actLengthWidth = actLength;
      int cursorYWorld = cursorY;
      int x1 = posX;
      int startX = x1 / TileMap.tileWidth;
      int endX;
      if (x1 % TileMap.tileWidth == 0) {
         endX = startX;
      } else {
         endX = (x1 + actLengthWidth) / TileMap.tileWidth;
      }

      int startY = cursorYWorld / TileMap.tileHeight;
      int endY;
      if (cursorYWorld % TileMap.tileHeight == 0) {
         endY = startY;
      } else {
         endY = (cursorYWorld + actHeightLenth) / TileMap.tileHeight;
      }

      int size = (endX - startX + 1) * (endY - startY + 1);
      int[][] indexSet = new int[size][2];
      int index = 0;

      int y;
      for(int x = startX; x <= endX; ++x) {
         for(y = startY; y <= endY; ++y) {
            indexSet[index][0] = x;
            indexSet[index][1] = y;
            ++index;
         }
      }

      int[][] indexSetArray = indexSet;
      int maxXpy = indexSet.length;

      int j;
      int pixel;
      for(y = 0; y < maxXpy; ++y) {
         if (indexSetArray[y][0] <= 0 || indexSetArray[y][0] >= this.map.cols - 1 || indexSetArray[y][1] <= 0 || indexSetArray[y][1] >= this.map.rows - 1) {
            return 1;
         }

         for(j = 0; j < this.map.layers.length; ++j) {
            short attr = this.map.layers[j][indexSetArray[y][0]][indexSetArray[y][1]];
            pixel = this.map.getPixel(attr);
            if (pixel != 0 && (actor != (Actor)this.hero || !this.confirmPending || this.map.getPixel(attr) != 1)) {
               return 1;
            }
         }
      }

      return 0;
   }
   
   final int canMove(int direction, int speed, int gridX, int gridY, Actor2 actor) {
      if (actor.inactive) {
         return 0;
      } else {
         int nextGridX = gridX;
         int nextGridY = gridY;
         switch(direction) {
         case -1:
            nextGridX = gridX - speed;
            break;
         case 0:
            nextGridY = gridY - speed;
            break;
         case 1:
            nextGridX = gridX + speed;
            break;
         case 2:
            nextGridY = gridY + speed;
         }

         FrameInfo info = Animation.getFrame(getAnimation(actor), actor.frame, actor.frameCount);
         int newAX = nextGridX + info.offsetX;
         int newAY = nextGridY + info.offsetY;
         if (this.cachedObjects != null) {
            for(int i = 0; i < this.cachedObjects.length; ++i) {
               FrameInfo objectInfo = Animation.getFrame(getAnimation(this.cachedObjects[i]), this.cachedObjects[i].frame, this.cachedObjects[i].frameCount);
               if (rectsOverlap(newAX, newAY, info.width, info.height, this.cachedObjects[i].gridX + objectInfo.offsetX, this.cachedObjects[i].gridY + objectInfo.offsetY, objectInfo.width, objectInfo.height)) {
                  return 1;
               }
            }
         }

         return this.isBlocked(newAX, newAY, info.width, info.height, (Actor)actor);
      }
   }
   
   private void updateFollowers() {
      FrameInfo baseFrame = Animation.getFrame(getAnimation(this.hero), this.hero.frame, this.hero.frameCount);
      if (this.isBlocked(roundToTileWidth(this.hero.gridX) + baseFrame.offsetX, roundToTileHeight(this.hero.gridY) + baseFrame.offsetY, baseFrame.width, baseFrame.height, (Actor)this.hero) == 0 && this.hero.gridX > 64 && this.hero.gridY > 64) {
         if (this.allUnits.size() < 2) {
            this.isBusy();
            return;
         }
         if (this.followers.size() == 0) {
            this.isBusy();
            return;
         }
         else {
            Fighter fighter = (Fighter)this.allUnits.elementAt(this.gridX);
            if (fighter.templateIndex == 0) return;
            if (fighter.templateIndex == 1) {
               this.hardMode = false;
               this.scale = 2.0D;
               this.gridH = 13;
               this.followers.removeAllElements();
               this.hero.gridX = roundToTileWidth(this.hero.gridX);
               this.hero.gridY = roundToTileHeight(this.hero.gridY);
               this.enterScene(this.hero.gridX, this.hero.gridY, (Battle)null);
               this.addProjectile(3, this.hero.gridX, this.hero.gridY, 0, 0);
               if (GameScreen.entityList != null && GameScreen.entityList.size() > 3) 
                  GameScreen.entityList.removeElementAt(0);
               this.addText("因为跟随者为" + Fighter.getTemplateName(1) + "而移动速度2倍,按*键切换跟随角色");
            } else if (fighter.templateIndex == 2) {
               this.scale = 1.0D;
               this.gridH = 13;
               this.hardMode = true;
               this.followers.removeAllElements();
               this.hero.gridX = roundToTileWidth(this.hero.gridX);
               this.hero.gridY = roundToTileHeight(this.hero.gridY);
               this.enterScene(this.hero.gridX, this.hero.gridY, (Battle)null);
               this.addProjectile(5, this.hero.gridX, this.hero.gridY, 0, 0);
               if (GameScreen.entityList != null && GameScreen.entityList.size() > 3) 
                  GameScreen.entityList.removeElementAt(0);
               this.addText("因为跟随者为" + Fighter.getTemplateName(2) + "而战斗胜利掉宝率2倍,按*键切换跟随角色");
 
            } else if (fighter.templateIndex == 3) {
               this.scale = 1.0D;
               this.gridH = 26;
               this.hardMode = false;
               this.followers.removeAllElements();
               this.hero.gridX = roundToTileWidth(this.hero.gridX);
               this.hero.gridY = roundToTileHeight(this.hero.gridY);
               this.enterScene(this.hero.gridX, this.hero.gridY, (Battle)null);
               this.addProjectile(6, this.hero.gridX, this.hero.gridY, 0, 0);
               if (GameScreen.entityList != null && GameScreen.entityList.size() > 3) 
                  GameScreen.entityList.removeElementAt(0);
               this.addText("因为跟随者为" + Fighter.getTemplateName(3) + "而遇敌几率变为1/2,按*键切换跟随角色");
            }
         }
      }
   }

   private void clearExpiredItems(Battle battle) {
      byte index;
      for(index = 0; index < this.allUnits.size(); ++index) {
         Fighter unit = (Fighter)this.allUnits.elementAt(index);
         if (unit.passives[5] != null && unit.passives[5].mapX > 908) unit.passives[5] = null;
      }

      for(index = 0; index < inventorySlots[9].size(); ++index) {
         ItemCache item = (ItemCache)inventorySlots[9].elementAt(index);
         if (item.mapX > 908) {
            inventorySlots[9].removeElementAt(index);
            --index;
         }
      }
      this.clearSelection(battle);
      this.isBusy();
   }

   private void openChest(Item chest) {
      ItemCache lootItem = chest.reward;
      String msg = null;
      if (!paused) {
         Vector keyList = inventorySlots[0];
         int count = keyList.size();
         ItemCache key = null;

         for(int i = 0; i < count; ++i) {
            ItemCache candidate = (ItemCache)keyList.elementAt(i);
            if (candidate.mapX == 12) {
               key = candidate;
               break;
            }
         }

         if (key == null) {
            addText("没有钥匙，无法开宝箱，请去商店购买");
            return;
         }

         --key.mapY;
         if (key.mapY <= 0) {
            keyList.removeElement(key);
            addText("钥匙已消失");
         }
      }

      if (lootItem == null) msg = "什么都没有";
      else {
         msg = "得到 " + ItemCache.getDisplayName(lootItem, lootItem.mapX, this) + " !";
         this.addItem(lootItem);
      }

      addText(msg);
      if (this.infoBox.flagId != -1) {
         this.effectList.addElement("" + this.infoBox.flagId);
      }

      this.debuffList.removeElement(this.infoBox);
      this.infoBox = null;
   }

   private void advancePendingItems() {
      if (this.pendingItems != null && this.pendingItems.size() > 0) {
         this.pendingItems.removeElementAt(2);
         this.pendingItems.insertElementAt("0", 2);
         this.fadeAlpha = 4;
         this.notices = this.nextPendingItem();
         if (this.notices != null) {
            String entry = screenId + "@0";
            if (screenId != 2) {
               history.addElement(entry);
            }

            this.runEventList(this.notices);
         }

      }
   }
   
   private Vector nextPendingItem() {
      Vector next = null;
      if (this.pendingItems != null) {
         int size = this.pendingItems.size();
         if (this.fadeAlpha < size) {
            next = (Vector)this.pendingItems.elementAt(this.fadeAlpha);
            ++this.fadeAlpha;
         }
      }

      return next;
   }
   
   private static int direction(Actor side1, Actor side2) {
      if (Math.abs(side1.gridX - side2.gridX) < Math.abs(side1.gridY - side2.gridY)) {
         return side2.gridY - side1.gridY < 0 ? 2 : 0;
      } else {
         return side2.gridX - side1.gridX < 0 ? 1 : -1;
      }
   }
   
   private void runEventList(Vector list) {
      int listArray;
      if (list == null) {
         return;
      }

      listArray = list.size();
      int i = 0;

      while(true) {
         if (i >= listArray) {
            return;
         }

         if (canvas.state == 1) {
            return;
         }

         Battle event;
         (event = (Battle)list.elementAt(i)).finished = true;

         applyBattleEvent(event);
         ++i;
      }
   }
   
   public final void markKeyEvent(int key) {
      int listArray = this.actionQueue.size();
      if (key == -2 || key == -3 || key == -4 || key == -1 || key == 56 || key == 54 || key == 52 || key == 50) {
         this.actionPending = true;
      }

      for(int i = 0; i < listArray; ++i) {
         int[] act;
         if ((act = (int[])this.actionQueue.elementAt(i))[0] == key) {
            act[1] = 1;
            break;
         }
      }

      if (this.hero != null && screenId == 2) {
         Actor2.onKeyPressed(this.hero);
         
      }

   }
   
   static void drawNotice(Graphics graphics) {
      if (message2 == null) {
         return;
      }

      int oldColor = graphics.getColor();
      int screenW = ((Displayable)canvas).getWidth();
      int count = AppContext.font.getHeight();

      if (labelsB == null) {
         AppContext.font.stringWidth("一");
         labelsB = TextUtil.wrapColoredText(message2, screenW - 30);
      }

      int boxHeight = labelsB.length * count + 50;
      int boxH = ((Displayable)canvas).getHeight() - 60;
      if (boxHeight > boxH) {
         // Text taller than the screen: scrollable box with arrows
         int boxW = ((Displayable)canvas).getWidth();
         int boxX = ((Displayable)canvas).getWidth() - boxW >> 1;
         int boxY = ((Displayable)canvas).getHeight() - boxH >> 1;
         drawFrame(graphics, boxX, boxY, boxW, boxH);
         
         if (labelsB == null) {
            AppContext.font.stringWidth("一");
            labelsB = TextUtil.wrapColoredText(message2, boxW - 30);
            menuIndex = 0;
         }

         if(menuIndex > 0) {
            TextUtil.drawImageFrame(canvas, graphics, arrowImage, boxX + (boxW - 14 >> 1), boxY + animTick / 6 % 2, 14, 8, 0);
         }
         if(menuIndex < labelsB.length - 1) {
            TextUtil.drawImageFrame(canvas, graphics, arrowImage, boxX + (boxW - 14 >> 1), boxY + boxH - 8 - animTick / 6 % 2, 14, 8, 1);
         }
 
         int lineCount = (boxH - 35) / count;
         int spare = boxH - 3 - lineCount * count;
         graphics.setColor(16506512);
         
         for(int i = 0; i < lineCount; ++i) {
            if (menuIndex + i < labelsB.length) {
               TextUtil.drawColoredText(graphics, labelsB[menuIndex + i], boxX + 15, boxY + 10 + i * count + spare / 2);
            }
         }

   
         drawCorners(graphics, true, true);
         return;
      }
      
      
      int boxTop = ((Displayable)canvas).getHeight() - (boxHeight + 10) >> 1;
      int textY = boxTop + 30;
      // Box grows over five frames before the text appears
      drawFrame(graphics, (screenW - screenW * chapterNumber / 5) / 2, boxTop + (boxHeight - boxHeight * chapterNumber / 5) / 2, screenW * chapterNumber / 5, boxHeight * chapterNumber / 5);
      if (chapterNumber < 5) {
         ++chapterNumber;
      }

      if (chapterNumber >= 5) {
         for(int i = 0; i < labelsB.length; ++i) {
            drawOutlinedText(graphics, labelsB[i], ((Displayable)canvas).getWidth() - AppContext.font.stringWidth(labelsB[i]) >> 1, textY, 16506512, 3809841);
            textY += count;
         }
      }

      drawCorners(graphics, true, true);
      graphics.setColor(oldColor);
   }
   
   private void drawCommandMenu(Graphics graphics) {
      int width = ((Displayable)this.canvas).getWidth();
      int count = AppContext.font.getHeight();
      if (this.commandLabels == null) return;
      if (labelsB == null) {
         if(message2 == null) return;
         AppContext.font.stringWidth("一");
         labelsB = TextUtil.wrapColoredText(message2, width - 10);
      }
      int boxH = labelsB.length * count + 30;
      boxH += 5;
      boxH += commandLabels.length * count;
      
      int x = ((Displayable)this.canvas).getWidth() - width >> 1;
      int y = ((Displayable)this.canvas).getHeight() - boxH >> 1;
      drawFrame(graphics, x, y, width, boxH);
      
      int oldColor = graphics.getColor();
      graphics.setColor(cachedSlot1, cachedSlot2, cachedSlot3);
      y += 22;

      int i;
      for(i = 0; i < labelsB.length; ++i) {     
         drawOutlinedText(graphics, labelsB[i], ((Displayable)this.canvas).getWidth() - AppContext.font.stringWidth(labelsB[i]) >> 1, y, 16777215, 0);
         y += count;
      }
      y += 5;
      for(i = 0; i < this.commandLabels.length; ++i) {
         int cmdX = ((Displayable)this.canvas).getWidth() - (AppContext.font.stringWidth(this.commandLabels[i]) - 20) >> 1;
         drawOutlinedText(graphics, this.commandLabels[i], cmdX, y, 16777215, 0);
         if (i == this.commandIndex) {
            graphics.drawImage(this.arrowImage2, cmdX - 20, y + (count - 11) / 2, 0);
         }
         y += count;
      }
   graphics.setColor(oldColor);
   }
   
   final boolean isUnlisted(Fighter fighter) {
      if (fighter != null && fighter.visible) {
         int i = this.enemies.length;

         for(int idx = 0; idx < i; ++idx) {
            if (fighter == this.enemies[idx]) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }
}
