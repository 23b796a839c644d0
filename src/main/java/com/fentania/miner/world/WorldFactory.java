/*
 * Reads and writes worlds and levels as XML files under SAVE_PATH through libGDX local file
 * handles, and runs those jobs on one background thread. A Saveable produces a Parameters
 * snapshot, which WorldParameters and LevelParameters turn into files and back. The factory
 * methods wrap these to build GameWorld and Level objects. The task classes call the factory
 * methods on the worker thread and report through BaseAsyncTask.finish, which delivers the outcome
 * to onPostExecute on the render thread. The factory and LevelParameters are both singletons
 * created on first request.
 */
package com.fentania.miner.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.fentania.miner.item.EquipmentManager;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemType;
import com.fentania.miner.util.BaseAsyncTask;
import com.fentania.miner.world.level.Level;

import java.io.IOException;

public class WorldFactory implements Disposable {
	
	/**
	 * Relative to the libGDX local storage root; each world gets a directory named after it, with
	 * one subdirectory per level.
	 */
	public static final String SAVE_PATH = "bin/data/worlds/";
	public static final String WORLD_NAME_NORMAL = "mode_normal";
	public static final String WORLD_NAME_CHALLENGE = "mode_challenege";
	
	public static class WorldFactoryException extends Exception {

		private static final long serialVersionUID = 1L;
		
		public WorldFactoryException() {
			super();
		}

		public WorldFactoryException(String message, Throwable cause, boolean enableSuppression,
				boolean writableStackTrace) {
			super(message, cause, enableSuppression, writableStackTrace);
		}

		public WorldFactoryException(String message, Throwable cause) {
			super(message, cause);
		}

		public WorldFactoryException(String message) {
			super(message);
		}

		public WorldFactoryException(Throwable cause) {
			super(cause);
		}
	}
	
	public interface Saveable<P extends Parameters> {
		public P createParameters();
	}
	
	/**
	 * version is written into every file and replaced by the file's value on load.
	 */
	public static abstract class Parameters {
		public String version = "a1.0.0";
		
		/**
		 * Each subclass decides which positional parts it expects in data.
		 */
		public abstract String getPath(Object... data);
	}
	
	public static class WorldParameters extends Parameters {
		public String name;
		public int statMoney, statFuel, statCargo, statRepair, statScore;
		/**
		 * -1 means no saved position, and GameWorld.setLevel then chooses a spawn tile.
		 */
		public int playerX = -1, playerY = -1;
		/**
		 * GameWorld treats null here as a fresh world.
		 */
		public EquipmentManager equipmentManager;
		public float playTime = 0f;
		public boolean hasLost;
		
