/*
 * Checks saving and loading of the normal-mode world through the menus and the world factory. A
 * new game writes the world file and its first level and shows a welcome transmission that pauses
 * play; over an existing save it asks first. Continue Game restores stats, equipment, position and
 * edited tiles. The world also saves on a play-time timer, on pause and on demand. awaitSaves
 * comes before each check of written files.
 */
package com.fentania.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemType;
import com.fentania.miner.screen.MainScreen;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.WorldFactory;
import com.fentania.miner.world.WorldFactory.WorldParameters;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.level.EarthLevel;
import com.fentania.miner.world.level.Level;
import com.fentania.miner.world.level.Tile;

import org.junit.Test;

public class SaveTest extends GameHarness {

	/**
	 * The world file lives here as mode_normal.mmw, and level 0 in the subfolder 0 as 0.mml.
	 */
	private static final String WORLD = WorldFactory.SAVE_PATH + "mode_normal/";

	@Test
	public void newGameSavesTheWorldAndOpensThePlayScreenWithTheWelcome() {
		openModeMenu();
		click(find(screen().getStage().getRoot(), "New Game"));
		// Waits until the play screen is current and has built its HUD, not just until the screen
		// switch.
		until(() -> game.getScreen() == playScreen() && playScreen().getMenuPlay() != null);
		frames(1f);
		GameWorld world = playScreen().getWorld();
		Level level = world.getCurrentLevel();
		assertTrue(level instanceof EarthLevel);
		assertTrue(Gdx.files.local(WORLD + "mode_normal.mmw").exists());
		assertTrue(Gdx.files.local(WORLD + "0/0.mml").exists());
		// A new miner starts on or above the level's top row.
		assertTrue(world.getPlayer().getTileY() >= level.getHeight());
		assertTrue(playScreen().getTransmissionWindow().isVisible());
		assertTrue(world.isPaused());
		float x = world.getPlayer().getX();
		held.add(com.badlogic.gdx.Input.Keys.RIGHT);
		frames(0.5f);
		// While the welcome keeps the world paused, half a second of Right must not move the miner
		// at all; the tolerance is zero.
		assertEquals(x, world.getPlayer().getX(), 0f);
		held.clear();
		playScreen().getTransmissionWindow().close();
		assertFalse(world.isPaused());
	}

	@Test
	public void newGameOverASaveAsksFirstAndCancelKeepsIt() {
		GameWorld saved = saveNewWorld();
		// The saved level's text is kept so that Cancel can be shown to leave it untouched.
		String savedLevel = Gdx.files.local(WORLD + "0/0.mml").readString();
		openModeMenu();
		click(find(screen().getStage().getRoot(), "New Game"));
		frames(0.5f);
		Actor question = find(screen().getStage().getRoot(), "Overwrite progress?");
		assertTrue(question.isVisible() && question.hasParent());
		click(find(screen().getStage().getRoot(), "Cancel"));
		frames(1f);
		assertTrue(screen() instanceof MainScreen);
		// After Cancel the screen is still the main screen and the level file reads back exactly
		// as before.
		assertEquals(savedLevel, Gdx.files.local(WORLD + "0/0.mml").readString());

		click(find(screen().getStage().getRoot(), "New Game"));
		frames(0.5f);
		click(find(screen().getStage().getRoot(), "Okay"));
		until(() -> game.getScreen() == playScreen() && playScreen().getWorld() != null);
		awaitSaves();
		assertTrue(playScreen().getWorld() != saved);
		// Okay replaces the save with a new world whose level file differs from the old one.
		assertFalse(savedLevel.equals(Gdx.files.local(WORLD + "0/0.mml").readString()));
	}

