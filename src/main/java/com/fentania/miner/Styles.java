/*
 * Builds scene2d widget styles from the drawables in the assets' skin, by name. Each call makes a
 * new style object but reuses the skin's drawables, so changing a returned style's fields is local
 * while the drawables themselves are shared.
 */
package com.fentania.miner;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Factories for the widget styles. Each call returns a new style, so callers may change it.
 */
public class Styles {

	public static Label.LabelStyle createLabelStyle(BitmapFont font) {
		return new Label.LabelStyle(font, Color.WHITE);
	}

	public static TextButton.TextButtonStyle createTextButtonStyle(BitmapFont font) {
		// The same pressed drawable is passed as both down and checked, so a checked text button
		// looks held down.
		Drawable down = skin("button.down");
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(skin("button.up"), down, down, font);
		style.fontColor = Color.WHITE;
		// Disabled buttons keep their normal background and only grey their text.
		style.disabledFontColor = Color.GRAY;
		return style;
	}

	/**
	 * Only the image for the up state is set, so the image does not change when pressed.
	 */
	public static ImageButton.ImageButtonStyle createImageButtonStyle(Drawable image) {
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.imageUp = image;
		return style;
	}

	public static ImageButton.ImageButtonStyle createImageButtonStyle(String image) {
		return createImageButtonStyle(skin(image));
	}

	public static Button.ButtonStyle createButtonStyle() {
		return createButtonStyle("button.up", "button.down");
	}

	/**
	 * Using the one drawable for up, down and checked gives a button with no visible press
	 * feedback.
	 */
	public static Button.ButtonStyle createButtonStyle(String up) {
		return createButtonStyle(up, up);
	}

	/** The down drawable also shows the checked state. */
	public static Button.ButtonStyle createButtonStyle(String up, String down) {
		return new Button.ButtonStyle(skin(up), skin(down), skin(down));
	}

	/**
	 * Goes through Assets.getInstance, so it loads every asset if nothing has loaded them yet.
	 */
	private static Drawable skin(String name) {
		return Assets.getInstance().getSkin().getDrawable(name);
	}
}