		/**
		 * Static, so it writes the snapshot passed in rather than any receiver.
		 */
		public static void save(WorldParameters wP) {
			// A lost world is not saved; its whole directory, level subdirectories included, is
			// deleted instead.
			if(!wP.hasLost) {
				// Same path as getPath(name), e.g. mode_normal gives
				// bin/data/worlds/mode_normal/mode_normal.mmw; writer(false) replaces any existing
				// file.
				FileHandle file = Gdx.files.local(SAVE_PATH + wP.name + "/" + wP.name + ".mmw");
				XmlWriter writer = new XmlWriter(file.writer(false));
				try {
					writer.element("world");
					writer.attribute("version", wP.version);
					writer.attribute("name", wP.name);
					writer.attribute("play_time", wP.playTime);
					// player stays open so the five lists below become its children; the pop after
					// them closes player.
					writer.element("player");
					writer.attribute("score", wP.statScore);
					writer.attribute("money", wP.statMoney);
					writer.attribute("repair", wP.statRepair);
					writer.attribute("fuel", wP.statFuel);
					writer.attribute("player_x", wP.playerX);
					writer.attribute("player_y", wP.playerY);
					
					writer.element("gadgets");
					// Item lists are written as comma-separated id:count pairs built by
					// saveItemsFromIntMap.
					ObjectIntMap<Item> gadgets = wP.equipmentManager.getGadgets();
					String gadgetText = saveItemsFromIntMap(gadgets);
					writer.text(gadgetText);
					writer.pop();
					
					writer.element("items");
					ObjectIntMap<Item> items = wP.equipmentManager.getItems();
					String itemText = saveItemsFromIntMap(items);
					writer.text(itemText);
					writer.pop();
					
					writer.element("equipment");
					ObjectIntMap<Item> equipment = wP.equipmentManager.getEquipment();
					String equipmentText = saveItemsFromIntMap(equipment);
					writer.text(equipmentText);
					writer.pop();
					
					writer.element("equipped");
					ObjectMap<ItemType, Item> equipped = wP.equipmentManager.getEquippedItems();
					ObjectMap.Entries<ItemType, Item> equippedItems = equipped.entries();
					StringBuilder equippedBuilder = new StringBuilder();
					for(ObjectMap.Entry<ItemType, Item> entry : equippedItems) {
						ItemType type = entry.key;
						Item item = entry.value;
						// Each entry is typeId:itemId, the pair loadEquippedIntoObjectMap splits;
						// the trailing comma is trimmed below.
						equippedBuilder.append(type.getId() + ":" + item.getId() + ",");
					}
					// The length check keeps an empty map as empty text.
					if(equippedBuilder.length() > 0) {
						equippedBuilder.deleteCharAt(equippedBuilder.length() - 1);
					}
					String equippedText = equippedBuilder.toString();
					writer.text(equippedText);
					writer.pop();
					
					writer.element("artifacts");
					boolean[] artifacts = wP.equipmentManager.getArtifacts();
					StringBuilder artifactsBuilder = new StringBuilder();
					// One digit per slot in array order, so position i in the text is artifact i
					// on load; e.g. {true, false, true} writes 1,0,1.
					for(boolean b : artifacts) {
						artifactsBuilder.append((b ? "1" : "0") + ",");
					}
					artifactsBuilder.deleteCharAt(artifactsBuilder.length() - 1);
					String artifactText = artifactsBuilder.toString();
					writer.text(artifactText);
					writer.pop();
					
					writer.pop();
					// close ends the still-open world element and flushes; the finally closes
					// again so the stream is also released when an IOException skips this line.
					writer.close();
				} catch (IOException e) {
					// Write errors are printed and not rethrown, so saveWorld and the save tasks
					// still finish normally.
					e.printStackTrace();
				} finally {
					StreamUtils.closeQuietly(writer);
				}
			} else {
				FileHandle worldDirectory = Gdx.files.local(SAVE_PATH + wP.name);
				worldDirectory.deleteDirectory();
			}
		}
		
		/**
		 * Returns null when no file exists for the name; after a SerializationException it prints
		 * the error and returns the partly filled parameters.
		 */
		public static WorldParameters load(String name) {
			WorldParameters wP = new WorldParameters();
			// getPath is an instance method, so the new object is used to build the path from the
			// name.
			FileHandle file = Gdx.files.local(wP.getPath(name));
			if(file.exists()) {
				XmlReader reader = new XmlReader();
				try {
					XmlReader.Element root = reader.parse(file);
					wP.version = root.getAttribute("version");
					wP.name = root.getAttribute("name");
					wP.playTime = root.getFloat("play_time");
					// Set before the lists are read, so a loaded world is not treated as fresh
					// even when later parsing fails.
					wP.equipmentManager = new EquipmentManager();
					XmlReader.Element player = root.getChildByName("player");
					wP.statScore = Integer.parseInt(player.getAttribute("score"));
					wP.statMoney = Integer.parseInt(player.getAttribute("money"));
					wP.statRepair = Integer.parseInt(player.getAttribute("repair"));
					wP.statFuel = Integer.parseInt(player.getAttribute("fuel"));
					wP.playerX = Integer.parseInt(player.getAttribute("player_x"));
					wP.playerY = Integer.parseInt(player.getAttribute("player_y"));
					
					XmlReader.Element gadgets = player.getChildByName("gadgets");
					String gadgetsText = gadgets.getText();
					// getText gives null for an element with no text, and the check then leaves
					// that map empty.
					if(gadgetsText != null) {
						loadItemsIntoIntMap(gadgetsText, wP.equipmentManager.getGadgets());
					}
					
					XmlReader.Element items = player.getChildByName("items");
					String itemsText = items.getText();
					if(itemsText != null) {
						loadItemsIntoIntMap(itemsText, wP.equipmentManager.getItems());
					}
					
					XmlReader.Element equipment = player.getChildByName("equipment");
					String equipmentText = equipment.getText();
					if(equipmentText != null) {
						loadItemsIntoIntMap(equipmentText, wP.equipmentManager.getEquipment());
					}
					
					XmlReader.Element equipped = player.getChildByName("equipped");
					// Artifacts text is not checked for null before parsing; it always holds one
					// entry per artifact.
					String equippedText = equipped.getText();
					if(equippedText != null) {
						loadEquippedIntoObjectMap(equippedText, wP.equipmentManager.getEquippedItems());
					}
					
					XmlReader.Element artifacts = player.getChildByName("artifacts");
					String artifactsText = artifacts.getText();
					loadArtifactsIntoBooleanArray(artifactsText, wP.equipmentManager.getArtifacts());
				} catch (com.badlogic.gdx.utils.SerializationException e) {
					e.printStackTrace();
				}
				System.out.println("Items: " + wP.equipmentManager.getItems());
				System.out.println("Equipment: " + wP.equipmentManager.getEquipment());
			} else {
				wP = null;
			}
			return wP;
		}
		
