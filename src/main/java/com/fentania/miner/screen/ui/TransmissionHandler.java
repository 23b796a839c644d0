package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.Styles;

/** Controls the drawing of the Transmission */
public class TransmissionHandler {
	/**
	 * The fonts are read once, when the enum class loads, so Assets must be loaded before any size
	 * is first used.
	 */
	public static enum TransmissionTextSize {
		Small(Assets.getInstance().mFontFuture32),
		Medium(Assets.getInstance().mFontFuture48),
		Large(Assets.getInstance().mFontFuture64);
		
		private BitmapFont font;
		
		private TransmissionTextSize (BitmapFont font) {
			this.font = font;
		}
		
		/** Retrieves the font for this size
		 *  @return the font for this size */
		public BitmapFont getFont () {
			return font;
		}
	}
	
	/** Base class for a Transmission */
	public static abstract class Transmission {
		/**
		 * Shared instance; it keeps no state, so reuse across openings is fine.
		 */
		public static final Transmission WELCOME_TRANSMISSION = new Transmission() {
			@Override
			public void createTransmission(TransmissionHandler transmissionHandler) {
				transmissionHandler.addTransmissionText("Transmission...", TransmissionTextSize.Large, Colors.FONT_GREEN, Align.center);
				transmissionHandler.addTransmissionText("Welcome To Mineral Miner", TransmissionTextSize.Medium, Colors.GREEN_LIGHT, Align.left);
				transmissionHandler.addTransmissionText("......You have been selected to extract precious minerals from the ground", TransmissionTextSize.Small, Colors.FONT_GREEN, Align.left);
				transmissionHandler.addTransmissionText("Your Objective:", TransmissionTextSize.Medium, Colors.GREEN_LIGHT, Align.left);
				transmissionHandler.addTransmissionText("......Dig as deep as you can", TransmissionTextSize.Small, Colors.FONT_GREEN, Align.left);
				transmissionHandler.addTransmissionText("......Sell minerals at the refinery", TransmissionTextSize.Small, Colors.FONT_GREEN, Align.left);
				transmissionHandler.addTransmissionText("......Purchase upgrades, repairs, and fuel", TransmissionTextSize.Small, Colors.FONT_GREEN, Align.left);
				transmissionHandler.addTransmissionText("Good luck!", TransmissionTextSize.Large, Colors.GREEN_LIGHT, Align.center);
				transmissionHandler.addTransmissionText("Don't forget to refuel", TransmissionTextSize.Small, Colors.FONT_GREEN, Align.center);
			}
		};
		
		/** Computes the contents of the transmission on the handler
		 *  @param transmissionHandler the handler to display the message */
		public abstract void createTransmission (TransmissionHandler transmissionHandler);
		
		/** Called when the transmission is finished
		 * 	@param transmissionHandler the handler for the Transmission */
		public void onTransmissionFinished (TransmissionHandler transmissionHandler) {
			// The close button shows only once all lines have finished typing.
			transmissionHandler.window.setDisplayCloseButton(true);
		}
		
	}
	
	/**
	 * Seconds per character; a 40-character line takes 40 * 0.025 = 1.0 s to type out.
	 */
	private static final float CHAR_TIME = 0.025F;
	
	private TransmissionWindow window;
	private Table table;
	
	public TransmissionHandler (TransmissionWindow window, Table table) {
		this.window = window;
		this.table = table;
	}
	
	/** Management method to retrieve and handle a transmission
	 *  @param transmission the transmission to display to the player */
	public void setTransmission (final Transmission transmission) {
		// Clearing the table also drops its pending actions, so a finished callback from an
		// earlier transmission cannot fire.
		table.clear();
		transmission.createTransmission(this);
		
		SnapshotArray<Actor> actorsArray = table.getChildren();
		// begin() returns a snapshot whose trailing slots may be null, hence the null check below.
		Actor[] actors = actorsArray.begin();
		
		float delayTime = 0;
		// Each line waits for the combined typing time of every line before it, so lines appear
		// one after another.
		for (Actor actor : actors) {
			if (actor == null) {
				continue;
			}
			
			// Hidden until its own delay runs out, so later lines do not show early.
			actor.setVisible(false);
			SequenceAction sequence = Actions.sequence(Actions.delay(delayTime), Actions.visible(true));
			if (actor instanceof Label) {
				Label label = (Label)actor;
				// Non-Label actors add no delay and appear along with the next line.
				float lineTime = label.getText().length() * CHAR_TIME;
				sequence.addAction(typeWriter(lineTime, Interpolation.linear));
				delayTime += lineTime;
			}
			actor.addAction(sequence);
		}
		
		// Fires after the total typing time, which is when the last line finishes.
		table.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(new Runnable() {
			public void run() {
				transmission.onTransmissionFinished(TransmissionHandler.this);
			}
		})));
		
		// Must pair with begin() above so the snapshot goes back to the array.
		actorsArray.end();
	}
	
	/** Skips the current transmission */
	public void skipTransmission () {
		
	}
	
	/** Adds a piece of text to the transmission
	 *  @param text the text to display
	 *  @param transmissionSize the size of the font
	 *  @param color the color of the text
	 *  @param align alignment of the text within its container */
	public void addTransmissionText (String text, TransmissionTextSize transmissionSize, Color color, int align) {
		// Wrapping needs the fillX cell width below to break lines inside the table.
		Label label = new Label(text, Styles.createLabelStyle(transmissionSize.getFont()));
		label.setColor(color);
		label.setAlignment(align);
		label.setWrap(true);
		table.add(label).expandX().fillX().padBottom(22);
		table.row();
	}
	
	/** Adds a piece of text to the transmission with the default color and alignment<br>Color is {@link Color#WHITE} and alignment is {@link Align#left}
	 *  @param text the text to display
	 *  @param transmissionSize the size of the font */
	public void addTransmissionText (String text, TransmissionTextSize transmissionSize) {
		addTransmissionText(text, transmissionSize, Color.WHITE, Align.left);
	}
	
	/** Adds an Image transmission to the table */
	public void addTransmissionImage (Drawable drawable) {
		
	}
	
	/** Creates a {@link TypeWriterAction} with the specified duration and interpolation
	 *  @param duration how long in seconds for the action to take
	 *  @param interpolation how the target's text should be typed out
	 *  @return a new TypeWriterAction with the specified parameters */
	public static TypeWriterAction typeWriter (float duration, Interpolation interpolation) {
		// Pooled; the action goes back to the pool when it finishes, so callers must not keep a
		// reference to it.
		TypeWriterAction action = Pools.obtain(TypeWriterAction.class);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}
}
