/*
 * Builds the in-game pause menu: a full-width Continue row, a full-width Exit row, and a bottom
 * row holding a sound toggle, an Upgrade button shown only in the free version, and a left/right
 * hand-mode toggle. Continue hides the window and unpauses the world, and Exit hands control to
 * the play screen. Both toggles flip a global setting on GdxGame and then swap between two
 * prebuilt styles, so the icon always matches the flag as read after the change.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.fentania.miner.Achievements;
import com.fentania.miner.Assets;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.screen.PlayScreen;

public class PauseWindow extends Window 
{
	private PlayScreen screen;
	
	public PauseWindow(WindowStyle style, final PlayScreen screen)
	{
		super("", style);
		this.screen = screen;
		
		TextButton.TextButtonStyle buttonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture48);
		// The on/off and left/right styles are built once and captured by the listeners, so a
		// toggle only swaps styles and never reloads drawables.
		final ImageButton.ImageButtonStyle soundStyleOn = Styles.createImageButtonStyle(Assets.getInstance().getSkin().getDrawable("volume.on"));
		final ImageButton.ImageButtonStyle soundStyleOff = Styles.createImageButtonStyle(Assets.getInstance().getSkin().getDrawable("volume.off"));
		final ImageButton.ImageButtonStyle controlStyleRight = Styles.createImageButtonStyle(Assets.getInstance().getSkin().getDrawable("icon.control.right"));
		final ImageButton.ImageButtonStyle controlStyleLeft = Styles.createImageButtonStyle(Assets.getInstance().getSkin().getDrawable("icon.control.left"));
		
		final TextButton continueButton = new TextButton("Continue", buttonStyle);
		final TextButton exitButton = new TextButton("Exit", buttonStyle);
		final TextButton upgradeButton = new TextButton("Upgrade", buttonStyle);
		final ImageButton soundButton = new ImageButton(GdxGame.sound ? soundStyleOn : soundStyleOff);
		soundButton.getImageCell().expand().fill();
		final ImageButton controlButton = new ImageButton(GdxGame.leftHand ? controlStyleLeft : controlStyleRight);
		controlButton.getImageCell().expand().fill();
		
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) 
			{
				PauseWindow.this.setVisible(false);
				// The window is hidden before the world is unpaused, and it passes itself as the
				// first argument of setPaused.
				screen.getWorld().setPaused(PauseWindow.this, false);
				GdxGame.playSound(Assets.getInstance().soundClick, false);
			}
		});
		
		exitButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) 
			{
				screen.exit();
				GdxGame.playSound(Assets.getInstance().soundClick, false);
			}
		});
		
		soundButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				// The style is chosen by reading GdxGame.sound after the setter runs, so the icon
				// follows the value the setter actually stored.
				GdxGame.setIsSoundEnabled(!GdxGame.sound);
				
				if(GdxGame.sound) soundButton.setStyle(soundStyleOn);
				else soundButton.setStyle(soundStyleOff);
				// Resetting the checked state keeps the button from showing a checked look between
				// clicks.
				soundButton.setChecked(false); // ImageButton tries to to un/check by default
				
				GdxGame.playSound(Assets.getInstance().soundClick, false);
			}
		});
		
		controlButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				// Hand mode is changed through the play menu, and the icon is then picked from
				// GdxGame.leftHand as it reads after that call.
				screen.getMenuPlay().setLeftHandMode(!GdxGame.leftHand);
				
				if(GdxGame.leftHand) controlButton.setStyle(controlStyleLeft);
				else controlButton.setStyle(controlStyleRight);
				
				GdxGame.playSound(Assets.getInstance().soundClick, false);
			}
		});
		
		upgradeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				// The store page opens through the platform's net module, and unlike the other
				// buttons this one plays no click sound.
				Gdx.net.openURI(Achievements.getStoreUrl());
			}
		});
		
		// colspan(3) lets the top two rows span all three cells of the bottom row.
		add(continueButton).pad(32).padBottom(16).expandX().fillX().height(128).colspan(3);
		row();
		add(exitButton).pad(32).padTop(16).expandX().fillX().height(128).colspan(3);
		row();
		// In the free version the sound and control buttons do not expand, so the Upgrade cell
		// between them takes the spare width. Otherwise the two icons each expand and are pushed
		// to the left and right edges.
		add(soundButton).pad(32).padTop(16).expand(!GdxGame.isFreeVersion, false).left().size(128);
		if(GdxGame.isFreeVersion) add(upgradeButton).expandX().fillX().height(128).pad(16, 0, 32, 0);
		add(controlButton).pad(32).padTop(16).expand(!GdxGame.isFreeVersion, false).right().size(128);
		
		// The sound style is applied again from the current flag, and the image is invalidated so
		// its drawable is laid out afresh.
		if(GdxGame.sound) soundButton.setStyle(soundStyleOn);
		else soundButton.setStyle(soundStyleOff);
		soundButton.getImage().invalidate();
	}
}
