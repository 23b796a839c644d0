/*
 * Drives the miner onto each surface shop and works its window. Shops are numbered 0 to 4 here:
 * gas, refinery, upgrades, repair and relics. Arriving at a shop shows the ENTER button, and
 * clicking it opens the shop window and pauses the world. The tests cover filling and repairing by
 * holding a button, selling cargo, buying and equipping parts and gadgets, showing relics, and the
 * ad rate limit. play must run first, because it sets the screen and player fields that enter and
 * the tests use.
 */
package com.fentania.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemType;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.screen.ui.ShopButton;
import com.fentania.miner.screen.ui.ShopWindow;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.entity.Shop;

import org.junit.Test;

public class ShopTest extends GameHarness {

	/**
	 * Set by play for each test.
	 */
	private PlayScreen screen;
	private Player player;

	private void play() {
		screen = newGame();
		player = screen.getWorld().getPlayer();
	}

	/** Drives the miner onto the shop of that index, clicks ENTER and returns the window. */
	private ShopWindow enter(int shop) {
		float inc = screen.getWorld().getCurrentLevel().getWidth() / 5;
		// The miner first stands at x 13 for half a second before being placed on the target shop.
		player.setPosition(13f, player.getY());
		frames(0.5f);
		// The level's width is split into five spans, and the miner is placed one unit right of
		// its span's middle; for a level 50 wide, span 10, shop 1 gives 1.5 × 10 + 1 = 16.
		player.setPosition((shop + 0.5f) * inc + 1f, screen.getWorld().getCurrentLevel().getHeight());
		frames(1f);
		ShopButton button = screen.getShopButton();
		// An alpha of exactly 1 means the ENTER button has fully appeared.
		assertEquals(1f, button.getColor().a, 0f);
		click(button);
		frames(0.5f);
		assertTrue(screen.getShopWindow().isVisible());
		assertTrue(screen.getWorld().isPaused());
		return screen.getShopWindow();
	}

	/**
	 * Static so it can take any harness; it presses at the actor's centre in stage coordinates,
	 * runs frames while the press lasts, then releases.
	 */
	private static void hold(Actor actor, float seconds, GameHarness test) {
		Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		touch(actor, InputEvent.Type.touchDown, centre);
		test.frames(seconds);
		touch(actor, InputEvent.Type.touchUp, centre);
	}

	@Test
	public void thePlayScreenBuildsItsHudAndEveryShopWindow() {
		play();
		assertTrue(find(menuPlay(), "Hull") != null && find(menuPlay(), "Fuel") != null && find(menuPlay(), "Cargo") != null);
		// Each shop type opens and closes with time for the window to animate; the world being
		// unpaused afterwards shows that each close released its own pause.
		for (Shop.ShopType type : Shop.ShopType.values()) {
			screen.getShopWindow().open(type);
			frames(0.3f);
			assertTrue(screen.getShopWindow().isVisible());
			screen.getShopWindow().close();
			frames(0.3f);
		}
		assertFalse(screen.getWorld().isPaused());
	}

	@Test
	public void enterOpensTheShopAndTheCloseButtonOrDrivingAwayClosesIt() {
		play();
		ShopWindow window = enter(0);
		assertTrue(find(window, "Hold To Fill") != null);
		click(icon(window, "icon.x"));
		frames(0.5f);
		assertFalse(window.isVisible());
		assertFalse(screen.getWorld().isPaused());

		enter(0);
		// The window, as pause owner, releases its pause so the miner can drive away; leaving the
		// shop must close the window and fade the button to alpha 0.
		screen.getWorld().setPaused(window, false);
		player.setPosition(30.5f, player.getY());
		frames(0.5f);
		assertFalse(window.isVisible());
		assertEquals(0f, screen.getShopButton().getColor().a, 0f);
	}

	@Test
	public void theGasShopFillsForMoneyAndFlashesWhenMoneyRunsShort() {
		play();
		player.statFuel.setValue(5);
		ShopWindow window = enter(0);
		hold(find(window, "Hold To Fill"), 2f, this);
		int liters = player.statFuel.getValue() - 5;
		assertTrue(liters > 0);
		// Fuel starts at 5; the money spent equals liters times the cost per liter, give or take
		// one liter's cost.
		assertEquals(250 - liters * Shop.COST_PER_LITER, player.statMoney.getValue(), Shop.COST_PER_LITER);

		player.statMoney.setValue(1);
		Label money = find(window, "$1");
		hold(find(window, "Hold To Fill"), 0.2f, this);
		// With only $1 the fill cannot be paid, and the money label flashes, lowering its green
		// component below 0.6.
		assertTrue(money.getColor().g < 0.6f);
	}

	@Test
	public void theRefineryListsTheCargoAndSellAllPaysForIt() {
		play();
		player.getEquipmentManager().addItem(Item.ORE_GOLD);
		player.getEquipmentManager().addItem(Item.ORE_GOLD);
		player.getEquipmentManager().addItem(Item.GEM_RUBY);
		ShopWindow window = enter(1);
		// The sale value is two golds plus one ruby, listed as an x2 row and a dollar total.
		int total = 2 * Item.ORE_GOLD.getPrice() + Item.GEM_RUBY.getPrice();
		assertTrue(find(window, "x2") != null);
		assertTrue(find(window, "$" + total) != null);
		click(find(window, "Sell All"));
		// Sell All pays that total onto the starting 250 and empties both the gold count and the
		// cargo stat.
		assertEquals(250 + total, player.statMoney.getValue());
		assertEquals(0, player.getEquipmentManager().getItemAmount(Item.ORE_GOLD));
		assertEquals(0, player.statCargo.getValue());
	}

