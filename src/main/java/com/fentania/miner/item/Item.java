/*
 * Defines every item in the mining game as an enum constant: ship parts in six upgrade families
 * (drill, cargo, fuel, hull, radiator, engine), ores, gems, artifacts, and six consumables whose
 * overridden onActivate applies an effect. Each constant holds its price, stackability, ItemData
 * and an Interactable, and finds its image in the shared asset sheet by type row and index column.
 * A static block indexes all constants by numeric id into ITEMS and attaches descriptions to the
 * consumables. Activating an item first removes one unit from the player's equipment through the
 * base onActivate; a consumable's override then runs its effect on the level or player.
 */
package com.fentania.miner.item;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.fentania.miner.Assets;
import com.fentania.miner.world.entity.Explosion;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.level.EarthLevel;
import com.fentania.miner.world.level.Level;
import com.fentania.miner.world.level.Tile;

/**
 * Each constant carries two numbers: id, the key into ITEMS, which must be unique across all
 * constants; and index, a column in its type's sprite row. Index need not be unique: each BASE
 * part and its tier 0 part both use column 5, so they share an image.
 */
public enum Item implements Comparable<Item> {
	
	//Drills
	DRILL_BASE(65, ItemType.DRILL, 5, "Stock Drill", 500, false, ItemData.DRILL_BASE, Interactable.DEFAULT),
	/**
	 * Ids 0 to 35 run through the tiered parts in declaration order, while the stock BASE parts
	 * use 65 to 70, after the consumables' 59 to 64.
	 */
	DRILL_0(0, ItemType.DRILL, 5, "Copper Drill", 750, false, ItemData.DRILL_0),
	DRILL_1(1, ItemType.DRILL, 4, "Iron Drill", 2000, false, ItemData.DRILL_1),
	DRILL_2(2, ItemType.DRILL, 3, "Silver Drill", 5000, false, ItemData.DRILL_2),
	DRILL_3(3, ItemType.DRILL, 2, "Gold Drill", 20000, false, ItemData.DRILL_3),
	DRILL_4(4, ItemType.DRILL, 1, "Tungsten Drill", 100000, false, ItemData.DRILL_4),
	DRILL_5(5, ItemType.DRILL, 0, "Uranium Drill", 500000, false, ItemData.DRILL_5),
	
	//Ships cargo space
	CARGO_BASE(66, ItemType.CARGO, 5, "Stock Bay", 500, false, ItemData.CARGO_BASE),
	CARGO_0(6, ItemType.CARGO, 5, "Small Bay", 750, false, ItemData.CARGO_0),
	CARGO_1(7, ItemType.CARGO, 4, "Medium Bay", 2000, false, ItemData.CARGO_1),
	CARGO_2(8, ItemType.CARGO, 3, "Large Bay", 5000, false, ItemData.CARGO_2),
	CARGO_3(9, ItemType.CARGO, 2, "Enormous Bay", 20000, false, ItemData.CARGO_3),
	CARGO_4(10, ItemType.CARGO, 1, "Gargantuan Bay", 100000, false, ItemData.CARGO_4),
	CARGO_5(11, ItemType.CARGO, 0, "Super-Compression Bay", 500000, false, ItemData.CARGO_5),
	
	//Fuel tanks
	FUEL_BASE(67, ItemType.FUEL, 5, "Stock Tank", 500, false, ItemData.FUEL_BASE),
	FUEL_0(12, ItemType.FUEL, 5, "Small Tank", 750, false, ItemData.FUEL_0),
	FUEL_1(13, ItemType.FUEL, 4, "Medium Tank", 2000, false, ItemData.FUEL_1),
	FUEL_2(14, ItemType.FUEL, 3, "Large Tank", 5000, false, ItemData.FUEL_2),
	FUEL_3(15, ItemType.FUEL, 2, "Enormous Tank", 20000, false, ItemData.FUEL_3),
	FUEL_4(16, ItemType.FUEL, 1, "Gargantuan Tank", 100000, false, ItemData.FUEL_4),
	FUEL_5(17, ItemType.FUEL, 0, "Super-Compression Tank", 500000, false, ItemData.FUEL_5),
	
