/*
 * Draws a player stat as a vertical bar: a tinted background, a fill whose height is the stat's
 * percent of the bar height, and the skin frame on top. layout fits the frame drawable's minimum
 * size into the widget's bounds, keeping the aspect ratio, and centres it. draw forces that layout
 * on every frame. act sets a warning flag when the percent drops to 0.1 or below, so setPlayerStat
 * must be called before the widget acts.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Assets;
import com.fentania.miner.world.entity.Player;

/**
 * Bar that displays a percentage of a PlayerStat inside player.
 */
public class StatBar extends Widget {

	public static class StatBarStyle {
		public Color defaultColor;
		public Color warningColor;
		public Color backgroundColor;
		/**
		 * Selects the frame drawable, and with it the bar's preferred size.
		 */
		public Size size;
		public boolean warn;
		
		public StatBarStyle(){};
		public StatBarStyle(Color defaultColor, Color warningColor, Color backColor, Size size, boolean warn){
			this.defaultColor = defaultColor;
			this.warningColor = warningColor;
			this.backgroundColor = backColor;
			this.size = size;
			this.warn = warn;
		}
		/**
		 * Copies the references, so both styles share the same Color objects.
		 */
		public StatBarStyle(StatBarStyle other){
			this.defaultColor = other.defaultColor;
			this.warningColor = other.warningColor;
			this.backgroundColor = other.backgroundColor;
			this.size = other.size;
			this.warn = other.warn;
		}
	}
	
	/**
	 * Sizes that will be used to draw a drawable
	 * from the default skin
	 */
	public enum Size {
		Small ("statbar.small" ),
		Medium ("statbar.medium" ),
		Large ("statbar.large" );
		
		private String drawable;
		
		private Size(String drawable){
			this.drawable = drawable;
		}
		
		public String getDrawable(){
			return drawable;
		}
	}
	
	private StatBarStyle style;
	private Drawable barDrawable;
	private Drawable valueDrawable;
	private Player.PlayerStat stat;
	private float barX, barY, barWidth, barHeight;
	private boolean isWarning = false;
	private boolean shouldContinueWarning = false;
	/**
	 * Holds the background tint; act advances it so actions added to it can change that color.
	 */
	private Actor warnActor;
	
	public StatBar(StatBarStyle style){
		this.style = style;
		this.barDrawable = Assets.getInstance().getSkin().getDrawable(style.size.getDrawable());
		this.valueDrawable = Assets.getInstance().getSkin().getDrawable("back.square");
		this.warnActor = new Actor();
		this.warnActor.setColor(style.backgroundColor);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha){
		// Forcing layout on every frame keeps the bar centred even when the widget's size changes
		// without a relayout.
		invalidate();
		validate();
		float x = barX;
		float y = barY;
		float w = barWidth;
		float h = barHeight;
		Color c = warnActor.getColor();
		// The background uses the actor's own alpha and ignores parentAlpha, unlike the fill and
		// the frame.
		batch.setColor(c.r, c.g, c.b, c.a);
		
		valueDrawable.draw(batch, getX() + x, getY() + y, barWidth, barHeight);
		if(stat != null){
			// Treated as a fraction of the height, so 0.5 on a 40-pixel bar fills the bottom 20
			// pixels.
			float visualPercent = stat.getPercent();
			batch.setColor(style.defaultColor.r, style.defaultColor.g, style.defaultColor.b, parentAlpha);
			valueDrawable.draw(batch, getX() + x, getY() + y, barWidth, barHeight * visualPercent);
		}
		batch.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, parentAlpha);
		// Drawn last so the frame covers the edges of both fills.
		barDrawable.draw(batch, getX() + x, getY() + y, w, h);
	}
	
	@Override
	public void act(float delta){
		super.act(delta);
		warnActor.act(delta);
		// With no stat set this throws; a percent of 0.1 sets the warning and 0.11 clears it.
		if(stat.getPercent() <= 0.1f){
			if(!isWarning){
				setWarning(true);
			}
		}
		else{
			setWarning(false);
		}
	}
	
	@Override
	public void layout(){
		// Scale desired size
		this.barWidth = getPrefWidth();
		this.barHeight = getPrefHeight();
		float w = getWidth();
		float h = getHeight();

		// Maintain aspect ratio
		Scaling scaling = Scaling.fit;
		// Fit scaling uses the smaller ratio; a 64 by 256 frame in a 32 by 200 widget scales by
		// 0.5 to 32 by 128, giving barX 0 and barY 36.
		Vector2 size = scaling.apply(barWidth, barHeight, w, h);
		barWidth = size.x;
		barHeight = size.y;
		barX = (int)(w / 2 - barWidth / 2);
		barY = (int)(h / 2 - barHeight / 2);
	}
	
	public void setWarning(boolean warning){
		this.isWarning = warning;
	}
	
	@Override
	public float getPrefWidth(){
		// The preferred size is the frame drawable's minimum size before fit scaling.
		return barDrawable.getMinWidth();
	}
	
	@Override
	public float getPrefHeight(){
		return barDrawable.getMinHeight();
	}
	
	/** Set the {@link Player.PlayerStat} corresponding to this StatBar. */
	public void setPlayerStat(Player.PlayerStat stat){
		this.stat = stat;
	}
	
}
