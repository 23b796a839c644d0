/*
 * Holds one game world: the player, the current level, the pause state and play time. A two-state
 * machine drives them, and its tick advances the level only while RUNNING; until setLevel supplies
 * a level, tick does nothing. Entering PAUSED and the ten-second auto-save timer both call doSave.
 * doSave writes the world and its level on WorldFactory's single background thread. Pause requests
 * from several callers are counted, so the world resumes only when the last one releases.
 */
package com.fentania.miner.world;

import com.badlogic.gdx.utils.Array;
import com.fentania.miner.GdxGame;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.util.BaseAsyncTask;
import com.fentania.miner.world.WorldFactory.Saveable;
import com.fentania.miner.world.WorldFactory.WorldParameters;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.level.Level;

public class GameWorld implements Saveable<WorldParameters> {

	/**
	 * setState runs a state's enter and exit hooks only when the state actually changes.
	 */
	public enum WorldState {
		RUNNING {

			@Override
			public void tick(GameWorld world, float delta) {
				if(world.level != null) {
					world.level.tick(delta);
					// The check comes before the increment, so with delta 0.5 the save fires on
					// the 21st tick, once twenty increments have summed to 10.
					if(world.autoSaveTime >= AUTO_SAVE_DURATION) {
						world.doSave();
						// Reset here as well, because doSave skips its own reset while an earlier
						// save is still running.
						world.autoSaveTime = 0f;
					}
					world.autoSaveTime += delta;
					world.playTime += delta;
				}
			}

			@Override
			public void onEnterState(GameWorld world) {
				// Null-checked because the constructor enters RUNNING before it creates the
				// player.
				if(world.player != null) {
					world.player.acceleration.set(0f, 0f);
					world.player.velocity.set(0f, 0f);
				}
			}
			
		},
		PAUSED {

			@Override
			public void tick(GameWorld world, float delta) {}

			@Override
			public void onEnterState(GameWorld world) {
				GdxGame.pauseAllSounds();
				// Every pause therefore doubles as a save point.
				world.doSave();
			}
			
			@Override
			public void onExitState(GameWorld world) {
				GdxGame.resumeAllSounds();
				// Clears motion left from before the pause so the player does not drift on resume.
				world.player.acceleration.set(0f, 0f);
				world.player.velocity.set(0f, 0f);
			}
		};
		
		public abstract void tick(GameWorld world, float delta);
		
		public void onEnterState(GameWorld world) {}
		
		public void onExitState(GameWorld world) {}
	}
	
	private static final float AUTO_SAVE_DURATION = 10f;
	
	private String name;
	private float playTime;
	private Player player;
	private PlayScreen screen;
	private WorldRenderer renderer;
	private Level level;
	private boolean paused;
	private int nextAvailableId;
	private WorldState currentState;
	private boolean isFreshWorld;
	/**
	 * -1 in either means no position was saved, and setLevel picks a spawn tile.
	 */
	private int playerX, playerY;
	/**
	 * Callers are compared by identity, and pauseHandlerCount counts those whose first call was a
	 * pause.
	 */
	private Array<Object> pauseHandler = new Array<Object>();
	private int pauseHandlerCount = 0;
	private float autoSaveTime;
	/**
	 * Set while a save task is queued or running, so doSave does not queue a second one.
	 */
	private boolean isSavingWorld;
	
	public GameWorld(WorldParameters wP) {
		this.paused = false;
		this.name = wP.name;
		this.playerX = wP.playerX;
		this.playerY = wP.playerY;
		this.playTime = wP.playTime;
		// WorldParameters.load sets a manager before reading the lists, so a null one marks a
		// world started from fresh parameters.
		if(wP.equipmentManager == null) {
			this.isFreshWorld = true;
		}
		setState(WorldState.RUNNING);
		this.player = new Player(wP);
	}
	
	public void tick(float delta) {
		currentState.tick(this, delta);
	}
	
