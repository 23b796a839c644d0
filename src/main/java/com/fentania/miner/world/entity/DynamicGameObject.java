/*
 * Moves objects through a level each tick using velocity, acceleration and level gravity, and
 * pushes them out of overlaps. tick changes velocity and position within per-axis speed limits. It
 * then runs three collision passes in order: the level edges, every other object in the level, and
 * the solid tiles near the object. Each pass measures movement as position minus lastPosition.
 * Corrections go through reportCollision, which also stops motion on the blocked axis.
 */
package com.fentania.miner.world.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fentania.miner.world.level.Level;
import com.fentania.miner.world.level.Tile;

public abstract class DynamicGameObject extends GameObject {

    public static final float MINIMUM_VELOCITY = 5.25f;
    public static final float TERMINAL_VELOCITY = 9.0f;

    public Vector2 velocity = new Vector2();
    public Vector2 acceleration = new Vector2();

    /**
     * Per-axis speed limits used by tick; they start at plus or minus TERMINAL_VELOCITY and the
     * setters accept any values.
     */
    private float minSpeedX = -TERMINAL_VELOCITY;
    private float maxSpeedX = TERMINAL_VELOCITY;

    private float minSpeedY = -TERMINAL_VELOCITY;
    private float maxSpeedY = TERMINAL_VELOCITY;

    public DynamicGameObject(float actualWidth, float actualHeight) {
        super(actualWidth, actualHeight);
    }

    public DynamicGameObject(TextureRegion texture) {
        super(texture);
    }

    public DynamicGameObject(TextureRegion texture, float actualWidth, float actualHeight) {
        super(texture, actualWidth, actualHeight);
    }

