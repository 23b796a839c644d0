/*
 * Mode menu whose Menu hooks are all empty, so it creates, lays out, adds, validates and clears no
 * actors of its own.
 */
package com.fentania.miner.screen.menu;

import com.fentania.miner.screen.MainScreen;

public class MenuModeChallenge extends Menu<MainScreen> {

	public MenuModeChallenge(MainScreen screen) {
		super(screen);
	}

	@Override
	protected void createActors() {
	}

	@Override
	protected void layoutActors(float w, float h) {

	}

	@Override
	protected void addActors() {
	}

	@Override
	protected void validateForActions() {
	}

	@Override
	protected void clearActors() {
	}
}