	@Test
	public void theUpgradeShopBuysAndEquipsPartsInSixTabs() {
		play();
		player.statMoney.setValue(10000);
		ShopWindow window = enter(2);
		for (String tab : new String[] {"drill", "cargo", "fuel", "engine", "hull", "radiator"}) {
			assertTrue(icon(window, "icon." + tab) != null);
		}
		// The drill tab is shown first, so Purchase buys and equips DRILL_0 and unlocks
		// achievement 9.
		click(find(window, "Purchase"));
		assertSame(Item.DRILL_0, player.getEquipmentManager().getEquipped(ItemType.DRILL));
		assertEquals(10000 - Item.DRILL_0.getPrice(), player.statMoney.getValue());
		assertTrue(find(window, "Equipped") != null);
		verify(resolver).unlockAchievement(Achievements.getAchievement(9));

		click(icon(window, "icon.cargo"));
		click(find(window, "Purchase"));
		// Buying the first cargo part sets the cargo max to its data entry 0.
		assertEquals(Item.CARGO_0.getData().getData(0), player.statCargo.getMax());

		click(icon(window, "icon.hull"));
		// Choosing the HULL_2 icon shows that part's name in the window.
		click(gadget(window, Item.HULL_2));
		assertTrue(find(window, "Silver Hull") != null);
	}

	@Test
	public void theRepairShopRestoresTheHullAndSellsGadgets() {
		play();
		player.statHealth.setValue(10);
		ShopWindow window = enter(3);
		hold(find(window, "Hold to Repair"), 1f, this);
		int repaired = player.statHealth.getValue() - 10;
		assertTrue(repaired > 0);
		// Hull starts at 10; money falls by the repair cost per point, within one point's cost.
		assertEquals(250 - repaired * Shop.COST_PER_REPAIR, player.statMoney.getValue(), Shop.COST_PER_REPAIR);

		player.statMoney.setValue(5000);
		click(gadget(window, Item.ITEM_TELEPORT_UNSAFE));
		click(find(window, "Purchase"));
		assertEquals(1, player.getEquipmentManager().getGadgetAmount(Item.ITEM_TELEPORT_UNSAFE));
		assertEquals(5000 - Item.ITEM_TELEPORT_UNSAFE.getPrice(), player.statMoney.getValue());
		// After a purchase the gadget's button reads Purchased and is disabled, and achievement 8
		// is unlocked.
		assertTrue(((TextButton) find(window, "Purchased")).isDisabled());
		verify(resolver).unlockAchievement(Achievements.getAchievement(8));
	}

	@Test
	public void theRelicsShopShowsFoundRelicsAndSilhouettes() {
		play();
		player.getEquipmentManager().addArtifact(Item.ARTIFACT_SKULLS);
		ShopWindow window = enter(4);
		int found = 0, images = 0;
		// One image exists per artifact; only the owned skulls use that item's drawable, while the
		// others use different drawables.
		for (Image image : images(window, new com.badlogic.gdx.utils.Array<Image>())) {
			images++;
			if (image.getDrawable() == Item.ARTIFACT_SKULLS.getDrawable()) found++;
		}
		assertEquals(1, found);
		assertEquals(Item.ARTIFACTS.length, images);
	}

	@Test
	public void anAdShowsAtMostEveryFiveSecondsWhenAShopOpens() {
		play();
		// After five seconds, opening the relics shop shows an ad, but opening the inventory right
		// after does not; 5.1 seconds later the inventory shows a second ad, so ads wait at least
		// five seconds between them.
		frames(5f);
		screen.getShopWindow().open(Shop.ShopType.RELICS_SHOP);
		screen.getShopWindow().close();
		screen.getInventoryWindow().open();
		screen.getInventoryWindow().close();
		verify(resolver, times(1)).showAd();
		frames(5.1f);
		screen.getInventoryWindow().open();
		verify(resolver, times(2)).showAd();
	}

	/**
	 * Depth-first search for the first ImageButton whose up image is this item's drawable; it
	 * returns null when none is found.
	 */
	private static ImageButton gadget(Group group, Item item) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof ImageButton && ((ImageButton) actor).getStyle().imageUp == item.getDrawable()) return (ImageButton) actor;
			if (actor instanceof Group) {
				ImageButton found = gadget((Group) actor, item);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static com.badlogic.gdx.utils.Array<Image> images(Group group, com.badlogic.gdx.utils.Array<Image> found) {
		for (Actor actor : group.getChildren()) {
			// Images inside an ImageButton are skipped, so only free-standing images such as the
			// relic pictures are counted; the matches are collected into found and returned.
			if (actor instanceof Image && actor.getParent() != null && !(actor.getParent() instanceof ImageButton)) found.add((Image) actor);
			if (actor instanceof Group) images((Group) actor, found);
		}
		return found;
	}
}
