/*
 * Shows a boss portrait next to a health bar. setGameObject makes the widget visible for a
 * non-null object and shows its sprite. For a Hurtable object it moves one shared health listener
 * from the previous target's stat to the new one and loads the new stat into the bar. From then
 * on, every health change updates the bar's percentage through the listener.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Colors;
import com.fentania.miner.world.entity.GameObject;
import com.fentania.miner.world.entity.Hurtable;
import com.fentania.miner.world.entity.Player;

public class BossBar extends Table {

    private ShopBar bossBar;
    private Image bossImage;

    private Hurtable currentHurtable;

    /**
     * A single listener instance is kept, so the same object can be removed from the old stat
     * before it is attached to a new one.
     */
    private final Player.PlayerStat.StatChangeListener healthListener = new Player.PlayerStat.StatChangeListener() {
        @Override
        public void changed(Player.PlayerStat stat) {
            bossBar.setPercent(stat.getPercent(), true, false);
        }
    };

    public BossBar() {
        // Touch is disabled, so the bar never intercepts input meant for the game underneath.
        setTouchable(Touchable.disabled);
        bossImage = new Image();
        bossImage.setScaling(Scaling.fit);
        bossImage.setAlign(Align.center);
        bossBar = new ShopBar(false, Colors.RED_LIGHT);

        add(bossImage).size(256f);
        add(bossBar).expand().fill().padTop(16f);
    }

    public void setGameObject(GameObject obj) {
        // A null object hides the whole bar and returns at once.
        setVisible(obj != null);
        if(obj == null) {
            return;
        }
        bossImage.setDrawable(new TextureRegionDrawable(obj.getSprite()));
        // Objects that are not Hurtable only change the image, and the bar keeps its previous
        // values.
        if(obj instanceof Hurtable) {
            if(currentHurtable != null) {
                currentHurtable.getHealthStat().removeListener(healthListener);
            }
            Hurtable hurtable = (Hurtable) obj;
            Player.PlayerStat healthStat = hurtable.getHealthStat();
            healthStat.addListener(healthListener);
            // set() loads the stat's current state into the bar, and the listener tracks changes
            // after that.
            bossBar.set(healthStat);
            currentHurtable = hurtable;
        }
    }
}
