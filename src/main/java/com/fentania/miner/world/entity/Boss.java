/*
 * An enemy that walks toward its target player while alternating between two attack states of 5
 * seconds each. One spawns a pooled rocket at its center every second, given the target; the other
 * keeps a Laser spawned for the state's length. tick runs the current state, switches to that
 * state's next one when the timer runs out, then steers and picks the animation; setState calls
 * exit on the old state before enter on the new one. hurt lowers a 1000-point health stat, and at
 * zero die removes the boss, spawns explosions and reports a player win.
 */
package com.fentania.miner.world.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pools;
import com.fentania.miner.Assets;
import com.fentania.miner.world.level.Level;

public class Boss extends DynamicGameObject implements Hurtable {
	private static enum AttackState {
		GunState(5f) {
			// These fields belong to the enum constant, so the rocket timer keeps its value
			// between visits to this state instead of restarting.
			private float rocketDuration = 1f;
			private float rocketTime = 0f;
			
			@Override
			public void onEnterState(Level level, Boss boss) {
				
			}
			
			@Override
			public void tick(Level level, Boss boss, float delta) {
				// The check comes before delta is added, so a rocket is spawned on the frame after
				// the accumulated time first reaches one second.
				if(rocketTime >= rocketDuration) {
					Rocket rocket = Pools.obtain(Rocket.class);
					rocket.setTarget(boss.getTarget());
					level.spawn(rocket, boss.getCenterX(), boss.getCenterY());
					
					rocketTime = 0f;
				}
				
				rocketTime += delta;
			}
			
			@Override
			public void onExitState(Level level, Boss boss) {
				
			}
			
			@Override
			public AttackState getNextState() {
				return AttackState.LaserState;
			}
		},
		
		LaserState(5f) {
			private Laser laser;
			
			@Override
			public void onEnterState(Level level, Boss boss) {
				// A new Laser is spawned on each entry and removed on exit, so it exists only
				// while this state is active.
				laser = new Laser(boss);
				level.spawn(laser);
			}
			
			@Override
			public void onExitState(Level level, Boss boss) {
				laser.remove();
			}
			
			@Override
			public void tick(Level level, Boss boss, float delta) {
				
			}
			
			@Override
			public AttackState getNextState() {
				return AttackState.GunState;
			}
		};
		
		private float stateDuration;
		
		AttackState(float stateDuration) {
			this.stateDuration = stateDuration;
		}
		
		public float getStateDuration() {
			return stateDuration;
		}
		
		public void onEnterState(Level level, Boss boss) {}
		public void onExitState(Level level, Boss boss) {}
		public abstract void tick(Level level, Boss boss, float delta);
		public abstract AttackState getNextState();
	}
	
	private Player.PlayerStat statHealth;
	private Player target;
	private Animation<TextureRegion> idleAnimation, walkAnimation, currentAnimation;
	private float animTime;
	
	private AttackState currentState;
	private float stateDuration;
	private float stateTime;
	
	public Boss() {
		super(Assets.getInstance().mEntityBoss[0][0], 2.5f, 2.5f, 4f, 4f);
		
		statHealth = new Player.PlayerStat(1000, 0, 1000);
		
		idleAnimation = new Animation(0.15f, Assets.getInstance().mEntityBoss[0]);
		walkAnimation = new Animation(0.15f, Assets.getInstance().mEntityBoss[1]);	
		currentAnimation = idleAnimation;
	}
	
	@Override
	public void onSpawn(Level level, float x, float y) {
		super.onSpawn(level, x, y);
		setTarget(level.getWorld().getPlayer());
		// Starts in the laser state; setState skips onExitState because no state is set yet.
		setState(AttackState.LaserState);
	}
	
	@Override
	public void tick(float delta) {
		currentState.tick(level, this, delta);
		
		// The switch is tested before stateTime grows, so a change happens one frame after the
		// time reaches the duration, and the new state first ticks on the next frame.
		if(stateTime >= stateDuration) {
			setState(currentState.getNextState());
		}
		
		stateTime += delta;
		
		float targetX = target.getX();
		float direction = 0f;
		// A dead zone of renderWidth / 1.5 on either side of the boss center keeps it still when
		// the target is close.
		if(targetX > this.getCenterX() + (this.renderWidth / 1.5f)) {
			direction = 1f;
		} else {
			if(targetX < this.getCenterX() - (this.renderWidth / 1.5f)) {
				direction = -1f;
			}
		}
		velocity.x = direction * 1.5f;
		
		// Speed is only 1.5 or 0, so this test separates walking from idle; facing flips by
		// scaling x opposite to the direction.
		if(!MathUtils.isZero(velocity.x, 0.1f)) {
			currentAnimation = walkAnimation;
			sprite.setScale((direction != 0f) ? -direction : sprite.getScaleX(), 1f);
		} else {
			currentAnimation = idleAnimation;
		}
		
		sprite.setRegion(currentAnimation.getKeyFrame(animTime, true));
		animTime += delta;
		
		super.tick(delta);
	}
	
	private void setState(AttackState state) {
		if(currentState != null) {
			currentState.onExitState(level, this);
		}
		
		currentState = state;
		stateDuration = state.getStateDuration();
		stateTime = 0f;
		currentState.onEnterState(level, this);
	}
	
	@Override
	public void hurt(int damage) {
		statHealth.add(-damage);
		// die runs only when the stat reports exactly 0 after the damage is added.
		if(statHealth.getValue() == 0) die();
	}
	
	public void die() {
		remove();
		
		// Three explosions of size 1 to 3, each centered on the boss with up to one unit of random
		// offset on each axis.
		for(int i = 0; i < 3; i++) {
			Explosion explosion = Pools.obtain(Explosion.class);
			explosion.setSize(MathUtils.random(1, 3));
			level.spawn(explosion, getCenterX() - (explosion.actualWidth / 2f) + MathUtils.random(-1f, 1f), getCenterY() - (explosion.renderHeight / 2f) + MathUtils.random(-1f, 1f));
		}
		
		level.onPlayerWin(level.getPlayer());
	}

	@Override
	public Player.PlayerStat getHealthStat() {
		return statHealth;
	}
	
	public Player getTarget() {
		return target;
	}
	
	public void setTarget(Player target) {
		this.target = target;
	}
}