	public void setLevel(Level level) {
		if(playerX == -1 || playerY == -1) {
			// Example: width 100 gives x 52 (100 / 1.9 = 52.6, truncated), and height 40 gives y
			// 41, one row above the level.
			this.playerX = (int)(level.getWidth() / 1.9f);
			this.playerY = level.getHeight() + 1;
		}
		this.level = level;
		// The half-tile offset centres the player on its tile.
		this.level.spawn(player, playerX + .5f, playerY + .5f);
	}
	
	public void addLevel(Level level) {
		level.attachToWorld(this);
		// The level is also written to disk at once, on the calling thread.
		this.nextAvailableId++;
		WorldFactory.getInstance().saveLevel(this, level);
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public int getNextAvailableId() {
		return nextAvailableId;
	}

	public void setRenderer(WorldRenderer renderer) {
		this.renderer = renderer;
	}
	
	public WorldRenderer getRenderer() {
		return renderer;
	}
	
	public void setScreen(PlayScreen screen) {
		this.screen = screen;
	}
	
	public PlayScreen getScreen() {
		return screen;
	}
	
	public Level getCurrentLevel() {
		return level;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * A caller that pauses twice is counted once. Example: A and B pause (count 2), then A resumes
	 * (count 1, still paused). When B resumes, the count reaches 0, the world runs again and the
	 * handler list is cleared. The count never drops below zero.
	 */
	public void setPaused(Object caller, boolean paused) {
		if(!pauseHandler.contains(caller, true)) {
			pauseHandler.add(caller);
			if(paused) {
				pauseHandlerCount++;
			}
		}
		if(paused) {
			this.paused = true;
			// Repeated pauses leave the state unchanged, so only the first one saves and pauses
			// sound.
			setState(WorldState.PAUSED);
		} else {
			pauseHandler.removeValue(caller, true);
			pauseHandlerCount--;
			if(pauseHandlerCount < 0) {
				pauseHandlerCount = 0;
			}
			if(pauseHandlerCount == 0) {
				this.paused = false;
				pauseHandler.clear();
				setState(WorldState.RUNNING);
			}
		}
	}
	
	public boolean isPaused() {
		return paused;
	}

	public boolean isFreshWorld() {
		return isFreshWorld;
	}

	public float getPlayTime() {
		return playTime;
	}
	
	public WorldState getCurrentState() {
		return currentState;
	}
	
	private void setState(WorldState state) {
		if(currentState != state) {
			if(currentState != null) {
				currentState.onExitState(this);
			}
			state.onEnterState(this);
		}
		currentState = state;
	}
	
	public void doSave() {
		if(!isSavingWorld) {
			isSavingWorld = true;
			autoSaveTime = 0f;
			// Queued on the factory's single worker thread, behind any pending load or save.
			WorldFactory.getInstance().submitAsyncTask(new BaseAsyncTask<Void>() {

				@Override
				public Void call() throws Exception {
					try {
						WorldFactory.getInstance().saveWorld(GameWorld.this);
						// For a lost world, saveWorld has already deleted the world directory, so
						// the level is not written.
						if(!level.hasLost()) {
							WorldFactory.getInstance().saveLevel(GameWorld.this, level);
						}
					} catch(Exception e) {
						finish(null, false);
						throw e;
					}
					finish(null, true);
					return null;
				}

				@Override
				public void onPostExecute(Void result, boolean success) {
					// Runs on the render thread through finish, which a failed save calls too, so
					// the next save is not skipped.
					isSavingWorld = false;
				}
			
			});
		}
	}
	
	@Override
	public WorldParameters createParameters() {
		WorldParameters wP = new WorldParameters();
		wP.name = name;
		wP.statCargo = player.statCargo.getValue();
		wP.statFuel = player.statFuel.getValue();
		wP.statMoney = player.statMoney.getValue();
		wP.statRepair = player.statHealth.getValue();
		wP.statScore = player.statScore.getValue();
		wP.equipmentManager = player.getEquipmentManager();
		wP.hasLost = level != null ? level.hasLost() : false;
		wP.playerX = player.getTileX();
		wP.playerY = player.getTileY();
		wP.playTime = playTime;
		return wP;
	}

}
