/*
 * Drives the title flow on one shared instance. update() advances timers and the opening
 * animation, render(Graphics) draws whichever screen GameScreen.screenId selects, and
 * onKeyPressed(int) moves between those screens. Screen id 0 triggers init(), which loads images
 * and animations and lands on the main menu (21). From the menu, keys lead to the scrolling intro
 * (77), the save-slot picker (113), options (80), help (78), about (79) and the link screens 93,
 * 115 and 116. Menu stage and frame counters live in instance fields; screenId, saveSlot,
 * noticeText and pageLines are static fields shared with GameScreen.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * 主菜单界面
 * 管理主菜单、读档、设置、帮助、关于以及开场滚动文本等画面。
 */
public final class MainMenuScreen implements Screen {


	// 最大音量值
	private static int maxVolume = 100;
	// 退出图片
	private Image exitImage = null;
	// 按钮图片
	private Image buttonImage = null;
	// 动画数组
	private Animation[] animations = null;
	// 背景图片
	private Image backgroundImage = null;
	// 宿主
	private AppContext host;
	// 开场滚动文本
	private String creditText = null;
	// 标题文本
	static String[] imagePaths = null;
	// 按钮文本
	static String[] urls = null;
	// 主体文本
	static String[] bodyTexts = null;
	// URL
	private String url = "";
	/**
	 * Y position for the scrolling text of screen 93; each update lowers it by one, and it jumps
	 * back to the screen height once the whole block has passed above y 60.
	 */
	private int scrollY = 0;
	/**
	 * Lines of link-screen text, wrapped to the screen width minus 20 and drawn centered on
	 * screens 93, 115 and 116.
	 */
	private String[] wrappedLines = null;
	// 唯一instance  这里用singleton设计模式
	private static MainMenuScreen instance = null;
	// 计时器
	private static int tick = 0;
	// 当前动画阶段
	private int stage = 0;
	// 主目录光标
	private int selectedIndex = 0;
	// 滚动显示的文本行
	static String[] pageLines = null;
	/**
	 * Index of the first visible line of pageLines; scroll keys wrap it within 0 to
	 * pageLines.length - 1, and each new wrap resets it to 0.
	 */
	static int scrollOffset;
	// 开场文本前的条纹延迟
	private int introDelay;
	/**
	 * Y of the first intro or credit line; render lowers it by 2 per frame, and the skip keys set
	 * it to -9999 so the text is hidden and the end test passes on the next frame.
	 */
	private int creditScrollY;
	// 选择状态
	private static int optionIndex;
	/**
	 * Counts main-menu update ticks and wraps to 0 after 1000.
	 */
	private int animTick = 0;
	// 目录项目数
	private int itemCount = 7;
	// 行间距
	private int lineGap = 20;
	// 目录界面索引
	private int menuInit = -1;
	// 返回时恢复的状态
	private static int returnState;

	// 动画帧计数
	private int frame = 0;
	// UI的resource
	private Image[] images;
	// 缩放后的图像
	private Image zoomImage;
	// 链条动画
	private Animation chainAnim;
	// 发光动画
	private Animation glowAnim;


	// 构造方法私有化 设置为类级别的singleton（全局唯一）
	private MainMenuScreen(AppContext host) {
		// Kept for all later drawing, text loading and state changes.
		this.host = host;
	}

	// 用于获取MainMenuScreen实例（唯一）
	public static MainMenuScreen getInstance(AppContext host) {
		// The host is used only on the first call; later calls return the existing instance and
		// ignore the argument, until onExit clears it.
		if (instance == null) {
			instance = new MainMenuScreen(host);
		}
		return instance;
	}

	public final void onEnter() {
	}

	private void refresh() {
		Canvas canvas = host;
		// serviceRepaints blocks until the queued paint has run, so each refresh in init shows the
		// loading screen before the next slow load begins.
		canvas.repaint();
		canvas.serviceRepaints();
	}

	// 处理滚动的按键方程
	static void handleScrollKey(int k) {
		// Shared by help and about: confirm keys close the page, and the others scroll one line
		// with wrap-around.
		switch (k) {
			case -7: // 右软键
			case -6: // 左键
			case -5: // FIRE (center key)
			case Canvas.KEY_NUM5: // 5键
				// Clearing pageLines makes the next help or about page wrap its own text again.
				GameScreen.noticeText = null;
				pageLines = null;
				// Goes back to whichever screen openHelp or the about item stored before opening
				// the page.
				GameScreen.screenId = returnState;
				break;
			case -2: // DOWN
			case Canvas.KEY_NUM8: // 8键
				if (pageLines != null) {
					// Moving past the last line wraps to the top, e.g. with 12 lines offset 11
					// becomes 0.
					if (++scrollOffset > pageLines.length - 1) {
						scrollOffset = 0;
					}
				}
				break;
			case -1: // UP
			case Canvas.KEY_NUM2: // 2键
			{
				if (pageLines != null) {
					// Moving above the first line wraps to the last one.
					if (--scrollOffset < 0) {
						scrollOffset = pageLines.length - 1;
					}
				}
			}
			break;
		}
	}

