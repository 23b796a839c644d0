/*
 * Defines a varargs check and a varargs action for interaction, with two shared instances: DEFAULT
 * never allows interaction, DYNAMITE always does, and the interact method of both does nothing.
 */
package com.fentania.miner.item;

public interface Interactable {

    public boolean canInteract(Object... params);
    public void interact(Object... params);

    public static final Interactable DEFAULT = new Interactable() {
        @Override
        public boolean canInteract(Object... params) {
            return false;
        }

        @Override
        public void interact(Object... params) {}
    };

    public static final Interactable DYNAMITE = new Interactable() {
        @Override
        public boolean canInteract(Object... params) {
            return true;
        }

        @Override
        public void interact(Object... params) {}
    };
}
