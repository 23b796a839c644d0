/*
 * Moves a Touchpad so it is centred wherever the player presses inside this actor's bounds. It
 * then passes the same touch-down event on to the Touchpad, so the pad starts tracking from that
 * point.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/** An Actor that does click detection to fire events to a Touchpad actor */
public class TouchpadArea extends Actor {
	private Touchpad touchpad;
	
	public TouchpadArea (final Touchpad touchpad) {
		this.touchpad = touchpad;
		
		addListener(new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				TouchpadArea.this.touchpad.setOrigin(Align.center);
				// The listener's x and y are local to this actor, so adding getX and getY gives
				// parent coordinates. Subtracting half the pad's width and height then centres the
				// pad on the touch.
				TouchpadArea.this.touchpad.setPosition(getX() + x - TouchpadArea.this.touchpad.getWidth() / 2,  getY() + y - TouchpadArea.this.touchpad.getHeight() / 2);
				TouchpadArea.this.touchpad.fire(event);
				return false;
			}
		});
	}
}
