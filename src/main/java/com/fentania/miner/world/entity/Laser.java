/*
 * Draws a beam from a fixed point on a boss toward the boss's target player. Each tick it
 * re-anchors to the boss and eases its length and angle toward the player. It also moves a
 * separate LaserTip object to the beam's end and runs up to four pooled particle effects there.
 * The tip is spawned and removed along with the laser, and it hurts a Player passed to its
 * resolveCollision.
 */
package com.fentania.miner.world.entity;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.world.level.Level;

public class Laser extends GameObject {

    private Boss boss;

    private ParticleEffect laserParticle;
    private ParticleEffectPool laserParticlePool;
    private Array<ParticleEffectPool.PooledEffect> laserParticleEffects;

    private LaserTip tip;

    public Laser(Boss boss) {
        super(Assets.getInstance().assetAtlas.findRegion("particle"), 1f, 1f, 1f, 1f);
        this.boss = boss;
        collideX = false;
        collideY = false;
        laserParticle = Assets.getInstance().mParticleLaser;
        laserParticlePool = new ParticleEffectPool(laserParticle, 1, 2);
        laserParticleEffects = new Array<ParticleEffectPool.PooledEffect>();
        tip = new LaserTip();
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);

        sprite.setColor(Colors.RED_LIGHT);

        Vector2 bossCenter = boss.getCenter();

        // setPosition also moves lastPosition, so the laser never registers as moving.
        setPosition(bossCenter.x - (boss.renderWidth / 3.7f), bossCenter.y + (boss.renderHeight / 10f));
        final Player target = boss.getTarget();
        final float tX = target.getX();
        final float tY = target.getCenterY();

        final float lX = getX();
        final float lY = getY();

        final float dX = lX - tX;
        final float dY = lY - tY;

        float distance = (float) Math.sqrt((dX * dX) + (dY * dY));
        // The atan2 angle points from the target to the laser. Adding 90 degrees turns the sprite,
        // which extends along its height, toward the target. Example: a target straight to the
        // right gives 180, so rotation is 270.
        float rotation = (90f) + (MathUtils.radDeg * MathUtils.atan2(dY, dX));

        // Length moves 5% of the way each tick; from 2 toward 12 it becomes 2.5. The angle eases
        // the same way, along the shorter turn.
        distance = MathUtils.lerp(renderHeight, distance, 0.05f);
        rotation = MathUtils.lerpAngleDeg(sprite.getRotation(), rotation, 0.05f);

        sprite.setRotation(rotation);
        setRenderSize(0.1f, distance);

        // End point of a beam of this length rotated around its bottom middle. At rotation 270 the
        // tip is renderHeight to the right; at 0 it is straight up.
        float tipX = MathUtils.sinDeg(sprite.getRotation()) * renderHeight * -1;
        float tipY = MathUtils.cosDeg(sprite.getRotation()) * renderHeight;

        tip.setPosition(getX() + (actualWidth / 2f) + tipX - (tip.actualWidth / 2f),
                        getY() + tipY - (tip.actualHeight / 2f));


        // One effect is taken from the pool each tick, and it is kept only while fewer than four
        // are running.
        ParticleEffectPool.PooledEffect laserEffect = this.laserParticlePool.obtain();

        if (this.laserParticleEffects.size < 4) {
            this.laserParticleEffects.add(laserEffect);
        }

        for (int i = 0; i < this.laserParticleEffects.size; i++) {
            ParticleEffectPool.PooledEffect effect = this.laserParticleEffects.get(i);
            effect.update(delta);
            effect.setPosition(getX() + tipX + (actualWidth /2f), getY() + tipY);

            if (effect.isComplete()) {
                laserParticlePool.free(effect);
                this.laserParticleEffects.removeIndex(i);
                // Stepping back keeps the element that shifted into slot i from being skipped.
                i--;
            }
        }
    }

    @Override
    public void render(Batch batch) {
        super.render(batch);
        for (ParticleEffectPool.PooledEffect effect : laserParticleEffects) {
            effect.draw(batch);
        }
    }

    @Override
    public void onSpawn(Level level, float x, float y) {
        super.onSpawn(level, x, y);
        level.spawn(tip);
    }

    @Override
    public void onDespawn() {
        super.onDespawn();
        tip.remove();
    }

    private static class LaserTip extends GameObject {

        public LaserTip() {
            super(0.3f, 0.3f);
            collideX = false;
            collideY = false;
        }

        @Override
        public void resolveCollision(GameObject object, float pX, float pY) {
            super.resolveCollision(object, pX, pY);
            if (object instanceof Player) {
                ((Player) object).hurt(5);
            }
        }
    }
}
