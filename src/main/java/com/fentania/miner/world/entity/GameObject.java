/*
 * Base for everything placed in a level. It holds the position and previous position, a collision
 * box sized by the actual dimensions and a sprite sized by the render dimensions. It also keeps
 * per-axis collision flags and the object sets used for collision events. tick copies the position
 * into the box and places the sprite, and onSpawn stores the level. A collision calls
 * resolveCollision on one object, which by default calls reportCollision on the other.
 */
package com.fentania.miner.world.entity;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fentania.miner.world.level.Level;

public abstract class GameObject {

    protected Level level;
    /**
     * Only a flag: remove sets it, and nothing here takes the object out of the level.
     */
    protected boolean shouldRemove;

    protected float renderWidth;
    protected float actualWidth;

    protected float renderHeight;
    protected float actualHeight;

    /**
     * Clearing an axis stops this object from pushing, or being pushed by, dynamic objects on that
     * axis.
     */
    protected boolean collideX = true;
    protected boolean collideY = true;

    /**
     * Collision checks measure movement as position minus lastPosition.
     */
    protected Vector2 lastPosition = new Vector2();
    protected Vector2 position = new Vector2();
    protected Vector2 centerPosition = new Vector2();
    /**
     * Reused on each collision pass; old holds the objects overlapped on the previous pass.
     */
    protected Array<GameObject> oldCollisions = new Array<GameObject>();
    protected Array<GameObject> newCollisions = new Array<GameObject>();

    protected Sprite sprite;
    protected Rectangle bounds;

    public GameObject(TextureRegion texture) {

        // A null texture gives an empty sprite, which render then skips.
        if (texture != null) {
            this.sprite = new Sprite(texture);
        } else {
            this.sprite = new Sprite();
        }
        this.bounds = new Rectangle(sprite.getBoundingRectangle());

        actualWidth = renderWidth = sprite.getWidth();
        actualHeight = renderHeight = sprite.getHeight();
    }

    /**
     * Without a texture, the box keeps the empty sprite's size until the first tick or
     * updateBounds call.
     */
    public GameObject(float actualWidth, float actualHeight) {
        this(null);

        renderWidth = actualWidth;
        this.actualWidth = actualWidth;

        renderHeight = actualHeight;
        this.actualHeight = actualHeight;
    }

    public GameObject(TextureRegion texture, float actualWidth, float actualHeight) {
        this(texture);

        renderWidth = actualWidth;
        this.actualWidth = actualWidth;

        renderHeight = actualHeight;
        this.actualHeight = actualHeight;

        bounds.setSize(actualWidth, actualHeight);
        sprite.setSize(actualWidth, actualHeight);
    }

    /**
     * Collision and drawing sizes may differ; Explosion uses a 3 by 3 box drawn at 9 by 9.
     */
    public GameObject(TextureRegion texture, float actualWidth, float actualHeight, float renderWidth, float renderHeight) {
        this(texture, actualWidth, actualHeight);

        this.renderWidth = renderWidth;
        this.renderHeight = renderHeight;

        sprite.setSize(renderWidth, renderHeight);
    }

    public void tick(float delta) {
        bounds.set(position.x, position.y, actualWidth, actualHeight);
        // The sprite is centered horizontally over the box. Its origin is the bottom middle, so
        // rotation turns it around its base.
        sprite.setPosition(position.x + getSpriteOffsetX(), position.y + getSpriteOffsetY());
        sprite.setCenterX(getX() + actualWidth / 2);
        sprite.setOrigin(sprite.getWidth() / 2, 0);
    }

    public void render(Batch batch) {
        if(sprite.getTexture() != null) {
            sprite.draw(batch);
        }
    }

    public void onSpawn(Level level, float x, float y) {
        this.level = level;
        setPosition(x, y);
    }

    public void onDespawn() {
    }

    /**
     * Reverses the roles: the given object, not this one, is moved by the push. Subclasses
     * override this to react to being touched.
     */
    public void resolveCollision(GameObject object, float pX, float pY) {
        object.reportCollision(pX, pY);
    }

    public void reportCollision(float dX, float dY) {
        position.x += dX;
        position.y += dY;
    }

    public void onBeginCollision(Level level, GameObject object) {

    }

    public void onEndCollision(Level level, GameObject object) {
    }

    /**
     * Resizes the sprite but does not move it; tick does that.
     */
    public Rectangle updateBounds() {
        this.bounds.set(position.x, position.y, actualWidth, actualHeight);
        this.sprite.setSize(renderWidth, renderHeight);
        return this.bounds;
    }

    public void remove() {
        shouldRemove = true;
    }

    public boolean shouldRemove() {
        return shouldRemove;
    }

    public float getX() {
        return position.x;
    }

    public float getY() {
        return position.y;
    }

    public Vector2 getPosition() {
        return position;
    }

    public void setX(float x) {
        setPosition(x, getY());
    }

    public void setY(float y) {
        setPosition(getX(), y);
    }

    /**
     * Sets both vectors so that placing the object is not taken as movement by the next collision
     * check.
     */
    public void setPosition(float x, float y) {
        position.set(x, y);
        lastPosition.set(x, y);
    }

    public void setPosition(Vector2 position) {
        setPosition(position.x, position.y);
    }

    /**
     * Returns the same shared vector on every call, and the next call overwrites it.
     */
    public Vector2 getCenter() {
        return bounds.getCenter(centerPosition);
    }

    public float getCenterX() {
        return getCenter().x;
    }

    public float getCenterY() {
        return getCenter().y;
    }

    protected float getSpriteOffsetX() {
        return 0;
    }

    protected float getSpriteOffsetY() {
        return 0;
    }

    /**
     * Tile index of the box center, with one-unit tiles. The int cast truncates toward zero, so a
     * center at -0.5 gives tile 0.
     */
    public int getTileX() {
        return (int) ((getX() + (actualWidth / 2)) / 1.0f);
    }

    public int getTileY() {
        return (int) ((getY() + (actualHeight / 2)) / 1.0f);
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public Sprite getSprite() {
        return this.sprite;
    }

    public void setActualWidth(float actualWidth) {
        this.actualWidth = actualWidth;
        updateBounds();
    }

    public void setActualHeight(float actualHeight) {
        this.actualHeight = actualHeight;
        updateBounds();
    }

    public void setActualSize(float actualWidth, float actualHeight) {
        this.actualWidth = actualWidth;
        this.actualHeight = actualHeight;
        updateBounds();
    }

    public void setRenderWidth(float renderWidth) {
        this.renderWidth = renderWidth;
        updateBounds();
    }

    public void setRenderHeight(float renderHeight) {
        this.renderHeight = renderHeight;
        updateBounds();
    }

    public void setRenderSize(float renderWidth, float renderHeight) {
        this.renderWidth = renderWidth;
        this.renderHeight = renderHeight;
        updateBounds();
    }

    public Level getLevel() {
        return this.level;
    }
}
