/*
 * Builds and runs the in-game HUD for the play screen: stat bars, money and score counters, depth
 * readout, a virtual touchpad, a draggable ring of consumable buttons, several modal windows and
 * full-screen flash and fade overlays. The base menu's hooks run in order: createActors builds the
 * widgets and listeners, layoutActors fills the tables, and addActors puts everything on the stage
 * and attaches the stat listeners. clearActors empties the top-level tables so a later layout pass
 * starts from empty cells. Player stat changes reach the labels and the low-fuel warning through
 * listeners, and consumable counts reach the item buttons the same way. An invisible actor counts
 * stage time so checkAndDisplayAd can space out ads.
 */
package com.fentania.miner.screen.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.item.EquipmentManager;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemType;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.screen.ui.BossBar;
import com.fentania.miner.screen.ui.IntegerLabel;
import com.fentania.miner.screen.ui.InventoryWindow;
import com.fentania.miner.screen.ui.PauseWindow;
import com.fentania.miner.screen.ui.ShopButton;
import com.fentania.miner.screen.ui.ShopWindow;
import com.fentania.miner.screen.ui.StatBar;
import com.fentania.miner.screen.ui.TouchpadArea;
import com.fentania.miner.screen.ui.TransmissionWindow;
import com.fentania.miner.screen.ui.UpgradeGameWindow;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.entity.Player;
import com.fentania.miner.world.entity.Player.PlayerStat;

import net.dermetfan.gdx.scenes.scene2d.ui.CircularGroup;
import net.dermetfan.utils.math.GeometryUtils;

public class MenuPlay extends Menu<PlayScreen> {

    /**
     * Player of the current world, captured in createActors; the item buttons, stat listeners and
     * item activation all read from it.
     */
    private Player player;

    private Table flashTable;
    private InventoryWindow inventoryWindow;
    private TransmissionWindow transmissionWindow;
    private ShopWindow shopWindow;
    private UpgradeGameWindow upgradeGameWindow;
    private Window pauseWindow;

    private Touchpad touchpad;
    private TouchpadArea touchpadArea;
    private ShopButton shopButton;

    private Table scoreTable;
    private CircularGroup itemButtons;
    private Table buttonsTable;
    private Table barsTable;
    private Table bossBarTable;
    private Table fadeTable;

    private StatBar fuelBar;
    private StatBar hullBar;
    private StatBar cargoBar;

    private IntegerLabel moneyLabel;
    private IntegerLabel scoreLabel;

    private Table hullTable;
    private Label hullLabel;

    private Table fuelTable;
    private Label fuelLabel;

    private Table cargoTable;
    private Label cargoLabel;

    private Label lowFuelLabel;

    private Label depthLabel;
    private Image inventoryButton;
    private Image pauseButton;

    private BossBar bossBar;

    private PlayerStat.StatChangeListener moneyListener;
    private PlayerStat.StatChangeListener scoreListener;
    private PlayerStat.StatChangeListener fuelListener;

    /**
     * True while the low-fuel flash loop should keep repeating; flashFuelWarning sets it, and the
     * fuel listener reads it so each further fuel change below the threshold does not start
     * another loop or buzzer.
     */
    private boolean isWarningFuel = false;

    /**
     * Home position of the touchpad, set by setLeftHandMode; a touch near the pad's center
     * measures its distance from this point.
     */
    private float touchpadX, touchpadY;

    /**
     * Seconds since the last ad, advanced by adActor and reset to 0 by checkAndDisplayAd once it
     * reaches AD_GAP_DURATION (5 seconds).
     */
    private float adTime = 0;
    private final float AD_GAP_DURATION = 5;

    public MenuPlay(PlayScreen screen) {
        super(screen);
    }

