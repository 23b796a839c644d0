/*
 * Builds the main menu on a scene2d stage: a two-part title at the top, Play with achievement and
 * leaderboard buttons in the centre, sound, info and rate icons at the bottom, and a hidden
 * credits window. The Menu base class drives it. createActors builds every actor and wires its
 * listeners. layoutActors fills three full-screen tables from the given size, addActors puts them
 * on the stage, and clearActors empties the tables while the field actors stay. resize sizes and
 * centres the credits window from the stage. The enter and exit methods slide each actor in or out
 * with one duration and easing.
 */
package com.fentania.miner.screen.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Achievements;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.screen.MainScreen;

public class MenuMain extends Menu<MainScreen> {

    /**
     * All three tables fill their parent and cover the same area. They differ only in alignment
     * (top, centre, bottom), so each holds one band of the screen without nesting.
     */
    private Table topTable;
    private Table middleTable;
    private Table bottomTable;

    private ImageButton infoButton;
    private ImageButton rateButton;
    private ImageButton soundButton;
    private TextButton upgradeButton;
    private TextButton playButton;
    private TextButton leaderButton;
    private TextButton achieveButton;
    private Image titleLeft;
    private Image titleRight;

    /**
     * Credits window, hidden until the info button shows it. Its rows are built in createActors
     * and never in layoutActors, so clearActors must leave it alone or the credits would be lost.
     */
    private Window infoWindow;

    /**
     * Fixed stage-unit base for the title sizes, independent of w and h. The left title becomes
     * 640*1.4 = 896 wide, and both titles 640/5 = 128 tall.
     */
    private static final float BUTTON_SIZE = 640f;
    private static final float BUTTON_PAD = BUTTON_SIZE / 6f;

    public MenuMain(MainScreen screen) {
        super(screen);
    }

