/*
 * Models the player's mining vehicle: a physics object whose tick drives animation, engine sounds,
 * particle trails, fuel burn and out-of-fuel damage, then calls control to turn the latest fed
 * input array into thrust or a tile-by-tile drilling move. Numeric resources live in clamped
 * PlayerStat objects that notify listeners on change. Equipment-change listeners registered in the
 * constructor derive top speed and the cargo, fuel and health maxima from each equipped item's
 * coefficient. Drilling starts when a strong input is held while nearly still; it moves the miner
 * by interpolation into the neighbouring tile and clears that tile on arrival. Damage from hard
 * landings or an empty tank goes through hurt, which calls die at zero health.
 */
package com.fentania.miner.world.entity;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Pools;
import com.fentania.miner.Achievements;
import com.fentania.miner.Assets;
import com.fentania.miner.GdxGame;
import com.fentania.miner.item.EquipmentManager;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemData;
import com.fentania.miner.item.ItemType;
import com.fentania.miner.util.Controllable;
import com.fentania.miner.world.WorldFactory;
import com.fentania.miner.world.WorldRenderer;
import com.fentania.miner.world.level.Level;
import com.fentania.miner.world.level.Tile;

public class Player extends DynamicGameObject implements Controllable, Hurtable {

    /**
     * Integer resource bounded by min and max. setValue, add, setMin, setMax and setPercent all go
     * through setValue, so each of them clamps and notifies listeners.
     */
    public static class PlayerStat {
        private int min = Integer.MIN_VALUE;
        private int max = Integer.MAX_VALUE;
        private Array<StatChangeListener> changeListeners = new Array<StatChangeListener>();
        private int value;

        /**
         * Uses the full int range as bounds and stores the value unclamped.
         */
        public PlayerStat(int value){
            this.value = value;
        }

        /**
         * Clamps against the given bounds before storing them; no listener can be registered yet,
         * so nothing is notified.
         */
        public PlayerStat(int value, int min, int max) {
            this.value = MathUtils.clamp(value, min, max);
            this.min = min;
            this.max = max;
        }

        public int getValue() {
            return value;
        }

        public int getMin() { return min; }

        public int getMax() {
            return max;
        }

        /**
         * Re-applies the current value so it is clamped into the new bound and listeners see the
         * result.
         */
        public void setMin(int min) {
            this.min = min;
            setValue(value);
        }

        /**
         * Lowering max below the value pulls the value down: value 80 with a new max of 50 becomes
         * 50.
         */
        public void setMax(int max) {
            this.max = max;
            setValue(value);
        }

        public void setValue(int value) {
            this.value = MathUtils.clamp(value, min, max);
            notifyListeners();
        }

        /**
         * Scales the sum of min and max; every stat field here has min 0, so setPercent(1f) fills
         * to max, e.g. max 120 gives 120.
         */
        public void setPercent(float percent) {
            setValue((int) ((min + max) * percent));
        }

        /**
         * Copies the raw fields only, with no clamping and no listener notification.
         */
        public void set(PlayerStat stat) {
            this.value = stat.value;
            this.min = stat.min;
            this.max = stat.max;
        }

        public void add(int value) {
            setValue(this.value + value);
        }

        /**
         * The float cast avoids integer division; with min 0, value 30 of max 120 gives 0.25.
         */
        public float getPercent() {
            return value / (float)(min + max);
        }

        public boolean canIncrease() {
            return canIncrease(0);
        }

        public boolean canDecrease() {
            return canDecrease(0);
        }

        /**
         * True when adding amount stays within max; pickUpItem uses it to test whether an item's
         * weight fits.
         */
        public boolean canIncrease(int amount) {
            return value + amount <= max;
        }

        public boolean canDecrease(int amount) {
            return value - amount >= min;
        }

        public void notifyListeners() {
            for (StatChangeListener listener : changeListeners) {
                listener.changed(this);
            }
        }

        /**
         * A new listener is called at once, so it starts from the current value.
         */
        public void addListener(StatChangeListener listener) {
            changeListeners.add(listener);
            listener.changed(this);
        }

        /**
         * Removal matches by identity, not equals.
         */
        public void removeListener(StatChangeListener listener) {
            changeListeners.removeValue(listener, true);
        }

        public static interface StatChangeListener {
            public void changed(PlayerStat stat);
        }
    }

