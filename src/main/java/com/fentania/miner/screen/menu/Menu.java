/*
 * Base for scene2d menus placed on a screen's stage. reset rebuilds the content through the
 * subclass hooks in a fixed order and then marks the layout finished. enter and exit start the
 * animations through enterActions and exitActions and run their callbacks after a 0.5-second
 * delay. exit disables the registered buttons and enter turns them back on. Static helpers slide
 * actors in from, or out to, the stage edges.
 */
package com.fentania.miner.screen.menu;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.fentania.miner.Assets;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.screen.BaseScreen;

public abstract class Menu<T extends BaseScreen> extends WidgetGroup {
	
	/**
	 * Holds only the Buttons found one level inside a Group passed to addActor, which is what
	 * enter and exit toggle.
	 */
	private Array<Button> mRegisteredButtons;
	private T mBaseScreen;
	private Stage mStage;

	private boolean hasFinishedLayout;
	public static final float FADE_TIME = 0.4f;

	public Menu(T screen) {
		this.mRegisteredButtons = new Array<>();
		this.hasFinishedLayout = false;
		this.mBaseScreen = screen;
		this.mStage = screen.getStage();
				
		//Set stage
		setStage(mStage);
	}
	
	public void reset() {
		
		//Reset
		setBounds(0, 0, mStage.getWidth(), mStage.getHeight());
		// Removes the old children and actions. The button list is emptied too, so buttons from an
		// earlier build are not re-enabled.
		clear();
		mRegisteredButtons.clear();
		// Subclasses create actors, clear containers, lay them out at stage size and add them, in
		// that order. Validation comes last so entry animations read laid-out positions.
		createActors();
		clearActors();
		layoutActors(mStage.getWidth(), mStage.getHeight());
		addActors();
		validateForActions();
		
		//Set finished layout
		hasFinishedLayout = true;
	}
	
	public void resize() {
		
		//Resize
		setBounds(0, 0, mStage.getWidth(), mStage.getHeight());
	}
	
	public void enter(final Runnable onEnter) {
		
		//Run after animation
		Runnable enter = new Runnable() {
			@Override
			public void run() {
				// Buttons are re-enabled only when a callback is passed. With null they stay as
				// exit left them.
				if (onEnter != null) {
					
					//Enable all buttons
					for (Button button : mRegisteredButtons) {
						button.setDisabled(false);
						button.setTouchable(Touchable.enabled);
					}
					
					//Run parameter
					onEnter.run();
				}
			}
		};

		//Add animations
		enterActions(enter);
	}

	/**
	 * Buttons are disabled and made untouchable at once so clicks during the exit animation are
	 * ignored; disabling alone does not stop their added click listeners.
	 */
	public void exit(final Runnable onExit) {
		
		//Disable all buttons
		for (Button button : mRegisteredButtons) { button.setDisabled(true); button.setTouchable(Touchable.disabled); }
		
		//Run after animation
		Runnable exit = new Runnable() {
			@Override
			public void run() {
				if (onExit != null) {
					onExit.run();
				}
			}
		};
		
		//Add animations
		exitActions(exit);

		//Set finished layout
		hasFinishedLayout = false;
	}