		/**
		 * Entries with a count of zero or less are dropped, so they are absent after a reload;
		 * e.g. {4:2, 7:0, 9:1} gives 4:2,9:1 in map iteration order.
		 */
		private static String saveItemsFromIntMap(ObjectIntMap<Item> items) {
			ObjectIntMap.Entries<Item> itemEntries = items.entries();
			StringBuilder itemsBuilder = new StringBuilder();
			for(ObjectIntMap.Entry<Item> entry : itemEntries) {
				Item item = entry.key;
				int count = entry.value;
				if(count > 0) {
					itemsBuilder.append(item.getId() + ":" + count + ",");
				}
			}
			if(itemsBuilder.length() > 0) {
				itemsBuilder.deleteCharAt(itemsBuilder.length() - 1);
			}
			
			return itemsBuilder.toString();
		}
		
		/**
		 * Each id indexes Item.ITEMS and the count is stored unchanged; put replaces any count
		 * already held for that item.
		 */
		private static void loadItemsIntoIntMap(String itemsString, ObjectIntMap<Item> map) {
			String[] itemsArray = itemsString.split(",");
			for(String s : itemsArray) {
				String[] itemDataString = s.split(":");
				int itemId = Integer.parseInt(itemDataString[0]);
				int itemAmount = Integer.parseInt(itemDataString[1]);
				map.put(Item.ITEMS.get(itemId), itemAmount);
				System.out.println("Loaded: " + Item.ITEMS.get(itemId) + " of count " + itemAmount + " into " + map);
			}
		}
		
		/**
		 * The first number indexes ItemType.EQUIPPABLE and the second Item.ITEMS; e.g. 0:12 puts
		 * item 12 under the type at EQUIPPABLE[0].
		 */
		private static void loadEquippedIntoObjectMap(String equippedString, ObjectMap<ItemType, Item> map) {
			String[] equippedArray = equippedString.split(",");
			for(String s : equippedArray) {
				String[] equippedItemDataString = s.split(":");
				int itemTypeId = Integer.parseInt(equippedItemDataString[0]);
				int itemId = Integer.parseInt(equippedItemDataString[1]);
				map.put(ItemType.EQUIPPABLE[itemTypeId], Item.ITEMS.get(itemId));
			}
		}
		
		/**
		 * Fills the manager's array in place; slots beyond the entries in the text keep their
		 * current values.
		 */
		private static void loadArtifactsIntoBooleanArray(String artifactsString, boolean[] array) {
			String[] artifactsData = artifactsString.split(",");
			for(int i = 0; i < artifactsData.length; i++) {
				int artifactData = Integer.parseInt(artifactsData[i]);
				array[i] = artifactData == 1;
			}
		}

		@Override
		public String getPath(Object... data) {
			// data[0] is the world name, used for both the directory and the file name.
			return SAVE_PATH + data[0] + "/" + data[0] + ".mmw";
		}
		
	}
	
	public static class LevelParameters extends Parameters {
		public int width, height;
		/**
		 * Indexed [y][x], rows first, matching how saveTiles and loadTiles walk it.
		 */
		public byte[][] tiles;
		public int id;
		public int type;
		