    // Stats
    public final PlayerStat statScore = new PlayerStat(0, 0, Integer.MAX_VALUE);
    /**
     * Money starts at 250; fuel, cargo and health start at 0 with open maxima until the equipment
     * listeners in the constructor set them.
     */
    public final PlayerStat statMoney = new PlayerStat(250, 0, Integer.MAX_VALUE);
    public final PlayerStat statFuel = new PlayerStat(0, 0, Integer.MAX_VALUE);
    public final PlayerStat statCargo = new PlayerStat(0, 0, Integer.MAX_VALUE);
    public final PlayerStat statHealth = new PlayerStat(0, 0, Integer.MAX_VALUE);

    // Fuel
    private final float SECONDS_PER_LITER = 1.3f; // How many seconds pass before a liter of fuel is consumed
    private float fuelTime = 0; // Tracks time since last fuel consumption
    // Death by Gas
    private final float DEATH_PULSE_DURATION = 2f; // Time in seconds between each pulse
    private float deathPulseTime = 0; // Timer for 'cooldown'/enabling pulse so you don't instantly die
    /**
     * Recomputed on every tick from whether fuel is exactly zero.
     */
    private boolean isDying = false;

    /**
     * Seconds elapsed in the current drilling move and the total it should take; their ratio
     * drives the interpolation in control.
     */
    private float miningTime;
    private float miningDuration;
    /**
     * Unit step toward the tile being drilled: (±1,0) sideways or (0,-1) downward, and (0,0) when
     * no direction was chosen.
     */
    private Vector2 miningDir = new Vector2();
    private Vector2 miningEnd = new Vector2();
    /**
     * Endpoints of the drilling move, captured when drilling starts.
     */
    private Vector2 miningStart = new Vector2();
    private boolean isMining;
    /**
     * Latest control input, where index 0 is read as horizontal and index 1 as vertical; null
     * until feed is first called.
     */
    private float[] inputs;
    /**
     * How long a strong input has been held while the miner is nearly still; drilling may start
     * once this reaches zeroDuration.
     */
    private float zeroTime;
    private float zeroDuration = 0.075f;

    //Test Player Values
    private float accelForce = 0.59999996f;
    /**
     * Position of the equipped engine between the base and the top engine, from 0 to 1; used for
     * top speed and horizontal thrust.
     */
    private float speedFraction = 0f;

    private float animTime;
    /**
     * Index into animations; even entries are entry clips and odd entries are the looping clips
     * that follow them.
     */
    private int currentAnimationIndex;
    /**
     * Horizontal facing, ±1, applied as the sign of the sprite's X scale on every tick.
     */
    private int dir = 1;

    private EquipmentManager equipment;
    private Animation[] animations;
    private Animation<TextureRegion> currentAnimation;
    /**
     * True while an entry clip plays; tick switches to the next odd-index clip once the entry clip
     * finishes.
     */
    private boolean entering;

    /**
     * Odd indices of the looping clips; each clip's entry clip sits one index lower.
     */
    private static final int ANIM_FLY = 1;
    private static final int ANIM_DRIVE = 3;
    private static final int ANIM_DRILL_DOWN = 5;
    private static final int ANIM_DRILL_SIDE = 7;

    private Sound currentEngineSound;
    private Sound engineSoundIdle;
    private Sound engineSoundMoving;
    private Sound engineSoundMining;

    //Particle effects!
    private ParticleEffect exhaustEffect, dirtEffect;
    
    /**
     * Pools recycle effect instances, while the arrays hold the live ones that tick updates and
     * render draws.
     */
    private ParticleEffectPool exhaustEffectPool;
    private Array<ParticleEffectPool.PooledEffect> exhaustEffects;

    private ParticleEffectPool dirtEffectPool;
    private Array<ParticleEffectPool.PooledEffect> dirtEffects;
    
