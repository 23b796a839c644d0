/*
 * Earth level: builds the tile grid, with grass, weighted ore and artifact placement, an optional
 * barrier and a boss arena, then flips it so row 0 is the bottom. Each tick it also runs a random
 * bird timer and handles input shortcuts. It starts the boss fight once, and it pauses the world
 * and opens the win or lose menu. generateLevel runs inside the Level constructor, before this
 * class's field initializers, and must set width and height.
 */
package com.fentania.miner.world.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.fentania.miner.Achievements;
import com.fentania.miner.GdxGame;
import com.fentania.miner.item.ItemData;
import com.fentania.miner.screen.menu.MenuLose;
import com.fentania.miner.screen.menu.MenuWin;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.WorldFactory.LevelParameters;
import com.fentania.miner.world.entity.Boss;
import com.fentania.miner.world.entity.Explosion;
import com.fentania.miner.world.entity.Player;

public class EarthLevel extends Level {

	private float birdTime = 0f;
	/**
	 * Starts at 0, so the timer fires on the first tick.
	 */
	private float birdDuration;
	private float minBirdDuration = 2f;
	private float maxBirdDuration = 5f;
	
	private boolean isFightingBoss = false;
	
	private Boss boss;
	
	public EarthLevel(GameWorld world) {
		super(world);
	}

	public EarthLevel(GameWorld world, LevelParameters lP) {
		super(world, lP);
	}