    @Override
    protected void createActors() {
        // Cache the player first; the consumable listener and stat listeners created below close
        // over this field.
        player = getScreen().getWorld().getPlayer();

        StatBar.StatBarStyle hullBarStyle = new StatBar.StatBarStyle();
        hullBarStyle.defaultColor = Colors.RED_LIGHT;
        hullBarStyle.backgroundColor = Color.CLEAR;
        hullBarStyle.warningColor = Colors.RED;
        hullBarStyle.size = StatBar.Size.Large;

        StatBar.StatBarStyle fuelBarStyle = new StatBar.StatBarStyle();
        fuelBarStyle.defaultColor = Colors.YELLOW_LIGHT;
        fuelBarStyle.backgroundColor = Color.CLEAR;
        fuelBarStyle.warningColor = Colors.YELLOW;
        fuelBarStyle.size = StatBar.Size.Medium;

        StatBar.StatBarStyle cargoBarStyle = new StatBar.StatBarStyle();
        cargoBarStyle.defaultColor = Colors.BROWN;
        cargoBarStyle.backgroundColor = Color.CLEAR;
        cargoBarStyle.warningColor = Colors.BROWN_LIGHT;
        cargoBarStyle.size = StatBar.Size.Small;

        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.background = Assets.getInstance().getSkin().getDrawable("window.shop");
        windowStyle.stageBackground = Assets.getInstance().getSkin().getDrawable("back.translucent");
        windowStyle.titleFont = Assets.getInstance().mFontFuture20;

        Window.WindowStyle pauseStyle = new Window.WindowStyle();
        pauseStyle.stageBackground = Assets.getInstance().getSkin().getDrawable("back.translucent");
        pauseStyle.titleFont = Assets.getInstance().mFontFuture20;

        Label.LabelStyle moneyStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture64);
        moneyStyle.fontColor = Color.GOLD;
        Label.LabelStyle scoreStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
        scoreStyle.fontColor = Color.GOLDENROD;
        Label.LabelStyle barStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
        barStyle.fontColor = Color.GOLD;
        Label.LabelStyle warningStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
        warningStyle.fontColor = Colors.RED_LIGHT;

        Touchpad.TouchpadStyle touchpadStyle = new Touchpad.TouchpadStyle();
        touchpadStyle.background = Assets.getInstance().getSkin().getDrawable("touchpad");
        touchpadStyle.knob = Assets.getInstance().getSkin().getDrawable("back.dark");

        hullBar = new StatBar(hullBarStyle);
        // Each bar is bound to one player stat (health, fuel, cargo), which it uses as its data
        // source.
        hullBar.setPlayerStat(getScreen().getWorld().getPlayer().statHealth);
        fuelBar = new StatBar(fuelBarStyle);
        fuelBar.setPlayerStat(getScreen().getWorld().getPlayer().statFuel);
        cargoBar = new StatBar(cargoBarStyle);
        cargoBar.setPlayerStat(getScreen().getWorld().getPlayer().statCargo);

        scoreTable = new Table();
        scoreTable.setFillParent(true);
        // childrenOnly lets touches pass through the empty parts of a full-screen table to the
        // actors beneath, while its child widgets can still be touched.
        scoreTable.setTouchable(Touchable.childrenOnly);
        scoreTable.top();

        buttonsTable = new Table();
        buttonsTable.setFillParent(true);
        buttonsTable.setTouchable(Touchable.childrenOnly);

        barsTable = new Table();
        barsTable.setFillParent(true);
        // The bar and boss-bar overlays are display-only, so they are fully excluded from hit
        // testing.
        barsTable.setTouchable(Touchable.disabled);
        barsTable.top().left();
        barsTable.pad(8);

        bossBarTable = new Table();
        bossBarTable.setFillParent(true);
        bossBarTable.setTouchable(Touchable.disabled);
        bossBarTable.bottom().center();
        bossBarTable.pad(48);

        fadeTable = new Table();
        fadeTable.setFillParent(true);
        fadeTable.setTouchable(Touchable.disabled);
        fadeTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.square"));
        // The fade overlay starts opaque black; enterActions fades it out and exitActions fades it
        // back in.
        fadeTable.setColor(Color.BLACK);

