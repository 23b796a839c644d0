/*
 * Desktop entry point: wraps the game around a desktop action resolver and runs it in a 1280x720
 * window.
 */
package com.fentania.miner.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.fentania.miner.GdxGame;

/**
 * Starts the game in a 1280x720 desktop window.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1280, 720);
		// This constructor runs the game loop and returns once the window closes.
		new Lwjgl3Application(new GdxGame(new DesktopActionResolver()), config);
	}
}