	//Hulls
	HULL_BASE(68, ItemType.HULL, 5, "Stock Hull", 500, false, ItemData.HULL_BASE),
	HULL_0(18, ItemType.HULL, 5, "Copper Hull", 750, false, ItemData.HULL_0),
	HULL_1(19, ItemType.HULL, 4, "Iron Hull", 2000, false, ItemData.HULL_1),
	HULL_2(20, ItemType.HULL, 3, "Silver Hull", 5000, false, ItemData.HULL_2),
	HULL_3(21, ItemType.HULL, 2, "Gold Hull", 20000, false, ItemData.HULL_3),
	HULL_4(22, ItemType.HULL, 1, "Tungsten Hull", 500000, false, ItemData.HULL_4),
	HULL_5(23, ItemType.HULL, 0, "Uranium Hull", 1000000, false, ItemData.HULL_5),
	
	//Radiators
	RADIATOR_BASE(69, ItemType.RADIATOR, 5, "Broken Fan", 1000, false, ItemData.RADIATOR_BASE),
	RADIATOR_0(24, ItemType.RADIATOR, 5, "Single Fan", 2000, false, ItemData.RADIATOR_0),
	RADIATOR_1(25, ItemType.RADIATOR, 4, "Double Fan", 5000, false, ItemData.RADIATOR_1),
	RADIATOR_2(26, ItemType.RADIATOR, 3, "Single Turbine", 10000, false, ItemData.RADIATOR_2),
	RADIATOR_3(27, ItemType.RADIATOR, 2, "Double Turbine", 20000, false, ItemData.RADIATOR_3),
	RADIATOR_4(28, ItemType.RADIATOR, 1, "Liquid Cooling", 100000, false, ItemData.RADIATOR_4),
	RADIATOR_5(29, ItemType.RADIATOR, 0, "Nitrogen Compression Fan", 500000, false, ItemData.RADIATOR_5),
	
	//Engines
	ENGINE_BASE(70, ItemType.ENGINE, 5, "0.5 Ltr V4", 500, false, ItemData.ENGINE_BASE),
	ENGINE_0(30, ItemType.ENGINE, 5, "1.8 Ltr V8", 750, false, ItemData.ENGINE_0),
	ENGINE_1(31, ItemType.ENGINE, 4, "2.0 Ltr Supercharged", 2000, false, ItemData.ENGINE_1),
	ENGINE_2(32, ItemType.ENGINE, 3, "600 cc Turbocharged", 5000, false, ItemData.ENGINE_2),
	ENGINE_3(33, ItemType.ENGINE, 2, "6.2 Ltr Turbodiesel", 20000, false, ItemData.ENGINE_3),
	ENGINE_4(34, ItemType.ENGINE, 1, "217 Kw Turbo Fuel Cell", 100000, false, ItemData.ENGINE_4),
	ENGINE_5(35, ItemType.ENGINE, 0, "354 Kw Electric Supercharged", 500000, false, ItemData.ENGINE_5),
	
	//Resources
	ORE_COPPER(36, ItemType.ORE, 0, "Copper Ore", 30, true, ItemData.ORE_COPPER),
	ORE_IRON(37, ItemType.ORE, 1, "Iron Ore", 60, true, ItemData.ORE_IRON),
	ORE_SILVER(38, ItemType.ORE, 2, "Silver Ore", 100, true, ItemData.ORE_SILVER),
	ORE_GOLD(39, ItemType.ORE, 3, "Gold Ore", 250, true, ItemData.ORE_GOLD),
	ORE_TUNGSTEN(40, ItemType.ORE, 4, "Tungsten Ore", 2000, true, ItemData.ORE_TUNGSTEN),
	ORE_URANIUM(45, ItemType.ORE, 5, "Uranium Ore", 5000, true, ItemData.ORE_URANIUM),
	ORE_AZURITE(46, ItemType.ORE, 6, "Azurite Ore", 500000, true, ItemData.ORE_AZURITE),
	GEM_EMERALD(47, ItemType.GEM, 0, "Emerald", 7500, true, ItemData.GEM_EMERALD),
	GEM_RUBY(48, ItemType.GEM, 1, "Ruby", 20000, true, ItemData.GEM_RUBY),
	GEM_DIAMOND(49, ItemType.GEM, 2, "Diamond", 100000, true, ItemData.GEM_DIAMOND),
	ARTIFACT_WING(50, ItemType.ARTIFACT, 0, "Aircraft Wing", 7500, true, ItemData.ARTIFACT_WING),
	ARTIFACT_SCROLL(51, ItemType.ARTIFACT, 1, "Mayan Scroll", 7500, true, ItemData.ARTIFACT_SCROLL),
	ARTIFACT_ENGINE(52, ItemType.ARTIFACT, 2, "Rusting Engine", 7500, true, ItemData.ARTIFACT_ENGINE),
	ARTIFACT_TOOLS(53, ItemType.ARTIFACT, 3, "Unusual Tools", 7500, true, ItemData.ARTIFACT_TOOLS),
	ARTIFACT_SKULLS(54, ItemType.ARTIFACT, 4, "Alien Skulls", 7500, true, ItemData.ARTIFACT_SKULLS),
	ARTIFACT_TABLET(55, ItemType.ARTIFACT, 5, "Roman Tablet", 7500, true, ItemData.ARTIFACT_TABLET),
	ARTIFACT_ANKH(56, ItemType.ARTIFACT, 6, "Ancient Egyptian Ankh", 7500, true, ItemData.ARTIFACT_ANKH),
	ARTIFACT_BONES(57, ItemType.ARTIFACT, 7, "Decaying Bones", 7500, true, ItemData.ARTIFACT_BONES),
	ARTIFACT_GEAR(58, ItemType.ARTIFACT, 8, "Mysterious Gear", 7500, true, ItemData.ARTIFACT_GEAR),
	
