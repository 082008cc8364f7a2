import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class GameScreen implements NotificationOverlay
{
	static int[] selectedSlots = {-1, -1, -1, -1, -1};
	BattleScreen battleController;
	static GameScreen instance = null;
	static AppContext canvas = null;
	public static int attackMaxMan = 3;
	Image imageAttack;
	static SoundManager display = null;
	String label;
	static boolean paused = false;
	static double scale = 1.0;
	static long lastTime = 0L;
	TileMap map;
	Image backgroundImage;
	private Image cursorImage2;
	private static String[] labelsB = null;
	static Vector entityList = null;
	private static String dialogText2 = null;
	private static String[] dialogLines2 = null;
	private int drawMode;
	static Random random = new Random();
	static int screenId = 0;
	Actor activeSprite;
	static Image backImage = null;
	Fighter[] heroes;
	private Image arrowImage4;
	private Image imageBt;
	static Image arrowImage = null;
	private Animation chestAnim;
	static Image arrowImage2 = null;
	static Image[] frames = null;
	private Image emotionImage;
	static Image levelIcon = null;
	static Image cursorImage = null;
	int[] leftWidths;
	String[] labels;
	Vector queueA;
	Vector allUnits;
	Vector active;
	Vector pool;
	Vector dropTable;
	Vector eventLog;
	static Vector history = new Vector<>();
	private int actionCount;
	Actor[] groups;
	Actor[] cachedObjects;
	Vector extras;
	private Vector pendingItems;
	private Vector notices;
	static Battle activeTarget = null;
	private int fadeAlpha;
	static Actor2 hero;
	private static int hitCount = 0;
	private static int missCount = 0;
	String dialogText;
	Vector itemsList;
	Vector equipList;
	Vector effectList;
	String currentTitle;
	Vector doneIds;
	Vector buffList;
	Vector debuffList;
	private String[] commandLabels;
	static Vector[] inventorySlots = new Vector[0];
	boolean confirmPending;
	private int actionTimer;
	private int screenHeight;
	private String[] listEntries;
	private int listOffset;
	private Animation highlightAnim;
	private Animation bannerAnim;
	private int bannerStep;
	private Particle[] bannerParticles;
	Image bannerImage;
	private int blinkTimer;
	private static int comboCount = 0;
	private static int comboTimer = 0;
	private static int comboMax = 0;
	private int volume;
	private boolean invertColors;
	private int gridH;
	private static Image snapshot;

	public final void release()
	{
		snapshot = null;
		map.unloadAll();
		eventLog.removeAllElements();
		cursorImage2 = null;
		labelsB = null;
		entityList = null;
		dialogText2 = null;
		dialogLines2 = null;
		backgroundImage = null;
		arrowImage4 = null;
		imageBt = null;
		chestAnim = null;
		emotionImage = null;
		levelIcon = null;
		cursorImage = null;
		bannerImage = null;
		history.removeAllElements();
		groups = null;
		cachedObjects = null;
		if (extras != null) { extras.removeAllElements(); }
		if (pendingItems != null) { pendingItems.removeAllElements(); }
		notices = null;
		activeTarget = null;
		allUnits.removeAllElements();
		queueA.removeAllElements();
		active.removeAllElements();
		hero = null;
		if (debuffList != null) { debuffList.removeAllElements(); }
		clearCaches();
		dialogText = "";
		if (itemsList != null) { itemsList.removeAllElements(); }
		if (equipList != null) { equipList.removeAllElements(); }
		if (doneIds != null) { doneIds.removeAllElements(); }
		if (dropTable != null) { dropTable.removeAllElements(); }
		if (buffList != null) { buffList.removeAllElements(); }
		if (effectList != null) { effectList.removeAllElements(); }
		currentTitle = "";
		commandLabels = null;
		for (int i = 0; i < GameScreen.inventorySlots.length; i++)
		{
			inventorySlots[i].removeAllElements();
		}
		OptionLoader loader;
		(loader = new OptionLoader(canvas)).loadMapMan();
		loader.loadMan();
		OptionLoader.resetMapData(canvas);
		OptionLoader.resetActorData(canvas);
		OptionLoader.resetItemData(canvas);
		OptionLoader.resetSkillData(canvas);
		OptionLoader.resetTextData(canvas);
		OptionLoader.resetEventData(canvas);
		OptionLoader.resetStateData(canvas);
		OptionLoader.resetSaveData(canvas);
		instance = null;
	}

	private void startDaoguangEffect()
	{
		bannerAnim = new Animation("/attack/daguang.ani");
		drawMode = screenId;
		actionCount = 0;
		blinkTimer = 0;
		hitCount = 0;
		screenId = 33;
	}

	final boolean advanceNotices()
	{
		if (notices == null)
		{
			notices = buildNotices();
			return true;
		}
		else
		{
			Vector list;
			// finished once no queued battle is still running
			boolean finished;
			if ((list = notices) != null)
			{
				int size = list.size();
				finished = true;
				for (int i = 0; i < size; i++)
				{
					if (((Battle) list.elementAt(i)).running)
					{
						finished = false;
					}
				}
			}
			else
			{
				finished = false;
			}
			if (finished)
			{
				if (pendingItems != null && fadeAlpha < pendingItems.size())
				{
					notices = null;
					notices = buildNotices();
					processNotices(notices);
					return true;
				}
				else
				{
					pendingItems = null;
					notices = null;
					popScene();
					return true;
				}
			}
			else return false;
		}
	}

	private void updateIdleEffect()
	{
		int size;
		if (pool == null) return;
		if ((size = pool.size()) <= 0) return;
		if (actionCount >= actionTimer)
		{
			if (confirmPending)
			{
				gridH = 26;
			}
			if (TextUtil.nextInt(random, gridH << 1) == 0)
			{
				startDaoguangEffect();
			}
		}
	}

	private void scrollList()
	{
		screenHeight -= volume;
		int height = AppContext.font.getHeight();
		if (screenHeight < -1 * listEntries.length * height)
		{
			popScene();
			listEntries = null;
			if (activeTarget != null)
			{
				invertColors = false;
				clearSelection(activeTarget);
				advanceNotices();
			}
		}
	}

	private void updateCachedAnims()
	{
		if (cachedObjects != null)
		{
			for (int i = 0; i < cachedObjects.length; i++)
			{
				Animation anim = getAnimation(cachedObjects[i]);
				cachedObjects[i].frameCount++;
				if (cachedObjects[i].frameCount >= Animation.frameDuration(anim, cachedObjects[i].frame))
				{
					cachedObjects[i].frameCount = 0;
					cachedObjects[i].frame++;
					if (cachedObjects[i].frame >= Animation.frameCount(anim))
						cachedObjects[i].frame = 0;
				}
			}
		}
	}

	private void updateTimerPhase()
	{
		switch (missCount)
		{
			case 0:
			case 1:
				hitCount += 2;
				if (hitCount > 30)
				{
					resumeOrMenu();
				}
				break;
			case 2:
				hitCount += 2;
				if (hitCount > 20)
					resumeOrMenu();
				break;
			case 3:
				hitCount += 10;
				if (hitCount > ((Displayable) canvas).getWidth() / 2)
				{
					hitCount = ((Displayable) canvas).getWidth() / 2;
					resumeOrMenu();
				}
				break;
			case 5:
				hitCount++;
				if (hitCount > 100)
				{
					resumeOrMenu();
					buildTileCache();
				}
				break;
		}
	}

	private void scrollBanner()
	{
		int step = ((Displayable) canvas).getWidth() / 20;
		bannerStep++;
		if (bannerStep >= Animation.frameDuration(highlightAnim, 0))
			bannerStep = 0;
		if (listOffset < -1 * Animation.frameRect(highlightAnim, 0, bannerStep)[0])
		{
			listOffset += 7;
			return;
		}
		listOffset += step;
		if (listOffset > ((Displayable) canvas).getWidth())
		{
			if (activeTarget != null)
			{
				clearSelection(activeTarget);
				advanceNotices();
			}
			else
			{
				popScene();
			}
			if (highlightAnim != null)
			{
				Animation.release(highlightAnim);
			}
			highlightAnim = null;
			bannerParticles = null;
			return;
		}
		if (bannerParticles != null)
		{
			// respawn particles that left the screen at the right edge
			for (int i = 0; i < bannerParticles.length; i++)
			{
				if (bannerParticles[i].isDone())
				{
					bannerParticles[i].x = ((Displayable) canvas).getWidth();
					bannerParticles[i].speed = TextUtil.nextInt(random, 10) + 30;
					bannerParticles[i].size = TextUtil.nextInt(random, 10) + 15;
				}
			}
		}
	}

	static void resetCombo()
	{
		comboTimer = 0;
		comboCount = 0;
		comboMax = 0;
	}
}
