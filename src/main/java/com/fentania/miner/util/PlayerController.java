package com.fentania.miner.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.fentania.miner.screen.PlayScreen;

/**
 * Turns the arrow keys, W, A, S, D or, when none is held, the screen's touchpad into the two axes
 * fed to the controllable each frame: [0] horizontal and [1] vertical, each from -1 to 1.
 */
public class PlayerController {

	private final PlayScreen screen;
	/**
	 * The same array is overwritten every frame, so the controllable must not keep it between
	 * frames.
	 */
	private final float[] input = new float[2];
	private Controllable controllable;

	public PlayerController(PlayScreen screen) {
		this.screen = screen;
	}

	public void set(Controllable controllable) {
		this.controllable = controllable;
	}

	public void update(float delta) {
		if (controllable == null) {
			return;
		}
		// Opposite keys cancel out. Holding right and left together gives 0.
		float x = key(Keys.RIGHT, Keys.D) - key(Keys.LEFT, Keys.A);
		float y = key(Keys.UP, Keys.W) - key(Keys.DOWN, Keys.S);
		// Keys win over the touchpad. The touchpad is read only when every key is released.
		if (x == 0 && y == 0) {
			// The touchpad belongs to the play menu, which exists only once the screen shows.
			Touchpad touchpad = screen.getTouchpad();
			x = touchpad.getKnobPercentX();
			y = touchpad.getKnobPercentY();
		}
		input[0] = x;
		input[1] = y;
		controllable.feed(input);
	}

	private static float key(int key, int other) {
		return Gdx.input.isKeyPressed(key) || Gdx.input.isKeyPressed(other) ? 1f : 0f;
	}
}
