/*
 * Lays out any number of child actors in equal strips, side by side from left to right, or stacked
 * from top to bottom when vertical. calcBounds fills one rectangle per child from the group's
 * current size, and layout applies those rectangles and lays each child out at once. In debug
 * drawing the strips are outlined in green.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

public class MultipleSplitPane extends WidgetGroup {
	
	/**
	 * Parallel to widgets: the rectangle at each index is the strip for the actor at the same
	 * index.
	 */
	private Array<Rectangle> widgetBounds;
	private Array<Actor> widgets;
	
	private boolean vertical;
	
	public MultipleSplitPane(boolean vertical, Actor... actors) {
		super();
		
		widgetBounds = new Array<Rectangle>();
		widgets = new Array<Actor>();
		
		this.vertical = vertical;
		
		for (Actor actor : actors) {
			widgetBounds.add(new Rectangle());
			widgets.add(actor);
			addActor(actor);
		}
		
		// Marks the group as needing layout so the strips are computed before the first draw.
		invalidate();
	}
	
	@Override
	public void layout() {
		calcBounds();
		for (int i = 0; i < widgets.size; i++) {
			Actor actor = widgets.get(i);
			Rectangle bounds = widgetBounds.get(i);
			actor.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
			// Children that support layout are laid out right away so they fit their new bounds in
			// the same pass.
			if (actor instanceof Layout) ((Layout)actor).layout();
		}
	}
	
	public void calcBounds() {
		float width = getWidth();
		float height = getHeight();
		// With no actors both loops are skipped, so the zero divisor is never used for a strip.
		float numActors = widgets.size;
		float actorWidth = width / numActors;
		float actorHeight = height / numActors;
		if (vertical) {
			for (int i = 0; i < widgets.size; i++) {
				// The first actor goes on top: with three actors and a height of 300, index 0 gets
				// y 200 and index 2 gets y 0.
				float y = (widgets.size - i) * actorHeight - actorHeight;
				widgetBounds.get(i).set(0, y, width, actorHeight);
			}
		} else {
			for (int i = 0; i < widgets.size; i++) {
				float x = i * actorWidth;
				widgetBounds.get(i).set(x, 0, actorWidth, height);
			}
		}
	}
	
	@Override
	public void drawDebug(ShapeRenderer shapes) {
		super.drawDebug(shapes);
		for (Rectangle bounds : widgetBounds) {
			shapes.setColor(Color.GREEN);
			// The strips are relative to the group, so they are shifted by its position to line up
			// on screen.
			shapes.rect(getX() + bounds.x, getY() + bounds.y, bounds.width, bounds.height);
		}
	}
}
