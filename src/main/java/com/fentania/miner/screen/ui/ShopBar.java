/*
 * Draws a skin-based progress bar as a tinted fill (the "back" drawable) under a frame (the
 * "front" drawable), and eases the fill from the old percent to the new one over FADE_TIME. It can
 * also auto-fill: act() raises the value every frame, speeding up as fillTime grows, until max is
 * reached and a sound plays. set() loads bounds and value from a player stat. setValue clamps
 * every value between max(initValue, min) and max.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Assets;
import com.fentania.miner.GdxGame;
import com.fentania.miner.world.entity.Player;

public class ShopBar extends Widget 
{
	private static final float FADE_TIME = 0.5f;
	/**
	 * Seconds over which the fill speed ramps from 1x to 10x.
	 */
	private float fillCap = 5;
	
	private Drawable front, back;
	private float min, max, value;
	/**
	 * Lower bound during a fill, so the value can't drop below where the fill began. It is set by
	 * startFilling and cleared by set().
	 */
	private int initValue;
	private float barWidth, barHeight;
	private float barX, barY;
	
	/**
	 * animStart is the percent held when setValue was last called, and animTime counts up from 0
	 * toward FADE_TIME.
	 */
	private float animStart, animEnd;
	private float animTime;
	
	private boolean vertical;
	private Color color;
	private boolean filling, wasFilling;
	private float fillRate, fillTime;
	
	public ShopBar(boolean vertical, Color color)
	{
		this.vertical = vertical;
		this.color = color;
		
		setValue(0, false, false);
		
		String s = vertical ? "vertical" : "horizontal";
		back = Assets.getInstance().getSkin().getDrawable("bar.back."+s);
		front = Assets.getInstance().getSkin().getDrawable("bar.front."+s);
		
		setLayoutEnabled(true);
	}
	
	@Override
	public void act(float delta) 
	{
		super.act(delta);
		
		// increment animation time
		if(animTime < FADE_TIME) animTime += delta;
		
		// update filling
		if(filling && value < max)
		{
			// The step is fillRate percent per second, times a pow3 ramp. For example, with
			// fillRate 20 and delta 0.016 the step at fillTime 0 is 0.0032. At fillTime 2.5 the
			// factor is 1 + 9 * 0.5 = 5.5, so the step is 0.0176.
			setPercent(getPercent() + (fillRate * delta * 0.01f) * 
					Interpolation.pow3.apply(1, 10, (fillTime/fillCap)), 
					true, true);
			fillTime += delta;
		}
		else if(filling && value >= max)
		{
			// Reaching max ends the fill and plays the sound once, while wasFilling stays true.
			filling = false;
			fillTime = 0;
			GdxGame.playSound(Assets.getInstance().soundChing, false);
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		// Running layout every frame means a change in widget size shows up at once.
		invalidate();
		validate();
		
		float x = barX, y = barY, width = barWidth, height = barHeight;
		// The fill is inset by 1/32 of the long side and 1/8 of the short side. A horizontal bar
		// of 320x40 gets bx=10 and by=5, leaving a 300x30 fill area.
		final float bx = width / (vertical ? 8 : 32);
		final float by = height / (vertical ? 32 : 8);
		float bwidth = width - (2*bx), bheight = height - (2*by);
		float position = getVisualPercent();
		
		batch.setColor(color);
		// Only the long axis is scaled by the visual percent, and the sizes are cut to whole
		// pixels.
		back.draw(batch, getX() + x + bx, getY() + y + by, 
				(int)(vertical ? bwidth : bwidth * position), 
				(int)(vertical ? bheight * position : bheight));
		batch.setColor(Color.WHITE);
		
		front.draw(batch, getX() + x, getY() + y, width, height);
	}
	
	@Override
	public void layout() 
	{
		barWidth = getPrefWidth();
		barHeight = getPrefHeight();
		
		final float width = getWidth(), height = getHeight();
		Scaling scaling = Scaling.fit;
		
		// Scaling.fit keeps the preferred aspect ratio. For example, a preferred size of 100x20
		// placed in 200x100 becomes 200x40, centered with barY=30.
		Vector2 size = scaling.apply(barWidth, barHeight, width, height);
		barWidth = size.x;
		barHeight = size.y;
		barX = (int)(width / 2 - barWidth / 2);
		barY = (int)(height / 2 - barHeight / 2);
	}
	
	@Override
	public float getPrefWidth() 
	{
		return Math.max(back.getMinWidth(), front.getMinWidth());
	}
	
	@Override
	public float getPrefHeight() 
	{
		return Math.max(back.getMinHeight(), front.getMinHeight());
	}
	
	public void setValue(float value, boolean animate, boolean notify)
	{
		float clampedValue = MathUtils.clamp(value, Math.max(initValue, min), max);
		// With animate false, animTime starts at FADE_TIME, so the visual percent jumps straight
		// to the target.
		animTime = animate ? 0 : FADE_TIME;
		animStart = getPercent();
		this.value = clampedValue;
		
		if (notify) 
		{
			ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
			fire(changeEvent);
			Pools.free(changeEvent);
		}
	}
	
	public void setPercent(float percent, boolean animate, boolean notify)
	{
		// A percent maps onto (min + max). With min 0 and max 100, 0.5 becomes 50.
		setValue((min + max) * percent, animate, notify);
	}
	
	public float getValue()
	{
		return value;
	}
	
	public float getPercent()
	{
		return value / (min + max);
	}
	
	public float getVisualPercent()
	{
		// pow3Out eases from animStart to the current percent, and the result is clamped to 0..1
		// for drawing.
		return MathUtils.clamp(Interpolation.pow3Out.apply(animStart, getPercent(), animTime/FADE_TIME), 0, 1);
	}
	
	public void startFilling(float fillRate, int initValue)
	{
		filling = true;
		wasFilling = true;
		this.fillRate = fillRate;
		fillTime = 0;
		this.initValue = initValue;
	}
	
	/**
	 * Resume keeps the earlier rate and initValue but restarts the speed ramp. It throws after
	 * stopFilling or if no fill was ever started.
	 */
	public void resumeFilling()
	{
		if(wasFilling) 
		{
			filling = true;
			wasFilling = true;
			fillTime = 0;
		}
		else throw new IllegalStateException("cannot resume if not started");
	}
	
	public void pauseFilling()
	{
		// stopFilling clears both flags, so wasFilling is set again afterwards to allow
		// resumeFilling.
		stopFilling();
		wasFilling = true;
	}
	
	public void stopFilling()
	{
		filling = false;
		wasFilling = false;
	}
	
	public void set(Player.PlayerStat playerStat)
	{
		min = playerStat.getMin();
		max = playerStat.getMax();
		// The start of an earlier fill no longer bounds the bar.
		initValue = 0;
		setValue(playerStat.getValue(), false, false);
	}
	
	public boolean wasFilling()
	{
		return wasFilling;
	}
	
	public int getInitValue()
	{
		return initValue;
	}
}