	//Items
	ITEM_TELEPORT_UNSAFE(59, ItemType.CONSUMABLE, 0, "Matter Transporter", 2000, false, Interactable.DYNAMITE){
		//Teleport to a random spot between the level height and 64 tiles past it
		@Override
		public void onActivate(Level level, int x, int y){
			// super runs first, so one transporter is removed before the player moves.
			super.onActivate(level, x, y);
			int left = 0;
			int right = level.getWidth()-1;
			int bottom = level.getHeight();
			int top = bottom + Level.SKY_HEIGHT;
			// MathUtils.random(int, int) includes both ends, so randX can be any column from 0 to
			// width-1 and randY any row from height to height plus SKY_HEIGHT.
			int randX = MathUtils.random(left, right);
			int randY = MathUtils.random(bottom, top);
			// Adding 0.5 to each coordinate puts the player in the middle of the chosen tile.
			level.getWorld().getPlayer().setPosition(randX+0.5f, randY+0.5f);
		}
	},
	ITEM_TNT_LARGE(60, ItemType.CONSUMABLE, 1, "Nuclear Detonator", 5000, true, Interactable.DYNAMITE){
		private static final int EXPLOSION_SIZE = 2;
		@Override
		public void onActivate(Level level, int x, int y){
			super.onActivate(level, x, y);
			Player player = level.getWorld().getPlayer();
			// The blast is centred on the player's current tile, not on the x and y arguments.
			final int tileX = player.getTileX();
			final int tileY = player.getTileY();
			// With EXPLOSION_SIZE 2 both loops run from tile-2 to tile+2 inclusive, clearing a 5x5
			// square; tiles the level returns as null and indestructible tiles are left unchanged.
			for(int y1 = tileY-EXPLOSION_SIZE; y1 < tileY+EXPLOSION_SIZE+1; y1++){
				for(int x1 = tileX-EXPLOSION_SIZE; x1 < tileX+EXPLOSION_SIZE+1; x1++){
					Tile tile = level.getTileObject(x1, y1);
					if(tile != null && !tile.isIndestructable()){
						level.setTile(x1, y1, Tile.airTile, true, false);
					}
				}
			}
			// Pools.obtain hands out a pooled Explosion when one is free, otherwise it creates a
			// new one.
			Explosion explosion = Pools.obtain(Explosion.class);
			explosion.setSize(EXPLOSION_SIZE);
			// Boss damage is set only on an EarthLevel during an active boss fight: 60 here,
			// against 30 for the dynamite stick.
			if(level instanceof EarthLevel) {
				EarthLevel earthLevel = (EarthLevel) level;
				if (earthLevel.isFightingBoss()) {
					explosion.setTarget(earthLevel.getBoss());
					explosion.setDamage(60);
				}
			}
			// Half the size is subtracted from both coordinates, 2/2f = 1 tile for this item.
			level.spawn(explosion, tileX-explosion.getSize()/2f, tileY-explosion.getSize()/2f);
		}
	},
	ITEM_TNT_SMALL(61, ItemType.CONSUMABLE, 2, "Dynamite Stick", 2000, true, Interactable.DYNAMITE){
		private static final int EXPLOSION_SIZE = 1;
		@Override
		public void onActivate(Level level, int x, int y){
			super.onActivate(level, x, y);
			Player player = level.getWorld().getPlayer();
			final int tileX = player.getTileX();
			final int tileY = player.getTileY();
			// EXPLOSION_SIZE 1 gives a 3x3 square, from tile-1 to tile+1 on each axis.
			for(int y1 = tileY-EXPLOSION_SIZE; y1 < tileY+EXPLOSION_SIZE+1; y1++){
				for(int x1 = tileX-EXPLOSION_SIZE; x1 < tileX+EXPLOSION_SIZE+1; x1++){
					Tile tile = level.getTileObject(x1, y1);
					if(tile != null && !tile.isIndestructable()){
						level.setTile(x1, y1, Tile.airTile, true, false);
					}
				}
			}
			Explosion explosion = Pools.obtain(Explosion.class);
			explosion.setSize(EXPLOSION_SIZE);
			if(level instanceof EarthLevel) {
				EarthLevel earthLevel = (EarthLevel) level;
				if (earthLevel.isFightingBoss()) {
					explosion.setTarget(earthLevel.getBoss());
					explosion.setDamage(30);
				}
			}
			// The offset here is 1/2f = 0.5 tiles on each axis.
			level.spawn(explosion, tileX-explosion.getSize()/2f, tileY-explosion.getSize()/2f);
		}
	},
	ITEM_FUEL(62, ItemType.CONSUMABLE, 3, "Reserve Fuel Tank", 2000, false, Interactable.DYNAMITE){
		@Override
		public void onActivate(Level level, int x, int y){
			super.onActivate(level, x, y);
			Player player = level.getPlayer();
			// Adds 250 to the fuel stat after super has removed the reserve tank.
			player.statFuel.add(250);
		}
	},
	ITEM_REPAIR(63, ItemType.CONSUMABLE, 4, "Instant Repair Tool", 7500, true, Interactable.DYNAMITE){
		@Override
		public void onActivate(Level level, int x, int y){
			super.onActivate(level, x, y);
			Player player = level.getPlayer();
			// Adds 300 to the health stat after super has removed the repair tool.
			player.statHealth.add(300);
		}
	},
	ITEM_TELEPORT_SAFE(64, ItemType.CONSUMABLE, 5, "Quantum Teleporter", 10000, false, Interactable.DYNAMITE){
		//Teleport somewhere at the surface
		@Override
		public void onActivate(Level level, int x, int y){
			super.onActivate(level, x, y);
			int left = 0;
			int right = level.getWidth()-1;
			// Only the column is random; the row is fixed at height+1, which is also a row the
			// unsafe transporter can land on.
			int randX = MathUtils.random(left, right);
			int bottom = level.getHeight()+1;
			level.getWorld().getPlayer().setPosition(randX+0.5f, bottom+0.5f);
		}
	};
	
