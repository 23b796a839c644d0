package com.fentania.miner;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ObjectMap;
import com.fentania.miner.screen.BaseScreen;
import com.fentania.miner.screen.MainScreen;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.world.WorldFactory;

/**
 * The game: loads the assets, owns the batch every screen's stage draws with, and makes each
 * screen once, on first use.
 */
public class GdxGame extends Game {

	public enum GameScreen {
		MainScreen, PlayScreen;

		/** The game's one screen of this kind, made on first use. */
		public BaseScreen getScreen() {
			// Needs a GdxGame to have been constructed first, because getInstance is set in the
			// constructor.
			return GdxGame.getInstance().getScreen(this);
		}
	}

	/** This build is the free version, which has the barrier row and the upgrade prompts. */
	public static boolean isFreeVersion = true;
	public static boolean sound = true;
	public static boolean leftHand = false;

	private static GdxGame instance;

	private final ActionResolver actionResolver;
	private final ObjectMap<GameScreen, BaseScreen> screens = new ObjectMap<GameScreen, BaseScreen>();
	private SpriteBatch batch;

	public GdxGame(ActionResolver actionResolver) {
		this.actionResolver = actionResolver;
		// Set here rather than in create, so getInstance works as soon as the game exists.
		instance = this;
	}

	public static GdxGame getInstance() {
		return instance;
	}

	@Override
	public void create() {
		Assets.getInstance();
		batch = new SpriteBatch();
		// The assets load first, on the render thread, before any screen is made.
		setScreen(GameScreen.MainScreen);
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		super.render();
	}

	@Override
	public void dispose() {
		// Game.dispose hides the current screen before the screens are disposed.
		super.dispose();
		// Waits for a save still running on the factory's thread.
		WorldFactory.getInstance().dispose();
		for (BaseScreen screen : screens.values()) {
			screen.dispose();
		}
		screens.clear();
		batch.dispose();
		// The assets go last, after everything that may still draw with them.
		Assets.getInstance().dispose();
	}

	public void setScreen(GameScreen screen) {
		setScreen(screen.getScreen());
	}

	private BaseScreen getScreen(GameScreen type) {
		BaseScreen screen = screens.get(type);
		if (screen == null) {
			// Only two kinds exist, so any kind other than MainScreen gets a PlayScreen.
			screen = type == GameScreen.MainScreen ? new MainScreen() : new PlayScreen();
			screens.put(type, screen);
		}
		return screen;
	}

	public SpriteBatch getBatch() {
		return batch;
	}

	public ActionResolver getActionResolver() {
		return actionResolver;
	}

	public static long playSound(Sound effect, boolean loop) {
		return playSound(effect, loop, 1f);
	}

	/** Plays the sound at the given volume, or nothing while sound is off (-1). */
	public static long playSound(Sound effect, boolean loop, float volume) {
		if (!sound) {
			return -1;
		}
		// The returned id is what stop(id) and the other per-instance calls take.
		return loop ? effect.loop(volume) : effect.play(volume);
	}

	public static void setIsSoundEnabled(boolean enabled) {
		sound = enabled;
		// Turning sound back on does not restart loops that were stopped here.
		if (!enabled) {
			stopAllSounds();
		}
	}

	public static void pauseAllSounds() {
		for (Sound effect : Assets.getInstance().sounds) {
			effect.pause();
		}
	}

	public static void resumeAllSounds() {
		for (Sound effect : Assets.getInstance().sounds) {
			effect.resume();
		}
	}

	public static void stopAllSounds() {
		for (Sound effect : Assets.getInstance().sounds) {
			effect.stop();
		}
	}
}
