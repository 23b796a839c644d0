/*
 * Base for tile-grid levels: it holds the tile ids, a random sprite variant per tile, and a
 * neighbour-connection value per tile, plus the list of game objects it ticks, spawns and
 * despawns. Both constructors fill tiles, then selections, then onCreate builds connections and
 * places the shops. Edits through setTile keep all three grids in step. Levels are saved as
 * LevelParameters and rebuilt by reflection from a registered type id.
 */
package com.fentania.miner.world.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.fentania.miner.Assets;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.WorldFactory.LevelParameters;
import com.fentania.miner.world.WorldFactory.Saveable;
import com.fentania.miner.world.entity.GameObject;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.entity.Shop;
import com.fentania.miner.world.entity.Shop.ShopType;

public abstract class Level implements Saveable<LevelParameters> {

	public static final Vector2 DEFAULT_GRAVITY = new Vector2(0f, -10f);
	
	public static final int SKY_HEIGHT = 64;
	public static final int GROUND_HEIGHT = 608;
	public static final int GROUND_WIDTH = 52;
	public static final int LEVEL_HEIGHT = 625;
	public static final int LEVEL_WIDTH = GROUND_WIDTH;
	public static final int BOSS_HEIGHT = 17;
	
	/**
	 * Used to convert between rows and depth in feet, for example row 10 is 120 feet.
	 */
	public static final int FEET_PER_UNIT = 12;
	
	/**
	 * Maps save ids to Level subclasses for createParameters and createLevel.
	 */
	private static IntMap<Class<? extends Level>> levelTypes = new IntMap<Class<? extends Level>>();
	
	static {
		registerLevelType(0, EarthLevel.class);
	}
	
	protected GameWorld world;
	
	protected int id;
	protected int width;
	protected int height;
	/**
	 * Indexed [y][x]; a value of -1 is treated as no tile.
	 */
	protected byte[][] tiles;
	protected byte[][] selections;
	protected int[][] connections;

	protected Vector2 gravity = new Vector2();
	
	protected Array<GameObject> objects;

	private Shop fuelShop = new Shop(ShopType.FUEL_SHOP, Assets.getInstance().mShopGas, 6f, 2f);
	private Shop upgradesShop = new Shop(ShopType.UPGRADES_SHOP, Assets.getInstance().mShopUpgrades, 6f, 2f);
	private Shop repairShop = new Shop(ShopType.REPAIR_SHOP, Assets.getInstance().mShopRepairs, 6f, 2f);
	private Shop refineryShop = new Shop(ShopType.REFINERY_SHOP, Assets.getInstance().mShopRefinery, 6f, 2f);
	private Shop relicsShop = new Shop(ShopType.RELICS_SHOP, Assets.getInstance().mShopRelics, 3f, 2f);
	private Shop[] shops = new Shop[] {fuelShop, refineryShop, upgradesShop, repairShop, relicsShop};
	
	private float deathDelayDuration = 1.5f;
	private float deathDelayTime = 0f;
	private boolean isDead = false;
	private boolean hasLost = false;
	
	public Level(GameWorld world) {
		this.objects = new Array<GameObject>();
		this.world = world;
		gravity.set(DEFAULT_GRAVITY);
		tiles = generateLevel();
		// Sized from tiles, so generateLevel must already have run.
		selections = new byte[tiles.length][tiles[0].length];
		generateSelections();
		onCreate();
	}
	
	public Level(GameWorld world, LevelParameters lP) {
		this.objects = new Array<GameObject>();
		this.world = world;
		gravity.set(DEFAULT_GRAVITY);
		id = lP.id;
		width = lP.width;
		height = lP.height;
		tiles = lP.tiles;
		selections = new byte[tiles.length][tiles[0].length];
		generateSelections();
		onCreate();
	}
	
	public void onCreate() {
		connections = new int[tiles.length][tiles[0].length];
		for (int y=0;y<tiles.length;y++) {
			for (int x=0;x<tiles[y].length;x++) {
				updateConnection(x, y);
			}
		}
		
		// Integer division: a width of 52 over 5 shops gives 10, so the shops stand at x 5, 15,
		// 25, 35 and 45 on the top row.
		float inc = getWidth()/shops.length;
		for (int i=0;i<shops.length;i++) {
			spawn(shops[i], (i+0.5f) * inc, height-1);
		}
	}
	
