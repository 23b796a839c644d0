/*
 * Runs the in-game screen. Once a GameWorld is attached with setWorld, each render ticks the world
 * and the player controller, then turns the player's world position into stage coordinates so the
 * shop button and the floating reward labels follow the player. The reward methods take a label
 * from a pool, float it upward while fading it out over one second, then return it to its pool and
 * remove it from the actors group. UI widgets are reached through the MenuPlay set in show, so
 * those getters need show to have run first. exit and pause both save the world, and exit also
 * detaches it and returns to the main screen.
 */
package com.fentania.miner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.utils.Pool;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.item.Item;
import com.fentania.miner.screen.menu.MenuPlay;
import com.fentania.miner.screen.ui.BossBar;
import com.fentania.miner.screen.ui.InventoryWindow;
import com.fentania.miner.screen.ui.ShopButton;
import com.fentania.miner.screen.ui.ShopWindow;
import com.fentania.miner.screen.ui.TransmissionHandler;
import com.fentania.miner.screen.ui.TransmissionWindow;
import com.fentania.miner.screen.ui.UpgradeGameWindow;
import com.fentania.miner.util.PlayerController;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.WorldRenderer;

public class PlayScreen extends BaseScreen {

	private GameWorld world;
	private WorldRenderer renderer;
	private PlayerController controller;
	
	/**
	 * Reused every frame. After render it holds the player's position in stage coordinates, and
	 * the add methods read its latest value to place their labels.
	 */
	private Vector3 playerPos = new Vector3();
	private Pool<Label> scorePool;
	private Pool<Label> itemPool;
	private Pool<Label> moneyPool;
	private Pool<Label> artifactPool;
	
	private MenuPlay menuPlay;
	
	public PlayScreen() {
		renderer = new WorldRenderer(mStage);
		// Inserted at index 0 so the world is drawn beneath every other actor in the group,
		// because scene2d draws children in order.
		mActors.addActorAt(0, renderer);
		controller = new PlayerController(this);
		
		final Label.LabelStyle scoreStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
		scoreStyle.fontColor = Color.GOLDENROD;
		final Label.LabelStyle itemStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
		itemStyle.fontColor = Color.WHITE;
		final Label.LabelStyle artifactStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
		artifactStyle.fontColor = Colors.FONT_GREEN;

		// Four pools of labels, each built with its own fixed style. Money and item labels share a
		// style but are pooled separately.
		scorePool = new Pool<Label>() {
			@Override protected Label newObject() { return new Label("", scoreStyle); }
		};
		itemPool = new Pool<Label>() {
			@Override protected Label newObject() { return new Label("", itemStyle); }
		};
		moneyPool = new Pool<Label>() {
			@Override protected Label newObject() { return new Label("", itemStyle); }
		};
		artifactPool = new Pool<Label>() {
			@Override protected Label newObject() { return new Label("", artifactStyle); }
		};
	}
	
	@Override
	public void show() {
		super.show();

		//Set menu
		menuPlay = (MenuPlay) setMenu(MenuPlay.class);
		
		//First time
		if (world.isFreshWorld()) {
			// show reads the world here, so setWorld must be called before the screen is shown.
			getTransmissionWindow().open(TransmissionHandler.Transmission.WELCOME_TRANSMISSION);
		}
	}
	
	@Override
	public void render(float delta) {
    	super.render(delta);
    	
		//Tick world
		if (world != null) {

			//Tick world
			world.tick(delta);
			controller.update(delta);
			
			//Position shop button
			playerPos.set(world.getPlayer().getPosition(), 0);
			// Projecting through the world camera gives screen coordinates, and unprojecting
			// through the stage camera turns those into stage coordinates, with z kept at 0.
			renderer.getCamera().project(playerPos);
			mStage.getViewport().getCamera().unproject(playerPos);
			ShopButton shopButton = getShopButton();
			// Centres the button horizontally on the player and raises it by half its height. For
			// example, a button 100 wide and 40 tall with the player at (500, 300) is placed at
			// (450, 320).
			shopButton.setPosition(playerPos.x - shopButton.getWidth() / 2, playerPos.y + shopButton.getHeight() / 2);
		}
		
		//Reset play menu on key
		if (Gdx.input.isKeyJustPressed(Keys.M)) {
			// Pressing M rebuilds the play menu and replaces the stored reference.
			menuPlay = (MenuPlay) setMenu(MenuPlay.class);
		}
		
		//Win current level on key
		if (Gdx.input.isKeyJustPressed(Keys.NUM_8)) {
			// Pressing 8 calls the current level's win handler with the player.
			world.getCurrentLevel().onPlayerWin(world.getPlayer());
		}
    	
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// The renderer covers the whole window, and its camera aspect is recomputed after the
		// bounds change.
		renderer.setBounds(0, 0, width, height);
		renderer.updateCameraAspectRatio();
	}
	
