/*
 * Draws the current level as a scene2d actor. Each frame it paints the parallax background, then
 * the tiles in the camera's view and every level object through a vignette shader, then moves a
 * zoomable orthographic camera toward a followed position and clamps it to the level. The
 * vignette's radius and intensity come from how deep the player's tile row is, and its tint comes
 * from an actor whose color is animated by actions. act advances shake timing and those actions.
 * Until setWorld supplies a world, only the background is drawn.
 */
package com.fentania.miner.world;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.fentania.miner.Assets;
import com.fentania.miner.world.entity.DynamicGameObject;
import com.fentania.miner.world.entity.GameObject;
import com.fentania.miner.world.level.Level;
import com.fentania.miner.world.level.Parallax;
import com.fentania.miner.world.level.Tile;

public class WorldRenderer extends Actor {
	private static final boolean DEBUG_OBJECTS = true;
	
	/** Game Camera */
	private OrthographicCamera gameCamera;

	// Shake
	private boolean shaking;
	/**
	 * Largest distortion offset either way while shaking; each frame draws a fresh random value in
	 * [-amount, amount].
	 */
	private float shakeAmount;

	/**
	 * Seconds since the current shake began, compared against shakeDuration; a duration of zero or
	 * less never times out, so that shake lasts until setShaking turns it off.
	 */
	private float shakeTime;
	private float shakeDuration;
	
	/**
	 * follow() stores the caller's vector by reference, so later changes to it are tracked without
	 * calling follow again.
	 */
	private Vector2 positionToFollow;
	/**
	 * Reused 3D copy of positionToFollow, because the camera position lerps in three dimensions.
	 */
	private Vector3 cameraFollow;

	private ShapeRenderer shapeRenderer;
	private boolean enableShaders;
	/**
	 * Equals 1 - playerTileY / levelHeight, recomputed each draw: row 0 gives 1 and a row equal to
	 * the height gives 0.
	 */
	private float vignetteInterpolation;
	
	/**
	 * Limits on the camera center in world units, recomputed from zoom and level size just before
	 * each clamp.
	 */
	private float minX;
	private float minY;
	private float maxX;
	private float maxY;
	
	private Parallax background;
	private GameWorld world;
	
	private ShaderProgram shader;
	
	/**
	 * Never added to the stage or drawn; only its color is used, animated by actions and read into
	 * u_color each frame.
	 */
	private Actor vignetteActor;
	/**
	 * Keeps the flash loop going, because each cycle's final run action restarts the flash only
	 * while this is true.
	 */
	private boolean isFlashingVignette;
	