    public Player(WorldFactory.WorldParameters params) {
        super(Assets.getInstance().mEntityPlayer[0][0], 0.6f, 0.6f, 1.3f, 1.3f);
        
        this.equipment = params.equipmentManager;
        
        animations = new Animation[8];

        Assets assets = Assets.getInstance();
        engineSoundIdle = assets.soundEngine0;
        engineSoundMoving = assets.soundEngine1;
        engineSoundMining = assets.soundEngine2;

        // Each sprite-sheet row y gives two clips at 0.075 s per frame: columns 0 to 2 at index 2y
        // and columns 3 to 5 at 2y+1.
        for(int i = 0; i < animations.length; i+=2) {
            int y = i/2;
            animations[i] = new Animation(0.075f, Assets.getInstance().mEntityPlayer[y][0], Assets.getInstance().mEntityPlayer[y][1], Assets.getInstance().mEntityPlayer[y][2]);
            animations[i + 1] = new Animation(0.075f, Assets.getInstance().mEntityPlayer[y][3], Assets.getInstance().mEntityPlayer[y][4], Assets.getInstance().mEntityPlayer[y][5]);
        }

        currentAnimation = animations[0];
        
        // Without saved equipment the player counts as new. The false initializer of isFreshPlayer
        // has already run, because field initializers run before the constructor body wherever the
        // field is declared.
        if(equipment == null) {
            isFreshPlayer = true;
            equipment = new EquipmentManager();
        }

        equipment.addChangeListener(ItemType.ENGINE, new EquipmentManager.EquipmentChangeListener() {
            @Override
            public void equipped(Item item) {

                int horsePower = item.getData().getData(ItemData.ITEM_COEFFICIENT); // this engine's horsepower
                float maxHorsePower = Item.ENGINE_5.getData().getData(ItemData.ITEM_COEFFICIENT); // an engine of the max's horsepower
                float minHorsePower = Item.ENGINE_BASE.getData().getData(ItemData.ITEM_COEFFICIENT); // an engine of the lowest level's horsepower

                // Example: base 100 hp, top 500 hp and an equipped 300 hp give (300-100)/(500-100)
                // = 0.5, so top speed lies halfway between MINIMUM_VELOCITY and TERMINAL_VELOCITY.
                speedFraction = (horsePower - minHorsePower) / (maxHorsePower - minHorsePower); // gets the percent that this engine is towards the max level engine
                float maxVelocity = Interpolation.linear.apply(MINIMUM_VELOCITY, TERMINAL_VELOCITY, speedFraction); // maps the engine percent onto this range
                System.out.printf("speedFraction = (%s - %s) / (%s - %s) \n", horsePower, minHorsePower, maxHorsePower, minHorsePower);
                System.out.printf("speedFraction = %s \n", speedFraction);

                // Horizontal speed is capped in both directions, but only the upward vertical cap
                // is set here, so falling speed is not tied to the engine.
                setMaxSpeedX(maxVelocity);
                setMinSpeedX(-maxVelocity);
                setMaxSpeedY(maxVelocity);
            }
        });

        equipment.addChangeListener(ItemType.CARGO, new EquipmentManager.EquipmentChangeListener() {
            @Override
            public void equipped(Item item) {
                // Only the cap changes; the current load is kept and is clamped if it now exceeds
                // the cap.
                statCargo.setMax(item.getData().getData(ItemData.ITEM_COEFFICIENT));
            }
        });

        equipment.addChangeListener(ItemType.FUEL, new EquipmentManager.EquipmentChangeListener() {
            @Override
            public void equipped(Item item) {
                // The max is set first so that setPercent(1f) refills to the new tank size.
                statFuel.setMax(item.getData().getData(ItemData.ITEM_COEFFICIENT));
                statFuel.setPercent(1f);
            }
        });

        equipment.addChangeListener(ItemType.HULL, new EquipmentManager.EquipmentChangeListener() {
            @Override
            public void equipped(Item item) {
                // A new hull restores full health at its new maximum.
                statHealth.setMax(item.getData().getData(ItemData.ITEM_COEFFICIENT));
                statHealth.setPercent(1f);
            }
        });

        // Fires the listeners for what is already equipped, so speed and maxima are set before the
        // saved stats below are applied.
        equipment.notifyAllListeners();

        exhaustEffect = Assets.getInstance().mParticleExhaust;
        dirtEffect = Assets.getInstance().mParticleDirt;

        // Each pool starts with one instance and keeps at most two free ones.
        exhaustEffectPool = new ParticleEffectPool(exhaustEffect, 1, 2);
        exhaustEffects = new Array<ParticleEffectPool.PooledEffect>();

        dirtEffectPool = new ParticleEffectPool(dirtEffect, 1, 2);
        dirtEffects = new Array<ParticleEffectPool.PooledEffect>();

        if(isFreshPlayer) {
            equipment.loadDefaultEquipment();
        } else {
            // Restored values are clamped against the maxima the listeners have just set.
            statScore.setValue(params.statScore);
            statMoney.setValue(params.statMoney);
            statHealth.setValue(params.statRepair);
            statFuel.setValue(params.statFuel);
        }

        // Rebuilds the cargo load from the items held; none of the restored values above covers
        // cargo.
        calculateCargo();
    }