	public void addScore(int score) {
		// A pooled label may come back from its last use with alpha 0, so alpha(1) is queued
		// before the fade restores full opacity.
		final Label scoreLabel = scorePool.obtain();
		//noinspection StringConcatenationMissingWhitespace
		scoreLabel.setText("+" + score);
		scoreLabel.addAction(Actions.alpha(1));
		// The label is centred using its preferred width after the text is set, 75 units above the
		// player. For example, with prefWidth 40 and player x 500, the label is placed at x 480.
		scoreLabel.setPosition(playerPos.x - scoreLabel.getPrefWidth() / 2, playerPos.y + 75);
		scoreLabel.addAction(Actions.alpha(0, 1));
		// The label rises 150 units in one second while the alpha action fades it to 0 over the
		// same second. When the move ends, it goes back to the pool and leaves the actors group.
		scoreLabel.addAction(
				Actions.sequence(
						Actions.moveBy(0, 150, 1, Interpolation.exp10Out),
						Actions.run(new Runnable() {
							@Override public void run() {
								scorePool.free(scoreLabel);
								mActors.removeActor(scoreLabel);
							}
						})));
		mActors.addActor(scoreLabel);
		GdxGame.playSound(Assets.getInstance().soundScore, false);
	}
	
	public void addMoney(int money) {
		// Works like addScore but uses a shorter 100-unit rise and plays no sound.
		final Label moneyLabel = moneyPool.obtain();
		//noinspection StringConcatenationMissingWhitespace
		moneyLabel.setText("+$" + money);
		moneyLabel.addAction(Actions.alpha(1));
		moneyLabel.setPosition(playerPos.x - moneyLabel.getPrefWidth() / 2, playerPos.y + 75);
		moneyLabel.addAction(Actions.alpha(0, 1));
		moneyLabel.addAction(
				Actions.sequence(
						Actions.moveBy(0, 100, 1, Interpolation.exp10Out),
						Actions.run(new Runnable() {
							@Override public void run() {
								moneyPool.free(moneyLabel);
								mActors.removeActor(moneyLabel);
							}
						})));
		mActors.addActor(moneyLabel);
	}

	public void addItem(Item item) {
		String text;
		// A null item means nothing was added, and the label shows the full-cargo message instead.
		if (item != null) {
			//noinspection StringConcatenationMissingWhitespace
			text = "+1 " + item.getName();
		} else {
			text = "CARGO BAY FULL";
		}
		final Label itemLabel = itemPool.obtain();
		itemLabel.addAction(Actions.alpha(1));
		itemLabel.setText(text);
		// The colour is set on every call because a pooled label keeps whatever colour it was last
		// given.
		itemLabel.setColor(item != null ? Color.WHITE : Color.RED);
		itemLabel.setPosition(playerPos.x - itemLabel.getPrefWidth() / 2, playerPos.y + 75);
		itemLabel.addAction(Actions.alpha(0, 1));
		itemLabel.addAction(
				Actions.sequence(
						Actions.moveBy(0, 100, 1, Interpolation.exp10Out),
						Actions.run(new Runnable() {
							@Override public void run() {
								itemPool.free(itemLabel);
								mActors.removeActor(itemLabel);
							}
						})));
		mActors.addActor(itemLabel);
	}
	
	public void addArtifact(Item artifact) {
		// artifact must not be null, because its name is read straight away.
		String text = "Found " + artifact.getName();
		final Label artifactLabel = artifactPool.obtain();
		artifactLabel.addAction(Actions.alpha(1));
		artifactLabel.setText(text);
		artifactLabel.setPosition(playerPos.x - artifactLabel.getPrefWidth() / 2, playerPos.y + 75);
		artifactLabel.addAction(Actions.alpha(0, 1));
		// Artifact labels use the larger font and rise the farthest, 200 units.
		artifactLabel.addAction(
				Actions.sequence(
						Actions.moveBy(0, 200, 1, Interpolation.exp10Out),
						Actions.run(new Runnable() {
							@Override public void run() {
								artifactPool.free(artifactLabel);
								mActors.removeActor(artifactLabel);
							}
						})));
		mActors.addActor(artifactLabel);
	}
	
	public void setWorld(GameWorld gameWorld) {
		// Links the world, screen, renderer and controller both ways, and binds the controller to
		// the world's player.
		world = gameWorld;
		world.setScreen(this);
		world.setRenderer(renderer);
		renderer.setWorld(world);
		controller.set(world.getPlayer());
	}
	
	public void exit() {
		if (world != null) {
			world.doSave();
		}
		// With world null, render skips the tick and shop-button block.
		world = null;
		renderer.setWorld(null);
		GdxGame.stopAllSounds();
		switchScreen(GdxGame.GameScreen.MainScreen);
	}
	
	@Override
	public void pause() {
		super.pause();
		// Saves and pauses the menu only while a world is attached. The menu flag is set only if
		// show has created it.
		if (world != null) {
			world.doSave();
			if (menuPlay != null) {
				menuPlay.setPaused(true);
			}
		}
	}
	
	@Override
	public void resume() {
		super.resume();
	}
	
	public GameWorld getWorld() { return world; }
	/**
	 * These getters delegate to menuPlay, which stays null until show has run.
	 */
	public ShopButton getShopButton() { return menuPlay.getShopButton(); }
	public ShopWindow getShopWindow() { return menuPlay.getShopWindow(); }
	public InventoryWindow getInventoryWindow() { return menuPlay.getInventoryWindow(); }
	public TransmissionWindow getTransmissionWindow() { return menuPlay.getTransmissionWindow(); }
	public UpgradeGameWindow getUpgradeGameWindow() { return menuPlay.getUpgradeGameWindow(); }
	public Touchpad getTouchpad() { return menuPlay.getTouchpad(); }
	public BossBar getBossBar() { return menuPlay.getBossBar(); }
	public Table getFlashTable() { return menuPlay.getFlashTable(); }
	public MenuPlay getMenuPlay() { return menuPlay; }
	
}
