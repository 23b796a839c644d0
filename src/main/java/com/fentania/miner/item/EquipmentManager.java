/*
 * Keeps the player's holdings as three count maps, for items, owned equipment and gadgets, plus
 * the item fitted in each ItemType slot and one flag per artifact. Every add, remove and equip
 * reports the affected item to the listeners registered under its type, calling equipped even for
 * count changes and removals. Adding a non-stackable item succeeds only while its count is 0;
 * removals clamp at 0 and keep the key.
 */
package com.fentania.miner.item;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;

public class EquipmentManager {
    private ObjectMap<ItemType, Array<EquipmentChangeListener>> changeListeners;
    /**
     * One flag per entry of Item.ARTIFACTS, at the same index.
     */
    private boolean[] artifacts;
    private ObjectIntMap<Item> items = new ObjectIntMap<Item>(), equipment = new ObjectIntMap<Item>(), gadgets = new ObjectIntMap<Item>();
    private ObjectMap<ItemType, Item> shipEquipment = new ObjectMap<ItemType, Item>();

    public EquipmentManager() {
        changeListeners = new ObjectMap<ItemType, Array<EquipmentChangeListener>>();
        artifacts = new boolean[Item.ARTIFACTS.length];
    }

    public boolean addEquipment(Item equipment) {
        int amount = getEquipmentAmount(equipment);
        // A non-stackable piece that is already owned fails here, and no listener is told.
        if (canAddEquipment(equipment)) {
            this.equipment.put(equipment, amount + 1);
            notifyListeners(equipment.getType(), equipment);
            return true;
        }
        return false;
    }

    public boolean addItem(Item item) {
        int amount = getItemAmount(item);
        if (canAddItem(item)) {
            items.put(item, amount + 1);
            notifyListeners(item.getType(), item);
            return true;
        }
        return false;
    }

    public void removeItem(Item item, int amount) {
        int currentAmount = items.get(item, 0);
        // Clamps at 0: removing 5 from 3 leaves 0, not -2.
        int newAmount = Math.max(0, currentAmount - amount);
        items.put(item, newAmount);
        notifyListeners(item.getType(), item);
    }

    public void removeItem(Item item) {
        // Sets the count to 0 instead of removing the key.
        items.put(item, 0);
        notifyListeners(item.getType(), item);
    }

    public boolean addGadget(Item gadget) {
        int amount = getGadgetAmount(gadget);
        if (canAddGadget(gadget)) {
            this.gadgets.put(gadget, amount + 1);
            notifyListeners(gadget.getType(), gadget);
            return true;
        }
        return false;
    }

    public void removeGadget(Item gadget, int amount) {
        int currentAmount = gadgets.get(gadget, 0);
        int newAmount = Math.max(0, currentAmount - amount);
        gadgets.put(gadget, newAmount);
        notifyListeners(gadget.getType(), gadget);
    }

    public void removeGadget(Item gadget) {
        gadgets.put(gadget, 0);
        notifyListeners(gadget.getType(), gadget);
    }

    /**
     * Equipment reduced to 0 keeps its key with a count of 0, so hasEquipment returns false.
     */
    public void removeEquipment(Item equipment, int amount) {
        int currentAmount = this.equipment.get(equipment, 0);
        int newAmount = Math.max(0, currentAmount - amount);
        this.equipment.put(equipment, newAmount);
        notifyListeners(equipment.getType(), equipment);
    }

    public void clearItems() {
        // Clears without notifying any listener.
        items.clear();
    }

    public void clearEquipment() {
        equipment.clear();
        // Re-fits the six base items, each under its own type; slots of other types keep their
        // current entry because shipEquipment is not cleared.
        loadDefaultEquipment();
    }

    public boolean canAddEquipment(Item equipment) {
        int amount = this.equipment.get(equipment, 0);
        // True for any stackable item, or for a non-stackable one that is not yet held.
        if (equipment.canStack() || amount == 0) {
            return true;
        }
        return false;
    }