	// 怎么处理输入的按键指令 “UP，DOWN”等
	public final void onKeyPressed(int k) {

		switch (GameScreen.screenId) {

			// 主目录
			case 21: {
				// menuInit latches to 0 the first time a key arrives during the zoom stage.
				if (stage == 1 && menuInit == -1) {
					stage = 1;
					menuInit = 0;
				}
				// Only stage 5, the fully shown menu, accepts input; keys pressed during the
				// opening animation are dropped.
				if (stage == 5) {
					switch (k) {

						case -3: // LEFT
						case -1: // UP
						case Canvas.KEY_NUM2: // 2键
						case Canvas.KEY_NUM4: // 4键
							// Resetting frame restarts the glow animation and the arrow bobbing
							// for the new item.
							frame = 0;
							selectedIndex--;
							if (selectedIndex < 0) {
								// Wraps from the first item to the last, 0 to 6 with seven items.
								selectedIndex = itemCount - 1;
							}
							break;

						case -2: // DOWN
						case Canvas.KEY_NUM8: // 8键
						case -4: // RIGHT
						case Canvas.KEY_NUM6: // 6键
							frame = 0;
							selectedIndex++;
							if (selectedIndex >= itemCount) {
								selectedIndex = 0;
							}
							break;

						case -5: // FIRE (center key)
						case -6: // 左键
						case Canvas.KEY_NUM5: // 五键 （确认）

							//0: 开始游戏
							//1: 读取
							//2: 更多游戏
							//3: 设置
							//4: 帮助
							//5: 关于
							//6: 联系我们
							switch (selectedIndex) {

								case 0: // 开始游戏
									// 切换新游戏
									GameScreen.saveSlot = 0;
									// Refreshes the save labels for slot 0; the return value is
									// not needed here.
									loadSaves();
									GameScreen.playthroughCount = 0;
									creditText = host.readText("/intro");
									// The first character of the loaded text is dropped before
									// wrapping.
									creditText = creditText.substring(1, creditText.length());
									// Screen 77 wraps this text on its first frame because
									// pageLines is cleared, and introDelay 10 gives eleven frames
									// of shrinking stripes first.
									GameScreen.screenId = 77;
									pageLines = null;
									creditScrollY = 0;
									introDelay = 10;
									break;

								case 1: // 读档
									// Fills GameScreen.saveNames so the picker can show slot
									// labels.
									loadSaves();
									GameScreen.screenId = 113;
									GameScreen.saveSlot = 0;
									break;

								case 2: // 更多游戏
								{
									// The same button image is loaded into both backgroundImage
									// and buttonImage; render draws buttonImage.
									exitImage = TextUtil.loadImage(exitImage, "/logo/exit.png");
									backgroundImage = TextUtil.loadImage(backgroundImage, "/logo/button.png");
									buttonImage = TextUtil.loadImage(buttonImage, "/logo/button.png");
									scrollY = host.getHeight();
									// urls and bodyTexts are read at indexes 0 to 2 here and on
									// screen 93, so both need at least three entries before these
									// items are chosen.
									url = urls[2];
									wrappedLines = TextUtil.wrapText(bodyTexts[2], host.getWidth() - 20);
									GameScreen.screenId = 116;
									break;
								}

								case 3: //设置
									// Passing 21 makes the options confirm keys return to the main
									// menu.
									openOptions(GameScreen.screenId);
									break;

								case 4: // 帮助
									openHelp(host);
									break;

								case 5: // 关于
								{
									returnState = GameScreen.screenId;
									// Takes the text after the equals sign of the @about= entry up
									// to the next CRLF, e.g. "@about=Hello world\r\n" gives "Hello
									// world".
									String menu = host.readText("/tt");
									int aboutIndex = menu.indexOf("@about=", 0);
									int endIndex = menu.indexOf("=", aboutIndex);
									GameScreen.noticeText = menu.substring(endIndex + 1, menu.indexOf("\r\n", endIndex));
									GameScreen.screenId = 79;
									// Cleared so drawHelpPage wraps the about text afresh.
									pageLines = null;
									break;
								}

								case 6: // 联系我们
								{
									exitImage = TextUtil.loadImage(exitImage, "/logo/exit.png");
									backgroundImage = TextUtil.loadImage(backgroundImage, "/logo/button.png");
									buttonImage = TextUtil.loadImage(buttonImage, "/logo/button.png");
									scrollY = host.getHeight();
									url = urls[1];
									wrappedLines = TextUtil.wrapText(bodyTexts[1], host.getWidth() - 20);
									GameScreen.screenId = 93;
									break;
								}
							}
							break;
					}
				}
				break;
			}

			// return to menu
			// scrolling in menu
			case 78: // 帮助
			case 79: // 关于
				// Help and about share this scroll handling, and drawHelpPage draws both.
				handleScrollKey(k);
				break;

			case 80: // 选项
				handleOptionKey(k);
				break;

			// ---------------------------------Exit start

			// Exit
			case 93: // 联系我们
				switch (k) {
					// The right soft key moves on to the exit prompt (115) with the text and link
					// at index 0.
					case -7: // 右软键
					{
						exitImage = TextUtil.loadImage(exitImage, "/logo/exit.png");
						backgroundImage = TextUtil.loadImage(backgroundImage, "/logo/button.png");
						buttonImage = TextUtil.loadImage(buttonImage, "/logo/button.png");
						scrollY = host.getHeight();
						url = urls[0];
						wrappedLines = TextUtil.wrapText(bodyTexts[0], host.getWidth() - 20);
						GameScreen.screenId = 115;
						break;
					}
					case -6: // 左键
						// The left soft key frees the link-screen images and returns to the menu.
						clearImages();
						GameScreen.screenId = 21;
						break;
				}
				break;

			// exit
			case 115: {
				switch (k) {
					case -7: // 右软键
						// The right soft key only destroys the host.
						try {
							host.destroy();
						} catch (Exception e) {}
						break;
					case -6: // 左键
						// The left soft key destroys the host and then asks the platform to open
						// url; a ConnectionNotFoundException is ignored.
						try {
							host.destroy();
						} catch (Exception e) {}

						try {
							host.midlet.platformRequest(url);
						} catch (ConnectionNotFoundException e1) {}
						break;
				}
				break;
			}

			// Exit
			case 116: // 更多游戏
				switch (k) {
					// The right soft key destroys the host and then hands url to the platform.
					case -7: { // 右软键
						try {
							host.destroy();
						} catch (Exception e) {}
						try {
							host.midlet.platformRequest(url);
						} catch (ConnectionNotFoundException e) {}
						break;
					}
					case -6: // 左键
						clearImages();
						GameScreen.screenId = 21;
						break;
				}
				break;
			// ---------------------------------Exit --- 结束时刻



			case 0:
				break;

			// 滚动文本，确认键跳过
			case 77:
			case 81:
			case 82:
				switch (k) {
					case -7: // 右软键
					case -5: // FIRE (center key)
					case -6: // 左键
					case Canvas.KEY_NUM5: // 五键
						// Sets the scroll position far below any reachable end position, so the
						// next render skips drawing and ends the text, e.g. with 40 lines of 16 px
						// the end is 5 - 640 = -635.
						creditScrollY = -9999;
						break;
				}
				break;

			// READ RECORD
			case 113:
				switch (k) {
					case -7: // 右软键
						// The right soft key leaves the picker with the slot reset to 0.
						GameScreen.saveSlot = 0;
						GameScreen.screenId = 21;
						break;

					case -5: // FIRE (center key)
					case -6: // 左键
					case Canvas.KEY_NUM5: // 五键
						// loadSaves returns true only when the selected slot's record store has
						// records, and the label must also be non-empty before the game loads.
						if (loadSaves()) {
							if (!GameScreen.saveNames[GameScreen.saveSlot].equals("")) {
								// The state is set before startGame, and host.screen is cast to
								// GameScreen afterwards, so startGame must leave a GameScreen
								// there.
								host.state = AppContext.STATE_LOAD_GAME;
								host.startGame(); //触发startGame
								((GameScreen) host.screen).loadGameData();
							} else {
								GameScreen.queueMessage("没有记录", null);
							}
						}
						break;

					case -2: // DOWN
					case Canvas.KEY_NUM8: // 8键
					case -4: // RIGHT
					case Canvas.KEY_NUM6: // 6键
						// Three slots, wrapping 2 to 0 and 0 to 2.
						if (++GameScreen.saveSlot >= 3) {
							GameScreen.saveSlot = 0;
						}
						break;

					case -3: // LEFT
					case -1: // UP
					case Canvas.KEY_NUM2: // 2键
					case Canvas.KEY_NUM4: // 4键
						if (--GameScreen.saveSlot < 0) {
							GameScreen.saveSlot = 2;
						}
						break;
				}
				break;
		}
	}


