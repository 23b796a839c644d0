/*
 * Base for game screens. Each screen builds a Stage over a 1920 by 1080 ExtendViewport using the
 * game's shared batch, and keeps all actors in one Group that shows at most one Menu at a time.
 * Menus are created by reflection on first request and cached by class, so setMenu with a class
 * reuses the same instance until switchScreen clears the cache. Switching menus or screens waits
 * for the current menu's exit callback before removing that menu and moving on.
 */
package com.fentania.miner.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.fentania.miner.GdxGame;
import com.fentania.miner.screen.menu.Menu;

public abstract class BaseScreen implements Screen {

	protected Menu<? extends BaseScreen> mCurrentMenu;

	protected Viewport mViewport;
	protected Stage mStage;
	protected Group mActors;
	protected ObjectMap<Class <? extends Menu<? extends BaseScreen>>, Menu<? extends BaseScreen>> menus;

	public BaseScreen() {
		mViewport = new ExtendViewport(1920f, 1080f);
		mStage = new Stage(mViewport, GdxGame.getInstance().getBatch());
		mActors = new Group();
		mActors.setBounds(0, 0, mViewport.getWorldWidth(), mViewport.getWorldHeight());
		menus = new ObjectMap<Class <? extends Menu<? extends BaseScreen>>, Menu<? extends BaseScreen>>();
		mStage.addActor(mActors);
	}

	@Override
	public void show() {
		// Routes input to this screen's stage each time the screen is shown.
		Gdx.input.setInputProcessor(mStage);
	}

	@Override
	public void render(float delta) {
		mStage.act(delta);
		mStage.draw();
	}

	@Override
	public void resize(int width, int height) {
		mStage.getViewport().update(width, height, true);
		// The actor group is sized to the window's pixel size, not the world size used in the
		// constructor. The current menu is resized only once its layout has finished.
		mActors.setBounds(0, 0, width, height);
		if(mCurrentMenu != null && mCurrentMenu.hasFinishedLayout())
			mCurrentMenu.resize();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseScreen> Menu<T> setMenu(final Class<? extends Menu<T>> menuClass) {
		Menu<T> menu = (Menu<T>) menus.get(menuClass);
		
		// Create the menu if it doesn't exist
		if(menu == null) {
			try {
				// Takes the first public constructor found by reflection and calls it with this
				// screen as its single argument.
				Constructor constructor = ClassReflection.getConstructors(menuClass)[0];
				menu = (Menu<T>) constructor.newInstance(this);
			} catch (ReflectionException e) {
				e.printStackTrace();
			}
			menus.put(menuClass, menu);
		}
		
		setMenu(menu);
		
		return menu;
	}
	
	private void setMenu(final Menu<? extends BaseScreen> menu) {
		final Menu<? extends BaseScreen> previousMenu = mCurrentMenu;
		mCurrentMenu = menu;
		// Let the previous menu finish its exit before showing the new one
		if(previousMenu != null && mCurrentMenu != previousMenu) {
			// Removing the old menu and adding the new one both happen inside the exit callback,
			// so the new menu is added only after the old one's exit has run. Setting the menu
			// that is already current skips the exit and prepares that menu again.
			previousMenu.exit(new Runnable() {

				@Override
				public void run() {
					mActors.removeActor(previousMenu);
					prepareNewMenu(menu);
				}
			});
		} else {
			prepareNewMenu(menu);
		}
	}
	
	private void prepareNewMenu(Menu<? extends BaseScreen> menu) {
		mActors.addActor(menu);
		// Bounds come from the stage size, and reset and resize run before enter.
		// Touchable.childrenOnly lets the menu's children receive input while the menu itself is
		// not hit.
		menu.setBounds(0, 0, mStage.getWidth(), mStage.getHeight());
		menu.reset();
		menu.setTouchable(Touchable.childrenOnly);
		// Make sure it has resized
		menu.resize();
		menu.setVisible(false);
		menu.enter(null);
	}
	
	public <T extends BaseScreen> T switchScreen(final GdxGame.GameScreen screen) {
		// Clearing the cache first means the menus of this screen are rebuilt as new instances the
		// next time they are requested.
		menus.clear();
		if(mCurrentMenu != null) {
			mCurrentMenu.exit(new Runnable() {
				@Override
				public void run() {
					mActors.removeActor(mCurrentMenu);
					mCurrentMenu = null;
					GdxGame.getInstance().setScreen(screen);
				}
			});
		} else {
			GdxGame.getInstance().setScreen(screen);
		}
		
		// Returns the target screen at once, even when setScreen runs only later inside the exit
		// callback; the cast is unchecked.
		return (T)screen.getScreen();
	}

	public Stage getStage() {
		return mStage;
	}
}
