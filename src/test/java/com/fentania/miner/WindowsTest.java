/*
 * Drives the game's menus and heads-up display through the UI the way a player would, using the
 * inherited GameHarness helpers. Each test starts with newGame(), finds actors by their label text
 * or icon name, clicks them, and runs frames, then checks the player's equipment and stats, the
 * world's pause flag and the settings. Visibility is asserted only after half a second of frames
 * following a click that opens or closes a window. The two private helpers locate the HUD button
 * table and the gadget wheel buttons, so the tests do not depend on where those actors sit in the
 * stage.
 */
package com.fentania.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.fentania.miner.item.Item;
import com.fentania.miner.screen.MainScreen;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.screen.ui.InventoryWindow;
import com.fentania.miner.world.WorldFactory.WorldParameters;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.level.Level;
import com.fentania.miner.world.level.Tile;

import org.junit.Test;

public class WindowsTest extends GameHarness {

	/** The HUD's top right: the inventory (miner) icon, the pause (bars) icon and the depth. */
	private Table hudButtons() {
		// The depth label's text is built from the player's current depth, so this finds the table
		// only while that label shows that depth, and the cast fails if its parent is not a Table.
		return (Table) find(menuPlay(), playScreen().getWorld().getPlayer().getDepth() + " feet").getParent();
	}

	/**
	 * Looks in every Group among the touchpad's siblings for a child whose user object is this
	 * same Item instance (compared by identity). It returns null when no button carries the item.
	 */
	private ImageButton wheelButton(Item item) {
		for (Actor actor : playScreen().getTouchpad().getParent().getChildren()) {
			if (actor instanceof Group) {
				for (Actor child : ((Group) actor).getChildren()) {
					if (child.getUserObject() == item) return (ImageButton) child;
				}
			}
		}
		return null;
	}

	@Test
	public void theInventoryShowsTheMinerUsesGadgetsAndDropsCargo() {
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		// Two repair kits make the inventory show the count "2", which is later used to find the
		// kit's use button.
		player.getEquipmentManager().addGadget(Item.ITEM_REPAIR);
		player.getEquipmentManager().addGadget(Item.ITEM_REPAIR);
		player.pickUpItem(Item.ORE_IRON);
		click(hudButtons().getChildren().get(0));
		frames(0.5f);
		InventoryWindow inventory = screen.getInventoryWindow();
		assertTrue(inventory.isVisible());
		assertTrue(screen.getWorld().isPaused());
		// The base drill was never added here, so this checks that a new game already lists it.
		assertNotNull(find(inventory, Item.DRILL_BASE.getName()));
		assertNotNull(find(inventory, "2"));

		// Selecting the ore row and then Drop removes the only iron ore and its weight, leaving
		// the cargo at 0.
		click(find(inventory, Item.ORE_IRON.getName()).getParent());
		click(find(inventory, "Drop"));
		assertEquals(0, player.getEquipmentManager().getItemAmount(Item.ORE_IRON));
		assertEquals(0, player.statCargo.getValue());
		// After a new pickup and a relayout no row is selected, so Drop leaves the single ore in
		// place.
		player.pickUpItem(Item.ORE_IRON);
		inventory.layoutUI();
		click(find(inventory, "Drop"));
		assertEquals(1, player.getEquipmentManager().getItemAmount(Item.ORE_IRON));

		// Health is lowered to 10 so that the repair shows: one of the two kits is used and health
		// returns to its max. The window then closes without any further click.
		player.statHealth.setValue(10);
		Label count = find(inventory, "2");
		click(((Group) count.getParent()).getChildren().get(0));
		assertEquals(1, player.getEquipmentManager().getGadgetAmount(Item.ITEM_REPAIR));
		assertEquals(player.statHealth.getMax(), player.statHealth.getValue());
		frames(0.5f);
		assertFalse(inventory.isVisible());

		// Closing with the x icon must also unpause the world.
		inventory.open();
		frames(0.5f);
		click(icon(inventory, "icon.x"));
		frames(0.5f);
		assertFalse(inventory.isVisible());
		assertFalse(screen.getWorld().isPaused());
	}

	@Test
	public void theWheelUsesGadgetsAndGreysOutThoseYouHaveNoneOf() {
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		Level level = screen.getWorld().getCurrentLevel();
		// A new game has no small dynamite, so its wheel button starts disabled and after half a
		// second is drawn at alpha 0.25.
		ImageButton dynamite = wheelButton(Item.ITEM_TNT_SMALL);
		assertTrue(dynamite.isDisabled());
		frames(0.5f);
		assertEquals(0.25f, dynamite.getColor().a, 0.01f);

		player.setPosition(2.2f, level.getHeight() - 10);
		frames(0.5f);
		// Adding a stick re-enables the button at once, with no frames run in between.
		player.getEquipmentManager().addGadget(Item.ITEM_TNT_SMALL);
		assertFalse(dynamite.isDisabled());
		int x = player.getTileX(), y = player.getTileY();
		// The dirt to the right is blown to air, the only stick is used up, and the button is
		// disabled again.
		level.setTile(x + 1, y, Tile.dirtTile, false, false);
		click(dynamite);
		assertSame(Tile.airTile, level.getTileObject(x + 1, y));
		assertEquals(0, player.getEquipmentManager().getGadgetAmount(Item.ITEM_TNT_SMALL));
		assertTrue(dynamite.isDisabled());

		player.getEquipmentManager().addGadget(Item.ITEM_TELEPORT_SAFE);
		click(wheelButton(Item.ITEM_TELEPORT_SAFE));
		// After a safe teleport the miner is above the level's height.
		assertTrue(player.getY() > level.getHeight());
	}

	@Test
	public void thePauseWindowResumesTogglesSoundAndHandsAndExitSaves() {
		PlayScreen screen = newGame();
		Player player = screen.getWorld().getPlayer();
		Actor touchpad = screen.getTouchpad();
		// Child 1 of the HUD table is the pause button; the pause window is found as the parent of
		// its "Continue" label.
		click(hudButtons().getChildren().get(1));
		frames(0.5f);
		Group pause = (Group) find(menuPlay(), "Continue").getParent();
		assertTrue(pause.isVisible());
		assertTrue(screen.getWorld().isPaused());
		click(find(pause, "Continue"));
		assertFalse(pause.isVisible());
		assertFalse(screen.getWorld().isPaused());

		click(hudButtons().getChildren().get(1));
		frames(0.5f);
		click(icon(pause, "volume.on"));
		assertFalse(GdxGame.sound);
		float padX = touchpad.getX();
		// Switching to right-side controls sets leftHand and must move the touchpad by more than 1
		// unit.
		click(icon(pause, "icon.control.right"));
		assertTrue(GdxGame.leftHand);
		assertNotEquals(padX, touchpad.getX(), 1f);
		click(find(pause, "Upgrade"));
		// Gdx.net must be a Mockito mock here for verify to check that the store URL was opened.
		verify(Gdx.net).openURI(Achievements.getStoreUrl());

		// The money is set just before Exit so the saved world parameters can be checked. After
		// one second the screen is the main menu, and the save is awaited before it is loaded.
		player.statMoney.setValue(1234);
		click(find(pause, "Exit"));
		frames(1f);
		assertTrue(screen() instanceof MainScreen);
		awaitSaves();
		assertEquals(1234, WorldParameters.load("mode_normal").statMoney);
	}
}
