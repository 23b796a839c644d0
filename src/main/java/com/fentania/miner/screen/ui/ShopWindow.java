package com.fentania.miner.screen.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.fentania.miner.Assets;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.world.entity.Shop;

/**
 * The shop GUI window.
 */
public class ShopWindow extends Window {
	
	public static final float FADE_TIME = 0.25f;
	
	private Stack contentStack;
	private Table closeWrapper;
	private Table contentWrapper;
	private ImageButton closeButton;
	private PlayScreen screen;
	private Shop.ShopType currentType;
	
	public ShopWindow(WindowStyle windowStyle, final PlayScreen screen){
		super("", windowStyle);
		this.screen = screen;
		// Starts at zero scale so the first open animates up from nothing.
		addAction(Actions.scaleTo(0f, 0f));
		
		// Create and set close button
		closeButton = new ImageButton(Assets.getInstance().getSkin().getDrawable("icon.x"));
		closeButton.getImageCell().expand().fill();
		closeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});
		
		// Create and set the content wrapper
		this.contentWrapper = new Table();
		this.contentWrapper.setFillParent(true);
		this.closeWrapper = new Table();
		this.closeWrapper.setTouchable(Touchable.childrenOnly);
		this.closeWrapper.setFillParent(true);
		this.closeWrapper.top().right();
		closeWrapper.add(closeButton).size(128).top().right().pad(16);
		this.contentStack = new Stack();
		this.contentStack.add(contentWrapper);
		this.contentStack.add(closeWrapper);
		add(contentStack).expand().fill().center();
	}
	
	/** Set the actor being used as content to be displayed inside this window's
	 * content wrapper */
	private void setContent(Table table){
		contentWrapper.clear();
		contentWrapper.add(table).expand().fill().center();
	}
	
	/** Open the Shop menu with the UI created by the given type. See {@link Shop.ShopType#createUI(PlayScreen)}.
	 * Pauses the world while open */
	public void open(Shop.ShopType type){
		currentType = type;
		setContent(type.createUI(screen));
		setVisible(true);
		// Clears any close animation still running, so a quick reopen does not get hidden by its
		// pending setVisible(false).
		clearActions();
		// Scaling around the center makes the window grow out of its middle instead of its corner.
		setOrigin(Align.center);
		addAction(Actions.scaleTo(1f, 1f, FADE_TIME, Interpolation.pow3Out));
		// Pauses with this window as the key, and close unpauses with the same key.
		screen.getWorld().setPaused(this, true);
		screen.getMenuPlay().checkAndDisplayAd();
	}
	
	/** Hide the shop window and let the current {@link Shop.ShopType} destroy its UI */
	public void close(){
		if(currentType != null){
			// The type's UI is destroyed at once, while the window is still fading out.
			currentType.destroyUI();
		}
		clearActions();
		addAction(
			Actions.sequence(
				Actions.scaleTo(0f, 0f, FADE_TIME, Interpolation.pow3In),
				Actions.run(new Runnable(){ public void run(){ setVisible(false); } })
			)
		);
		screen.getWorld().setPaused(this, false);
	}
	
}