    /**
     * Handle of the looping idle engine sound; -1 means the loop has not been started.
     */
    private long idleEngineSoundId = -1L;

    /**
     * Lets control call setShaking(false) only once after drilling stops instead of on every idle
     * frame.
     */
    private boolean hasStoppedShaking = false;

    @Override
    public void tick(float delta) {
        // The physics step runs first and control runs last, so forces set in this tick take
        // effect on the next super.tick.
        super.tick(delta);

        // The idle loop starts on the first tick rather than at construction.
        if(idleEngineSoundId == -1L) {
            idleEngineSoundId = GdxGame.playSound(engineSoundIdle, true, 0.2f);
        }

        animTime += delta;

        if(!isMining) {
            float xVel = velocity.x;
            float yVel = velocity.y;
            float xVelRatio = (xVel/getMaxSpeedX());

            // Tilt follows horizontal speed: at full speed to the right the ratio is 1 and the
            // angle -20, at full speed to the left it is +20.
            sprite.setRotation(Interpolation.linear.apply(0f, -20f, xVelRatio));

            // Dead band that stops tiny speeds from flipping facing; accelForce 5.5, delta 1/60
            // and max speed 5 give about 0.0092.
            float tolerance = ((accelForce*delta)/getMaxSpeedX()) / 2f;

            if(xVel > tolerance) {
                dir = -1;
            } else if(xVel < -tolerance) {
                dir = 1;
            }

            // Each check accepts both clips of a pair, so an entry clip is not restarted every
            // frame; starting the fly clip also starts a new exhaust trail.
            if(MathUtils.isZero(yVel) && currentAnimationIndex != ANIM_DRIVE && currentAnimationIndex != ANIM_DRIVE - 1) {
                setAnimation(ANIM_DRIVE, true);
            } else if(!MathUtils.isZero(yVel) && currentAnimationIndex != ANIM_FLY && currentAnimationIndex != ANIM_FLY - 1) {
                setAnimation(ANIM_FLY, true);
                ParticleEffectPool.PooledEffect exhaustEffect = exhaustEffectPool.obtain();
                exhaustEffects.add(exhaustEffect);
            }

            // While driving, frames advance at twice the speed ratio instead of real time: 2*delta
            // at full speed to the right and no change when standing still. A negative ratio runs
            // time back, with a floor of 0.
            if(currentAnimationIndex == ANIM_DRIVE || currentAnimationIndex == ANIM_DRIVE - 1) {
                animTime -= delta;
                animTime += (delta * 2) * (xVelRatio);

                if(animTime < 0) {
                    animTime = 0;
                }
            }
            
            // Dirt trails stop emitting when not drilling, and they are freed below once their
            // particles finish.
            for(int i = 0; i < dirtEffects.size; i++) {
                dirtEffects.get(i).allowCompletion();
            }

        } else {
            // Side drilling takes precedence when miningDir has an x part; starting either drill
            // clip also starts a dirt trail.
            if(miningDir.x != 0 && currentAnimationIndex != ANIM_DRILL_SIDE && currentAnimationIndex != ANIM_DRILL_SIDE - 1) {
                setAnimation(ANIM_DRILL_SIDE, true);
                ParticleEffectPool.PooledEffect dirtEffect = dirtEffectPool.obtain();
                dirtEffects.add(dirtEffect);
            } else if(miningDir.y != 0 && currentAnimationIndex != ANIM_DRILL_DOWN && currentAnimationIndex != ANIM_DRILL_DOWN - 1) {
                setAnimation(ANIM_DRILL_DOWN, true);
                ParticleEffectPool.PooledEffect dirtEffect = dirtEffectPool.obtain();
                dirtEffects.add(dirtEffect);
            }

            setEngineSound(engineSoundMining);
        }

        // When an entry clip ends, its looping partner at the next index takes over and entering
        // is cleared.
        if(entering) {
            if(currentAnimation.isAnimationFinished(animTime)) {
                setAnimation(currentAnimationIndex + 1, false);
            }
        }

        // The idle burn is a tenth of the active rate: moving or drilling uses a liter every 1.3
        // s, standing still uses one every 13 s.
        float fuelMod = 0.1f;

        if(!MathUtils.isZero(velocity.x) || !MathUtils.isZero(velocity.y) || isMining) {
            fuelMod = 1f;
        }

        // This check runs before the frame's time is added, so a liter is taken on the tick after
        // the threshold is crossed.
        if(fuelTime >= SECONDS_PER_LITER) {
            statFuel.add(-1);
            fuelTime = 0;
        }

        isDying = false;
        if(statFuel.getValue() == 0) {
            isDying = true;
        }

        // With an empty tank each 2 s pulse deals 20% of max health; with max 100 that is 20 per
        // pulse, so five pulses bring health to 0 and hurt calls die.
        if(isDying) {
            if(deathPulseTime >= DEATH_PULSE_DURATION) {
                hurt((int) (statHealth.getMax() * 0.2f));

                deathPulseTime = 0;
            }
            deathPulseTime += delta;
        }

        fuelTime += (delta * fuelMod);

        // abs keeps the scale's size while dir sets its sign, so the flip does not compound from
        // frame to frame.
        sprite.setScale(Math.abs(sprite.getScaleX()) * dir, sprite.getScaleY());

        // Looping lookup; entry clips are handed over by the isAnimationFinished check above,
        // which also resets animTime.
        sprite.setRegion(currentAnimation.getKeyFrame(animTime, true));

        // Exhaust trails are allowed to run out whenever the fly clip pair is not active.
        if(currentAnimationIndex != ANIM_FLY &&  currentAnimationIndex != ANIM_FLY - 1) {
            for(int i = 0; i < exhaustEffects.size; i++) {
                exhaustEffects.get(i).allowCompletion();
            }
        }

        // Completed effects go back to the pool; i-- keeps the loop from skipping the element that
        // shifts into the removed index.
        for(int i = 0; i < exhaustEffects.size; i++) {
            ParticleEffectPool.PooledEffect effect = exhaustEffects.get(i);
            effect.update(delta);
            // Exhaust follows the miner's bottom centre, while dirt below follows its centre.
            effect.setPosition(getCenterX(), getY());
            if(effect.isComplete()) {
                effect.free();
                exhaustEffects.removeIndex(i);
                i--;
            }
        }
        
        for(int i = 0; i < dirtEffects.size; i++) {
            ParticleEffectPool.PooledEffect effect = dirtEffects.get(i);
            effect.update(delta);
            effect.setPosition(getCenterX(), getCenterY());
            if(effect.isComplete()) {
                effect.free();
                dirtEffects.removeIndex(i);
                i--;
            }
        }

        control(delta);
    }

