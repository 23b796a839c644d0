/*
 * A short-lived pooled blast that plays its animation once and then flags itself for removal. It
 * blocks nothing, and it damages only the one target set on it.
 */
package com.fentania.miner.world.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.fentania.miner.Assets;
import com.fentania.miner.GdxGame;
import com.fentania.miner.world.level.Level;

public class Explosion extends GameObject implements Pool.Poolable {

    private Animation<TextureRegion> animation;
    private float animSpeed;
    private float animTime;

    private int damage;
    private Hurtable target;

    public Explosion() {
        // Collision box 3 by 3, drawn at 9 by 9.
        super(Assets.getInstance().mEntityExplosion[0][0], 3f, 3f, 9f, 9f);
        animation = Assets.getInstance().mAnimExplosion;
        collideX = false;
        collideY = false;
        reset();
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);

        // On the tick that flags removal, the frame is still set and time still advances.
        if (animation.isAnimationFinished(animTime)) {
            remove();
        }

        sprite.setRegion(animation.getKeyFrame(animTime));
        animTime += (animSpeed * delta);
    }

    @Override
    public void onSpawn(Level level, float x, float y) {
        super.onSpawn(level, x, y);
        GdxGame.playSound(Assets.getInstance().soundExplosion, false, 0.9f);
    }

    @Override
    public void reset() {
        // Also runs when the pool frees this instance. The random speed scales animation time, so
        // playing time varies by up to a factor of 2.5 between explosions.
        this.animTime = 0;
        this.shouldRemove = false;
        this.animSpeed = MathUtils.random(0.5f, 1.25f);
    }

    @Override
    public void onDespawn() {
        // Returns this instance to the libGDX pool for its class, which calls reset.
        Pools.free(this);
        this.damage = 0;
        this.target = null;
    }

    public void setSize(float size) {
        this.actualWidth = size;
        this.actualHeight = size;

        // Drawn at three times the collision size, the same ratio the constructor uses.
        this.renderWidth = (size * 3.0f);
        this.renderHeight = (size * 3.0f);

        updateBounds();
    }

    public float getSize() {
        return this.actualWidth;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    public int getDamage() {
        return damage;
    }

    public void setTarget(Hurtable target) {
        this.target = target;
    }

    public Hurtable getTarget() {
        return target;
    }

    @Override
    public void onBeginCollision(Level level, GameObject object) {
        super.onBeginCollision(level, object);
        // Damage is dealt once per collision start, and only to the set target.
        if (object == target) {
            target.hurt(damage);
        }
    }
}
