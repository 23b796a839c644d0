package com.fentania.miner.world.level;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fentania.miner.Assets;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemData;
import com.fentania.miner.world.entity.DynamicGameObject;
import com.fentania.miner.world.entity.Hurtable;
import com.fentania.miner.world.entity.Player;

/**
 * The kinds of tile a level is made of. Levels store tiles by id, and the ids are written to the
 * level files, so an id must never change once given.
 */
public class Tile {

	/**
	 * Ids run from 0 to 127. An id outside that range fails in the constructor with an index
	 * error.
	 */
	private static final Tile[] TILES = new Tile[Byte.MAX_VALUE + 1];

	/**
	 * Maps a neighbour mask (edges N 16, E 32, S 64, W 128; corners NE 1, SE 2, SW 4, NW 8) to one
	 * of 47 connection indices. A corner only counts when both edges beside it connect.
	 */
	public static final int[] LOOKUP_TABLE = new int[256];

	static {
		int[] indices = new int[256];
		int next = 0;
		for (int c = 0; c < 256; c++) {
			// Edge bits are kept as they are. A corner bit is kept only when both edges beside it
			// are set.
			int mask = c & 0xF0;
			if ((c & 1) != 0 && (c & 16) != 0 && (c & 32) != 0) mask |= 1;
			if ((c & 2) != 0 && (c & 64) != 0 && (c & 32) != 0) mask |= 2;
			if ((c & 4) != 0 && (c & 64) != 0 && (c & 128) != 0) mask |= 4;
			if ((c & 8) != 0 && (c & 16) != 0 && (c & 128) != 0) mask |= 8;
			// The reduced mask is never above c, so it has its index by the time c reaches it.
			if (mask == c) indices[c] = next++;
			LOOKUP_TABLE[c] = indices[mask];
		}
	}

	/** Damage dealt to anything that runs into lava, once per collision. */
	public static final int LAVA_DAMAGE = 5;

	public static final Tile airTile = new Tile(0, "air", false, false, false);
	public static final Tile dirtTile = new Tile(1, "dirt", true, true, false);
	public static final Tile grassTile = new Tile(2, "grass", true, true, false);
	/**
	 * Barrier and dark rock are solid but cannot be broken.
	 */
	public static final Tile barrierTile = new Tile(3, "barrier", true, false, true);
	public static final Tile rockDarkTile = new Tile(4, "rock_dark", true, false, true);
	/**
	 * Open like air, but a distinct tile with its own id.
	 */
	public static final Tile airTileLava = new Tile(5, "air_lava", false, false, false);

	public static final OreTile[] ores = new OreTile[] {
		new OreTile(6, Item.ORE_COPPER, 1f),
		new OreTile(7, Item.ORE_IRON, 0.9f),
		new OreTile(8, Item.ORE_SILVER, 0.7f),
		new OreTile(9, Item.ORE_GOLD, 0.5f),
		new OreTile(10, Item.ORE_TUNGSTEN, 0.35f),
		new OreTile(11, Item.ORE_URANIUM, 0.2f),
		new OreTile(12, Item.ORE_AZURITE, 0.1f),
		new OreTile(13, Item.GEM_EMERALD, 0.15f),
		new OreTile(14, Item.GEM_RUBY, 0.1f),
		new OreTile(15, Item.GEM_DIAMOND, 0.05f),
		new OreTile(16, "rock", ItemData.TILE_ROCK, 0.6f),
		new OreTile(17, "lava", ItemData.TILE_LAVA, 0.4f),
	};

	public static final ArtifactTile[] artifacts = new ArtifactTile[Item.ARTIFACTS.length];

	static {
		for (int i = 0; i < artifacts.length; i++) {
			// Rarer artifacts are those worth more.
			Item artifact = Item.ARTIFACTS[i];
			// Ids 18 onward follow the ores at 6 to 17. Rarity is 1000 divided by worth, so a
			// worth of 500 gives 2 and a worth of 2000 gives 0.5.
			artifacts[i] = new ArtifactTile(18 + i, artifact, 1000f / artifact.getData().getData(ItemData.ITEM_WORTH));
		}
	}

	protected final byte id;
	private final String name;
	private final boolean solid;
	private final boolean breakable;
	private final boolean indestructable;