	public void tick(float delta) {
		// Size is re-read each pass, so objects spawned during a tick are ticked in the same pass.
		// After a removal, i steps back so the shifted next object is not skipped.
		for (int i=0;i<objects.size;i++) {
			GameObject object = objects.get(i);
			object.tick(delta);
			if(object.shouldRemove()) {
				despawn(object);
				i--;
			}
		}
		
		if(isDead){
			// Calls onPlayerDeath once, 1.5 seconds after setDead. The timer is not reset
			// afterwards.
			if(deathDelayTime >= deathDelayDuration) {
				onPlayerDeath(getPlayer());
				isDead = false;
			}
			deathDelayTime+=delta;
		}
	}
	
	public boolean hasAdjacentNonSolidTile(int x, int y) {
		// Each bound check comes before the getTile call it guards, because getTile indexes the
		// array without checking. The vertical edge uses LEVEL_HEIGHT rather than height.
		return 	x-1 < 0 ||
				getTile(x-1, y) < 0 ||
				(getTile(x-1, y) >= 0 && !getTileObject(x-1, y).isSolid()) ||
		
				x+1 >= width ||
				getTile(x+1, y) < 0 ||
				(getTile(x+1, y) >= 0 && !getTileObject(x+1, y).isSolid()) ||
				
				y-1 < 0 ||
				getTile(x, y-1) < 0 ||
				(getTile(x, y-1) >= 0 && !getTileObject(x, y-1).isSolid()) ||
		
				y+1 >= LEVEL_HEIGHT ||
				getTile(x, y+1) < 0 ||
				(getTile(x, y+1) >= 0 && !getTileObject(x, y+1).isSolid());
	}
	
	/**
	 * Refreshes the tile and its eight neighbours, since a change alters the neighbours' masks
	 * too.
	 */
	public void updateConnections(int x, int y) {
		updateConnection(x, y);
		updateConnection(x, y+1);
		updateConnection(x+1, y+1);
		updateConnection(x+1, y);
		updateConnection(x+1, y-1);
		updateConnection(x, y-1);
		updateConnection(x-1, y-1);
		updateConnection(x-1, y);
		updateConnection(x-1, y+1);
	}

	public void updateConnection(int x, int y) {
		//Calculate connectivity
		if (getTileObject(x, y) != null) {
			Tile tile = getTileObject(x, y);
			
			// Cardinal neighbours add 16, 32, 64 and 128, and diagonals add 1 to 8, giving an
			// index from 0 to 255. For example, north, east and northeast give 16 + 32 + 1 = 49.
			int c = 0;
			if (tile.connectsTo(getTileObject(x, y+1))) { 		//North
				c += 16;
			}
			if (tile.connectsTo(getTileObject(x+1, y))) {		//East
				c += 32;
			}
			if (tile.connectsTo(getTileObject(x, y-1))) { 		//South
				c += 64;
			}
			if (tile.connectsTo(getTileObject(x-1, y))) { 		//West
				c += 128;
			}
			if (tile.connectsTo(getTileObject(x+1, y+1))) { 	//Northeast
				c += 1;
			}
			if (tile.connectsTo(getTileObject(x+1, y-1))) {		//Southeast
				c += 2;
			}	
			if (tile.connectsTo(getTileObject(x-1, y-1))) { 	//Southwest
				c += 4;
			}
			if (tile.connectsTo(getTileObject(x-1, y+1))) { 	//Northwest
				c += 8;
			}
	
			connections[y][x] = Tile.LOOKUP_TABLE[c];
		}
	}
	
	public byte getTile(int x, int y) {
		return tiles[y][x];
	}
	
	public Tile getTileObject(int x, int y) {
		return inBounds(x, y) ? Tile.getTile(tiles[y][x]) : null;
	}
	
	public byte getSelection(int x, int y) {
		return selections[y][x];
	}
	