	// 用于读取存储的信息，返回当前槽位是否有存档
	private static boolean loadSaves() {
		try {
			// 检查三个存档槽是否有记录
			int[] savesFound = new int[3];
			RecordStore rs = null;
			// Opening with create true makes an empty store when none exists, so a missing slot
			// reads as zero records instead of failing; savesFound[i] becomes 1 when store Game i
			// has records.
			rs = RecordStore.openRecordStore(AppContext.storePrefix + "Game0", true);

			// The store is closed in exactly one of the two branches, whichever applies.
			if (rs.getNumRecords() > 0) {
				rs.closeRecordStore();
				rs = null;
				++savesFound[0];
			}
			if (savesFound[0] == 0) {
				rs.closeRecordStore();
				rs = null;
			}

			rs = RecordStore.openRecordStore(AppContext.storePrefix + "Game1", true);

			if (rs.getNumRecords() > 0) {
				rs.closeRecordStore();
				rs = null;
				++savesFound[1];
			}
			if (savesFound[1] == 0) {
				rs.closeRecordStore();
				rs = null;
			}

			rs = RecordStore.openRecordStore(AppContext.storePrefix + "Game2", true);

			if (rs.getNumRecords() > 0) {
				rs.closeRecordStore();
				rs = null;
				++savesFound[2];
			}
			if (savesFound[2] == 0) {
				rs.closeRecordStore();
				rs = null;
			}

			// Labels are cleared first, so a missing or unreadable save record leaves all three
			// empty.
			for (byte i = 0; i < 3; ++i) {
				GameScreen.saveNames[i] = "";
			}

			// Record 1 of the save store holds the three slot labels as consecutive UTF strings.
			rs = RecordStore.openRecordStore(AppContext.storePrefix + "save", true);
			try {
				byte[] data = rs.getRecord(1);
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				// 读取三个存档的标签
				for (byte i = 0; i < 3; ++i) {
					GameScreen.saveNames[i] = dis.readUTF();
				}
				rs.closeRecordStore();
			} catch (Exception e) {
				rs.closeRecordStore();
			}

			// The result refers to the current GameScreen.saveSlot, e.g. slot 1 with records in
			// Game1 gives true.
			return savesFound[GameScreen.saveSlot] == 1;
		} catch (Exception e) {
		}
		// Any record-store error while opening or counting ends here with false.
		return false;
	}


	public final void onKeyReleased(int k) {
	}


	// 开启帮助
	static void openHelp(AppContext host) {
		// 存储调用的状态
		returnState = GameScreen.screenId;
		// The text is loaded without a leading slash and its first character is dropped.
		String s = host.readText("help");
		GameScreen.noticeText = s.substring(1, s.length());
		GameScreen.screenId = 78;
		pageLines = null;
		// growStep 1 restarts the frame expansion drawn by drawHelpPage.
		GameScreen.growStep = 1;
	}


