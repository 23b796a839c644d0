/*
 * A pooled flying creature that crosses the level at a fixed speed with collision response off on
 * both axes. It plays a looping animation, removes itself 10 units past either side or on touching
 * a player, and returns to the pool on despawn; reset clears its flight state for reuse.
 */
package com.fentania.miner.world.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.fentania.miner.Assets;
import com.fentania.miner.world.level.Level;

public class Bird extends DynamicGameObject implements Pool.Poolable {
	private Animation<TextureRegion> animation;
	private float animTime;
	private int direction;
	
	public Bird() {
		super(Assets.getInstance().mEntityBird[0][0], 0.25f, 0.25f, 1f, 1f);
		animation = Assets.getInstance().mAnimBird;
		collideX = false;
		collideY = false;
	}
	
	@Override
	public void tick(float delta) {
		velocity.x = 2.25f * direction;
		
		animTime += delta;
		this.sprite.setRegion(animation.getKeyFrame(animTime, true));
		
		if (this.getX() < -10f || this.getX() > level.getWidth() + 10) {
			remove();
		}
		
		super.tick(delta);
	}
	
	@Override
	public void onSpawn(Level level, float x, float y) {
		super.onSpawn(level, x, y);
		// Heads toward the far side: spawning at x 3 in a 40-wide level gives direction 1 (moving
		// right) and an x scale of -1.
		this.direction = x < (level.getWidth() / 2f) ? 1 : -1;
		this.sprite.setScale(-direction, 1f);
	}
	
	@Override
	public void onBeginCollision(Level level, GameObject object) {
		if (object instanceof Player) {
			remove();
		}
	}
	
	@Override
	public boolean isKinametic() {
		return true;
	}
	
	@Override
	public void onDespawn() {
		Pools.free(this);
	}
	
	@Override
	public void reset() {
		animTime = 0f;
		direction = 0;
		shouldRemove = false;
	}

}