		/**
		 * Reached through the singleton; the path comes from the world's name and lP.id, not from
		 * the receiver's own fields.
		 */
		public void save(GameWorld world, LevelParameters lP) {
			FileHandle file = Gdx.files.local(getPath(world.getName(), lP.id));
			XmlWriter writer = new XmlWriter(file.writer(false));
			try {
				writer.element("level");
				writer.attribute("version", lP.version);
				writer.attribute("id", lP.id);
				writer.attribute("type", lP.type);
				writer.attribute("width", lP.width);
				writer.attribute("height", lP.height);
				writer.element("tiles");
				writer.text(saveTiles(lP.tiles));
				writer.pop();
				// Same close-then-closeQuietly pattern as the world save; IO errors are printed
				// and swallowed.
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(writer);
			}
		}
		
		/**
		 * Never returns null; a SerializationException is printed and the partly filled object is
		 * returned.
		 */
		public LevelParameters load(GameWorld world, int levelId) {
			FileHandle file = Gdx.files.local(getPath(world.getName(), levelId));
			XmlReader reader = new XmlReader();
			LevelParameters lP = new LevelParameters();
			try {
				XmlReader.Element root = reader.parse(file);
				lP.version = root.getAttribute("version");
				lP.id = Integer.parseInt(root.getAttribute("id"));
				// A file without a type attribute loads as type 0.
				lP.type = root.getIntAttribute("type", 0);
				lP.width = Integer.parseInt(root.getAttribute("width"));
				lP.height = Integer.parseInt(root.getAttribute("height"));
				XmlReader.Element tiles = root.getChildByName("tiles");
				lP.tiles = loadTiles(tiles.getText(), lP.width, lP.height);
			} catch (com.badlogic.gdx.utils.SerializationException e) {
				e.printStackTrace();
			}
			return lP;
		}
		
		/**
		 * Row-major with a comma after every value, trailing one included; e.g. [[1,2],[3,4]]
		 * gives 1,2,3,4, and this matches the order loadTiles expects.
		 */
		public String saveTiles(byte[][] tiles) {
			StringBuilder sB = new StringBuilder();
			for(int y = 0; y < tiles.length; y++) {
				for(int x = 0; x < tiles[y].length; x++) {
					sB.append(tiles[y][x]);
					sB.append(",");
				}
			}
			return sB.toString();
		}
		
		public byte[][] loadTiles(String text, int width, int height) {
			byte[][] bTiles = new byte[height][width];
			// Null text leaves every tile at 0.
			if(text != null) {
				// split drops the trailing empty piece, so a matching file yields exactly
				// width*height values.
				String[] sTiles = text.split(",");
				for(int y = 0; y < bTiles.length; y++) {
					for(int x = 0; x < bTiles[y].length; x++) {
						// Row-major index: with width 2, tile y 1, x 0 reads piece 2.
						bTiles[y][x] = Byte.parseByte(sTiles[y * width + x]);
					}
				}
			}
			
			return bTiles;
		}

		@Override
		public String getPath(Object... data) {
			// data[0] is the world name and data[1] the level id; e.g. mode_normal and 3 give
			// bin/data/worlds/mode_normal/3/3.mml.
			return SAVE_PATH + data[0] + "/" + data[1] + "/" + data[1] + ".mml";
		}
		
		private static LevelParameters instance;
		
		/**
		 * Shared instance through which the factory saves and loads levels, created on first call.
		 */
		public static LevelParameters getInstance() {
			if(instance == null) {
				instance = new LevelParameters();
			}
			return instance;
		}
	}
	
	/**
	 * Built with one thread, so submitted tasks run one at a time in submit order, and saves never
	 * overlap loads.
	 */
	private AsyncExecutor executor;
	
	public GameWorld createWorld(WorldParameters wP) {
		return new GameWorld(wP);
	}
	
	/**
	 * The AsyncResult is dropped, so the caller learns of a save only through the task's callback.
	 */
	public void saveWorldAsync(SaveWorldTask saveTask) {
		executor.submit(saveTask);
	}

	/**
	 * Synchronous; the save tasks and GameWorld.doSave call it on the worker thread.
	 */
	public void saveWorld(GameWorld world) {
		WorldParameters wP = world.createParameters();
		WorldParameters.save(wP);
	}
	
	public AsyncResult<GameWorld> loadWorldAsync(LoadWorldTask loadTask) {
		return executor.submit(loadTask);
	}
	
