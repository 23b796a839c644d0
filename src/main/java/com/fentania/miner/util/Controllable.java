/*
 * Contract for objects that are driven each frame by control(delta) and fed float input arrays.
 */
package com.fentania.miner.util;

public interface Controllable {
	
	public void control(float delta);
	
	public void feed(float[] input);
}