	// 绘画帮助/关于界面
	static void drawHelpPage(Graphics g) {
		// 边框逐帧放大的展开效果
		int boxHeight = GameScreen.canvas.getHeight() - 10;
		// The box leaves a 5-pixel border on each side of the canvas.
		int boxWidth = GameScreen.canvas.getWidth() - 10;
		int lineHeight = AppContext.font.getHeight();
		int localY = 0;
		// The frame grows from the center in fifths, e.g. with boxHeight 310 and growStep 1 it is
		// 62 high at y 5 + 124 = 129, and it reaches the full box at step 5.
		int frameX = 5 + (boxWidth - boxWidth * GameScreen.growStep / 5) / 2;
		int frameY = 5 + (boxHeight - boxHeight * GameScreen.growStep / 5) / 2;
		int frameWidth = boxWidth * GameScreen.growStep / 5;
		int frameHeight = boxHeight * GameScreen.growStep / 5;

		GameScreen.drawFrame(g, frameX, frameY, frameWidth, frameHeight);

		// Steps once per drawn frame, so the frame is full after four frames.
		if (GameScreen.growStep < 5)
			++GameScreen.growStep;

		// Wrapped once per opening and then reused; callers clear pageLines to force a new wrap.
		if (pageLines == null) {
			pageLines = TextUtil.wrapColoredText(GameScreen.noticeText, boxWidth - 10);
			scrollOffset = 0;
		}

		// Arrow frames 0 and 1 show only when lines exist above or below the offset; tick / 6 % 2
		// shifts them by one pixel every six ticks.
		if (scrollOffset > 0) {
			TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.arrowImage, 5 + ((boxWidth - 14) >> 1), 5 + (tick / 6) % 2, 14, 8, 0);
		}
		if (scrollOffset < pageLines.length - 1) {
			TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.arrowImage, 5 + ((boxWidth - 14) >> 1), 5 + boxHeight - 8 - (tick / 6) % 2, 14, 8, 1);
		}

		// 让文字居中
		int visibleLines = (boxHeight - 30) / lineHeight;
		// Leftover height is split to center the lines, e.g. boxHeight 310 and lineHeight 16 give
		// 17 lines, margin 310 - 25 - 272 = 13, and the first line at 25 + 6 = 31.
		int margin = (boxHeight - 25 - (visibleLines * lineHeight));
		g.setColor(0);
		// 在动画播放完成后真正出现
		if (GameScreen.growStep >= 5) {
			// Stops early at the last line, so a short page leaves blank rows below.
			for (int i = 0; i < visibleLines; i++) {
				if (scrollOffset + i < pageLines.length) {
					localY = 25 + i * lineHeight;
					localY += margin / 2;
					// Each line is centered on the whole canvas width, not on the box.
					TextUtil.drawText(g, pageLines[scrollOffset + i], (GameScreen.canvas.getWidth() - AppContext.font.stringWidth(pageLines[scrollOffset + i])) >> 1, localY);

				}
			}
		}
		GameScreen.drawCorners(g, true, true);

	}


	/**
	 * 绘画当前画面
	 */
	public final void render(Graphics g) {
		int oldColor;
		int screenWidth;
		int screenHeight;
		// Each case draws one screen id; ids 0 and 83 draw nothing.
		switch (GameScreen.screenId) {
			case 0:
				break;

			case 78: // 帮助
			case 79: // 关于
				drawHelpPage(g);
				break;

			case 80: // 选项
				drawSoundMenu(g);
				break;

			// 开场文本（首次进入时折行）
			case 77: {
				oldColor = g.getColor();

				g.setColor(0, 0, 0);
				// Black background under the stripes and the scrolling text.
				g.fillRect(0, 0, host.getWidth(), host.getHeight());

				int lineHeight = AppContext.font.getHeight();
				int localY = 0;
				int textWidth = host.getWidth() - 10;
				// Stripes are 10 pixels apart with a partial last one, e.g. width 176 gives 17 + 1
				// = 18 stripes.
				int stripeCount = host.getWidth() / 10;
				if (host.getWidth() % 10 != 0) {
					stripeCount++;
				}
				// 顶部条纹逐帧收缩，结束前不绘制文本
				if (introDelay >= 0) {
					// Stripe width equals introDelay, so the stripes shrink from 10 pixels to 0
					// over eleven frames, and the case returns before any text is drawn.
					for (int i = 0; i < stripeCount; i++) {
						g.fillRect(i * 10, 0, introDelay, 5);
					}
					introDelay--;
					break;
				}
				int clipHeight = host.getHeight() - 5;

				// 如果先前没有创建
				if (pageLines == null) {
					// 将开场文本按宽度折行
					pageLines = TextUtil.wrapColoredText(creditText, textWidth);

					scrollOffset = 0;

					// The text starts at the bottom edge and scrolls up.
					creditScrollY = host.getHeight();
				}

				int spareWidth = host.getWidth() - textWidth;
				int localX = (spareWidth >> 1);
				// Above -900 the text is drawn; the skip value -9999 bypasses drawing.
				if (creditScrollY > -900) {
					// The clip keeps text out of the top 5-pixel strip.
					g.setClip(0, 5, host.getWidth(), clipHeight);
					g.setColor(255, 255, 255);
					for (int i = 0; i < pageLines.length; i++) {
						localY = creditScrollY + (i * lineHeight);

						// Only lines that could touch the visible area are drawn.
						if (localY > 5 - lineHeight && localY < host.getHeight() + lineHeight) {
							g.drawString(pageLines[scrollOffset + i], localX, localY, 0);

						}
					}
					g.setClip(0, 0, host.getWidth(), host.getHeight());
				}

				// End position where the last line has passed above y 5, e.g. 30 lines of 16 px
				// give 5 - 480 = -475, reached after 398 frames from a 320-pixel-high start.
				int maxY = 5 - (pageLines.length * lineHeight);

				creditScrollY -= 2;

				// 改变界面
				if (creditScrollY < maxY) {
					// Clearing both fields frees the text, and STATE_NEW_GAME hands the next step
					// to the host.
					pageLines = null;
					creditText = null;
					host.state = AppContext.STATE_NEW_GAME;
				}
				GameScreen.drawCorners(g, true, true);
				g.setColor(oldColor);
				break;
			}

			// 滚动文本（使用已折行的文本）
			case 81:
			// Unlike 77, pageLines must already be filled, as showCredits does for 82, and
			// creditScrollY is not reset here, so the text starts where showCredits put it.
			case 82: {
				oldColor = g.getColor();

				g.setColor(0, 0, 0);
				g.fillRect(0, 0, host.getWidth(), host.getHeight());

				int lineHeight = AppContext.font.getHeight();
				int localY = 0;
				int textWidth = host.getWidth() - 10;
				int stripeCount = host.getWidth() / 10;
				if (host.getWidth() % 10 != 0) {
					stripeCount++;
				}
				// 顶部条纹逐帧收缩，结束前不绘制文本
				if (introDelay >= 0) {
					for (int i = 0; i < stripeCount; i++) {
						g.fillRect(i * 10, 0, introDelay, 5);
					}
					introDelay--;
					break;
				}
				int clipHeight = host.getHeight() - 5;

				int spareWidth = host.getWidth() - textWidth;
				int localX = (spareWidth >> 1);
				if (creditScrollY > -900) {
					g.setClip(0, 5, host.getWidth(), clipHeight);
					g.setColor(255, 255, 255);
					for (int i = 0; i < pageLines.length; i++) {
						localY = creditScrollY + (i * lineHeight);

						if (localY > 5 - lineHeight && localY < host.getHeight() + lineHeight) {
							g.drawString(pageLines[scrollOffset + i], localX, localY, 0);

						}
					}
					g.setClip(0, 0, host.getWidth(), host.getHeight());
				}

				int maxY = 5 - (pageLines.length * lineHeight);

				creditScrollY -= 2;

				// 改变界面
				if (creditScrollY < maxY) {
					pageLines = null;
					// When the text ends, the host switches to screen 21 through STATE_SWITCH and
					// nextScreen.
					host.state = AppContext.STATE_SWITCH;
					host.nextScreen = 21;
				}
				GameScreen.drawCorners(g, true, true);
				g.setColor(oldColor);
				break;
			}

			case 83:
				break;


			// ---------------------------------Exit start
			// 联系我们选项 (跳转
			case 93:
			case 115:
			case 116: { // 更多游戏
				oldColor = g.getColor();
				g.setColor(0);
				g.fillRect(0, 0, host.getWidth(), host.getHeight());
				// exitImage must be loaded, as the menu items and screen 93 do before switching
				// here.
				g.drawImage(exitImage, (host.getWidth() - exitImage.getWidth()) >> 1, (host.getHeight() - exitImage.getHeight()) >> 1, 0);

				// One extra pixel of spacing per line; the block is centered vertically, e.g. 4
				// lines of 17 px on a 320-pixel screen start at (320 - 68) / 2 = 126.
				int lineHeight = AppContext.font.getHeight() + 1;
				int localY = (host.getHeight() - (wrappedLines.length * lineHeight)) >> 1;
				for (int i = 0; i < wrappedLines.length; i++) {
					GameScreen.drawOutlinedText(g, wrappedLines[i], (host.getWidth() - AppContext.font.stringWidth(wrappedLines[i])) >> 1, localY + (i * lineHeight), 0, 16777215);
				}
				// Screen 115 uses button frames 2 and 3, while 93 and 116 use frames 1 and 0, each
				// a 40 by 17 cell in a bottom corner.
				if (GameScreen.screenId == 115) {
					TextUtil.drawImageFrame(host, g, buttonImage, 0, host.getHeight() - 17, 40, 17, 2);
					TextUtil.drawImageFrame(host, g, buttonImage, host.getWidth() - 40, host.getHeight() - 17, 40, 17, 3);
				} else {
					TextUtil.drawImageFrame(host, g, buttonImage, 0, host.getHeight() - 17, 40, 17, 1);
					TextUtil.drawImageFrame(host, g, buttonImage, host.getWidth() - 40, host.getHeight() - 17, 40, 17, 0);
				}
				g.setColor(oldColor);
				break;
			}

			case 7:
				GameScreen.drawNotice(g);
				break;

			case 8:
				GameScreen.drawNotice(g);
				break;

			case 15: // 加载画面
				GameScreen.drawLoading(g);
				break;

			// 主目录
			case 21: {
				oldColor = g.getColor();
				screenWidth = host.getWidth();
				screenHeight = host.getHeight();

				// 链条动画的绘制位置
				int[][] chainPositions = new int[][] {
					{80, 100},
					{180, 100},
					{122, 100},
					{117, 120}
				};
				// Each row of chainPositions is an x, y pair for one sequence of chainAnim.
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);

				// stage and frame are advanced by update; render only reads them, so each stage
				// draws the state the last update left.
				switch (stage) {
					case 0: // 黑幕向两侧展开
						g.drawImage(images[0], 0, 0, 0);
						// Two black panels cover the background from the center out, leaving a gap
						// 2 * frame wide that opens 6 pixels per tick.
						g.fillRect(0, 0, (screenWidth >> 1) - frame, screenHeight);
						g.fillRect((screenWidth >> 1) + frame, 0, (screenWidth >> 1) - frame, screenHeight);
						break;
					case 1: // 渐渐推进 增长大小
						g.drawImage(images[0], 0, 0, 0);
						// frame runs 0 to 10 here; at 10 the full image is drawn in its final
						// place.
						if (frame < 10) {
							int zoomLevel = frame;
							Image originalImage = images[5];

							// 计算缩放后的宽度和高度
							int newWidth = 267 / (10 - zoomLevel);
							// Size grows as 1 / (10 - frame) of 267 by 230, e.g. 26 by 23 at frame
							// 0 and 133 by 115 at frame 8.
							int newHeight = 230 / (10 - zoomLevel);

							// 获取原始图像的宽度和高度
							int originalWidth = originalImage.getWidth();
							int originalHeight = originalImage.getHeight();

							// 创建新的像素数组用于存储缩放后的图像数据
							int[] newPixels = new int[newWidth * newHeight];

							// 获取原始图像的像素数据
							int[] originalPixels = new int[originalWidth * originalHeight];
							// The source pixels are read again and the scaled image is rebuilt on
							// every frame of this stage.
							originalImage.getRGB(originalPixels, 0, originalWidth, 0, 0, originalWidth, originalHeight);

							// 对图像进行缩放处理
							for (int y = 0; y < newHeight; y++) {
								for (int x = 0; x < newWidth; x++) {
									// 计算原始图像中对应的像素位置
									int nx = x * originalWidth / newWidth;
									// Nearest-neighbor sampling: each target pixel takes the
									// source pixel at the same proportional position.
									int ny = y * originalHeight / newHeight;
									newPixels[x + y * newWidth] = originalPixels[nx + ny * originalWidth];

									// 如果像素颜色为白色，则设置透明度为0，使其透明
									if ((newPixels[x + y * newWidth] & 0x00FFFFFF) == 0x00FFFFFF) {
										// Any pixel whose RGB bits are all set loses its alpha, so
										// it becomes fully transparent in the alpha-enabled image.
										newPixels[x + y * newWidth] &= 0x00FFFFFF;
									}
								}
							}

							// 创建带透明通道的RGB图像对象
							Image prepared = Image.createRGBImage(newPixels, newWidth, newHeight, true);

							// 建议垃圾回收
							System.gc();
							zoomImage = prepared;

							// 以固定中心点绘制
							g.drawImage(zoomImage, 148 - 267 / (10 - zoomLevel) / 2, 177 - 230 / (10 - zoomLevel) / 2, 0);
						} else {
							// The final placement (15, 62) matches the zoom at frame 9, where 148
							// - 133 = 15 and 177 - 115 = 62.
							g.drawImage(images[5], 15, 62, 0);
						}
						break;
					case 2: // chain joint 链条组合
						g.drawImage(images[0], 0, 0, 0);
						// Each chain sequence steps one animation frame per three ticks and loops;
						// the last argument is true for entries 1 and 3.
						for (byte index = 0; index < 4; index++) {
							// 循环
							Animation.draw(chainAnim, g, chainPositions[index][0], chainPositions[index][1], index, (frame / 3) % Animation.frameCount(chainAnim, index), (index == 1) || (index == 3));
						}
						g.drawImage(images[5], 15, 62, 0);

						break;
					case 3: // 标题
						g.drawImage(images[0], 0, 0, 0);
						for (byte index = 0; index < 4; index++) {
							// 循环
							Animation.draw(chainAnim, g, chainPositions[index][0], chainPositions[index][1], index, (frame / 3) % Animation.frameCount(chainAnim, index), (index == 1) || (index == 3));
						}
						g.drawImage(images[5], 15, 62, 0);
						// The title image is centered horizontally at y 23.
						g.drawImage(images[1], (host.getWidth() - images[1].getWidth()) >> 1, 23, 0);
						break;
					case 4: // 菜单滑入
						g.drawImage(images[0], 0, 0, 0);
						for (byte index = 0; index < 4; index++) {
							// 循环
							Animation.draw(chainAnim, g, chainPositions[index][0], chainPositions[index][1], index, (frame / 3) % Animation.frameCount(chainAnim, index), (index == 1) || (index == 3));
						}
						g.drawImage(images[5], 15, 62, 0);
						g.drawImage(images[1], (host.getWidth() - images[1].getWidth()) >> 1, 23, 0);
						// The corner pieces move frame pixels inward from both sides, ending near
						// their stage 5 positions once frame passes 59.
						g.drawImage(images[7], -59 + frame, screenHeight - 45, 0);
						TextUtil.drawImageRegion(g, images[7], 0, 0, 59, 45, Sprite.TRANS_MIRROR, screenWidth - frame, screenHeight - 45, 0);


						// The arrows on both sides of the label bob 2 pixels every four ticks, and
						// the label rises from y 335 as frame grows.
						TextUtil.drawImageRegion(g, images[8], 0, 0, 9, 14, Sprite.TRANS_MIRROR, (host.getWidth() - 78) / 2 - 23 - (((frame / 4) % 2) << 1), 335 - frame + 3, 0);
						TextUtil.drawImageRegion(g, images[8], 0, 0, 9, 14, Sprite.TRANS_NONE, (host.getWidth() - 78) / 2 + 78 + 15 + (((frame / 4) % 2) << 1), 335 - frame + 3, 0);
						// The label is the 20-pixel row of images[6] picked by selectedIndex.
						TextUtil.drawImageRegion(g, images[6], 0, selectedIndex * 20, 78, 20, Sprite.TRANS_NONE, (host.getWidth() - 78) / 2, 335 - frame, 0);

						// The glow plays once, one frame per two ticks, while frame is under twice
						// its frame count; in stage 5 it replays each time frame wraps from 200 to
						// 0.
						if (frame < Animation.frameCount(glowAnim, 0) << 1)
							Animation.draw(glowAnim, g, 195, 156, 0, (frame / 2) % Animation.frameCount(glowAnim, 0), false);
						break;
					case 5:
						g.drawImage(images[0], 0, 0, 0);
						for (byte index = 0; index < 4; index++) {
							// 循环
							Animation.draw(chainAnim, g, chainPositions[index][0], chainPositions[index][1], index, (frame / 3) % Animation.frameCount(chainAnim, index), (index == 1) || (index == 3));
						}
						g.drawImage(images[5], 15, 62, 0);
						g.drawImage(images[1], (host.getWidth() - images[1].getWidth()) >> 1, 23, 0);

						// 游戏选单
						g.drawImage(images[7], 0, screenHeight - 45, 0);
						TextUtil.drawImageRegion(g, images[7], 0, 0, 59, 45, Sprite.TRANS_MIRROR, screenWidth - 59, screenHeight - 45, 0);

						// Stage 5 takes 23-pixel rows of images[6], and the label sits fixed at y
						// 276.
						TextUtil.drawImageRegion(g, images[6], 0, selectedIndex * 23, 78, 23, Sprite.TRANS_NONE, (host.getWidth() - 78) / 2, 276, 0);
						TextUtil.drawImageRegion(g, images[8], 0, 0, 9, 14, Sprite.TRANS_MIRROR, (host.getWidth() - 78) / 2 - 23 - (((frame / 4) % 2) << 1), 279, 0);
						TextUtil.drawImageRegion(g, images[8], 0, 0, 9, 14, Sprite.TRANS_NONE, (host.getWidth() - 78) / 2 + 78 + 15 + (((frame / 4) % 2) << 1), 279, 0);

						if (frame < Animation.frameCount(glowAnim, 0) << 1)
							Animation.draw(glowAnim, g, 195, 156, 0, (frame / 2) % Animation.frameCount(glowAnim, 0), false);
						break;
				}

				g.setColor(oldColor);

				break;
			}


			case 113: // 读取之前记录
				drawSaveMenu(g);
				break;
		}
	}

	public final void onExit() {
		// Clearing instance makes the next getInstance build a fresh screen with the host passed
		// then.
		System.gc();
		pageLines = null;
		instance = null;
		System.gc();
	}

	public final void update() {
		// tick is static, drives the arrow bobbing in drawHelpPage, and wraps after 1000.
		if (++tick > 1000) {
			tick = 0;
		}
		switch (GameScreen.screenId) {
			// Screen 0 loads resources and moves to 21, so resetState forces a reload on the next
			// update.
			case 0: // 初始化
				// UI初始化
				init();
				break;

			case 7: // Intro
				GameScreen.advanceMessage();
				break;

			case 8: // 开始画面
				GameScreen.waitForFade();
				break;

			case 21: // 主目录
				animTick++;
				if (animTick > 1000) {
					animTick = 0;
				}
				switch (stage) {
					case 0:

						// Stage 0 lasts until the gap covers the screen, e.g. width 240 needs 40
						// ticks of 3 pixels.
						if (frame < (host.getWidth() >> 1)) {
							// 黑幕向两侧展开
							frame += 3;
						} else // 完成
						{
							stage = 1;
							frame = 0;
						}
						break;
					// Stage 1 lasts eleven ticks, with frame reaching 10 for one drawn frame.
					case 1:
						// 图像逐步放大
						if (frame < 10) {
							frame++;
						} else {
							frame = 0;
							stage = 2;
						}
						break;
					case 2:
						// 链条动画
						frame++;
						// The chains run for 31 ticks before the title appears.
						if (frame > 30) {
							frame = 0;
							stage = 3;
						}
						break;
					case 3:

						// 显示标题
						if (frame < 2) {
							// The title holds for three ticks.
							frame++;
						} else {
							frame = 0;
							stage = 4;
						}
						break;
					case 4:

						// 菜单滑入
						if (frame < 59) {
							// The slide-in moves 2 pixels per tick, so frame goes 0, 2, ... 60,
							// about thirty ticks.
							frame += 2;
						} else {
							frame = 0;
							stage = 5;
						}
						break;
					case 5:
						frame++;
						// frame cycles 0 to 200 to keep the animations looping.
						if (frame > 200) {
							frame = 0;
						}
						break;
				}
				break;

			case 77: // CREDIT
				break;

			case 78: // 帮助
			case 79: // 关于
				break;

			// Options only advance the shared arrow timer; drawing and keys do the rest.
			case 80: // 选项
				// 图像动画
				if (++GameScreen.animTick > 1000) {
					GameScreen.animTick = 0;
				}
				break;
			case 93: // 联系我们菜单
				scrollY--;
				int lineHeight = AppContext.font.getHeight();
				// Once the whole text block is above y 60, it restarts from the bottom.
				if (scrollY < 60 - (wrappedLines.length * lineHeight)) {
					scrollY = host.getHeight();
				}
				break;
		}
	}



	// 初始化主菜单资源
	private void init() {
		// The cursor and animation restart from the curtain stage every time init runs.
		selectedIndex = 0;
		stage = 0;
		GameScreen.showLoading(false);
		GameScreen.afterLoadingAction = 0;
		frame = 0;
		// Each refresh paints the loading screen between slow loads.
		refresh();
		refresh();

		backgroundImage = TextUtil.loadImage(backgroundImage, "/b.png");
		refresh();
		chainAnim = new Animation("/mainmenu/suolian.ani");
		glowAnim = new Animation("/mainmenu/guangying.ani");
		refresh();
		images = new Image[9];
		// The nine menu images logoui0 to logoui8 fill images, which render indexes directly.
		for (byte index = 0; index < 9; ++index) {
			images[index] = TextUtil.loadImage(images[index], "/mainmenu/logoui" + index + ".png");
		}
		refresh();
		// Applies the stored volume; at zero the sound is muted instead of playing.
		if (GameScreen.volume > 0) {
			GameScreen.sound.setVolume(GameScreen.volume);
			GameScreen.sound.playTone(1);
		} else {
			SoundManager.mute();
		}
		refresh();
		GameScreen.hideLoading();
		// Set after everything above has loaded.
		GameScreen.screenId = 21;
	}


	final void reset() {
		// Rebuilds all resources and restarts the opening animation.
		init();
		stage = 0;
	}

	static void resetState() {
		// The next update runs init again.
		GameScreen.screenId = 0;
	}


	// 用于展示声音选项菜单
	static void drawSoundMenu(Graphics g) {
		int oldColor = g.getColor();
		int lineHeight = AppContext.font.getHeight();
		final int menuWidth = 140;
		// Two text rows plus 30 pixels of padding.
		final int menuHeight = (lineHeight << 1) + 30;
		final int menuX = (GameScreen.canvas.getWidth() - menuWidth) >> 1;
		final int menuY = (GameScreen.canvas.getHeight() - menuHeight) >> 1;
		final int maxBarCount = 5;

		// 绘画边框（逐帧放大）
		final int frameX = menuX + (menuWidth - menuWidth * GameScreen.growStep / 5) / 2;
		// Same fifth-by-fifth growth as the help frame, starting when openOptions sets growStep to
		// 1.
		final int frameY = menuY + (menuHeight - menuHeight * GameScreen.growStep / 5) / 2;
		final int frameWidth = menuWidth * GameScreen.growStep / 5;
		final int frameHeight = menuHeight * GameScreen.growStep / 5;

		GameScreen.drawFrame(g, frameX, frameY, frameWidth, frameHeight);

		if (GameScreen.growStep < 5)
			++GameScreen.growStep;

		// 边框展开完成后绘制内容
		if (GameScreen.growStep >= 5) {
			int textX = menuX + 20;
			int textY = menuY + 25;

			g.setColor(0);
			GameScreen.drawOutlinedText(g, "音乐", textX, textY, 16506512, 3809841);
			textX += 50;

			// The arrows beside the bar show only when the volume row is selected, moving one
			// pixel every five ticks.
			if (optionIndex == 0)
				TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, textX + ((GameScreen.animTick / 5) % 2), textY + ((20 - GameScreen.leftRightArrowImage.getHeight()) >> 1), 8, 14, 0);
			textX += 10;

			// 音量条，每20为一格
			int level = GameScreen.volume / 20;

			// level is volume / 20, e.g. 60 gives 3 filled bars and 2 outlined ones.
			final int spacing = 3;
			int barWidth = 4;
			int barHeight = 0;
			int activeColor = 0x000000;    // 黑色
			int inactiveColor = 0xFF0000;  // 红色

			int oldColor2 = g.getColor();
			for (byte i = 1; i < maxBarCount + 1; ++i) {
				// Bar i is 4i tall and starts 4(5 - i) below textY, so all bottoms line up at
				// textY + 20, with bars 6 pixels apart.
				barHeight = i << 2;
				if (i <= level) {
					g.setColor(activeColor);
					g.fillRect(textX + ((i * spacing) << 1), textY + ((5 - i) << 2), barWidth, barHeight);
				} else {
					g.setColor(inactiveColor);
					g.drawRect(textX + ((i * spacing) << 1), textY + ((5 - i) << 2), barWidth, barHeight);
				}
			}
			g.setColor(oldColor2);

			textX += 42;

			if (optionIndex == 0)
				TextUtil.drawImageFrame(GameScreen.canvas, g, GameScreen.leftRightArrowImage, textX - ((GameScreen.animTick / 5) % 2), textY + ((20 - GameScreen.leftRightArrowImage.getHeight()) >> 1), 8, 14, 1);

			GameScreen.drawOutlinedText(g, "返回", menuX + 20, textY + lineHeight, 16506512, 3809841);

			// 显示选择
			g.drawImage(GameScreen.fingerImage, menuX - 2, textY + (lineHeight - 11) / 2 + optionIndex * lineHeight, 0);

		}

		GameScreen.drawCorners(g, true, true);

		g.setColor(oldColor);
	}

	// 开启选项
	static void openOptions(int current) {
		// Stored for handleOptionKey, whose confirm keys return here; optionIndex starts on the
		// volume row.
		GameScreen.optionsReturnScreen = current;
		optionIndex = 0;
		GameScreen.screenId = 80;
		GameScreen.growStep = 1;
	}


	// 绘画读档界面
	static void drawSaveMenu(Graphics g) {
		//绘制背景
		GameScreen.drawBackground(g);
		int oldColor = g.getColor();
		g.setColor(0);
		int width = GameScreen.canvas.getWidth();
		int height = GameScreen.canvas.getHeight();
		int lineHeight = AppContext.font.getHeight();
		// The box holds three slots of three lines each plus padding.
		int RS_BOX_WIDTH = 176;
		int RS_BOX_HEIGHT = 40 + lineHeight * 9;
		int RS_LEFT_EDGE = 10;
		int RS_BOX_X = (width - RS_BOX_WIDTH) / 2;
		int RS_BOX_Y = (height - RS_BOX_HEIGHT) / 2;
		int RS_LINE_SPACING = AppContext.font.getHeight();
		int RS_HIGHLIGHT_WIDTH = RS_BOX_WIDTH - 20;
		int RS_TEXT_WIDTH = 150;

		// 绘画菜单框
		GameScreen.drawFrame(g, RS_BOX_X, RS_BOX_Y, RS_BOX_WIDTH, RS_BOX_HEIGHT);

		// 绘画显示存档
		int slotY = (height - RS_BOX_HEIGHT) / 2 + 22;

		// Slots start 22 pixels below the box top; a filled slot advances three lines plus 5
		// pixels and an empty one only three lines, so later slots shift with the earlier
		// contents.
		for (byte i = 0; i < 3; ++i) {

			// 高亮当前槽位
			if (i == GameScreen.saveSlot) {
				g.setColor(9064774);
				// The highlight covers three lines at the current slotY.
				g.fillRect(RS_BOX_X + RS_LEFT_EDGE, slotY, RS_HIGHLIGHT_WIDTH, RS_LINE_SPACING * 3);
			}

			g.setColor(16777215);
			if (GameScreen.saveNames[i] != null && !GameScreen.saveNames[i].equals("")) {
				// Labels are wrapped to 150 pixels, and each line is centered on the canvas.
				String[] nameLines = TextUtil.wrapColoredText(GameScreen.saveNames[i], RS_TEXT_WIDTH);
				for (byte line = 0; line < nameLines.length; ++line) {
					TextUtil.drawColoredText(g, nameLines[line], (width - AppContext.font.stringWidth(nameLines[line])) / 2, slotY + line * RS_LINE_SPACING);
				}
				slotY += (RS_LINE_SPACING * 3) + 5;
			} else {
				String empty = "空";
				// An empty slot shows its placeholder on the middle of its three lines.
				g.drawString(empty, (width - AppContext.font.stringWidth(empty)) / 2, slotY + RS_LINE_SPACING, 0);
				slotY += RS_LINE_SPACING * 3;
			}
		}
		g.setColor(oldColor);
	}


	// 用于处理选项的按键问题
	static void handleOptionKey(int k) {

		switch (k) {
			case -7: // 右软键
			case -5: // FIRE (center key)
			case -6: // 左键
			case Canvas.KEY_NUM5: // 5键
				// Any confirm key leaves options, whichever row is selected.
				GameScreen.screenId = GameScreen.optionsReturnScreen;
				break;

			case -4: // RIGHT
			case Canvas.KEY_NUM6: // 6键
				if (optionIndex == 0) {
					// Steps of 20 up to maxVolume, e.g. 80 becomes 100 and 100 stays 100.
					GameScreen.volume += 20;
					if (GameScreen.volume >= maxVolume)
						GameScreen.volume = (byte) maxVolume;
					// 应用音量
					if (GameScreen.volume > 0) {
						GameScreen.sound.setVolume(GameScreen.volume);
						// The tone plays after each change.
						GameScreen.sound.playTone(-1);
					} else {
						SoundManager.mute();
					}
				}
				break;

			case -3: // LEFT
			case Canvas.KEY_NUM4: // 4键
				if (optionIndex == 0) {
					// Steps down by 20 and stops at 0, where the sound is muted.
					GameScreen.volume -= 20;
					if (GameScreen.volume < 0) {
						GameScreen.volume = 0;
					}
					// 应用音量
					if (GameScreen.volume > 0) {
						GameScreen.sound.setVolume(GameScreen.volume);
						GameScreen.sound.playTone(-1);
					} else {
						SoundManager.mute();
					}
				}
				break;

			case -2: // DOWN
			case Canvas.KEY_NUM8: // 8键
				// Two rows, so up and down toggle between 0 and 1.
				++optionIndex;
				if (optionIndex > 1) {
					optionIndex = 0;
				}
				break;

			case -1: // UP
			case Canvas.KEY_NUM2: // 2键
				--optionIndex;
				if (optionIndex < 0) {
					optionIndex = 1;
				}
				break;
		}
	}


	// 开启滚动文本
	final void showCredits() {
		// Wraps whatever creditText holds now; screen 82 then scrolls it from y 0 and sends the
		// host to screen 21 at the end.
		GameScreen.screenId = 82;
		pageLines = TextUtil.wrapColoredText(creditText, host.getWidth() - 10);
		scrollOffset = 0;
		creditScrollY = 0;
		introDelay = 10;
	}


	// 切换到状态 1 并重置滚动文本
	final void showHome() {
		// Clears the credit lines and restarts the stripe countdown.
		GameScreen.screenId = 1;
		pageLines = null;
		creditScrollY = 0;
		introDelay = 10;
	}

	// 释放图片
	private void clearImages() {
		// Drops the three link-screen images; they are loaded again before the next link screen.
		backgroundImage = null;
		exitImage = null;
		buttonImage = null;
		System.gc();
	}

}