	protected Tile(int id, String name, boolean solid, boolean breakable, boolean indestructable) {
		// A repeated id throws while the class loads, which stops the game from starting.
		if (TILES[id] != null) throw new IllegalStateException("Duplicate tile id " + id);
		this.id = (byte) id;
		this.name = name;
		this.solid = solid;
		this.breakable = breakable;
		this.indestructable = indestructable;
		TILES[id] = this;
	}

	/** The tile of an id, or null for -1 and ids no tile has. */
	public static Tile getTile(byte id) {
		// Byte ids never exceed 127, so only negative ids need a check.
		return id < 0 ? null : TILES[id];
	}

	public byte getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSolid() {
		return solid;
	}

	public boolean isBreakable() {
		return breakable;
	}

	public boolean isIndestructable() {
		return indestructable;
	}

	/** How many art variants the tile has; air has none to choose from and counts one. */
	public int getSelections() {
		TextureRegion[][] art = Assets.getInstance().mTiles[id];
		return art != null ? art.length : 1;
	}

	/** Solid tiles join solid tiles and the level's edge (null); open tiles join open tiles. */
	public boolean connectsTo(Tile other) {
		// For example, dirt beside air does not connect, while dirt at the level's edge does.
		return other == null ? solid : other.solid == solid;
	}

	public void render(Batch batch, Level level, int x, int y) {
		TextureRegion[][] art = Assets.getInstance().mTiles[id];
		if (art != null) {
			// The level's selection and connection indices must lie within this tile's art arrays.
			batch.draw(art[level.getSelection(x, y)][level.getConnection(x, y)], x, y, 1f, 1f);
		}
	}

	/** Called before the tile is replaced; player is true when the player drilled it. */
	public void onDestroy(Level level, int x, int y, boolean player) {
	}

	public void onObjectCollide(Level level, DynamicGameObject object, int x, int y, float vXBefore, float vYBefore) {
	}

	/** An ore, a gem, rock or lava: drilling it gives its item, if any, and its score. */
	public static class OreTile extends Tile {

		private final Item item;
		private final ItemData data;
		private final float rarity;

		private OreTile(int id, Item item, float rarity) {
			// The lower-case enum name is also the image file name that Assets looks for.
			this(id, item.name().toLowerCase(), item, item.getData(), rarity);
		}

		private OreTile(int id, String name, ItemData data, float rarity) {
			this(id, name, null, data, rarity);
		}

		private OreTile(int id, String name, Item item, ItemData data, float rarity) {
			super(id, name, true, true, false);
			this.item = item;
			this.data = data;
			this.rarity = rarity;
		}

		public ItemData getItemData() {
			return data;
		}

		/** A weight in 0..1, higher for common ores. */
		public float getRarity() {
			return rarity;
		}

		@Override
		public void onDestroy(Level level, int x, int y, boolean player) {
			// Only drilling by the player pays out. A tile destroyed any other way gives nothing.
			if (player) {
				Player miner = level.getPlayer();
				if (item != null) {
					miner.pickUpItem(item);
				}
				// Score is paid even for rock and lava, which have no item.
				miner.addScore(data.getData(ItemData.ITEM_SCORE));
			}
		}

		@Override
		public void onObjectCollide(Level level, DynamicGameObject object, int x, int y, float vXBefore, float vYBefore) {
			// The data is compared by identity, so only the lava ore tile hurts. This runs once
			// per collision.
			if (data == ItemData.TILE_LAVA && object instanceof Hurtable) {
				((Hurtable) object).hurt(LAVA_DAMAGE);
			}
		}
	}

	/** A buried artifact: drilling it records the relic and pays its score and worth. */
	public static class ArtifactTile extends Tile {

		private final Item artifact;
		private final float rarity;

		private ArtifactTile(int id, Item artifact, float rarity) {
			super(id, artifact.name().toLowerCase(), true, true, false);
			this.artifact = artifact;
			this.rarity = rarity;
		}

		public ItemData getItemData() {
			return artifact.getData();
		}

		public float getRarity() {
			return rarity;
		}

		@Override
		public void onDestroy(Level level, int x, int y, boolean player) {
			if (player) {
				Player miner = level.getPlayer();
				miner.addArtifact(artifact);
				miner.addScore(artifact.getData().getData(ItemData.ITEM_SCORE));
				miner.addMoney(artifact.getData().getData(ItemData.ITEM_WORTH));
			}
		}
	}
}