	public WorldRenderer(Stage stage) {
		gameCamera = new OrthographicCamera();
		shapeRenderer = new ShapeRenderer();
		shaking = false;
		shakeTime = 0f;
		shakeDuration = 0f;
		vignetteInterpolation = 0f;
		positionToFollow = new Vector2();
		cameraFollow = new Vector3();
		enableShaders = true;
		setStage(stage);
		background = new Parallax(gameCamera, Assets.getInstance().mBackgrounds);
		
		ShaderProgram.pedantic = false;
		// On iOS a separate shader pair is loaded, no vignette uniforms are set in draw, and color
		// flashes go to the screen's flash table instead.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) enableShaders = false;
		
		String shaderName = enableShaders ? "shader" : "shader_ios";
		shader = new ShaderProgram(Gdx.files.internal(String.format("data/shader/%s.vsh", shaderName)),
				Gdx.files.internal(String.format("data/shader/%s.fsh", shaderName)));
		// A failed compile is only logged, and construction goes on with the uncompiled program.
		if (!shader.isCompiled()) Gdx.app.log("shader", shader.getLog());
		
		// The size must be set before updateCameraAspectRatio, which divides width by height; the
		// shader must already exist because that method sets a uniform on it.
		setSize(stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());
		updateCameraAspectRatio();
		
		vignetteActor = new Actor();
		vignetteActor.setColor(Color.BLACK);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Set projection matrix to our game camera
		batch.setProjectionMatrix(gameCamera.combined);
		// Resets the tint so a color left on the shared batch does not shade the world.
		batch.setColor(Color.WHITE);
		
		// Draw backgrounds
		background.draw(batch);

		if (world != null) {
			Level level = world.getCurrentLevel();

			if (level != null) {
				// Example: a level height of 100 and player tile row 75 give 0.25, so innerRadius
				// = 0.4 + (-0.9 × 0.25) = 0.175 and intensity = 0.7 + 0.175 × 0.25 ≈ 0.744; the
				// clamps keep out-of-range fractions inside the limits.
				vignetteInterpolation = 1f - (float) world.getPlayer().getTileY() / level.getHeight();
				Color vignetteColor = vignetteActor.getColor();
				
				float maxInnerRadius = .4f;
				float minInnerRadius = -.5f;
				float maxIntensity = .875f;
				float minIntensity = .7f;
				
				float innerRadius = MathUtils.clamp(Interpolation.linear.apply(maxInnerRadius, minInnerRadius, vignetteInterpolation), minInnerRadius, maxInnerRadius);
				float intensity = MathUtils.clamp(Interpolation.linear.apply(minIntensity, maxIntensity, vignetteInterpolation), minIntensity, maxIntensity);
				
				if (enableShaders) {
					batch.setShader(shader);
					shader.setUniformf("u_resolution", getWidth(), getHeight());
					shader.setUniformf("u_color", vignetteColor.r, vignetteColor.g, vignetteColor.b);
					shader.setUniformf("u_outerRadius", .65f);
					shader.setUniformf("u_innerRadius", innerRadius);
					shader.setUniformf("u_intensity", intensity);
	
					if (shaking) {
						// One random value serves both axes and is redrawn every frame, so the
						// offset jitters along a diagonal.
						float amount = MathUtils.random(-shakeAmount, shakeAmount);
						shader.setUniformf("u_distort", amount, amount, 0f);
					}
					else {
						shader.setUniformf("u_distort", 0f, 0f, 0f);
					}
				}

				// Get all needed objects to render
				Array<GameObject> objects = level.getObjects();

				// Only tiles inside the view plus one extra column and row are visited; objects
				// are all rendered without culling.
				int sX = getStartTileX(level);
				int sY = getStartTileY(level);
				int eX = getEndTileX(level);
				int eY = getEndTileY(level);

				for (int y = sY; y < eY; y++) {
					for (int x = sX; x < eX; x++) {
						byte tile = level.getTile(x, y);
						Tile.getTile(tile).render(batch, level, x, y);
					}
				}

				// Objects render after the tiles, so they appear on top of them.
				for (GameObject object : objects) {
					object.render(batch);
				}
			}

			// The camera moves after this frame's tiles are drawn, so the visible range above
			// comes from the previous frame's position. Its bounds need the level.
			if (level != null) updateCamera();	
		}
		
		// Restores the stage camera and the default shader for actors drawn after this one with
		// the same batch.
		batch.setProjectionMatrix(getStage().getViewport().getCamera().combined);
		batch.setShader(null);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		vignetteActor.act(delta);
		
		// Only a positive duration can end a shake here.
		if (shakeDuration > 0f) {
			shakeTime += delta;
			if (shakeTime >= shakeDuration) shaking = false;
		}
		
		// Pressing P while flashing clears the flag, so the current red cycle finishes and the
		// loop does not restart.
		if (Gdx.input.isKeyJustPressed(Keys.P)) {
			flashVignetteColor(Color.RED, !isFlashingVignette);
		}
	}


	/**
	 * Outlines objects, cyan for dynamic ones and green otherwise, and each visible tile; the
	 * flush sends queued sprites before the shape renderer draws.
	 */
	private void debug(Batch batch, Level level) {
		shapeRenderer.setProjectionMatrix(gameCamera.combined);
		shapeRenderer.setAutoShapeType(true);

		batch.flush();
		shapeRenderer.begin();

		Array<GameObject> objects = level.getObjects();

		for (GameObject object : objects) {
			if (object instanceof DynamicGameObject) {
				shapeRenderer.setColor(Color.CYAN);
			}
			else {
				shapeRenderer.setColor(Color.GREEN);
			}

			Rectangle bounds = object.getBounds();
			shapeRenderer.rect(bounds.x, bounds.y, bounds.width, bounds.height);
		}

		int sX = getStartTileX(level);
		int sY = getStartTileY(level);
		int eX = getEndTileX(level);
		int eY = getEndTileY(level);

		for (int y = sY; y < eY; y++) {
			for (int x = sX; x < eX; x++) {
				// A tile id below 0 counts as empty and gets no outline.
				if (level.getTile(x, y) > -1) {
					shapeRenderer.rect(x, y, 1f, 1f);
				}
			}
		} 

		shapeRenderer.end();
	}

	@Override
	protected void sizeChanged() {}

	private void updateCamera() {
		if (Gdx.input.isKeyPressed(Keys.EQUALS)) {
			// Holding a key changes zoom by an eighth of its value per frame, so 0.14 becomes
			// 0.1225 after one frame of EQUALS.
			gameCamera.zoom -= gameCamera.zoom / 8f;
		}
		if (Gdx.input.isKeyPressed(Keys.MINUS)) {
			gameCamera.zoom += gameCamera.zoom / 8f;
		}

		cameraFollow.set(positionToFollow, 0);

		// Covers 30% of the remaining distance per frame rather than per second, so the camera
		// eases in instead of snapping.
		gameCamera.position.lerp(cameraFollow, .3f);

		// Recomputed here because zoom may have just changed.
		calculateCameraBounds();

		gameCamera.position.x = MathUtils.clamp(gameCamera.position.x, minX, maxX);
		gameCamera.position.y = MathUtils.clamp(gameCamera.position.y, minY, maxY);

		gameCamera.update();
	}

