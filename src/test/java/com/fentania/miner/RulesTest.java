/*
 * Checks game rules below the screens. Pausing is tracked per calling object, player stats clamp
 * to their bounds, the equipment slots take a part once but gadgets more than once, and buying
 * needs enough money and skips parts already owned. Each test except the stat test builds a saved
 * world through the harness.
 */
package com.fentania.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentania.miner.item.EquipmentManager;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemType;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.entity.Player.PlayerStat;

import org.junit.Test;

public class RulesTest extends GameHarness {

	@Test
	public void theWorldResumesOnlyWhenEveryCallerThatPausedItHasResumed() {
		GameWorld world = saveNewWorld();
		// Two separate owner objects pause the world; the shop pausing twice still needs only one
		// resume, so pauses are kept per owner, not counted per call.
		Object shop = new Object(), inventory = new Object();
		world.setPaused(shop, true);
		world.setPaused(inventory, true);
		world.setPaused(shop, true);
		assertSame(GameWorld.WorldState.PAUSED, world.getCurrentState());
		world.setPaused(shop, false);
		assertTrue(world.isPaused());
		world.setPaused(inventory, false);
		assertFalse(world.isPaused());
		assertSame(GameWorld.WorldState.RUNNING, world.getCurrentState());
		// Resuming an owner that holds no pause changes nothing, and a later pause still takes
		// effect.
		world.setPaused(inventory, false);
		world.setPaused(shop, true);
		assertTrue(world.isPaused());
	}

	@Test
	public void statsClampToTheirBoundsAndReportTheirPercent() {
		// The arguments read as value, min, max: the starting 150 is clamped down to the max of
		// 100.
		PlayerStat stat = new PlayerStat(150, 0, 100);
		assertEquals(100, stat.getValue());
		stat.add(-250);
		assertEquals(0, stat.getValue());
		assertFalse(stat.canDecrease(1));
		// A quarter of the 0 to 100 range sets the value to 25.
		stat.setPercent(0.25f);
		assertEquals(25, stat.getValue());
		assertEquals(0.25f, stat.getPercent(), 0.0001f);
		// 25 plus 76 is 101, which is past the max, so the increase is refused.
		assertFalse(stat.canIncrease(76));
		// Lowering the max to 20 pulls the current value of 25 down with it.
		stat.setMax(20);
		assertEquals(20, stat.getValue());
	}

	@Test
	public void partsDoNotStackGadgetsMayAndEquippingChangesTheMiner() {
		GameWorld world = saveNewWorld();
		Player player = world.getPlayer();
		EquipmentManager equipment = player.getEquipmentManager();
		assertTrue(equipment.addEquipment(Item.HULL_1));
		assertFalse(equipment.addEquipment(Item.HULL_1));
		assertTrue(equipment.addGadget(Item.ITEM_TNT_LARGE));
		assertTrue(equipment.addGadget(Item.ITEM_TNT_LARGE));
		// At least one of the two adds must fail, so this gadget cannot take two more the way TNT
		// can.
		assertFalse(equipment.addGadget(Item.ITEM_TELEPORT_SAFE) && equipment.addGadget(Item.ITEM_TELEPORT_SAFE));
		equipment.equipItem(Item.HULL_1);
		// A hull's data entry 0 becomes the health max, and equipping it also fills health to that
		// max.
		assertEquals(Item.HULL_1.getData().getData(0), player.statHealth.getMax());
		assertEquals(player.statHealth.getMax(), player.statHealth.getValue());
		equipment.equipItem(Item.ENGINE_5);
		assertEquals(9f, player.getMaxSpeedX(), 0.001f);
	}

	@Test
	public void aPurchaseNeedsTheMoneyAndAnOwnedPartIsNotBoughtTwice() {
		GameWorld world = saveNewWorld();
		Player player = world.getPlayer();
		// One dollar short, the purchase fails, money is unchanged and the base drill stays
		// equipped.
		player.statMoney.setValue(Item.DRILL_1.getPrice() - 1);
		assertFalse(player.purchaseEquipment(Item.DRILL_1));
		assertEquals(Item.DRILL_1.getPrice() - 1, player.statMoney.getValue());
		assertSame(Item.DRILL_BASE, player.getEquipmentManager().getEquipped(ItemType.DRILL));
		// Money becomes (price - 1) + 1 + price = 2 × price; the first buy leaves price, and the
		// second is refused because the part is owned, so exactly one price is left.
		player.statMoney.add(1 + Item.DRILL_1.getPrice());
		assertTrue(player.purchaseEquipment(Item.DRILL_1));
		assertFalse(player.purchaseEquipment(Item.DRILL_1));
		assertEquals(Item.DRILL_1.getPrice(), player.statMoney.getValue());
		assertSame(Item.DRILL_1, player.getEquipmentManager().getEquipped(ItemType.DRILL));
	}
}
