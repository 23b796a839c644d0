/*
 * Holds a fixed table of item statistics. Each public constant is an ItemData whose IntMap maps
 * one of six integer keys to an int value. The static block fills those maps once, when the class
 * is first initialized. Readers pass a key constant to getData, which returns 0 for any key an
 * entry never set, so each entry stores only the stats it uses. The instances are shared and
 * addData is public, so a later addData call on a constant changes the value every reader sees.
 */
package com.fentania.miner.item;

import com.badlogic.gdx.utils.IntMap;

public class ItemData {
	
	/**
	 * Keys into each entry's map, numbered 0 through 5. They are plain ints, so getData accepts
	 * any int, and a number not listed here simply reads as 0.
	 */
	public static final int ITEM_COEFFICIENT = 0;
    public static final int ITEM_SCORE = 1;
    public static final int ITEM_WEIGHT = 2;
    public static final int ITEM_WORTH = 3;
    public static final int ORE_OCCURENCE_CEILING = 4;
    public static final int ORE_OCCURENCE_FLOOR = 5;
	
	/**
	 * Equipment entries come in groups of seven: a BASE entry, then tiers 0 through 5. The static
	 * block gives each of them only an ITEM_COEFFICIENT, so every other key reads 0 on them.
	 */
	public static final ItemData DRILL_BASE = new ItemData();
	public static final ItemData DRILL_0 = new ItemData();
	public static final ItemData DRILL_1 = new ItemData();
	public static final ItemData DRILL_2 = new ItemData();
	public static final ItemData DRILL_3 = new ItemData();
	public static final ItemData DRILL_4 = new ItemData();
	public static final ItemData DRILL_5 = new ItemData();
	
	public static final ItemData FUEL_BASE = new ItemData();
	public static final ItemData FUEL_0 = new ItemData();
	public static final ItemData FUEL_1 = new ItemData();
	public static final ItemData FUEL_2 = new ItemData();
	public static final ItemData FUEL_3 = new ItemData();
	public static final ItemData FUEL_4 = new ItemData();
	public static final ItemData FUEL_5 = new ItemData();
	
	public static final ItemData CARGO_BASE = new ItemData();
	public static final ItemData CARGO_0 = new ItemData();
	public static final ItemData CARGO_1 = new ItemData();
	public static final ItemData CARGO_2 = new ItemData();
	public static final ItemData CARGO_3 = new ItemData();
	public static final ItemData CARGO_4 = new ItemData();
	public static final ItemData CARGO_5 = new ItemData();

	public static final ItemData HULL_BASE = new ItemData();
	public static final ItemData HULL_0 = new ItemData();
	public static final ItemData HULL_1 = new ItemData();
	public static final ItemData HULL_2 = new ItemData();
	public static final ItemData HULL_3 = new ItemData();
	public static final ItemData HULL_4 = new ItemData();
	public static final ItemData HULL_5 = new ItemData();
	
	public static final ItemData RADIATOR_BASE = new ItemData();
	public static final ItemData RADIATOR_0 = new ItemData();
	public static final ItemData RADIATOR_1 = new ItemData();
	public static final ItemData RADIATOR_2 = new ItemData();
	public static final ItemData RADIATOR_3 = new ItemData();
	public static final ItemData RADIATOR_4 = new ItemData();
	public static final ItemData RADIATOR_5 = new ItemData();
	
	public static final ItemData ENGINE_BASE = new ItemData();
	public static final ItemData ENGINE_0 = new ItemData();
	public static final ItemData ENGINE_1 = new ItemData();
	public static final ItemData ENGINE_2 = new ItemData();
	public static final ItemData ENGINE_3 = new ItemData();
	public static final ItemData ENGINE_4 = new ItemData();
	public static final ItemData ENGINE_5 = new ItemData();
	
	/**
	 * Tile, ore, gem and artifact entries never set ITEM_COEFFICIENT, so reading it on them
	 * returns 0.
	 */
	public static final ItemData TILE_LAVA = new ItemData();
	public static final ItemData TILE_ROCK = new ItemData();
	
