/*
 * Drives the menu screens through the shared harness. The game must open on the main menu, whose
 * buttons and icons switch sound, open the credits, reach the store URL and the game-services
 * resolver, and lead to the normal-mode menu. That menu may enable Continue Game only while a
 * readable save exists. Menus are found by the text on their widgets and reached by walking up
 * parents, so each test depends on how the menus nest their actors.
 */
package com.fentania.miner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.fentania.miner.screen.MainScreen;
import com.fentania.miner.screen.menu.MenuMain;
import com.fentania.miner.screen.menu.MenuModeNormal;
import com.fentania.miner.world.WorldFactory;

import org.junit.Test;

public class MenuTest extends GameHarness {

	private MenuMain menuMain() {
		// Three getParent steps lead from the actor found for "Play" up to the MenuMain that holds
		// it, so the cast fails if the menu changes how it nests its buttons.
		return (MenuMain) find(screen().getStage().getRoot(), "Play").getParent().getParent().getParent();
	}

	@Test
	public void startShowsTheMainMenuAndPlayOpensNormalMode() {
		assertTrue(screen() instanceof MainScreen);
		MenuMain menu = menuMain();
		assertTrue(menu.isVisible());
		assertNotNull(find(menu, "Upgrade!"));
		click(find(menu, "Play"));
		// The mode menu replaces the main menu only after frames run; hasParent being false then
		// shows that the main menu was taken off the stage, not just hidden.
		frames(1f);
		assertTrue(find(screen().getStage().getRoot(), "New Game").getParent().getParent() instanceof MenuModeNormal);
		assertFalse(menu.hasParent());
	}

	@Test
	public void mainMenuIconsToggleSoundShowCreditsAndReachStoreAndServices() {
		MenuMain menu = menuMain();
		ImageButton sound = icon(menu, "volume.on");
		click(sound);
		assertFalse(GdxGame.sound);
		// assertSame compares drawable identity with the skin's entry, so the button must swap its
		// style image rather than build a new drawable.
		assertSame(Assets.getInstance().getSkin().getDrawable("volume.off"), sound.getStyle().imageUp);
		click(sound);
		assertTrue(GdxGame.sound);
		assertSame(Assets.getInstance().getSkin().getDrawable("volume.on"), sound.getStyle().imageUp);

		// The credits window already exists before the info icon is clicked and is found through
		// its Close button; only its visibility changes.
		Window credits = (Window) find(menu, "Close").getParent();
		click(icon(menu, "icon.info"));
		assertTrue(credits.isVisible());
		click(find(menu, "Close"));
		assertFalse(credits.isVisible());

		click(icon(menu, "star"));
		click(find(menu, "Upgrade!"));
		// Both the star icon and the Upgrade! button open the store URL, hence two calls.
		verify(Gdx.net, times(2)).openURI(Achievements.getStoreUrl());
		click(find(menu, "Achievements"));
		verify(resolver).displayAchievements();
		click(find(menu, "Leaderboards"));
		verify(resolver).displayLeaderboard();
	}

	@Test
	public void normalModeMenuEnablesNewGameAndContinueOnlyWithASave() {
		MenuModeNormal menu = openModeMenu();
		// No world has been saved yet in this test, so Continue Game starts disabled.
		assertTrue(((TextButton) find(menu, "Continue Game")).isDisabled());
		Actor back = find(menu, "Back");
		// Two taps before any frame runs must still bring back the main menu on the screen's stage
		// once frames pass; right after the taps Play is not found, because the return waits on
		// frames.
		tap(back);
		tap(back);
		assertNull(find(screen().getStage().getRoot(), "Play"));
		frames(1f);
		assertSame(menuMain().getStage(), screen().getStage());
		assertTrue(menuMain().hasParent());

		saveNewWorld();
		menu = openModeMenu();
		assertFalse(((TextButton) find(menu, "New Game")).isDisabled());
		assertFalse(((TextButton) find(menu, "Continue Game")).isDisabled());

		click(find(menu, "Back"));
		frames(1f);
		// A truncated world file that starts "<world" makes Continue Game disabled again, so an
		// unreadable save counts the same as no save.
		Gdx.files.local(WorldFactory.SAVE_PATH + "mode_normal/mode_normal.mmw").writeString("<world", false);
		menu = openModeMenu();
		assertTrue(((TextButton) find(menu, "Continue Game")).isDisabled());
	}

	/** A tap through the stage, which reaches only touchable actors, at the actor's centre. */
	private void tap(Actor actor) {
		// The centre goes from actor-local to stage to screen coordinates because Stage.touchDown
		// takes screen coordinates, converts them back and hit-tests itself, so an actor that is
		// not touchable gets no event.
		Vector2 at = screen().getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		screen().getStage().touchDown((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
		screen().getStage().touchUp((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
	}
}
