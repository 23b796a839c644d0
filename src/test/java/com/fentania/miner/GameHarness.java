package com.fentania.miner;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.fentania.miner.screen.BaseScreen;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.screen.menu.MenuModeNormal;
import com.fentania.miner.screen.menu.MenuPlay;
import com.fentania.miner.util.BaseAsyncTask;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.WorldFactory;
import com.fentania.miner.world.level.EarthLevel;

import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/**
 * Runs the game headless on the test thread: libGDX's headless files and audio, a mocked GL20 that
 * lets shaders and textures build, a mocked input whose held keys the test sets, and an
 * application whose posted runnables run at the start of each frame.
 */
public abstract class GameHarness {

	/**
	 * Static because the Gdx globals are static and set once, for every test in the JVM.
	 */
	protected static final ConcurrentLinkedQueue<Runnable> posted = new ConcurrentLinkedQueue<Runnable>();
	protected static final Set<Integer> held = new HashSet<Integer>();
	protected static final Set<Integer> justPressed = new HashSet<Integer>();
	protected static boolean touched;
	protected static float delta = 1 / 60f;

	protected GdxGame game;
	protected ActionResolver resolver;

	static {
		GdxNativesLoader.load();
		Application app = mock(Application.class);
		when(app.getType()).thenReturn(Application.ApplicationType.HeadlessDesktop);
		// postRunnable queues instead of running at once, so runnables posted from the save thread
		// run on the test thread inside frame.
		doAnswer(i -> posted.add(i.getArgument(0))).when(app).postRunnable(any());
		Gdx.app = app;
		Gdx.files = new HeadlessFiles();
		Gdx.audio = new MockAudio();
		GL20 gl = mock(GL20.class);
		// Non-zero handles let shader and program creation proceed.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		// Writes 1 for compile and link status, so shaders build, and 0 for every other query,
		// such as log length.
		doAnswer(i -> status(i.getArgument(1), i.getArgument(2))).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
		doAnswer(i -> status(i.getArgument(1), i.getArgument(2))).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
		Gdx.gl = Gdx.gl20 = gl;
		Graphics graphics = mock(Graphics.class);
		// Matches the resize in startGame.
		when(graphics.getWidth()).thenReturn(1920);
		when(graphics.getHeight()).thenReturn(1080);
		when(graphics.getBackBufferWidth()).thenReturn(1920);
		when(graphics.getBackBufferHeight()).thenReturn(1080);
		// Reads delta at call time, so a test can change the frame length.
		when(graphics.getDeltaTime()).thenAnswer(i -> delta);
		Gdx.graphics = graphics;
		Input input = mock(Input.class);
		when(input.isKeyPressed(anyInt())).thenAnswer(i -> held.contains(i.<Integer>getArgument(0)));
		when(input.isKeyJustPressed(anyInt())).thenAnswer(i -> justPressed.contains(i.<Integer>getArgument(0)));
		when(input.justTouched()).thenAnswer(i -> touched);
		Gdx.input = input;
	}

	private static Object status(int query, IntBuffer buffer) {
		buffer.put(0, query == GL20.GL_COMPILE_STATUS || query == GL20.GL_LINK_STATUS ? 1 : 0);
		return null;
	}

	@Before
	public void startGame() {
		Gdx.net = mock(Net.class);
		held.clear();
		justPressed.clear();
		touched = false;
		delta = 1 / 60f;
		// The static flags outlive each game, so every test resets them.
		GdxGame.sound = true;
		GdxGame.leftHand = false;
		Achievements.hasBreakingBank = false;
		Achievements.hasUnlockedGadget = false;
		// A save still running from an earlier test ends before its folder is cleared.
		awaitSaves();
		posted.clear();
		// Each test starts with no saved world.
		Gdx.files.local(WorldFactory.SAVE_PATH).deleteDirectory();
		resolver = mock(ActionResolver.class);
		game = new GdxGame(resolver);
		// The assets load only on the first test. Later games reuse them, since nothing disposes
		// them.
		game.create();
		game.resize(1920, 1080);
		frames(1f);
	}

