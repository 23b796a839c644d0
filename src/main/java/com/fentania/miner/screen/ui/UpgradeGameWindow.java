/*
 * Builds a window asking the player to upgrade, with a thanks line, a logo, a message and a button
 * that opens the store link through Gdx.net. The whole layout is cleared and rebuilt on every
 * open. The window then scales in from its centre and pauses the world, keyed by this window.
 * Closing scales it out, hides it when the scale-out ends, and lifts the pause.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Achievements;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.Styles;
import com.fentania.miner.screen.PlayScreen;

/** A Window prompting the player to upgrade to the full version */
public class UpgradeGameWindow extends Window {
	public static final float FADE_TIME = 0.25F;

	private PlayScreen screen;
	
	public UpgradeGameWindow (WindowStyle style, PlayScreen screen) {
		super("", style);
		
		this.screen = screen;
		doLayout();
	}
	
	public void doLayout() {
		// Removes the previous stack, so repeated doLayout calls, such as the one in open, do not
		// pile up duplicate content.
		clear();
		
		final Label.LabelStyle labelStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
		final Label.LabelStyle bodyStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
		final TextButton.TextButtonStyle upgradeStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture64);
		
		Image logoImage = new Image(Assets.getInstance().getSkin().getDrawable("title"));
		logoImage.setScaling(Scaling.fit);
		
		ImageButton closeButton = new ImageButton(Assets.getInstance().getSkin().getDrawable("icon.x"));
		{
			closeButton.getImageCell().expand().fill();
			closeButton.setVisible(true);
			closeButton.addListener(new ClickListener() {
				public void clicked (InputEvent event, float x, float y) {
					close();
				};
			});
		}
		
		TextButton upgradeButton = new TextButton("GO!", upgradeStyle);
		{
			// Extra horizontal padding of 128 on each side makes the button much wider than its
			// short label.
			upgradeButton.pad(16, 128, 16, 128);
			upgradeButton.addListener(new ClickListener() {
				public void clicked (InputEvent event, float x, float y) {
					// The address comes from Achievements; openURI passes it to the platform to
					// open.
					Gdx.net.openURI(Achievements.getStoreUrl());
				};
			});
		}
		
		Label thanksLabel = new Label("Thanks for playing!", labelStyle);
		Label upgradeLabel = new Label("Upgrade to the full version Now!", bodyStyle);
		
		Stack stack = new Stack();
		Table contentWrapper = new Table();
		Table content = new Table();
		{
			content.setBackground(Assets.getInstance().getSkin().getDrawable("back.light.large"));
			content.setColor(Colors.BLUE);
			
			thanksLabel.setColor(Colors.FONT_GREEN);
			upgradeLabel.setColor(Colors.FONT_GREEN);
			content.add(thanksLabel);
			content.row();
			// The cell is fixed at 312 by 128, and Scaling.fit keeps the logo's aspect ratio
			// inside it.
			content.add(logoImage).width(312).height(128).pad(16);
			content.row();
			content.add(upgradeLabel);
			content.row();
			content.add(upgradeButton).pad(32);
			contentWrapper.add(content).expand().fill().pad(32);
		}
		Table closeWrapper = new Table();
		{
			closeWrapper.setFillParent(true);
			closeWrapper.top().right();
			closeWrapper.add(closeButton).size(128).top().right().pad(16);
			closeButton.setOrigin(64, 64);
		}
		
		// Added after the content, closeWrapper lies over it, which places the close button in the
		// top-right corner above the panel.
		stack.add(contentWrapper);
		stack.add(closeWrapper);
		add(stack).expand().fill();
	}
	
	/** Opens the upgrade window */
	public void open () {
		doLayout();
		
		setVisible(true);
		
		// Clearing first stops an unfinished close animation from hiding the window after it has
		// been reopened.
		clearActions();
		setOrigin(Align.center);
		// The scale-in starts from the current scale, which is 0 after a completed close, so the
		// window grows back to full size.
		addAction(Actions.scaleTo(1, 1, FADE_TIME, Interpolation.pow3Out));
		screen.getWorld().setPaused(this, true);
	}
	
	/** Closes the upgrade window */
	public void close () {
		clearActions();
		addAction(Actions.sequence(Actions.scaleTo(0, 0, FADE_TIME, Interpolation.pow3In), Actions.run(new Runnable() {
			public void run() {
				setVisible(false);
			}
		})));
		// The pause is lifted at once, while the window is still shrinking.
		screen.getWorld().setPaused(this, false);
	}
}
