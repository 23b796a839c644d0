/*
 * Shows a transmission in a window that scales in from its centre, pauses the world while open,
 * and scales out on close. Content is layered in a Stack: the padded transmission table at the
 * bottom, a full-size image that reveals the close button when tapped, and the top-right close
 * button above both. TransmissionHandler fills the table and, when its typing delay has passed,
 * calls back into setDisplayCloseButton.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.screen.PlayScreen;

/** A Window for displaying Transmissions */
public class TransmissionWindow extends Window {
	public static final float FADE_TIME = 0.25F;

	private PlayScreen screen;
	private Table transmissionTable;
	private Table closeWrapper;
	private Table contentWrapper;
	private ImageButton closeButton;
	private Stack contentStack;
	
	private TransmissionHandler transmissionHandler;
	
	public TransmissionWindow (WindowStyle style, PlayScreen screen) {
		super("", style);
		
		this.screen = screen;
		
		transmissionTable = new Table();
		transmissionTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.light.large"));
		transmissionTable.setColor(Colors.BLUE);
		transmissionTable.top();
		transmissionTable.pad(32);
		
		closeWrapper = new Table();
		// childrenOnly lets touches on the wrapper's empty area fall through to the image beneath,
		// while the close button still receives its own touches.
		closeWrapper.setTouchable(Touchable.childrenOnly);
		closeWrapper.setFillParent(true);
		closeWrapper.top().right();
		
		Image image = new Image();
		{
			image.setFillParent(true);
			image.addListener(new ClickListener() {
				public void clicked (InputEvent event, float x, float y) {
					setDisplayCloseButton(true);
				}
			});
		}
		
		contentWrapper = new Table();
		{
			contentWrapper.setFillParent(true);
			contentWrapper.add(transmissionTable).expand().fill().pad(64);
		}
		
		closeButton = new ImageButton(Assets.getInstance().getSkin().getDrawable("icon.x"));
		{
			closeButton.getImageCell().expand().fill();
			closeButton.setVisible(false);
			closeButton.setTransform(true);
			closeButton.addListener(new ClickListener() {
				public void clicked (InputEvent event, float x, float y) {
					close();
				};
			});
		}
		closeWrapper.add(closeButton).size(128).top().right().pad(16);
		// An origin of half the 128 cell size makes the scale animation grow and shrink from the
		// button's centre.
		closeButton.setOrigin(64, 64);
		
		contentStack = new Stack();
		contentStack.add(contentWrapper);
		// Children added later sit on top in a Stack, so the image catches taps anywhere over the
		// content and the close wrapper lies above the image.
		contentStack.add(image);
		contentStack.add(closeWrapper);
		
		transmissionHandler = new TransmissionHandler(this, transmissionTable);
		
		add(contentStack).expand().fill();
	}
	
	/** Sets whether the Close Button should be visible
	 *  @param display whether the Close button should be visible or not */
	public void setDisplayCloseButton (boolean display) {
		final float start = display ? 0 : 1;
		final float end = display ? 1 : 0;
		// The animation only runs when the requested state differs from the current one. For
		// display false it scales from 1 to 0. The button is made visible first so that shrink can
		// be seen, and the final visible action applies the requested state.
		if (closeButton.isVisible() != display) {
			closeButton.setVisible(true);
			closeButton.addAction(Actions.sequence(Actions.scaleTo(start, start), Actions.scaleTo(end, end, 0.5f, Interpolation.pow3Out), Actions.visible(display)));
		}
	}
	
	/** Opens the Transmission Window to display the specified Transmission
	 *  @param transmission the transmission to handle and display */
	public void open (TransmissionHandler.Transmission transmission) {
		// Hidden at once without animation, so each new transmission begins with no close button
		// until typing ends or the player taps.
		closeButton.setVisible(false);
		
		transmissionHandler.setTransmission(transmission);
		
		setVisible(true);
		
		// Clearing cancels any close animation still running, so its trailing setVisible(false)
		// cannot hide the reopened window.
		clearActions();
		setOrigin(Align.center);
		addAction(Actions.scaleTo(1, 1, FADE_TIME, Interpolation.pow3Out));
		// The pause is keyed by this window and is lifted by the matching call in close.
		screen.getWorld().setPaused(this, true);
	}
	
	/** Closes the Transmission window */
	public void close () {
		setDisplayCloseButton(false);
		clearActions();
		addAction(Actions.sequence(Actions.scaleTo(0, 0, FADE_TIME, Interpolation.pow3In), Actions.run(new Runnable() {
			public void run() {
				setVisible(false);
			}
		})));
		// The world is unpaused immediately, while the scale-out is still playing.
		screen.getWorld().setPaused(this, false);
	}
}
