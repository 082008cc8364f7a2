import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Game implements GameModule
{
  static int[] slotIds = { -1, -1, -1, -1, -1 };
  SceneView view;
  static Game instance = null;
  static MainCanvas canvas = null;
  public static int mode = 3;
  private static int maxBattleMembers = 5;
  Image image;
  static ResourceCache resources = null;
  String text;
  static boolean stateFlag = false;
  static double speedFactor = 1.0D;
  static long money = 0L;
  int selection;
  MapLayer map;
  Image overlayImage;
  static int questRound = 0;
  int offset;
  static String message = null;
  static int currentIndex = 0;
  boolean visible;
  int posX;
  boolean started;
  boolean effectVisible;
  static int timer = 0;
  private Animation effectAnimation;
  static Random random = new Random();
  static int tickCount = 0;
  int cursorX;
  int cursorY;
  static int state = 0;
  static Vector eventFlags;
  String name;
  static String[] names = null;
  Hero[] battleMembers;
  int[] values;
  int selectedIndex;
  static TextEntry[] entries = null;
  Vector reserveMembers;
  Vector party;
  Vector enemies;
  Vector itemPairs;
  boolean inBattle;
  private int winTarget;
  private int loseTarget;
  static Vector stateStack = new Vector<>();
  Menu menu;
  private Companion companion;
  int[] progressFlags;
  private Vector script;
  private Vector savedScript;
  static Command pendingEvent = null;
  static Sprite player;
  int mapId;
  Vector activeQuests;
  Vector sideQuests;
  Vector questLog;
  String questText;
  Vector questNotes;
  Vector questMarks;
  static Vector[] inventory = new Vector[0];
  static int score = 0;
  Vector mapObjects;
  private Animation transitionAnimation;
  private int transitionAction;
  private int transitionFrame;
  int previousMapId;
  boolean battleOption;
  private boolean specialBattle;
  private int stepSize;
  private boolean specialMovement;
  boolean followMode;

  private void completeQuest(ScriptCommand command)
  {
    int questId = command.value;
    int size = this.activeQuests.size();
    int i = 0;
    for (; i < size; i++) {
      Quest quest = (Quest)this.activeQuests.elementAt(i);
      if (quest.id == questId) {
        quest.completed = true;
        quest.closed = true;
        break;
      }
    }
    if (i >= size) {
      int sideSize = this.sideQuests.size();
      for (int k = 0; k < sideSize; k++) {
        Quest quest = (Quest)this.sideQuests.elementAt(k);
        if (quest.id == questId) {
          quest.completed = true;
          quest.closed = true;
          break;
        }
      }
    }
    completeCommand(command);
    score += Quest.rewardOf(questId, this);
    TextCommand msg = new TextCommand(5, new StringBuffer("\u5b8c\u6210\u4efb\u52a1 [").append(Quest.nameOf(questId, this)).append("]").toString(), null);
    showMessage(msg.text, msg);
  }

  private void runScript(ScriptCommand command)
  {
    this.script = loadScript(command.value);
    startScript();
  }

  private void setTravelMode(ScriptCommand command)
  {
    int travelMode = command.value;
    completeCommand(command);
    if (travelMode == 0) {
      this.followMode = false;
      this.specialMovement = false;
      speedFactor = 1.0D;
      this.stepSize = 13;
      nextCommand();
      return;
    }
    if (travelMode == 1) {
      this.followMode = true;
      startFollow();
    }
  }

  private void beginBattle(ScriptCommand command)
  {
    Vector units = command.units;
    int size = units.size();
    for (int i = 0; i < size; i++) {
      Hero enemy = (Hero)units.elementAt(i);
      // high-level enemies get half their health again
      if (enemy.level > 50) {
        int bonus = enemy.maxHp / 2;
        enemy.maxHp += bonus;
        enemy.hp += bonus;
      }
      enemy.hp = enemy.maxHp;
      enemy.mp = enemy.maxMp;
      enemy.changed = true;
      this.enemies.addElement(enemy);
    }
    this.specialBattle = command.specialFlag;
    this.winTarget = command.first;
    this.loseTarget = command.second;
    this.inBattle = true;
    this.battleOption = command.optionFlag;
    completeCommand(command);
    startBattle();
  }

  final Hero createHero(int id, int level, int[] skills)
  {
    Hero hero = new Hero(this, id);
    // -1 means: near the highest level in the party
    if (level == -1) {
      int size = this.party.size();
      int highest = 0;
      for (int i = 0; i < size; i++) {
        Hero member = (Hero)this.party.elementAt(i);
        if (member.level > highest) {
          highest = member.level;
        }
      }
      level = highest + Util.nextInt(random, 5);
    }
    Hero.setLevel(hero, level);
    if (skills != null) {
      for (int i = 0; i < skills.length; i++) {
        Hero.addSkill(hero, skills[i], 1);
      }
      return hero;
    }
    return hero;
  }

  private void healParty(Command command)
  {
    int size = this.party.size();
    for (int i = 0; i < size; i++) {
      Hero member = (Hero)this.party.elementAt(i);
      member.changed = true;
      member.hp = member.maxHp;
      member.mp = member.maxMp;
    }
    completeCommand(command);
    TextCommand msg = new TextCommand(5, "\u5168\u4f53\u6210\u5458\u6062\u590d\u5230\u6700\u4f73\u72b6\u6001!", null);
    showMessage(msg.text, msg);
  }

  private void levelUpParty(Command command)
  {
    int size = this.party.size();
    for (int i = 0; i < size; i++) {
      Hero member = (Hero)this.party.elementAt(i);
      member.changed = true;
      addExperience(member, member.nextLevelExp - member.exp + 1, false);
    }
    completeCommand(command);
    TextCommand msg = new TextCommand(5, "\u5168\u4f53\u6210\u5458\u7b49\u7ea7\u63d0\u5347\u4e00\u7ea7", null);
    showMessage(msg.text, msg);
  }

  private void addAttributePoints(ScriptCommand command)
  {
    int points = command.value;
    for (byte b = 0; b < 4; b++) {
      Hero.roster[b].stats[5] += points;
    }
    if (this.companion != null) {
      Companion.stats[5] += points;
    }
    completeCommand(command);
    TextCommand msg = new TextCommand(5,
        new StringBuffer("\u5168\u4f53\u6210\u5458\u53ef\u5206\u914d\u5c5e\u6027\u70b9\u589e\u52a0").append(points)
        .toString(), null);
    showMessage(msg.text, msg);
  }

  private void changeState(ScriptCommand command)
  {
    int newState = command.value;
    completeCommand(command);
    nextCommand();
    state = newState;
  }

  private void returnToMap(ScriptCommand command)
  {
    int target = command.value;
    completeCommand(command);
    this.savedScript.removeAllElements();
    this.savedScript = null;
    loadMap(this.mapId);
    if (target >= 0) {
      runScript(new ScriptCommand(37, target));
      return;
    }
    state = 2;
  }

  private void returnToPreviousMap(ScriptCommand command)
  {
    int target = command.value;
    completeCommand(command);
    this.savedScript.removeAllElements();
    this.savedScript = null;
    loadMap(this.previousMapId);
    if (target >= 0) {
      runScript(new ScriptCommand(37, target));
      return;
    }
    state = 2;
  }

  private void openMenu(Command command, int menuMode)
  {
    if (command != null) {
      pendingEvent = command;
    } else if (state != 74 && state != 75) {
      // remember the state to return to
      String entry = new StringBuffer(String.valueOf(state)).append("@0").toString();
      stateStack.addElement(entry);
    }
    this.menu = new Menu(this, canvas, 74);
    this.menu.mode = menuMode;
    state = 74;
  }

  private void branchOnScore(ScriptCommand command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    ScriptCommand next;
    if (score >= threshold) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private void branchOnProgress(ScriptCommand command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    int count = 0;
    for (int i = 0; i < this.progressFlags.length; i++) {
      if (this.progressFlags[i] == 1) {
        count++;
      }
    }
    ScriptCommand next;
    if (count * 100 / this.progressFlags.length >= threshold) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private void branchOnMoney(ScriptCommand command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    ScriptCommand next;
    if (money >= threshold) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private void branchOnLevel(ScriptCommand command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    int size = this.party.size();
    boolean reached = false;
    for (int i = 0; i < size; i++) {
      Hero member = (Hero)this.party.elementAt(i);
      if (member.level >= threshold) {
        reached = true;
        break;
      }
    }
    ScriptCommand next;
    if (reached) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private boolean hasItem(int itemId, int count)
  {
    Vector items = inventory[Item.categoryOf(itemId, this)];
    int size = items.size();
    int found = 0;
    for (int i = 0; i < size; i++) {
      Item item = (Item)items.elementAt(i);
      if (item.id == itemId) {
        // stacked items and quest items carry their own count
        if (Item.isStackable(item.id, instance) || Item.categoryName(Item.categoryOf(itemId, this)).indexOf("\u4efb\u52a1\u9053\u5177") != -1) {
          if (item.count >= count) {
            return true;
          }
          return false;
        }
        if (++found >= count) {
          return true;
        }
      }
    }
    return false;
  }

  private void branchOnTotalLevel(ScriptCommand command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    int size = this.party.size();
    int total = 0;
    for (int i = 0; i < size; i++) {
      total += ((Hero)this.party.elementAt(i)).level;
    }
    ScriptCommand next;
    if (total >= threshold) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private void branchOnPartySize(ScriptCommand command)
  {
    int threshold = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    ScriptCommand next;
    if (this.party.size() >= threshold) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private void removeItems(ScriptCommand command)
  {
    int[] itemIds = command.itemIds;
    int[] itemCounts = command.itemCounts;
    for (int i = 0; i < itemIds.length; i++) {
      int itemId = itemIds[i];
      Vector items = inventory[Item.categoryOf(itemId, this)];
      int category = Item.categoryOf(itemId, this);
      if (!Item.isStackable(itemId, instance) && Item.categoryName(category).indexOf("\u4efb\u52a1\u9053\u5177") == -1) {
        for (int k = 0; k < itemCounts[i]; k++) {
          removeItem(items, itemId);
        }
      } else {
        Vector stack = inventory[category];
        int size = stack.size();
        Item found = null;
        for (int k = 0; k < size; k++) {
          Item item = (Item)stack.elementAt(k);
          if (item.id == itemId) {
            found = item;
            break;
          }
        }
        if (found != null) {
          found.count -= itemCounts[i];
          if (found.count <= 0) {
            inventory[category].removeElement(found);
          }
        }
      }
    }
    completeCommand(command);
    nextCommand();
  }

  private void branchOnItems(ScriptCommand command)
  {
    int[] itemIds = command.itemIds;
    int[] itemCounts = command.itemCounts;
    int yesTarget = command.first;
    int noTarget = command.second;
    boolean[] present = new boolean[itemIds.length];
    for (int i = 0; i < present.length; i++) {
      present[i] = false;
    }
    for (int i = 0; i < itemIds.length; i++) {
      int itemId = itemIds[i];
      Vector items = inventory[Item.categoryOf(itemId, this)];
      int size = items.size();
      int found = 0;
      for (int k = 0; k < size; k++) {
        Item item = (Item)items.elementAt(k);
        if (item.id == itemId) {
          if (Item.isStackable(item.id, instance) || Item.categoryName(Item.categoryOf(itemId, this)).indexOf("\u4efb\u52a1\u9053\u5177") != -1) {
            if (item.count >= itemCounts[i]) {
              present[i] = true;
            }
            break;
          }
          found++;
          if (found >= itemCounts[i]) {
            present[i] = true;
          }
        }
      }
    }
    boolean all = true;
    for (int i = 0; i < present.length; i++) {
      if (!present[i]) {
        all = false;
        break;
      }
    }
    ScriptCommand next;
    if (all) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private void branchOnItemCount(ScriptCommand command)
  {
    int itemId = command.first;
    int count = command.second;
    int yesTarget = command.third;
    int noTarget = command.fourth;
    ScriptCommand next;
    if (hasItem(itemId, count)) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private void branchOnItem(ScriptCommand command)
  {
    int itemId = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    ScriptCommand next;
    if (hasItem(itemId, 1)) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private void branchOnMember(ScriptCommand command)
  {
    int heroId = command.value;
    int yesTarget = command.first;
    int noTarget = command.second;
    int size = this.party.size();
    boolean present = false;
    for (int i = 0; i < size; i++) {
      Hero member = (Hero)this.party.elementAt(i);
      if (member.id == heroId) {
        present = true;
        break;
      }
    }
    ScriptCommand next;
    if (present) {
      next = new ScriptCommand(37, yesTarget);
    } else {
      next = new ScriptCommand(37, noTarget);
    }
    completeCommand(command);
    runScript(next);
  }

  private void loseItem(ScriptCommand command)
  {
    int itemId = command.value;
    Vector items = inventory[Item.categoryOf(itemId, this)];
    int size = items.size();
    int i;
    for (i = 0; i < size && ((Item)items.elementAt(i)).id != itemId; i++) {}
    items.removeElementAt(i);
    completeCommand(command);
    TextCommand msg = new TextCommand(5, new StringBuffer("\u5931\u53bb ").append(Item.nameOf(null, itemId, this)).toString(), null);
    showMessage(msg.text, msg);
  }

  private void giveExperience(ScriptCommand command)
  {
    int amount = command.value;
    int size = this.party.size();
    int index = 0;
    // only members able to fight count towards the battle slots
    for (int i = 0; i < maxBattleMembers && index < size; i++) {
      Hero member = (Hero)this.party.elementAt(index);
      member.battleTarget = null;
      if (canFight(member)) {
        member.exp += amount;
        index++;
      } else {
        i--;
        index++;
      }
    }
    completeCommand(command);
    TextCommand msg = new TextCommand(5,
        new StringBuffer("\u53c2\u6218\u961f\u5458\u5404\u589e\u52a0\u7ecf\u9a8c\uff01").append(amount).toString(),
        null);
    showMessage(msg.text, msg);
  }

  private void removeMember(ScriptCommand command)
  {
    int heroId = command.value;
    int size;
    int removedId;
    if ((size = this.party.size()) <= 1) {
      removedId = 0;
    } else if (heroId != -1) {
      int i;
      for (i = 0; i < size && ((Hero)this.party.elementAt(i)).id != heroId; i++) {}
      this.party.removeElementAt(i);
      removedId = 0;
    } else {
      // -1 removes a random member
      int index = Util.nextInt(random, size);
      Hero member = (Hero)this.party.elementAt(index);
      this.party.removeElementAt(index);
      removedId = member.id;
    }
    if (heroId == -1) {
      heroId = removedId;
    }
    completeCommand(command);
    TextCommand msg = new TextCommand(5, new StringBuffer(String.valueOf(Hero.nameOf(heroId))).append("\u79bb\u5f00\u961f\u4f0d").toString(), null);
    showMessage(msg.text, msg);
  }

  private void markQuestCompleted(ScriptCommand command)
  {
    int questId = command.value;
    Quest found = null;
    int size = this.activeQuests.size();
    int i = 0;
    for (; i < size; i++) {
      Quest quest = (Quest)this.activeQuests.elementAt(i);
      if (quest.id == questId) {
        found = quest;
        break;
      }
    }
    if (i >= size) {
      int sideSize = this.sideQuests.size();
      for (int k = 0; k < sideSize; k++) {
        Quest quest = (Quest)this.sideQuests.elementAt(k);
        if (quest.id == questId) {
          found = quest;
          break;
        }
      }
    }
    found.completed = true;
    completeCommand(command);
    nextCommand();
  }

  private void dropQuest(ScriptCommand command)
  {
    int questId = command.value;
    int size = this.activeQuests.size();
    int i = 0;
    for (; i < size; i++) {
      Quest quest = (Quest)this.activeQuests.elementAt(i);
      if (quest.id == questId) {
        this.activeQuests.removeElement(quest);
        break;
      }
    }
    if (i >= size) {
      int sideSize = this.sideQuests.size();
      for (int k = 0; k < sideSize; k++) {
        Quest quest = (Quest)this.sideQuests.elementAt(k);
        if (quest.id == questId) {
          this.sideQuests.removeElement(quest);
          break;
        }
      }
    }
    completeCommand(command);
    nextCommand();
  }

  private void clearParty(Command command)
  {
    this.party.removeAllElements();
    completeCommand(command);
    nextCommand();
  }

  private void resetProgress(Command command)
  {
    this.progressFlags = null;
    this.progressFlags = new int[192];
    completeCommand(command);
    nextCommand();
  }

  private void resetGame(Command command)
  {
    for (int i = 0; i < inventory.length; i++) {
      inventory[i].removeAllElements();
    }
    player.moveQueue = null;
    player.moveTarget = null;
    eventFlags.removeAllElements();
    this.started = false;
    money = 500L;
    this.progressFlags = null;
    this.progressFlags = new int[192];
    this.party.removeAllElements();
    this.reserveMembers.removeAllElements();
    Hero leader = new Hero(this, 0);
    Hero.setLevel(leader, 2);
    Hero.addSkill(leader, 0, 1);
    this.party.addElement(leader);
    completeCommand(command);
    nextCommand();
  }

  private void resetQuests(Command command)
  {
    this.activeQuests.removeAllElements();
    this.sideQuests.removeAllElements();
    this.questText = "";
    this.questNotes.removeAllElements();
    this.questLog.removeAllElements();
    this.questMarks.removeAllElements();
    this.itemPairs.removeAllElements();
    questRound++;
    completeCommand(command);
    nextCommand();
  }

  // parses "a&b,c&d,..." into int pairs
  private void parseItemPairs(String s)
  {
    if (s != null && !s.equals("")) {
      int start = 0;
      int comma;
      for (comma = s.indexOf(",", 0); comma != -1; comma = s.indexOf(",", start)) {
        String part = s.substring(start, comma);
        int[] pair = new int[2];
        int amp = part.indexOf("&", 0);
        pair[0] = Integer.parseInt(part.substring(0, amp));
        pair[1] = Integer.parseInt(part.substring(amp + 1, part.length()));
        this.itemPairs.addElement(pair);
        start = comma + 1;
      }
      if (comma == -1) {
        String part = s.substring(start, s.length());
        int[] pair = new int[2];
        int amp = part.indexOf("&", 0);
        pair[0] = Integer.parseInt(part.substring(0, amp));
        pair[1] = Integer.parseInt(part.substring(amp + 1, part.length()));
        this.itemPairs.addElement(pair);
      }
      return;
    }
  }

  private void renameEntry(TextCommand command)
  {
    SceneObject target = command.target;
    String newText = command.text;
    int targetId = target.id;
    if (entries != null) {
      entries[slotIndex(targetId)].text = newText;
    }
    completeCommand(command);
    nextCommand();
  }

  private void boardVehicle(ScriptCommand command)
  {
    int vehicle = command.value;
    SceneObject target = command.target;
    if (vehicle == 3) {
      this.specialMovement = false;
      speedFactor = 2.0D;
      this.stepSize = 13;
    } else if (vehicle == 6) {
      speedFactor = 1.0D;
      this.stepSize = 26;
      this.specialMovement = false;
    } else if (vehicle == 5) {
      speedFactor = 1.0D;
      this.stepSize = 13;
      this.specialMovement = true;
    }
    applyVehicle(target.id, vehicle);
    completeCommand(command);
    nextCommand();
  }

  private void removeVehicle(ScriptCommand command)
  {
    int spriteId = command.value;
    int size = this.mapObjects.size();
    Sprite found = null;
    for (int i = 0; i < size; i++) {
      Sprite sprite = (Sprite)this.mapObjects.elementAt(i);
      if (sprite.id == spriteId) {
        found = sprite;
        break;
      }
    }
    if (found != null) {
      this.mapObjects.removeElement(found);
    }
    speedFactor = 1.0D;
    this.stepSize = 13;
    this.specialMovement = false;
    completeCommand(command);
    nextCommand();
  }

  private void spawnVehicle(ScriptCommand command)
  {
    int vehicle = command.value;
    if (vehicle == 3) {
      this.specialMovement = false;
      speedFactor = 2.0D;
      this.stepSize = 13;
    } else if (vehicle == 5) {
      speedFactor = 1.0D;
      this.stepSize = 13;
      this.specialMovement = true;
    } else if (vehicle == 6) {
      speedFactor = 1.0D;
      this.stepSize = 26;
      this.specialMovement = false;
    }
    placeVehicle(vehicle, player.tileX, player.tileY, 0, 0);
    completeCommand(command);
    nextCommand();
  }

  // advances the transition animation every second tick
  private void updateTransition()
  {
    if (tickCount % 2 == 0) {
      this.transitionFrame++;
      if (this.transitionFrame >= Animation.frameCount(this.transitionAnimation, this.transitionAction)) {
        if (this.transitionAnimation != null) {
          Animation.release(this.transitionAnimation);
        }
        this.transitionAnimation = null;
        if (pendingEvent != null) {
          restoreState();
          completeCommand(pendingEvent);
          nextCommand();
          return;
        }
        restoreState();
      }
    }
  }

  private void toggleEffect(ScriptCommand command)
  {
    if (command.value == 0) {
      this.effectVisible = true;
    } else {
      this.effectVisible = false;
      if (this.effectAnimation != null) {
        Animation.release(this.effectAnimation);
      }
      this.effectAnimation = null;
    }
    completeCommand(command);
    nextCommand();
  }
}