	// Consumable Items
	public static final Item[] CONSUMABLES = new Item[]{
		ITEM_TELEPORT_UNSAFE,
		ITEM_TNT_LARGE,
		ITEM_TNT_SMALL,
		ITEM_FUEL,
		ITEM_REPAIR,
		ITEM_TELEPORT_SAFE,
	};
	
	// Artifact Items
	public static final Item[] ARTIFACTS = new Item[]{
		ARTIFACT_ANKH,
		ARTIFACT_BONES,
		ARTIFACT_ENGINE,
		ARTIFACT_GEAR,
		ARTIFACT_SCROLL,
		ARTIFACT_SKULLS,
		ARTIFACT_TABLET,
		ARTIFACT_TOOLS,
		ARTIFACT_WING,
	};
	
	// Item Mappings
	public static final IntMap<Item> ITEMS = new IntMap<>();
	
	static {
		// Static initialisers run after all constants are built, so values() is complete here;
		// IntMap.put returns the previous value for the key, so a non-null result means two
		// constants share an id and class initialisation fails.
		for(Item item : values()){
			if(ITEMS.put(item.id, item) != null) throw new IllegalStateException("Duplicate Item ids");
		}
		
		// Descriptions
		Item.ITEM_TELEPORT_UNSAFE.setDescription("Teleport somewhere unsafe");
		Item.ITEM_TNT_LARGE.setDescription("Big explosion");
		Item.ITEM_TNT_SMALL.setDescription("Small explosion");
		Item.ITEM_FUEL.setDescription("Extra fuel");
		Item.ITEM_REPAIR.setDescription("Extra repair");
		Item.ITEM_TELEPORT_SAFE.setDescription("Teleport somewhere safe");
	}
	