	public int getConnection(int x, int y) {
		return connections[y][x];
	}
	
	public boolean inBounds(int x, int y) {
		return x >= 0 && x < width && y >= 0 && y < height;
	}
	
	public void setTile(int x, int y, Tile tile, boolean destroy, boolean player) {
		if(inBounds(x, y)) {
			Tile existing;
			if(tiles[y][x] != -1) {
				existing = Tile.getTile(tiles[y][x]);
			} else {
				existing = null;
			}
			// onDestroy sees the old tile still in place, because the overwrite happens
			// afterwards.
			if (existing != null && destroy) {
				existing.onDestroy(this, x, y, player);
			}
			// A null tile means air.
			tiles[y][x] = tile != null ? tile.getId() : Tile.airTile.getId();
			updateConnections(x, y);
			generateSelection(x, y);
		}
	}
	
	public void generateSelection(int x, int y) {
		Tile tile = getTileObject(x, y);
		if(tile != null) {
			// MathUtils.random(int) is inclusive, so the result runs from 0 to getSelections() -
			// 1.
			selections[y][x] = (byte) MathUtils.random(tile.getSelections() - 1);
		}
	}
	
	public void generateSelections() {
		for (int y=0;y<getHeight();y++) {
			for (int x=0;x<getWidth();x++) {
				generateSelection(x, y);
			}
		}
	}
	
	public void attachToWorld(GameWorld world) {
		this.world = world;
		this.id = world.getNextAvailableId();
	}
	
	public void spawn(GameObject object, float x, float y) {
		// The object is in the list before onSpawn runs.
		objects.add(object);
		object.onSpawn(this, x, y);
	}
	
	public void spawn(GameObject object) {
		spawn(object, object.getPosition().x, object.getPosition().y);
	}
	
	public void despawn(GameObject object) {
		// onDespawn runs first; a pooled object such as a Rocket frees itself there before it
		// leaves the list.
		object.onDespawn();
		objects.removeValue(object, true);
	}
	
	public void onBeginCollision(GameObject object1, GameObject object2) {
		object1.onBeginCollision(this, object2);
		object2.onBeginCollision(this, object1);
	}	
	
	public void onEndCollision(GameObject object1, GameObject object2) {
		object1.onEndCollision(this, object2);
		object2.onEndCollision(this, object1);
	}
		
	@Override
	public LevelParameters createParameters() {
		LevelParameters lP = new LevelParameters();
		lP.id = id;
		// Looks the class up by identity and falls back to 0 if it is unregistered.
		lP.type = levelTypes.findKey(getClass(), true, 0);
		lP.width = width;
		lP.height = height;
		// Stores the live tile array itself, not a copy.
		lP.tiles = tiles;
		return lP;
	}
	
	public static Level createLevel(GameWorld world, LevelParameters lP) {
		// lP.type selects the registered Level subclass; an unregistered type leaves type null.
		Class<? extends Level> type = levelTypes.get(lP.type);
		Level level;
		try {
			// Requires a (GameWorld, LevelParameters) constructor. On reflection failure this
			// returns null.
			Constructor constructor = ClassReflection.getConstructor(type, GameWorld.class, LevelParameters.class);
			level = (Level)constructor.newInstance(world, lP);
		} catch(ReflectionException e) {
			e.printStackTrace();
			level = null;
		}
		return level;
	}
	
	private static void registerLevelType(int id, Class<? extends Level> levelType) {
		levelTypes.put(id, levelType);
	}
	
	public abstract byte[][] generateLevel();
	
	public abstract void onPlayerDeath(Player player);
	
	public abstract void onPlayerWin(Player player);
	
	public GameWorld getWorld() {
		return world;
	}

	public Array<GameObject> getObjects() {
		return objects;
	}

	public Vector2 getGravity() {
		return gravity;
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public boolean hasLost() {
		return hasLost;
	}
	
	public boolean isDead() {
		return isDead;
	}

	public void setDead(boolean isDead) {
		this.isDead = isDead;
		// Marks the level lost whatever value is passed.
		hasLost = true;
	}
	
	public Player getPlayer() {
		return world.getPlayer();
	}
}