	/** Waits until the save and load thread has run everything submitted so far. */
	protected static void awaitSaves() {
		try {
			// An empty task queued behind the others. get returns once the tasks before it finish,
			// and any failure is rethrown unchecked.
			WorldFactory.getInstance().submitAsyncTask(new BaseAsyncTask<Void>() {
				@Override public Void call() { return null; }
				@Override public void onPostExecute(Void result, boolean success) {}
			}).get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The image button of the stage whose image is the skin drawable of that name. */
	protected static ImageButton icon(Group group, String drawable) {
		for (Actor actor : group.getChildren()) {
			// Drawables are matched by identity against the skin's instance.
			if (actor instanceof ImageButton && ((ImageButton) actor).getStyle().imageUp == Assets.getInstance().getSkin().getDrawable(drawable)) return (ImageButton) actor;
			if (actor instanceof Group) {
				ImageButton found = icon((Group) actor, drawable);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** One frame: the posted runnables, then the game's render. */
	protected void frame() {
		Runnable runnable;
		while ((runnable = posted.poll()) != null) {
			runnable.run();
		}
		game.render();
		// Just-pressed keys and taps last one frame, as with real input.
		justPressed.clear();
		touched = false;
	}

	/** Renders frames covering the given seconds of game time. */
	protected void frames(float seconds) {
		// Runs about seconds / delta frames. Rounding in t can add one; 1 s at 1/60 may give 60 or
		// 61 frames.
		for (float t = 0; t < seconds; t += delta) {
			frame();
		}
	}

	/** Renders frames until the condition holds, waiting for the save and load thread. */
	protected void until(BooleanSupplier condition) {
		// A wall-clock limit of 20 s, independent of game time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			frame();
			try {
				// The pause gives the save and load thread time to run.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected BaseScreen screen() {
		return (BaseScreen) game.getScreen();
	}

	protected PlayScreen playScreen() {
		return (PlayScreen) GdxGame.GameScreen.PlayScreen.getScreen();
	}

	/** A touch down and up at the actor's centre, as a tap on it. */
	protected static void click(Actor actor) {
		// Events carry stage coordinates, so the centre is converted to them.
		Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		touch(actor, InputEvent.Type.touchDown, centre);
		// A touch down followed by a touch up at the same point counts as a click.
		touch(actor, InputEvent.Type.touchUp, centre);
	}

	protected static void touch(Actor actor, InputEvent.Type type, Vector2 at) {
		InputEvent event = new InputEvent();
		event.setType(type);
		event.setStage(actor.getStage());
		event.setStageX(at.x);
		event.setStageY(at.y);
		event.setPointer(0);
		event.setButton(Input.Buttons.LEFT);
		actor.fire(event);
	}

	/** The first descendant of the group that is a text button with that text, or a label. */
	@SuppressWarnings("unchecked")
	protected static <T extends Actor> T find(Group group, String text) {
		for (Actor actor : group.getChildren()) {
			// Searches depth-first in child order, so the first match wins when texts repeat.
			if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) return (T) actor;
			if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) return (T) actor;
			if (actor instanceof Group) {
				Actor found = find((Group) actor, text);
				if (found != null) return (T) found;
			}
		}
		return null;
	}

	protected MenuModeNormal openModeMenu() {
		click(find(screen().getStage().getRoot(), "Play"));
		frames(1f);
		// Relies on the New Game button sitting two levels below the menu.
		MenuModeNormal menu = (MenuModeNormal) find(screen().getStage().getRoot(), "New Game").getParent().getParent();
		// New Game stays disabled until the menu's background work finishes.
		until(() -> !((TextButton) find(menu, "New Game")).isDisabled());
		return menu;
	}

	/** Starts a new game from the main menu and closes the welcome transmission. */
	protected PlayScreen newGame() {
		openModeMenu();
		click(find(screen().getStage().getRoot(), "New Game"));
		// Waits for both the screen switch and the play menu, which is built later.
		until(() -> game.getScreen() == playScreen() && playScreen().getMenuPlay() != null);
		frames(1f);
		// The welcome transmission covers the game until it is closed.
		playScreen().getTransmissionWindow().close();
		frames(0.5f);
		return playScreen();
	}

	/** Writes a new normal-mode world with its level, as New Game does. */
	protected static GameWorld saveNewWorld() {
		WorldFactory.WorldParameters params = new WorldFactory.WorldParameters();
		params.name = WorldFactory.WORLD_NAME_NORMAL;
		GameWorld world = WorldFactory.getInstance().createWorld(params);
		world.addLevel(new EarthLevel(world));
		WorldFactory.getInstance().saveWorld(world);
		return world;
	}

	protected MenuPlay menuPlay() {
		return playScreen().getMenuPlay();
	}
}