	public void enterActions(Runnable enter) {
		// The group is made visible at once, and the callback runs after a fixed 0.5 s, longer
		// than FADE_TIME. Subclasses call super to keep this timing.
		addAction(Actions.visible(true));
		addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(enter)));
	}

	public void exitActions(Runnable exit) {
		// Unlike enterActions, this does not change visibility. It only delays the callback by 0.5
		// s.
		addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(exit)));
	}
	
	@Override
	public void addActor(Actor actor) {
		super.addActor(actor);
		// Registration looks only at the direct children of the added group. A Button nested
		// deeper, or a Button added on its own, is not registered unless one of its own children
		// is a Button.
		if (actor instanceof Group) {
			Group group = (Group)actor;
			for (Actor a : group.getChildren()) {
				if (a instanceof Button) {
					mRegisteredButtons.add((Button)a);
				}
			}
		}
	}
	
	protected Button createBackButton(final Class<? extends Menu<T>> menuClass) {
		TextButton.TextButtonStyle buttonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture48);
		TextButton button = new TextButton("Back", buttonStyle);
		button.pad(32);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Swaps the screen's menu to the given class, then plays the click sound.
				getScreen().setMenu(menuClass);
				GdxGame.playSound(Assets.getInstance().soundClick, false);
			}
		});
		return button;
	}
	
	protected abstract void createActors();
	protected abstract void clearActors();
	protected abstract void layoutActors(float width, float height);
	protected abstract void addActors();
	protected abstract void validateForActions(); //Try to validate actors for entry

	protected T getScreen() { return mBaseScreen; }
	public boolean hasFinishedLayout() { return hasFinishedLayout; }

	//Statics
	public static void actionEnterFromLeft(final Stage root, Actor actor, float duration, Interpolation interpolation) {
		// The actor's current position is taken as the end point, so it must already be laid out.
		float iX = actor.getX(); //X position
		float iY = actor.getY(); //Y position
		// An instant move to just off the left edge is queued first, then the tween back. For
		// example, an actor 200 wide at x 300 starts at -200 and slides to 300.
		actor.addAction(Actions.moveTo(-actor.getWidth(), iY));
		actor.addAction(Actions.moveTo(iX, iY, duration, interpolation));
	}

	public static void actionEnterFromRight(final Stage root, Actor actor, float duration, Interpolation interpolation) {
		float iX = actor.getX(); //X position
		float iY = actor.getY(); //Y position
		// Starts at the stage width, just off the right edge, and slides back to its laid-out x.
		actor.addAction(Actions.moveTo(root.getWidth(), iY));
		actor.addAction(Actions.moveTo(iX, iY, duration, interpolation));
	}

	public static void actionExitToLeft(final Stage root, Actor actor, float duration, Interpolation interpolation) {
		float iY = actor.getY(); //Y position
		// Ends at minus twice the width. An actor 200 wide finishes at x -400.
		actor.addAction(Actions.moveTo(-(actor.getWidth() * 2), iY, duration, interpolation));
	}

	public static void actionExitToRight(final Stage root, Actor actor, float duration, Interpolation interpolation) {
		float iY = actor.getY(); //Y position
		// Ends at the stage width, just past the right edge.
		actor.addAction(Actions.moveTo(root.getWidth(), iY, duration, interpolation));
	}

	public static void actionEnterFromTop(final Stage root, Actor actor, float duration, Interpolation interpolation) {
		float iX = actor.getX(); //X position
		float iY = actor.getY(); //Y position
		// Starts at the stage height, just above the top edge.
		actor.addAction(Actions.moveTo(iX, root.getHeight()));
		actor.addAction(Actions.moveTo(iX, iY, duration, interpolation));
	}

	public static void actionExitToTop(final Stage root, Actor actor, float duration, Interpolation interpolation) {
		float iX = actor.getX(); //X position
		actor.addAction(Actions.moveTo(iX, root.getHeight(), duration, interpolation));
	}
	
	public static void actionEnterFromBottom(final Stage root, Actor actor, float duration, Interpolation interpolation) {
		float iX = actor.getX(); //X position
		float iY = actor.getY(); //Y position
		// Starts 3.5 heights below the origin. An actor 100 tall starts at y -350.
		actor.addAction(Actions.moveTo(iX, -(actor.getHeight() * 3.5f)));
		actor.addAction(Actions.moveTo(iX, iY, duration, interpolation));
	}
	
	public static void actionExitToBottom(final Stage root, Actor actor, float duration, Interpolation interpolation) {
		float iX = actor.getX(); //X position
		actor.addAction(Actions.moveTo(iX, -(actor.getHeight() * 3.5f), duration, interpolation));
	}
}