	private ItemType type;
	/**
	 * Column in the sprite row picked by type; read by getImage and getArtifactSilhouette.
	 */
	private int index;
	private String name;
	private int price;
	private boolean canStack;
	/**
	 * Null for the consumables, whose constructor form takes no ItemData.
	 */
	private ItemData data;
	private Interactable interactable;
	/**
	 * Built on the first getDrawable call and reused afterwards.
	 */
	private TextureRegionDrawable drawable;
	/**
	 * Only the six consumables get a description in the static block; for every other item this
	 * stays null.
	 */
	private String description;
	/**
	 * Key into ITEMS; the static block rejects duplicates.
	 */
	private int id;

	/**
	 * The shorter constructors fill in defaults and chain to the full one: canStack true, data
	 * null, interactable DEFAULT.
	 */
	private Item(int id, ItemType type, int itemIndex, String name, int price){
		this(id, type, itemIndex, name, price, true);
	}

	private Item(int id, ItemType type, int itemIndex, String name, int price, ItemData data){
		this(id, type, itemIndex, name, price, true, data);
	}
	
	private Item(int id, ItemType type, int itemIndex, String name, int price, boolean canStack){
		this(id, type, itemIndex, name, price, canStack, Interactable.DEFAULT);
	}

	private Item(int id, ItemType type, int itemIndex, String name, int price, boolean canStack, ItemData data){
		this(id, type, itemIndex, name, price, canStack, data, Interactable.DEFAULT);
	}

	private Item(int id, ItemType type, int itemIndex, String name, int price, Interactable interactable){
		this(id, type, itemIndex, name, price, true, interactable);
	}

	private Item(int id, ItemType type, int itemIndex, String name, int price, ItemData data, Interactable interactable){
		this(id, type, itemIndex, name, price, true, data, interactable);
	}

	private Item(int id, ItemType type, int itemIndex, String name, int price, boolean canStack, Interactable interactable){
		this(id, type, itemIndex, name, price, canStack, null, interactable);
	}

	private Item(int id, ItemType type, int itemIndex, String name, int price, boolean canStack, ItemData data, Interactable interactable){
		this.type = type;
		index = itemIndex;
		this.name = name;
		this.price = price;
		this.canStack = canStack;
		this.data = data;
		this.interactable = interactable;
		this.id = id;
		
		// interact() calls the Interactable without a null check, so a null is rejected here, when
		// the enum is initialised.
		if(interactable == null){
			throw new IllegalArgumentException("Interactable cannot be null");
		}
	}
	
	/**
	 * Runs the Interactable only if canInteract accepts the same params, and returns that answer
	 * so the caller knows whether anything ran.
	 */
	public boolean interact(Object... params){
		final boolean canInteract = interactable.canInteract(params);
		if(canInteract){
			interactable.interact(params);
		}
		return canInteract;
	}
	
	public ItemType getType(){
		return type;
	}

	public TextureRegion getImage(){
		// The row comes from the type and the column from index; for example, DRILL_2 reads
		// mItems[ItemType.DRILL.getIndex()][3].
		return Assets.getInstance().mItems[type.getIndex()][index];
	}
	
	/**
	 * Enum constants are single shared instances, so every caller gets the same cached drawable
	 * for a given item.
	 */
	public TextureRegionDrawable getDrawable(){
		if(drawable != null) return drawable;
		return drawable = new TextureRegionDrawable(getImage());
	}

	public String getName(){
		return name;
	}
	
	public int getPrice(){
		return price;
	}
	
	public boolean canStack(){
		return canStack;
	}
	
	public ItemData getData(){
		return data;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setDescription(String desc){
		description = desc;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * Removes one unit of this item, through removeGadget for consumables and through removeItem
	 * for everything else; the tile arguments are not used here.
	 */
	public void onActivate(Level level, int tileX, int tileY){
		if(type == ItemType.CONSUMABLE){
			level.getPlayer().getEquipmentManager().removeGadget(this, 1);
		}else{
			level.getPlayer().getEquipmentManager().removeItem(this, 1);
		}
	}
	
	public static TextureRegion getArtifactSilhouette(Item artifact){
		// Uses the SILHOUETTE row with the artifact's own index, so the silhouette sits in the
		// same column as the artifact's normal image; for example, ARTIFACT_GEAR reads column 8.
		return Assets.getInstance().mItems[ItemType.SILHOUETTE.getIndex()][artifact.index];
	}
}