	@Test
	public void continueGameRestoresTheSavedWorldAndItsTiles() {
		GameWorld saved = saveNewWorld();
		Player player = saved.getPlayer();
		player.statMoney.setValue(4321);
		player.statScore.setValue(777);
		player.getEquipmentManager().addEquipment(Item.DRILL_2);
		player.getEquipmentManager().equipItem(Item.DRILL_2);
		player.getEquipmentManager().addItem(Item.ORE_GOLD);
		player.getEquipmentManager().addGadget(Item.ITEM_TNT_SMALL);
		player.getEquipmentManager().addArtifact(Item.ARTIFACT_GEAR);
		player.statFuel.setValue(20);
		player.statHealth.setValue(30);
		// Level 0 is loaded from the save parameters and made current, so the tile edits below
		// land in the level that gets saved.
		Level level = Level.createLevel(saved, WorldFactory.LevelParameters.getInstance().load(saved, 0));
		assertEquals(Level.DEFAULT_GRAVITY, level.getGravity());
		saved.setLevel(level);
		// The miner stands in column 10 at row 600 with air at 600 and 601 and a barrier at 599;
		// the barrier shows afterwards that edited tiles were saved and reloaded.
		player.setPosition(10.2f, 600f);
		level.setTile(10, 599, Tile.barrierTile, false, false);
		level.setTile(10, 600, Tile.airTile, false, false);
		level.setTile(10, 601, Tile.airTile, false, false);
		WorldFactory.getInstance().saveWorld(saved);
		WorldFactory.getInstance().saveLevel(saved, level);

		openModeMenu();
		click(find(screen().getStage().getRoot(), "Continue Game"));
		until(() -> game.getScreen() == playScreen() && playScreen().getMenuPlay() != null);
		frames(0.5f);
		GameWorld world = playScreen().getWorld();
		Player loaded = world.getPlayer();
		assertEquals(4321, loaded.statMoney.getValue());
		assertEquals(777, loaded.statScore.getValue());
		// Fuel may differ by one, which allows for a little burn during the frames after loading.
		assertEquals(20, loaded.statFuel.getValue(), 1);
		assertEquals(30, loaded.statHealth.getValue());
		assertSame(Item.DRILL_2, loaded.getEquipmentManager().getEquipped(ItemType.DRILL));
		assertEquals(1, loaded.getEquipmentManager().getItemAmount(Item.ORE_GOLD));
		// The cargo stat is rebuilt from the loaded items: one gold makes it equal to that item's
		// data entry 2.
		assertEquals(Item.ORE_GOLD.getData().getData(2), loaded.statCargo.getValue());
		assertEquals(1, loaded.getEquipmentManager().getGadgetAmount(Item.ITEM_TNT_SMALL));
		// ARTIFACT_GEAR appears as index 3 of the artifact flags.
		assertTrue(loaded.getEquipmentManager().getArtifacts()[3]);
		assertEquals(10, loaded.getTileX());
		assertSame(Tile.barrierTile, world.getCurrentLevel().getTileObject(10, 599));
		// A continued game does not show the welcome transmission again.
		assertFalse(playScreen().getTransmissionWindow().isVisible());
	}

	@Test
	public void theWorldSavesEveryTenSecondsOfPlayAndWhenMinimised() {
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		player.statMoney.setValue(999);
		// 10.5 seconds of play cross the ten-second save, and the stored play time shows that at
		// least ten seconds were counted.
		frames(10.5f);
		awaitSaves();
		assertEquals(999, WorldParameters.load("mode_normal").statMoney);
		assertTrue(WorldParameters.load("mode_normal").playTime >= 10f);

		player.statMoney.setValue(555);
		// Pausing the game, as happens when it is minimised, writes the newer money value.
		game.pause();
		awaitSaves();
		assertEquals(555, WorldParameters.load("mode_normal").statMoney);

		WorldParameters params = new WorldParameters();
		params.name = "early";
		GameWorld early = WorldFactory.getInstance().createWorld(params);
		// This world is created and paused without being played; doSave still writes its current
		// money.
		early.setPaused(this, true);
		awaitSaves();
		frame();
		early.getPlayer().statMoney.setValue(321);
		early.doSave();
		awaitSaves();
		assertEquals(321, WorldParameters.load("early").statMoney);
	}
}