    public boolean canAddItem(Item item) {
        int amount = items.get(item, 0);
        if (item.canStack() || amount == 0) {
            return true;
        }
        return false;
    }

    public boolean canAddGadget(Item gadget) {
        int amount = gadgets.get(gadget, 0);
        if (gadget.canStack() || amount == 0) {
            return true;
        }
        return false;
    }

    public void equipItem(Item equipment) {
        // One item per type, so equipping replaces whatever was in that slot.
        shipEquipment.put(equipment.getType(), equipment);
        notifyListeners(equipment.getType(), equipment);
    }

    public void loadDefaultEquipment() {
        equipItem(Item.CARGO_BASE);
        equipItem(Item.DRILL_BASE);
        equipItem(Item.ENGINE_BASE);
        equipItem(Item.FUEL_BASE);
        equipItem(Item.HULL_BASE);
        equipItem(Item.RADIATOR_BASE);
    }

    public Item getEquipped(ItemType type) {
        return shipEquipment.get(type);
    }

    /**
     * True while the count is above 0.
     */
    public boolean hasEquipment(Item item) {
        return equipment.get(item, 0) > 0;
    }

    public int getEquipmentAmount(Item equipment) {
        return this.equipment.get(equipment, 0);
    }

    public int getItemAmount(Item item) {
        return items.get(item, 0);
    }

    public int getGadgetAmount(Item gadget) {
        return gadgets.get(gadget, 0);
    }

    /**
     * These getters hand out the live maps, so changes made through them reach no listener.
     */
    public ObjectIntMap<Item> getGadgets() {
        return gadgets;
    }

    public ObjectIntMap<Item> getItems() {
        return items;
    }

    public ObjectIntMap<Item> getEquipment() {
        return equipment;
    }

    public ObjectMap<ItemType, Item> getEquippedItems() {
        return shipEquipment;
    }

    public boolean[] getArtifacts() {
        return artifacts;
    }

    public void addArtifact(Item artifact) {
        int index = -1;
        // Matches by identity; an item not in Item.ARTIFACTS leaves index at -1, and the store
        // below then throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < Item.ARTIFACTS.length; i++) {
            if (artifact == Item.ARTIFACTS[i]) {
                index = i;
                break;
            }
        }
        this.artifacts[index] = true;
    }

    public boolean hasAllArtifacts() {
        // True when every flag is set, and also when Item.ARTIFACTS is empty.
        for (int i = 0; i < artifacts.length; i++) {
            if (!artifacts[i]) {
                return false;
            }
        }
        return true;
    }

    public void notifyListeners(ItemType type, Item item) {
        Array<EquipmentChangeListener> listeners = changeListeners.get(type);
        if (listeners != null) {
            for (EquipmentChangeListener listener : listeners) {
                listener.equipped(item);
            }
        }
    }

    public void notifyAllListeners() {
        // Replays the current fit, but only for types in ItemType.EQUIPPABLE that have both an
        // equipped item and listeners.
        for (ItemType type : ItemType.EQUIPPABLE) {
            Array<EquipmentChangeListener> listeners = changeListeners.get(type);
            Item equippedItem = shipEquipment.get(type);
            if (equippedItem != null && listeners != null) {
                for (EquipmentChangeListener listener : listeners) {
                    listener.equipped(equippedItem);
                }
            }
        }
    }

    public void addChangeListener(ItemType type, EquipmentChangeListener listener) {
        // The list for a type is created on first use; the same listener added twice is called
        // twice.
        Array<EquipmentChangeListener> listeners = changeListeners.get(type);
        if (listeners != null) {
            listeners.add(listener);
        } else {
            listeners = new Array<EquipmentChangeListener>();
            listeners.add(listener);
            changeListeners.put(type, listeners);
        }
    }

    public void removeChangeListener(ItemType type, EquipmentChangeListener listener) {
        // A type that never had a listener added has no list, so get returns null and this throws
        // NullPointerException. Removal matches by identity.
        changeListeners.get(type).removeValue(listener, true);
    }

    public interface EquipmentChangeListener {
        void equipped(Item equipment);
    }
}