    @Override
    protected void createActors() {
        TextButton.TextButtonStyle styleNormal = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture32);
        TextButton.TextButtonStyle styleBig = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture48);
        // The on and off styles are captured by the sound button's listener, which swaps between
        // them on each click.
        ImageButton.ImageButtonStyle soundStyleOn = Styles.createImageButtonStyle(Assets.getInstance().getSkin().getDrawable("volume.on"));
        ImageButton.ImageButtonStyle soundStyleOff = Styles.createImageButtonStyle(Assets.getInstance().getSkin().getDrawable("volume.off"));
        ImageButton.ImageButtonStyle rateButtonStyle = Styles.createImageButtonStyle(Assets.getInstance().getSkin().getDrawable("star"));
        Label.LabelStyle styleLabelBig = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
        Label.LabelStyle styleLabelNormal = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
        Label.LabelStyle styleLabelContent = Styles.createLabelStyle(Assets.getInstance().mFontFuture24);
        // stageBackground is drawn across the stage behind the window, so the menu behind it is
        // dimmed while the credits show.
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.background = Assets.getInstance().getSkin().getDrawable("window.shop");
        windowStyle.stageBackground = Assets.getInstance().getSkin().getDrawable("back.translucent");
        windowStyle.titleFont = Assets.getInstance().mFontFuture20;

        topTable = new Table();
        topTable.setFillParent(true);
        topTable.top();

        middleTable = new Table();
        middleTable.setFillParent(true);
        middleTable.center();

        bottomTable = new Table();
        bottomTable.setFillParent(true);
        bottomTable.bottom();

        titleLeft = new Image(Assets.getInstance().getSkin().getDrawable("title_mineral"));
        titleLeft.setScaling(Scaling.fit);
        titleRight = new Image(Assets.getInstance().getSkin().getDrawable("title_miner"));
        titleRight.setScaling(Scaling.fit);
        // top() stacks the rows from the window's upper edge. The last row's expand() then pushes
        // the close button down to the bottom.
        infoWindow = new Window("", windowStyle);
        infoWindow.setVisible(false);
        infoWindow.top();
        infoWindow.pad(64).padBottom(64);
        Image logo = new Image(Assets.getInstance().getSkin().getDrawable("title"));
        logo.setScaling(Scaling.fit);
        TextButton closeButton = new TextButton("Close", styleNormal);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Sets the same visibility flag the info button toggles, so either control closes
                // the window.
                infoWindow.setVisible(false);
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });
        // expandX and fill stretch the logo across the window at a fixed 200-unit height.
        // Scaling.fit keeps its aspect ratio inside that cell.
        infoWindow.add(logo).expandX().fill().height(200).top().padBottom(48);
        infoWindow.row();
        // One Label variable is reused for every credit line. Each label is added to the window
        // before the variable is reassigned, so all of them stay. Headings use FONT_UI and the
        // lines under them BLUE_VERY_LIGHT.
        Label l = new Label("A Game By", styleLabelBig);
        l.setColor(Colors.FONT_UI);
        infoWindow.add(l).padBottom(16);
        infoWindow.row();
        l = new Label("Alex Rowan", styleLabelNormal);
        l.setColor(Colors.BLUE_VERY_LIGHT);
        infoWindow.add(l).padBottom(48);
        infoWindow.row();
        l = new Label("Art By", styleLabelNormal);
        l.setColor(Colors.FONT_UI);
        infoWindow.add(l);
        infoWindow.row();
        l = new Label("Sam Keller", styleLabelContent);
        l.setColor(Colors.BLUE_VERY_LIGHT);
        infoWindow.add(l).padBottom(48);
        infoWindow.row();
        l = new Label("Thanks To", styleLabelNormal);
        l.setColor(Colors.FONT_UI);
        infoWindow.add(l).padBottom(16);
        infoWindow.row();
        l = new Label("libGDX", styleLabelContent);
        l.setColor(Colors.BLUE_VERY_LIGHT);
        infoWindow.add(l).padBottom(8);
        infoWindow.row();
        l = new Label("Kenney.nl", styleLabelContent);
        l.setColor(Colors.BLUE_VERY_LIGHT);
        infoWindow.add(l);
        infoWindow.row();
        // expand() gives this last cell all the spare height, and bottom() pins the button to the
        // window's lower edge.
        infoWindow.add(closeButton).expand().bottom();

        playButton = new TextButton("Play", styleBig);
        achieveButton = new TextButton("Achievements", styleNormal);
        leaderButton = new TextButton("Leaderboards", styleNormal);
        upgradeButton = new TextButton("Upgrade!", styleBig);
        // The starting icon follows the global sound flag, so it matches the current setting when
        // the menu is built.
        soundButton = new ImageButton(GdxGame.sound ? soundStyleOn : soundStyleOff);
        // The icon grows to fill the button, whose size is set by its cell in layoutActors.
        soundButton.getImageCell().expand().fill();
        rateButton = new ImageButton(rateButtonStyle);
        rateButton.getImageCell().expand().fill();
        infoButton = new ImageButton(Styles.createImageButtonStyle(Assets.getInstance().getSkin().getDrawable("icon.info")));
        infoButton.getImageCell().expand().fill();

        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Switches to the mode menu by its class rather than by an instance.
                getScreen().setMenu(MenuModeNormal.class);
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });

        upgradeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the URL from Achievements.getStoreUrl through the platform's handler.
                // Unlike the other buttons, no click sound plays here.
                Gdx.net.openURI(Achievements.getStoreUrl());
            }
        });

        leaderButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GdxGame.getInstance().getActionResolver().displayLeaderboard();
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });

        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The global flag is flipped first, and the style is chosen from the new value, so
                // the icon always shows the state after the click. setChecked(false) resets the
                // checked state each click would otherwise toggle.
                GdxGame.setIsSoundEnabled(!GdxGame.sound);
                if(GdxGame.sound) {
                    soundButton.setStyle(soundStyleOn);
                }
                else {
                    soundButton.setStyle(soundStyleOff);
                }
                soundButton.setChecked(false);
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });

        rateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI(Achievements.getStoreUrl());
            }
        });

        infoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A toggle, so a second press of the info button hides the window again.
                infoWindow.setVisible(!infoWindow.isVisible());
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });

        achieveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GdxGame.getInstance().getActionResolver().displayAchievements();
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });
    }

    @Override
    protected void layoutActors(float w, float h) {
        // Derived from w and h. On a 1080x1920 stage, mainW = 675, mainH ≈ 274.3 and padVert =
        // (1920/3)/12 ≈ 53.3.
        float mainW = w/1.6f;
        float mainH = h/7f;
        float padSide = (w/3f) / 6;
        float padVert = (h/3f) / 12;

        // The title halves are staggered. The 896-wide left half is pushed left by padRight
        // 640*.28 = 179.2. The 640-wide right half is pushed right by padLeft 128. There is
        // padVert*2 above the pair and padVert below.
        topTable.add(titleLeft).size(BUTTON_SIZE*1.4f, BUTTON_SIZE/5f).padTop(padVert*2).padRight(BUTTON_SIZE * .28f).left();
        topTable.row();
        topTable.add(titleRight).size(BUTTON_SIZE, BUTTON_SIZE/5f).padBottom(padVert).padLeft(BUTTON_SIZE/5f).right();

        // A nested table lets Play and Upgrade span both columns while the two smaller buttons
        // share one row. A new wrapper is made on every layout, because clearActors only empties
        // middleTable.
        Table middleWrapper = new Table();
        middleWrapper.add(playButton).width(mainW).height(mainH).colspan(2);
        middleWrapper.row();
        // The upgrade row is added only in the free build; otherwise the rows below move up.
        if(GdxGame.isFreeVersion) {
            middleWrapper.add(upgradeButton).width(mainW).height(mainH).colspan(2).padTop(16);
            middleWrapper.row();
        }
        // expandX and fillX split the width equally between the two side buttons, with 8 units on
        // each side of the gap and no outer side padding. Height is mainH/1.75, about 156.7 on a
        // 1920-tall stage.
        middleWrapper.add(achieveButton).expandX().fillX().pad(16).padRight(8).padLeft(0).height(mainH/1.75f);
        middleWrapper.add(leaderButton).expandX().fillX().pad(16).padLeft(8).padRight(0).height(mainH/1.75f);
        middleTable.add(middleWrapper);

        // The bottom icons are squares of mainH/1.25, about 219.4 in the example. expandX on the
        // sound and info cells splits the spare width between them: sound sits at the left edge,
        // and info sits right-aligned next to the rate button.
        float bSize = mainH/1.25f;
        bottomTable.add(soundButton).width(bSize).height(bSize).pad(padVert).expandX().left();
        bottomTable.add(infoButton).width(bSize).height(bSize).pad(padVert).expandX().right();
        bottomTable.add(rateButton).size(bSize).pad(padVert).padLeft(0);
    }

    @Override
    protected void addActors() {
        // infoWindow is added last, so it draws above the tables and is hit-tested before them.
        addActor(topTable);
        addActor(middleTable);
        addActor(bottomTable);
        addActor(infoWindow);
    }

    @Override
    protected void validateForActions() {
        // Validation lays out the tables and window now, so the enter and exit slides start from
        // their final positions.
        topTable.validate();
        middleTable.validate();
        bottomTable.validate();
        infoWindow.validate();
    }

    @Override
    protected void clearActors() {
        // Only the tables are emptied. infoWindow keeps its rows, since they are built once in
        // createActors.
        topTable.clear();
        middleTable.clear();
        bottomTable.clear();
    }

    @Override
    public void resize () {
        super.resize();
        Stage stage = getStage();
        // The window is 40% of stage width and 80% of stage height, then centred. On 1080x1920
        // that gives 432x1536 at (324, 192).
        infoWindow.setSize(stage.getWidth()/2.5f, stage.getHeight()/1.25f);
        infoWindow.setPosition((stage.getWidth()/2f) - (infoWindow.getWidth()/2f), (stage.getHeight()/2f) - (infoWindow.getHeight()/2f));
    }

    @Override
    public void enterActions(Runnable onComplete) {
        // Each actor slides from its own edge over FADE_TIME with pow3Out easing. Paired actors
        // (title halves, side buttons) come from opposite sides.
        super.enterActions(onComplete);
        Menu.actionEnterFromLeft(getStage(), titleLeft, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromRight(getStage(), titleRight, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromLeft(getStage(), achieveButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromRight(getStage(), leaderButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromRight(getStage(), leaderButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromBottom(getStage(), upgradeButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromLeft(getStage(), soundButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromRight(getStage(), infoButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromRight(getStage(), rateButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromTop(getStage(), playButton, FADE_TIME, Interpolation.pow3Out);
    }

    @Override
    public void exitActions(Runnable onComplete) {
        super.exitActions(onComplete);
        // Mirrors enterActions: each actor leaves toward the edge it entered from, with the same
        // timing and easing.
        Menu.actionExitToLeft(getStage(), titleLeft, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToRight(getStage(), titleRight, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToLeft(getStage(), achieveButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToRight(getStage(), leaderButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToBottom(getStage(), upgradeButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToLeft(getStage(), soundButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToRight(getStage(), infoButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToRight(getStage(), rateButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToTop(getStage(), playButton, FADE_TIME, Interpolation.pow3Out);
    }

}