    @Override
    public void render(Batch batch) {
        // Drawn before super.render so the particles sit behind the miner sprite.
        for(ParticleEffectPool.PooledEffect effect : exhaustEffects) {
            effect.draw(batch);
        }

        for(ParticleEffectPool.PooledEffect effect : dirtEffects) {
            effect.draw(batch);
        }

        super.render(batch);
    }

    @Override
    public void feed(float[] inputs) {
        this.inputs = inputs;
    }

    /**
     * Switches only when the sound changes, so the same loop is not restarted every frame; null
     * just stops the current sound.
     */
    public void setEngineSound(Sound sound) {
        if(currentEngineSound != sound) {
            if(currentEngineSound != null) {
                currentEngineSound.stop();
            }

            currentEngineSound = sound;

            if(currentEngineSound != null) {
                GdxGame.playSound(currentEngineSound, true, 0.2f);
            }
        }
    }

    @Override
    public void control(float delta) {
        // Until input has been fed, no force, drilling or shake change happens.
        if(inputs != null) {
            acceleration.setZero();
            // Replaces the initial accelForce, so the facing dead band in tick uses the initial
            // value only until the first controlled tick.
            accelForce = 5.5f;

            int priorityIndex;
            // The dominant axis decides the drilling direction, and a tie goes to vertical.
            if(Math.abs(inputs[0]) > Math.abs(inputs[1])) {
                priorityIndex = 0;
            } else {
                priorityIndex = 1;
            }

            if(!isMining) {
                // While drilling, tick keeps the drilling sound; otherwise any nonzero input
                // selects the moving loop and no input silences the engine.
                if(inputs[0] == 0 && inputs[1] == 0) {
                    setEngineSound(null);
                } else {
                    setEngineSound(engineSoundMoving);
                }
            }

            // Thrust grows with engine grade: with accelForce 5.5 and full input, speedFraction 0
            // gives 31.625 and speedFraction 1 gives 49.5.
            float forceX = accelForce * Interpolation.linear.apply(5.75f, 9f, speedFraction) * inputs[0];
            // Vertical thrust equals gravity plus twice accelForce and is clamped at 0, so
            // downward input adds no thrust and the miner falls under gravity. With gravity of
            // magnitude 10 and full input the thrust is 21.
            float forceY = MathUtils.clamp((Math.abs(level.getGravity().y) + 2 * accelForce) * inputs[1], 0, Float.MAX_VALUE);

            if(!isMining) {
                acceleration.x = forceX;
                acceleration.y = forceY;
            }

            // The hold timer resets while both inputs are within 0.8 of zero, or while velocity is
            // outside the margin-2 Vector2.isZero test. Drilling therefore needs a strong push
            // held for zeroDuration from near standstill.
            if(MathUtils.isZero(inputs[0], 0.8f) && MathUtils.isZero(inputs[1], 0.8f) || !velocity.isZero(2)) {
                zeroTime = 0;
            } else {
                zeroTime += delta;
            }

            if(!isMining && zeroTime >= zeroDuration) {
                miningDir.set(0, 0);

                // Sideways drilling turns the miner toward the tile; vertical priority drills only
                // downward, and upward input leaves miningDir at zero.
                if(priorityIndex == 0) {
                    if(inputs[0] < 0) {
                        miningDir.set(-1, 0);
                        dir = 1;
                    } else if(inputs[0] > 0) {
                        miningDir.set(1, 0);
                        dir = -1;
                    }
                } else if(priorityIndex == 1) {
                    if(inputs[1] < 0) {
                        miningDir.set(0, -1);
                    }
                }

                // When miningDir is still zero, canMine tests the miner's own tile.
                if(canMine(miningDir)) {
                    miningStart.set(getPosition());
                    // The target centres the bounds in the neighbouring tile: from tile (4,7),
                    // drilling right with bounds 0.6 wide gives x = 4 + 1 + 0.5 - 0.3 = 5.2.
                    miningEnd.set(getTileX() + (miningDir.x + 0.5f - bounds.getWidth()/2f), getTileY() + (miningDir.y + 0.5f - bounds.getHeight()/2f));
                    isMining = true;

                    // The drill coefficient is feet per second, so the duration is FEET_PER_UNIT
                    // divided by the coefficient; a coefficient of twice FEET_PER_UNIT gives 0.5 s
                    // per tile. The float cast avoids integer division.
                    Item drill = equipment.getEquipped(ItemType.DRILL);
                    int feetPerSecond = drill.getData().getData(ItemData.ITEM_COEFFICIENT);
                    float unitsPerSecond = feetPerSecond/(float) Level.FEET_PER_UNIT;
                    float secondsPerUnit = 1/unitsPerSecond;

                    miningDuration = secondsPerUnit;
                }
            } else if(isMining) {
                // Position comes from the time before this frame's increment, and velocity is
                // zeroed so physics does not carry the miner off the path.
                float x = Interpolation.linear.apply(miningStart.x, miningEnd.x, miningTime / miningDuration);
                float y = Interpolation.linear.apply(miningStart.y, miningEnd.y, miningTime / miningDuration);

                setPosition(x, y);
                velocity.set(0, 0);

                miningTime += delta;

                // On arrival the timer resets, and the tile at the miner's current tile
                // coordinates is cleared.
                if(miningTime >= miningDuration) {
                    miningTime = 0;
                    level.setTile(getTileX(), getTileY(), null, true, true);

                    isMining = false;
                }

                // The shake is renewed on every drilling frame, and the flag lets the else branch
                // turn it off once.
                level.getWorld().getRenderer().setShaking(true, 0.025f);
                hasStoppedShaking = false;
            } else {
                if(!hasStoppedShaking) {
                    level.getWorld().getRenderer().setShaking(false, 0);
                    hasStoppedShaking = true;
                }
            }
        }
    }

