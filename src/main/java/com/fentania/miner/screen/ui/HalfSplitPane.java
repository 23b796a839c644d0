/*
 * Places two child actors in fixed fractions of its own size, either side by side or stacked, each
 * inset by its own padding. The widget and padding setters change state and call invalidate, so
 * the new values take effect on the next layout pass. During that pass, layout calls calcBounds,
 * applies the resulting rectangles, and immediately lays out any child that implements Layout.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

public class HalfSplitPane extends WidgetGroup {

    private Actor widget1, widget2;
    /**
     * Fractions of the width when horizontal or of the height when vertical; split1 sizes widget1
     * and split2 sizes widget2.
     */
    private float split1, split2;
    private float tPad1, bPad1, lPad1, rPad1, tPad2, bPad2, lPad2, rPad2;
    private boolean vertical;

    /**
     * Reused on every layout pass instead of allocating new rectangles.
     */
    private Rectangle widget1Bounds, widget2Bounds;

    public HalfSplitPane(boolean vertical, float split1, float split2, Actor widget1, Actor widget2) {
        this.vertical = vertical;
        this.split1 = split1;
        this.split2 = split2;
        this.widget1 = widget1;
        this.widget2 = widget2;
        this.widget1Bounds = new Rectangle();
        this.widget2Bounds = new Rectangle();
        setWidget1(widget1);
        setWidget2(widget2);
    }

    public HalfSplitPane(boolean vertical, Actor widget1, Actor widget2) {
        // The default gives each widget an even half.
        this(vertical, 0.5f, 0.5f, widget1, widget2);
    }

    public HalfSplitPane(boolean vertical, float split1, float split2) {
        // Starts without children, which can be set later with setWidget1 and setWidget2.
        this(vertical, split1, split2, null, null);
    }

    @Override
    public void layout() {
        calcBounds();
        if(widget1 != null) {
            widget1.setBounds(widget1Bounds.x, widget1Bounds.y, widget1Bounds.width, widget1Bounds.height);
            // Calling layout right after setBounds lets a nested layout use its new size in the
            // same pass.
            if(widget1 instanceof Layout) ((Layout) widget1).layout();
        }
        if(widget2 != null) {
            widget2.setBounds(widget2Bounds.x, widget2Bounds.y, widget2Bounds.width, widget2Bounds.height);
            if(widget2 instanceof Layout) ((Layout) widget2).layout();
        }
    }

    private void calcBounds() {
        final float w = getWidth(), h = getHeight();
        final float split1x = w * split1, split2x = w * split2;
        final float split1y = h * split1, split2y = h * split2;

        if(!vertical) {
            // Padding shifts the origin by the left and bottom pads and shrinks the size by both
            // pads on each axis. With a width of 800, splits 0.25 and 0.75 and no pads, widget1
            // covers x 0 to 200 and widget2 covers x 200 to 800.
            widget1Bounds.set(0f + lPad1, 0f + bPad1, split1x - rPad1 - lPad1, h - tPad1 - bPad1);
            widget2Bounds.set(split1x + lPad2, 0f + bPad2, split2x - rPad2 - lPad2, h - tPad2 - bPad2);
        } else {
            // With y pointing up, widget2 is placed at the bottom and widget1 starts at split2y. A
            // height of 600 with splits of 0.5 gives widget2 y 0 to 300 and widget1 y 300 to 600.
            widget1Bounds.set(0f + lPad1, split2y + bPad1, w - rPad1 - lPad1, split1y - tPad1 - bPad1);
            widget2Bounds.set(0f + lPad2, 0f + bPad2, w - rPad2 - lPad2, split2y - tPad2 - bPad2);
        }
    }

    @Override
    public void drawDebug(ShapeRenderer shapes) {
        super.drawDebug(shapes);
    }

    public Actor getWidget1() {
        return widget1;
    }

    public Actor getWidget2() {
        return widget2;
    }

    public void setWidget1(Actor widget) {
        // The old child is detached before the new one is stored, so the group never holds a stale
        // widget.
        if(this.widget1 != null) {
            removeActor(this.widget1);
        }
        this.widget1 = widget;
        if(widget != null) {
            addActor(widget);
        }
        invalidate();
    }

    public void setWidget2(Actor widget) {
        if(this.widget2 != null) {
            removeActor(this.widget2);
        }
        this.widget2 = widget;
        if(widget != null) {
            addActor(widget);
        }
        invalidate();
    }

    /**
     * Arguments are in top, bottom, left, right order.
     */
    public void setPadWidget1(float tPad, float bPad, float lPad, float rPad) {
        this.tPad1 = tPad;
        this.bPad1 = bPad;
        this.lPad1 = lPad;
        this.rPad1 = rPad;
        invalidate();
    }

    public void setPadWidget1(float pad) {
        setPadWidget1(pad, pad, pad, pad);
    }

    public void setPadWidget2(float tPad, float bPad, float lPad, float rPad) {
        this.tPad2 = tPad;
        this.bPad2 = bPad;
        this.lPad2 = lPad;
        this.rPad2 = rPad;
        invalidate();
    }

    public void setPadWidget2(float pad) {
        setPadWidget2(pad, pad, pad, pad);
    }
}
