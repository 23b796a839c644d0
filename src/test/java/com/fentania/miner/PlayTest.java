/*
 * Plays a new game by feeding keys, touches and frames through the harness, then checks what the
 * play screen makes of them. It covers driving and flight with fuel use, drilling, fall damage,
 * the camera following and zooming, the HUD's money, depth and low-fuel warning, the free
 * version's barrier row and upgrade window, and the debug keys. The held and justPressed key sets
 * are cleared after each use so a key cannot leak into later frames.
 */
package com.fentania.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.screen.menu.MenuPlay;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.level.Level;
import com.fentania.miner.world.level.Tile;

import java.text.NumberFormat;

import org.junit.Test;

public class PlayTest extends GameHarness {

	@Test
	public void arrowKeysDriveTheMinerAndFlightBurnsFuel() {
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		frames(1f);
		float x = player.getX();
		int fuel = player.statFuel.getValue();
		held.add(Keys.RIGHT);
		frames(0.5f);
		held.clear();
		// Half a second of Right must move the miner more than one unit along x.
		assertTrue(player.getX() > x + 1f);
		held.add(Keys.W);
		frames(2f);
		held.clear();
		// W lifts the miner more than two units above the level's top row, and the fuel drop
		// proves that flight burns fuel.
		assertTrue(player.getY() > screen.getWorld().getCurrentLevel().getHeight() + 2);
		assertTrue(player.statFuel.getValue() < fuel);

		frames(3f);
		x = player.getX();
		com.badlogic.gdx.scenes.scene2d.ui.Touchpad pad = screen.getTouchpad();
		// The touch point sits at 95% of the pad's width and half its height, which pushes the
		// knob almost fully right; it is given in stage coordinates, as the touch helper takes.
		com.badlogic.gdx.math.Vector2 right = pad.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(pad.getWidth() * 0.95f, pad.getHeight() / 2));
		touch(pad, com.badlogic.gdx.scenes.scene2d.InputEvent.Type.touchDown, right);
		frames(0.5f);
		touch(pad, com.badlogic.gdx.scenes.scene2d.InputEvent.Type.touchUp, right);
		assertTrue(player.getX() > x + 1f);
	}

	@Test
	public void holdingDownOnDirtDrillsTheTileUnderTheMiner() {
		PlayScreen screen = newGame();
		Level level = screen.getWorld().getCurrentLevel();
		Player player = screen.getWorld().getPlayer();
		// x 2.2 puts the miner inside tile column 2, at the level's height, that is on its top
		// row.
		player.setPosition(2.2f, level.getHeight());
		frames(1f);
		int x = player.getTileX(), y = player.getTileY() - 1;
		// The tile below the miner is forced to dirt so the drill has something it can dig,
		// whatever the generator placed there.
		level.setTile(x, y, Tile.dirtTile, false, false);
		held.add(Keys.DOWN);
		frames(2f);
		held.clear();
		// After two seconds of Down the tile must be air and the miner at or below its row.
		assertSame(Tile.airTile, level.getTileObject(x, y));
		assertTrue(player.getTileY() <= y);
	}

	@Test
	public void aHardLandingDamagesTheHullAndTheCameraFollowsAndZooms() {
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		Level level = screen.getWorld().getCurrentLevel();
		int hull = player.statHealth.getValue();
		// The miner is dropped from 30 units above the surface, and four seconds give it time to
		// land hard.
		player.setPosition(2.2f, level.getHeight() + 30);
		frames(4f);
		assertTrue(player.statHealth.getValue() < hull);
		// The camera's y must stay within 3.5 units of the miner.
		assertEquals(player.getY(), screen.getWorld().getRenderer().getCamera().position.y, 3.5f);
		float zoom = screen.getWorld().getRenderer().getCamera().zoom;
		held.add(Keys.EQUALS);
		frames(0.1f);
		held.clear();
		// With an OrthographicCamera a smaller zoom shows less of the world, so Equals zooms in.
		assertTrue(screen.getWorld().getRenderer().getCamera().zoom < zoom);
	}

	@Test
	public void hudCountsMoneyUpShowsDepthAndWarnsOfLowFuel() {
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		MenuPlay menu = menuPlay();
		frames(2.5f);
		// Money starts at $250, which the label shows once 2.5 seconds have passed.
		Label money = find(menu, "$250");
		player.statMoney.add(1000);
		frames(0.5f);
		// The label counts up toward the new total, so half a second after adding 1000 it must not
		// yet read the final value.
		assertNotEquals("$1,250", money.getText().toString());
		frames(2.5f);
		// The expected text uses the default locale's NumberFormat, so the grouping separator
		// follows the machine's locale.
		assertEquals("$" + NumberFormat.getInstance().format(1250), money.getText().toString());
		assertNotNull(find(menu, player.getDepth() + " feet"));

		Sound buzzer = Assets.getInstance().soundBuzzer;
		// The buzzer is swapped for a mock to verify that it loops at full volume once fuel falls
		// to 10%; the finally block puts the real sound back because Assets is a singleton that
		// later tests share.
		Assets.getInstance().soundBuzzer = mock(Sound.class);
		try {
			player.statFuel.setPercent(0.1f);
			verify(Assets.getInstance().soundBuzzer).loop(1f);
			Actor lowFuel = find(menu, "Low Fuel");
			frames(0.25f);
			// The Low Fuel label fades in, so its alpha passes 0.5 within a quarter second.
			assertTrue(lowFuel.getColor().a > 0.5f);
		} finally {
			Assets.getInstance().soundBuzzer = buzzer;
		}
	}

	@Test
	public void theFreeVersionHasABarrierRowAndKeySevenOffersTheUpgrade() {
		PlayScreen screen = newGame();
		Level level = screen.getWorld().getCurrentLevel();
		for (int x = 0; x < level.getWidth(); x++) {
			// The row 21 below the top is barrier across the whole width of the level.
			assertSame(Tile.barrierTile, level.getTileObject(x, level.getHeight() - 21));
		}
		// Key 7 opens the upgrade window and pauses the world; closing it with the x icon must
		// both hide the window and resume play.
		justPressed.add(Keys.NUM_7);
		frame();
		assertTrue(screen.getUpgradeGameWindow().isVisible());
		assertTrue(screen.getWorld().isPaused());
		click(find(screen.getUpgradeGameWindow(), "GO!"));
		verify(Gdx.net).openURI(Achievements.getStoreUrl());
		click(icon(screen.getUpgradeGameWindow(), "icon.x"));
		frames(0.5f);
		assertFalse(screen.getUpgradeGameWindow().isVisible());
		assertFalse(screen.getWorld().isPaused());
	}

	@Test
	public void debugKeysAddMoneyWinToggleTheFlashAndRebuildMenus() {
		PlayScreen screen = newGame();
		GameWorld world = screen.getWorld();
		Player player = world.getPlayer();
		justPressed.add(Keys.NUM_0);
		frame();
		// Key 0 adds 125132 to both money and score; money starts from 250.
		assertEquals(250 + 125132, player.statMoney.getValue());
		assertEquals(125132, player.statScore.getValue());

		// P switches the vignette flash on and a second press switches it off.
		justPressed.add(Keys.P);
		frame();
		assertTrue(world.getRenderer().isFlashingVignette());
		justPressed.add(Keys.P);
		frame();
		assertFalse(world.getRenderer().isFlashingVignette());

		Actor oldHud = find(menuPlay(), "Hull");
		justPressed.add(Keys.M);
		frames(1f);
		// M rebuilds the HUD, so "Hull" now resolves to a new actor instance.
		assertNotSame(oldHud, find(menuPlay(), "Hull"));

		screen.getInventoryWindow().open();
		frames(0.5f);
		Actor oldCargo = find(screen.getInventoryWindow(), "Cargo");
		// R rebuilds the open inventory window's contents in the same way.
		justPressed.add(Keys.R);
		frame();
		assertNotSame(oldCargo, find(screen.getInventoryWindow(), "Cargo"));
		screen.getInventoryWindow().close();

		justPressed.add(Keys.NUM_8);
		frames(1f);
		assertNotNull(find(screen.getStage().getRoot(), "You Win!"));
	}

	@Test
	public void clicksWithSpaceTeleportAndWithTabRegenerateTheLevel() {
		PlayScreen screen = newGame();
		GameWorld world = screen.getWorld();
		Player player = world.getPlayer();
		held.add(Keys.SPACE);
		touched = true;
		frame();
		held.clear();
		// Space with a touch moves the miner to the touched point; the expected x is the world x
		// of screen point (0,0), within one unit.
		assertEquals(world.getRenderer().getCamera().unproject(new com.badlogic.gdx.math.Vector3(0, 0, 0)).x, player.getX(), 1f);

		Level level = world.getCurrentLevel();
		StringBuilder before = new StringBuilder();
		// Samples 86 tiles, every 7th row from 0 to 595 in column y mod width, and joins them as
		// text so that Tab's regeneration shows up as a changed string.
		for (int y = 0; y < 600; y += 7) before.append(level.getTile(y % level.getWidth(), y));
		held.add(Keys.TAB);
		touched = true;
		frame();
		held.clear();
		StringBuilder after = new StringBuilder();
		for (int y = 0; y < 600; y += 7) after.append(level.getTile(y % level.getWidth(), y));
		assertNotEquals(before.toString(), after.toString());
	}
}
