/*
 * Turns the game's progress into one record-store record and reads it back. Each write helper
 * appends a separate byte chunk to records: the state chunk, two slot lists, one item-cache list
 * per inventory group, then two fighter lists. Each list is a count chunk followed by one chunk
 * per element. save joins all chunks as length-prefixed blocks into a single record in the store
 * for the current save slot. The load methods read those blocks from reader in the same order,
 * each taking exactly the blocks its writer produced. refresh can repaint between steps so a
 * loading screen keeps drawing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveManager
{
	ByteArrayInputStream input = null;
	/**
	 * Source for every load method, each of which reads an int length and then that many bytes per
	 * chunk; it must already be set at the right block before a loader runs.
	 */
	DataInputStream reader = null;
	/**
	 * Set by loadState to the inventory group count that writeState stores, which tells the caller
	 * how many item-cache lists follow.
	 */
	int itemGroupCount = 0;
	
	/**
	 * Chunks queued by the write helpers during one save; it stays null until save creates it, so
	 * the helpers only work inside save, and it is emptied after the record is packed.
	 */
	private Vector records = null;
	/**
	 * Copied from save's showProgress flag; when false, refresh does nothing.
	 */
	boolean repaintEnabled = false;
	GameScreen game;
	AppContext canvas;
	
	/**
	 * Reads the state chunk and puts its values straight into GameScreen statics and the game
	 * instance, in exactly the order writeState wrote them. Any read error is printed and stops
	 * the restore at that point, leaving the fields read so far already assigned.
	 */
	final void loadState()
	{
		try
		{			
			// Chunk header: a 4-byte length, then the bytes that the rest of this method parses
			// from its own in-memory stream.
			int size = this.reader.readInt();
			byte[] data = new byte[size];
			this.reader.read(data);
			
			this.refresh();
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(stream);
			
			// Always reads four ints, so counters must hold four entries when writeState runs, or
			// every later field shifts.
			GameScreen.counters = new int[4];
            for (int i = 0; i < 4; i++)
            {
            	GameScreen.counters[i] = dataStream.readInt();
            }

            this.refresh();
            
            GameScreen.rewardClaimStatus[0] = dataStream.readInt();
            GameScreen.rewardClaimStatus[1] = dataStream.readInt();
            GameScreen.rewardClaimStatus[2] = dataStream.readInt();
            GameScreen.rewardClaimStatus[3] = dataStream.readInt();
            GameScreen.rewardClaimStatus[4] = dataStream.readInt();

            GameScreen.playthroughCount = dataStream.readInt();
            this.game.hudZ = dataStream.readInt();
            GameScreen.overlayMode = dataStream.readInt();

            this.game.chosenOption = dataStream.readInt();
            GameScreen.expMultiplier = dataStream.readInt();
            // A stored mode only replaces the current one when a mode is already set
            if (GameScreen.volume == 0)
            {
            	dataStream.readByte();
            }
            else 
            {
            	GameScreen.volume = dataStream.readByte();
            }

            this.refresh();

            this.game.menuKeyEnabled = dataStream.readBoolean();
            GameScreen.goldMultiplier = dataStream.readInt();
            GameScreen.moveSpeedFactor = dataStream.readInt();
            GameScreen.money = dataStream.readLong();
            this.game.followersVisible = dataStream.readBoolean();
            
            GameScreen.reputation = dataStream.readInt();
            this.game.cancelPending = dataStream.readBoolean();
            this.game.confirmPending = dataStream.readBoolean();

            this.refresh();

            // Both sides loop over GameScreen.flags.length, so the array must be the same size
            // when saving and when loading.
            for (int i = 0; i < GameScreen.flags.length; i++)
            {
            	GameScreen.flags[i] = dataStream.readBoolean();
            }

            this.refresh();

            GameScreen.keylessChests = dataStream.readBoolean();
            this.game.followerIndex = dataStream.readInt();
            this.game.currentGroup = dataStream.readInt();
            this.itemGroupCount = dataStream.readInt();
            this.refresh();

            this.game.initPlace = dataStream.readInt();
            // writeState stores the values returned by alignX and alignY, so a load restores those
            // aligned positions rather than the raw ones.
            this.game.posX = dataStream.readInt();
            this.game.posY = dataStream.readInt();

            // Must be read before the follower list, because each follower created below takes
            // this facing.
            GameScreen.hero.savedFacing = dataStream.readInt();

            this.refresh();
            size = dataStream.readInt();
            for (int i = 0; i < size; i++)
            {
            	int objId = dataStream.readInt();
            	int x = dataStream.readInt();
            	int y = dataStream.readInt();
            	// Only the object id and position are stored per follower, so every follower gets
            	// the hero's facing and a final argument of 0.
            	this.game.addFollowerActor(objId, x, y, GameScreen.hero.savedFacing, 0);
            }

            this.refresh();
            for (int i = 0; i < this.game.seenFlags.length; i++)
            {
            	this.game.seenFlags[i] = dataStream.readInt();
            }

            this.refresh();
            this.game.markedIds = dataStream.readUTF();
            size = dataStream.readInt();
            for (int i = 0; i < size; i++)
            {
            	this.game.hiddenObjectIds.addElement(dataStream.readUTF());
            }

            this.refresh();
            size = dataStream.readInt();
            for (int i = 0; i < size; i++)
            {
            	this.game.objectPositions.addElement(dataStream.readUTF());
            }

            this.refresh();
            size = dataStream.readInt();
            for (int i = 0; i < size; i++)
            {
            	this.game.hiddenInGroup.addElement(dataStream.readUTF());
            }

            this.refresh();
            size = dataStream.readInt();
            for (int i = 0; i < size; i++)
            {
            	this.game.openedChestIds.addElement(dataStream.readUTF());
            }

            this.refresh();
            stream.close();
            dataStream.close();
		}
		catch (Exception e)
		{
            System.out.println(e.toString());
		}
	}
	
	/**
	 * Reads a fighter list written by writeFighterList. The first chunk holds only the count, and
	 * each of the following count chunks holds one fighter. A list saved from a null vector comes
	 * back as an empty vector. An exception ends the loop and returns the fighters read so far.
	 */
	final Vector loadFighters()
	{
		Vector unitVector = new Vector();
		
		try
		{			
			int size = this.reader.readInt();
			byte[] data = new byte[size];
			this.reader.read(data);
			
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(stream);
			// The header chunk holds only the count, so its stream is closed right after this
			// read.
			size = dataStream.readInt();            
            stream.close();
            dataStream.close();
            
            for (int i = 0; i < size; i++)
            {
            	this.refresh();
            	int dataSize = this.reader.readInt();
                byte[] unitData = new byte[dataSize];
                this.reader.read(unitData);
                // A chunk that readFighter cannot parse is still added, as null.
                Fighter unit = this.readFighter(unitData);                
                unitVector.addElement(unit);
            }
		}
		catch (Exception e) {}

		return unitVector;
	}

	/**
	 * Rebuilds one fighter from a chunk in the field order of writeFighter, returning null if any
	 * read fails. The equipment and skillIds loops read as many entries as the new Fighter's
	 * arrays hold, so those lengths must match the ones used when saving.
	 */
	private Fighter readFighter(byte[] data)
	{
		try
		{
			Fighter unit = null;
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(stream);			
			unit = new Fighter(this.game, 5);
			unit.name = dataStream.readUTF();			
			unit.ready = dataStream.readBoolean();
			unit.level = dataStream.readInt();
			unit.flipped = dataStream.readBoolean();
			unit.templateIndex = dataStream.readInt();
			// the constructor took the weapon slot from template 5
			unit.slotTypes[0] = Fighter.getWeaponType(unit.templateIndex);
			unit.hp = dataStream.readInt();
			unit.baseHp = dataStream.readInt();
			unit.maxHp = dataStream.readInt();
			unit.attack = dataStream.readInt();
			unit.baseAttack = dataStream.readInt();
			unit.innerAttack = dataStream.readInt();
			unit.innerDefense = dataStream.readInt();
			unit.defense = dataStream.readInt();
			unit.baseDefense = dataStream.readInt();
			unit.accuracy = dataStream.readInt();
			unit.expReward = dataStream.readInt();
			unit.goldReward = dataStream.readInt();
			unit.energy = dataStream.readInt();
			unit.maxEnergy = dataStream.readInt();
			unit.baseEnergy = dataStream.readInt();
			unit.exp = dataStream.readInt();
			unit.nextExp = dataStream.readInt();
			unit.alive = dataStream.readBoolean();
			unit.skillCount = dataStream.readInt();
			// Cost, attributes and basePoints are stored with each fighter but restored into the
			// shared template entry, so when two saved fighters use one template, the one loaded
			// later sets the values.
			Fighter.templates[unit.templateIndex].cost = dataStream.readInt();
			
			int[][] learnedSkills = new int[10][4];
			for (int i = 0; i < 10; i++)
			{
				for (int j = 0; j < 4; j++)
				{
					learnedSkills[i][j] = dataStream.readInt();
				}
			}
			
			int[] attributes = new int[6];
			for (int i = 0; i < attributes.length; i++)
			{
				attributes[i] = dataStream.readInt();
			}
			
			Fighter.templates[unit.templateIndex].attributes = attributes;
			
			int[] resistances = new int[6];
			for (int i = 0; i < resistances.length; i++)
			{
				resistances[i] = dataStream.readInt();
			}
			
			Fighter.templates[unit.templateIndex].basePoints = resistances;			
			unit.learnedSkills = learnedSkills;
			
			boolean[] toggles = new boolean[2];
			for (int i = 0; i < toggles.length; i++)
			{
				toggles[i] = dataStream.readBoolean();
			}
			unit.toggles = toggles;
									
			// A marker of -1 stands for an empty slot
			for (int i = 0; i < unit.equipment.length; i++)
			{
				int marker = dataStream.readInt();
				// Any marker other than -1 is taken as a filled slot, followed by item id,
				// durability, attachment count and the attachment ids.
				if (marker != -1)
				{
					int itemId = dataStream.readInt();
					int durability = dataStream.readInt();
					int attachmentCount = dataStream.readInt();					
					ItemCache item = new ItemCache(this.game, itemId, durability);
					for (int k = 0; k < attachmentCount; k++)
					{
						int attachmentId = dataStream.readInt();
						// Only attachment ids are saved, so each attachment is rebuilt fresh
						// through createItem.
						ItemCache attachment = this.game.createItem(attachmentId);
						item.attachments.addElement(attachment);
					}
					
					unit.equipment[i] = item;
				}
			}
			
			for (int i = 0; i < unit.skillIds.length; i++)
			{
				unit.skillIds[i] = dataStream.readInt();
			}
			
            stream.close();
            dataStream.close();
            return unit;
		}
		catch (Exception e) {}
		return null;
	}

	/**
	 * When repaintEnabled is set, asks for a repaint and then uses serviceRepaints to block until
	 * it has been painted, so progress shows during a long save or load.
	 */
	final void refresh()
	{
		if (this.repaintEnabled)
		{
            GameScreen.canvas.repaint();
            GameScreen.canvas.serviceRepaints();
		}
	}
	
	/**
	 * Parses one item-cache chunk: id, uses left, row offset, attachment count and attachment ids.
	 * It returns null on a read error.
	 */
	private ItemCache readItemCache(byte[] data)
	{
		try
		{
			ItemCache item = null;
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(stream);			
			int itemId = dataStream.readInt();
			int durability = dataStream.readInt();
			int rowOffset = dataStream.readInt();
			int attachmentCount = dataStream.readInt();
			item = new ItemCache(this.game, itemId, durability);
			item.attachments = new Vector();
			for (int i = 0; i < attachmentCount; i++)
			{
				int attachmentId = dataStream.readInt();
				ItemCache attachment = this.game.createItem(attachmentId);
				item.attachments.addElement(attachment);
			}
			
			// Durability goes to the constructor and is also assigned to usesLeft directly, so the
			// saved value is kept whatever the constructor does with it.
			item.usesLeft = durability;
			item.rowOffset = rowOffset;
            stream.close();
            dataStream.close();
            return item;
		}
		catch (Exception e){}
		
		return null;
	}
	
	/**
	 * Reads one item-cache list written by writeItemCacheList: a count chunk, then one chunk per
	 * item. The caller runs it once per inventory group, in group order. Items that fail to parse
	 * are added as null.
	 */
	final Vector loadItemCaches()
	{
		Vector items = new Vector();
		
		try
		{			
			int size = this.reader.readInt();
			byte[] data = new byte[size];
			this.reader.read(data);
			
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(stream);
			size = dataStream.readInt();            
            stream.close();
            dataStream.close();
            
            for (int i = 0; i < size; i++)
            {
            	int dataSize = this.reader.readInt();
                byte[] itemData = new byte[dataSize];
                this.reader.read(itemData);
                ItemCache item = this.readItemCache(itemData);
                items.addElement(item);
            }
		}
		catch (Exception e) {}

		return items;
	}
	
	/**
	 * Reads a slot list written by writeSlotList. true appends to mainQuests and false to
	 * storyQuests, and it must match the flag used when saving, because save writes the true list
	 * first.
	 */
	final void loadSlots(boolean forItems)
	{
		try
		{			
			int size = this.reader.readInt();
			byte[] data = new byte[size];
			this.reader.read(data);
			
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(stream);
			size = dataStream.readInt();                     
            this.refresh();     
            stream.close();
            dataStream.close();
            this.refresh();
            
            for (int i = 0; i < size; i++)
            {
            	this.refresh();
            	int dataSize = this.reader.readInt();
                byte[] slotData = new byte[dataSize];
                this.reader.read(slotData);
                Slot slot = this.readSlot(slotData);
                if (forItems)
                {
                	this.game.mainQuests.addElement(slot);
                }
                else
                {
                	this.game.storyQuests.addElement(slot);
                }
            }
		}
		catch (Exception e) {}
	}

	/**
	 * Slot chunk layout: int id, then the finished and completed booleans; it returns null on a
	 * read error.
	 */
	private Slot readSlot(byte[] data)
	{
		try
		{
			Slot slot = null;
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(stream);
			int id = dis.readInt();
			boolean unlocked = dis.readBoolean();
			boolean seen = dis.readBoolean();			
			slot = new Slot(this.game, id);
			slot.finished = unlocked;
			slot.completed = seen;			
            stream.close();
            dis.close();
			return slot;
		}
		catch (Exception e)
		{
		}
		
		return null;
	}
	
	/**
	 * Keeps the game screen, whose fields are saved and restored, and the app context, whose
	 * counters save resets and records.
	 */
	public SaveManager(GameScreen game, AppContext midlet)
	{
        this.input = null;
        this.reader = null;
        this.itemGroupCount = 0;
        this.repaintEnabled = false;
        this.game = game;
        this.canvas = midlet;
	}
	
	/**
	 * Appends one chunk for an item: id, usesLeft, rowOffset, attachment count and each
	 * attachment's id. Attachments keep nothing but their id.
	 */
	private void writeItemCache(ItemCache item) 
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(item.itemId);
			dos.writeInt(item.usesLeft);
			dos.writeInt(item.rowOffset);
			int size = item.attachments.size();
			dos.writeInt(size);
			
			for (int j = 0; j < size; j++)
			{				
				ItemCache attachment = (ItemCache)item.attachments.elementAt(j);
				dos.writeInt(attachment.itemId);
			}
			
			dos.flush();
            byte[] data = bos.toByteArray();
            bos.close();
            dos.close();
            this.records.addElement(data);
		}
		catch (Exception e) {}
	}

	/**
	 * Appends a count chunk and then one chunk per fighter. For example, three fighters give four
	 * chunks. A null vector still writes a count of 0, so loadFighters finds the header it
	 * expects.
	 */
	private void writeFighterList(Vector v) 
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			this.refresh();
			if (v == null) 
	        {
	            dos.writeInt(0);
	            byte[] data = bos.toByteArray();
	            this.records.addElement(data);
	            bos.close();
	            dos.close();
	        }
	        else
	        {
	            int size = v.size();
	            dos.writeInt(size);
	            byte[] data = bos.toByteArray();
	            this.records.addElement(data);
	            bos.close();
	            dos.close();

	            for (int i = 0; i < size; i++)
	            {
		    		this.refresh();
	                this.writeFighter((Fighter)v.elementAt(i));
	            }
	        }
		}
		catch (Exception e){}
	}

	/**
	 * Appends one chunk per fighter in the exact order readFighter reads it. A new field must be
	 * added at the same position on both sides.
	 */
	private void writeFighter(Fighter unit) 
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(unit.name);
			dos.writeBoolean(unit.ready);
			dos.writeInt(unit.level);
			dos.writeBoolean(unit.flipped);
			dos.writeInt(unit.templateIndex);			
			dos.writeInt(unit.hp);
			dos.writeInt(unit.baseHp);
			dos.writeInt(unit.maxHp);
			dos.writeInt(unit.attack);
			dos.writeInt(unit.baseAttack);
			dos.writeInt(unit.innerAttack);
			dos.writeInt(unit.innerDefense);
			dos.writeInt(unit.defense);
			dos.writeInt(unit.baseDefense);
			dos.writeInt(unit.accuracy);
			dos.writeInt(unit.expReward);
			dos.writeInt(unit.goldReward);
			dos.writeInt(unit.energy);
			dos.writeInt(unit.maxEnergy);
			dos.writeInt(unit.baseEnergy);
			dos.writeInt(unit.exp);
			dos.writeInt(unit.nextExp);
			dos.writeBoolean(unit.alive);			
			dos.writeInt(unit.skillCount);
			// This and the attribute and basePoints loops write from the shared template, which is
			// why readFighter writes them back there.
			dos.writeInt(Fighter.templates[unit.templateIndex].cost);
			
			for (int i = 0; i < 10; i++)
			{
				for (int j = 0; j < 4; j++)
				{
					dos.writeInt(unit.learnedSkills[i][j]);
				}
			}
			
			for (int i = 0; i < 6; i++)
			{
				dos.writeInt(Fighter.templates[unit.templateIndex].attributes[i]);
			}
			
			for (int i = 0; i < 6; i++)
			{
				dos.writeInt(Fighter.templates[unit.templateIndex].basePoints[i]);
			}
			
			for (int i = 0; i < unit.toggles.length; i++)
			{
				dos.writeBoolean(unit.toggles[i]);
			}
			
			// Empty slots are written as -1
			for (int i = 0; i < unit.equipment.length; i++)
			{
				if (unit.equipment[i] != null)
				{
					// A filled slot is marked 1; the reader only checks for -1.
					dos.writeInt(1);
					dos.writeInt(unit.equipment[i].itemId);
					dos.writeInt(unit.equipment[i].usesLeft);
					
					int size = unit.equipment[i].attachments.size();
					dos.writeInt(size);					
					for (int j = 0; j < size; j++)
					{
						ItemCache item = ((ItemCache)unit.equipment[i].attachments.elementAt(j));
						dos.writeInt(item.itemId);						
					}
				}				
				else
				{
					dos.writeInt(-1);
				}
			}
			
			for (int i = 0; i < unit.skillIds.length; i++)
			{
				dos.writeInt(unit.skillIds[i]);
			}

			
			dos.flush();
	        byte[] data = bos.toByteArray();
	        bos.close();
	        dos.close();
	        this.records.addElement(data);
		}
		catch (Exception e){}
	}

	/**
	 * Same layout as writeFighterList, for item caches: a count chunk, or 0 for null, then one
	 * chunk per item.
	 */
	private void writeItemCacheList(Vector v) 
	{
		try
		{
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			if (v == null) 
	        {
	            dataOutputStream.writeInt(0);
	            byte[] data = byteArrayOutputStream.toByteArray();
	            this.records.addElement(data);
	            byteArrayOutputStream.close();
	            dataOutputStream.close();
	        }
	        else
	        {
	            int size = v.size();            
	            dataOutputStream.writeInt(size);
	            
	            byte[] data = byteArrayOutputStream.toByteArray();
	            this.records.addElement(data);
	            byteArrayOutputStream.close();
	            dataOutputStream.close();
	            			
	            for (int i = 0; i < size; i++)
	            {
	                this.writeItemCache((ItemCache)v.elementAt(i));
	            }
	        }
		}
		catch (Exception e){}		
	}

	/**
	 * Writes the whole game to the current save slot and returns true on success. It also rewrites
	 * the score store and the save-name list. Nothing is written during a battle, which the next
	 * check detects. An exception from the store calls hides the loading screen and returns false.
	 */
	final boolean save(boolean showProgress) 
	{		
		// Refuses to save while battleEnemies holds any entry or lastUnit is set.
		if (this.game != null && (this.game.battleEnemies != null && this.game.battleEnemies.size() > 0 || this.game.lastUnit != null))
		{
			return false;
		}
		
		try
		{
			this.canvas.killCount = 0;
			this.canvas.turnCount = 0;
			this.canvas.goldCount = 0;
			this.canvas.deathCount = 0;
			// showProgress chooses between a visible save into the current slot and a quiet save
			// that always goes to slot 2.
			this.repaintEnabled = showProgress;
			if (showProgress)
			{
				GameScreen.showLoading(false);
				GameScreen.afterLoadingAction = 0;
			}
			else 
			{
				// The quiet save renames slot 2 using the map name, date text and current time.
				GameScreen.saveSlot = 2;
				GameScreen.saveNames[2] = new StringBuffer("存档三:nb").append(this.game.mapName).append("en  ").append(GameScreen.getDateText()).append("  ").append(GameScreen.currentTime()).toString();
			}			
			
			// The old store is deleted first so the new one holds exactly one record; a missing
			// store is not an error.
			try { RecordStore.deleteRecordStore(new StringBuffer(String.valueOf(AppContext.storePrefix)).append("Game").append(GameScreen.saveSlot).toString()); } catch (RecordStoreNotFoundException e) {}
			RecordStore saveStore = RecordStore.openRecordStore(new StringBuffer(String.valueOf(AppContext.storePrefix)).append("Game").append(GameScreen.saveSlot).toString(), true);
			this.records = new Vector();
			
			// The write order here sets the read order: state, the true slot list, the false slot
			// list, one item list per inventory group, allUnits, then reserveMembers.
			this.refresh();
			this.writeState();
			
			this.writeSlotList(true);
			
			this.writeSlotList(false);
			
			this.refresh();
			
			for (int j = 0; j < GameScreen.inventoryGroups.length; j++)
			{
				this.writeItemCacheList(GameScreen.inventoryGroups[j]);
				this.refresh();
			}
			
			this.writeFighterList(this.game.allUnits);
			this.writeFighterList(this.game.reserveMembers);
			
			int size = this.records.size();
		    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    
		    this.refresh();
		    
            // Each chunk goes out as a 4-byte length and then its bytes. For example, a 12-byte
            // chunk takes 16 bytes, which is how the loaders find chunk boundaries.
            for (int i = 0; i < size; i++)
            {
            	this.refresh();
                byte[] data = (byte[])this.records.elementAt(i);
                dataOutputStream.writeInt(data.length);
                dataOutputStream.write(data);
            }
            
            // Clears the queue so the chunks are not held after the record is stored.
            this.records.removeAllElements();
            byte[] saveBytes = byteArrayOutputStream.toByteArray();
            saveStore.addRecord(saveBytes, 0, saveBytes.length);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            saveStore.closeRecordStore();
            
            try 
            {           	
            	// A separate store, named score followed by the prefix, is recreated with one
            	// record holding the four AppContext counters. A failure here is ignored and does
            	// not fail the save.
            	try { RecordStore.deleteRecordStore(new StringBuffer("score").append(AppContext.storePrefix).toString()); } catch (RecordStoreNotFoundException e) {}
            	RecordStore scoreStore = RecordStore.openRecordStore(new StringBuffer("score").append(AppContext.storePrefix).toString(), true);
            	
            	ByteArrayOutputStream scoreStream = new ByteArrayOutputStream();
            	DataOutputStream scoreData = new DataOutputStream(scoreStream);
            	
            	// DataOutputStream.write(int) stores one byte, the low eight bits of each counter.
            	scoreData.write(this.canvas.killCount);
            	scoreData.write(this.canvas.turnCount);
            	scoreData.write(this.canvas.goldCount);
            	scoreData.write(this.canvas.deathCount);
            	
            	this.refresh();
            	
            	byte[] scoreBytes = scoreStream.toByteArray();
            	scoreStore.addRecord(scoreBytes, 0, scoreBytes.length);
            	scoreData.close();
            	scoreStream.close();
            	scoreStore.closeRecordStore();
            } catch (Exception e) {}
            
            this.refresh();
			// Runs after the game record is stored, so a renamed slot 2 is saved with its new
			// name.
			saveNames();
			GameScreen.hideLoading();
			GameScreen.keyQueue.removeAllElements();
			return true;
		}
		catch (Exception e)
		{
			GameScreen.hideLoading();
			return false;
		}
	}
	
	/**
	 * Recreates the save-name store with one record holding every saveNames entry as UTF strings
	 * in array order. Errors are printed and not reported to the caller.
	 */
	private static void saveNames()
	{
		try
		{
            try { RecordStore.deleteRecordStore(new StringBuffer(String.valueOf(AppContext.storePrefix)).append("save").toString()); } catch (RecordStoreNotFoundException e) {}
            RecordStore saveStore = null;
            saveStore = RecordStore.openRecordStore(new StringBuffer(String.valueOf(AppContext.storePrefix)).append("save").toString(), true);            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            for (byte i = 0; i < GameScreen.saveNames.length; i++)
            {
            	dos.writeUTF(GameScreen.saveNames[i]);
            }
            
            byte[] data = bos.toByteArray();
            saveStore.addRecord(data, 0, data.length);
            dos.close();
            bos.close();
            saveStore.closeRecordStore();
		}
		catch (Exception e){System.out.println(e.toString());}
	}
	
	/**
	 * true writes mainQuests and false writes storyQuests. Each list is a count chunk, with 0 for
	 * null, followed by one chunk per slot: id, finished, completed. A slot whose write fails is
	 * skipped, which leaves that list shorter than its count.
	 */
	private void writeSlotList(boolean forItems) 
	{
		try
		{
			Vector slotList = null;
			this.refresh();
			if (forItems)
			{
				slotList = this.game.mainQuests;
			}
			else
			{
				slotList = this.game.storyQuests;
			}
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			this.refresh();
			if (slotList == null) 
	        {
	            dos.writeInt(0);
	            byte[] data = bos.toByteArray();
	            this.records.addElement(data);
	            bos.close();
	            dos.close();
	        }
	        else
	        {
	        	this.refresh();
	            int size = slotList.size();
	            dos.writeInt(size);
	            byte[] listData = bos.toByteArray();
	            this.records.addElement(listData);
	            bos.close();
	            dos.close();
	            
	            this.refresh();
	            for (int i = 0; i < size; i++)
	            {
	            	Slot slot = (Slot)slotList.elementAt(i);
	            	try
	    			{
	    				ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    				DataOutputStream slotOut = new DataOutputStream(stream);
	    				slotOut.writeInt(slot.id);    				
	    		        slotOut.writeBoolean(slot.finished);
	    		        slotOut.writeBoolean(slot.completed);
	    		        this.refresh();
	    		        slotOut.flush();
	    	            byte[] slotData = stream.toByteArray();
	    	            stream.close();
	    	            slotOut.close();
	    	            this.records.addElement(slotData);
	    			}
		    		catch (Exception e) {}
	            }
	        }
		}
		catch (Exception e) {}
	}
	
	/**
	 * Builds the single state chunk that loadState reads field for field. Adding, removing or
	 * reordering any write here needs the same change in loadState.
	 */
	private void writeState()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for (int i = 0; i < GameScreen.counters.length; i++)
			{
				dos.writeInt(GameScreen.counters[i]);
			}

            dos.writeInt(GameScreen.rewardClaimStatus[0]);
            dos.writeInt(GameScreen.rewardClaimStatus[1]);
            dos.writeInt(GameScreen.rewardClaimStatus[2]);
            dos.writeInt(GameScreen.rewardClaimStatus[3]);
            dos.writeInt(GameScreen.rewardClaimStatus[4]);

            dos.writeInt(GameScreen.playthroughCount);

            dos.writeInt(this.game.hudZ);
            dos.writeInt(GameScreen.overlayMode);

            dos.writeInt(this.game.chosenOption);
            dos.writeInt(GameScreen.expMultiplier);
            // Only one byte is kept for volume, matching readByte in loadState.
            dos.writeByte(GameScreen.volume);

            dos.writeBoolean(this.game.menuKeyEnabled);
            dos.writeInt(GameScreen.goldMultiplier);
            // Narrowed to int, so loadState gets back only the int value.
            dos.writeInt((int)GameScreen.moveSpeedFactor);
            dos.writeLong(GameScreen.money);
            dos.writeBoolean(this.game.followersVisible);
            dos.writeInt(GameScreen.reputation);
            dos.writeBoolean(this.game.cancelPending);
            dos.writeBoolean(this.game.confirmPending);
            
            for (int i = 0; i < GameScreen.flags.length; i++)
            {
            	dos.writeBoolean(GameScreen.flags[i]);
            }

            dos.writeBoolean(GameScreen.keylessChests);
            dos.writeInt(this.game.followerIndex);
            dos.writeInt(this.game.currentGroup);
            
            // Only the number of inventory groups goes here; loadState reads it into
            // itemGroupCount.
            dos.writeInt(GameScreen.inventoryGroups.length);

            dos.writeInt(this.game.initPlace);
			dos.writeInt(GameScreen.alignX(this.game.posX));
			dos.writeInt(GameScreen.alignY(this.game.posY));
            dos.writeInt(GameScreen.hero.savedFacing);
            
            // Followers are stored as object id and position, three ints each, after the hero's
            // facing.
            int size = this.game.followers.size();
            dos.writeInt(size);
            for (int i = 0; i < size; i++)
            {
            	Actor2 follower = (Actor2)this.game.followers.elementAt(i);
            	dos.writeInt(follower.objectId);
            	dos.writeInt(follower.posX);
            	dos.writeInt(follower.posY);
            }
            
            for (int i = 0; i < this.game.seenFlags.length; i++)
            {
            	dos.writeInt(this.game.seenFlags[i]);
            }
            
            dos.writeUTF(this.game.markedIds);
            
            size = this.game.hiddenObjectIds.size();
            dos.writeInt(size);
            for (int i = 0; i < size; i++)
            {
            	dos.writeUTF((String)this.game.hiddenObjectIds.elementAt(i));
            }
            
            size = this.game.objectPositions.size();
            dos.writeInt(size);
            for (int i = 0; i < size; i++)
            {
            	dos.writeUTF((String)this.game.objectPositions.elementAt(i));
            }
            
            size = this.game.hiddenInGroup.size();
            dos.writeInt(size);
            for (int i = 0; i < size; i++)
            {
            	dos.writeUTF((String)this.game.hiddenInGroup.elementAt(i));
            }
            
            size = this.game.openedChestIds.size();
            dos.writeInt(size);
            for (int i = 0; i < size; i++)
            {
            	dos.writeUTF((String)this.game.openedChestIds.elementAt(i));
            }
            
            byte[] data = bos.toByteArray();
            bos.close();
            dos.close();
            this.records.addElement(data);
		}
		catch (Exception e) {}
	}
}