	public GameWorld loadWorld(String worldName) {
		WorldParameters wP = WorldParameters.load(worldName);
		// Null when no save file exists for the name.
		return wP != null ? new GameWorld(wP) : null;
	}
	
	public void saveLevelAsync(SaveLevelTask saveTask) {
		executor.submit(saveTask);
	}
	
	public void saveLevel(GameWorld world, Level level) {
		LevelParameters.getInstance().save(world, level.createParameters());
	}
	
	public AsyncResult<Level> loadLevelAsync(LoadLevelTask loadTask) {
		return executor.submit(loadTask);
	}
	
	public Level loadLevel(GameWorld world, int levelId) {
		LevelParameters lP = LevelParameters.getInstance().load(world, levelId);
		return lP != null ? Level.createLevel(world, lP) : null;
	}
	
	/**
	 * Used by GameWorld.doSave's inline task; it shares the same single thread as the other tasks.
	 */
	public <T> AsyncResult<T> submitAsyncTask(BaseAsyncTask<T> task) {
		return executor.submit(task);
	}
	
	public WorldFactory() {
		this.executor = new AsyncExecutor(1);
	}

	@Override
	public void dispose() {
		executor.dispose();
	}
	
	private static WorldFactory instance;
	
	public static WorldFactory getInstance() {
		if(instance == null) {
			instance = new WorldFactory();
		}
		return instance;
	}
	
	/**
	 * Abstract so the caller supplies onPostExecute, which receives the level, or null with
	 * success false.
	 */
	public static abstract class LoadLevelTask extends BaseAsyncTask<Level> {
		
		private GameWorld world;
		private int id;
		
		public LoadLevelTask(GameWorld world, int id) {
			this.world = world;
			this.id = id;
		}
		
		@Override
		public Level call() throws Exception {
			Level level = WorldFactory.getInstance().loadLevel(world, id);
			if(level == null) {
				// finish runs before the throw so the callback still fires on failure; the
				// exception then reaches the AsyncResult.
				finish(null, false);
				throw new WorldFactoryException("Error loading level: " + world.getName() + "/" + id + " - Not found");
			} else {
				finish(level, true);
			}
			return level;
		}
		
	}
	
	/**
	 * Its callback is empty, and finish is reached only when the save does not throw.
	 */
	public static class SaveLevelTask extends BaseAsyncTask<Void> {
		
		private GameWorld world;
		private Level level;
		
		public SaveLevelTask(GameWorld world, Level level) {
			this.world = world;
			this.level = level;
		}
		
		@Override
		public Void call() throws Exception {
			WorldFactory.getInstance().saveLevel(world, level);
			finish(null, true);
			return null;
		}
		
		@Override
		public void onPostExecute(Void result, boolean success) {}
	}
	
	/**
	 * Abstract so the caller supplies onPostExecute; the callback fires once, with the world on
	 * success or null on failure.
	 */
	public static abstract class LoadWorldTask extends BaseAsyncTask<GameWorld> {
		
		private String worldName;
		
		public LoadWorldTask(String worldName) {
			this.worldName = worldName;
		}
		
		@Override
		public GameWorld call() throws Exception {
			try {
				GameWorld world = WorldFactory.getInstance().loadWorld(worldName);
				if(world != null) {
					finish(world, true);
					return world;
				} else {
					// No save file: the callback reports failure, then control falls through to
					// the not-found exception below.
					finish(null, false);
				}
			} catch(Exception e) {
				// Any load error, such as a malformed number in the file, is logged and reported
				// as failure, then also surfaces as the not-found exception.
				e.printStackTrace();
				Gdx.app.log("blabla", e.toString());
				finish(null, false);
			}
			
			throw new WorldFactoryException("Error loading world: " + worldName + " - Not Found");
		}
	}
	
	/**
	 * Like SaveLevelTask, its callback is empty and finish runs only when the save does not throw.
	 */
	public static class SaveWorldTask extends BaseAsyncTask<Void> {
		
		private GameWorld world;
		
		public SaveWorldTask(GameWorld world) {
			this.world = world;
		}

		@Override
		public Void call() throws Exception {
			WorldFactory.getInstance().saveWorld(world);
			finish(null, true);
			return null;
		}
		
		@Override
		public void onPostExecute(Void result, boolean success) {}
		
	}

}
