/*
 * Shows a number as a fixed row of digit labels, each inside an outline image and all over a
 * tinted background. The digit count is the decimal length of the max passed to the constructor.
 * setValue splits the value into digits from the most significant first, and gives a bounce
 * rotation to each digit whose text changes.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.fentania.miner.Styles;

public class ShopCounter extends Table 
{
	private int value;
	private Label[] digits;
	private int[] digitValues;
	private Image[] outlines;
	private ShopCounterStyle style;
	private float digitWidth, digitHeight;
	private float pad;
	private int numDigits;
	
	public ShopCounter(ShopCounterStyle style, int max)
	{
		this.style = style;
		// For example, max 9999 gives four digits.
		numDigits = (max + "").length();
		digits = new Label[numDigits];
		digitValues = new int[numDigits];
		outlines = new Image[numDigits];
		
		for(int i = 0; i < 10; i++)
		{
			digitWidth = Math.max(digitWidth, style.font.getSpaceXadvance());
			digitHeight = Math.max(digitHeight, style.font.getCapHeight());
		}
		
		Label.LabelStyle digitStyle = Styles.createLabelStyle(style.font);
		digitStyle.fontColor = style.fontColor;
		// The foreground's min width serves both as cell padding and as the base for sizing the
		// outlines.
		pad = style.foreground.getMinWidth();
		for(int i = 0; i < digits.length; i++)
		{
			digits[i] = new Label("0", digitStyle);
			// The outlines are not added to the table, so they are positioned and drawn by hand in
			// draw().
			outlines[i] = new Image(style.foreground);
			add(digits[i]).pad(pad);
		}
	}
	
	@Override
	public void act(float delta) 
	{
		super.act(delta);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		float x = getX();
		float y = getY();
		float width = getWidth(), height = getHeight();
		
		// background and foreground
		Color backgroundColor = style.backgroundColor;
		batch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
		style.background.draw(batch, x, y, width, height);
		// Each outline is the digit's width plus 0.6 pad on each side. Its height is the table
		// height minus pad, and it is raised by half a pad, so it sits vertically centered.
		float gap = pad * 0.6f;
		batch.setColor(Color.WHITE);
		
		for(int i = 0; i < outlines.length; i++)
		{
			outlines[i].setSize(digits[i].getWidth() + 2*gap, height - pad);
			outlines[i].setPosition(digits[i].getX() + x + digitWidth/2f - (outlines[i].getWidth()/2f) + pad/2.25f,
					0.5f*pad + y);
			outlines[i].draw(batch, parentAlpha);
		}
		
		// The table is drawn last so the digit labels appear on top of their outlines.
		super.draw(batch, parentAlpha);
	}
	
	@Override
	public void layout() 
	{
		super.layout();
	}
	
	public void setValue(int value)
	{
		this.value = value;
		int numValue = value;
		// Example with three digits and value 427: dividing by 100 gives 4 with 27 left, by 10
		// gives 2 with 7 left, and by 1 gives 7. A value over the digit count spills into the
		// first label, so 1234 shows as "12", "3", "4".
		int divider = (int)Math.pow(10, numDigits-1);
		for(int i = 0; i < numDigits; i++)
		{
			digitValues[i] = (numValue / divider);
			String text = Integer.toString(digitValues[i]);
			
			// rotate counter changes
			if(Integer.parseInt(digits[i].getText().toString()) != digitValues[i])
			{
				digits[i].addAction(Actions.rotateTo(0, 0.25f, Interpolation.bounce));
			}
			
			digits[i].setText(text);
			
			numValue %= divider;
			divider /= 10;
		}
	}
	
	public void incrementValue(int increment)
	{
		// The increment is added to the value last passed to setValue.
		setValue(value + increment);
	}
	
	/**
	 * The constructor reads font, fontColor and foreground, and draw reads background and
	 * backgroundColor, so all five fields must be set before use.
	 */
	public static class ShopCounterStyle
	{
		public Drawable background, foreground;
		public Color backgroundColor;
		public BitmapFont font;
		public Color fontColor;
	}
}