	public static final ItemData ORE_COPPER = new ItemData();
	public static final ItemData ORE_IRON = new ItemData();
	public static final ItemData ORE_SILVER = new ItemData();
	public static final ItemData ORE_GOLD = new ItemData();
	public static final ItemData ORE_TUNGSTEN = new ItemData();
    public static final ItemData ORE_URANIUM = new ItemData();
	public static final ItemData ORE_AZURITE = new ItemData();
	
	public static final ItemData GEM_EMERALD = new ItemData();
	public static final ItemData GEM_RUBY = new ItemData();
	public static final ItemData GEM_DIAMOND = new ItemData();
	
	public static final ItemData ARTIFACT_ANKH = new ItemData();
	public static final ItemData ARTIFACT_BONES = new ItemData();
	public static final ItemData ARTIFACT_ENGINE = new ItemData();
	public static final ItemData ARTIFACT_GEAR = new ItemData();
	public static final ItemData ARTIFACT_SCROLL = new ItemData();
	public static final ItemData ARTIFACT_SKULLS = new ItemData();
	public static final ItemData ARTIFACT_TABLET = new ItemData();
	public static final ItemData ARTIFACT_TOOLS = new ItemData();
	public static final ItemData ARTIFACT_WING = new ItemData();
	public static final ItemData ARTIFACT_CRATE = new ItemData();

