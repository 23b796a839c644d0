/*
 * A Label that shows an integer with locale digit grouping and an optional prefix, and can count
 * toward a new value over two seconds. setValue records the start value, the target and the
 * direction. act then interpolates linearly from start to target by elapsed time, and rewrites the
 * text only when the shown integer changes. When the target is reached or passed, act snaps to it
 * and stops.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.text.NumberFormat;

public class IntegerLabel extends Label {

    /**
     * Length of the count animation, in seconds.
     */
    private static final float ANIM_DURATION = 2f;

    private float animTime = 0f;
    private boolean animate = true;
    private int initValue, lastValue, currentValue, targetValue;
    /**
     * The direction is chosen in setValue, and act stops as soon as currentValue reaches the
     * target from that side.
     */
    private boolean adding;
    private String prefix;

    public IntegerLabel(int initValue, LabelStyle style) {
        super(Integer.toString(initValue), style);
        // Start, current and target begin equal, so the first act finds nothing to animate and
        // just sets the final text.
        this.initValue = this.currentValue = this.targetValue = initValue;
    }

    public IntegerLabel(int initValue, Skin skin) {
        super(Integer.toString(initValue), skin);
        this.initValue = this.currentValue = this.targetValue = initValue;
    }

    public IntegerLabel(int initValue, Skin skin, String styleName) {
        super(Integer.toString(initValue), skin, styleName);
        this.initValue = this.currentValue = this.targetValue = initValue;
    }

    public IntegerLabel(int initValue, Skin skin, String fontName, Color color) {
        super(Integer.toString(initValue), skin, fontName, color);
        this.initValue = this.currentValue = this.targetValue = initValue;
    }

    public IntegerLabel(int initValue, Skin skin, String fontName, String colorName) {
        super(Integer.toString(initValue), skin, fontName, colorName);
        this.initValue = this.currentValue = this.targetValue = initValue;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(animate) {
            if((adding && currentValue < targetValue) || (!adding && currentValue > targetValue)) {
                //do animation
                currentValue = (int) Interpolation.linear.apply(initValue, targetValue, animTime / ANIM_DURATION);
                //only set text if value different
                if(currentValue != lastValue) setTextForValue(currentValue);
                // animTime grows after it is used, so the first frame still shows initValue.
                // Counting from 0 to 1000, the value at 0.5 seconds is linear(0, 1000, 0.25) =
                // 250, with the int cast truncating any fraction.
                animTime += delta;
                lastValue = currentValue;
            } else {
                // Equal values also end up here, which stops the animation and writes the target
                // text.
                animate = false;
                animTime = 0f;
                lastValue = 0;
                currentValue = targetValue;
                setTextForValue(targetValue);
            }
        }
    }

    public void setValue(int value, boolean animate) {
        this.animate = animate;
        // The count starts from whatever is currently shown, so an interrupted count continues
        // from its mid-value.
        this.initValue = currentValue;
        this.animTime = 0f;
        this.lastValue = 0;
        this.targetValue = value;
        // An equal value sets adding to false, and act then finishes on its next call.
        if(this.currentValue < value) {
            adding = true;
        } else {
            adding = false;
        }
        // With animation off, the shown value jumps straight to the target.
        if(!animate) {
            currentValue = value;
        }
        //format text for value
        setTextForValue(currentValue);
    }

    private void setTextForValue(int value) {
        String s = (prefix != null) ? prefix : "";
        // The default locale's NumberFormat adds grouping separators; in an English locale, 12345
        // becomes "12,345".
        String number = NumberFormat.getInstance().format(value);
        String text = s + number;
        setText(text);
    }

    public void setPrefix(String prefix) {
        // The prefix appears only at the next text update, so it should be set before setValue.
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
