/*
 * Reveals a Label's text one character at a time as the temporal action advances. When the action
 * is detached from its actor, it puts the full text back. setTarget must receive a Label before
 * any update, because it captures the text and empties the label.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** Types out the Label over the specified amount of time */
public class TypeWriterAction extends TemporalAction {
	private Label label = null;
	private String targetText = null;
	private int currentCharIndex = 0;
	private int lastCharIndex = -1;
	private int charLength = -1;

	@Override
	protected void update(float percent) {
		if (charLength > 0) {
			// calculate the current char
			currentCharIndex = (int)((charLength - 1) * percent);
			if (currentCharIndex != lastCharIndex) {
				int difference = currentCharIndex - lastCharIndex;
				// Appends every character after the previous index up to the current one. Frames
				// that jump several indexes still add each character once. Because lastCharIndex
				// starts at -1, index 0 appends the first character.
				for (int i = 0; i < difference; i++) {
					char currentChar = targetText.charAt((currentCharIndex - difference + i) + 1);
					label.getText().append(currentChar);
				}
				label.invalidateHierarchy();
			}
			lastCharIndex = currentCharIndex;
		}
	}
	
	@Override
	public void setTarget(Actor target) {
		super.setTarget(target);
		if (target instanceof Label) {
			label = (Label)target;
			targetText = label.getText().toString();
			charLength = targetText.length();
			label.setText(null);
		} else {
			throw new IllegalArgumentException(target.getClass() + " is not of type Label for TypeWriterAction");
		}
	}
	
	@Override
	public void setActor(Actor actor) {
		// restore the full text when the action is removed from its actor
		if (actor == null && target != null && target instanceof Label) {
			Label label = (Label)target;
			label.setText(targetText);
		}
		super.setActor(actor);
	}
	
	@Override
	public void reset() {
		super.reset();
		label = null;
		targetText = null;
		currentCharIndex = 0;
		lastCharIndex = -1;
		charLength = -1;
	}

}
