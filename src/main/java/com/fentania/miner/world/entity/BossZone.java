/*
 * A game object sized by tile width and height whose collision response is turned off on both
 * axes.
 */
package com.fentania.miner.world.entity;

import com.fentania.miner.world.level.Level;

public class BossZone extends GameObject {

	public BossZone(int tileWidth, int tileHeight) {
		super(tileWidth, tileHeight);
		collideX = false;
		collideY = false;
	}

	@Override
	public void onBeginCollision(Level level, GameObject object) {
		if(object instanceof Player) {
			
		}
	}
}