	@Override
	public byte[][] generateLevel() {
		width = LEVEL_WIDTH;
		height = LEVEL_HEIGHT;
		int x, y;
		// Rows here count down from the surface, so row 0 is the top until the flip at the end.
		byte[][] level = new LevelGen(GROUND_WIDTH, GROUND_HEIGHT).generateDouble();
		
		//Fill the top of the map with grass
		for (x=0;x<level[0].length;x++) {
			level[0][x] = Tile.grassTile.getId();
		}
		
		//Generate ores
		Array<Tile.OreTile> possibleOres = new Array<Tile.OreTile>();
		Array<Float> oreAlphas = new Array<Float>();
		for (y=1;y<level.length;y++) {
			float depthFraction = (float)y/level.length;
			int feet = y*FEET_PER_UNIT;
			boolean print = true;
			
			//Get possible ores
			possibleOres.clear();
			for(Tile.OreTile tile : Tile.ores) {
				// The occurrence ceiling is the ore's shallowest depth in feet; only ores at or past
				// it may appear on this row.
				int occurenceCeiling = tile.getItemData().getData(ItemData.ORE_OCCURENCE_CEILING);
				if(feet >= occurenceCeiling) {
					possibleOres.add(tile);
				}
			}
			
			for (x=0;x<level[0].length;x++) {
				// About 17% of the cells in each row below the surface are replaced by an ore.
				if(MathUtils.randomBoolean(0.17f)) {
					
					//Generate alphas for ores
					oreAlphas.clear();
					String debug = "";
					float totalWeight = 0f;
					for(Tile.OreTile ore : possibleOres) {
						ItemData data = ore.getItemData();
						float ceiling = data.getData(ItemData.ORE_OCCURENCE_CEILING);
						float floor = data.getData(ItemData.ORE_OCCURENCE_FLOOR);
						// Ramps from 0 at the ceiling to 1 once feet - ceiling reaches the floor
						// value, e.g. ceiling 120, floor 240, depth 240 gives alpha 0.5.
						float alpha = MathUtils.clamp((feet - ceiling)/floor, 0f, 1f);
						// Weight rises steeply toward the ore's rarity as alpha nears 1, but is
						// never under 0.05, so every possible ore keeps some chance.
						float oreAlpha = MathUtils.clamp(Interpolation.exp5In.apply(0f, ore.getRarity(), alpha), 0.05f, 1f);
						oreAlphas.add(oreAlpha);
						totalWeight+=oreAlpha;
						debug+=ore.getName() + ":" + oreAlpha +  " ";
					}
					if(!print) {
						System.out.println("depth: " + feet + " ores: " + debug);
						print = true;
					}
					
					//Select based on alphas
					int randomIndex = -1;
					float random = MathUtils.random() * totalWeight;
					for(int i=0;i<oreAlphas.size;i++) {
						random-=oreAlphas.get(i);
						if(random <= 0f) {
							randomIndex = i;
							break;
						}
					}

					Tile.OreTile ore = possibleOres.get(randomIndex);
					level[y][x] = ore.getId();
				}
			}
		}
		
		//Generate artifacts
		int numArtifacts = 30;
		Tile.ArtifactTile[] artifacts = Tile.artifacts;
		float totalWeight = 0f;
		for(Tile.ArtifactTile artifact : artifacts)
			totalWeight+=artifact.getRarity();
		for (int i=0;i<numArtifacts;i++) {
			int randomIndex = -1;
			float random = MathUtils.random() * totalWeight;
			for(int j=0;j<artifacts.length;j++) {
				random-=artifacts[j].getRarity();
				if(random <= 0f) {
					randomIndex = j;
					break;
				}
			}
			Tile.ArtifactTile artifact = artifacts[randomIndex];
			// The occurrence ceiling is in feet; dividing by FEET_PER_UNIT gives the shallowest row,
			// e.g. 600 feet is row 50.
			int minHeight = artifact.getItemData().getData(ItemData.ORE_OCCURENCE_CEILING)/FEET_PER_UNIT;
			// Retries random cells until it hits dirt, so artifacts never overwrite ore, grass or
			// other artifacts.
			do {
				x = MathUtils.random(0, width-1);
				y = MathUtils.random(minHeight, GROUND_HEIGHT-1);
			} while(level[y][x] != Tile.dirtTile.getId());
			level[y][x] = artifact.getId();
		}
		// One more of each artifact type, so each type appears at least once.
		for(Tile.ArtifactTile artifact : artifacts) {
			int minHeight = artifact.getItemData().getData(ItemData.ORE_OCCURENCE_CEILING)/FEET_PER_UNIT;
			do {
				x = MathUtils.random(0, width-1);
				y = MathUtils.random(minHeight, GROUND_HEIGHT-1);
			} while(level[y][x] != Tile.dirtTile.getId());
			level[y][x] = artifact.getId();
		}
		
		//Generate barrier if free version
		if(GdxGame.isFreeVersion) {
			for (x=0;x<level[0].length;x++) {
				// Row 20 from the surface, which is 240 feet deep.
				level[20][x] = Tile.barrierTile.getId();
			}
		}
		
		//Generate boss area
		byte[][] boss = new byte[BOSS_HEIGHT][width];
		// With BOSS_HEIGHT 17 this is 8. Rows 0 to 7 become lava air, row 8 dark rock, rows 9 to
		// 15 dirt, and row 16 keeps the array default 0.
		int bossMiddle = (boss.length-1)/2;
		for (y=0;y<bossMiddle;y++) {
			for (x=0;x<boss[y].length;x++) {
				boss[y][x] = Tile.airTileLava.getId();
			}
		}
		for (y=bossMiddle;y<boss.length-1;y++) {
			for (x=0;x<boss[y].length;x++) {
				boss[y][x] = Tile.dirtTile.getId();
			}
		}
		for (x=0;x<boss[0].length;x++) {
			boss[bossMiddle][x] = Tile.rockDarkTile.getId();
		}
		
		//Combine earth section and boss section
		byte[][] result = new byte[level.length + boss.length][width];
		System.arraycopy(level, 0, result, 0, level.length);
		System.arraycopy(boss, 0, result, level.length, boss.length);

		//Flip vertically, mirroring the rows of the upper half
		for (y=0;y<result.length/2;y++) {
			// Each upper-half row is reversed left to right before the swap, so those reversed
			// rows end up in the bottom half. The boss rows land at rows 0 to 16, and the grass
			// row becomes the top.
			for (x=0;x<result[y].length/2;x++) {
				byte tmp = result[y][x];
				result[y][x] = result[y][result[y].length-x-1];
				result[y][result[y].length-x-1] = tmp;
			}
			byte[] tmp = result[y];
			result[y] = result[result.length-y-1];
			result[result.length-y-1] = tmp;
		}
		
		return result;
	}