        flashTable = new Table();
        flashTable.setFillParent(true);
        flashTable.setTouchable(Touchable.disabled);
        flashTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.square"));
        // Starts fully transparent; callers flash it through getFlashTable.
        flashTable.setColor(Color.CLEAR);

        // Deadzone radius 10; knob motion inside that radius counts as no input.
        touchpad = new Touchpad(10, touchpadStyle);
        touchpad.addAction(Actions.alpha(1.0f));
        touchpad.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Convert the touch from the pad's local space to its parent's space so it can be
                // compared with the stored home position.
                float newX = x+touchpad.getX();
                float newY = y+touchpad.getY();
                // A touch within 64 units of the home center moves the pad so its center lies
                // under the finger. Example: the pad is 512 wide, so its center is home + 256; a
                // touch at home + (300, 280) is about 49 units away, and the pad moves to (touch −
                // 256) on each axis.
                if(GeometryUtils.distance(touchpadX+touchpad.getWidth()/2, touchpadY+touchpad.getWidth()/2, newX, newY) <= 64){
                    touchpad.setPosition((newX - touchpad.getWidth()/2),(newY - touchpad.getHeight()/2));
                }

                // Clear any pending fade so the press always brightens the pad to 60% over 0.25 s.
                touchpad.clearActions();
                touchpad.addAction(Actions.alpha(0.6f, 0.25f));
                GdxGame.playSound(Assets.getInstance().soundClick, false);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                touchpad.clearActions();
                // After release the pad holds its alpha for 1 s, then dims to 25% over 0.5 s;
                // touchDown clears this sequence if a new touch comes first.
                touchpad.addAction(Actions.sequence(Actions.delay(1.0f), Actions.alpha(0.25f, 0.5f)));

                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });
        // The size must be set before setLeftHandMode runs below, because the home position is
        // derived from this 512 width.
        touchpad.setSize(512, 512);
        touchpadArea = new TouchpadArea(touchpad);
        // The touch area covers half the stage width and 80% of its height (height / 1.25).
        touchpadArea.setSize(getStage().getWidth() / 2, getStage().getHeight() / 1.25f);

        final float circleSize = 750;
        // Consumable buttons sit on a draggable circle; deceleration controls how quickly a flick
        // stops spinning.
        itemButtons = new CircularGroup(true);
        itemButtons.setSize(circleSize, circleSize);
        itemButtons.getDragManager().setDeceleration(2500);
        itemButtons.setModifier(new CircularGroup.Modifier.Adapter() {
            @Override
            public Vector2 anchorOffset(Vector2 anchorOffset, Actor child, int index, int numChildren, CircularGroup group) {
                // Every child gets the same anchor offset, one third of the group size: (250, 250)
                // for the 750-unit group.
                return anchorOffset.set(itemButtons.getWidth() / 3, itemButtons.getHeight() / 3);
            }

            @Override
            public Vector2 localAnchor(Vector2 localAnchor, Actor child, int index, int numChildren, CircularGroup group) {
                // Rotate each button around its own center rather than its corner.
                return localAnchor.set(child.getWidth() / 2, child.getHeight() / 2);
            }

            @Override
            public float rotation(float angle, Actor child, int index, int numChildren, CircularGroup group) {
                return super.rotation(angle, child, index, numChildren, group);
            }

            @Override
            public float angle(float defaultAngle, Actor child, int index, int numChildren, CircularGroup group) {
                return super.angle(defaultAngle, child, index, numChildren, group);
            }
        });
        // Needs both the touchpad size and the circle size set above, since it derives both
        // positions from them.
        setLeftHandMode(GdxGame.leftHand);

        bossBar = new BossBar();
        bossBar.setVisible(false);

        // Keeps each consumable button's enabled state in step with how many of that item the
        // player has. The index in Item.CONSUMABLES is used as the child index in itemButtons,
        // which holds only because the loop below adds one button per consumable in that same
        // order.
        player.getEquipmentManager().addChangeListener(ItemType.CONSUMABLE, new EquipmentManager.EquipmentChangeListener() {
            @Override
            public void equipped(Item item) {
                for (int j = 0;j < Item.CONSUMABLES.length; j++) {
                    if (item == Item.CONSUMABLES[j]) {
                        ImageButton button = (ImageButton) itemButtons.getChildren().get(j);

                        int numItems = player.getEquipmentManager().getGadgetAmount(item);
                        // With at least one item the button is enabled and fully opaque; at zero
                        // it is disabled and dimmed to 25%.
                        if (numItems > 0) {
                            button.setDisabled(false);
                            button.addAction(Actions.alpha(1.0f));
                        } else {
                            button.setDisabled(true);
                            button.addAction(Actions.alpha(0.25f));
                        }

                        break;
                    }
                }
            }
        });
        for (final Item item : Item.CONSUMABLES) {

            // Each button keeps its item as the user object and scales around its center, so the
            // click pulse grows from the middle.
            final ImageButton image = new ImageButton(item.getDrawable());
            image.getImageCell().expand().fill();
            image.getImageCell().size(450);
            image.getImageCell().align(Align.center);
            image.setTransform(true);
            image.setUserObject(item);
            image.setOrigin(Align.center);
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicks are ignored on disabled buttons and while the circle is being
                    // dragged, so spinning the ring does not fire an item; the click sound plays
                    // either way.
                    if (!image.isDisabled() && !itemButtons.getDragManager().isDragging()) {
                        // Pulse to 125% and back over 0.2 s as feedback.
                        image.addAction(Actions.sequence(
                                Actions.scaleTo(1.25f, 1.25f, 0.1f),
                                Actions.scaleTo(1.0f, 1.0f, 0.1f)
                        ));

                        // The item acts on the current level at the player's tile position.
                        item.onActivate(
                                getScreen().getWorld().getCurrentLevel(),
                                player.getTileX(),
                                player.getTileY());
                    }

                    GdxGame.playSound(Assets.getInstance().soundClick, false);
                }
            });
            itemButtons.addActor(image);

            // Notify only after addActor, so the listener above can find this button at index j
            // and set its first enabled state. Called any earlier, that child would not exist yet.
            player.getEquipmentManager().notifyListeners(ItemType.CONSUMABLE, item);
        }

        inventoryButton = new Image(new TextureRegionDrawable(Assets.getInstance().mEntityPlayer[0][0]));
        inventoryButton.setScaling(Scaling.fit);
        pauseButton = new Image(Assets.getInstance().getSkin().getDrawable("bars"));
        pauseButton.setScaling(Scaling.fit);

        inventoryWindow = new InventoryWindow(windowStyle, getScreen());
        inventoryWindow.setMovable(false);
        inventoryWindow.setVisible(false);

        shopWindow = new ShopWindow(windowStyle, getScreen());
        shopWindow.setMovable(false);
        shopWindow.setVisible(false);

        transmissionWindow = new TransmissionWindow(windowStyle, getScreen());
        transmissionWindow.setMovable(false);
        transmissionWindow.setVisible(false);

        upgradeGameWindow = new UpgradeGameWindow(windowStyle, getScreen());
        upgradeGameWindow.setMovable(false);
        upgradeGameWindow.setVisible(false);

        pauseWindow = new PauseWindow(pauseStyle, getScreen());
        pauseWindow.setMovable(false);
        pauseWindow.setVisible(false);

        moneyLabel = new IntegerLabel(0, moneyStyle);
        moneyLabel.setPrefix("$");
        scoreLabel = new IntegerLabel(0, scoreStyle);
        // Recomputes its text on every act call from the player's depth, for example "120 feet".
        // It skips the update while the screen has no world.
        depthLabel = new Label("", moneyStyle){
            @Override
            public void act(float delta) {
                super.act(delta);
                GameWorld world = getScreen().getWorld();
                if(world != null) {
                    Player player = world.getPlayer();
                    setText(player.getDepth() + " feet");
                }
            }
        };
        hullLabel = new Label("Hull", barStyle);
        fuelLabel = new Label("Fuel", barStyle);
        cargoLabel = new Label("Cargo", barStyle);
        lowFuelLabel = new Label("Low Fuel", warningStyle);
        // Hidden at first; only the fuel warning loop makes it visible.
        lowFuelLabel.addAction(Actions.alpha(0.0f));

        hullTable = new Table();
        fuelTable = new Table();
        cargoTable = new Table();

        shopButton = new ShopButton(getScreen());

        inventoryButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                inventoryWindow.open();

                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });

        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the pause window and pauses the world through setPaused.
                setPaused(true);
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });

        // Detaches listeners left from an earlier createActors call from the current player's
        // stats before they are replaced; the replacements are attached in addActors.
        if(moneyListener != null)
            player.statMoney.removeListener(moneyListener);
        if(scoreListener != null)
            player.statScore.removeListener(scoreListener);
        if(fuelListener != null)
            player.statFuel.removeListener(fuelListener);

        moneyListener = new PlayerStat.StatChangeListener() {
            @Override
            public void changed(PlayerStat stat) {
                // The true flag is passed through to IntegerLabel.setValue along with the new stat
                // value.
                moneyLabel.setValue(stat.getValue(), true);
            }
        };
        scoreListener = new PlayerStat.StatChangeListener() {
            @Override
            public void changed(PlayerStat stat) {
                scoreLabel.setValue(stat.getValue(), true);
            }
        };
        fuelListener = new PlayerStat.StatChangeListener() {
            @Override
            public void changed(PlayerStat stat) {
                // The warning starts when fuel drops below 20% of the stat's range, for example
                // 0.15. The isWarningFuel check keeps later drops from stacking flash loops or
                // restarting the looped buzzer. At 20% or above, the flash stops and the buzzer is
                // stopped.
                if(stat.getPercent() < 0.20f){
                    if(!isWarningFuel) {
                        flashFuelWarning(true);
                        GdxGame.playSound(Assets.getInstance().soundBuzzer, true);
                    }
                } else {
                    flashFuelWarning(false);

                    Assets.getInstance().soundBuzzer.stop();
                }
            }
        };
    }

    @Override
    protected void layoutActors(float width, float height) {
        // layoutActors adds cells without clearing them first; clearActors is what empties these
        // tables between passes.
        scoreTable.add(moneyLabel).padTop(32).padBottom(16);
        scoreTable.row();
        scoreTable.add(scoreLabel);

        buttonsTable.add(inventoryButton).expandX().top().right().size(184);
        buttonsTable.add(pauseButton).top().right().size(160).padTop(24).padRight(24);
        buttonsTable.row();
        // The depth label spans both button columns and expands, which pins the two buttons to the
        // top-right corner.
        buttonsTable.add(depthLabel).expand().top().right().pad(24).colspan(2);

        // Bar heights shrink from hull (400) to fuel (280) to cargo (190).
        hullTable.add(hullBar).pad(8).height(400).width(80).top();
        hullTable.row();
        hullTable.add(hullLabel);

        fuelTable.add(fuelBar).pad(8).height(280).width(80).top();
        fuelTable.row();
        fuelTable.add(fuelLabel);

        Table cargoWrapper = new Table();
        cargoWrapper.add(cargoBar).pad(8).height(190).width(80);
        cargoWrapper.row();
        cargoWrapper.add(cargoLabel);

        // The low-fuel label sits under the cargo bar in the third column.
        cargoTable.add(cargoWrapper).expandX().left();
        cargoTable.row();
        cargoTable.add(lowFuelLabel).padTop(8);

        barsTable.add(hullTable).top();
        barsTable.add(fuelTable).top();
        barsTable.add(cargoTable).top();

        // The boss bar takes half the stage width and a fifth of its height, placed at the bottom.
        bossBarTable.add(bossBar).bottom().expand().size(getStage().getWidth()/2, getStage().getHeight()/5);
    }

    @Override
    protected void addActors() {
        // Stage order sets draw and hit order: later actors draw on top. The flash overlay sits
        // under the HUD, the windows above it, and the fade overlay above all windows.
        addActor(flashTable);
        addActor(scoreTable);
        addActor(buttonsTable);
        addActor(barsTable);
        addActor(itemButtons);
        addActor(touchpad);
        addActor(bossBarTable);
        addActor(shopButton);
        addActor(shopWindow);
        addActor(inventoryWindow);
        addActor(transmissionWindow);
        addActor(upgradeGameWindow);
        addActor(pauseWindow);
        addActor(fadeTable);
        // adActor draws nothing; it is added only so the stage calls its act method each frame.
        addActor(adActor);

        // Stat listeners are attached here, after the labels are on the stage.
        player.statMoney.addListener(moneyListener);
        player.statScore.addListener(scoreListener);
        player.statFuel.addListener(fuelListener);
    }

    @Override
    protected void validateForActions() {
        // Lays out each table and window now so their sizes and positions are current when enter
        // and exit actions run.
        scoreTable.validate();
        buttonsTable.validate();
        barsTable.validate();
        shopButton.validate();
        flashTable.validate();

        inventoryWindow.validate();
        transmissionWindow.validate();
        upgradeGameWindow.validate();
        shopWindow.validate();
        pauseWindow.validate();

        bossBarTable.validate();
        fadeTable.validate();
    }

    @Override
    protected void clearActors() {
        // Empties the top-level tables so the next layoutActors call does not add duplicate cells.
        scoreTable.clear();
        buttonsTable.clear();
        barsTable.clear();
        bossBarTable.clear();
    }

    @Override
    public void resize() {
        super.resize();

        // The main windows take 1/1.1 of the stage width and 1/1.2 of its height, centered at x =
        // W/2 − w/2. Example: W = 1920 gives w ≈ 1745 and x ≈ 87.
        inventoryWindow.setSize(getStage().getWidth() / 1.1f, getStage().getHeight() / 1.2f);
        inventoryWindow.setPosition(getStage().getWidth() / 2 - inventoryWindow.getWidth() / 2,
                getStage().getHeight() / 2 - inventoryWindow.getHeight() / 2);

        shopWindow.setSize(getStage().getWidth() / 1.1f, getStage().getHeight() / 1.2f);
        shopWindow.setPosition(getStage().getWidth()/2 - shopWindow.getWidth()/2,
                getStage().getHeight()/2 - shopWindow.getHeight()/2);

        transmissionWindow.setSize(getStage().getWidth() / 1.1f, getStage().getHeight() / 1.2f);
        transmissionWindow.setPosition(getStage().getWidth()/2 - transmissionWindow.getWidth()/2,
                getStage().getHeight()/2 - transmissionWindow.getHeight()/2);

        upgradeGameWindow.setSize(getStage().getWidth() / 1.75f, getStage().getHeight() / 1.7f);
        upgradeGameWindow.setPosition(getStage().getWidth()/2 - upgradeGameWindow.getWidth()/2,
                getStage().getHeight()/2 - upgradeGameWindow.getHeight()/2);

        // The pause window uses the full stage height, so it is centered horizontally and sits at
        // y = 0.
        pauseWindow.setSize(getStage().getWidth() / 1.75f, getStage().getHeight());
        pauseWindow.setPosition(getStage().getWidth()/2 - pauseWindow.getWidth()/2,
                getStage().getHeight()/2 - pauseWindow.getHeight()/2);

        shopButton.setSize(getStage().getWidth()/5, getStage().getHeight()/5);
    }

    @Override
    public void enterActions(Runnable enter) {
        super.enterActions(enter);
        // HUD groups slide in from the edge nearest their layout position, and the black overlay
        // is made transparent at once to reveal the scene.
        actionEnterFromLeft(getStage(), barsTable, FADE_TIME, Interpolation.pow3Out);
        actionEnterFromTop(getStage(), scoreTable, FADE_TIME, Interpolation.pow3Out);
        actionEnterFromRight(getStage(), buttonsTable, FADE_TIME, Interpolation.pow3Out);
        actionEnterFromRight(getStage(), itemButtons, FADE_TIME, Interpolation.pow3Out);
        actionEnterFromLeft(getStage(), touchpad, FADE_TIME, Interpolation.pow3Out);
        fadeTable.addAction(Actions.alpha(0));
    }

    @Override
    public void exitActions(Runnable exit) {
        super.exitActions(exit);
        // Snap the overlay to transparent, then fade it to opaque black over FADE_TIME, covering
        // the screen as the menu leaves.
        fadeTable.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(FADE_TIME)));
    }

    /**
     * A true argument runs one 0.5 s cycle (fade in 0.25 s, fade out 0.25 s). Its final step calls
     * this method again only while isWarningFuel is still true, so the loop ends by itself once
     * the flag is cleared. A false argument fades the label out unless it is already invisible.
     */
    public void flashFuelWarning(boolean warning){
        isWarningFuel = warning;
        if(isWarningFuel) {
            lowFuelLabel.addAction(Actions.sequence(
                    Actions.alpha(1.0f, 0.25f),
                    Actions.alpha(0.0f, 0.25f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if(isWarningFuel)
                                flashFuelWarning(true);
                        }
                    })
            ));
        } else {
            if(lowFuelLabel.getColor().a != 0)
                lowFuelLabel.addAction(Actions.alpha(0.0f, 0.25f));
        }
    }

    public void checkAndDisplayAd() {
        // Call this as often as wanted: nothing happens until at least 5 seconds of stage time
        // have built up, then one ad is shown and the timer restarts.
        if(adTime >= AD_GAP_DURATION){
            GdxGame.getInstance().getActionResolver().showAd();
            adTime = 0;
        }
    }

    /**
     * Saves the choice in the shared GdxGame.leftHand flag, then places the touchpad and item
     * circle on opposite sides. With a 512 pad and a 750 circle: Y = 512/2 − 80 = 176 and circle Y
     * = −300. Right-handed, the pad X is 176 and the circle X is W − 500; left-handed, the pad X
     * is W − 720 and the circle X is −300.
     */
    public void setLeftHandMode(boolean leftHandMode){
        GdxGame.leftHand = leftHandMode;

        touchpadX = getStage().getWidth() - touchpad.getWidth() - 80 - touchpad.getWidth()/4;
        touchpadY = touchpad.getWidth()/2 - 80;

        // The negative offsets push most of the circle off the bottom-left corner, so only one arc
        // of buttons shows on screen.
        float circleX = (-itemButtons.getWidth()/2.5f);
        float circleY = (-itemButtons.getHeight()/2.5f);
        if(!GdxGame.leftHand) {
            touchpadX = touchpad.getWidth()/2 - 80;
            circleX = (getStage().getWidth() - itemButtons.getWidth() / 1.5f);
        }

        touchpad.setPosition(touchpadX, touchpadY);
        itemButtons.setPosition(circleX, circleY);
    }

    public void setPaused(boolean paused){
        pauseWindow.setVisible(paused);

        // Passes this menu along with the flag to the world's setPaused.
        getScreen().getWorld().setPaused(this, paused);
    }

    public ShopWindow getShopWindow() {
        return shopWindow;
    }

    public InventoryWindow getInventoryWindow() {
        return inventoryWindow;
    }

    public TransmissionWindow getTransmissionWindow() {
        return transmissionWindow;
    }

    public UpgradeGameWindow getUpgradeGameWindow() {
        return upgradeGameWindow;
    }

    public ShopButton getShopButton() {
        return shopButton;
    }

    public Table getFlashTable() {
        return flashTable;
    }

    public BossBar getBossBar() {
        return bossBar;
    }

    public Touchpad getTouchpad() {
        return touchpad;
    }

    // Counts the time elapsed since the last ad was shown
    private final Actor adActor = new Actor(){
        @Override
        public void act(float delta) {
            adTime += delta;
        }
    };
}