    static {
        // Within each equipment group the coefficient rises at every step from BASE to 5; drills,
        // for example, go 10, 15, 20 and so on up to 40 in steps of 5.
        DRILL_BASE.addData(ITEM_COEFFICIENT, 10);
        DRILL_0.addData(ITEM_COEFFICIENT, 15);
        DRILL_1.addData(ITEM_COEFFICIENT, 20);
        DRILL_2.addData(ITEM_COEFFICIENT, 25);
        DRILL_3.addData(ITEM_COEFFICIENT, 30);
        DRILL_4.addData(ITEM_COEFFICIENT, 35);
        DRILL_5.addData(ITEM_COEFFICIENT, 40);

        FUEL_BASE.addData(ITEM_COEFFICIENT, 45);
        FUEL_0.addData(ITEM_COEFFICIENT, 50);
        FUEL_1.addData(ITEM_COEFFICIENT, 75);
        FUEL_2.addData(ITEM_COEFFICIENT, 125);
        FUEL_3.addData(ITEM_COEFFICIENT, 200);
        FUEL_4.addData(ITEM_COEFFICIENT, 250);
        FUEL_5.addData(ITEM_COEFFICIENT, 350);

        CARGO_BASE.addData(ITEM_COEFFICIENT, 750);
        CARGO_0.addData(ITEM_COEFFICIENT, 1000);
        CARGO_1.addData(ITEM_COEFFICIENT, 1500);
        CARGO_2.addData(ITEM_COEFFICIENT, 2500);
        CARGO_3.addData(ITEM_COEFFICIENT, 4000);
        CARGO_4.addData(ITEM_COEFFICIENT, 7000);
        CARGO_5.addData(ITEM_COEFFICIENT, 12000);

        HULL_BASE.addData(ITEM_COEFFICIENT, 75);
        HULL_0.addData(ITEM_COEFFICIENT, 100);
        HULL_1.addData(ITEM_COEFFICIENT, 170);
        HULL_2.addData(ITEM_COEFFICIENT, 300);
        HULL_3.addData(ITEM_COEFFICIENT, 500);
        HULL_4.addData(ITEM_COEFFICIENT, 800);
        HULL_5.addData(ITEM_COEFFICIENT, 1200);

        // Storing 0 explicitly gives the same getData result as storing nothing, because the
        // lookup default is also 0.
        RADIATOR_BASE.addData(ITEM_COEFFICIENT, 0);
        RADIATOR_0.addData(ITEM_COEFFICIENT, 5);
        RADIATOR_1.addData(ITEM_COEFFICIENT, 10);
        RADIATOR_2.addData(ITEM_COEFFICIENT, 25);
        RADIATOR_3.addData(ITEM_COEFFICIENT, 40);
        RADIATOR_4.addData(ITEM_COEFFICIENT, 60);
        RADIATOR_5.addData(ITEM_COEFFICIENT, 80);

        ENGINE_BASE.addData(ITEM_COEFFICIENT, 115);
        ENGINE_0.addData(ITEM_COEFFICIENT, 130);
        ENGINE_1.addData(ITEM_COEFFICIENT, 160);
        ENGINE_2.addData(ITEM_COEFFICIENT, 170);
        ENGINE_3.addData(ITEM_COEFFICIENT, 180);
        ENGINE_4.addData(ITEM_COEFFICIENT, 190);
        ENGINE_5.addData(ITEM_COEFFICIENT, 200);

        // Where both occurrence keys are set, as for these tiles and every ore and gem below, the
        // CEILING value is smaller than the FLOOR value, for example 3100 and 4100 here.
        TILE_LAVA.addData(ITEM_SCORE, 5000);
        TILE_LAVA.addData(ORE_OCCURENCE_CEILING, 3100);
        TILE_LAVA.addData(ORE_OCCURENCE_FLOOR, 4100);

        TILE_ROCK.addData(ITEM_SCORE, 300);
        TILE_ROCK.addData(ORE_OCCURENCE_CEILING, 1250);
        TILE_ROCK.addData(ORE_OCCURENCE_FLOOR, 2500);

        // Ores and gems carry ITEM_WEIGHT and ITEM_SCORE but no ITEM_WORTH, so getData(ITEM_WORTH)
        // returns 0 for them.
        ORE_COPPER.addData(ITEM_WEIGHT, 60);
        ORE_COPPER.addData(ITEM_SCORE, 300);
        ORE_COPPER.addData(ORE_OCCURENCE_CEILING, 0);
        ORE_COPPER.addData(ORE_OCCURENCE_FLOOR, 1);

        ORE_IRON.addData(ITEM_WEIGHT, 60);
        ORE_IRON.addData(ITEM_SCORE, 150);
        ORE_IRON.addData(ORE_OCCURENCE_CEILING, 0);
        ORE_IRON.addData(ORE_OCCURENCE_FLOOR, 1);

        ORE_SILVER.addData(ITEM_WEIGHT, 60);
        ORE_SILVER.addData(ITEM_SCORE, 500);
        ORE_SILVER.addData(ORE_OCCURENCE_CEILING, 0);
        ORE_SILVER.addData(ORE_OCCURENCE_FLOOR, 1000);

        ORE_GOLD.addData(ITEM_WEIGHT, 100);
        ORE_GOLD.addData(ITEM_SCORE, 1250);
        ORE_GOLD.addData(ORE_OCCURENCE_CEILING, 0);
        ORE_GOLD.addData(ORE_OCCURENCE_FLOOR, 1500);

        // Tungsten is the heaviest entry at 120. Scores climb through the ore list, except that
        // iron at 150 sits below copper at 300.
        ORE_TUNGSTEN.addData(ITEM_WEIGHT, 120);
        ORE_TUNGSTEN.addData(ITEM_SCORE, 10000);
        ORE_TUNGSTEN.addData(ORE_OCCURENCE_CEILING, 500);
        ORE_TUNGSTEN.addData(ORE_OCCURENCE_FLOOR, 3000);

        ORE_URANIUM.addData(ITEM_WEIGHT, 100);
        ORE_URANIUM.addData(ITEM_SCORE, 25000);
        ORE_URANIUM.addData(ORE_OCCURENCE_CEILING, 2100);
        ORE_URANIUM.addData(ORE_OCCURENCE_FLOOR, 4000);

        ORE_AZURITE.addData(ITEM_WEIGHT, 100);
        ORE_AZURITE.addData(ITEM_SCORE, 1000000);
        ORE_AZURITE.addData(ORE_OCCURENCE_CEILING, 5000);
        ORE_AZURITE.addData(ORE_OCCURENCE_FLOOR, 7300);

        // Across the three gems, score rises together with the CEILING value: 50000 at 3100, 75000
        // at 3500, then 500000 at 4500.
        GEM_EMERALD.addData(ITEM_WEIGHT, 80);
        GEM_EMERALD.addData(ITEM_SCORE, 50000);
        GEM_EMERALD.addData(ORE_OCCURENCE_CEILING, 3100);
        GEM_EMERALD.addData(ORE_OCCURENCE_FLOOR, 5000);

        GEM_RUBY.addData(ITEM_WEIGHT, 80);
        GEM_RUBY.addData(ITEM_SCORE, 75000);
        GEM_RUBY.addData(ORE_OCCURENCE_CEILING, 3500);
        GEM_RUBY.addData(ORE_OCCURENCE_FLOOR, 5500);

        GEM_DIAMOND.addData(ITEM_WEIGHT, 80);
        GEM_DIAMOND.addData(ITEM_SCORE, 500000);
        GEM_DIAMOND.addData(ORE_OCCURENCE_CEILING, 4500);
        GEM_DIAMOND.addData(ORE_OCCURENCE_FLOOR, 7000);

        // Artifacts set ITEM_SCORE, ITEM_WORTH and a CEILING of 1000, but no FLOOR or ITEM_WEIGHT,
        // so both of those read 0. Comparing ceiling with floor therefore gives 1000 against 0
        // here, the reverse of the order seen for tiles, ores and gems.
        ARTIFACT_ANKH.addData(ITEM_SCORE, 100000);
        ARTIFACT_ANKH.addData(ITEM_WORTH, 10000);
        ARTIFACT_ANKH.addData(ORE_OCCURENCE_CEILING, 1000);

        ARTIFACT_BONES.addData(ITEM_SCORE, 10000);
        ARTIFACT_BONES.addData(ITEM_WORTH, 1000);
        ARTIFACT_BONES.addData(ORE_OCCURENCE_CEILING, 1000);

        ARTIFACT_ENGINE.addData(ITEM_SCORE, 50000);
        ARTIFACT_ENGINE.addData(ITEM_WORTH, 10000);
        ARTIFACT_ENGINE.addData(ORE_OCCURENCE_CEILING, 1000);

        ARTIFACT_GEAR.addData(ITEM_SCORE, 50000);
        ARTIFACT_GEAR.addData(ITEM_WORTH, 10000);
        ARTIFACT_GEAR.addData(ORE_OCCURENCE_CEILING, 1000);

        ARTIFACT_SCROLL.addData(ITEM_SCORE, 50000);
        ARTIFACT_SCROLL.addData(ITEM_WORTH, 10000);
        ARTIFACT_SCROLL.addData(ORE_OCCURENCE_CEILING, 1000);

        ARTIFACT_SKULLS.addData(ITEM_SCORE, 50000);
        ARTIFACT_SKULLS.addData(ITEM_WORTH, 12500);
        ARTIFACT_SKULLS.addData(ORE_OCCURENCE_CEILING, 1000);

        ARTIFACT_TABLET.addData(ITEM_SCORE, 10000);
        ARTIFACT_TABLET.addData(ITEM_WORTH, 7500);
        ARTIFACT_TABLET.addData(ORE_OCCURENCE_CEILING, 1000);

        ARTIFACT_TOOLS.addData(ITEM_SCORE, 20000);
        ARTIFACT_TOOLS.addData(ITEM_WORTH, 15000);
        ARTIFACT_TOOLS.addData(ORE_OCCURENCE_CEILING, 1000);

        ARTIFACT_WING.addData(ITEM_SCORE, 15000);
        ARTIFACT_WING.addData(ITEM_WORTH, 5000);
        ARTIFACT_WING.addData(ORE_OCCURENCE_CEILING, 1000);

        ARTIFACT_CRATE.addData(ITEM_SCORE, 5000);
        ARTIFACT_CRATE.addData(ITEM_WORTH, 1000);
        ARTIFACT_CRATE.addData(ORE_OCCURENCE_CEILING, 1000);
    }
	
	/**
	 * Per-entry storage from key constant to boxed value. It is final and created in the
	 * constructor, so it is never null.
	 */
	private final IntMap<Integer> data;
	
	/**
	 * Each instance gets its own empty map, so no two constants share storage. A fresh ItemData
	 * reads 0 for every key until addData is called.
	 */
	public ItemData() {
		data = new IntMap<Integer>();
	}
	
	/**
	 * Uses IntMap.put, so a second call with the same type replaces the earlier value rather than
	 * adding to it.
	 */
	public void addData(int type, int amount) {
		data.put(type, amount);
	}
	
	/**
	 * Passing 0 as the default makes a missing key and a stored 0 indistinguishable. The Integer
	 * taken from the map is unboxed into the int result.
	 */
	public int getData(int type) {
		return data.get(type, 0);
	}
}
