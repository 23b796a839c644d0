/*
 * Draws background layers through a private camera and keeps a flock of pooled bird sprites flying
 * sideways across them. updateCameraAspectRatio must run after the actor is sized, because it sets
 * the camera and the bounds that birds spawn within and are removed beyond. act moves the birds,
 * frees those that leave the bounds, and spawns a new bird every three to seven seconds. draw
 * switches to the private camera's projection and then restores the stage camera's.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.fentania.miner.Assets;

public class ParallaxActor extends Actor {
	private OrthographicCamera camera;
	private TextureRegion[] layers;
	
	private Array<ParallaxBird> birds;
	/**
	 * Reuses bird objects; birds freed in act come back here and are handed out again by
	 * spawnBird.
	 */
	private Pool<ParallaxBird> birdPool = new Pool<ParallaxBird>() {
		@Override
		protected ParallaxBird newObject() {
			return new ParallaxBird();
		}
	};
	
	private float birdTime = 0;
	/**
	 * Starts at zero, so the first bird spawns on the second act, once birdTime has grown past it.
	 */
	private float birdDuration = 0;
	
	float minX, minY, maxX, maxY;
	
	public ParallaxActor(TextureRegion[] layers) {
		this.layers = layers;
		
		camera = new OrthographicCamera();
		birds = new Array<ParallaxBird>();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		for (int i = 0; i < birds.size; i++) {
			ParallaxBird bird = birds.get(i);
			bird.tick(delta);
			// Birds are removed 100 units beyond the bounds, while spawns stay within 50 units, so
			// a new bird is not removed at once.
			if (bird.x > maxX + 100) bird.remove = true;
			else if (bird.x < minX - 100) bird.remove = true;
			
			if (bird.remove) {
				birdPool.free(bird);
				// The index is stepped back so the element shifted into this slot is not skipped.
				birds.removeIndex(i--);
			}
		}
		
		if (birdTime > birdDuration) {
			spawnBird();
			birdTime = 0;
			// The integer form returns a whole number from 3 to 7 inclusive, in seconds.
			birdDuration = MathUtils.random(3, 7);
		}
		
		birdTime += delta;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		batch.setProjectionMatrix(camera.combined);
		for (TextureRegion region : layers) {
			// Every layer is drawn at the same point, 1.75 viewport heights below the actor's y,
			// in array order so later layers cover earlier ones.
			batch.draw(region, getX(), getY() - camera.viewportHeight * 1.75f);
		}
		
		for (ParallaxBird bird : birds) bird.draw(batch, parentAlpha);
		
		// Restores the stage camera so actors drawn after this one are not projected through the
		// private camera.
		batch.setProjectionMatrix(getStage().getCamera().combined);
	}
	
	public void updateCameraAspectRatio() {
		float ar = getWidth() / getHeight();
		// The viewport is 45 units high and 45 times the aspect ratio wide, since 1080 / 24 is 45;
		// at 16:9 that gives 80 by 45, and zoom 3 shows three times that area.
		camera.setToOrtho(false, 1080 * ar / 24, 45);
		camera.position.set(0, 0, 0);
		camera.zoom = 3;
		
		// With an 80 by 45 viewport at the origin this gives minX -120, minY 33.75, maxX 240 and
		// maxY 112.5.
		minX = getX() - ((camera.viewportWidth / 2) * 3);//Offset the bounds by how much we scale the camera
		minY = getY() + ((camera.viewportHeight / 4) * 3);
		maxX = getX() + (camera.viewportWidth) * 3;
		maxY = getY() + ((camera.viewportHeight / 1.2f) * 3);
	}
	
	public void spawnBird() {
		boolean leftSide = MathUtils.randomBoolean();
		
		float randomY = MathUtils.random(minY, maxY);
		float randomX;
		if (leftSide) randomX = MathUtils.random(minX - 50, minX);
		else randomX = MathUtils.random(maxX, maxX + 50);
		
		// Birds come from birdPool, which removal frees them into.
		ParallaxBird bird = birdPool.obtain();
		// Pooled birds keep their old position and remove flag, while reset only zeros animTime
		// and velocity, so every field is set here.
		bird.remove = false;
		bird.x = randomX;
		bird.y = randomY;
		bird.width = 10;
		bird.height = 10;
		bird.velocity = 10;
		bird.direction = 1;
		// Birds spawned on the right get direction -1 so they fly leftward across the scene.
		if (!leftSide) bird.direction = -1;
		
		birds.add(bird);
	}
	
	private class ParallaxBird implements Pool.Poolable {
		private Animation<TextureRegion> animation;
		private float x, y;
		private float width, height;
		private float velocity;
		private Sprite sprite;
		private float animTime;
		private int direction;
		private boolean remove = false;
		
		public ParallaxBird() {
			// Loops the first row of bird frames at 0.1 seconds per frame.
			animation = new Animation(0.1f, Assets.getInstance().mEntityBird[0]);
			sprite = new Sprite();
		}
		
		public void tick(float delta) {
			animTime += delta;
			x += velocity * delta * direction;
		}
		
		public void draw(Batch batch, float parentAlpha) {
			sprite.setRegion(animation.getKeyFrame(animTime, true));
			sprite.setBounds(x, y, width, height);
			// A negative x scale mirrors the sprite for birds moving right, so each bird faces its
			// direction of travel.
			sprite.setScale(-direction, 1);
			sprite.draw(batch, parentAlpha);
		}
		
		@Override
		public void reset() {
			animTime = 0;
			velocity = 0;
		}
	}
}
