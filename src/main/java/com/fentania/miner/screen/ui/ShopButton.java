/*
 * An "ENTER" button that starts fully transparent, fades in when open() gives it a shop type, and
 * fades out on close(). A click opens the play screen's shop window for the stored type, and
 * close() also closes that window.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.fentania.miner.Assets;
import com.fentania.miner.Styles;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.world.entity.Shop;

public class ShopButton extends Button 
{
	public static final float FADE_TIME = 0.25f;
	private Shop.ShopType currentType;
	private PlayScreen screen;
	
	public ShopButton(final PlayScreen screen)
	{
		super(Styles.createButtonStyle("back.light.large"));
		this.screen = screen;
		// Starting at alpha 0 keeps the button invisible until open() is called.
		addAction(Actions.alpha(0));
		addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				// After close() the type is null, so clicks during the fade-out do nothing.
				if(currentType != null)
				{
					screen.getShopWindow().open(currentType);
				}
			}
		});
		
		Label.LabelStyle textStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
		textStyle.fontColor = Color.BLACK;
		Label text = new Label("ENTER", textStyle);
		add(text).pad(text.getHeight() / 4);
		
		pack();
	}
	
	public void open(Shop.ShopType type)
	{
		currentType = type;
		setDisabled(false);
		// Clearing actions first stops any running fade from fighting the new one.
		clearActions();
		addAction(Actions.fadeIn(FADE_TIME));
	}
	
	public void close()
	{
		screen.getShopWindow().close();
		currentType = null;
		setDisabled(true);
		clearActions();
		addAction(Actions.fadeOut(FADE_TIME));
	}
}