	@Override
	public void tick(float delta) {
		super.tick(delta);
		if(birdTime >= birdDuration) {
			float birdStartX = MathUtils.randomBoolean() ? -5f : getWidth() + 5f;
			float birdStartY = MathUtils.random(getHeight() + 5, getHeight() + 15);
			birdTime = 0f;
			// Next interval is random between 2 and 5 seconds.
			birdDuration = MathUtils.random(minBirdDuration, maxBirdDuration);
		}
		birdTime+=delta;
		if(Gdx.input.justTouched()) {
			float mouseX = Gdx.input.getX();
			float mouseY = Gdx.input.getY();
			Vector3 pos = new Vector3(mouseX, mouseY, 0);
			// Converts screen pixels into world coordinates for the shortcuts below.
			pos = world.getRenderer().getCamera().unproject(pos);
			if(Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
				startBossFight(pos.x, pos.y);
			} else if(Gdx.input.isKeyPressed(Keys.SPACE)) {
				world.getPlayer().setPosition(pos.x, pos.y);
			} else if(Gdx.input.isKeyPressed(Keys.TAB)) {
				// Rebuilds in dependency order: tiles first, then selections and connections,
				// which read the new tiles.
				tiles = generateLevel();
				generateSelections();
				for (int y=0;y<tiles.length;y++) {
					for (int x=0;x<tiles[y].length;x++) {
						updateConnection(x, y);
					}
				}
			}
		}
		if(Gdx.input.isKeyJustPressed(Keys.NUM_0)) {
			world.getPlayer().statMoney.add(125132);
			world.getPlayer().statScore.add(125132);
		}
		if(Gdx.input.isKeyJustPressed(Keys.NUM_7)) {
			world.getScreen().getUpgradeGameWindow().open();
		}
	}
	
	public boolean isFightingBoss() {
		return isFightingBoss;
	}
	
	public void startBossFight(float x, float y) {
		// The flag makes the fight start only once per level.
		if(!isFightingBoss) {
			isFightingBoss = true;
			// Row 17 is just above the 17-row boss area, so it seals the arena in dark rock. An
			// explosion is spawned along each column.
			int wallY = BOSS_HEIGHT;
			for (int i=0;i<width;i++) {
				setTile(i, wallY, Tile.rockDarkTile, false, false);
				Explosion explosion = Pools.obtain(Explosion.class);
				explosion.setSize(1f);
				spawn(explosion, i-1f, wallY-1f);
			}
			Player player = world.getPlayer();
			boss = new Boss();
			float bossX = world.getRenderer().getEndTileX(this);
			float bossY = player.getY();
			spawn(boss, bossX, bossY);
			
			float explosionSize = 10f;
			Explosion explosion = Pools.obtain(Explosion.class);
			explosion.setSize(explosionSize);
			// Shifted by half its size on both axes around the boss position.
			spawn(explosion, bossX - explosionSize/2f, bossY - explosionSize/2f);
			world.getScreen().getBossBar().setGameObject(boss);
			GdxGame.getInstance().getActionResolver().unlockAchievement(Achievements.getAchievement(12));
		}
	}

	@Override
	public void onPlayerDeath(Player player) {
		world.setPaused(this, true);
		world.getScreen().setMenu(MenuLose.class);
		GdxGame.getInstance().getActionResolver().incrementAchievement(Achievements.getAchievement(10));
	}

	@Override
	public void onPlayerWin(Player player) {
		int minX = 0;
		int maxX = getWidth()-1;
		int randomX = MathUtils.random(minX, maxX);
		// Drops the player into a random column, centred in the tile, 1.5 units above the top row.
		getPlayer().setPosition(randomX + 0.5f, getHeight() + 1 + 0.5f);
		world.setPaused(this, true);
		world.getScreen().setMenu(MenuWin.class);
		GdxGame.getInstance().getActionResolver().unlockAchievement(Achievements.getAchievement(11));
	}
	
	public Boss getBoss() {
		return boss;
	}
}
