/*
 * End-to-end tests of how a run ends, driven frame by frame through GameHarness on a headless
 * game: the miner's death, hull wear from an empty fuel tank, and the boss fight ending in a win.
 * Each test starts a new game, steers the world by setting stats, positions and held keys,
 * advances game time with frames, then checks the stage's labels, the level's tiles, the save
 * folder and the calls made on the mocked action resolver.
 */
package com.fentania.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.fentania.miner.item.Item;
import com.fentania.miner.screen.MainScreen;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.world.WorldFactory;
import com.fentania.miner.world.entity.Boss;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.level.EarthLevel;
import com.fentania.miner.world.level.Level;
import com.fentania.miner.world.level.Tile;

import org.junit.Test;

public class DeathBossTest extends GameHarness {

	@Test
	public void deathBlowsTheMinerUpShowsTheScoreAndDeletesTheSave() {
		// The engine sound is swapped for a mock whose loop returns id 7 before the game starts,
		// so the check after death can prove that this exact looping instance was stopped; the
		// real sound is put back afterwards.
		Sound engine = Assets.getInstance().soundEngine0;
		Assets.getInstance().soundEngine0 = mock(Sound.class);
		when(Assets.getInstance().soundEngine0.loop(anyFloat())).thenReturn(7L);
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		player.statScore.setValue(4200);
		frames(0.5f);
		player.hurt(player.statHealth.getMax());
		frames(0.5f);
		assertFalse(screen.getWorld().getCurrentLevel().getObjects().contains(player, true));
		verify(Assets.getInstance().soundEngine0).stop(7L);
		Assets.getInstance().soundEngine0 = engine;
		frames(2f);
		assertTrue(screen.getWorld().isPaused());
		assertNotNull(find(screen.getStage().getRoot(), "You Have Died"));
		assertNotNull(find(screen.getStage().getRoot(), "Leaderboards"));
		// Index 10 is the deaths achievement and index 0 the score board, which must get the 4200
		// set before death.
		verify(resolver).incrementAchievement(Achievements.getAchievement(10));
		verify(resolver).submitScore(Achievements.getAchievement(0), 4200);
		// Blocks until the save thread is idle, so the check sees the deletion instead of racing
		// it.
		awaitSaves();
		assertFalse(Gdx.files.local(WorldFactory.SAVE_PATH + "mode_normal").exists());

		click(find(screen.getStage().getRoot(), "Achievements"));
		verify(resolver).displayAchievements();
		click(find(screen.getStage().getRoot(), "Exit"));
		frames(1f);
		assertTrue(screen() instanceof MainScreen);
		// Exiting to the main menu must not write the deleted save back.
		awaitSaves();
		assertFalse(Gdx.files.local(WorldFactory.SAVE_PATH + "mode_normal").exists());
	}

	@Test
	public void runningOutOfFuelWearsTheHullDown() {
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		player.statFuel.setValue(0);
		frames(2.2f);
		// An empty tank takes a fifth of maximum health, truncated to int, in about two seconds: a
		// maximum of 100 leaves 100 - 20 = 80.
		assertEquals(player.statHealth.getMax() - (int) (player.statHealth.getMax() * 0.2f), player.statHealth.getValue());
		frames(10f);
		assertTrue(screen.getWorld().getCurrentLevel().hasLost());
	}

	@Test
	public void theBossFightWallsTheSectionHurtsTheMinerAndEndsInAWin() {
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		EarthLevel level = (EarthLevel) screen.getWorld().getCurrentLevel();
		// Huge health keeps the miner alive through twelve seconds of boss attacks.
		player.statHealth.setMax(100000);
		player.statHealth.setValue(100000);
		player.setPosition(20.2f, 9.5f);
		frames(1f);
		// The harness's frame clears the touch flag but not held keys, so held is cleared by hand
		// to keep this input to one frame.
		held.add(Keys.SHIFT_LEFT);
		touched = true;
		frame();
		held.clear();
		// Dark rock is solid and indestructable, so a full row of it seals the boss section.
		for (int x = 0; x < level.getWidth(); x++) {
			assertSame(Tile.rockDarkTile, level.getTileObject(x, Level.BOSS_HEIGHT));
		}
		Boss boss = level.getBoss();
		assertTrue(level.getObjects().contains(boss, true));
		assertTrue(screen.getBossBar().isVisible());
		verify(resolver).unlockAchievement(Achievements.getAchievement(12));

		frames(12f);
		assertTrue(player.statHealth.getValue() < 100000);

		// Half a tile left of the miner puts the boss inside the blast of the large TNT set off at
		// the miner's tile.
		boss.setPosition(player.getX() - 0.5f, player.getY());
		player.getEquipmentManager().addGadget(Item.ITEM_TNT_LARGE);
		Item.ITEM_TNT_LARGE.onActivate(level, player.getTileX(), player.getTileY());
		frames(0.1f);
		assertEquals(1000 - 60, boss.getHealthStat().getValue());

		// The full 1000 is more than the boss has left, so this kills it.
		boss.hurt(1000);
		frames(1f);
		assertNotNull(find(screen.getStage().getRoot(), "You Win!"));
		verify(resolver).unlockAchievement(Achievements.getAchievement(11));
		// The play-time score depends on elapsed time, so any value is accepted.
		verify(resolver).submitScore(eq(Achievements.getAchievement(1)), anyLong());
		click(find(screen.getStage().getRoot(), "Exit"));
		frames(1f);
		assertTrue(screen() instanceof MainScreen);
	}
}