    /**
     * Drilling requires that no drill is in progress and the step uses a single axis. It also
     * needs a non-null solid tile below the miner and an in-bounds target tile that is solid and
     * breakable.
     */
    public boolean canMine(Vector2 miningDir) {
        boolean result = false;

        if (!isMining) {
            // The casts assume miningDir holds whole steps like those control sets.
            int mX = getTileX() + (int) miningDir.x;
            int mY = getTileY() + (int) miningDir.y;

            // A diagonal step changes both coordinates and is rejected.
            if ((mX != getTileX() && mY != getTileY())) {
                System.out.println("Cannot mine in two directions");
            } else {
                // Mining is only possible while standing on solid ground
                Tile below = level.getTileObject(getTileX(), getTileY() - 1);
                if (below != null && (below == null || below.isSolid())) {
                    Tile tile = level.getTileObject(mX, mY);
                    if (level.inBounds(mX, mY) && tile != null && tile.isSolid() && tile.isBreakable()) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    private boolean isFreshPlayer = false;

    @Override
    public void onSpawn(Level level, float x, float y) {
        super.onSpawn(level, x, y);

        // The camera follows the vector returned by getPosition; a null renderer skips this.
        WorldRenderer renderer = level.getWorld().getRenderer();

        if(renderer != null) {
            renderer.follow(getPosition());
        }
    }

    /**
     * Requires room in the equipment manager and current money at least equal to the price.
     */
    public boolean canPurchaseEquipment(Item item) {
        return this.equipment.canAddEquipment(item) && this.statMoney.getValue() >= item.getPrice();
    }

    public boolean purchaseEquipment(Item item) {
        boolean result = true;

        if(canPurchaseEquipment(item)) {
            this.statMoney.add(-item.getPrice());
            this.equipment.addEquipment(item);

            // Consumables are only stored; other item types are equipped at once.
            if(item.getType() != ItemType.CONSUMABLE) {
                this.equipment.equipItem(item);
            }

            // The static flag limits the unlock call to successful purchases made while the flag
            // is still false.
            if(!Achievements.hasBreakingBank) {
                GdxGame.getInstance().getActionResolver().unlockAchievement(Achievements.getAchievement(9));
                Achievements.hasBreakingBank = true;
            }
        } else {
            result = false;
        }

        return result;
    }

    public boolean pickUpItem(Item item) {
        boolean result = false;

        // The cap is refreshed from the equipped cargo item before the fit test: with load 40 and
        // cap 50, an item of weight 10 fits and weight 11 does not, and the screen then receives
        // null.
        Item cargo = equipment.getEquipped(ItemType.CARGO);

        this.statCargo.setMax(cargo.getData().getData(ItemData.ITEM_COEFFICIENT));

        int itemCargo = item.getData().getData(ItemData.ITEM_WEIGHT);

        if(this.statCargo.canIncrease(itemCargo)) {
            this.statCargo.add(itemCargo);
            equipment.addItem(item);

            level.getWorld().getScreen().addItem(item);

            result = true;
        } else {
            level.getWorld().getScreen().addItem(null);
        }

        return result;
    }

    public void dropItem(Item item) {
        // Removes the weight of every unit held, with quantity read before removeItem runs; weight
        // 3 with four held lowers the load by 12.
        int itemCargo = item.getData().getData(ItemData.ITEM_WEIGHT);
        int quantity = equipment.getItemAmount(item);
        this.statCargo.add(-(itemCargo * quantity));
        equipment.removeItem(item);
    }

    public void dropAll()
    {
        // Sets the load to zero directly instead of subtracting item by item.
        statCargo.setValue(0);
        equipment.clearItems();
    }

    /**
     * Sums weight times count over every held item, so two of weight 5 and one of weight 8 give
     * 18. The max is set before the value so the sum is clamped against the equipped cargo cap.
     */
    private void calculateCargo() {
        ObjectIntMap.Entries<Item> items = equipment.getItems().entries();
        Item cargo = equipment.getEquipped(ItemType.CARGO);

        int currentWeight = 0;
        int maxWeight = cargo.getData().getData(ItemData.ITEM_COEFFICIENT);
        for(ObjectIntMap.Entry<Item> entry : items) {
            Item item = entry.key;
            int itemCount = entry.value;
            System.out.println(item + ", " + itemCount + ", " + item.getData());
            int itemWeight = item.getData().getData(ItemData.ITEM_WEIGHT);

            currentWeight += (itemWeight * itemCount);
        }

        statCargo.setMax(maxWeight);
        statCargo.setValue(currentWeight);
    }

    /**
     * The screen is told first and then the stat; addMoney uses the same order.
     */
    public void addScore(int score) {
        level.getWorld().getScreen().addScore(score);
        statScore.add(score);
    }

    public void addMoney(int money) {
        level.getWorld().getScreen().addMoney(money);
        statMoney.add(money);
    }

    public void addArtifact(Item artifact) {
        level.getWorld().getScreen().addArtifact(artifact);
        equipment.addArtifact(artifact);

        // Checked after every artifact is added.
        if(equipment.hasAllArtifacts()) {
            GdxGame.getInstance().getActionResolver().unlockAchievement(Achievements.getAchievement(7));
        }
    }


    @Override
    public void onCollideWithWorld(Tile tile, int tX, int tY, float vXBefore, float vYBefore, float vXAfter, float vYAfter) {
        // Only landings at 97.5% of terminal speed or more that end vertical motion cause damage.
        // At vYBefore = -TERMINAL_VELOCITY the interpolation gives 0.1 + 0.4 × -1 = -0.3, so with
        // max health 100 the damage is 30.
        float heavyCollisionVelocity = TERMINAL_VELOCITY * 0.975f;
        if(vYBefore <= -heavyCollisionVelocity && MathUtils.isZero(vYAfter)) {
            System.out.println(vYBefore + " <= " + -heavyCollisionVelocity);
            int damage = -(int)(Interpolation.linear.apply(0.1f, 0.5f, vYBefore/TERMINAL_VELOCITY) * statHealth.getMax());
            hurt(damage);
        }
    }

    @Override
    public void hurt(int damage) {
        // Every hit flashes the vignette red and shakes the view, whatever the amount.
        level.getWorld().getRenderer().pulseVignetteColor(Color.RED, 0f, 0.3f);
        level.getWorld().getRenderer().setShaking(true, 0.15f, 0.075f);
        statHealth.add(-damage);
        // Health has min 0, so excess damage clamps to 0 and this equality test catches every
        // fatal hit.
        if(statHealth.getValue() == 0) {
            die();
        }
    }

    @Override
    public PlayerStat getHealthStat() {
        return statHealth;
    }

    public void die() {
        remove();
        // The engine loops stop with the miner.
        engineSoundIdle.stop(idleEngineSoundId);
        setEngineSound(null);
        // Spawns three pooled explosions of random size 1 to 3, each centred on the miner with up
        // to one unit of jitter per axis.
        for(int i = 0; i < 3; i++) {
            Explosion explosion = Pools.obtain(Explosion.class);
            explosion.setSize(MathUtils.random(1, 3));
            level.spawn(explosion, getCenterX() - explosion.actualWidth/2f + MathUtils.random(-1f, 1f), getCenterY() - explosion.renderHeight/2f + MathUtils.random(-1f, 1f));
        }
        // The level is marked dead after the explosions are spawned.
        level.setDead(true);
    }

    public int getDepth() {
        // Distance in feet from the level's height down to the miner, truncated toward zero; below
        // that height it is negative, e.g. 2.5 units down gives -2.5 × FEET_PER_UNIT.
        float unitDepth = (getY() - level.getHeight());
        return (int)(Level.FEET_PER_UNIT * unitDepth);
    }



    /**
     * With shouldEnter, the entry clip one index below the given odd index plays and tick hands
     * over to the loop; otherwise the given clip is set directly. Both paths restart animTime.
     */
    public void setAnimation(int animation, boolean shouldEnter) {
        if(shouldEnter) {
            entering = true;
            this.currentAnimationIndex = animation - 1;
        } else {
            entering = false;
            this.currentAnimationIndex = animation;
        }
        currentAnimation = animations[currentAnimationIndex];
        animTime = 0;
    }

    @Override
    protected float getSpriteOffsetY() {
        // Draws the sprite lower than the body by a sixth of its render height.
        return -renderHeight / 6f;
    }

    public EquipmentManager getEquipmentManager() {
        return this.equipment;
    }
}
