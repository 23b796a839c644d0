/*
 * A homing projectile: each tick it turns a little toward its target, flies at a fixed speed along
 * its heading, and explodes after five seconds, on touching a tile, or on hitting a player, whom
 * it hurts by 10. Its explosion is taken from a pool, and despawning returns the rocket to a pool.
 */
package com.fentania.miner.world.entity;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pools;
import com.fentania.miner.Assets;
import com.fentania.miner.world.level.Level;
import com.fentania.miner.world.level.Tile;

public class Rocket extends DynamicGameObject {

	private static final float ROCKET_SPEED = 5f;
	private static final float ROCKET_DURATION = 5f;
	
	private GameObject target;
	
	private float rocketTime = 0f;
	
	public Rocket() {
		super(Assets.getInstance().mEntityRocket[0][0], 0.5f, 0.5f, 0.5f, 0.5f);
		collideX = false;
		collideY = false;
	}

	@Override
	public void tick(float delta) {
		float rotation = getRotationToTarget();
		// Turns only 3% of the remaining angle per tick, so the rocket curves toward the target
		// instead of snapping to it.
		rotation = MathUtils.lerpAngleDeg(sprite.getRotation(), rotation, 0.03f);
		// A heading of 0 points up: 0 degrees gives velocity (0, 5) and 90 gives (-5, 0).
		velocity.x = -MathUtils.sinDeg(rotation)*ROCKET_SPEED;
		velocity.y = MathUtils.cosDeg(rotation)*ROCKET_SPEED;
		sprite.setRotation(rotation);
		if(rocketTime >= ROCKET_DURATION) {
			explode();
		}
		rocketTime+=delta;
		super.tick(delta);
	}
	
	public float getRotationToTarget() {
		float tX = target.getX();
		float tY = target.getY();
		float rX = this.getX();
		float rY = this.getY();
		float dX = rX - tX;
		// This is the angle of the vector from target to rocket plus 90. With the rocket directly
		// above the target, atan2 gives 90, so the result is 180, which tick turns into velocity
		// (0, -5), straight down.
		return (MathUtils.atan2(rY - tY, dX) * MathUtils.radDeg) + 90f;
	}

	@Override
	public void onCollideWithWorld(Tile tile, int x, int y, float vXBefore, float vYBefore, float vXAfter, float vYAfter) {
		explode();
	}

	@Override
	public void onBeginCollision(Level level, GameObject object) {
		if(object instanceof Player) {
			((Player)object).hurt(10);
			explode();
		}
	}
	
	private void explode() {
		remove();
		Explosion explosion = Pools.obtain(Explosion.class);
		explosion.setSize(1f);
		level.spawn(explosion, getX(), getY() - renderHeight/2f);
	}
	
	@Override
	public boolean isKinametic() {
		return true;
	}

	public GameObject getTarget() {
		return target;
	}

	public void setTarget(GameObject target) {
		this.target = target;
	}
	
	@Override
	public void onSpawn(Level level, float x, float y) {
		super.onSpawn(level, x, y);
		sprite.setRotation(getRotationToTarget());
	}
	
	@Override
	public void onDespawn() {
		// Clears the removal flag and timer so a pooled rocket starts fresh on its next use; the
		// target stays until setTarget is called again.
		Pools.free(this);
		shouldRemove = false;
		rocketTime = 0f;
	}
}