    public DynamicGameObject(TextureRegion texture, float actualWidth, float actualHeight, float renderWidth, float renderHeight) {
        super(texture, actualWidth, actualHeight, renderWidth, renderHeight);
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);
        if(level != null) {
            // Each tick of each dynamic object sets the level's gravity back to
            // Level.DEFAULT_GRAVITY before reading it.
            level.getGravity().set(Level.DEFAULT_GRAVITY);
            float tX;
            float tY;
            // tX and tY are this step's velocity change; gravity is left out when isKinametic
            // returns true.
            if (!isKinametic()) {
                tX = (acceleration.x + (level.getGravity().x)) * delta;
                tY = (acceleration.y + (level.getGravity().y)) * delta;
            } else {
                tX = acceleration.x * delta;
                tY = acceleration.y * delta;
            }

            velocity.x = MathUtils.clamp(velocity.x, minSpeedX, maxSpeedX);
            velocity.y = MathUtils.clamp(velocity.y, minSpeedY, maxSpeedY);

            // Position moves by the mean of the old and new velocity. Example: a kinametic object
            // with acceleration.x 4, delta 0.5 and velocity.x 3 gets tX 2 and tAX 4, so position.x
            // grows by 2 and velocity.x ends at 5.
            float tAX = velocity.x + tX / 2f;
            float tAY = velocity.y + tY / 2f;

            tAX = MathUtils.clamp(tAX, minSpeedX, maxSpeedX);
            tAY = MathUtils.clamp(tAY, minSpeedY, maxSpeedY);

            position.add(delta * tAX, delta * tAY);
            velocity.add(tX, tY);

            velocity.x = MathUtils.clamp(velocity.x, minSpeedX, maxSpeedX);
            velocity.y = MathUtils.clamp(velocity.y, minSpeedY, maxSpeedY);

            // Order matters: reportCollision in an earlier pass resets lastPosition on the blocked
            // axis, so later passes see no movement on that axis.
            collideWorldBounds(delta);
            collideWorldObjects(delta);
            collideWorld(delta);

            lastPosition.set(this.position);

            // Only horizontal velocity is damped, by 10% per tick, and it snaps to zero below
            // 0.001.
            velocity.x *= 0.9f;
            if (Math.abs(velocity.x) < 0.001f) {
                velocity.x = 0.0f;
            }

        }
    }

    /**
     * Keeps the box within x from 0 to the level width and y from 0 to 689. bounds still hold the
     * box from the start of the tick, so adding the displacement gives the moved box. Example: a
     * moved left edge at -0.3 gives dX 0.3, a push of 0.3 to the right. Each axis gets at most one
     * correction, and the low edge is checked first.
     */
    public void collideWorldBounds(float delta) {
        float vX = position.x - lastPosition.x;
        float vY = position.y - lastPosition.y;

        float x = (bounds.x + vX);
        float w = bounds.width;

        float y = (bounds.y + vY);
        float h = bounds.height;

        float xMin = 0;
        float xMax = level.getWidth();

        float dX = xMin - x;
        float dY = 0 - y;

        if (dX > 0) {
            reportCollision(dX, 0);
        } else {
            dX = (x + w) - xMax;
            if (dX > 0) {
                reportCollision(-dX, 0);
            }
        }

        float yMax = 689;

        if (dY > 0) {
            reportCollision(0, dY);
        } else {
            dY = (y + h) - yMax;
            if (dY > 0) {
                reportCollision(0, -dY);
            }
        }
    }

    /**
     * Checks the solid tiles in a window of up to four columns and rows, starting two tiles before
     * the object's tile and clipped to the level. Tiles are one unit square, and null tiles are
     * skipped.
     */
    public void collideWorld(float delta) {
        float w = bounds.width / 2.0f;
        float h = bounds.height / 2.0f;

        int tileX = getTileX();
        int tileY = getTileY();

        int tileMinX = Math.max(0, tileX - 2);
        int tileMinY = Math.max(0, tileY - 2);

        int tileMaxX = Math.min(level.getWidth(), tileX + 2);
        int tileMaxY = Math.min(level.getHeight(), tileY + 2);

        for (int tY = tileMinY; tY < tileMaxY; tY++) {
            for (int tX = tileMinX; tX < tileMaxX; tX++) {

                Tile tile = level.getTileObject(tX, tY);

                if (tile == null) {
                    continue;
                }

                if (tile.isSolid()) {

                    // Recomputed for each tile because a push from an earlier tile resets
                    // lastPosition on its axis.
                    float vX = position.x - lastPosition.x;
                    float vY = position.y - lastPosition.y;

                    float x = getCenterX() + (vX);
                    float y = getCenterY() + (vY);

                    float tileSize = 1;

                    float centerX = (tX * tileSize) + (tileSize / 2.0f);
                    float centerY = (tY * tileSize) + (tileSize / 2.0f);

                    float oW = tileSize / 2.0f;
                    float oH = tileSize / 2.0f;

                    float dX = x - centerX;
                    float dY = y - centerY;

                    float pX = (w + oW) - Math.abs(dX);
                    float pY = (h + oH) - Math.abs(dY);

                    if (pX > 0 && pY > 0) {
                        // The box is pushed out along the axis of least overlap, away from the
                        // tile center. Example: half sizes 0.5 and 0.5 with dX 0.8 and dY 0.1 give
                        // pX 0.2 and pY 0.9, so the object moves 0.2 along x.
                        if ((!(pX == 0) && (pX < pY))) {
                            if (dX < 0) {
                                pX *= -1;
                            }
                            pY = 0;
                        } else {
                            if (dY < 0) {
                                pY *= -1;
                            }
                            pX = 0;
                        }

                        if (pX != 0 || pY != 0) {
                            float vXBefore = velocity.x;
                            float vYBefore = velocity.y;

                            // resolveCollision(this, ...) ends in this object's own
                            // reportCollision, so the velocity on the pushed axis is already zero
                            // in the after values given to the hooks.
                            resolveCollision(this, pX, pY);

                            onCollideWithWorld(tile, tX, tY, vXBefore, vYBefore, velocity.x, velocity.y);
                            tile.onObjectCollide(level, this, tX, tY, vXBefore, vYBefore);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same least-overlap test against every other object in the level. It compares
     * this call's overlaps with the previous call's to raise begin and end events on the level.
     * Movement is measured once, before the loop.
     */
    public void collideWorldObjects(float delta) {
        float vX = position.x - lastPosition.x;
        float vY = position.y - lastPosition.y;

        float x = getCenterX() + vX;
        float y = getCenterY() + vY;

        float w = bounds.width / 2.0f;
        float h = bounds.height / 2.0f;

        Array<GameObject> objects = level.getObjects();
        newCollisions.clear();
        for (GameObject object : objects) {

            if (object != this) {

                float oW = object.getBounds().width / 2.0f;
                float oH = object.getBounds().height / 2.0f;

                float dX = x - object.getCenterX();
                float dY = y - object.getCenterY();

                float pX = (w + oW) - Math.abs(dX);
                float pY = (h + oH) - Math.abs(dY);

                if (pX > 0 && pY > 0) {
                    if (pX < pY) {
                        if (dX < 0) {
                            pX *= -1;
                            pY = 0;
                        } else {
                            pY = 0;
                        }
                    } else {
                        if (dY < 0) {
                            pY *= -1;
                            pX = 0;
                        } else {
                            pX = 0;
                        }
                    }

                    if (pX != 0 || pY != 0) {
                        newCollisions.add(object);

                        // Identity comparison, so a begin event fires only on the first call of an
                        // overlap.
                        if (!oldCollisions.contains(object, true)) {
                            level.onBeginCollision(this, object);
                        }

                        // An axis blocks only if both objects allow it. Otherwise its push becomes
                        // zero, but the overlap still counts for events and resolveCollision is
                        // still called.
                        if (!(object.collideX && collideX)) {
                            pX = 0;
                        }

                        if (!(object.collideY && collideY)) {
                            pY = 0;
                        }

                        // The other object decides the response; the default moves this object by
                        // the push.
                        object.resolveCollision(this, pX, pY);
                    }
                }
            }
        }

        for (GameObject object : oldCollisions) {
            if (!newCollisions.contains(object, true)) {
                level.onEndCollision(this, object);
            }
        }

        oldCollisions.clear();
        oldCollisions.addAll(newCollisions);
    }

    @Override
    public void reportCollision(float dX, float dY) {
        super.reportCollision(dX, dY);
        if (dX != 0) {
            velocity.x = 0;
            acceleration.x = 0;
            lastPosition.x = position.x;
        }
        if (dY != 0) {
            velocity.y = 0;
            acceleration.y = 0;
            lastPosition.y = position.y;
        }
    }

    /**
     * Hook for subclasses; receives the tile coordinates and the velocity before and after the
     * push.
     */
    public void onCollideWithWorld(Tile tile, int x, int y, float vXBefore, float vYBefore, float vXAfter, float vYAfter) {

    }

    public boolean isKinametic() {
        return false;
    }

    public float getMinSpeedX() {
        return minSpeedX;
    }

    public void setMinSpeedX(float minSpeedX) {
        this.minSpeedX = minSpeedX;
    }

    public float getMaxSpeedX() {
        return maxSpeedX;
    }

    public void setMaxSpeedX(float maxSpeedX) {
        this.maxSpeedX = maxSpeedX;
    }

    public float getMinSpeedY() {
        return minSpeedY;
    }

    public void setMinSpeedY(float minSpeedY) {
        this.minSpeedY = minSpeedY;
    }

    public float getMaxSpeedY() {
        return maxSpeedY;
    }

    public void setMaxSpeedY(float maxSpeedY) {
        this.maxSpeedY = maxSpeedY;
    }
}