	/**
	 * Keeps the center half a zoomed view from each edge of [0, width] by [0, height +
	 * SKY_HEIGHT]; for example, a 45-unit viewport height at zoom 0.14 gives minY 3.15.
	 */
	private void calculateCameraBounds() {
		minX = (gameCamera.viewportWidth / 2f) * gameCamera.zoom;
		minY = (gameCamera.viewportHeight / 2f) * gameCamera.zoom;
		maxX = world.getCurrentLevel().getWidth() - (gameCamera.viewportWidth / 2f) * gameCamera.zoom;
		maxY = (world.getCurrentLevel().getHeight() + Level.SKY_HEIGHT) - (gameCamera.viewportHeight / 2f) * gameCamera.zoom;
	}
	
	public void updateCameraAspectRatio() {
		float ar = this.getWidth() / this.getHeight();
		// The viewport height is fixed at 45 units and the width is 45 × aspect ratio, so
		// 1920×1080 gives a width of 80; resetting zoom to 0.14 discards any manual zoom.
		gameCamera.setToOrtho(false, 1080f * ar / 24f, 45f);
		gameCamera.zoom = 0.14f;
		shader.setUniformf("u_resolution", gameCamera.viewportWidth, gameCamera.viewportHeight);
	}

	public void setShaking(boolean shaking, float amount) {
		// A duration of -1 keeps the shake going until it is turned off.
		setShaking(shaking, amount, -1f);
	}
	
	public void setShaking(boolean shaking, float amount, float duration) {
		this.shaking = shaking;
		shakeAmount = amount;
		shakeTime = 0f;
		shakeDuration = duration;
	}

	public void pulseVignetteColor(Color color, float in, float out) {
		// Without shaders, the screen's flash table is tinted and fades to clear instead of black,
		// so world must be set before this is called.
		Actor actor = enableShaders ? vignetteActor : world.getScreen().getFlashTable();
		Color endColor = enableShaders ? Color.BLACK : Color.CLEAR;
		
		actor.addAction(Actions.sequence(Actions.color(color, in, Interpolation.linear), Actions.color(endColor, out, Interpolation.linear)));
	}

	public void flashVignetteColor(final Color color, final boolean flashing) {
		isFlashingVignette = flashing;
		
		Actor actor = enableShaders ? vignetteActor : world.getScreen().getFlashTable();
		Color endColor =  enableShaders ? Color.BLACK : Color.CLEAR;
		
		// Each cycle takes 0.6 seconds (0.2 in, 0.4 out), and the trailing run action calls this
		// method again only while isFlashingVignette is still true.
		actor.addAction(Actions.sequence(Actions.sequence(Actions.color(color, .2f, Interpolation.linear), Actions.color(endColor, .4f, Interpolation.linear),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (isFlashingVignette) {
							flashVignetteColor(color, true);
						}
					}
				}))));
	}

	public int getStartTileX(Level level) {
		// The int cast floors the left edge of the zoomed view to a tile index, never below 0; for
		// example, camera x 10, width 80 and zoom 0.14 give 10 - 5.6 = 4.4, which becomes 4.
		return (int) Math.max(gameCamera.position.x - (gameCamera.viewportWidth * gameCamera.zoom) / 2f, 0f);
	}

	public int getEndTileX(Level level) {
		// Exclusive end index: the right edge plus one, so a partly visible tile is included,
		// capped at the level width (10 + 5.6 + 1 = 16.6 gives 16).
		return (int) Math.min(gameCamera.position.x + (gameCamera.viewportWidth / 2f) * gameCamera.zoom + 1f, level.getWidth());
	}

	public int getStartTileY(Level level) {
		return (int) Math.max(gameCamera.position.y - (gameCamera.viewportHeight * gameCamera.zoom) / 2f, 0f);
	}

	public int getEndTileY(Level level) {
		return (int) Math.min(gameCamera.position.y + (gameCamera.viewportHeight / 2f) * gameCamera.zoom + 1f, level.getHeight());
	}

	public boolean isFlashingVignette() {
		return isFlashingVignette;
	}
	
	public void follow(Vector2 positionToFollow) {
		this.positionToFollow = positionToFollow;
	}

	public void setWorld(GameWorld world) {
		this.world = world;
	}

	public OrthographicCamera getCamera() {
		return gameCamera;
	}
}
