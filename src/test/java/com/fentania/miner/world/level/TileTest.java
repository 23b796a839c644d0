/*
 * Tests the tile rules in a running game: drilling ore into the cargo, the full-cargo refusal,
 * artifacts, dynamite, lava and undrillable tiles. Further tests cover level generation, the
 * cellular automaton step, a save and reload round trip, and the tile connection lookup table.
 * Tests that need a miner first call play(), which fills the shared fields screen, level, player,
 * x and y. The generation and save tests build their world with saveNewWorld() instead.
 */
package com.fentania.miner.world.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.fentania.miner.GameHarness;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemData;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.WorldFactory;
import com.fentania.miner.world.entity.Player;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TileTest extends GameHarness {

	/**
	 * These fields are filled by play() and are unset in tests that do not call it.
	 */
	private PlayScreen screen;
	private Level level;
	private Player player;
	/**
	 * The miner's tile position once play() has settled; the dynamite test reads it again after
	 * moving the miner.
	 */
	private int x, y;

	/** A new game with the miner standing on dirt in a pocket dug under the surface. */
	private void play() {
		screen = newGame();
		level = screen.getWorld().getCurrentLevel();
		player = screen.getWorld().getPlayer();
		// For a height H, the floor is dirt at row H-4 and rows H-3 and H-2 are air, across
		// columns 0 to 3. Inside the loop, x shadows the field, which is set only after the frames
		// run.
		int row = level.getHeight() - 3;
		for (int x = 0; x < 4; x++) {
			level.setTile(x, row - 1, Tile.dirtTile, false, false);
			level.setTile(x, row, Tile.airTile, false, false);
			level.setTile(x, row + 1, Tile.airTile, false, false);
		}
		player.setPosition(1.2f, row);
		// One second of frames lets the miner settle before its tile position is read.
		frames(1f);
		x = player.getTileX();
		y = player.getTileY();
	}

	/**
	 * Matches on the ItemData instance. If no ore tile carries the item, it throws an
	 * AssertionError naming it, which fails the test.
	 */
	private static Tile.OreTile ore(Item item) {
		for (Tile.OreTile ore : Tile.ores) {
			if (ore.getItemData() == item.getData()) return ore;
		}
		throw new AssertionError(item);
	}

	@Test
	public void drillingAnOreCarriesItAndScores() {
		play();
		level.setTile(x + 1, y, ore(Item.ORE_GOLD), false, false);
		// Holding RIGHT for two seconds drills the gold tile placed beside the miner. Cargo and
		// score then equal the gold's weight and score, since a new game starts them at 0.
		held.add(Keys.RIGHT);
		frames(2f);
		held.clear();
		assertSame(Tile.airTile, level.getTileObject(x + 1, y));
		assertEquals(1, player.getEquipmentManager().getItemAmount(Item.ORE_GOLD));
		assertEquals(Item.ORE_GOLD.getData().getData(ItemData.ITEM_WEIGHT), player.statCargo.getValue());
		assertEquals(Item.ORE_GOLD.getData().getData(ItemData.ITEM_SCORE), player.statScore.getValue());
		assertNotNull(find(screen.getStage().getRoot(), "+1 " + Item.ORE_GOLD.getName()));
	}

	@Test
	public void aFullCargoRefusesTheOre() {
		play();
		// Only one cargo unit is left, so the test relies on a ruby weighing more than that.
		player.statCargo.setValue(player.statCargo.getMax() - 1);
		level.setTile(x + 1, y, ore(Item.GEM_RUBY), false, false);
		// Setting the tile to null with both flags true is how these tests mine a tile directly,
		// without drilling.
		level.setTile(x + 1, y, null, true, true);
		assertEquals(0, player.getEquipmentManager().getItemAmount(Item.GEM_RUBY));
		assertEquals(player.statCargo.getMax() - 1, player.statCargo.getValue());
		assertNotNull(find(screen.getStage().getRoot(), "CARGO BAY FULL"));
	}

	@Test
	public void anArtifactIsRecordedAndPaysScoreAndMoney() {
		play();
		int money = player.statMoney.getValue();
		// Each artifact is placed in the same cell and mined in turn. The score then equals the
		// sum over the nine listed artifacts, and the money rises by their total worth.
		for (int i = 0; i < Tile.artifacts.length; i++) {
			level.setTile(x + 1, y, Tile.artifacts[i], false, false);
			level.setTile(x + 1, y, null, true, true);
		}
		assertTrue(player.getEquipmentManager().hasAllArtifacts());
		int score = 0, worth = 0;
		for (ItemData data : new ItemData[] {ItemData.ARTIFACT_ANKH, ItemData.ARTIFACT_BONES, ItemData.ARTIFACT_ENGINE,
				ItemData.ARTIFACT_GEAR, ItemData.ARTIFACT_SCROLL, ItemData.ARTIFACT_SKULLS, ItemData.ARTIFACT_TABLET,
				ItemData.ARTIFACT_TOOLS, ItemData.ARTIFACT_WING}) {
			score += data.getData(ItemData.ITEM_SCORE);
			worth += data.getData(ItemData.ITEM_WORTH);
		}
		assertEquals(score, player.statScore.getValue());
		assertEquals(money + worth, player.statMoney.getValue());
		assertNotNull(find(screen.getStage().getRoot(), "Found " + Item.ARTIFACT_WING.getName()));
		// The mocked resolver must have been asked to unlock achievement number 7.
		verify(resolver).unlockAchievement(com.fentania.miner.Achievements.getAchievement(7));
	}

	@Test
	public void dynamiteClearsAroundTheMinerButNotBarrierOrDarkRockAndGivesNothing() {
		play();
		player.setPosition(2.2f, level.getHeight() - 5f);
		frames(0.2f);
		x = player.getTileX();
		y = player.getTileY();
		// Gold is placed to the left, barrier to the right, dark rock below and dirt on the
		// upper-right diagonal. The blast turns the gold and the diagonal dirt to air but leaves
		// the barrier and the dark rock.
		level.setTile(x - 1, y, ore(Item.ORE_GOLD), false, false);
		level.setTile(x + 1, y, Tile.barrierTile, false, false);
		level.setTile(x, y - 1, Tile.rockDarkTile, false, false);
		level.setTile(x + 1, y + 1, Tile.dirtTile, false, false);
		player.getEquipmentManager().addGadget(Item.ITEM_TNT_SMALL);
		// The gadget is activated directly at the miner's tile, not through the wheel, and no ore
		// or score must result.
		Item.ITEM_TNT_SMALL.onActivate(level, x, y);
		assertSame(Tile.airTile, level.getTileObject(x - 1, y));
		assertSame(Tile.airTile, level.getTileObject(x + 1, y + 1));
		assertSame(Tile.barrierTile, level.getTileObject(x + 1, y));
		assertSame(Tile.rockDarkTile, level.getTileObject(x, y - 1));
		assertEquals(0, player.statScore.getValue());
		assertEquals(0, player.getEquipmentManager().getItemAmount(Item.ORE_GOLD));
	}

	@Test
	public void lavaHurtsTheMinerThatRunsIntoIt() {
		play();
		// This relies on lava being the last entry of Tile.ores, which the next line checks.
		Tile.OreTile lava = Tile.ores[Tile.ores.length - 1];
		assertSame(ItemData.TILE_LAVA, lava.getItemData());
		level.setTile(x, y - 1, lava, false, false);
		int hull = player.statHealth.getValue();
		// Raising the miner half a tile above the lava floor lets it land on the lava during half
		// a second of frames.
		player.setPosition(player.getX(), player.getY() + 0.5f);
		frames(0.5f);
		assertTrue(player.statHealth.getValue() < hull);
	}

	@Test
	public void barrierAndDarkRockCannotBeDrilled() {
		play();
		level.setTile(x + 1, y, Tile.barrierTile, false, false);
		level.setTile(x - 1, y, Tile.rockDarkTile, false, false);
		// canMine takes a direction: (1, 0) is the tile to the right and (-1, 0) the tile to the
		// left.
		assertFalse(player.canMine(new Vector2(1, 0)));
		assertFalse(player.canMine(new Vector2(-1, 0)));
		level.setTile(x + 1, y, Tile.dirtTile, false, false);
		assertTrue(player.canMine(new Vector2(1, 0)));
	}

	@Test
	public void aGeneratedLevelHasGrassTheBarrierTheBossSectionAndEveryArtifact() {
		GameWorld world = saveNewWorld();
		// Loads level 0 of a fresh world. Across its whole width it must have grass on the top
		// row, barrier 20 rows lower, dark rock on row 8 and lava air on row 9.
		Level level = WorldFactory.getInstance().loadLevel(world, 0);
		int top = level.getHeight() - 1;
		Set<Tile> tiles = new HashSet<Tile>();
		for (int x = 0; x < level.getWidth(); x++) {
			assertSame(Tile.grassTile, level.getTileObject(x, top));
			assertSame(Tile.barrierTile, level.getTileObject(x, top - 20));
			assertSame(Tile.rockDarkTile, level.getTileObject(x, 8));
			assertSame(Tile.airTileLava, level.getTileObject(x, 9));
			for (int y = 0; y < level.getHeight(); y++) tiles.add(level.getTileObject(x, y));
		}
		// Every artifact and the first ore must appear somewhere in the level.
		for (Tile.ArtifactTile artifact : Tile.artifacts) assertTrue(tiles.contains(artifact));
		assertTrue(tiles.contains(Tile.ores[0]));
	}

	@Test
	public void eachAutomatonStepWorksOnTheStepBefore() {
		// From one live cell, birth beside one and no survival give its eight neighbours after
		// one step and nothing after two.
		for (int steps = 1; steps <= 2; steps++) {
			// A 5 by 5 map with its seed at the centre keeps all eight neighbours inside the grid.
			byte[][] map = new byte[5][5];
			map[2][2] = 1;
			int air = 0;
			for (byte[] row : new LevelGen(5, 5).automate(map, new int[] {1}, new int[0], steps)) {
				for (byte tile : row) if (tile == Tile.airTile.getId()) air++;
			}
			assertEquals(steps == 1 ? 8 : 0, air);
		}
	}

	@Test
	public void aSavedLevelReloadsWithTheSameTiles() {
		GameWorld world = saveNewWorld();
		Level level = WorldFactory.getInstance().loadLevel(world, 0);
		// The artifact at (3, 300) makes the saved level differ from a freshly generated one, so
		// this needs a level taller than 300 rows.
		level.setTile(3, 300, Tile.artifacts[2], false, false);
		WorldFactory.getInstance().saveLevel(world, level);
		Level reloaded = WorldFactory.getInstance().loadLevel(world, 0);
		for (int y = 0; y < level.getHeight(); y++) {
			for (int x = 0; x < level.getWidth(); x++) {
				assertEquals(level.getTile(x, y), reloaded.getTile(x, y));
			}
		}
	}

	@Test
	public void connectionsCountCornersOnlyBesideTwoEdges() {
		Set<Integer> indices = new HashSet<Integer>();
		// Every entry of the table is collected, and exactly 47 distinct values must appear.
		for (int index : Tile.LOOKUP_TABLE) indices.add(index);
		assertEquals(47, indices.size());
		// Index 48 (16 + 32) and index 60 (48 + 4 + 8) give the same entry, while index 49 (48 +
		// 1) must give a different one.
		assertEquals(Tile.LOOKUP_TABLE[16 + 32], Tile.LOOKUP_TABLE[16 + 32 + 4 + 8]);
		assertTrue(Tile.LOOKUP_TABLE[16 + 32] != Tile.LOOKUP_TABLE[16 + 32 + 1]);
	}
}
