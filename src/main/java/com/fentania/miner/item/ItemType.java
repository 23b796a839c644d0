/*
 * Lists item categories, each with a fixed index and a display unit, and groups them into
 * refinable and equippable arrays. getIndex and getId return the same index, and translateData
 * returns its input unchanged.
 */
package com.fentania.miner.item;

public enum ItemType {

	CARGO(0, "Kg"),
	ENGINE(1, "W"),
	FUEL(2, "L"),
	HULL(3, "kg / m"),
	RADIATOR(4, "RPM"),
	DRILL(5, "m/s"),
	CONSUMABLE(6, "Utilityness"),
	ARTIFACT(7, "Age"),
	GEM(8, "Rareness"),
	ORE(9, "Value"),
	SILHOUETTE(10, "Silhouette");
	
	public static final ItemType[] REFINABLE = {ARTIFACT, GEM, ORE};
	public static final ItemType[] EQUIPPABLE = {CARGO, ENGINE, FUEL, HULL, RADIATOR, DRILL};
	
	private int index;
	private String dataUnit;
	
	ItemType(int index, String dataUnit) {
		this.index = index;
		this.dataUnit = dataUnit;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getId() {
		return index;
	}
	
	public int translateData(int data) {
		return data;
	}
	
	public String getDataUnit() {
		return dataUnit;
	}
}
